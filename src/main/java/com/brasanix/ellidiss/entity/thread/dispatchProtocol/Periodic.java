package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Releases the thread by period and dispatch offset; event ports are ignored.
 */
public class Periodic extends DispatchProtocol
{
	public Periodic(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	public boolean dispatch()
	{
		int liPeriod = coThread.getPeriod();

		// A period of -1 never dispatches. A period of 0 dispatches on every call.
		if ( liPeriod == -1 )
			return false;
		else if ( liPeriod == 0 )
			return true;
		else
		{
			// If the next thread dispatching tick is reached ...
			boolean lbDispatch = false;
			if ( clNextDispatchTick <= Scheduler.getScheduler().getCurrentTick() )
			{
				lbDispatch = true;
				// Work on dispatch jitter ...
				if ( coThread.getDispatchJitterMax() != 0
						&& coThread.getDispatchJitter() == 0)
				{
					coThread.computeDispatchJitter();
					clNextDispatchTick += coThread.getDispatchJitter();
					lbDispatch = false;
				}
				else
				{
					// As in Hybrid and Timed: the jitter is spent, so the next release draws a new one.
					clNextDispatchTick += liPeriod;
					coThread.setDispatchJitter(0);
				}
			}
			return lbDispatch;
		}
	}

	public void start()
	{
		// The first dispatch tick is the offset, plus the current tick when a saved tick is in
		// use, plus the process swap time. With an offset of 5, a tick of 100 and a swap time of
		// 2, the result is 107.
		clNextDispatchTick = coThread.getDispatchOffset();
		if ( SimulatorControl.getInstance().getSavedCurrentTick())
			clNextDispatchTick += Scheduler.getScheduler().getCurrentTick();
		clNextDispatchTick += coThread.getProcess().getThreadSwapExecutionTime();
		coThread.computeThreadSwapExecutionTime();

		coThread.getDeadline();
		coThread.isJustComplete();

		super.start();
	}

	public void processErrors()
	{
		super.processErrors();
		// A period error is checked only for a real period, not -1 or 0.
		if ( coThread.getPeriod() != -1 && coThread.getPeriod() != 0
				&& coThread.getRealDuration() > coThread.getPeriod() )
			coThread.addError("Thread_PERIOD_ERROR", "");
	}
}
