package com.brasanix.ellidiss;

import static com.brasanix.ellidiss.RunningSimulator.model;
import static com.brasanix.ellidiss.RunningSimulator.row;
import static com.brasanix.ellidiss.RunningSimulator.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ports and connections, shared resources and subprogram calls, each run by Main on a model of
 * src/test/resources/models and read on the console (chronogram rows, tick=N events).
 */
public class CommunicationModelTest
{
	/** Working directory of the started program. */
	@TempDir
	Path coDirectory;

	/**
	 * Starts Main on a model with -pause 5, in a working directory of its own, and returns the
	 * console once the given tick of the process has begun.
	 */
	private String run(String pSConfiguration, String pSModel, String pSProcess, int piTick) throws Exception
	{
		Path loDirectory = Files.createDirectories(coDirectory.resolve(pSModel));
		try( RunningSimulator loSimulator = new RunningSimulator(loDirectory, pSConfiguration, "-pause", "5", model(pSModel)) )
		{
			return loSimulator.waitFor("Tick Process " + pSProcess + " : " + piTick + "\n", 30000);
		} // end try
	}

	/**
	 * Asserts that a line of the step matches a pattern.
	 */
	private static void assertLine(String pSTick, String pSRegex)
	{
		assertTrue(Pattern.compile("(?m)^" + pSRegex + "$").matcher(pSTick).find(), pSRegex + " not in:\n" + pSTick);
	}

	/**
	 * Event queues: prod sends an event every 2 ticks to one (OneItem) and all (AllItems), both
	 * sporadic with a minimum separation of 6 and a queue of 2; the third event waiting is lost
	 * (queue overflow), a dispatch takes one item or all of them. A lost event dispatches no job:
	 * four events into burst's queue of 2 give three jobs. Data, event data and event
	 * ports: COMPLETION sends at the end of the job (data at once, events the tick after), START
	 * at the send.
	 */
	@Test
	void portsCarryEventsAndDataThroughConnections() throws Exception
	{
		String lSOverflow = ResourceBundle.getBundle("com.brasanix.ellidiss.resources.MARZHIN").getString("EventPortIn_SIZE_FIFO_ERROR");
		String lSTick = tick(run(RunningSimulator.settings("<scheduler><display_only_communication>false</display_only_communication></scheduler>"
				+ "<text_display><display_port>true</display_port></text_display>"), "ports_queue.xml", "root.sys.proc", 14), "Tick Process root.sys.proc", 13);
		assertLine(lSTick, "THR proc\\.one i\\{\\[\\?\\]\\}\\(main\\) +\\.\\|\\.\\.\\.\\.\\.\\|\\.\\.\\.\\.\\.\\|");
		assertLine(lSTick, "EPI one\\.evIn\\(2\\) +\\.\\.\\.11222122222 " + Pattern.quote(lSOverflow));
		assertLine(lSTick, "THR proc\\.all i\\{\\[\\?, \\?\\]\\} +\\.__\\|\\.\\.\\.__\\|\\.\\.\\._");
		assertLine(lSTick, "EPI all\\.evIn\\(2\\) +\\.\\.\\.11222\\.11222 " + Pattern.quote(lSOverflow));
		assertLine(lSTick, "THR proc\\.burst +_\\|{6}\\.{7}");

		lSTick = tick(run(null, "ports_data.xml", "root.sys.proc", 6), "Tick Process root.sys.proc", 5);
		assertEquals("|||...", row(lSTick, "root.sys.proc.prod", null));
		assertEquals(".5....", row(lSTick, "root.sys.proc.prod", "edEnd"));
		assertEquals(".!....", row(lSTick, "root.sys.proc.prod", "evStart"));
		assertEquals("..7777", row(lSTick, "root.sys.proc.rd", "dEnd"));
		assertEquals(".88888", row(lSTick, "root.sys.proc.rd", "dStart"));
		assertEquals(".....|", row(lSTick, "root.sys.proc.rd", null));
		assertEquals("...|..", row(lSTick, "root.sys.proc.ed", null));
		assertEquals(".___|.", row(lSTick, "root.sys.proc.ev", null));
	}

