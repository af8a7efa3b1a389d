package com.brasanix.vagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The step loop of the shared scheduler: unit order, suspension, modes, ticks. Each test leaves
 * its units suspended and the scheduler stopped.
 */
public class SchedulerTest
{
	private static final Scheduler SCHEDULER = Scheduler.getScheduler();

	private final List<ExecUnit> coUnits = new ArrayList<>();

	/**
	 * Waits at most 5 s for the scheduler to reach a status.
	 * @param peStatus the status awaited
	 */
	public static void awaitStatus(ERunningStatus peStatus) throws InterruptedException
	{
		long llEnd = System.currentTimeMillis() + 5000;

		while (SCHEDULER.getRunningStatus() != peStatus)
		{
			assertTrue(System.currentTimeMillis() < llEnd, "scheduler never reached " + peStatus);
			Thread.sleep(2);
		} // end while
	}

	@AfterEach
	void stop() throws InterruptedException
	{
		for (ExecUnit loUnit : coUnits)
		{
			loUnit.setSuspended(true);
		} // end for

		SCHEDULER.setRunningMode(ERunningMode.STOP);
		SCHEDULER.waitForStop();
		SCHEDULER.setSavedCurrentTick(false);
	}

	/** Creates a unit of the group doing poWork, not suspended. */
	private ExecUnit unit(int piGroup, Runnable poWork)
	{
		ExecUnit loUnit = new ExecUnit()
		{
			public void run()
			{
				poWork.run();
			}
		};
		loUnit.setGroup(piGroup);
		loUnit.setSuspended(false);
		coUnits.add(loUnit);

		return loUnit;
	}

	/** Adds a unit, run last in each step, that requests PAUSE at the tick. */
	private void pauseAt(long plTick)
	{
		unit(Integer.MIN_VALUE, () -> {
			if (SCHEDULER.getCurrentTick() == plTick)
			{
				SCHEDULER.setRunningMode(ERunningMode.PAUSE);
			} // end if
		});
	}

	@Test
	void unitsRunOncePerStepByDescendingGroupAndNotWhileSuspended() throws Exception
	{
		List<String> loRuns = Collections.synchronizedList(new ArrayList<>());
		List<Throwable> loErrors = Collections.synchronizedList(new ArrayList<>());

		unit(0, () -> loRuns.add("a"));
		unit(5, () -> loRuns.add("b"));
		// A unit that throws is reported and the step goes on.
		unit(0, () -> {
			loRuns.add("c");
			throw new IllegalStateException("c");
		});
		unit(9, () -> loRuns.add("x")).setSuspended(true);
		unit(5, () -> loRuns.add("d"));
		pauseAt(1);
		SCHEDULER.addControlerListener(new SchedulerAdapter()
		{
			public void execUnitError(ExecUnitEvent poEvent)
			{
				if (coUnits.contains(poEvent.getSource()))
				{
					loErrors.add(poEvent.getThrowable());
				} // end if
			}
		});

		SCHEDULER.setTickMode(ETickMode.VIRTUAL_TIME);
		SCHEDULER.setRunningMode(ERunningMode.RUN);
		awaitStatus(ERunningStatus.PAUSING);

		assertEquals(List.of("b", "d", "a", "c", "b", "d", "a", "c"), loRuns);
		assertEquals(2, loErrors.size());
	}

	@Test
	void pauseResumeAndStop() throws Exception
	{
		AtomicInteger loSteps = new AtomicInteger();
		unit(0, loSteps::incrementAndGet);
		pauseAt(2);

		// PAUSE while stopped leaves it stopped; RUN then starts a run.
		SCHEDULER.setRunningMode(ERunningMode.PAUSE);
		SCHEDULER.setRunningMode(ERunningMode.RUN);
		awaitStatus(ERunningStatus.PAUSING);
		assertEquals(3, loSteps.get());
		Thread.sleep(30);
		assertEquals(3, loSteps.get());

		SCHEDULER.setRunningMode(ERunningMode.RUN);
		SCHEDULER.setRunningMode(ERunningMode.RUN);
		for (long llEnd = System.currentTimeMillis() + 5000; loSteps.get() < 6; Thread.sleep(1))
		{
			assertTrue(System.currentTimeMillis() < llEnd, "no step after RUN");
		} // end for

		SCHEDULER.setRunningMode(ERunningMode.STOP);
		SCHEDULER.waitForStop();
		assertEquals(ERunningStatus.STOPPED, SCHEDULER.getRunningStatus());
		int liSteps = loSteps.get();
		Thread.sleep(30);
		assertEquals(liSteps, loSteps.get());
	}

	@Test
	void tickJumpsAndRestartsAtZeroUnlessSaved() throws Exception
	{
		List<Long> loTicks = Collections.synchronizedList(new ArrayList<>());
		unit(0, () -> loTicks.add(SCHEDULER.getCurrentTick()));
		unit(-1, () -> {
			if (SCHEDULER.getCurrentTick() == 1)
			{
				SCHEDULER.setCurrentTick(10);
			} // end if
		});
		pauseAt(11);
		pauseAt(12);

		SCHEDULER.setRunningMode(ERunningMode.RUN);
		awaitStatus(ERunningStatus.PAUSING);
		assertEquals(List.of(0L, 1L, 11L), loTicks);

		// STOP keeps the tick; the saved tick goes on from it.
		SCHEDULER.setRunningMode(ERunningMode.STOP);
		SCHEDULER.waitForStop();
		assertEquals(12, SCHEDULER.getCurrentTick());
		SCHEDULER.setSavedCurrentTick(true);
		loTicks.clear();
		SCHEDULER.setRunningMode(ERunningMode.RUN);
		awaitStatus(ERunningStatus.PAUSING);
		assertEquals(List.of(12L), loTicks);

		SCHEDULER.setRunningMode(ERunningMode.STOP);
		SCHEDULER.waitForStop();
		SCHEDULER.setSavedCurrentTick(false);
		loTicks.clear();
		SCHEDULER.setRunningMode(ERunningMode.RUN);
		awaitStatus(ERunningStatus.PAUSING);
		assertEquals(0L, loTicks.get(0));
	}
}
