package com.brasanix.ellidiss.entity;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.thread.ExposedAnnotation;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class Entity extends PluginInstance implements IEntity, IEventPortListener
{
	// A single instance is the root of the current simulation
	protected static Entity                       coRoot        = null;
	/**
	 * Registry of all entities, shared across instances and keyed by dotted id. It is filled by
	 * addChildEntity, so the root itself is only present if something else adds it.
	 */
	protected static HashMap<String, Entity>      coMapEntities = new HashMap<String, Entity>();
	protected String                              cSId          = "";       					// Unique entity id
	protected String                              cSName        = "";       					// Entity name
	protected String                              cSDefaultName = "";  						// Default entity name
	protected ArrayList<Field> 				      coExposedFields = null;  					// list of the exposed fields
	protected boolean                             cbActive;   									// Active state

	// List of listeners
	protected final EventListenerList             coListeners                 = new EventListenerList();
	protected final EventListenerList             coChangeStateListeners      = new EventListenerList();
	protected final EventListenerList             coErrorListeners 	      	  = new EventListenerList();

	// Links with children entities
	protected IEntity              			  	  coParent      = null;
	protected ArrayList<IEntity>   			  	  coChildren    = new ArrayList<IEntity>();

	// List of properties associated to the entity
	protected HashMap<String, ArrayList<String>>  coProperties = new HashMap<String, ArrayList<String>>();

	// Liste des erreurs associees a cette entite
	protected final ArrayList<String>             coErrors       = new ArrayList<String>();

	
    protected Entity(IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
        cSName  = "";
    }
    
    
	public String getName()
	{
		return cSName;
	}
	
	public void setName(String pSName)
	{
		cSName = pSName;
	}

	public void setDefaultName()
	{
		cSName = cSDefaultName;
	}

	public String getId()
	{
		return cSId;
	}
	
	public void setId(String pSId)
	{
		cSId = pSId;		
	}
	
	/**
	 * Recherche de la premiere entity dont l'id englobe le pSId
	 * @param pSId
	 * @return
	 */
	public IEntity findFirstEntityNearId(String pSId)
	{
		// HashMap iteration order is unspecified, so when several ids end with pSId, which one is
		// returned is arbitrary. Matching is a plain suffix test: "cpu" matches both ".cpu" and
		// ".xcpu".
		Set            <Map.Entry<String, Entity>> loEntries = coMapEntities.entrySet(); 
		Iterator<Map.Entry<String, Entity>>       it         = loEntries.iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Entity> e = it.next();
			if (e.getKey().endsWith(pSId)) return e.getValue();
		}
		return null;
	}	
	
	/**
	 * Recherche recursive, parmi les descendants de poEntity, de la premiere entity dont l'id englobe le pSId
	 * @param pSId
	 * @return
	 */
	public IEntity findEntityById(IEntity poEntity, String pSId)
	{
		// All direct children are checked before recursing into any of them, so a match at the
		// nearer level wins over a deeper one. The result comes from the registry, so a matching
		// child that is absent from coMapEntities yields null.
		Iterator iterator = poEntity.getEntityChildren().iterator();			   
		while (iterator.hasNext()) 
		{
			IEntity loEntity = (IEntity)(iterator.next());
			if (loEntity.getId().endsWith(pSId)) return coMapEntities.get(loEntity.getId());
		}
		
		iterator = poEntity.getEntityChildren().iterator();			   
		while (iterator.hasNext()) 
		{
			IEntity loEntity = (IEntity)(iterator.next());
			IEntity loResultEntity = findEntityById(loEntity, pSId);
			if (loResultEntity!= null) return loResultEntity;
		}
		return null;
	}	

	/**
	 * Change the current root entity
	 * @param poEntity
	 */
	public static void setRoot(IEntity poEntity)
	{
		// The argument must be an Entity, or the cast throws ClassCastException.
		coRoot = (Entity)poEntity;
	}
	
	/**
	 * Retourne la racine des entitys de la simulation en cours
	 * @return
	 */
	public static Entity getRoot()
	{
		return coRoot;
	}
	
	public static Entity getEntity(String pSId)
	{
		return coMapEntities.get(pSId);
	}

	/**
	 * calcul de tous les champs exposes de l'entite
	 */
	public ArrayList<Field> getExposedFields()
	{
		// The list is built once and cached. getDeclaredFields sees only fields declared by the
		// runtime class, so annotated fields of superclasses are not exposed.
		if (coExposedFields == null)
		{
			coExposedFields = new ArrayList<Field>();
			Field[] lofields =getClass().getDeclaredFields(); 
			for(int i=0;i<lofields.length;i++)
			{				
				 if (lofields[i].isAnnotationPresent(ExposedAnnotation.class))
				 {				
					 // This allows get() to read private fields.
					 lofields[i].setAccessible(true);
					 coExposedFields.add(lofields[i]);
				 }
			}
		}
		return coExposedFields;
	}

	
	/**
	 * Retourne la valeur du champ section exposed (annotee)
	 * @param pSExposedField
	 * @return
	 */
	public String getExposedFieldValue(String pSExposedField)
	{
		String lSValue = "";
		Iterator iterator = getExposedFields().iterator();			   
		while (iterator.hasNext())
		{
			Field loField = (Field)(iterator.next());
			
			// Recherche du nom du champ sans le "m_" en prefixe.
			String lSName = loField.getName();
			if (lSName == null) continue;
			// Exposed field names are expected to carry a two-character prefix such as "m_". A
			// name shorter than two characters makes substring throw.
			lSName = lSName.substring(2);
			
			// Matching is case-insensitive, so "Period" matches m_period.
			if (!lSName.toLowerCase().equals(pSExposedField.toLowerCase())) continue;
				
			// Lecture de la valeur
			try
			{
				// String concatenation turns a null field value into the text "null". If the read
				// fails, the search moves on to the next field, and "" is returned when nothing is
				// read.
				lSValue += loField.get(this);
			}
			catch (Exception e)
			{
				// valeur par defaut ""
				continue;
			}
			return lSValue;
		}
		return lSValue;
	}

	/**
	 * Retourne le champ de Field pSExposedField
	 * @param pSExposedField
	 * @return
	 */
	public Field getExposedField(String pSExposedField)
	{
		Iterator iterator = getExposedFields().iterator();			   
		while (iterator.hasNext())
		{
			Field loField = (Field)(iterator.next());
			
			// Recherche du nom du champ sans le "m_" en prefixe.
			String lSName = loField.getName();
			if (lSName == null) continue;
			lSName = lSName.substring(2);
			
			if (lSName.toLowerCase().equals(pSExposedField.toLowerCase())) return loField;
		}
		return null;
	}

	/**
	 * Retourne le nom d'un field, par defaut on enleve le "m_"
	 * @param poField
	 * @return
	 */
	public String getFieldName(Field poField)
	{
		return poField.getName().substring(2);
	}
	

	/**
	 * Retourne la liste de toutes les entites
	 * @return
	 */
	public static HashMap<String,Entity> getMapEntities()
	{
		return coMapEntities;
	}
	
	public List<String> getErrors()
	{
		return coErrors;
	}

	public void addError(String pSError)
	{
		// The error is stored before listeners are told, so a listener calling getErrors already
		// sees it.
		coErrors.add(pSError);
		fireError(pSError);
	}

	public HashMap<String, ArrayList<String>> getProperties()
	{
		return coProperties;
	}	
	public ArrayList<String> getProperty(String pSName)
	{
		return coProperties.get(pSName);
	}
	
	public void addProperty(String name, String value)
	{
		// Properties are multi-valued. Each call appends, duplicates included. The put is needed
		// when a new list was just created.
		ArrayList<String> propertyValues =  coProperties.get(name);
		if (propertyValues == null) propertyValues = new ArrayList<String>();
		propertyValues.add(value);
		coProperties.put(name, propertyValues);
	}

	public String getType()
	{
		return coDescriptor.getName();
	}

	public boolean isActive()
    {
        return cbActive;
    }

   
    public IRenderableObject createRenderable()
    {
        return null;
    }


    public void addEntity(IEntity poEntity)
    {
    	// addChildEntity derives the id from the child's current name, so the name must be set
    	// before this call.
    	addChildEntity(poEntity);
        poEntity.setParent(this);
        
        // Abonnement aux notification d'erreurs
        poEntity.addEntityErrorListener(Communication.getInstance());
        poEntity.addChangeStateListener(Communication.getInstance());
    }

    
    public void addEntity(IEntity poEntity, String pSName)
    {
    	// The name is set first because addEntity builds the child's id from it.
    	poEntity.setName(pSName);
    	addEntity(poEntity);
    }
    
    
    /**
	 * Enregistre un listener sur cette entite
	 */
	public void addEntityListener(IEntityListener poListener)
	{
		coListeners.add(IEntityListener.class, poListener);
	}

	public void removeEntityListener(IEntityListener poListener)
	{
		coListeners.remove(IEntityListener.class, poListener);
	}


	/**
	 * Enregistre un listener sur cette entite
	 */
	public void addChangeStateListener(IChangeStateListener poListener)
	{
		coChangeStateListeners.add(IChangeStateListener.class, poListener);
	}
	public void removeChangeStateListener(IChangeStateListener poListener)
	{
		coChangeStateListeners.remove(IChangeStateListener.class, poListener);
	}

	/**
	 * Enregistre un listener sur cette entite
	 */
	public void addEntityErrorListener(IEntityErrorListener poListener)
	{
		coErrorListeners.add(IEntityErrorListener.class, poListener);
	}
	
	public void removeEntityErrorListener(IEntityErrorListener poListener)
	{
		coErrorListeners.remove(IEntityErrorListener.class, poListener);
	}

	public ArrayList<IEntity> getEntityChildren()
	{
		return coChildren;
	}

	public void addChildEntity(IEntity poEntity)
	{
		coChildren.add(poEntity);
		// The id is the parent id, a dot, then the name. With a root id of "" and a child named
		// "cpu", this gives ".cpu", and a grandchild "t1" gives ".cpu.t1". An existing entry with
		// the same id is replaced in the registry.
		poEntity.setId(cSId + "." + poEntity.getName());
		coMapEntities.put(poEntity.getId(), (Entity)poEntity);
	}
	
	public void removeChildEntity(IEntity poEntity)
	{
		coChildren.remove(poEntity);
		// Only this child's entry is removed. Its descendants stay in the registry.
		coMapEntities.remove(poEntity.getId());
	}

	public IEntity getParent()
	{
		return coParent;
	}

	public void setParent(IEntity poEntity)
	{
		coParent = poEntity;
	}


	/**
	 * Phase de debut du tick.
	 */
	public void beginTick()
	{
	}

	/**
	 * Phase de fin du tick.
	 */
	public void endTick()
	{
	}

	/**
	 * Notification de debut d'unite d'execution aux listeners
	 */
	protected void fireBeginExecUnit()
	{
		// EventListenerList stores (class, listener) pairs, hence the step of 2. The event is
		// created only if a matching listener exists.
		Object[] laoListeners = coListeners.getListenerList();
		EntityEvent loEvent   = null;

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = laoListeners.length-2; i>= 0;i-=2)
		{
			if (laoListeners[i] ==IEntityListener.class)
			{
				if (loEvent == null) loEvent = new EntityEvent(this);
				((IEntityListener)laoListeners[i+1]).onBeginEntityExecUnit(loEvent);
			}
		}
	}

	public void fireEndExecUnit()
	{
		Object[] laoListeners = coListeners.getListenerList();
		EntityEvent loEvent   = null;

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = laoListeners.length-2; i>= 0;i-=2)
		{
			if (laoListeners[i] ==IEntityListener.class)
			{
				if (loEvent == null) loEvent = new EntityEvent(this);
				((IEntityListener)laoListeners[i+1]).onEndEntityExecUnit(loEvent);
			}
		}
	}
	
	public void fireError(String pSError)
	{
		Object[] laoListeners = coErrorListeners.getListenerList();
		EntityErrorEvent loEvent   = null;

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = laoListeners.length-2; i>= 0;i-=2)
		{
			if (laoListeners[i] ==IEntityErrorListener.class)
			{
				// The scheduler is queried only when at least one error listener is registered.
				if (loEvent == null) loEvent = new EntityErrorEvent(this, Scheduler.getScheduler().getCurrentTick(), pSError );
				((IEntityErrorListener)laoListeners[i+1]).onEntityError(loEvent);
			}
		}
	}
	

	/**
	 * Notification des listeners de l'entite (onEntity)
	 */
	protected void fireEntity()
	{
		Object[] laoListeners = coListeners.getListenerList();
		EntityEvent loEvent   = null;

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = laoListeners.length-2; i>= 0;i-=2)
		{
			if (laoListeners[i] ==IEntityListener.class)
			{
				if (loEvent == null) loEvent = new EntityEvent(this);
				((IEntityListener)laoListeners[i+1]).onEntity(loEvent);
			}
		}
	}

	/**
	 * Notification de changement d'etat
	 */
	public void fireChangeState()
	{
		Object[]         laoListeners = coChangeStateListeners.getListenerList();
		ChangeStateEvent loEvent      = null;

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = laoListeners.length-2; i>= 0;i-=2)
		{
			if (laoListeners[i] ==IChangeStateListener.class)
			{
				// The states come from getOldState and getNewState, which subclasses override.
				if (loEvent == null) loEvent = new ChangeStateEvent(this, Scheduler.getScheduler().getCurrentTick(), getOldState(), getNewState());
				((IChangeStateListener)laoListeners[i+1]).changeState(loEvent);
			}
		}
	}

	/**
	 * Retourne l'ancien etat de l'entite
	 * @return
	 */
	public String getOldState() { return "old"; }
	public String getNewState()
	{
		return "new";
	}

	
	public void onEventPort(EventPortEvent poEvent)
	{
	}
	
	/**
	 * Collecte l'evolution d'un model
	 * @param lSSnapShot
	 */
	public void snapShot(StringBuffer lSSnapShot)
	{
		// A null buffer is ignored. The base class adds nothing itself and only recurses into the
		// children.
		if (lSSnapShot == null) return;		
		Iterator iterator = coChildren.iterator();			   
		while (iterator.hasNext()) 
		{
			IEntity loEntity = (IEntity)(iterator.next());
			loEntity.snapShot(lSSnapShot);
		}
	}
	
	public void processProperties() throws NumberFormatException, SAXException
	{
		// Generate children entities
		Iterator iterator = coChildren.iterator();			   
		while (iterator.hasNext()) 
		{
			IEntity loEntity = (IEntity)(iterator.next());
			loEntity.processProperties();
		}
	}

	
	  /**
	   * Indentation is two spaces per level. Children are cast to Entity, so a child of another
	   * IEntity type throws ClassCastException.
	   */
	  public void printEntityTree(int level)
	    {
	        String indent = "";
	        for (int i=0; i< level; i++)
	        {
	            indent += "  ";	
	        }
	        System.out.println(indent + getName()+ " [id=" + getId() + "]");

	        // Affichage properties
	        HashMap<String, ArrayList<String>> loProperties = getProperties();
	        Set            <Map.Entry<String, ArrayList<String>>> loEntries = loProperties.entrySet(); 
	        Iterator<Map.Entry<String, ArrayList<String>>>        it          = loEntries.iterator();
	        while (it.hasNext())
	        {
	            Map.Entry<String, ArrayList<String>> e = it.next();
	            
	            ArrayList<String> propertyValues =  e.getValue();
	            Iterator<String> itr = propertyValues.iterator();
	            while ( itr.hasNext() )
	             {     
	            	 String loProperty =  itr.next();
	            	 System.out.println(indent + "  property" + " : " + e.getKey() + " " + loProperty )  ; 
	             }
	        }
	        
	        
	        // Affichage des children
	        Iterator<IEntity> itr = getEntityChildren().iterator();
	      	while ( itr.hasNext() )
	        {     
	    			IEntity   element   = itr.next();
	    			Entity	  c         = (Entity)element;
	    			c.printEntityTree(level+1);
	    	  }
	     	
	    }
	  
	  
	  
	  public void printEntityMap()
	  {
		  HashMap<String,Entity>                                 loEntities = getMapEntities(); 
	      Iterator<Map.Entry<String, Entity>>                    it         = loEntities.entrySet().iterator();
          while (it.hasNext())
          {
              Map.Entry<String, Entity> e = it.next();
              System.out.println(e.getKey() + " " + e.getValue().cSName ); 
         }
	  }
	
	/**
	 * Parses the XML node of this entity and creates its children entities.
	 */
	protected class EntityHandler extends ChainedHandler
	{
		/**
		 * The first "entity" element is this entity's own node. Every later one is a child node.
		 */
		boolean cbCurrentNode = true;
		private IEntity coEntity;
		
		/**
		 * Constructor.
		 */
		public EntityHandler()
		{}

		/**
		 * @see ChainedHandler#startElement(String, String, String, Attributes)
		 */
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException, NumberFormatException
		{
			if ("property".equals(pSName))
			{
				String lSName  = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// Only empty strings are rejected here.
				if (("".equals(lSName) == false) && ("".equals(lSValue) == false))
				{
					addProperty(lSName, lSValue);
				}
			}			
			
			if ("entity".equals(pSName))
			{
				String lSType = poAttributes.getValue("type");
				if (cbCurrentNode)
				{				
					// Current entity
					cSName = poAttributes.getValue("name");
					if (cSName == null)
					{
						throw new SAXException("entity '" + lSType + "' node : Attribute 'name' required.");
					}
	                cbCurrentNode = false;
				}
				else 
				{
					// children entity
					if (lSType == null)
					{
						throw new SAXException("'entity' node : Attribute 'type' required.");
					}
					
					// Instantiate the model(allowing a chained parse)
					// Instanciation des entites par le factory
					coEntity = (IEntity)PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					
					// Verification de l'instanciation
					if (coEntity == null)
					{
						throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
					}
					
					// The child's handler takes over from this element onward. The child's id is
					// derived from whatever name it has when addEntity runs.
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					addEntity(coEntity);
					
					// Enregistrement de l'entite aupres de la machine virtuelle
					if (VirtualMachine.getInstance().register(coEntity) == false)
					{
						throw new SAXException("EntitysHandler : '" + lSType + "' '" + getName() + "' '" + coEntity.getName() + "' already exists.");
					}
				}
			}
		}

		/**
		 * @see ChainedHandler#endElement(String, String, String)
		 */
		public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
		{
			// Closing an "entity" tag ends this handler's parse.
			if ("entity".equals(pSName))
			{				
				// Fin du parsing de la balise 'entity'
				endDocument();
			}
		}

		/**
		 * @see ChainedHandler#endOfSubParse(ChainedHandler)
		 */
		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException
		{
		}
	}
}
