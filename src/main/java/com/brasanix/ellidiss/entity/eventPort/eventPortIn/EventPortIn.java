/*
 * A bounded buffer of event parameters for an in event port, fed by an out port through enable and
 * drained through a dequeue protocol plugin. enable pushes each new parameter at the head, so the
 * tail always holds the oldest one. dequeueProtocol fires that oldest value to the port listeners
 * when the buffer holds something, and the parent thread is one of those listeners.
 * processProperties must run before start or stop: it reads the queue size, creates the protocol
 * (OneItem unless a dequeue_protocol property names another), binds it to this port and registers
 * the parent.
 */
package com.brasanix.ellidiss.entity.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.SAXException;

public class EventPortIn extends EventPort 
{
  protected LinkedList<String>           coBufferedParameters = new LinkedList<String>();
  protected IDequeueProtocol             coDequeueProtocol    = null;
  /**
   * Capacity of the buffer, 1 unless queue_size sets it; with 3, a fourth enable before any
   * dequeue is rejected.
   */
  protected int                          ciSizeFifo           = 1; 
                                                                   
  /**
   * The out port that fed the most recently accepted parameter, passed as the source of every
   * fired event.
   */
  protected EventPortOut                 coSource             = null;

  public EventPortIn(IPluginDescriptor poDescriptor)
  {
    super(poDescriptor);
  }
  
  public int getSizeFifo()
  {
    return ciSizeFifo;
  }

  public boolean isEnable()
  {
    if(coBufferedParameters.size()!=0)
      return true;
    else 
      return false;
  }
  
  /**
   * A parameter arriving on a full buffer is dropped and only an error is recorded; poSource must
   * be an EventPortOut, since it is cast to one.
   */
  public void enable(String pSParameter, IEntity poSource)
  {
    if(coBufferedParameters.size()<ciSizeFifo)
    {
      coBufferedParameters.addFirst(pSParameter);
      coSource = (EventPortOut) poSource;
    }
    else
    {
      addError("EventPortIn_SIZE_FIFO_ERROR");
    }
  }
  
  public LinkedList<String> getBufferedParameters()
  {
    return coBufferedParameters;
  }
  
  /**
   * Fires only when the buffer holds a value, then always calls the processError hook, which does
   * nothing here.
   */
  public void dequeueProtocol()
  {
    if(coBufferedParameters.size()!=0)
      fireEventPort(); 
    
    processError();
  }  

  public void processError()
  {}
  
  protected void fireEventPort()
  {
    Object[] laoListeners = coEventPortListeners.getListenerList();
    EventPortEvent loEvent = null;

    for (int i = (laoListeners.length - 2); i >= 0; i -= 2) 
    {
      if (laoListeners[i] == IEventPortListener.class) 
      {
        if(loEvent==null)
        {
          // The oldest parameter (the tail) goes first, the one OneItem removes after dispatch.
          String lSParameter  = coBufferedParameters.getLast();
          loEvent             = new EventPortEvent(this, getParent(), lSParameter, coSource); 
        }
        ((IEventPortListener) laoListeners[i + 1]).onEventPort(loEvent);
      }
    }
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
    
    // coDequeueProtocol is only set by processProperties, so that call must come first.
    coDequeueProtocol.start();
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
    
    coDequeueProtocol.stop();
  }
  
  /* (non-Javadoc)
   * @see com.brasanix.ellidiss.entity.Entity#beginTick()
   */
  public void beginTick()
  {
    // errors clear
    coErrors.clear();
  }    
  
  /* (non-Javadoc)
   * @see com.brasanix.ellidiss.entity.Entity#processProperties()
   */
  public void processProperties() throws NumberFormatException, SAXException
  {
    for(IEntity loEntity:coChildren)
    {
      loEntity.processProperties();
    }

    HashMap<String, ArrayList<String>> loProperties = getProperties();
    
    Set<Entry<String, ArrayList<String>>> loSet = loProperties.entrySet();
    Iterator<Entry<String, ArrayList<String>>> it = loSet.iterator();
    
    while(it.hasNext())
    {
      Map.Entry<String, ArrayList<String>> e = (Map.Entry<String, ArrayList<String>>)it.next();
      
      ArrayList<String> loValues = e.getValue();
      // Only the last value of a property counts, upper-cased before use; for example queue_size
      // values ["2","4"] give a size of 4.
      String lSValue = loValues.get(loValues.size()-1).toUpperCase();
      
      if("dequeue_protocol".equals(e.getKey().toLowerCase()))
      {
        // The registry builds the protocol from the property's value; a name with no plugin stops
        // loading with a SAXException.
        coDequeueProtocol = (IDequeueProtocol)PluginsRegistry.getInstance().newInstance(IEntity.class,lSValue);
        if(coDequeueProtocol == null) 
        {
          throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol : " + lSValue);
        }
      }
      if("queue_size".equals(e.getKey().toLowerCase()))
        try
        {
          ciSizeFifo = Integer.parseInt(lSValue);
        }
        catch(NumberFormatException ex)
        {
          // A non-numeric queue_size is rethrown and stops the processing of the remaining
          // properties.
          throw ex;
        }
    }

    // Without a dequeue_protocol property, fall back to OneItem.
    if(coDequeueProtocol == null)
    {
      coDequeueProtocol = (IDequeueProtocol)PluginsRegistry.getInstance().newInstance(IEntity.class,"OneItem");
      if(coDequeueProtocol == null) 
      {
        throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol 'OneItem'");
      }
    }

    coDequeueProtocol.setEventPortIn(this);
    coDequeueProtocol.getExecUnit().setGroup(8);
    
    // The parent must implement IEventPortListener, or this cast fails; once added, it receives
    // every event fireEventPort sends.
    addEventPortListener((IEventPortListener)getParent());
  }  
}
