package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireResource;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.entity.thread.ExposedAnnotation;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.variable.IVariable;
import com.brasanix.ellidiss.entity.variable.Variable;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Entity Instruction. Contain a list of call to primitive
 */
public class Instruction extends Entity implements IInternalData, IInstruction {
	
	/**
	 * Implementation of IRenderableObject
	 */
	private class RenderableInstruction extends RenderableEntity {
		
		/**
		 * 
		 * Constructor
		 * 
		 * @param poEntity
		 */
		protected RenderableInstruction(final IEntity poEntity) {
			super(poEntity);
		}
		
		/**
		 * 
		 * @return the rendered instruction
		 */
		private IInstruction getInstruction() {
			// The cast holds because createRenderable always passes the owning Instruction.
			return (IInstruction) getEntity();
		}
		
		/**
		 * Popup information
		 */
		public String getToolTipInformation() {
			final IInstruction loInstruction = getInstruction();
			final StringBuilder loInfos = new StringBuilder("Instruction : ").append(loInstruction.getName())
					.append(ENTITY_LINESEP_STR);
			loInfos.append("  Execution time : ").append(loInstruction.getComputeExecutionTime()).append(
					ENTITY_LINESEP_STR);
			// Instructions without duration, such as assignments, leave the duration line out.
			if (loInstruction.isNoDurationInstruction() == false) {
				loInfos.append("  Execution duration : ").append(loInstruction.getDuration()).append(ENTITY_LINESEP_STR);
			}
			return loInfos.toString();
		}
		
	}
	
	/** Compteurs statiques pour les instructions. */
	static public int ciCounterInstruction = 0;
	
	/** Temps d'exécution en ticks (XML : compute_execution_time). */
	@ExposedAnnotation
	protected int ciComputeExecutionTime = -1;
	/**
	 * -1 means unset. Min and max must be set together, which processProperties enforces.
	 */
	protected int ciComputeExecutionTimeMin = -1;
	protected int ciComputeExecutionTimeMax = -1;
	
	/**
	 * Defaults to 1, and falls back to 1 when the 'duration' property does not parse.
	 */
	protected double cdDuration = 1;
	
	/**
	 * Subclasses set this in their constructor to mark an instruction without duration.
	 */
	protected boolean cbNoDurationInstruction = false;
	
	/**
	 * The counter is static and never reset, so default names run instruction_1, instruction_2,
	 * and so on across all instruction types, in creation order.
	 */
	public Instruction(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
		ciCounterInstruction++;
		cSDefaultName = "instruction_" + ciCounterInstruction;
	}
	
	/**
	 * * Affectation de la waleur contenu dans la première balise <value></value>
	 */
	public void setValue(@SuppressWarnings("unused") final String pSValue) {
		// note : ne rien faire en principe ?
	}
	
	/**
	 * @return the ciComputeExecutionTime
	 */
	public int getComputeExecutionTime() {
		return ciComputeExecutionTime;
	}
	
	/**
	 * @param piComputeExecutionTime the ciComputeExecutionTime to set
	 */
	public void setComputeExecutionTime(final int piComputeExecutionTime) {
		ciComputeExecutionTime = piComputeExecutionTime;
	}
	
	/**
	 * @return the ciComputeExecutionTimeMin
	 */
	public int getComputeExecutionTimeMin() {
		return ciComputeExecutionTimeMin;
	}
	
	/**
	 * @param piComputeExecutionTimeMin the ciComputeExecutionTimeMin to set
	 */
	public void setComputeExecutionTimeMin(final int piComputeExecutionTimeMin) {
		ciComputeExecutionTimeMin = piComputeExecutionTimeMin;
	}
	
	/**
	 * @return the ciComputeExecutionTimeMax
	 */
	public int getComputeExecutionTimeMax() {
		return ciComputeExecutionTimeMax;
	}
	
	/**
	 * @param piComputeExecutionTimeMax the ciComputeExecutionTimeMax to set
	 */
	public void setComputeExecutionTimeMax(final int piComputeExecutionTimeMax) {
		ciComputeExecutionTimeMax = piComputeExecutionTimeMax;
	}
	
