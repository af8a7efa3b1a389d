/*
 * Drives the registered play/pause action of the shared scheduler with a null event and a headless
 * AWT. The first test checks that presses toggle between RUN and PAUSE and run the init sequence
 * only when starting from STOP. The second checks that a failed init leaves the scheduler stopped
 * with the stop action disabled, and that a later run that succeeds clears the failure.
 */
package com.brasanix.vagent.render.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The play action as the console drives it, with no display.
 */
class PlayPauseActionTest
{
	private static final Scheduler SCHEDULER = Scheduler.getScheduler();

	@BeforeAll
	static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@AfterEach
	void stop() throws InterruptedException
	{
		// Stopping after each test lets the next one start from STOP, the only mode in which play
		// runs the init sequence.
		SCHEDULER.setRunningMode(ERunningMode.STOP);
		SCHEDULER.waitForStop();
	}

	@Test
	void playRunsTheInitSequenceFromStopOnly()
	{
		AtomicInteger loRuns = new AtomicInteger();
		PlayPauseAction loPlay = (PlayPauseAction) Actions.getAction("simulation_play_pause");
		// getAction returns the same instance for a name, so the init sequence set on it here is
		// the one the later presses use.
		assertSame(loPlay, Actions.getAction("simulation_play_pause"));
		assertNotNull(Actions.getAction("simulation_prefs"));
		loPlay.setInitSequence(new InitSequence()
		{
			public void run()
			{
				// super.run keeps the base init steps; the counter only records that the sequence
				// ran.
				super.run();
				loRuns.incrementAndGet();
			}
		});

		loPlay.actionPerformed(null);
		assertEquals(ERunningMode.RUN, SCHEDULER.getRunningMode());
		loPlay.actionPerformed(null);
		assertEquals(ERunningMode.PAUSE, SCHEDULER.getRunningMode());
		loPlay.actionPerformed(null);
		assertEquals(ERunningMode.RUN, SCHEDULER.getRunningMode());
		// Three presses ran the init sequence once: only the first started from STOP.
		assertEquals(1, loRuns.get());
		assertTrue(Actions.getAction("simulation_stop").isEnabled());
	}

	@Test
	void aFailedInitLeavesTheSchedulerStoppedAndTheNextRunClearsIt()
	{
		boolean[] labFail = { true };
		InitSequence loInit = new InitSequence()
		{
			public void run()
			{
				super.run();
				if (labFail[0])
				{
					// setError marks the sequence as failed with this message, which hasFailed and
					// getErrorMessage report below.
					setError("bad model");
				} // end if
			}
		};
		PlayPauseAction loPlay = (PlayPauseAction) Actions.getAction("simulation_play_pause");
		loPlay.setInitSequence(loInit);
		// Disabled beforehand, so the assertion below shows that the failed play did not enable
		// stop.
		Actions.getAction("simulation_stop").setEnabled(false);

		loPlay.actionPerformed(null);
		assertEquals(ERunningMode.STOP, SCHEDULER.getRunningMode());
		assertTrue(loInit.hasFailed());
		assertEquals("bad model", loInit.getErrorMessage());
		assertFalse(Actions.getAction("simulation_stop").isEnabled());

		labFail[0] = false;
		loPlay.actionPerformed(null);
		// The successful run resets the failed state set by the previous press.
		assertFalse(loInit.hasFailed());
		assertEquals(ERunningMode.RUN, SCHEDULER.getRunningMode());
	}
}
