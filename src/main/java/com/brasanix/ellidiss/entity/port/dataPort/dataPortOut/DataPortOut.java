/*
 * Sending data port: enable sets the outgoing parameter, announces the change and hands
 * transmission to an output-time strategy. processProperties picks that strategy from an
 * "output_time" property through the plugin registry, falls back to completion timing and links
 * the strategy back to the port. fireDataPort delivers a DataPortEvent to registered listeners.
 * endTick, which runs under a SimpleThread parent, outputs stored values when the thread completes
 * and then disables the port.
 */
package com.brasanix.ellidiss.entity.port.dataPort.dataPortOut;

import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.outputTime.Completion;
import com.brasanix.ellidiss.entity.port.outputTime.IOutputTime;
import com.brasanix.ellidiss.entity.port.outputTime.Start;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.xml.sax.SAXException;

public class DataPortOut
	extends DataPort
{
	//-----------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------
	protected IOutputTime coOutputTime = null;
	
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public DataPortOut(IPluginDescriptor  poDescriptor) 
	{
		super(poDescriptor);
	}

	//-----------------------------------------------------------
	// Getters - Setters
	//-----------------------------------------------------------
	public void   setOutputTime(IOutputTime poOutputTime) { coOutputTime = poOutputTime; }

	//-----------------------------------------------------------
	// DataPortOut specialization
	//-----------------------------------------------------------
	
	

	public void enable(String pSParameter)
	{
		cSParameterOld = cSParameter;
		// The literal "rand" becomes a random integer from 1 to 4, since nextInt(4) returns 0 to 3
		// and min adds 1.
		if ("rand".equals(pSParameter))
		{
			int max = 5;
			int min = 1;

			Random r = new Random();
		    cSParameter = Integer.toString(min + r.nextInt(max - min));
		}
		else 
			cSParameter = pSParameter;
		
		fireChangeState();
		fireEvent(new StringBuilder().append("PORT ").append(getClass().getSimpleName().toLowerCase()).append(" ").append("[").append(getOldState()).append("]->[").append(getNewState()).append("]").toString());
		// The strategy is called only after the state change has been announced.
		coOutputTime.transmits();
	}

	public String getParameter() { return cSParameter; }
	
	public void fireDataPort() {fireDataPort(cSParameter);}
	public void fireDataPort(String pSParameter)
	{
		Object[] laoListeners  = coDataPortListeners.getListenerList();
		DataPortEvent		 loEvent = null;
		
		// EventListenerList stores each class and its listener in adjacent slots, so stepping by
		// two from the end visits the newest listener first. A single event is built lazily and
		// shared by every matching listener.
		for(int i = laoListeners.length-2; i>=0; i-=2) {
			if(laoListeners[i] == IDataPortListener.class) {
				if(loEvent == null) 
					loEvent = new DataPortEvent(this,getParent(),pSParameter, null);
				((IDataPortListener)laoListeners[i+1]).onDataPort(loEvent);
			}
		}
	}
	

	

	

	//-----------------------------------------------------------
	// IExecutable
	//-----------------------------------------------------------
	@Override
	public void beginTick(){ coErrors.clear(); }
	@Override
	public void endTick()
	{
		// The parent must be a SimpleThread, otherwise this cast throws ClassCastException.
		SimpleThread loThread = (SimpleThread)getParent();
		// Output the stored value once the thread has completed
		if(loThread.isJustComplete() && coOutputTime instanceof Completion) {
			coOutputTime.output(loThread.getStoredPortOutValue(this.getId()));
			loThread.getStoredPortOutValues().remove(this.getId());
		}
			
		// An enabled port is disabled at the end of the tick in which it was set; with start
		// timing the stored value under its id is also discarded.
		if (isEnable())
		{
			disable();
			if(coOutputTime instanceof Start)
				loThread.getStoredPortOutValues().remove(this.getId());
		}
		
	}

	//-----------------------------------------------------------
	// EventDataPort
	//-----------------------------------------------------------


	@Override
	public String getOldState(){ return cSParameterOld; }
	@Override
	public String getNewState(){ return cSParameter; }

	//-----------------------------------------------------------
	// IPluginRuntime
	//----------------------------------------------------------- 
	@Override
	public void processProperties() throws NumberFormatException, SAXException {
		
		super.processProperties();
		
		HashMap<String,ArrayList<String>>			loProperties = getProperties();
		Iterator<Map.Entry<String,ArrayList<String>>>	loIter       = loProperties.entrySet().iterator();
		
		while(loIter.hasNext()) {
			Map.Entry<String,ArrayList<String>> loProperty = loIter.next();
			ArrayList<String> loValues  = loProperty.getValue();
			// Only the last value is used, upper-cased, so an output_time of "completion" selects
			// the plugin named OUTPUT_TIME_COMPLETION.
			String            lSValue   = loValues.get(loValues.size()-1).toUpperCase();
			
			if("output_time".equals(loProperty.getKey().toLowerCase())) {
				coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,"OUTPUT_TIME_"+lSValue);
				// An unknown output_time value aborts loading with a SAXException instead of
				// falling back to the default.
				if(coOutputTime==null) 
					throw new SAXException("Unknowned type or no plugin found for DataPortOut output_time property.'"+lSValue+"' for '"+this.getId()+"'");
			}
		}
		// Without an output_time property, completion timing is used; setPortOut then ties
		// whichever strategy was chosen to this port.
		if(coOutputTime==null) coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,"OUTPUT_TIME_COMPLETION");
		
		coOutputTime.setPortOut(this);
		// The parent is cast to IDataPortListener so that it receives this port's fireDataPort
		// events.
		addDataPortListener((IDataPortListener) getParent());
	}
}