	/**
	 * @return boolean true if both min and max compute execution times are set
	 */
	public boolean hasVariableComputation() {
		// -1 is the unset marker for both bounds, so a bound really equal to -1 reads as unset.
		if (ciComputeExecutionTimeMin==-1 || ciComputeExecutionTimeMax==-1) 
			return false;
		return true;
	}
	
	/**
	 * Test if this instruction is an instruction without duration
	 * 
	 * @return the cbNoDurationInstruction
	 */
	public boolean isNoDurationInstruction() {
		return cbNoDurationInstruction;
	}
	
	public double getDuration() {
		return cdDuration;
	}
	
	/**
	 * Trouve le thread parent de cette instruction
	 * 
	 * @return le thread parent
	 */
	public SimpleThread findThreadParent() {
		// Returns the nearest SimpleThread ancestor, or null if no ancestor is a thread.
		SimpleThread loThread = null;
		IEntity loParent = this.getParent();
		// On cherche un thread qui soit parent de l'instruction
		while ((loParent != null)) {
			if (loParent instanceof SimpleThread) {
				loThread = (SimpleThread) loParent;
				break;
			}
			loParent = loParent.getParent();
		}
		return loThread;
	}
	
	/**
	 * Lock a resource built by id of the resource
	 * 
	 * @param pSResourceId
	 *            of the resource in the vm
	 * @return true if resource was locked
	 */
	protected boolean lockResource(final String pSResourceId) {
		// Nothing is locked if the id is unknown, is not a SimpleResource, or has no enclosing
		// thread. The locker is the enclosing thread, not the instruction.
		if ((null != Entity.getEntity(pSResourceId)) && (Entity.getEntity(pSResourceId) instanceof SimpleResource)) {
			final SimpleResource loResourceToLock = (SimpleResource) Entity.getEntity(pSResourceId);
			final IEntity loLocker = findThreadParent();
			if (loLocker != null) {
				return loResourceToLock.lock(loLocker);
			}
		}
		return false;
	}
	
	/**
	 * Unlock a resource built by id of the resource
	 * 
	 * @param pSResourceId
	 *            of the resource in the vm
	 * @return true if resource was unlocked
	 */
	protected boolean unlockResource(final String pSResourceId) {
		if ((null != Entity.getEntity(pSResourceId)) && (Entity.getEntity(pSResourceId) instanceof SimpleResource)) {
			final SimpleResource loResourceToLock = (SimpleResource) Entity.getEntity(pSResourceId);
			// The locker is the enclosing thread, the same one lockResource passes.
			final IEntity loLocker = findThreadParent();
			if (loLocker != null) {
				return loResourceToLock.unlock(loLocker);
			}
		}
		return false;
	}
	
	
	/**
	 * Get the data port value by the data port name
	 * The data port MUST be a child of a thread
	 * @param pSDataPortName entity port id
	 * @return the value of this data port. return "0" if no data
	 */
	public String getPortDataValue( final String pSDataPortName ) {
		// "0" is returned if the port is not found, its parent is not a thread, or the thread
		// holds no stored value. Only the first stored value is read.
		String lSValue = "0";
		// Identifie le data port
		IEntity loEntity = findEntityById(pSDataPortName);
		
		if ( loEntity != null
			 && loEntity.getParent() != null
			 && loEntity.getParent() instanceof SimpleThread) {
			// Le parent est bien un thread
			// On cherche la valeur stockée du port
			LinkedList<String> loValues = ((SimpleThread) loEntity.getParent()).getStoredPortInValue(loEntity.getId());
			if (loValues.size() != 0) {
				lSValue = loValues.getFirst();
			}
		}
		return lSValue;
	}
	
