package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.IDispatchProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;

/**
 * Specification for dispatch protocol plug-in.
 * Release rule for a SimpleThread. The shown implementations need setThread before their exec unit
 * runs or dispatch or processErrors is called.
 */
public interface IDispatchProtocol extends IPluginInstance
{
	/**
	 * Interface fields are implicitly static and final. This names the descriptor type for
	 * dispatch protocol plug-ins.
	 */
	public Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDispatchProtocolDescriptor.class;
	
	/**
	 * Get Dispatch Protocol ExecUnit
	 * @return Dispatch Protocol ExecUnit.
	 */
	public ExecUnit getExecUnit();
	
	/**
	 * Start the Dispatch Protocol
	 */
	public void start();
	
	/**
	 * Stop the Dispatch Protocol
	 */
	public void stop();
	
	/**
	 * set Thread
	 * @param poThread Assigned thread.
	 */
	public void setThread(SimpleThread poThread);
	
	/**
	 * Event Thread Listener: an input port of the thread has fired.
	 * @param poEvent Event Port Source
	 */
	public void onEventFromPort(EventObject poEvent);
	
	/**
	 * Process errors
	 */
	public void processErrors();
	
	/**
	 * Returns true when the thread must be dispatched at the current tick.
	 */
	boolean dispatch();
	
	public String getDispatchMessage();
}
