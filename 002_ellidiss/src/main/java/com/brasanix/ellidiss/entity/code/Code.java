package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.instruction.InstructionCall;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Ordered list of instructions stepped through one per executeInstruction call; ciWCET is the
 * number of instructions added by the last build.
 */
public class Code extends Entity implements IInternalData, ICode
{
	/**
	 * Incremented by every constructor call and never decremented here, so it counts all Code
	 * instances ever created, not live ones.
	 */
	public static int ciCounterCode = 0;
	
	protected final ArrayList<Instruction> coInstructions = new ArrayList<Instruction>();
	protected final EventListenerList coCodeEventListeners = new EventListenerList();

	protected int ciCounterInstruction = 0;
	
	protected int ciWCET = 0;
	
	protected boolean cbHasVariableInstructionComputeExecutionTime = false;
	
	public Code(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
		ciCounterCode++;
		cSDefaultName="main";
	}	
	
	public void start()
	{
		for (IEntity loEntity : coChildren)
		{
			loEntity.start();
		}
	}
	
	public void stop()
	{
		for (IEntity loEntity : coChildren)
		{
			loEntity.stop();
		}
	}

	public int getWCET()
	{
		return(ciWCET);
	}
	
	public void setWCET(int cdWCET)
	{
		ciWCET=cdWCET;
	}
	
	public ArrayList<Instruction> getInstructions()
	{
		return(coInstructions);
	}
	
	public int getNbInstructions() 
	{
		return coInstructions.size();
	}

	public int getCounterInstruction() 
	{
		return(ciCounterInstruction);
	}

	
	/**
	 * Add a listener to this code.
	 * 
	 * @param poListener listener
	 * 
	 * @see #removeCodeEventListener(ICodeEventListener)
	 */
	public void addCodeEventListener(ICodeEventListener poListener)
	{
		boolean lbFind = false; 
		Object[] laoListeners = coCodeEventListeners.getListenerList();
		// EventListenerList keeps a flat array of (class, listener) pairs, so listeners sit at odd
		// indices and the loop steps by 2. Two Entity listeners with equal ids count as the same;
		// a listener that is not an Entity is never treated as a duplicate.
		for (int i = laoListeners.length - 2; i >= 0; i=i-2)
		{
			if ((laoListeners[i+1] instanceof Entity) && (poListener instanceof Entity))
			{
				Entity e1 = (Entity) laoListeners[i+1];
				Entity e2 = (Entity) poListener;
				 if(e1.getId().equals(e2.getId()))
						 lbFind = true;
			}
		}
		if (!lbFind)
			coCodeEventListeners.add(ICodeEventListener.class, poListener);
	}

	/**
	 * Remove a listener from this code.
	 * 
	 * @param poListener listener
	 * 
	 * @see #addCodeEventListener(ICodeEventListener)
	 */
	public void removeCodeEventListener(ICodeEventListener poListener)
	{
		coCodeEventListeners.remove(ICodeEventListener.class, poListener);
	}

	public void addInternalSubProgram(ICode poCode, HashMap<String,ICode> paAllCodes) 
	{
		System.out.println("INTERNE "+this.getId());
		for (Instruction loInstruction : getInstructions())  {
			if (loInstruction instanceof InstructionCall) {
				String lSCodeName = ((InstructionCall) loInstruction).getValue();
				System.out.println("       "+loInstruction.getId()+" "+lSCodeName);
				if (paAllCodes.containsKey(lSCodeName)) {
					Code loCode = (Code) paAllCodes.get(lSCodeName);
					System.out.println(loCode.getId());
				}
			}
		}
	}

	
	/**
	 * Fire "on code event" for all listeners.
	 * 
	 * @param pEDispatchTransition Need to dispatchTransitionEngine parameter associate to this event.  
	 */
	protected void fireCodeEvent(EDispatchTransition pEDispatchTransition)
	{
		Object[] laoListeners = coCodeEventListeners.getListenerList();
		CodeEvent loEvent = null;
		// Walks backwards, so listeners are notified in reverse order of registration. The event
		// is created only once a listener is found and is shared by all of them.
		for (int i = laoListeners.length - 2; i >= 0; i=i-2)
		{
			if (laoListeners[i] == ICodeEventListener.class)
			{
				if (loEvent == null)
				{
					loEvent = new CodeEvent(this, pEDispatchTransition);
				}
				((ICodeEventListener)laoListeners[i+1]).onCodeEvent(loEvent);
			}
		}
	}
	
