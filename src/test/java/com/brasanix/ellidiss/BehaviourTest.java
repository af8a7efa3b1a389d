package com.brasanix.ellidiss;

import static com.brasanix.ellidiss.RunningSimulator.model;
import static com.brasanix.ellidiss.RunningSimulator.row;
import static com.brasanix.ellidiss.RunningSimulator.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modelled behaviour run through Main on the models of src/test/resources/models: behaviour
 * instructions, multi-process scheduling and the errors with their texts.
 */
public class BehaviourTest
{
	/** Working directory of the started program. */
	@TempDir
	Path coDirectory;

	/**
	 * calc computes with operators, a for loop whose switch picks one case per turn (less, equal,
	 * not_equal, default, greater_equal), the current tick and a random value, then sends them;
	 * reader tells its timer dispatch from its event dispatch and reads its ports. In the other
	 * systems, a lone send on a missing port ends its job, get_count on an out port takes the
	 * default case, and a for loop runs its 2-to-3-tick step in full each turn.
	 */
	@Test
	void instructionsShowInVariables() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "5", model("behaviour_instructions.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.sys.proc : 20\n", 30000);
			String lSBanner = "Tick Process root.sys.proc";
			String lSCalc = " root.sys.proc.calc.main.";
			String lSReader = " root.sys.proc.reader.main.";

			// 7 - 10, 7 * -3, 7 / 3 to 2 digits, -(-3) written back, 5!
			String lSTick = tick(lSConsole, lSBanner, 0);
			for( String lSEvent : new String[] {"[0]->[-3]" + lSCalc + "b", "[0]->[-21]" + lSCalc + "c",
					"[0]->[2.33]" + lSCalc + "d", "[-3]->[3]" + lSCalc + "b", "[0]->[120]" + lSCalc + "f"} )
			{
				assertTrue(lSTick.contains("tick=0 VARIABLE " + lSEvent + "\n"), lSEvent + " in:\n" + lSTick);
			} // end for
			// One turn per tick: trace = trace * 10 + the number of the case chosen for k = 1..5; the
			// turn's 1-tick step shows as it runs.
			String[] laSTrace = {"[0]->[1]", "[10]->[12]", "[120]->[123]", "[1230]->[1234]", "[12340]->[12345]"};
			for( int i = 0; i < laSTrace.length; i++ )
			{
				assertTrue(tick(lSConsole, lSBanner, i + 1).contains("tick=" + (i + 1) + " VARIABLE " + laSTrace[i] + lSCalc + "trace\n"), lSConsole);
				assertTrue(tick(lSConsole, lSBanner, i + 1).contains("tick=" + (i + 1) + " INSTRUCTION_EXECUTE instruction" + lSCalc + "loop.step(0)\n"), lSConsole);
			} // end for
			lSTick = tick(lSConsole, lSBanner, 5);
			assertTrue(lSTick.contains("VARIABLES\n root.sys.proc.calc.main.k [4]->[5]\n root.sys.proc.calc.main.trace [1234]->[12340]\n"
					+ " root.sys.proc.calc.main.trace [12340]->[12345]\nRESOURCES\n"), lSTick);
			assertTrue(lSTick.contains("\n v->main.a=7 v->main.b=3 v->main.c=-21 v->main.d=2.33 v->main.f=120 v->main.k=5"
					+ " v->main.trace=12345 v->main.tk=0 v->main.rnd=0\n"), lSTick);
			lSTick = tick(lSConsole, lSBanner, 6);
			assertTrue(lSTick.contains("tick=6 VARIABLE [0]->[6]" + lSCalc + "tk\n"), lSTick);
			assertTrue(Pattern.compile("tick=6 VARIABLE \\[0\\]->\\[[1-6]\\]" + lSCalc + "rnd\n").matcher(lSTick).find(), lSTick);
			// End of the job: every variable back to its initial value.
			assertTrue(lSTick.contains("tick=6 VARIABLE [12345]->[0]" + lSCalc + "trace\n"), lSTick);

