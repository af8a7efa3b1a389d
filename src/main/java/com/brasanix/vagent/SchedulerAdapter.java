package com.brasanix.vagent;

/**
 * Scheduler listener that does nothing, to override only the methods needed.
 */
public abstract class SchedulerAdapter implements ISchedulerListener
{
	public void stepBegun(SchedulerEvent poEvent)
	{
	}

	public void stepEnded(SchedulerEvent poEvent)
	{
	}

	public void timeModeChanged(SchedulerEvent poEvent)
	{
	}

	public void executionChanged(SchedulerEvent poEvent)
	{
	}

	public void execUnitError(ExecUnitEvent poEvent)
	{
	}
} // end class
