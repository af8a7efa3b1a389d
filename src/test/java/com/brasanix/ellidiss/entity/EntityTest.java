/*
 * Checks the entity tree built from a parsed two-thread model: ids composed from parent ids,
 * lookups through the static Entity.getEntity and findEntityById, errors passed to listeners, and
 * tick notices to CPU listeners. Each test parses the model into its own temporary directory
 * through ModelFiles.parse, then reaches entities by full id. The scheduler's current tick is
 * shared global state, so the error test sets it and restores it in a finally block.
 */
package com.brasanix.ellidiss.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brasanix.ellidiss.entity.process.IProcessListener;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.ProcessEvent;
import com.brasanix.ellidiss.parser.ModelFiles;
import com.brasanix.vagent.Scheduler;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The entity tree of a parsed model: ids, lookups by id, errors.
 */
class EntityTest
{
	/** Thread t1 has an out port named "t2", as its sibling thread t2 is. */
	private static final String MODEL =
			ModelFiles.thread("t1", "PERIODIC", 5, 1, "<entity type=\"EVENT PORT OUT\" name=\"t2\"/>")
			+ ModelFiles.thread("t2", "PERIODIC", 5, 1, "<entity type=\"EVENT PORT IN\" name=\"x\"/>");

	@TempDir
	Path coDir;

	@Test
	void childIdsAreBuiltFromTheParentsAndLookupsFollowTheirOrder() throws Exception
	{
		// Threads t1 and t2 sit under root.sys.proc, so t1's out port named t2 gets the id
		// root.sys.proc.t1.t2, apart from thread t2.
		Entity loRoot = ModelFiles.parse(coDir, MODEL);
		Entity loT1 = Entity.getEntity("root.sys.proc.t1");
		Entity loT2 = Entity.getEntity("root.sys.proc.t2");
		Entity loPort = Entity.getEntity("root.sys.proc.t1.t2");

		assertEquals("t1", loT1.getName());
		assertSame(Entity.getEntity("root.sys.proc"), loT1.getParent());
		assertEquals("THREAD", loT2.getType());
		assertEquals("EVENT PORT OUT", loPort.getType());

		// Full id first, then a child's name, then <ancestor id>.<id> from the nearest ancestor.
		assertSame(loT2, loT1.findEntityById("root.sys.proc.t2"));
		// A bare name resolves to t1's own child before the sibling thread of the same name.
		assertSame(loPort, loT1.findEntityById("t2"));
		// From main, no child is named t2, so the nearest ancestor t1 supplies its port.
		assertSame(loPort, Entity.getEntity("root.sys.proc.t1.main").findEntityById("t2"));
		// From port x, the nearest ancestor holding a t2 is the process, so the thread is found.
		assertSame(loT2, Entity.getEntity("root.sys.proc.t2.x").findEntityById("t2"));
		// x is a child of t2 only, so it is reachable from t1 neither by name nor through an
		// ancestor.
		assertNull(loT1.findEntityById("x"));

		// Id suffix under an entity: each level's children before any deeper one.
		assertSame(loT2, loT1.findEntityById(loRoot, "t2"));
		// The suffix t1.t2 only matches the port, one level deeper than thread t2.
		assertSame(loPort, loT1.findEntityById(loRoot, "t1.t2"));
	}

	@Test
	void addErrorReachesTheErrorListenersWithTheTick() throws Exception
	{
		ModelFiles.parse(coDir, MODEL);
		Entity loT1 = Entity.getEntity("root.sys.proc.t1");
		List<EntityErrorEvent> loEvents = new ArrayList<EntityErrorEvent>();
		loT1.addEntityErrorListener(loEvents::add);
		// Kept so that the finally block can put the shared tick back for the other tests.
		long llTick = Scheduler.getScheduler().getCurrentTick();

		try
		{
			Scheduler.getScheduler().setCurrentTick(7);
			// With a detail, the error text is the type, then " : ", then the detail.
			loT1.addError("Thread_DEADLINE_ERROR", "late");
			loT1.addError("Thread_PERIOD_ERROR");
		}
		finally
		{
			Scheduler.getScheduler().setCurrentTick(llTick);
		} // end try finally

		assertEquals(2, loEvents.size());
		assertSame(loT1, loEvents.get(0).getSource());
		// clTick holds the tick current at addError, 7 here.
		assertEquals(7, loEvents.get(0).clTick);
		assertEquals("Thread_DEADLINE_ERROR : late", loEvents.get(0).cSError);
		assertEquals("Thread_PERIOD_ERROR", loEvents.get(1).cSError);
		assertEquals(List.of("Thread_DEADLINE_ERROR : late", "Thread_PERIOD_ERROR"), loT1.getErrors());
	}

	@Test
	void aCpuListenerHearsTheBeginAndEndOfTheProcessTick() throws Exception
	{
		ModelFiles.parse(coDir, MODEL);
		Process loProcess = (Process)Entity.getEntity("root.sys.proc");
		List<String> loTicks = new ArrayList<String>();
		loProcess.addCPUListener(new IProcessListener()
		{
			public void onBeginTick(ProcessEvent poEvent) { loTicks.add("begin"); }
			public void onEndTick(ProcessEvent poEvent) { loTicks.add("end"); }
			public void onBeginEntityExecUnit(EntityEvent poEvent) { }
			public void onEndEntityExecUnit(EntityEvent poEvent) { }
			public void onEntity(EntityEvent poEvent) { }
		});

		// Called directly, without the scheduler running, so each call gives exactly one notice,
		// in this order.
		loProcess.beginTick();
		loProcess.endTick();

		assertEquals(List.of("begin", "end"), loTicks);
	}
} // end class
