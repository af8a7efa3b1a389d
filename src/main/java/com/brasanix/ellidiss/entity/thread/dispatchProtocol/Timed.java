package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Dispatches on an event or after a full period without a dispatch, whichever comes first. Each
 * dispatch restarts the period count.
 */
public class Timed extends Aperiodic
{
	public Timed(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	/*
	 * Dispatch a "timed" thread. If the input port is triggered, update the
	 * next dispatch tick. Else perform the same operation as "Periodic"
	 * dispatched thread.
	 */
	public boolean dispatch()
	{
		int liPeriod = coThread.getPeriod();

		// A port event restarts the timer. An event dispatched at tick 42 with a period of 10
		// moves the next timed dispatch to 52.
		if ( super.dispatch() )
		{
			clNextDispatchTick = clLastDispatchTick + liPeriod;
			return true;
		}
		else if ( liPeriod == -1 )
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
				if ( coThread.getDispatchJitterMax() != 0
						&& coThread.getDispatchJitter() == 0)
				{
					coThread.computeDispatchJitter();
					clNextDispatchTick += coThread.getDispatchJitter();
					lbDispatch = false;
				}
				else
				{
					// A timer dispatch clears the jitter and names the thread, which
					// getDispatchMessage() reports as "_timeout".
					clNextDispatchTick += liPeriod;
					coThread.setDispatchJitter(0);
					coDispatcherEventEntity = coThread;
				}
			}
			return lbDispatch;
		}
	}

}
