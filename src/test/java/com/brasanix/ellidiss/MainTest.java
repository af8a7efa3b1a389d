package com.brasanix.ellidiss;

import static com.brasanix.ellidiss.RunningSimulator.model;
import static com.brasanix.ellidiss.RunningSimulator.row;
import static com.brasanix.ellidiss.RunningSimulator.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the README run through Main as a user starts it: the model is loaded by
 * SimulatorControl, the parser and the plugin list, and the chronograms are read on the console.
 */
public class MainTest
{
	/** Working directory of the started program. */
	@TempDir
	Path coDirectory;

	/** Settings with the keyboard on. */
	private static final String KEYBOARD = "<scheduler><keyboard>true</keyboard></scheduler>";

	/** Settings of the per-entity view, port lines on, keyboard on. */
	private static final String PER_ENTITY = "<scheduler><keyboard>true</keyboard>"
		+ "<display_only_communication>false</display_only_communication></scheduler>"
		+ "<text_display><display_port>true</display_port></text_display>";

	/** Banner of a step of the process of the models. */
	private static final String BANNER = "Tick Process root.sys.proc";

	/**
	 * @return the absolute path of an example model
	 */
	private static String example(String pSName)
	{
		return Paths.get("examples", pSName).toAbsolutePath().toString();
	}

	/**
	 * @return the last tick whose banner the console shows
	 */
	private static int lastTick(String pSConsole)
	{
		Matcher loMatcher = Pattern.compile("Tick Process root.sys.proc : (\\d+)").matcher(pSConsole);
		int liTick = -1;
		while( loMatcher.find() )
		{
			liTick = Integer.parseInt(loMatcher.group(1));
		} // end while
		return liTick;
	}

