package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Combines event and periodic release. A queued port event dispatches at once; otherwise the
 * period and dispatch offset decide.
 */
public class Hybrid extends Aperiodic
{
	public Hybrid(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	/*
	 * Dispatch an "hybrid" thread. A pending port event dispatches the thread
	 * first, as for an aperiodic thread. Otherwise, if the period is equal to
	 * -1, the thread is not dispatched, and if it is equal to zero, the thread
	 * is always dispatched. If the next dispatch tick is reached, check the
	 * dispatch jitter. If the jitter max is defined and the member
	 * "dispatchJitter" is equal to zero, compute a new jitter, update the next
	 * dispatch tick and return false. Otherwise update the next dispatch tick
	 * by the period and return true.
	 */
	public boolean dispatch()
	{
		// The Aperiodic check runs first and resets coDispatcherEventEntity. A pending port event
		// wins over the timer.
		if ( super.dispatch() )
			return true;

		int liPeriod = coThread.getPeriod();

		if ( liPeriod == -1 )
			return false;
		else if ( liPeriod == 0 )
		{
			// Always dispatched, as by the timer: reported as "_timeout".
			coDispatcherEventEntity = coThread;
			return true;
		}
		else
		{
			boolean lbDispatch = false;
			if ( clNextDispatchTick <= Scheduler.getScheduler().getCurrentTick() )
			{
				lbDispatch = true;
				// Jitter delays a due dispatch once. With a next tick of 100, a jitter of 3 and a
				// period of 50, no dispatch happens at 100. The thread then dispatches at 103, and
				// the next tick becomes 153.
				if ( coThread.getDispatchJitterMax() != 0
						&& coThread.getDispatchJitter() == 0)
				{
					coThread.computeDispatchJitter();
					clNextDispatchTick += coThread.getDispatchJitter();
					lbDispatch = false;
				}
				else
				{
					clNextDispatchTick += liPeriod;
					coThread.setDispatchJitter(0);
					// A timer dispatch names the thread itself, which getDispatchMessage() reports
					// as "_timeout".
					coDispatcherEventEntity = coThread;
				}
			}
			return lbDispatch;
		}
	}

	/**
	 * A hybrid thread has a period, as a periodic one, so the period error is checked as well as
	 * the deadline error.
	 */
	@Override
	public void processErrors() {
		// A period of -1 or 0 skips this check. With period 10, a duration of 11 adds the error.
		if ((coThread.getPeriod()   != -1) 
		&&  (coThread.getPeriod()   != 0) 
		&&  (coThread.getRealDuration() > coThread.getPeriod())) {
			coThread.addError("Thread_PERIOD_ERROR"); 
		}

		// A deadline of -1 disables the check.
		if ((coThread.getDeadline() != -1)
		&&  (coThread.getRealDuration() > coThread.getDeadline())) {
			coThread.addError("Thread_DEADLINE_ERROR"); 
		}
	}

}
