/*
 * Releases a thread from a FIFO queue of port events, at most once per period counted from the
 * previous release. onEventFromPort queues events whose source is an EventPortIn; dispatch checks
 * the gap and calls processDispatch, which removes the oldest event and records the entity behind
 * the release. A provided-subprogram call under "LSER" also decides whether the caller or this
 * thread runs next.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;
import java.util.LinkedList;

public class Sporadic extends DispatchProtocol
{
	/**
	 * -1 means never dispatched, so the first queued event releases at once whatever the period.
	 */
	protected long clLastDispatchTick = -1;

	protected IEntity coDispatcherEventEntity = null;
	public LinkedList<EventObject> coEventsFromPort = new LinkedList<EventObject>();

	public Sporadic(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	public IEntity getDispatcherEventEntity()
	{
		return coDispatcherEventEntity;
	}

	public void setDispatcherEventEntity(IEntity poEntity)
	{
		coDispatcherEventEntity = poEntity;
	}

	public boolean dispatch()
	{
		coDispatcherEventEntity = null;
		// With period 5 and last dispatch at 10, an event waiting at tick 14 stays queued; at tick
		// 15 it is released.
		if ( coEventsFromPort.size() != 0
				&& ( clLastDispatchTick == -1
				|| Scheduler.getScheduler().getCurrentTick() - clLastDispatchTick >= coThread.getPeriod() ) )
		{
			processDispatch();
			return true;
		}
		return false;
	}

	/**
	 * Expects a non-empty queue; callers check the size first, since getFirst throws on an empty
	 * list.
	 */
	protected void processDispatch()
	{
		// Consume the oldest awaiting event and record what dispatched the thread
		EventObject loEvent = coEventsFromPort.getFirst();
		if ( loEvent.getSource() != null && loEvent.getSource() instanceof ProvideSubProgram
				&& ( (ProvideSubProgram)loEvent.getSource() ).getSource() != null )
		{
			ProvideSubProgram loProvideSubProgram = (ProvideSubProgram)loEvent.getSource();
			SimpleThread loThreadSource = (SimpleThread)loProvideSubProgram.getSource().getParent();
			coDispatcherEventEntity = loProvideSubProgram;
			if ( loThreadSource != null && "LSER".equals(loProvideSubProgram.getSubprogramCallProtocol()) )
			{
				coThread.computeExecutionTime();
				// When the caller's priority is greater, this thread runs and is chosen by its
				// process; otherwise the caller runs, this thread waits ready, and the caller is
				// chosen only if its process has no choice yet.
				if ( loThreadSource.getPriority() > coThread.getPriority() )
				{
					loThreadSource.setState(EThreadState.THREAD_STATE_READY);
					coThread.setState(EThreadState.THREAD_STATE_RUNNING);
					coThread.getProcess().setThreadToBeExecuted(coThread);
				}
				else
				{
					coThread.setState(EThreadState.THREAD_STATE_READY);
					loThreadSource.setState(EThreadState.THREAD_STATE_RUNNING);
					if ( loThreadSource.getProcess().getThreadToBeExecuted() == null )
						loThreadSource.getProcess().setThreadToBeExecuted(loThreadSource);
				}
				coThread.fireChangeState();
				coThread.setPreviousState(coThread.getState());
				loThreadSource.fireChangeState();
				loThreadSource.setPreviousState(loThreadSource.getState());
			}
		}
		else
		{
			coDispatcherEventEntity = coThread;
			if ( loEvent.getSource() != null && loEvent.getSource() instanceof EventPortIn )
				coDispatcherEventEntity = (EventPortIn)loEvent.getSource();
		}
		// The release tick is stored before the event is dropped, giving the next sporadic gap
		// check its starting point.
		clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
		coEventsFromPort.removeFirst();
	}

	@Override
	public void onEventFromPort(EventObject poEvent)
	{
		if ( poEvent.getSource() instanceof EventPortIn )
			coEventsFromPort.add(poEvent);
	}
}