	/**
	 * Assign a value for an entity by his name
	 * 
	 * @param pSEntityId
	 *            Entity id in the entity map
	 * @param lSResult
	 *            A string representing the value (Ex : 10, hello)
	 */
	public void assignValue(final String pSEntityId, final String lSResult) {
		String lSEntityId = pSEntityId;
		// Only the nearest ICode ancestor is consulted. If that call passed the id as a parameter,
		// the mapped name replaces it. Higher code levels are never searched.
		IEntity loParent = getParent();
		while (loParent != null) {
			if (loParent instanceof ICode==false) {
				loParent=loParent.getParent();
			} else {
				// On regarde si l'entity id qu'on cherche à résoudre a été indirectement passé par cet appel
				ICode loParentCode = (ICode) loParent;
				if (loParentCode.getParametersMapping().size() != 0) {
					if ( loParentCode.getParametersMapping().containsKey(pSEntityId)) {
						lSEntityId = loParentCode.getParametersMapping().get(lSEntityId);
					}
				}
				break;
			}
		}
		final IEntity loEntity_lvalue = findEntityById(lSEntityId);
		// A null result or an unknown target leaves everything unchanged.
		if ((null != lSResult) && (null != loEntity_lvalue)) {
			if (loEntity_lvalue instanceof IVariable) {
				// C'est une variable
				final IVariable loVar = (IVariable) loEntity_lvalue;
				loVar.setValue(lSResult);
			} else
			if( loEntity_lvalue instanceof RequireResource ) {
				// C'est une resource require
				((RequireResource)loEntity_lvalue)
					.setValue(lSResult);
			} else {
				// Pour les ports de données : enable
				if( loEntity_lvalue instanceof DataPortOut) {
					((DataPortOut)loEntity_lvalue).enable(lSResult);
				} else
				if(loEntity_lvalue instanceof EventDataPortOut ) {
					((EventDataPortOut)loEntity_lvalue).enable(lSResult);
				}else
				if( loEntity_lvalue instanceof DataPortIn) {
					((DataPortIn)loEntity_lvalue).enable(lSResult,null);
				} else
				if(loEntity_lvalue instanceof EventDataPortIn ) {
					((EventDataPortIn)loEntity_lvalue).enable(lSResult,null);
				}
				// Préfixe par l'id du thread si ce n'est pas déjà fait
				SimpleThread loThread = findThreadParent();
				// Pour que le comportement soit visible, limiter aux valeurs non vides
				if ( !"".equals(lSResult) && loThread != null) {
					// Only non-empty values for non-variable targets are stored, and only by an
					// instruction inside a thread, under the thread-prefixed id. For example, thread
					// 'T1' and 'D_out' give 'T1.D_out'. An id that already starts with the thread id
					// is kept as is.
					if (lSEntityId.startsWith(loThread.getId()) == false) {
						lSEntityId = loThread.getId()+"."+lSEntityId;
					}
					loThread.storedPortOutValue(lSEntityId, lSResult);
				}
				
			}
		}
	}
	
	/**
	 * Get the value of operand for entity
	 * Example += A 7
	 * ( pSEntityvalue = 7, but result can be B if one connections exist from this one)
	 * 
	 * @param pSEntityvalue
	 *            operand name
	 * @return operand value or operand name
	 */
	public String getOperandValue(final java.lang.String pSEntityvalue) {
		// Defaults to the operand text itself, so a literal such as '7' comes back as '7'.
		String lSValue = pSEntityvalue;
		
		// Uses the same nearest-ICode parameter mapping as assignValue.
		IEntity loParent = getParent();
		while (loParent != null) {
			if (loParent instanceof ICode==false) {
				loParent=loParent.getParent();
			} else {
				// On regarde si l'entity id qu'on cherche à résoudre a été indirectement passé par cet appel
				ICode loParentCode = (ICode) loParent;
				if (loParentCode.getParametersMapping().size() != 0) {
					if ( loParentCode.getParametersMapping().containsKey(pSEntityvalue)) {
						lSValue = loParentCode.getParametersMapping().get(pSEntityvalue);
					}
				}
				break;
			}
		}
		
		// If no entity has the mapped name, that name is returned as a literal.
		final IEntity loEntity_lvalue = findEntityById(lSValue);
		if (loEntity_lvalue != null) {
			// Cas d'une variable
			if (loEntity_lvalue instanceof Variable) {
				final Variable loVar = (Variable) loEntity_lvalue;
				lSValue = loVar.getValue();
			} else if( loEntity_lvalue instanceof RequireResource) {
				// le membre de droite 'resource'
				lSValue = ((RequireResource)loEntity_lvalue).getValue();
			} else if (loEntity_lvalue instanceof DataPort 
						|| loEntity_lvalue instanceof EventPort) {
				// Ports are read through getPortDataValue, so a port whose parent is not a thread
				// yields "0".
				lSValue = getPortDataValue(loEntity_lvalue.getId());
			} else if (loEntity_lvalue instanceof SimpleResource) {
				lSValue = ((SimpleResource) loEntity_lvalue).getValue();
			}
		}
		return lSValue;
	}
	
