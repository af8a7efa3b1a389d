/*
 * Receiving data port that stores a value pushed from a source, marks it fresh and remembers the
 * sending DataPortOut. Freshness lasts until endTick sees the parent SimpleThread report that it
 * has just completed, so each value counts for one completed run. processProperties seeds the
 * parameter from a "value" property and registers the parent as a listener.
 */
package com.brasanix.ellidiss.entity.port.dataPort.dataPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

public class DataPortIn
	extends DataPort
{
	//-----------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------
	protected int  ciSizeFifo  = 1;
	protected DataPortOut	coSource = null;
	/**
	 * True from enable until the parent thread's next completion; getCount and isFresh both read
	 * it.
	 */
	protected boolean cbFresh = false;

	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public DataPortIn(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	//-----------------------------------------------------------
	// DataPort specialization
	//-----------------------------------------------------------
	@Override
	public void addDataPortListener(IDataPortListener poListener)    {coDataPortListeners.add(IDataPortListener.class, poListener);}
	@Override
	public void removeDataPortListener(IDataPortListener poListener) { coDataPortListeners.remove(IDataPortListener.class, poListener);}
	
	
	public void enable(String pSParameter,IEntity poSource)
	{
		// The old value is saved first so the message shows the change, for example "PORT
		// dataportin []->[5]".
		cSParameterOld = cSParameter;
		cSParameter = pSParameter;
		fireChangeState();
		fireEvent(new StringBuilder().append("PORT ").append(getClass().getSimpleName().toLowerCase()).append(" ").append("[").append(getOldState()).append("]->[").append(getNewState()).append("]").toString());
		cbFresh = true;
	
		// Only a DataPortOut source is kept; any other source, or null, leaves the previous
		// coSource in place.
		if (poSource instanceof DataPortOut){
			coSource = (DataPortOut)poSource;
		}
	}


	
	

	public String getParameter() {return cSParameter;}

	/**
	 * Gives 1 while a fresh value is pending and 0 otherwise, never more than one.
	 */
	public int getCount() { return cbFresh ? 1 : 0; }

	public boolean isFresh() { return cbFresh; }
	
	//-----------------------------------------------------------
	// IExecutable
	//-----------------------------------------------------------
	@Override
	public void beginTick(){
		coErrors.clear();
	}
	@Override
	public void endTick() {
		// Only a SimpleThread parent can clear freshness; under any other parent the value stays
		// fresh.
		if(getParent() instanceof SimpleThread) {
			SimpleThread loThread = (SimpleThread)getParent();
			if (loThread.isJustComplete()) cbFresh = false;
		}
	}

	//-----------------------------------------------------------
	// EventDataPort
	//-----------------------------------------------------------
	@Override
	public String getOldState() { return cSParameterOld; }
	@Override
	public String getNewState() { return cSParameter; }


	//-----------------------------------------------------------
	// IPluginRuntime 
	//----------------------------------------------------------- 
	@SuppressWarnings("null")
	@Override
	public void processProperties() throws NumberFormatException, SAXException {

		super.processProperties();
		
		HashMap<String,ArrayList<String>>			loProperties = getProperties();
		Iterator<Map.Entry<String,ArrayList<String>>>	loIter       = loProperties.entrySet().iterator();
		
		while(loIter.hasNext()) {
			Map.Entry<String,ArrayList<String>> loProperty = loIter.next();
			ArrayList<String> loValues  = loProperty.getValue();
			// Only the last value of each list is used, upper-cased, so "value" entries [a, b]
			// yield "B".
			String            lSValue   = loValues.get(loValues.size()-1).toUpperCase();
			// The key match ignores case, and setting both the current and the old parameter means
			// the initial state reports no change.
			if("value".equals(loProperty.getKey().toLowerCase()))
			{
				cSParameter = lSValue;
				cSParameterOld = lSValue;
			}
		}
		
		// The parent must implement IDataPortListener, otherwise this cast throws
		// ClassCastException.
		addDataPortListener((IDataPortListener) getParent());
	}
}
