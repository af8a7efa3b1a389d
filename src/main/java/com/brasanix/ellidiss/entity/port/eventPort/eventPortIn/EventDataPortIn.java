package com.brasanix.ellidiss.entity.port.eventPort.eventPortIn;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * In event port whose buffered parameters are data values instead of the "?" token. It behaves
 * as an EventPortIn; only its type differs.
 */
public class EventDataPortIn extends EventPortIn
{
	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	public EventDataPortIn(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	} // end CTor
} // end class
