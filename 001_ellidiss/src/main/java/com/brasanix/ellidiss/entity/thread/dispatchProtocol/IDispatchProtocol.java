package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.IDispatchProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;

/**
 * Specification for dispatch protocol plug-in.
 *
 */
public interface IDispatchProtocol extends IPluginInstance
{
	/**
	 * Interface fields are implicitly static and final. This names the descriptor type for
	 * dispatch protocol plug-ins.
	 */
	public Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDispatchProtocolDescriptor.class;
	
	public ExecUnit getExecUnit();
	
	public void start();
	
	public void stop();
	
	public void setThread(SimpleThread poThread);
	
	public void onEventFromPort(EventObject poEvent);
	
	public void processErrors();
	
	/**
	 * Returns true when the thread must be dispatched at the current tick.
	 */
	boolean dispatch();
	
	public String getDispatchMessage();
}
