package com.brasanix.ellidiss.entity.connection;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Links one output port (the source) to input ports and resources. It listens on the source and
 * relays each event it receives to them.
 */
public class Connection extends Entity implements IInternalData
{
  protected EventPortOut coSource  = null;
  protected ArrayList<EventPortIn> coDestinations = new ArrayList<EventPortIn>();
  protected ArrayList<SimpleResource> coResourceDestinations = new ArrayList<SimpleResource>();
  /** Source and destinations of a data connection (an out data port to in data ports). */
  protected DataPortOut coDataSource = null;
  protected ArrayList<DataPortIn> coDataDestinations = new ArrayList<DataPortIn>();
  /** Destinations that did not take an event of the source (full queue), once per event lost. */
  protected ArrayList<EventPortIn> coLostDestinations = new ArrayList<EventPortIn>();
  
  /**
   * Constructor
   * @param poDescriptor
   */
  public Connection(IPluginDescriptor poDescriptor)
  {
    super(poDescriptor);
  }
  
  /**
   * Input ports the source's events are relayed to.
   * @return the destination ports
   */
  public ArrayList<EventPortIn> getDestinationsEvent()
  {
    return coDestinations;
  }
  
  /**
   * Resources the source locks and unlocks through this connection.
   * @return the destination resources
   */
  public ArrayList<SimpleResource> getDestinationsResource()
  {
    return coResourceDestinations;
  }

  /**
   * Tells whether the destination took the source's event, so that it is signalled (and its
   * thread dispatched) only for the events queued.
   * @return false once for each event the destination lost
   */
  public boolean isTaken(EventPortIn poDestination)
  {
    return !coLostDestinations.remove(poDestination);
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
    for(IEntity loEntity:coChildren)
    {
      loEntity.processProperties();
    }

    // Each property value is an entity id, looked up from the root. Ids that resolve to an entity
    // of another type are skipped without error.
    HashMap<String, ArrayList<String>> loProperties = getProperties();
    
    Set<Entry<String, ArrayList<String>>> loSet = loProperties.entrySet();
    Iterator<Entry<String, ArrayList<String>>> it = loSet.iterator();
    
    while(it.hasNext())
    {
      Map.Entry<String, ArrayList<String>> e = it.next();
      
      ArrayList<String> loValues = e.getValue();

      for(String loValue : loValues)
      {
        IEntity loEntity = findEntityById(Entity.getRoot(),loValue);
      
        // The "source" key must match exactly, but any key containing "destination" is accepted.
        // If several source values resolve, the last one wins, yet each one was registered as a
        // listener.
        if("source".equals(e.getKey()) && loEntity instanceof EventPortOut)
        {
          coSource = (EventPortOut)loEntity;
          coSource.addEventPortListener(this);
        }
        else if(e.getKey().contains("destination") && loEntity instanceof EventPortIn)
        {
          coDestinations.add((EventPortIn)loEntity);
        }
        else if(e.getKey().contains("destination") && loEntity instanceof SimpleResource)
        {
          coResourceDestinations.add((SimpleResource)loEntity);
        }
        else if("source".equals(e.getKey()) && loEntity instanceof DataPortOut)
        {
          coDataSource = (DataPortOut)loEntity;
          coDataSource.addDataPortListener(this);
        }
        else if(e.getKey().contains("destination") && loEntity instanceof DataPortIn)
        {
          coDataDestinations.add((DataPortIn)loEntity);
        }
      }
    }

    // Wiring waits until every entry has been read, because HashMap order is unspecified and
    // "source" may come after the destinations.
    if(coSource!=null)
    {
      for(EventPortIn loEventPorIn : coDestinations) 
      {
        if(loEventPorIn instanceof ProvideSubProgram) 
        {
      	  ((ProvideSubProgram) loEventPorIn).setSource(coSource);
        }
      }
      
      for(SimpleResource loResource : coResourceDestinations)
    	  loResource.addPotentialLockers(coSource);
    }
    else if(coDataSource == null)
    {
      // A connection must have a source; without one, loading fails.
      throw new NumberFormatException("Connection without source '"+getId()+"'");
    }
  }  

  /**
   * Every destination port receives the source's parameter, with "!" forwarded as "?"; a port
   * whose queue is full loses it (see isTaken). "<" locks and ">" unlocks the destination
   * resources on behalf of the source; other parameters leave resources untouched.
   */
  public void onEventPort(EventPortEvent poEvent)
  {
	  for(EventPortIn loEventPort : coDestinations) 
	  {
		  boolean lbTaken;
		  // '!' is forwarded to the destinations as '?'
		  if("!".equals(poEvent.cSParameter))
			  lbTaken = loEventPort.enable("?", coSource);
		  else
			  lbTaken = loEventPort.enable(poEvent.cSParameter, coSource);
		  if(!lbTaken)
			  coLostDestinations.add(loEventPort);
	  }
	  if("<".equals(poEvent.cSParameter))
		  for(SimpleResource loSimpleResource : coResourceDestinations)
			  loSimpleResource.lock(coSource);
	  if(">".equals(poEvent.cSParameter)) {
		  for(SimpleResource loSimpleResource : coResourceDestinations)
			  loSimpleResource.unlock(coSource);
		  
	  }
  }
  
  /**
   * Every destination data port receives the value the source data port outputs.
   */
  public void onDataPort(DataPortEvent poEvent)
  {
	  for(DataPortIn loDataPort : coDataDestinations)
		  loDataPort.enable(poEvent.cSParameter, coDataSource);
  }

  /* (non-Javadoc)
   * @see com.brasanix.vagent.IInternalData#clone()
   */
  public Connection clone()
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.brasanix.vagent.ISpecificRenderable#createRenderable()
   */
  public IRenderableObject createRenderable()
  {
    return new RenderableConnection(this);
  }

  /* (non-Javadoc)
   * @see com.brasanix.vagent.ISpecificRenderable#fromXML()
   */
  public ChainedHandler fromXML()
  {
    return new EntityHandler();
  }
  
}
