package com.brasanix.ellidiss.entity;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.spi.IComponentDescriptor;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * An entity represents an abstract element of a model or a simulation.
 */
public interface IEntity 
extends IPluginInstance
{

    //
    //	Constants
    //
    public final static Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IComponentDescriptor.class;

    //
    // Accessors
    //

    public String getName();
    /**
     * Entity builds the id from the name when the entity is added as a child, so setting the name
     * afterwards leaves the id unchanged.
     */
    public void setName(String	pSName);
    /**
     * Replaces the name with the default name, which Entity initializes to an empty string.
     */
    public void setDefaultName();

    /**
     * Entity sets ids as parent id + "." + name when a child is added. Setting one here does not
     * update the global entity map.
     */
    public void setId( String pSId );
    public String getId();

    /**
     * This is a global table of properties.
     * @return : map containing the list of property values for each property name. 
     * It is generally fill by fromXML when reading.
     */
    public HashMap<String, ArrayList<String> >	getProperties();

    /**
     * Entity returns its plugin descriptor's name.
     */
    public	String	getType();

    public boolean	isActive();
    /**
     * Entity only toggles a flag read by isBehaviourEnable; behaviour starts enabled.
     */
    public void disableBehaviour();
    public void enableBehaviour();
    public boolean	isBehaviourEnable();



    //
    // Children
    //

    /**
     * Start the entity.
     */
    public void start ();
    /**
     * Stop the entity.
     */
    public void stop();

    /**
     * Set a new property and its value(s).
     * 
     * @param name : name of property like "name",
     * 				   "general configuration"
     * @param value: value of property "Toto",
     * 				   "C:\\..."
     */
    public void addProperty(String name, String value);

    /**
     * Set all properties.
     * @param poProperties : a map of property name hashed-value.
     */
    public void addProperties(	HashMap<String, ArrayList<String>>	poProperties );

    /**
     * Add an entity as a child.
     * @param poEntity an initialized entity to be added to the list.
     */
    public void addEntity(	IEntity	poEntity );

    /**
     * Add an entity as a child.
     * @param poEntity an initialized entity to be added to the list.
     * @param pSName the name of this entity.
     */
    public void addEntity(	IEntity	poEntity, String	pSName );

    /**
     * Add entitys to entities.
     */
    public void
    addEntities( ArrayList<IEntity>	poEntity );

    /**
     * Process properties content.
     * @throws SAXException 
     * @throws NumberFormatException 
     */
    public void 
    processProperties() throws NumberFormatException, SAXException;


    /**
     * Returns null only for the root.
     */
    public IEntity 
    getParent();

    /**
     * The list of entities inside this entity.
     * @return : a ArrayList containing IEntity objects.
     */
    public ArrayList<IEntity>
    getEntityChildren();


    /**
     * The list of exposed fields.
     * @return list of exposed fields.
     */
    public ArrayList<Field>
    getExposedFields();


    /**
     * Return a exposed field name.
     * @param	: a field 
     * @return	: the field name without its two-character prefix
     */
    public String
    getFieldName(Field poField);


    /**
     * Entity.addEntity calls this after the child is stored and its id is set.
     */
    public void
    setParent( IEntity poEntity );

    /**
     * Set the error listener therefore, when fireError is called,
     * any system object listening to the event will receive it.
     */
    public void	
    addEntityErrorListener( IEntityErrorListener listener );

    /**
     * Set the state listener therefore, when a call of fireChangeState is called.
     */
    public void	
    addChangeStateListener( IChangeStateListener listener );

    /**
     * Remove the state listener.
     * @param poListener : the listener to remove
     */
    public void	
    removeChangeStateListener( IChangeStateListener poListener );


    /**
     * The text describing the old state.
     * @return : a string representing the old state.
     */
    public String	getOldState();

    /**
     * The text describing the new state.
     * @return : a string representing the new state.
     */
    public String	getNewState();

    /**
     * Entity's implementation of both tick hooks does nothing.
     */
    public void beginTick();

    public void endTick();


    /**
     * Get the handler that reads this entity from XML.
     * @return : xml description.
     */
    public	ChainedHandler
    fromXML();



    /**
     * Create renderable object. null by default.
     * @return : a renderable object.
     */
    public	IRenderableObject
    createRenderable();


    /**
     * Append the state of the entity to the buffer.
     */
    public	void
    snapShot( StringBuffer	lSSnapShot );

    /**
     * Add an error
     * @param pSName
     * @param pSDescription
     */
    public void 
    addError(String pSName, String pSDescription);

    /**
     * In Entity, adding an error also notifies the error listeners with the current scheduler
     * tick.
     */
    public void
    addError(String pSError);

    /**
     * Get errors
     * @return get the list of errors.
     */
    public List<String>
    getErrors();

    /**
     * Fire event
     * @param pSMessage
     */
    public void
    fireEvent( String pSMessage );
}
