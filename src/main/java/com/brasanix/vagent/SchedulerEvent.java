package com.brasanix.vagent;

import java.util.EventObject;

/**
 * Event of the scheduler, its source. It carries a running mode and the tick mode.
 */
public class SchedulerEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final ERunningMode ceRunningMode;
	private final ETickMode ceTickMode;

	/**
	 * @param poScheduler the scheduler
	 * @param peRunningMode the mode of the event (RUN for the step events)
	 * @param peTickMode the tick mode
	 */
	public SchedulerEvent(Scheduler poScheduler, ERunningMode peRunningMode, ETickMode peTickMode)
	{
		super(poScheduler);
		ceRunningMode = peRunningMode;
		ceTickMode = peTickMode;
	}

	/**
	 * @return the running mode of the event, never null
	 */
	public ERunningMode getRunningMode()
	{
		return ceRunningMode;
	}

	/**
	 * @return the tick mode of the event
	 */
	public ETickMode getTickMode()
	{
		return ceTickMode;
	}
} // end class
