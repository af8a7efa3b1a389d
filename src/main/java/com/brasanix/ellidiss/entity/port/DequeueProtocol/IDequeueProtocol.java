package com.brasanix.ellidiss.entity.port.DequeueProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.spi.IDequeueProtocolDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * How an in event port gives out its buffered parameters: which values a dispatch reads, and
 * which ones a flush removes.
 */
public interface IDequeueProtocol extends IPluginInstance
{
	/**
	 * Descriptor type that dequeue protocol plugins are described by.
	 */
	public final static Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDequeueProtocolDescriptor.class;

	/**
	 * Set the port whose buffer this protocol reads.
	 * @param poEventPort : the in port
	 */
	public void setEventPortIn(EventPort poEventPort);

	/**
	 * @return the values a dispatch of the port's thread reads.
	 */
	public LinkedList<String> getValues();

	/**
	 * Remove from the port's buffer the values getValues gives.
	 */
	public void flush();
} // end interface
