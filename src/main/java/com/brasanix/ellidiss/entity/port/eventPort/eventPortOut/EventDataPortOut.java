package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Out event port that sends a data value instead of the "!" token. It behaves as an
 * EventPortOut; only its type differs.
 */
public class EventDataPortOut extends EventPortOut
{
	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	public EventDataPortOut(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	} // end CTor
} // end class
