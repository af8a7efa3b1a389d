package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.IDispatchProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Release rule for a SimpleThread. The shown implementations need setThread before their exec unit
 * runs or dispatch or processErrors is called.
 */
public interface IDispatchProtocol extends IPluginInstance {
	/**
	 * Descriptor type tied to dispatch protocol plugins.
	 */
	public static Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDispatchProtocolDescriptor.class;
	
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
	 * Event Thread Listener
	 * @param poEvent Event Port Source
	 */
	public void onEventPort(EventPortEvent poEvent);

	/**
	 * Return true if the Dispatch Protocol dispatch the thread
	 * @return true / false
	 */
	public boolean dispatch();
	
	/**
	 * Process errors
	 */
	public void processErrors();
}
