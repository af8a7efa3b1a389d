package com.brasanix.vagent;

import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the units that are not suspended, step after step, on its own thread.
 * <p>
 * A step: in REAL_TIME the tick is set to System.nanoTime(); stepBegun is fired; the units run
 * by descending group (creation order within a group); stepEnded is fired; in VIRTUAL_TIME the
 * tick then goes up by one. Listeners are called on the scheduler thread, which waits for them.
 * <p>
 * setRunningMode only records a request, from any thread. Between two steps the loop reaches
 * the status of the mode requested and fires executionChanged. Starting a run from STOPPED
 * resets the tick to the init tick, unless setSavedCurrentTick(true) keeps it. The mode is STOP
 * at first; the thread is started by the first RUN request and is not a daemon.
 */
public final class Scheduler
{
	/** Order of the units in a step: descending group, then creation rank. Declared before the singleton, which uses it. */
	private static final Comparator<ExecUnit> UNIT_ORDER = new Comparator<ExecUnit>()
	{
		public int compare(ExecUnit poUnit1, ExecUnit poUnit2)
		{
			if (poUnit1.getGroup() != poUnit2.getGroup())
			{
				return Integer.compare(poUnit2.getGroup(), poUnit1.getGroup());
			} // end if

			return Long.compare(poUnit1.getRank(), poUnit2.getRank());
		}
	};

	private static final Scheduler coScheduler = new Scheduler();

	/** Guards the requests, the status changes and the thread creation. */
	private final Object coLock = new Object();

	private volatile ERunningMode ceRunningMode = ERunningMode.STOP;
	/** Written only by the loop thread, under coLock. */
	private volatile ERunningStatus ceRunningStatus = ERunningStatus.STOPPED;
	private volatile ETickMode ceTickMode = ETickMode.VIRTUAL_TIME;
	/** True from a RUN request to the next STOP request: a PAUSE then holds a run instead of staying stopped. */
	private boolean cbRunRequested;
	/** STOP requests made, and those the loop has handled. Every STOP request passes the loop through STOPPED. */
	private long clStopRequests;
	private long clStopsHandled;
	private Thread coLoopThread;

	private final AtomicLong coCurrentTick = new AtomicLong();
	private volatile long clInitTick;
	private volatile boolean cbSavedCurrentTick;
	private volatile Date coStartDate = new Date();

	private final AtomicLong coUnitCount = new AtomicLong();
	/** Units not suspended, in step order. Suspended units are not held, so nothing keeps them alive. */
	private final ConcurrentSkipListSet<ExecUnit> coActiveUnits = new ConcurrentSkipListSet<ExecUnit>(UNIT_ORDER);
	private final CopyOnWriteArrayList<ISchedulerListener> coListeners = new CopyOnWriteArrayList<ISchedulerListener>();

	private Scheduler()
	{
	}

	/**
	 * @return the scheduler
	 */
	public static Scheduler getScheduler()
	{
		return coScheduler;
	}

	/**
	 * @return the tick of the step in progress, or of the next step between two steps
	 */
	public long getCurrentTick()
	{
		return coCurrentTick.get();
	}

	/**
	 * Moves the tick at once. Set during a step, the next step runs at the new value + 1; set
	 * between two steps, the next step runs at the new value.
	 * @param plTick the new tick
	 */
	public void setCurrentTick(long plTick)
	{
		coCurrentTick.set(plTick);
	}

	/**
	 * @return the tick a run starts from: 0 in VIRTUAL_TIME, System.nanoTime() at the start in REAL_TIME
	 */
	public long getInitTick()
	{
		return clInitTick;
	}

	/**
	 * @param pbSaved true to keep the tick when the next run starts, false to reset it
	 */
	public void setSavedCurrentTick(boolean pbSaved)
	{
		cbSavedCurrentTick = pbSaved;
	}

	/**
	 * @return the wall-clock date the last run started
	 */
	public Date getStartDate()
	{
		return coStartDate;
	}

	/**
	 * @return the last mode requested
	 */
	public ERunningMode getRunningMode()
	{
		return ceRunningMode;
	}

	/**
	 * @return the state the loop has reached
	 */
	public ERunningStatus getRunningStatus()
	{
		return ceRunningStatus;
	}

	/**
	 * Requests a mode, from any thread, without waiting. The status follows at the end of the
	 * current step. Requesting the current mode does nothing; PAUSE while stopped leaves the
	 * scheduler stopped.
	 * @param peMode the mode requested
	 */
	public void setRunningMode(ERunningMode peMode)
	{
		synchronized (coLock)
		{
			if (peMode == ceRunningMode)
			{
				return;
			} // end if

			ceRunningMode = peMode;

			if (peMode == ERunningMode.STOP)
			{
				clStopRequests++;
				cbRunRequested = false;
			}
			else if (peMode == ERunningMode.RUN)
			{
				cbRunRequested = true;

				if (coLoopThread == null)
				{
					// Not a daemon: the program lives on this thread once main returns.
					coLoopThread = new Thread(new Runnable()
					{
						public void run()
						{
							runLoop();
						}
					}, "Scheduler");
					coLoopThread.setDaemon(false);
					coLoopThread.start();
				} // end if
			} // end if

			coLock.notifyAll();
		} // end synchronized
	}

	/**
	 * Sets the tick mode, used from the next step on, and fires timeModeChanged on this thread.
	 * @param peTickMode the tick mode
	 */
	public void setTickMode(ETickMode peTickMode)
	{
		ceTickMode = peTickMode;

		SchedulerEvent loEvent = new SchedulerEvent(this, ceRunningMode, peTickMode);
		for (ISchedulerListener loListener : coListeners)
		{
			loListener.timeModeChanged(loEvent);
		} // end for
	}

