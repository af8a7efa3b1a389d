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
 * Interface that all entities have to implement in order to be known by the virtual machine. 
 * A chain of entities create a simulation. Each entity is created from an XML node.
 **/
public interface IEntity extends IPluginInstance
{
	/**
	 * Type of descriptor
	 */
	public static final Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE          = IComponentDescriptor.class;

	/**
	 * The name forms the last segment of the id, so it must be set before the entity is added to a
	 * parent.
	 */
	public String                                          getName();
	public void                                            setName(String pSName);
	public void                                            setDefaultName();
	/**
	 * The id is set by the parent when the entity is added as a child: the parent id, a dot, then
	 * the name.
	 */
	public void                            		           setId(String pSId);
	public String                                          getId();
	/**
	 * Each key maps to every value added under it, in insertion order.
	 */
	public HashMap<String, ArrayList<String>> 			   getProperties();
	/**
	 * Get the iEntity type. This type correspond to the name of the plugin that decribes this iEntity
	 * @return
	 */
	public String                                          getType();
	
	/**
	 * Indicates if the entity is active.
	 */
	public boolean                                         isActive();

	/** Start entity **/
	public void                                            start();
	/** Stop entity **/
	public void                                            stop();
	
	/**
	 * Add a property to this entity 
	 * @param name property key
	 * @param value property value
	 */
	public void                                            addProperty(String name, String value);
	/**
	 * Add the specified entity to this one
	 * @param poEntity Entity to add
	 */
	public void                                            addEntity(IEntity poEntity);
	/**
	 * Add the specified entity to this one. Call the method setName.
	 * @param poEntity Entity to add
	 * @param pSName Name given to the added entity
	 */
	public void                                            addEntity(IEntity poEntity, String pSName);
	/**
	 * Phase of getting the Entity properties.
	 * */
	public void                                            processProperties() throws NumberFormatException, SAXException;
	/**
	 * Get parent entity.
	 */
	public IEntity                                         getParent();
	/**
	 * Get children entities.
	 */
	public ArrayList<IEntity>                              getEntityChildren();
	
	/**
	 * Get exposed fields (annotated ones)
	 */
	public ArrayList<Field>                                getExposedFields();
	/**
	 * get name of a specific field
	 */
	public String                                          getFieldName(Field poField);	
	/**
	 * Set parent entity.
	 */
	public void											   setParent(IEntity poEntity);
	/**
	 * Add an error listener.
	 * @param poListener Listener to enable.
	 */
	public void                                            addEntityErrorListener(IEntityErrorListener poListener);
	/**
	 * Add a state change listener.
	 * @param listener Listener to enable.
	 */
	public void                                            addChangeStateListener(IChangeStateListener listener);
	/**
	 * These values are carried in the ChangeStateEvent sent to state listeners.
	 */
	public String                                          getOldState();
	public String                                          getNewState();

	/**
	 * Phase du debut du tick.
	 */
	public void 										   beginTick();
	/**
	 * Phase de fin du tick.
	 */
	public void 										   endTick();

	
	/**
	 * Phase of the XML parsing. Returns a chainedHandler to parse a XML element (that can have children).
	 * @return Handler able to parse the XML node
	 */
	public ChainedHandler                                  fromXML();
	/**
	 * Build the renderable object of the entity.
	 * @return Returns the graphic renderable object (see the vagent generator)
	 */
	public IRenderableObject                               createRenderable();
	/**
	 * State is appended to the given buffer, and children are expected to append in turn. Entity
	 * ignores a null buffer.
	 */
	public void                                            snapShot(StringBuffer lSSnapShot);

	/**
	 * In Entity, adding an error also notifies the error listeners with the current scheduler
	 * tick.
	 */
	public void                                            addError(String pSError);
	public List<String>                                    getErrors();

}