	/**
	 * Replaces the instruction list with piNbInstructions plain instructions and sets WCET to that
	 * count; zero or a negative count leaves the list empty. Entity children are left unchanged.
	 */
	public void setComputeExecutionTime(int piNbInstructions)
	{
		int i;
		ciWCET=0;
		IEntity loNewInstruction;
		// suppression des Instructions
		coInstructions.clear();

		// ajout de piNbInstructions Instructions
		for(i=0 ; i<piNbInstructions; i++)
		{
			loNewInstruction=PluginsRegistry.getInstance().newInstance(IEntity.class,"INSTRUCTION");
			ciWCET++;
			addInstruction((Instruction) loNewInstruction);
		}
	}
	public void setVariableInstructionComputeExecutionTime(boolean pbVariable)
	{
		cbHasVariableInstructionComputeExecutionTime = pbVariable;
	}
	

	/**
	 * A child instruction with compute execution time n (not -1) is expanded into n fresh
	 * instructions: "a" with time 3 gives a(0), a(1), a(2). With -1, the child itself is added
	 * once. The list is appended to without clearing, so a second call adds the instructions
	 * again.
	 */
	public void init() {
		Instruction loInstruction;
		ciWCET=0;
		for (IEntity loEntity : getEntityChildren()) {
			if (loEntity instanceof Instruction) {
				loInstruction= (Instruction) loEntity;
				if (loInstruction.getComputeExecutionTime()!=-1)
					for (int i = 0;  i < loInstruction.getComputeExecutionTime(); i++) {
						Instruction loNewInstruction = 
							(Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
						if (loNewInstruction!=null) {
							loNewInstruction.setName(String.valueOf(loInstruction.getName())+"("+String.valueOf(i)+")");
						}
						ciWCET++;
						addInstruction(loNewInstruction);
					}	
				else {
					ciWCET++;
					addInstruction(loInstruction);				
				}
			}
		}
	}
	
	/**
	 * An instruction child with a property whose lowercased key names an "INSTRUCTION <key>"
	 * plugin is replaced in place by a new instance. That instance takes the property's last value
	 * and the old id and name. If several keys match, only one survives, because the map is keyed
	 * by instruction id.
	 */
	public void processProperties() throws NumberFormatException, SAXException 
	{
		Instruction loNewEntity=null;
		HashMap<String, IEntity> loNewInstructions = new HashMap<String, IEntity>();
		
		for (IEntity loEntity : coChildren) {
			loEntity.processProperties();
			if (loEntity instanceof Instruction) {
				Instruction loInstruction = (Instruction) loEntity;
				HashMap<String, ArrayList<String>> loProperties = loInstruction.getProperties();
				Iterator<Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, ArrayList<String>> e = (Entry<String, ArrayList<String>>) it.next();
					String pluginsID = "INSTRUCTION "+e.getKey().toLowerCase();
					loNewEntity = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, pluginsID);
					if (loNewEntity!=null) {
						ArrayList<String> loValues = e.getValue();
						loNewEntity.setValue(loValues.get(loValues.size()-1));
						loNewInstructions.put(loInstruction.getId(), loNewEntity);
					}
				}
			}
		}
		Iterator<Entry<String, IEntity>> it = loNewInstructions.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, IEntity> e = (Entry<String, IEntity>) it.next();
			IEntity oldInstruction = (Instruction) Entity.getEntity(e.getKey());
			int index = getEntityChildren().indexOf(oldInstruction);
			IEntity newInstruction = (Instruction) e.getValue();
			newInstruction.setId(oldInstruction.getId());
			newInstruction.setName(oldInstruction.getName());
			getEntityChildren().remove(index);
			getEntityChildren().add(index, newInstruction);
			newInstruction.setParent(this);
		}
	}

	protected void addInstruction(Instruction poInstruction)
	{
		coInstructions.add(poInstruction);
	}

	
	/**
	 * Requires at least one instruction. After the last instruction runs, the counter wraps to 0
	 * and Complete is fired, so the next call starts again at the first instruction.
	 */
	public void executeInstruction() {
		/* Execute current instruction of code */
		coInstructions.get(ciCounterInstruction).execute(this);
		if (++ciCounterInstruction == coInstructions.size()) 
	    {
    		/* Code has terminated its execution go to "Complete" state */
	    	ciCounterInstruction = 0;  
    		fireCodeEvent(EDispatchTransition.TRANSITION_Complete);
	    }
	}

	/**
	 * Without the variable flag the existing instruction list is kept as is.
	 */
	public void computeExecutionTime() {
		if (cbHasVariableInstructionComputeExecutionTime) {
			computeVariableInstructionExecutionTimeMinMax();
		}
	}
	/**
	 * Each run of consecutive variable instructions is replaced by one block of random length
	 * drawn from the first instruction of the run; the rest of the run is dropped. A non-variable
	 * instruction starts a new run.
	 */
	public void computeVariableInstructionExecutionTimeMinMax() {
		Instruction loInstruction;
		Instruction loInstructionNew;
		ciWCET=0;
		
		ArrayList<IEntity> loNewChildren = new ArrayList<IEntity>();
		
		boolean lbNewVariable = true;
		
		for (IEntity loEntity : getEntityChildren()) {
			if (loEntity instanceof Instruction) {
				loInstruction= (Instruction) loEntity;
				if (loInstruction.hasVariableComputation()) {
					if (lbNewVariable) {
						int min = loInstruction.getComputeExecutionTimeMin();
						int max = loInstruction.getComputeExecutionTimeMax()+1;
						Random r = new Random();
						// Count is uniform in [min, max] inclusive: min 2, max 4 gives nextInt(3),
						// so 2, 3 or 4. Requires max >= min, otherwise nextInt throws.
						int liNbInstructions = min+r.nextInt(max-min);
			
						for (int i = 0;  i < liNbInstructions; i++) {
							loInstructionNew = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
							if (loInstructionNew!=null) {
								String lSInitName = loInstruction.getName();
								// Strips an existing "(i)" suffix so rebuilding gives "a(0)", not
								// "a(0)(0)".
								int index = loInstruction.getName().indexOf('(');
								if (index!=-1)
									lSInitName = lSInitName.substring(0,index);
								loInstructionNew.setName(String.valueOf(lSInitName)+"("+String.valueOf(i)+")");
								loInstructionNew.setComputeExecutionTimeMin(loInstruction.getComputeExecutionTimeMin());
								loInstructionNew.setComputeExecutionTimeMax(loInstruction.getComputeExecutionTimeMax());
								loNewChildren.add(loInstructionNew);
							}
						}						
						lbNewVariable = false;
					}
				} else {
					loNewChildren.add(loInstruction);
					lbNewVariable = true;
				}
			} else {
				loNewChildren.add(loEntity);	
			}
		}
		// supprimes les instructions anciennes
		getEntityChildren().clear();
		coInstructions.clear();
		
		// ajout des nouvelles instruction
		for (IEntity loEntity : loNewChildren) {
			addEntity(loEntity);
			addInstruction((Instruction) loEntity);
			ciWCET++;
		}
	}
	
	public Code clone()
	{
		return null;
	}
	
	@Override
	public IRenderableObject createRenderable()
	{
		return ( new RenderableCode(this));
	}


	/**
	 * The first entity element describes this code itself. Each later one is a child: it is built
	 * from its 'type' plugin, parsed by its own handler, added, then registered. A name already
	 * registered stops the parse.
	 */
	protected class CodeHandler extends EntityHandler
	{
		boolean cbCurrentNode = true;
		private IEntity coEntity;

		protected CodeHandler()
		{
			super();
		}

		public void startElement(String pSUri, String pSLocalName, String pSName,
			Attributes poAttributes)
			throws SAXException,NumberFormatException
		{
			if ("property".equals(pSName))
			{
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");

				// Only empty strings are skipped; an absent attribute gives null and still reaches
				// addProperty.
				if ( !"".equals(lSName) && !"".equals(lSValue) )
				{
					addProperty(lSName, lSValue);
				}
			}
			if ("entity".equals(pSName))
			{
				if (cbCurrentNode)
				{
					cSName = poAttributes.getValue("name");
					if ( cSName == null )
					{
						setDefaultName();
					}
					cbCurrentNode = false;
				}
				else
				{
					String lSType = poAttributes.getValue("type");

					if ( lSType == null )
					{
						throw new SAXException("entity node : Attribute 'type' required.");
					}
	
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					
					if (coEntity == null)
					{
						throw new SAXException("Unknowed type or no plugin found for '"+lSType+"'");
					}
					startSubParse(coEntity.fromXML(),pSUri, pSLocalName, pSName, poAttributes );
					addEntity(coEntity);
					if (!VirtualMachine.getInstance().register(coEntity))
					{
						throw new SAXException("CodeHandler : '"+coEntity.getName()+"' already exists.");
					}
				}
			}
		}

		public void endElement(String pSUri, String pSLocalName, String pSName)
			throws SAXException
		{
			if ("entity".equals(pSName))
			{
				endDocument();
			}
		}

		protected void endOfSubParse(ChainedHandler pPoSubHandler)
			throws SAXException
		{
		}
	}

	public ChainedHandler fromXML()
	{
		CodeHandler handler = new CodeHandler();
		
		return handler;
	}
}