	/**
	 * lo holds res; hi asks for it and waits (~) until lo unlocks it. Without a concurrency control
	 * protocol mid preempts lo meanwhile; with PRIORITY_CEILING lo keeps the processor.
	 */
	@Test
	void resourcesAreLockedAndWaitedFor() throws Exception
	{
		String lSConsole = run(null, "resources.xml", "root.ceiling.proc", 10);
		String lSTick = tick(lSConsole, "Tick Process root.ceiling.proc", 9);
		assertEquals("..|~~~~~~|", row(lSTick, "root.plain.proc.hi", null));
		assertEquals("..._|||...", row(lSTick, "root.plain.proc.mid", null));
		assertEquals("||_|___||.", row(lSTick, "root.plain.proc.lo", null));
		assertEquals("<.......>.", row(lSTick, "root.plain.proc.lo", "rr"));
		assertEquals("..|~~~|...", row(lSTick, "root.ceiling.proc.hi", null));
		assertEquals("...____|||", row(lSTick, "root.ceiling.proc.mid", null));
		assertEquals("||_|||....", row(lSTick, "root.ceiling.proc.lo", null));
		assertLine(tick(lSConsole, "Tick Process root.ceiling.proc", 4), " root\\.ceiling\\.proc\\.res lock");
		for( String lSEvent : new String[] {
				"tick=0 RESOURCE [unlock]->[lock] root.plain.proc.res",
				"tick=3 THREAD_STATE_AWAITING_RESOURCE root.plain.proc.hi",
				"tick=9 RESOURCE [lock]->[unlock] root.plain.proc.res",
				"tick=6 RESOURCE [lock]->[unlock] root.ceiling.proc.res" } )
		{
			assertTrue(lSConsole.contains(lSEvent + "\n"), lSEvent + " missing in:\n" + lSConsole);
		} // end for
	}

	/**
	 * call: an internal code called with a parameter writes the caller's variable, and the code
	 * inserted shows its instructions. hser: the caller waits (*) for the provided subprogram;
	 * aser: it goes on and the server runs after it. up (ASER) and lser: the server outranks the
	 * caller and runs its entry point first, then the caller goes on after its call.
	 */
	@Test
	void subprogramsAreCalled() throws Exception
	{
		String lSConsole = run(null, "subprograms.xml", "root.aser.proc", 6);
		String lSTick = tick(lSConsole, "Tick Process root.aser.proc", 5);
		assertEquals("||||..", row(lSTick, "root.call.proc.t", null));
		assertTrue(tick(lSConsole, "Tick Process root.aser.proc", 1).contains("\n v->main.v=5\n"), lSConsole);
		assertTrue(lSConsole.contains("tick=1 VARIABLE [0]->[5] root.call.proc.t.main.v\n"), lSConsole);
		assertTrue(lSConsole.contains("tick=1 INSTRUCTION_EXECUTE instruction root.call.proc.t.sub.s(0)\n"), lSConsole);
		assertTrue(lSConsole.contains("tick=3 VARIABLE [5]->[0] root.call.proc.t.main.v\n"), lSConsole);
		assertEquals("|***|.", row(lSTick, "root.hser.proc.cl", null));
		assertEquals(".|||..", row(lSTick, "root.hser.proc.srv", null));
		assertEquals("|||...", row(lSTick, "root.aser.proc.cl", null));
		assertEquals(".__||.", row(lSTick, "root.aser.proc.srv", null));
		assertEquals("|__||.", row(lSTick, "root.up.proc.cl", null));
		assertEquals(".||...", row(lSTick, "root.up.proc.srv", null));
		assertEquals("|**||.", row(lSTick, "root.lser.proc.cl", null));
		assertEquals(".||...", row(lSTick, "root.lser.proc.srv", null));
		assertTrue(lSConsole.contains("tick=1 INSTRUCTION_EXECUTE instruction root.lser.proc.srv.serve.s(0)\n"), lSConsole);
		assertTrue(lSConsole.contains("tick=4 THREAD_STATE_READY root.hser.proc.cl\n"), lSConsole);
	}
} // end class
