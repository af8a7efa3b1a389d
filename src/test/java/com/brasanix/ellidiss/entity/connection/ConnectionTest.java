package com.brasanix.ellidiss.entity.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Sporadic;
import com.brasanix.ellidiss.parser.ModelFiles;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Events sent on an out port reach, through a connection, the in port of another thread.
 */
class ConnectionTest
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

	/** A connection from an out port to an in port, as a model writes it. */
	private static String connection(String pSName, String pSSource, String pSDestination)
	{
		return "<entity type=\"CONNECTION\" name=\"" + pSName + "\">"
				+ "<property name=\"source\" value=\"" + pSSource + "\"/>"
				+ "<property name=\"destination\" value=\"" + pSDestination + "\"/></entity>";
	}

	@Test
	void sentEventReachesTheConnectedInPortAndDispatchesItsThread() throws Exception
	{
		ModelFiles.parse(coDir,
				ModelFiles.thread("prod", "PERIODIC", 10, 1,
						"<entity type=\"EVENT PORT OUT\" name=\"now\"><property name=\"Output_Time\" value=\"start\"/></entity>"
						+ "<entity type=\"EVENT PORT OUT\" name=\"later\"/>")
				+ ModelFiles.thread("cons", "SPORADIC", 10, 2, "<entity type=\"EVENT PORT IN\" name=\"in\"/>")
				+ connection("c_now", "root.sys.proc.prod.now", "root.sys.proc.cons.in")
				+ connection("c_later", "prod.later", "cons.in"));
		coSystem = Entity.getEntity("root.sys");
		coSystem.start();
		EventPortOut loNow = (EventPortOut) Entity.getEntity("root.sys.proc.prod.now");
		EventPortOut loLater = (EventPortOut) Entity.getEntity("root.sys.proc.prod.later");
		EventPortIn loIn = (EventPortIn) Entity.getEntity("root.sys.proc.cons.in");
		SimpleThread loCons = (SimpleThread) Entity.getEntity("root.sys.proc.cons");

		// Output time COMPLETION (the default) holds the event until the sender completes.
		loLater.enable("!");
		assertEquals(List.of(), loIn.getBufferedParameters());
		assertEquals(EThreadState.THREAD_STATE_SUSPENDED, loCons.getState());

		// START sends at once: "!" arrives as "?", the thread is dispatched by the port and
		// keeps the value, which the port then gives up.
		loNow.enable("!");
		assertEquals(EThreadState.THREAD_STATE_RUNNING, loCons.getState());
		assertSame(loIn, ((Sporadic) loCons.getDispatchProtocol()).getDispatcherEventEntity());
		assertEquals(List.of("?"), loCons.getStoredPortInValue("root.sys.proc.cons.in"));
		assertEquals(List.of(), loIn.getBufferedParameters());

		// Any other value goes through unchanged.
		loLater.fireEventPort("7");
		assertEquals(List.of("7"), loIn.getBufferedParameters());
	}
} // end class
