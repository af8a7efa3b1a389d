package com.brasanix.vagent;

import java.util.EventListener;

/**
 * Listener of the scheduler. Every method except timeModeChanged is called on the scheduler
 * thread, which waits for it to return before it goes on.
 */
public interface ISchedulerListener extends EventListener
{
	/**
	 * Called at the start of a step, before its units run.
	 * @param poEvent the event, in RUN mode
	 */
	public void stepBegun(SchedulerEvent poEvent);

	/**
	 * Called at the end of a step, after its units ran and before the tick moves on.
	 * @param poEvent the event, in RUN mode
	 */
	public void stepEnded(SchedulerEvent poEvent);

	/**
	 * Called on the thread of setTickMode each time the tick mode is set.
	 * @param poEvent the event, carrying the new tick mode
	 */
	public void timeModeChanged(SchedulerEvent poEvent);

	/**
	 * Called when the loop has reached a new status, with the matching mode.
	 * @param poEvent the event, carrying the mode reached
	 */
	public void executionChanged(SchedulerEvent poEvent);

	/**
	 * Called when a unit throws; the step goes on with the next unit.
	 * @param poEvent the event, whose source is the unit
	 */
	public void execUnitError(ExecUnitEvent poEvent);
} // end interface
