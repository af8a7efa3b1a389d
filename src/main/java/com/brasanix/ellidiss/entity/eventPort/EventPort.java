/*
 * Event port base: listeners are stored in a Swing EventListenerList, and start, stop and
 * processProperties are forwarded to each child entity in list order. The class adds no property
 * handling of its own and never fires its listeners; subclasses decide when they are notified. It
 * supplies a text renderable and the generic entity XML handler.
 */
package com.brasanix.ellidiss.entity.eventPort;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import javax.swing.event.EventListenerList;

import org.xml.sax.SAXException;

public class EventPort extends Entity implements IInternalData
{
  /**
   * Listeners are keyed by the IEventPortListener class, so add and remove must use that same key;
   * adding one listener twice keeps two entries.
   */
  protected final EventListenerList coEventPortListeners = new EventListenerList();
  
  public EventPort(IPluginDescriptor poDescriptor)
  {
    super(poDescriptor);
  }
  
  public void addEventPortListener(IEventPortListener poListener)
  {
    coEventPortListeners.add(IEventPortListener.class, poListener);
  }
  
  public void removeEventPortListener(IEventPortListener poListener)
  {
    coEventPortListeners.remove(IEventPortListener.class, poListener);
  }
  
  /**
   * The base port always reports false, which the text renderer draws as an idle "." tick.
   */
  public boolean isEnable()
  {
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.brasanix.ellidiss.entity.Entity#start()
   */
  public void start() 
  {
    for(IEntity loEntity:coChildren)
    {
      loEntity.start();
    }
  }
  
  /* (non-Javadoc)
   * @see com.brasanix.ellidiss.entity.Entity#stop()
   */
  public void stop() 
  {
    for(IEntity loEntity:coChildren)
    {
      loEntity.stop();
    }    
    
  }
  
  /* (non-Javadoc)
   * @see com.brasanix.ellidiss.entity.Entity#processProperties()
   */
  public void processProperties() throws NumberFormatException, SAXException
  {
    // Only the children are processed; a port reads no properties of its own.
    for(IEntity loEntity:coChildren)
    {
      loEntity.processProperties();
    }
  }  
  
  /* (non-Javadoc)
   * @see com.brasanix.vagent.IInternalData#clone()
   */
  public EventPort clone()
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.brasanix.vagent.ISpecificRenderable#createRenderable()
   */
  public IRenderableObject createRenderable()
  {
    return new RenderableEventPort(this);
  }

  /* (non-Javadoc)
   * @see com.brasanix.vagent.ISpecificRenderable#fromXML()
   */
  public ChainedHandler fromXML()
  {
    return new EntityHandler();
  }
}
