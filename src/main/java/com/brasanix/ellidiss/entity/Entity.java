package com.brasanix.ellidiss.entity;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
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
import java.util.Map.Entry;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An entity represents an abstract element of a model or a simulation.
 */
public abstract class Entity extends PluginInstance
        implements	IEntity, 
        IEventPortListener, 
        IDataPortListener
{
    //
    // Members
    //
    /**
     * Entity encapsulation root
     * used to identify a parent simulation
     */
    protected static Entity coRoot = null;
    /**
     *	Entities map.
     *	<br>
     *	Keys->entity's id,
     *	<br>
     *	Values->entity.<br>
     *	An entity is put in the map when it is added as a child.<br>
     *	If you want get an entity, don't use directly this map but use getEntity.<br>
     */
    protected static HashMap<String, Entity> coMapEntities = new HashMap<String, Entity>();

    /**
     *	A static map for IRenderableObject.
     */
    protected static HashMap<String, IRenderableObject> coMapIRenderableObjects  = new HashMap<String, IRenderableObject>();

    /**
     *	Entities id id.<parent id>[.<sub entity id>...]
     */
    protected String	cSId = "";

    /**
     *	Entity name.
     *	When an entity is loaded by XML, name is given by load XML.
     */
    protected String	cSName = "";

    /**
     *	Entity default name.
     */
    protected String	cSDefaultName = "";

    /**
     * The list of exposed fields.
     */
    protected ArrayList<Field> coExposedFields = null;

    /**
     * Active	: entity is active or not.
     */
    protected boolean	cbActive = false;

    /**
     * Enabled	: entity is enabled or not.
     */
    protected boolean	cbEnable = true;


    /**
     * A typed list for event listeners.
     */
    protected final EventListenerList coListeners = new EventListenerList();

    /**
     * A typed list for status change event listeners.
     */
    protected final EventListenerList coChangeStateListeners = new EventListenerList();

    /**
     * A typed list for error event listeners.
     */
    protected final EventListenerList coErrorListeners = new EventListenerList();


    /**
     * Every entity has a parent.
     * If it's null it's a root, the simulation.
     */
    protected IEntity coParent = null;


    /**
     * Every entity has children.
     * Never null.
     */
    protected ArrayList<IEntity>	coChildren = new ArrayList<IEntity>();

    /**
     * A map of named-properties of an entity.
     *	<br>
     *	Keys->property name,
     *	<br>
     *	Values->values.
     */
    protected HashMap<String, ArrayList<String> > coProperties = 
        new HashMap<String, ArrayList<String> >();


    /**
     * The list of error.
     * Most of the 'error' is represented by exception thrown.
     * This is not always the case. So this list is filled 
     * if a simple test (not a exception) occurs.
     */
    protected final ArrayList<String> coErrors = new ArrayList<String>();	




    protected 
    Entity( IPluginDescriptor	poDescriptor )
    {
        super( poDescriptor );
        this.cSName		= "";		
    }



    //
    // Accessors
    //


    @Override
    public String getName() 
    {
        return this.cSName; 
    }

    @Override
    public void setName(String pSName) 
    { 
        this.cSName = pSName; 
    }

    @Override
    public void setDefaultName() 
    { 
        this.cSName = this.cSDefaultName; 
    }

    @Override
    public String getId()
    {
        return this.cSId;
    }

    @Override
    public void setId(String pSId) 
    { 
        this.cSId = pSId; 
    }

    /**
     * Find the first entity whose id ends with the given id.
     * @param	: a entity id
     * @return	: first matching entity pointer, null if no entity.
     */
    public IEntity 
    findFirstEntityNearId( String pSId )
    {
        Entry<String, Entity>	loEntry;

        // The scan is over the global static map, so "first" follows hash order, not insertion
        // order. Any suffix matches: "b" matches both "x.b" and "x.ab", and an empty id matches
        // whichever entry comes first.
        for ( Iterator<Entry<String, Entity>> i = coMapEntities.entrySet().iterator() ; i.hasNext() ; )
        {
            loEntry = i.next();
            if ( loEntry.getKey().endsWith(pSId) )
                return loEntry.getValue();
        }
        return ( null );
    }

    /**
     * Find an entity by its full id, else by the name of a child,
     * else by the id of a parent followed by "." and the given id.
     * @param	: a entity id.
     * @return	: matching entity, null for no entity.
     */
    public IEntity 
    findEntityById( String	pSId )
    {
        // Lookup order is the full id in the global map, then the name of a direct child, then
        // each ancestor's id followed by "." and the given id, nearest ancestor first.
        IEntity	loEntity = getEntity(pSId );

        if ( loEntity == null )
        {
            // Try first using first children id.
            for ( IEntity loEntityChild : this.getEntityChildren() )
            {
                // Only direct children are checked by name; grandchildren are not.
                if ( loEntityChild.getName().equals(pSId) )
                {
                    loEntity = loEntityChild;
                    break;
                }
            }
            if ( loEntity == null )
            {
                // Try all parents
                IEntity loParent = this.getParent();
                // Stops at the nearest ancestor under which the id exists. If none matches, the
                // walk ends past the root and null is returned.
                while ( (loParent != null) && (getEntity(loParent.getId() + "." + pSId) == null) )
                    loParent = loParent.getParent();

                if ( loParent != null )
                    loEntity = getEntity( loParent.getId() + "." + pSId);
            }
        }
        return loEntity;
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
     * Set the root reference.
     * @param : an IEntity
     */
    static public void 
    setRoot(IEntity poEntity)
    {
        // The cast requires the root to extend Entity; any other IEntity implementation throws
        // ClassCastException.
        Entity.coRoot = (Entity)poEntity;
    }

    /**
     * Get the model root reference.
     * @return : the root reference, the model.
     */
    static public Entity
    getRoot()
    {
        return Entity.coRoot;
    }

    /**
     * Get the static entity that has id key.
     * @param pSId : entity id.
     * @return : the matching entity. null no entity found.
     */
    static public Entity 
    getEntity( String pSId )
    {
        // The map is static and shared by every entity, so ids must be unique across the whole
        // tree. A later child with the same id replaces the earlier entry.
        return Entity.coMapEntities.get( pSId );
    }


    /**
     * Find entities by type.
     * @param	: a type
     * @return	: a table of entities (id, reference) matching this type
     */
    static public HashMap<String, Entity>
    getEntityByType( String pSEntityType )
    {
        Iterator<Entry<String, Entity>> iter;
        Entry<String, Entity> 			e;

        HashMap<String, Entity> loEntities = new HashMap<String, Entity>();
        for ( iter = Entity.coMapEntities.entrySet().iterator(); iter.hasNext(); )
        {
            e = iter.next();
            // Matches on the runtime class's simple name, case-insensitively, not on getType().
            // The result is a new map, so changing it does not affect the registry.
            if ( e.getValue().getClass().getSimpleName().toLowerCase().equals(pSEntityType.toLowerCase()) )
                loEntities.put( e.getKey(), e.getValue() );
        }
        return loEntities;
    }


    /**
     * Get the map of renderable objects.
     * @return : all items implementing IRenderableObject.
     */
    static public HashMap<String, IRenderableObject>
    getRenderableObjects()
    {
        // This is the live static map, so changes made through it are seen by every caller.
        return Entity.coMapIRenderableObjects;
    }

    static public void
    addRenderableObject( String pSId, IRenderableObject poRenderable )
    {
        // An existing entry with the same id is replaced.
        Entity.getRenderableObjects().put( pSId, poRenderable );
    }


    /**
     * Get the list of exposed variables.<br>
     * Exposed var. are fields of this class and its superclasses annotated with ExposedAnnotation.<br>
     * @return : the list of exposed field.
     */
    @Override
    public ArrayList<Field>
    getExposedFields()
    {
        // Built on the first call and cached for the life of the entity.
        if ( this.coExposedFields == null )
        {
            // The runtime class is scanned first, then its superclasses, so a Device exposes
            // the fields its SimpleThread superclass declares.
            this.coExposedFields = new ArrayList<Field>();

            // Get the fields declared by this class and by each superclass
            for ( Class<?> loClass = this.getClass() ; loClass != null ; loClass = loClass.getSuperclass() )
            {
                Field[] lofields = loClass.getDeclaredFields();

                // Keep the annotated ones
                for ( int i = 0 ; i < lofields.length ; ++i )
                    if ( lofields[i].isAnnotationPresent( ExposedAnnotation.class ) )
                    {
                        // Needed so that get() works on private and protected fields.
                        lofields[i].setAccessible( true );

                        this.coExposedFields.add( lofields[i] );
                    }
            }
        }
        return this.coExposedFields;
    }



    /**
     * Get the serialized value of an exposed field.
     * @param	: a field name
     * @return	: a String representing the content of an exposed field
     */
    public String
    getExposedFieldValue( String pSExposedField )
    {
        String		lSValue = "";
        String		lSName;

        for ( Field loField : getExposedFields() )
        {
            lSName = loField.getName();
            if ( lSName == null )
                continue;
            // Field names carry a two-character prefix that is dropped before the case-insensitive
            // comparison: field "cbRunning" answers to "running" or "RUNNING". A name shorter than
            // two characters throws StringIndexOutOfBoundsException.
            lSName = lSName.substring(2);
            if ( !lSName.toLowerCase().equals(pSExposedField.toLowerCase()) )
                continue;
            try
            {
                // String concatenation turns a null field value into "null". If get fails, the
                // loop moves on to later fields.
                lSValue += loField.get(this);
            }
            catch (Exception e)
            {
                continue;
            }
            break;
        }

        // Returns "" when no readable exposed field matches.
        return lSValue;
    }

    public Field
    getExposedField( String pSExposedField )
    {
        String		lSName;

        for ( Field loField : getExposedFields() )
        {
            lSName = loField.getName();
            if ( lSName == null )
                continue;
            // Same prefix stripping and case-insensitive match as getExposedFieldValue. Returns
            // null when nothing matches.
            lSName = lSName.substring(2);
            if ( lSName.toLowerCase().equals(pSExposedField.toLowerCase()) )
                return loField;
        }
        return null;
    }


    /**
     * Get the name of a field.
     * @param	: a field
     * @return	: name of the field
     */
    @Override
    public String
    getFieldName( Field	poField )
    {
        // Drops the two-character prefix, e.g. "clTick" gives "Tick".
        return poField.getName().substring(2);	
    }


    /**
     * All entities as readable map.
     *
     * Use getEntity for a specific entity.
     * @return the list of entities.
     */
    static public HashMap<String, Entity>
    getMapEntities()
    {
        return Entity.coMapEntities;
    }


    //
    // Error engine
    //


    /**
     * Get the list of errors.
     * @return the list of errors.
     */
    @Override
    public List<String>
    getErrors()
    {
        // The live list is returned, so callers see later errors and can modify it.
        return this.coErrors;
    }

    /**
     * The method to add an error.<br>
     * Most of the error is reported with exception.<br>
     * This is not enough to corner simulation error.<br>
     * Note addError does not throw any exception. It fire error listener
     * only.
     * @param pSError : error type
     * @param pSParameter : an additional description or "".
     */
    @Override
    public void 
    addError( String pSError, String pSParameter )
    {
        // pSParameter must be non-null. ("Overflow", "port1") gives "Overflow : port1";
        // ("Overflow", "") gives just "Overflow".
        String lSErrorText =		
            pSError + (pSParameter.length() == 0 ? "" : (" : " + pSParameter));
        // Stored before firing, so listeners already find the error in getErrors().
        this.coErrors.add(lSErrorText);
        this.fireError( lSErrorText );	
    }

    /**
     * Add an error without additional description; same text as addError(pSError, "").
     * @param pSError : error type
     */
    @Override
    public void addError(String pSError)
    {
        coErrors.add(pSError);
        fireError(pSError);
    }


    //
    // Properties
    //


    /**
     * A global table of properties.
     * @return : a table of named-value of properties.
     *           for example : name="XX" value="..."
     */
    @Override
    public HashMap<String, ArrayList<String> >
    getProperties()
    {
        return this.coProperties;
    }


    /**
     * The list of property values for a property.
     * @param pSName : property name identifier
     * @return : a list of string containing a value.
     */
    public ArrayList<String> 
    getProperty(String pSName)
    {
        ArrayList<String>  propertyValues = new ArrayList<String>();

        // When the property is present, the stored list itself is returned and changes to it
        // change the property. Otherwise a fresh empty list is returned and is not stored.
        if (this.coProperties.containsKey(pSName))
        {
            propertyValues = this.coProperties.get(pSName);
        }
        return propertyValues;
    }

    /**
     * Set a new property and its value.
     * @param name : name of property like "name",
     * 				   "general configuration"
     * @param value: value of property "Toto",
     * 				   "C:\\..."
     */
    @Override
    public void
    addProperty(String name, String value)
    {
        ArrayList<String>  propertyValues = this.coProperties.get(name);
        if (propertyValues == null)
        {
            // there is no value for the property
            propertyValues = new ArrayList<String>();
        }
        // Values accumulate; adding the same value twice keeps both.
        propertyValues.add(value);
        // put only matters for a new list; an existing list has already been modified in place.
        this.coProperties.put(name, propertyValues);
    }

    /**
     * Set all properties.
     * @param poProperties : a map of property name hashed-value.
     */
    @Override
    public void 
    addProperties( HashMap<String, ArrayList<String>>	poProperties )
    {
        // Replaces the whole map by reference instead of merging. Earlier properties are lost, and
        // later addProperty calls modify the caller's map.
        this.coProperties = poProperties;
    }


    //
    // Generic state
    //


    /**
     * Get the type of this agent.
     * @return : the name of the plugin descriptor.
     */
    @Override
    public String
    getType()
    {
        // This is the descriptor name, which can differ from the class simple name used by
        // getEntityByType.
        return this.coDescriptor.getName();
    }

    /**
     * Get activity status.
     * @return a flag to distinguish an active entity from an inactive entity.
     */
    @Override
    public boolean
    isActive()
    {
        return this.cbActive;
    }

    /**
     * Disable the behaviour of an entity.
     */
    @Override
    public void
    disableBehaviour()
    {
        this.cbEnable = false;
    }

    /**
     * Enable the behaviour of an entity.
     */
    @Override
    public void
    enableBehaviour()
    {
        this.cbEnable = true;
    }

    /**
     * Get the behaviour status.
     * @return a flag telling whether the behaviour is enabled.
     */
    @Override
    public boolean
    isBehaviourEnable()
    {
        return this.cbEnable;
    }


    /**
     * Create renderable object. null by default.
     * @return : a renderable object.
     */
    @Override
    public IRenderableObject
    createRenderable()
    {
        return null;
    }


    //
    // Children
    //


    /**
     * Add entity as one of current child.
     * This utility simplifies children managmement into entities.
     * Use instead of ArrayList.add( newEntity ).
     */
    @Override
    public void
    addEntity( IEntity poEntity )
    {
        // Builds the child's id from its current name, so the name must be set beforehand.
        // Renaming the child later does not change its id.
        this.addChildEntity(poEntity);

        poEntity.setParent( this );

        // Communication listens to the errors and state changes of the child.
        poEntity.addEntityErrorListener( Communication.getInstance() );

        // Each call registers Communication again, so adding the same child twice gives duplicate
        // notifications.
        poEntity.addChangeStateListener( Communication.getInstance() );
    }


    /**
     * Add entity named. No set name is required.
     * Use instead of ArrayList.add( newEntity ).
     */
    @Override
    public void
    addEntity( IEntity poEntity, String pSName )
    {
        // The name is set first because addChildEntity derives the id from it.
        poEntity.setName( pSName );
        this.addEntity( poEntity );
    }


    /**
     * Add entities as current list.
     */
    @Override
    public void
    addEntities( ArrayList<IEntity>	poEntities )
    {
        // Entities are added in list order; children with the same name replace one another in the
        // global map.
        for ( IEntity loEntity : poEntities )
            this.addEntity( loEntity );
    }


    //
    // Listeners
    //

    /**
     * Add an entity listener.
     */
    public void	
    addEntityListener(IEntityListener poListener)
    {
        this.coListeners.add(IEntityListener.class, poListener);
    }


    /**
     * Remove an entity listener.
     * @param poListener : the listener to remove
     */
    public void	
    removeEntityListener(IEntityListener poListener)
    {
        this.coListeners.remove(IEntityListener.class, poListener);
    }


    /**
     * Add a change state listener.
     */
    @Override
    public void	
    addChangeStateListener(IChangeStateListener poListener)
    {
        this.coChangeStateListeners.add( IChangeStateListener.class, poListener );
    }


    /**
     * Remove a change state listener.
     * @param poListener : the listener to remove
     */
    @Override
    public void	
    removeChangeStateListener( IChangeStateListener poListener )
    {
        this.coChangeStateListeners.remove( IChangeStateListener.class, poListener );
    }


    /**
     * Add an error listener.
     */
    @Override
    public void	
    addEntityErrorListener( IEntityErrorListener poListener )
    {
        this.coErrorListeners.add(IEntityErrorListener.class, poListener);
    }

    /**
     * Remove the error listener.
     */
    public void	
    removeEntityErrorListener(IEntityErrorListener poListener)
    {
        this.coErrorListeners.remove(IEntityErrorListener.class, poListener);
    }


    /**
     * Get children.
     * Never null.
     */
    @Override
    public ArrayList<IEntity>	
    getEntityChildren()
    {
        return this.coChildren;
    }


    /**
     * Add a child.
     * Set id.
     * Update entity map.
     */
    public	void
    addChildEntity( IEntity poEntity )
    {
        // The id is this entity's id, a dot and the child's name: parent "sim" and child "cpu"
        // give "sim.cpu". A parent with an empty id gives ".cpu".
        this.coChildren.add(poEntity);
        poEntity.setId( this.cSId + "." + poEntity.getName() );
        // The cast requires every child to extend Entity. An entry with the same id is overwritten
        // without notice.
        Entity.coMapEntities.put( poEntity.getId(), (Entity)poEntity );
    }


    /**
     * Remove a child.
     * Remove from entity map.
     */
    public	void
    removeChildEntity( IEntity poEntity )
    {
        // The child's id and the ids of all its descendants leave the global map; its subtree,
        // parent and listeners are left as they are.
        this.coChildren.remove(poEntity);
        Entity.coMapEntities.remove(poEntity.getId());	
        ArrayList<IEntity> loDescendants = new ArrayList<IEntity>(poEntity.getEntityChildren());
        for ( int i = 0; i < loDescendants.size(); i++ )
        {
            Entity.coMapEntities.remove(loDescendants.get(i).getId());
            loDescendants.addAll(loDescendants.get(i).getEntityChildren());
        }
    }


    /**
     * Get the parent or null if there no parent.
     * In this case it's the simulation.
     */
    @Override
    public IEntity 
    getParent()
    {
        return this.coParent;
    }


    @Override
    public void
    setParent( IEntity poEntity )
    {
        this.coParent = poEntity;
    }


    @Override
    public void
    beginTick()
    {
    }


    @Override
    public void
    endTick()
    {
    }


    /**
     * Fire the event telling an execution unit begins.
     */
    protected void
    fireBeginExecUnit()
    {
        // Guaranteed to return a non-null array
        Object[] laoListeners = this.coListeners.getListenerList();

        // EventListenerList stores class/listener pairs, so the loop steps by two from the end and
        // notifies the most recently added listener first. The event is built once, and only if a
        // listener of this type exists.
        EntityEvent loEvent = null;

        // This weird loop is the bullet proof way of notifying all listeners.
        for (int i = laoListeners.length-2; i>=0; i-=2)
            if (laoListeners[i]==IEntityListener.class)
            {
                if ( loEvent == null )
                    loEvent = new EntityEvent(this);
                ((IEntityListener)laoListeners[i+1]).onBeginEntityExecUnit( loEvent );
            }
    }

    /**
     * Fire the event telling action is over.
     */
    public void
    fireEndExecUnit()
    {
        // Guaranteed to return a non-null array
        Object[] laoListeners = this.coListeners.getListenerList();

        EntityEvent loEvent = null;

        // This weird loop is the bullet proof way of notifying all listeners.
        for (int i = laoListeners.length-2; i>=0; i-=2)
            if (laoListeners[i]==IEntityListener.class)
            {
                if ( loEvent == null )
                    loEvent = new EntityEvent(this);
                ((IEntityListener)laoListeners[i+1]).onEndEntityExecUnit( loEvent );
            }
    }



    /**
     * Fire error event.
     */
    public void	
    fireError(String pSError)
    {
        // Guaranteed to return a non-null array
        Object[] laoListeners 			= this.coErrorListeners.getListenerList();
        EntityErrorEvent	loEvent 	= null;

        // This weird loop is the bullet proof way of notifying all listeners.
        for (int i = laoListeners.length-2; i>=0; i-=2)
            if (laoListeners[i]==IEntityErrorListener.class)
            {
                // The scheduler's current tick is read only when a listener exists; all listeners
                // receive the same event and tick.
                if ( loEvent == null )
                    loEvent = new EntityErrorEvent( this, Scheduler.getScheduler().getCurrentTick(), pSError );
                ((IEntityErrorListener)laoListeners[i+1]).onEntityError( loEvent );
            }
    }


    /**
     * Fire entity event.
     **/
    protected void
    fireEntity()
    {
        // Guaranteed to return a non-null array
        Object[] laoListeners = this.coListeners.getListenerList();

        EntityEvent loEvent = null;

        // This weird loop is the bullet proof way of notifying all listeners.
        for (int i = laoListeners.length-2; i>=0; i-=2)
            if (laoListeners[i]==IEntityListener.class)
            {
                if ( loEvent == null )
                    loEvent = new EntityEvent(this);
                ((IEntityListener)laoListeners[i+1]).onEntity( loEvent );
            }
    }


    /**
     * Fire change state event.
     * The event is given to all change state listeners.
     */
    public void
    fireChangeState( String pSOldState, String pSNewState, String pSMessage )
    {
        // Guaranteed to return a non-null array
        Object[] laoListeners = this.coChangeStateListeners.getListenerList();
        ChangeStateEvent loEvent = null;

        // This weird loop is the bullet proof way of notifying all listeners.
        for (int i = laoListeners.length-2; i>=0; i-=2)
            if (laoListeners[i]==IChangeStateListener.class)
            {
                // As in fireError, one event with one tick is shared by all change state
                // listeners.
                if ( loEvent == null )
                    loEvent = 
                        new ChangeStateEvent(this, Scheduler.getScheduler().getCurrentTick(), pSOldState, pSNewState, pSMessage );

                ((IChangeStateListener)laoListeners[i+1]).changeState( loEvent );
            }
    }

    /**
     * Fire a change state
     */
    public void
    fireChangeState()
    {
        // Uses the overridable state texts with a null message.
        this.fireChangeState(getOldState(), getNewState(), null);
    }

    public void
    fireChangeState(String pSMessage)
    {
        this.fireChangeState(getOldState(), getNewState(), pSMessage);
    }

    @Override
    public void
    fireEvent( String pSMessage )
    {
        // Guaranteed to return a non-null array
        Object[] laoListeners = this.coChangeStateListeners.getListenerList();
        MessageEvent loEvent = null;
        // Tracks the last notified listener, so a listener registered twice in a row is called
        // once. Duplicates that are not adjacent are still called again.
        IChangeStateListener loLastListener=null;
        

        // This weird loop is the bullet proof way of notifying all listeners.
        for (int i = laoListeners.length-2; i>=0; i-=2)
            if (laoListeners[i]==IChangeStateListener.class &&
                laoListeners[i+1]!=loLastListener)//don't call two times the listener
               
            {
                if ( loEvent == null )
                    loEvent = 
                        new MessageEvent(this, Scheduler.getScheduler().getCurrentTick(), pSMessage );
                ((IChangeStateListener)laoListeners[i+1]).sendEvent( loEvent );
                loLastListener=(IChangeStateListener)laoListeners[i+1];

            }
    }

    /**
     * Default implementation of getOldState, to overload to define names.
     * @return : state representation.
     */
    @Override
    public String
    getOldState()
    {
        // Subclasses override both state texts; the defaults are the fixed strings "old" and
        // "new".
        return "old";
    }



    /**
     * Default implementation of getNewState, to overload to define names.
     * @return : state representation.
     */
    @Override
    public String
    getNewState()
    {
        return "new";
    }


    //	
    // Events listeners
    //


    /**
     * Called when an event port event occurs. Does nothing by default.
     */
    @Override
    public	void
    onEventPort( EventPortEvent poEvent )
    {
    }


    /**
     * Called when a data port event occurs. Does nothing by default.
     */
    @Override
    public	void
    onDataPort( DataPortEvent poEvent )
    {
    }



    /**
     * State of an entity.
     */
    @Override
    public void
    snapShot( StringBuffer lSSnapShot )
    {
        // With a null buffer the children are not visited either. The base appends nothing of its
        // own, only each child's state in child order.
        if ( lSSnapShot == null )
            return;

        // Update children states
        for ( IEntity loEntity : this.coChildren )
            loEntity.snapShot( lSSnapShot );
    }

    /**
     * Default parsing for properties: processes the properties of the children.
     * @throws SAXException 
     * @throws NumberFormatException 
     */
    @Override
    public void 
    processProperties() throws NumberFormatException, SAXException
    {
        // Iterate through children
        for ( IEntity loEntity : this.coChildren )
        {
            // Depth-first in child order; the first exception stops processing of the remaining
            // children.
            loEntity.processProperties();
        }
    }


    /**
     * 
     * Print an entity tree.
     */
    public void printEntityTree(int level)
    {
        int	i;
        String		indent = "";

        // Two spaces of indent per level.
        for ( i = 0 ; i < level ; ++i )
            indent += "  ";

        System.out.println(indent+getName()+" [id="+getId()+"] ["+getClass().getName()+"]");

        HashMap<String, ArrayList<String> >	loProperties = getProperties();

        for (Iterator<Entry<String,ArrayList<String> >> iterator = 
                loProperties.entrySet().iterator(); iterator.hasNext();) 
        {
            Entry<String,ArrayList<String> > e  = iterator.next();
            ArrayList<String>  propertyValues = e.getValue();
            for ( String loProperty : propertyValues )
                System.out.println(indent + "  property : "+e.getKey()+" "+loProperty);
        }
        if ( !getEntityChildren().isEmpty() )
        {
            level++;
            Iterator<IEntity> itr = getEntityChildren().iterator();
            while (itr.hasNext())
            {
                IEntity element = itr.next();
                // Every child must extend Entity for this cast.
                ((Entity)element).printEntityTree(level);
            }
        }
    }

    /**
     * Print the entity map.
     */
    public void printEntityMap()
    {
        HashMap<String, Entity> loEntities = getMapEntities();

        Iterator<Entry<String, Entity>> iter;
        Entry<String, Entity> 			e;

        for ( iter = loEntities.entrySet().iterator(); iter.hasNext(); )
        {
            e = iter.next();
            System.out.println(e.getKey() + " " + 
                    e.getValue().cSName + " [" + e.getValue().getClass().getSimpleName() + "]");
        }
    }

    /*
     * *******************************************
     *
     * 		Chained handler for entity
     *
     * *******************************************
     *
     */

/*
<entity
	type=" "
	name=" "
	id=" "
  ...
>
  <property name="omegamicro" value="0.07"/>
	<entity>
	...
	</entity>
  ...
	<entity>
		...
	</entity>
	...
</entity>
*/



    /**
     * The handler that reads an entity description from XML,
     * including its properties and child entities.
     */
    protected class
    EntityHandler extends ChainedHandler
    {
        //
        //	Members
        //

        /**
         * The child entity being built.
         */
        private IEntity coEntity;


        /**
         * True until the entity's own node has been read.
         */
        boolean	cbCurrentNode = true;


        //
        // Life cycle
        //


        public
        EntityHandler()
        {
            super();

        }


        //
        // Implement ChainedHandler
        //


        @Override
        public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException, NumberFormatException
        {
            String	lSType;

            // properties
            if ( "property".equals(pSName) )
            {
                String lSName =	poAttributes.getValue("name");
                String lSValue = poAttributes.getValue("value");

                // Entries whose name or value is missing or an empty string are skipped.
                if ( lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue) )
                    addProperty(lSName, lSValue);
            }

            // entities
            if ( "entity".equals(pSName) )
            {
                lSType = poAttributes.getValue("type");

                // The first 'entity' element seen is this entity's own node and only sets its
                // name; every later one is a child.
                if ( this.cbCurrentNode )
                {
                    Entity.this.cSName = poAttributes.getValue("name");
                    // A name is required on the own node; the type is used only in the message
                    // here.
                    if ( Entity.this.cSName == null )
                        throw new SAXException( "entity '" + lSType + "' node : Attribute 'name' required.");
                    this.cbCurrentNode = false;
                }
                else
                {
                    // Children need a type to pick the plugin to instantiate.
                    if ( lSType == null )
                        throw new SAXException( "'entity' node : Attribute 'type' required." );

                    this.coEntity = 
                        PluginsRegistry.getInstance().newInstance( IEntity.class, lSType );

                    if ( this.coEntity == null )
                        throw new SAXException( "Unknowed type or no plugin found for '" + lSType + "'" );

                    // The child's own handler takes over from this element and its attributes.
                    this.startSubParse( this.coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes );

                    // addEntity builds the child's id from the child's name as it stands at this
                    // point.
                    Entity.this.addEntity( this.coEntity );

                    // Registration comes after attachment, so when it fails the child is already
                    // in the children list and the global map.
                    if ( !VirtualMachine.getInstance().register( this.coEntity ) )
                        throw new SAXException(		
                                "fEntitysHandler : '" + lSType + "' '" + 
                                Entity.this.getName() + "' '" + this.coEntity.getName() + "' already exists.");
                }
            }
        }

        @Override
        public void endElement(	String pSUri, String pSLocalName, String pSName ) throws SAXException
        {
            if ( "entity".equals(pSName) )
            {
                // Any closing 'entity' element that reaches this handler ends it.
                this.endDocument();
            }
        }


        @Override
        protected void endOfSubParse( ChainedHandler pPoSubHandler ) throws SAXException
        {
        }
    }
}