	/**
	 * Get the integer operand value for entity
	 * 
	 * @param pSEntityvalue
	 *            operand name
	 * @return operand value, or Integer.MIN_VALUE if it is not an integer
	 */
	public int getValue(final java.lang.String pSEntityvalue ) {
		// Récupération de la valeur string ayant une surcharge en fonction de l'entité parent
		int liValue = Integer.MIN_VALUE;
		// Integer.MIN_VALUE doubles as the not-an-integer marker. '7.5' or 'abc' give it, and so
		// does an operand really holding that value.
		final String lSValue = getOperandValue(pSEntityvalue);
		try {
			liValue = Integer.valueOf(lSValue);
		} catch (final NumberFormatException e) {
		}
		return liValue;
	}
	
	/**
	 *
	 * @see com.brasanix.ellidiss.entity.IEntity#start()
	 */
	public void start() {
		// note : ne rien faire en principe ? ( redéfinir dans les enfants )
	}
	
	/**
	 *
	 * @see com.brasanix.ellidiss.entity.IEntity#stop()
	 */
	public void stop() {
		// note : ne rien faire en principe ? ( redéfinir dans les enfants )
	}
	

	/**
	 * execute this instruction
	 * Older step entry point: Code now runs processInstruction, and nothing calls this.
	 *
	 * @return the duration of the instruction
	 */
	public double execute(Entity poEntity) {
		// The base instruction does nothing and takes no time; subclasses override this.
		return 0;
	}
	
