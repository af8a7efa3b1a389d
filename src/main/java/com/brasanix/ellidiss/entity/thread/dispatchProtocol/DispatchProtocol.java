/*
 * Base release rule that drives a thread's state machine from an exec unit and tracks the next
 * tick at which the thread may be dispatched. The constructor registers with SimulatorControl, so
 * each instance follows jumps of the simulated clock. setThread stores the thread and builds the
 * exec unit that start and stop resume and suspend. dispatch here releases the thread unless a
 * process thread-swap delay must be paid first; subclasses override it with their own timing
 * around clNextDispatchTick.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.simulator.ISetCurrentTickListener;
import com.brasanix.ellidiss.simulator.SetCurrentTickEvent;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DispatchProtocol extends PluginInstance implements IDispatchProtocol, IInternalData, ISetCurrentTickListener
{
	protected SimpleThread coThread = null;
	protected ExecUnit coExecUnit = null;
	/**
	 * Tick at or after which the next release may happen; subclasses advance it, and
	 * onSetCurrentTick moves it when the clock jumps.
	 */
	protected long clNextDispatchTick = 0;

	public long getNextDispatchTick()
	{
		return clNextDispatchTick;
	}
	
	public DispatchProtocol(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
		SimulatorControl.getInstance().addSetCurrentTickListener(this);
	}

	@Override
	public void setThread(SimpleThread poThread)
	{
		this.coThread = poThread;

		// Built here rather than in the constructor, so start, stop and getExecUnit only have a
		// unit once setThread has run.
		coExecUnit = new ExecUnit()
		{
			public void run()
			{
				try
				{
					if ( VirtualMachine.getInstance().getDisplayExecUnit() )
					{
						ICode loCode = coThread.getCurrentCode();
						StringBuffer lSStatus = new StringBuffer("   Thread (" + coThread.getDispatchProtocol().getClass().getSimpleName() + ") :");
						lSStatus.append(coThread.getId()).append(" ").append(coThread.getState());
						lSStatus.append(" Priority:").append(coThread.getPriority());
						lSStatus.append(" Period:").append(coThread.getPeriod());
						lSStatus.append(" Deadline:").append(coThread.getDeadline());
						lSStatus.append(" CET:").append(loCode == null ? "no code" : loCode.getWCET());
						lSStatus.append(" Duration:").append(coThread.getRealDuration());
						System.out.println(lSStatus.toString());
					}
					coThread.stateMachine();
				}
				catch ( Exception e )
				{
					Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
				}
			}
		};
	}

	@Override
	public boolean dispatch()
	{
		boolean lbDispatch = true;
	
		// A counter of 0 with a positive swap time means the swap cost is still owed: with swap
		// time 2 and next tick 10, the next tick becomes 12 and this call declines. Any other case
		// clears the counter and dispatches.
		if (coThread.getProcess().getThreadSwapExecutionTime() > 0 && coThread.getThreadSwapExecutionTimeCounter() == 0)
		{
			clNextDispatchTick += coThread.getProcess().getThreadSwapExecutionTime();
			coThread.computeThreadSwapExecutionTime();
			lbDispatch = false;
		}
		else
			coThread.setThreadSwapExecutionTimeCounter(0);
		return lbDispatch;
	}

	@Override
	public void onEventFromPort(EventObject poEvent)
	{
	}

	public void onSetCurrentTick(SetCurrentTickEvent poEvent)
	{
		System.out.println("==================onSetCurrentTick()=====================");
		System.out.println("clNewTick="+poEvent.clNewTick+" || clNextDispatchTick="+clNextDispatchTick+" || clCurrentTick="+poEvent.clCurrentTick);
		System.out.println("thread:"+coThread.getName());
		System.out.println("deadline:"+coThread.getDeadline());
		System.out.println("properties:"+coThread.getProperties());
		// A pending tick at or after the new tick keeps its distance from the old one: current 5,
		// next 8, jump to 20 gives 23. An earlier pending tick is kept, and the scheduler is moved
		// to the pending tick either way.
		if(clNextDispatchTick >= poEvent.clNewTick)
			clNextDispatchTick = poEvent.clNewTick+(clNextDispatchTick-poEvent.clCurrentTick);
		Scheduler.getScheduler().setCurrentTick( clNextDispatchTick );
		System.out.println("SCHEDULER TICK TO ---> "+clNextDispatchTick);
		System.out.println("==========================================================");
	}

	@Override
	public ExecUnit getExecUnit()
	{
		return coExecUnit;
	}

	@Override
	public String getDispatchMessage()
	{
		return "";
	}

	@Override
	public Sporadic clone()
	{
		return null;
	}

	@Override
	public void start()
	{
		coExecUnit.setSuspended(false);
	}

	@Override
	public void stop()
	{
		coExecUnit.setSuspended(true);
	}

	public void processErrors()
	{
		// -1 stands for no deadline; only a real duration strictly above the deadline is an error.
		if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline())
			coThread.addError("Thread_DEADLINE_ERROR", "");
	}
}
