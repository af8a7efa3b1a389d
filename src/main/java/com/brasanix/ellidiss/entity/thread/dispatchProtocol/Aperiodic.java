/*
 * Dispatches as soon as any port event is queued, skipping the sporadic minimum gap between
 * dispatches.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class Aperiodic extends Sporadic
{
	public Aperiodic(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public boolean dispatch()
	{
		coDispatcherEventEntity = null;
		if ( coEventsFromPort.size() != 0 )
		{
			processDispatch();
			return true;
		}
		return false;
	}

	@Override
	public String getDispatchMessage()
	{
		// The thread itself as dispatcher shows as "_timeout"; a port shows its id.
		return " on " + (coDispatcherEventEntity == coThread ? "_timeout" : coDispatcherEventEntity.getId());
	}
}
