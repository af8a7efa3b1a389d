package com.brasanix.ellidiss;

import static com.brasanix.ellidiss.RunningSimulator.model;
import static com.brasanix.ellidiss.RunningSimulator.row;
import static com.brasanix.ellidiss.RunningSimulator.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dispatch protocols, scheduling protocols and the opt1 time jump, each run by Main on a model of
 * src/test/resources/models and read on the console (rows of the THREADS block, tick=N events).
 */
public class ProtocolsTest
{
	/** Working directory of the started program. */
	@TempDir
	Path coDirectory;

	/**
	 * prod sends an event at ticks 1, 10 and 20 to aper, spor (separation 15), timed (period 7) and
	 * hyb (period 13); off has an offset of 3, jit a jitter of 1, bg runs when the rest is idle.
	 * A hybrid and a timed thread of period 0 are dispatched at every tick.
	 */
	@Test
	void dispatchProtocolsReleaseTheirThreads() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "5", model("protocols_dispatch.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.sys.proc : 30\n", 30000);
			String lSTick = tick(lSConsole, "Tick Process root.sys.proc", 29);
			assertEquals("_|........|.........|.........", row(lSTick, "root.sys.proc.prod", false));
			assertEquals("..|........|.........|........", row(lSTick, "root.sys.proc.aper", false));
			// The event of tick 11 waits until 15 ticks after the dispatch of tick 2.
			assertEquals("..____|..........|............", row(lSTick, "root.sys.proc.spor", false));
			assertEquals("|._|.....|._|.....|.._|.....|.", row(lSTick, "root.sys.proc.timed", false));
			assertEquals("____||.....__||......__|..|...", row(lSTick, "root.sys.proc.hyb", false));
			assertEquals("...____|...........|..........", row(lSTick, "root.sys.proc.off", false));
			assertEquals("._______|.........._____|.....", row(lSTick, "root.sys.proc.jit", false));
			assertEquals("_______________||________|_|_|", row(lSTick, "root.sys.proc.bg", false));
			assertEquals("||||||||||||||||||||||||||||||", row(lSTick, "root.hyb0.proc.t", false));
			assertEquals("||||||||||||||||||||||||||||||", row(lSTick, "root.timed0.proc.t", false));
			for( String lSEvent : new String[] {
					"tick=5 THREAD_DISPATCH on root.sys.proc.hyb.evIn root.sys.proc.hyb",
					"tick=9 THREAD_DISPATCH on _timeout root.sys.proc.timed",
					"tick=11 THREAD_DISPATCH on root.sys.proc.timed.evIn root.sys.proc.timed",
					"tick=14 THREAD_DISPATCH on _timeout root.sys.proc.hyb",
					// A new jitter is drawn for each release of jit: due at 18, released at 19.
					"tick=18 THREAD_DISPATCH_JITTER 1 1 root.sys.proc.jit",
					"tick=19 THREAD_DISPATCH root.sys.proc.jit",
					"tick=29 THREAD_DISPATCH on _timeout root.hyb0.proc.t",
					"tick=29 THREAD_DISPATCH on _timeout root.timed0.proc.t" } )
			{
				assertTrue(lSConsole.contains(lSEvent + "\n"), lSEvent + " missing in:\n" + lSConsole);
			} // end for
			assertFalse(lSConsole.contains("THREAD_DISPATCH_JITTER 1 0"), lSConsole);
		} // end try
	}

	/**
	 * One process per protocol or property: RM, DM, EDF (with a background thread), POSIX, CC
	 * (deadline taken from the period: no deadline miss where RM has one), non-preemptive, quantum
	 * FIRST and LAST, a quantum thread turning from the third place of its group, thread swap time,
	 * and a compute time drawn between 2 and 4 ticks.
	 */
	@Test
	void schedulingProtocolsChooseTheRunningThread() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "5", model("protocols_scheduling.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.rm.proc : 15\n", 30000);
			String lSTick = tick(lSConsole, "Tick Process root.rm.proc", 14);
			assertEquals("_||......._||..", row(lSTick, "root.rm.proc.a", false));
			assertEquals("|....|....|....", row(lSTick, "root.rm.proc.b", false));
			assertEquals("||........||...", row(lSTick, "root.dm.proc.a", false));
			assertEquals("__|..|....__|..", row(lSTick, "root.dm.proc.b", false));
			assertEquals("|||.......|||..", row(lSTick, "root.edf.proc.a", false));
			assertEquals(".._||......._||", row(lSTick, "root.edf.proc.b", false));
			// The background thread runs only in the ticks that a and b leave.
			assertEquals("_____|||||_____", row(lSTick, "root.edf.proc.bg", false));
			assertEquals("__||.||...__||.", row(lSTick, "root.posix.proc.a", false));
			assertEquals("||........||...", row(lSTick, "root.posix.proc.b", false));
			assertEquals("_||......._||..", row(lSTick, "root.cc.proc.a", false));
			assertEquals("|||.......|||..", row(lSTick, "root.np.proc.a", false));
			assertEquals(".__|..|....__|.", row(lSTick, "root.np.proc.b", false));
			assertEquals("|__|__|........", row(lSTick, "root.qf.proc.a", false));
			assertEquals("_|__|__|.......", row(lSTick, "root.qf.proc.b", false));
			assertEquals("__|__|__|......", row(lSTick, "root.qf.proc.c", false));
			assertEquals("__||__||.......", row(lSTick, "root.ql.proc.a", false));
			assertEquals("||__||.........", row(lSTick, "root.ql.proc.b", false));
			assertEquals("_|_|_|.........", row(lSTick, "root.qi.proc.c", false));
			assertEquals("__|_|_|........", row(lSTick, "root.qi.proc.d", false));
			assertEquals("..|....|....|..", row(lSTick, "root.swap.proc.a", false));
			assertTrue(row(lSTick, "root.minmax.proc.a", false).matches("(\\|{2,4}\\.+){2}\\|{2,4}.*"), lSTick);

			lSTick = tick(lSConsole, "Tick Process root.rm.proc", 2);
			assertTrue(row(lSTick, "root.rm.proc.a", true).contains("DEADLINE"), lSTick);
			assertEquals("", row(lSTick, "root.cc.proc.a", true));
		} // end try
	}

	/**
	 * With option opt1, the step after the last job completes runs at the next dispatch tick: the
	 * background thread (no release tick) takes ticks 6 and 7, then 8 is followed by 10, 14 by 20
	 * (a hybrid thread among the threads).
	 */
	@Test
	void opt1JumpsToTheNextDispatchTick() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "5", model("protocols_opt1.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.sys.proc : 23\n", 30000);
			assertTrue(tick(lSConsole, "Tick Process root.sys.proc", 8).contains("tick=10 THREAD_DISPATCH root.sys.proc.t_a\n"), lSConsole);
			assertTrue(tick(lSConsole, "Tick Process root.sys.proc", 14).contains("tick=20 THREAD_DISPATCH on _timeout root.sys.proc.t_h\n"), lSConsole);
			assertFalse(Pattern.compile("tick=(9|1[5-9]) ").matcher(lSConsole).find(), lSConsole);
			assertFalse(lSConsole.contains("Tick Process root.sys.proc : 9\n"), lSConsole);
			assertFalse(lSConsole.contains("SEVERE"), lSConsole);

			String lSTick = tick(lSConsole, "Tick Process root.sys.proc", 22);
			assertEquals("||......||..||.", row(lSTick, "root.sys.proc.t_a", false));
			assertEquals("__|.........__|", row(lSTick, "root.sys.proc.t_h", false));
			assertEquals("___|||......___", row(lSTick, "root.sys.proc.t_b", false));
			assertEquals("______||__||___", row(lSTick, "root.sys.proc.bg", false));
		} // end try
	}
} // end class