	/**
	 * à overrider
	 */
	public void processInstruction(@SuppressWarnings("unused") final IEntity poEntity) {
		// Notification des listeners
		fireEvent(new StringBuilder("INSTRUCTION_EXECUTE ").append(getClass().getSimpleName().toLowerCase())
				.toString());
	}
	
	
	/**
	 * Traitement
	 * 
	 * @throws NumberFormatException
	 * @throws SAXException 
	 */
	public void processProperties() throws NumberFormatException, SAXException {
		// Traitement successifs des entités
		for (final IEntity loEntity : coChildren) {
			// Children are processed before this instruction's own properties.
			loEntity.processProperties();
		}
		// On traite les propriétés
		// Préparation des données
		final HashMap<String, ArrayList<String>> loProperties = getProperties();
		final Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<String, ArrayList<String>> e = it.next();
			final ArrayList<String> loValues = e.getValue();
			// Keys match case-insensitively. If a key is repeated, the last value wins.
			if ("compute_execution_time".equals(e.getKey().toLowerCase())) {
				// On prend la dernière valeur
				try {
					// A non-integer tick count propagates as NumberFormatException and aborts the
					// processing.
					ciComputeExecutionTime = Integer.parseInt(loValues.get(loValues.size() - 1));
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			} else
			if ("compute_execution_time_min".equals(e.getKey().toLowerCase())) {
				// On prend la dernière valeur
				try {
					ciComputeExecutionTimeMin = Integer.parseInt(loValues.get(loValues.size() - 1));
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			} else
			if ("compute_execution_time_max".equals(e.getKey().toLowerCase())) {
				// On prend la dernière valeur
				try {
					ciComputeExecutionTimeMax = Integer.parseInt(loValues.get(loValues.size() - 1));
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			} else
			if ("duration".equals(e.getKey().toLowerCase())) {
				// On prend la dernière valeur
				try {
					// Unlike the tick counts, a bad duration is silently reset to 1.
					cdDuration = Double.parseDouble(loValues.get(loValues.size() - 1));
				} catch (final NumberFormatException ex) {
					cdDuration = 1;
				}
			}
		}
		// Min and max must come together. Either one alone fails with this instruction's id in the
		// message.
		if ((ciComputeExecutionTimeMin != -1) && (ciComputeExecutionTimeMax == -1)) {
			throw new NumberFormatException("Compute_Execution_Time_Min must be accompagned with a Compute_Execution_Time_Max property : '" + getId() + "'");
		} else
			if ((ciComputeExecutionTimeMax != -1) && (ciComputeExecutionTimeMin == -1)) {
				throw new NumberFormatException("Compute_Execution_Time_Max must be accompagned with a Compute_Execution_Time_Min property : '" + getId() + "'");
			}
		// Only the direct parent is flagged, and only when it is an ICode.
		if ( hasVariableComputation() && this.getParent() instanceof ICode) {
			final ICode loCode = (ICode) this.getParent();
			loCode.setVariableInstructionComputeExecutionTime(true);
		}
	}
	
	/**
	 * @see com.brasanix.ellidiss.entity.Entity#clone()
	 */
	public Instruction clone() {
		return null;
	}
	
	/**
	 * @see com.brasanix.ellidiss.entity.IEntity#createRenderable()
	 */
	public IRenderableObject createRenderable() {
		return new RenderableInstruction(this);
	}
	
	/**
	 * @return the XML parsing handler of this instruction
	 */
	public ChainedHandler fromXML() {
		return new InstructionHandler();
	}
	
	/**
	 * Handler de parsage XML de l'instruction
	 */
	protected class InstructionHandler extends Entity.EntityHandler {
		
		/**
		 * True until the first 'entity' element, which describes this instruction itself. Every
		 * later 'entity' element creates a child.
		 */
		boolean cbCurrentNode = true;
		private IEntity coEntity;

		protected InstructionHandler() {
			super();
		}

		
		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws  SAXException {
		}

		/**
		 *
		 * @param pSUri
		 * @param pSLocalName
		 * @param pSName
		 * @param poAttributes
		 * @throws SAXException
		 * @throws NumberFormatException
		 */
		public void startElement(final String pSUri, final String pSLocalName, final String pSName,
				final Attributes poAttributes) throws SAXException, NumberFormatException {
			
			// Propriété direct	
			if ("property".equals(pSName)) {
				final String lSName = poAttributes.getValue("name");
				final String lSValue = poAttributes.getValue("value");
				// A name or value that is absent or an empty string is skipped.
				if ((lSName != null) && (lSValue != null) && (!"".equals(lSName)) && (!"".equals(lSValue))) {
					addProperty(lSName, lSValue);
				}
			}
			// entity 
			if ("entity".equals(pSName)) {
				if ( cbCurrentNode ) {
					// name
					cSName = poAttributes.getValue("name");
					// A missing name attribute falls back to the counter-based default name.
					if ( cSName == null )
						setDefaultName();
					cbCurrentNode = false;
				} else {

					String lSType = poAttributes.getValue("type");
					if (lSType == null) {
						throw new SAXException("'entity' node : Attribute 'type' required.");
					}
					
					// The child type is resolved through the plugin registry, keyed by the 'type'
					// attribute.
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if (coEntity == null) {
				    	throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
					}
					// The same start element is handed to the child's handler, so the child reads
					// its own attributes.
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					
					// Note: ajout de l'entité enfant pour le parcours du parsing
					addEntity(coEntity);
					// Enregistrement de l'entité dans la machine virtuelle
					if (!VirtualMachine.getInstance().register(coEntity)) {
						// A duplicate registration aborts parsing. The child has already been
						// added to this instruction by then.
						throw new SAXException("InstructionHandler : '" + coEntity.getName() + "' already exists.");
					}
				}
			}
		}
			
		/**
		 *
		 * @param pSUri
		 * @param pSLocalName
		 * @param pSName
		 * @throws SAXException
		 */
		@Override
		public void endElement(final String pSUri, final String pSLocalName, final String pSName) throws SAXException {
			// Note : à chaque fin de noeud
			if ("entity".equals(pSName)) {
				// Any closing 'entity' element reaching this handler ends it.
				endDocument();
			}
		}

	}
	
}
