/*
 * An in event port that also holds a code entry point, read from the entry_point property, and a
 * source port set from outside through setSource. Its processProperties replaces the inherited
 * one: it reads entry_point and queue_size, always creates the OneItem dequeue protocol without
 * reading any dequeue_protocol property, then binds it and registers the parent as listener as
 * EventPortIn does.
 */
package com.brasanix.ellidiss.entity.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.SAXException;

public class ProvideSubProgram extends EventPortIn 
{
  /**
   * Hides the inherited coSource: setSource and getSource use this field, while the inherited
   * enable writes the other one.
   */
  protected EventPortOut coSource            = null;
  protected String       cSCodeEntryPoint    = "";

  public ProvideSubProgram(IPluginDescriptor poDescriptor)
  {
    super(poDescriptor);
  }
  
  public void setSource(EventPortOut poSource)
  {
	  coSource = poSource;
  }
  
  public EventPortOut getSource()
  {
    return coSource;
  }
  
  public String getCodeEntryPoint()
  {
    return cSCodeEntryPoint;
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

      if("entry_point".equals(e.getKey().toLowerCase()))
      {
        // The last value wins and is kept as written, not upper-cased as in EventPortIn.
        cSCodeEntryPoint = loValues.get(loValues.size()-1);
      }
      if("queue_size".equals(e.getKey().toLowerCase()))
        try
        {
          // A non-numeric size is rethrown as NumberFormatException, so no dequeue protocol is
          // created.
          ciSizeFifo = Integer.parseInt(loValues.get(loValues.size()-1));
        }
        catch(NumberFormatException ex)
        {
          throw ex;
        }
    }

    // Created unconditionally, so a dequeue_protocol property has no effect on this port.
    coDequeueProtocol = (IDequeueProtocol)PluginsRegistry.getInstance().newInstance(IEntity.class,"OneItem");
    if(coDequeueProtocol == null) 
    {
      throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol 'OneItem'");
    }

    coDequeueProtocol.setEventPortIn(this);
    coDequeueProtocol.getExecUnit().setGroup(8);
    
    addEventPortListener((IEventPortListener)getParent());
  }  
}