	/**
	 * Blocks until the loop has stopped: until the STOP requested is handled, or, while RUN or
	 * PAUSE is requested, until the next one is. Never call it from a unit or a listener.
	 * @throws InterruptedException when the waiting thread is interrupted
	 */
	public void waitForStop() throws InterruptedException
	{
		synchronized (coLock)
		{
			long llTarget = (ceRunningMode == ERunningMode.STOP) ? clStopRequests : clStopRequests + 1;

			while (ceRunningStatus != ERunningStatus.STOPPED && clStopsHandled < llTarget)
			{
				coLock.wait();
			} // end while
		} // end synchronized
	}

	/**
	 * @param poListener listener added after the others
	 */
	public void addControlerListener(ISchedulerListener poListener)
	{
		coListeners.add(poListener);
	}

	/**
	 * @return the creation rank of a new unit
	 */
	long nextUnitRank()
	{
		return coUnitCount.getAndIncrement();
	}

	/**
	 * Adds a unit to the steps or takes it out.
	 * @param poUnit the unit
	 * @param pbActive true to run it
	 */
	void setActive(ExecUnit poUnit, boolean pbActive)
	{
		if (pbActive)
		{
			coActiveUnits.add(poUnit);
		}
		else
		{
			coActiveUnits.remove(poUnit);
		} // end if
	}

	/**
	 * Body of the scheduler thread: reaches the status requested, then runs a step while RUNNING.
	 */
	private void runLoop()
	{
		while (true)
		{
			boolean lbStopReached = false;
			ERunningStatus leReached = null;

			synchronized (coLock)
			{
				while (true)
				{
					// Every STOP request passes through STOPPED, even when RUN was requested again
					// before this step ended, so that waitForStop returns.
					if (clStopsHandled < clStopRequests)
					{
						clStopsHandled = clStopRequests;

						if (ceRunningStatus != ERunningStatus.STOPPED)
						{
							ceRunningStatus = ERunningStatus.STOPPED;
							lbStopReached = true;
						} // end if

						coLock.notifyAll();
					} // end if

					ERunningStatus leTarget = getTargetStatus();

					if (leTarget != ceRunningStatus)
					{
						if (ceRunningStatus == ERunningStatus.STOPPED)
						{
							startRun();
						} // end if

						ceRunningStatus = leTarget;
						leReached = leTarget;
						break;
					} // end if

					if (leTarget == ERunningStatus.RUNNING || lbStopReached)
					{
						break;
					} // end if

					try
					{
						coLock.wait();
					}
					catch (InterruptedException le)
					{
						// Nothing to do: the requests are checked again.
					} // end try catch
				} // end while
			} // end synchronized

			if (lbStopReached)
			{
				fireExecutionChanged(ERunningMode.STOP);
			} // end if

			if (leReached != null)
			{
				fireExecutionChanged(getMode(leReached));
			} // end if

			if (ceRunningStatus == ERunningStatus.RUNNING)
			{
				step();
			} // end if
		} // end while
	}

	/**
	 * @return the status the requested mode leads to
	 */
	private ERunningStatus getTargetStatus()
	{
		switch (ceRunningMode)
		{
			case RUN:
				return ERunningStatus.RUNNING;
			case PAUSE:
				return cbRunRequested ? ERunningStatus.PAUSING : ERunningStatus.STOPPED;
			default:
				return ERunningStatus.STOPPED;
		} // end switch
	}

	/**
	 * @param peStatus a status
	 * @return the mode that leads to it
	 */
	private static ERunningMode getMode(ERunningStatus peStatus)
	{
		switch (peStatus)
		{
			case RUNNING:
				return ERunningMode.RUN;
			case PAUSING:
				return ERunningMode.PAUSE;
			default:
				return ERunningMode.STOP;
		} // end switch
	}

	/**
	 * Starts a run: the tick goes back to the init tick unless it is saved.
	 */
	private void startRun()
	{
		if (!cbSavedCurrentTick)
		{
			clInitTick = (ceTickMode == ETickMode.REAL_TIME) ? System.nanoTime() : 0;
			coCurrentTick.set(clInitTick);
		} // end if

		coStartDate = new Date();
	}

	/**
	 * Runs one step.
	 */
	private void step()
	{
		ETickMode leTickMode = ceTickMode;

		if (leTickMode == ETickMode.REAL_TIME)
		{
			coCurrentTick.set(System.nanoTime());
		} // end if

		SchedulerEvent loEvent = new SchedulerEvent(this, ERunningMode.RUN, leTickMode);

		for (ISchedulerListener loListener : coListeners)
		{
			loListener.stepBegun(loEvent);
		} // end for

		for (ExecUnit loUnit : coActiveUnits)
		{
			// A unit suspended by an earlier unit of this step does not run.
			if (!loUnit.isSuspended())
			{
				try
				{
					loUnit.run();
				}
				catch (Throwable leThrowable)
				{
					ExecUnitEvent loError = new ExecUnitEvent(loUnit, leThrowable);

					for (ISchedulerListener loListener : coListeners)
					{
						loListener.execUnitError(loError);
					} // end for
				} // end try catch
			} // end if
		} // end for

		for (ISchedulerListener loListener : coListeners)
		{
			loListener.stepEnded(loEvent);
		} // end for

		if (leTickMode == ETickMode.VIRTUAL_TIME)
		{
			coCurrentTick.incrementAndGet();
		} // end if
	}

	/**
	 * @param peMode the mode reached
	 */
	private void fireExecutionChanged(ERunningMode peMode)
	{
		SchedulerEvent loEvent = new SchedulerEvent(this, peMode, ceTickMode);

		for (ISchedulerListener loListener : coListeners)
		{
			loListener.executionChanged(loEvent);
		} // end for
	}
} // end class
