package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.parser.ModelFiles;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The period check of a hybrid thread, which an aperiodic thread does not have.
 */
class HybridTest
{
	@TempDir
	Path coDir;

	/** The started system, stopped after the test so that its units leave the scheduler. */
	private Entity coSystem;

	@AfterEach
	void stop()
	{
		coSystem.stop();
	}

	@Test
	void jobLongerThanThePeriodIsAPeriodErrorForHybridOnly() throws Exception
	{
		ModelFiles.parse(coDir,
				ModelFiles.thread("h", "HYBRID", 2, 3, "")
				+ ModelFiles.thread("a", "APERIODIC", 2, 3, "<entity type=\"EVENT PORT IN\" name=\"in\"/>"));
		coSystem = Entity.getEntity("root.sys");
		coSystem.start();
		Process loProcess = (Process) Entity.getEntity("root.sys.proc");
		SimpleThread loHybrid = (SimpleThread) Entity.getEntity("root.sys.proc.h");
		SimpleThread loAperiodic = (SimpleThread) Entity.getEntity("root.sys.proc.a");
		// The hybrid thread is dispatched by its period, the aperiodic one by an event of its port.
		loAperiodic.getDispatchProtocol().onEventFromPort(
				new EventPortEvent(Entity.getEntity("root.sys.proc.a.in"), loAperiodic, "", null));

		// Three steps as the scheduler runs them: process begin, threads, process end.
		for (int liTick = 1; liTick <= 3; liTick++)
		{
			loProcess.beginTick();
			loHybrid.stateMachine();
			loAperiodic.stateMachine();
			loProcess.endTick();

			assertEquals(liTick, loHybrid.getRealDuration());
			assertEquals(liTick, loAperiodic.getRealDuration());
			assertEquals(liTick < 3 ? List.of() : List.of("Thread_PERIOD_ERROR"), loHybrid.getErrors());
			assertEquals(List.of(), loAperiodic.getErrors());
		} // end for
	}
} // end class