	/**
	 * Example (a): tick by tick, t_fast (period 5, 2 ticks) runs at the start of each period and
	 * t_slow (period 10, 4 ticks) takes the rest, preempted at tick 5.
	 */
	@Test
	void twoPeriodicThreadsFollowRateMonotonic() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "20", example("two_periodic.xml")) )
		{
			String lSTick = tick(loSimulator.waitFor("Tick Process root.sys.proc : 21\n", 20000), BANNER, 20);
			assertTrue(lSTick.contains("VARIABLES\nRESOURCES\nTHREADS\n"), lSTick);
			assertEquals("||...||...||...||...|", row(lSTick, "root.sys.proc.t_fast", null));
			assertEquals("__|||__|..__|||__|.._", row(lSTick, "root.sys.proc.t_slow", null));
		} // end try
	}

	/**
	 * Example (b): the consumer is dispatched the tick after the producer sends, reads the data value 7
	 * (its job is then 4 ticks long), and each thread locks the shared resource in turn.
	 */
	@Test
	void producerDispatchesConsumerWithData() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "-pause", "20", example("producer_consumer.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.sys.proc : 9\n", 20000);
			assertTrue(tick(lSConsole, BANNER, 2).contains("tick=2 PORT eventportout []->[!] root.sys.proc.prod.evOut"), lSConsole);
			assertTrue(tick(lSConsole, BANNER, 2).contains("tick=2 PORT dataportin []->[7] root.sys.proc.cons.dIn"), lSConsole);
			assertTrue(tick(lSConsole, BANNER, 3).contains("tick=3 THREAD_DISPATCH root.sys.proc.cons"), lSConsole);
			assertTrue(tick(lSConsole, BANNER, 1).contains("RESOURCES\n root.sys.proc.shared lock\n"), lSConsole);
			assertTrue(tick(lSConsole, BANNER, 5).contains("tick=5 RESOURCE [unlock]->[lock] root.sys.proc.shared"), lSConsole);

			String lSTick = tick(lSConsole, BANNER, 8);
			assertEquals("|||......", row(lSTick, "root.sys.proc.prod", null));
			assertEquals("...||||..", row(lSTick, "root.sys.proc.cons", null));
			assertEquals("_______||", row(lSTick, "root.sys.proc.bg", null));
			assertEquals("..!......", row(lSTick, "root.sys.proc.prod", "evOut"));
			assertEquals("..7777777", row(lSTick, "root.sys.proc.cons", "dIn"));
			assertEquals(".<>......", row(lSTick, "root.sys.proc.prod", "rr"));
			assertEquals(".....<>..", row(lSTick, "root.sys.proc.cons", "rr"));
		} // end try
	}

	/**
	 * Per-entity view: one line per thread and per event port, the errors shown with the texts of
	 * the error bundle.
	 */
	@Test
	void perEntityViewShowsThreadsPortsAndErrorTexts() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, RunningSimulator.settings(PER_ENTITY), "-pause", "20", model("errors.xml")) )
		{
			String lSConsole = loSimulator.waitFor("Tick Process root.sys.proc : 8\n", 20000);
			String lSTick = tick(lSConsole, BANNER, 6);
			assertTrue(!lSTick.contains("THREADS"), lSTick);
			assertEquals("|.|.|.|", row(lSTick, "THR proc.src o{[!]}(main)", null));
			assertEquals(".______", row(lSTick, "THR proc.sink i{[?]}", null));
			assertEquals("_|_|_|.", row(lSTick, "THR proc.late", null));
			assertEquals("!.!.!.!", row(lSTick, "EPO src.out(!)", null));
			assertEquals("...1111", row(lSTick, "EPI sink.in(1)", null));
			// late runs 2 ticks out of 4 from tick 0: past its deadline of 2 from tick 2 to 5.
			assertTrue(tick(lSConsole, BANNER, 2).contains("_|_ DEADLINE MISS\n"), lSConsole);
			// sink.in holds 1 event from tick 3; the one sent at tick 4 overflows at tick 5.
			assertTrue(tick(lSConsole, BANNER, 5).contains("...111 QUEUE OVERFLOW\n"), lSConsole);
		} // end try
	}

	/**
	 * -pause sets the delay between two steps: 3 steps take at least 1.2 s with -pause 400, much
	 * less with -pause 20.
	 */
	@Test
	void pauseSetsTheStepDelay() throws Exception
	{
		long llFast = stepsTime(Files.createDirectory(coDirectory.resolve("fast")), "20");
		long llSlow = stepsTime(Files.createDirectory(coDirectory.resolve("slow")), "400");
		assertTrue(llSlow >= 1100, "slow: " + llSlow);
		assertTrue(llFast < llSlow / 2, "fast: " + llFast + ", slow: " + llSlow);
	}

	/**
	 * @return the time in ms from the banner of tick 2 to the one of tick 5, with -pause pSPause
	 */
	private static long stepsTime(Path poDirectory, String pSPause) throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(poDirectory, null, "-pause", pSPause, example("two_periodic.xml")) )
		{
			loSimulator.waitFor("Tick Process root.sys.proc : 2\n", 20000);
			long llStart = System.currentTimeMillis();
			loSimulator.waitFor("Tick Process root.sys.proc : 5\n", 20000);
			return System.currentTimeMillis() - llStart;
		} // end try
	}

	/**
	 * Keys: p pauses (the ticks stop), r resumes, f pauses and writes chronogramme.txt with each
	 * thread's chronogram, s exits.
	 */
	@Test
	void keyboardPausesResumesSnapshotsAndExits() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, RunningSimulator.settings(PER_ENTITY), "-pause", "20", example("two_periodic.xml")) )
		{
			loSimulator.waitFor("Tick Process root.sys.proc : 3\n", 20000);
			loSimulator.type("p");
			loSimulator.waitFor("SIMULATOR PAUSED ('r' to resume)", 5000);
			Thread.sleep(200);
			int liPaused = lastTick(loSimulator.output());
			Thread.sleep(400);
			assertEquals(liPaused, lastTick(loSimulator.output()));

			loSimulator.type("r");
			loSimulator.waitFor("Tick Process root.sys.proc : " + (liPaused + 3) + "\n", 5000);

			loSimulator.type("f");
			loSimulator.waitFor("FILE SAVE 'chronogramme.txt' ('r' to resume)", 5000);
			String lSFile = Files.readString(coDirectory.resolve("chronogramme.txt"));
			assertTrue(lSFile.startsWith("THREAD STATE SUSPENDED         : .\n"), lSFile);
			Matcher loFast = Pattern.compile("(?m)^t_fast +: (\\S+)$").matcher(lSFile);
			Matcher loSlow = Pattern.compile("(?m)^t_slow +: (\\S+)$").matcher(lSFile);
			assertTrue(loFast.find() && loSlow.find(), lSFile);
			// One column per tick run, none while paused.
			assertTrue(loFast.group(1).length() > liPaused, lSFile);
			assertEquals("||...||...||...||...".substring(0, loFast.group(1).length()), loFast.group(1));
			assertEquals("__|||__|..__|||__|..".substring(0, loSlow.group(1).length()), loSlow.group(1));

			loSimulator.type("s");
			assertEquals(0, loSimulator.waitForExit(5000));
			assertTrue(loSimulator.output().contains("SIMULATOR EXIT."));
		} // end try
	}

	/**
	 * A missing model file is reported; without keyboard or channel nothing keeps the program up.
	 */
	@Test
	void missingModelFileIsReported() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, null, "nothere.xml") )
		{
			assertEquals(0, loSimulator.waitForExit(20000));
			assertTrue(loSimulator.output().contains("File doesn't exist : nothere.xml"), loSimulator.output());
		} // end try
	}

	/**
	 * A model with an entity type no plugin has stops the program with the parser's message.
	 */
	@Test
	void unknownEntityTypeIsFatal() throws Exception
	{
		try( RunningSimulator loSimulator = new RunningSimulator(coDirectory, RunningSimulator.settings(KEYBOARD), model("unknown_type.xml")) )
		{
			assertEquals(1, loSimulator.waitForExit(20000));
			assertTrue(loSimulator.output().contains("Fatal error : "), loSimulator.output());
			assertTrue(loSimulator.output().contains("unknown_type.xml : Unknowed type or no plugin found for 'TRHEAD'"), loSimulator.output());
		} // end try
	}
} // end class