			// Job 1 of reader (timer, ticks 7-8): nothing stored at dispatch, one event queued since,
			// its value above 10, dIn just written.
			lSTick = tick(lSConsole, lSBanner, 7);
			assertTrue(lSTick.contains("tick=7 VARIABLE [0]->[0]" + lSReader + "ev\n"), lSTick);
			assertTrue(lSTick.contains("tick=7 VARIABLE [0]->[2]" + lSReader + "trig\n"), lSTick);
			assertTrue(lSTick.contains("tick=7 VARIABLE [0]->[1]" + lSReader + "cnt\n"), lSTick);
			lSTick = tick(lSConsole, lSBanner, 8);
			assertTrue(lSTick.contains("tick=8 VARIABLE [0]->[1]" + lSReader + "nv\n"), lSTick);
			assertTrue(lSTick.contains("tick=8 VARIABLE [0]->[1]" + lSReader + "upd\n"), lSTick);
			assertTrue(lSTick.contains("tick=8 INSTRUCTION_EXECUTE instructionportgetdata root.sys.proc.reader.main.get\n"), lSTick);
			// Job 3 (the event of tick 17, ticks 18-19): eIn's value stored at dispatch, the queue
			// flushed by then and dIn not written again.
			lSTick = tick(lSConsole, lSBanner, 18);
			assertTrue(lSTick.contains("tick=18 THREAD_DISPATCH on root.sys.proc.reader.eIn root.sys.proc.reader\n"), lSTick);
			assertTrue(lSTick.contains("tick=18 VARIABLE [0]->[12345]" + lSReader + "ev\n"), lSTick);
			assertTrue(lSTick.contains("tick=18 VARIABLE [0]->[1]" + lSReader + "trig\n"), lSTick);
			lSTick = tick(lSConsole, lSBanner, 19);
			assertFalse(lSTick.contains("[0]->[1]" + lSReader + "nv\n"), lSTick);
			assertTrue(lSTick.contains("tick=19 VARIABLE [0]->[-1]" + lSReader + "upd\n"), lSTick);
			assertEquals("|||||||...|||||||...", row(lSTick, "root.sys.proc.calc", null));
			assertEquals("_______|||_______|||", row(lSTick, "root.sys.proc.reader", null));
			assertEquals("|...|...|...|...|...", row(lSTick, "root.lone.proc.t", null));
			assertEquals("||..||..||..||..||..", row(lSTick, "root.count.proc.t", null));
			assertTrue(row(lSTick, "root.loop.proc.t", null).matches("(\\|{4}(\\|\\|)?\\.+){2}"), lSTick);
			assertFalse(lSConsole.contains("Exception"), lSConsole);
		} // end try
	}

	/**
	 * GLOBAL runs each process's own schedule at once; PARTITION runs a process only in its slot
	 * of the major frame, its threads waiting ready outside it. A multi process without a
	 * multi-process protocol loads, its process using NONE inactive.
	 */
	@Test
	void multiProcessGlobalAndPartition() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "5", model("multiprocess_global.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.sys.mp.p1 : 16\n", 30000);
			String lSTick = tick(lSConsole, "Tick Process root.sys.mp.p1", 15);
			assertEquals("||..||..||..||..", row(lSTick, "root.sys.mp.p1.a", null));
			assertEquals("__||__|.__||__|.", row(lSTick, "root.sys.mp.p1.b", null));
			assertEquals("|||..|||..|||..|", row(lSTick, "root.sys.mp.p2.c", null));
			assertTrue(lSTick.contains("tick=15 PROCESS_END_TICK root.sys.mp\n"), lSTick);
			assertEquals("|...|...|...|...", row(lSTick, "root.idle.mp.q.t", null));
			assertFalse(lSConsole.contains("INSTRUCTION_EXECUTE instruction root.idle.mp.p."), lSConsole);
			assertFalse(lSConsole.contains("SEVERE"), lSConsole);
		} // end try

		Path loPartition = Files.createDirectory(coDirectory.resolve("partition"));
		try( RunningSimulator loSimulator = new RunningSimulator(loPartition, null, "-pause", "5", model("multiprocess_partition.xml")) )
		{
			String lSBanner = "Tick MultiProcess root.sys.mp";
			String lSConsole = loSimulator.waitFor(lSBanner + " : 13\n", 30000);
			String lSTick = tick(lSConsole, lSBanner, 12);
			assertEquals("||____|.....|", row(lSTick, "root.sys.mp.p1.a", null));
			assertEquals("__|||.__|||._", row(lSTick, "root.sys.mp.p2.c", null));
			assertTrue(lSTick.contains("tick=12 PROCESS_MAJOR_FRAME (6) root.sys.mp\n"), lSTick);
			lSTick = tick(lSConsole, lSBanner, 2);
			assertTrue(lSTick.contains("tick=2 PROCESS_SLOT_DISABLE root.sys.mp.p1.s1\ntick=2 PROCESS_SLOT_ENABLE root.sys.mp.p2.s2\n"), lSTick);
			assertTrue(lSTick.contains("tick=2 PROCESS_END_TICK root.sys.mp.p2 root.sys.mp.p2.s2 root.sys.mp\n"), lSTick);
		} // end try
	}

	/**
	 * Per-entity view: over's job outlives its period at ticks 5 and 6, and sink's queue of one
	 * overflows at tick 10 (late's deadline miss is asserted in MainTest). A period written with a
	 * unit fails the load with the parser's message.
	 */
	@Test
	void errorsShowTheirTexts() throws Exception
	{
		String lSSettings = RunningSimulator.settings("<scheduler><display_only_communication>false</display_only_communication></scheduler>"
				+ "<text_display><display_port>true</display_port></text_display>");
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, lSSettings, "-pause", "5", model("errors_runtime.xml")) )
		{
			String lSBanner = "Tick Process root.sys.proc";
			String lSConsole = loSimulator.waitFor(lSBanner + " : 11\n", 30000);
			assertTrue(tick(lSConsole, lSBanner, 4).contains(" __||_\n"), lSConsole);
			assertTrue(tick(lSConsole, lSBanner, 5).contains(" __||__ PERIOD ERROR\n"), lSConsole);
			assertTrue(tick(lSConsole, lSBanner, 6).contains(" __||__| PERIOD ERROR\n"), lSConsole);
			assertTrue(tick(lSConsole, lSBanner, 7).contains(" __||__||\n"), lSConsole);
			assertTrue(tick(lSConsole, lSBanner, 9).contains("EPI sink.inp(1)           ......1111\n"), lSConsole);
			assertTrue(tick(lSConsole, lSBanner, 10).contains("EPI sink.inp(1)           ......11111 QUEUE OVERFLOW\n"), lSConsole);
		} // end try

		Path loBad = Files.createDirectory(coDirectory.resolve("bad"));
		try( RunningSimulator loSimulator = new RunningSimulator(loBad, null, model("errors_bad_value.xml")) )
		{
			assertEquals(1, loSimulator.waitForExit(20000));
			assertTrue(loSimulator.output().contains("Fatal error : "), loSimulator.output());
			assertTrue(loSimulator.output().contains("errors_bad_value.xml : For input string: \"4 MS\""), loSimulator.output());
		} // end try
	}
} // end class
