package com.brasanix.ellidiss.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanix.ellidiss.RunningSimulator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program driven as a client drives it: configuration.xml switches a channel on, the commands
 * of each issue item go as text over a loopback socket (or named pipes) and the replies are read
 * back as text.
 */
class ChannelsTest
{
	/** Longest wait for one reply or event, in ms. */
	private static final long TIMEOUT = 15000;

	/** Host of the socket channel, given in the settings. */
	private static final String HOST = "127.0.0.1";

	/** Id of the process of the test models, parent of their threads. */
	private static final String PROC = "root.sys.proc.";

	@TempDir
	Path coDir;

	/**
	 * Text lines read from a stream by a thread of their own: a line ends with the separator byte,
	 * and its trailing CR and LF are dropped.
	 */
	private static class Lines
	{
		private final BlockingQueue<String> coLines = new LinkedBlockingQueue<String>();

		Lines(InputStream poIn, int piSeparator)
		{
			Thread loReader = new Thread(() -> {
				ByteArrayOutputStream loLine = new ByteArrayOutputStream();
				try
				{
					for( int liByte; (liByte = poIn.read()) != -1; )
					{
						if( liByte == piSeparator )
						{
							coLines.add(loLine.toString(StandardCharsets.US_ASCII).replaceAll("[\r\n]+$", ""));
							loLine.reset();
						} else {
							loLine.write(liByte);
						} // end if
					} // end for
				} catch( IOException leException ) { // closed
				}
			});
			loReader.setDaemon(true);
			loReader.start();
		}

		/**
		 * @return the next line
		 */
		String next() throws InterruptedException
		{
			String lSLine = coLines.poll(TIMEOUT, TimeUnit.MILLISECONDS);
			assertTrue(lSLine != null, "no line within " + TIMEOUT + " ms");
			return lSLine;
		}

		/**
		 * Skips lines up to the first one holding the text.
		 * @return the lines read, the one holding the text last
		 */
		String await(String pSText) throws InterruptedException
		{
			StringBuilder loRead = new StringBuilder();
			long llEnd = System.currentTimeMillis() + TIMEOUT;
			for( String lSLine = ""; !lSLine.contains(pSText); )
			{
				lSLine = coLines.poll(llEnd - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				assertTrue(lSLine != null, "'" + pSText + "' not read within " + TIMEOUT + " ms, after:\n" + loRead);
				loRead.append(lSLine).append('\n');
			} // end for
			return loRead.toString();
		}
	} // end class

	/**
	 * A client of the socket channel: connected to the data, acknowledge and command ports, in this
	 * order, as soon as the program listens.
	 */
	private static class SocketClient implements AutoCloseable
	{
		final Socket coData, coAcknowledge, coCommand;
		final Lines  coEvents, coReplies;

		SocketClient(int[] paiPorts) throws Exception
		{
			coData        = connect(paiPorts[1]);
			coAcknowledge = connect(paiPorts[2]);
			coCommand     = connect(paiPorts[0]);
			coEvents      = new Lines(coData.getInputStream(), '\n');
			coReplies     = new Lines(coAcknowledge.getInputStream(), '\n');

			// Replies written before the acknowledge client is taken in are lost: probe until one
			// comes back, then skip the replies to the earlier probes.
			for( int i = 0; ; i++ )
			{
				send("ready" + i);
				String lSLine = coReplies.coLines.poll(300, TimeUnit.MILLISECONDS);
				if( lSLine != null )
				{
					if( !lSLine.endsWith("(ready" + i + ").") )
						coReplies.await("(ready" + i + ").");
					break;
				} // end if
				assertTrue(i < 50, "the simulator never replied");
			} // end for
		}

		private static Socket connect(int piPort) throws Exception
		{
			for( long llEnd = System.currentTimeMillis() + TIMEOUT; ; Thread.sleep(100) )
			{
				try
				{
					return new Socket(HOST, piPort);
				} catch( IOException leException ) {
					if( System.currentTimeMillis() > llEnd )
						throw leException;
				} // end try catch
			} // end for
		}

		/**
		 * Sends a command, ended by CR LF.
		 */
		void send(String pSCommand) throws IOException
		{
			coCommand.getOutputStream().write((pSCommand + "\r\n").getBytes(StandardCharsets.US_ASCII));
		}

		/**
		 * @return the next reply, after sending the command
		 */
		String ack(String pSCommand) throws Exception
		{
			send(pSCommand);
			return coReplies.next();
		}

		/**
		 * @return the current tick
		 */
		long tick() throws Exception
		{
			String lSReply = ack("get_current_tick");
			assertTrue(lSReply.matches("Current tick : \\d+"), lSReply);
			return Long.parseLong(lSReply.substring("Current tick : ".length()));
		}

		/**
		 * Resumes: a 'simulator r' is answered only once the pause is reached, which may be a step
		 * after the reply that asks for it. Each try is followed by a probe, answered after it.
		 * Returns once the tick moves on.
		 */
		void resume() throws Exception
		{
			for( int i = 0; ; i++ )
			{
				send("simulator r");
				String lSReply = ack("get_timetick");
				if( "Resume OK".equals(lSReply) )
					break;
				assertTrue(lSReply.startsWith("time between tick : "), lSReply);
				assertTrue(i < 100, "never resumed");
				Thread.sleep(50);
			} // end for
			assertTrue(coReplies.next().startsWith("time between tick : "));
			long llTick = tick();
			for( int i = 0; tick() == llTick; i++ )
			{
				assertTrue(i < 100, "the tick does not move");
				Thread.sleep(20);
			} // end for
		}

		@Override
		public void close() throws IOException
		{
			coCommand.close();
			coAcknowledge.close();
			coData.close();
		}
	} // end class

	/**
	 * @return three free loopback ports: command, data, acknowledge
	 */
	private static int[] freePorts() throws IOException
	{
		int[] laiPorts = new int[3];
		ServerSocket[] laoSockets = new ServerSocket[3];
		for( int i = 0; i < 3; i++ )
		{
			laoSockets[i] = new ServerSocket(0, 1, InetAddress.getByName(HOST));
			laiPorts[i] = laoSockets[i].getLocalPort();
		} // end for
		for( ServerSocket loSocket : laoSockets )
		{
			loSocket.close();
		} // end for
		return laiPorts;
	}

	/**
	 * Copies a test model into the working directory.
	 */
	private String model(String pSName) throws Exception
	{
		Files.copy(Paths.get(RunningSimulator.model(pSName)), coDir.resolve(pSName));
		return pSName;
	}

	/**
	 * Starts the program with the socket channel on the ports, the other settings and the command
	 * line.
	 */
	private RunningSimulator start(int[] paiPorts, String pSOtherSettings, String... paSArgs) throws IOException
	{
		return new RunningSimulator(coDir, RunningSimulator.settings(pSOtherSettings
				+ "<communication><socket><host>" + HOST + "</host>"
				+ "<port_command>" + paiPorts[0] + "</port_command>"
				+ "<port_data>" + paiPorts[1] + "</port_data>"
				+ "<port_acknowledge>" + paiPorts[2] + "</port_acknowledge></socket></communication>"), paSArgs);
	}

	/**
	 * @return the reply to 'simulator v': name, version and build of the software descriptor
	 */
	private static String version() throws IOException
	{
		try( InputStream loIn = ChannelsTest.class.getResourceAsStream("/META-INF/version/softwaredescriptor.xml") )
		{
			String lSDescriptor = new String(loIn.readAllBytes(), StandardCharsets.UTF_8);
			return lSDescriptor.replaceAll("(?s).*name=\"([^\"]*)\".*<version>(.*)</version>.*<build>(.*)</build>.*", "$1 $2 $3");
		}
	}

	@Test
	void runControlLoadsWithoutAModelOnTheCommandLineAndTheConsoleFollowsTheLoadedModel() throws Exception
	{
		int[] laiPorts = freePorts();
		model("channels_ports.xml");
		model("channels_pair.xml");
		try( RunningSimulator loSimulator = start(laiPorts, "", "-pause", "20");
			 SocketClient loClient = new SocketClient(laiPorts) )
		{
			assertEquals(version(), loClient.ack("simulator v"));
			// Nothing to boot: no reply, and no 'Boot OK' left for the next load.
			loClient.send("simulator b");
			assertEquals("load failed (missing.xml).", loClient.ack("simulator l missing.xml"));
			loClient.coEvents.await("Simulator error : File doesn't exist : missing.xml");
			assertEquals("load OK (channels_ports.xml).", loClient.ack("simulator l channels_ports.xml"));
			assertEquals("Send a 'simulator r' command to restart simulator.", loClient.coReplies.next());
			loClient.resume();
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "prod");
			assertEquals("Pause OK", loClient.ack("simulator p"));

			// Another model: the console shows its threads.
			assertEquals("load OK (channels_pair.xml).", loClient.ack("simulator l channels_pair.xml"));
			assertEquals("Send a 'simulator r' command to restart simulator.", loClient.coReplies.next());
			loClient.resume();
			loSimulator.waitFor(PROC + "fast ", TIMEOUT);
			// Only the loaded model's threads follow a tick change.
			assertEquals("Change current tick OK : 100", loClient.ack("set_current_tick 100"));
			loSimulator.waitFor("thread:fast", TIMEOUT);
			for( long llTick = loClient.tick(); loClient.tick() < llTick + 2; )
				Thread.sleep(20);
			assertFalse(loSimulator.output().contains("thread:prod"), loSimulator.output());

			// A missing file is not loaded: the boot reloads the last file that was.
			assertEquals("load failed (missing.xml).", loClient.ack("simulator l missing.xml"));
			assertEquals("Boot OK", loClient.ack("simulator b"));
			assertEquals("Send a 'simulator r' command to restart simulator.", loClient.coReplies.next());
			loClient.resume();
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "slow");

			assertEquals("Exit simulator", loClient.ack("simulator e"));
			assertEquals(0, loSimulator.waitForExit(TIMEOUT));
		}
	}

	@Test
	void stimuliReachInPortsOutPortsAndDevicesAndUnknownEntitiesAreAnswered() throws Exception
	{
		int[] laiPorts = freePorts();
		try( RunningSimulator loSimulator = start(laiPorts, "", "-pause", "20", model("channels_ports.xml"));
			 SocketClient loClient = new SocketClient(laiPorts) )
		{
			// The channels open before the model loads.
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "prod");
			loClient.send("dataport " + PROC + "cons.dIn 42");
			loClient.coEvents.await("PORT dataportin []->[42] " + PROC + "cons.dIn");
			// The dataport that worked got no reply: the next one is the bad dataport's.
			assertEquals("Unknown dataport : " + PROC + "cons.none", loClient.ack("dataport " + PROC + "cons.none 1"));

			// Three values queued at once: each one dispatches a job, the last one empties the queue.
			for( int i = 7; i <= 9; i++ )
				loClient.send("eventdataport " + PROC + "cons.edIn " + i);
			loClient.coEvents.await("PORT eventdataportin 1 3 []->[[7]] " + PROC + "cons.edIn");
			String lSJobs = loClient.coEvents.await("[[9]]->[] " + PROC + "cons.edIn");
			assertEquals(3, lSJobs.split("THREAD_DISPATCH " + PROC + "cons").length - 1, lSJobs);

			// An event on an in port dispatches its sporadic thread.
			loClient.send("eventport " + PROC + "cons.evIn");
			loClient.coEvents.await("PORT eventportin 1 3 []->[[!]] " + PROC + "cons.evIn");
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "cons");

			loClient.send("eventport " + PROC + "prod.evOut");
			loClient.coEvents.await("PORT_SEND0 1 " + PROC + "prod.evOut");
			loClient.coEvents.await("PORT eventportout []->[!] " + PROC + "prod.evOut");
			// Output time COMPLETION: the connected in port gets it ("?") once prod's job completes.
			loClient.coEvents.await("->[[?");

			// The device's out port sends at once to the consumer's in port (sent between two
			// ticks: a tick in progress may clear the port's value first).
			loClient.coEvents.await("PROCESS_END_TICK");
			loClient.send("device " + PROC + "sensor.out");
			loClient.coEvents.await("DEVICE " + PROC + "sensor.out");
			loClient.coEvents.await("->[[?");

			assertEquals("Unknown eventport : root.none", loClient.ack("eventport root.none"));
			assertEquals("Unknown Entity or not a Device : " + PROC + "cons.evIn", loClient.ack("device " + PROC + "cons.evIn"));
			assertFalse(loSimulator.output().contains("COMMUNICATION ERROR"), loSimulator.output());
		}
	}

	@Test
	void streamsCarryEventsErrorsAndTheStateChangesSubscribed() throws Exception
	{
		int[] laiPorts = freePorts();
		try( RunningSimulator loSimulator = start(laiPorts, "", "-pause", "20", model("channels_ports.xml"));
			 SocketClient loClient = new SocketClient(laiPorts) )
		{
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "prod");

			// prod never reads its in port: a second event overflows its queue of one.
			assertEquals("Send errors on", loClient.ack("send_error on"));
			loClient.send("eventport " + PROC + "prod.unread");
			loClient.coEvents.await("PORT eventportin 1 1 []->[[!]] " + PROC + "prod.unread");
			loClient.send("eventport " + PROC + "prod.unread");
			loClient.coEvents.await("SIMULATOR_ERROR_EventPortIn_SIZE_FIFO_ERROR " + PROC + "prod.unread");
			assertEquals("Send errors off", loClient.ack("send_error off"));

			assertEquals("Send state change " + PROC + "cons on", loClient.ack("send_state on " + PROC + "cons"));
			loClient.send("eventport " + PROC + "cons.evIn");
			loClient.coEvents.await(PROC + "cons [THREAD_STATE_SUSPENDED]->[THREAD_STATE_RUNNING]");
			assertEquals("Send all state changes on", loClient.ack("send_state on all"));
			loClient.coEvents.await(PROC + "prod [THREAD_STATE_SUSPENDED]->[THREAD_STATE_RUNNING]");
			assertEquals("Send all state changes off", loClient.ack("send_state off all"));
			assertEquals("Send state change " + PROC + "cons off", loClient.ack("send_state off " + PROC + "cons"));
			assertEquals("Send state changes of 'SimpleThread'", loClient.ack("send_state on SimpleThread"));
			assertEquals("Send state changes off", loClient.ack("send_state on nothing"));
			assertEquals("Send state changes off", loClient.ack("send_state off"));

			// send_event is a command (no reply): events sent while it is off never reach the stream.
			loClient.send("send_event off");
			loClient.send("dataport " + PROC + "cons.dIn 5");
			loClient.send("send_event on");
			loClient.send("dataport " + PROC + "cons.dIn 6");
			assertTrue(loClient.ack("get_timetick").startsWith("time between tick : "));
			assertFalse(loClient.coEvents.await("->[6] " + PROC + "cons.dIn").contains("->[5]"));
		}
	}

	@Test
	void timeIsSetReadAndPlannedCommandsRunAtTheirTick() throws Exception
	{
		int[] laiPorts = freePorts();
		try( RunningSimulator loSimulator = start(laiPorts, "", "-pause", "20", model("channels_ports.xml"));
			 SocketClient loClient = new SocketClient(laiPorts) )
		{
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "prod");
			assertEquals("Change time between tick OK : 30ms", loClient.ack("set_timetick 30"));
			assertEquals("time between tick : 30ms", loClient.ack("get_timetick"));
			assertTrue(loClient.ack("set_timetick fast").endsWith("unknown command or bad command syntax or bad context (set_timetick)."));

			long llTick = loClient.tick();
			assertEquals("Change current tick OK : " + (llTick + 5), loClient.ack("set_current_tick " + (llTick + 5)));
			assertEquals("Set Optimization OK : true", loClient.ack("set_optimization true"));
			assertEquals("Set Optimization NOK, unset option", loClient.ack("set_optimization yes"));

			long llPlanned = loClient.tick() + 20;
			assertEquals("get_current_tick now at tick=" + llPlanned, loClient.ack("get_current_tick tick=" + llPlanned + " now"));
			assertEquals("Current tick : " + llPlanned, loClient.coReplies.next());
			// The tick goes to the hybrid thread's next release (its protocol decides last), not back to 0.
			assertEquals("Change current tick OK : " + (llPlanned + 50), loClient.ack("set_current_tick " + (llPlanned + 50)));
			assertTrue(loClient.tick() >= llPlanned);
		}
	}

	@Test
	void entitiesArePortsAndDevicesAreListedPropertiesReadAndSetAndTheDisplayTuned() throws Exception
	{
		int[] laiPorts = freePorts();
		try( RunningSimulator loSimulator = start(laiPorts, "", "-pause", "20", model("channels_ports.xml"));
			 SocketClient loClient = new SocketClient(laiPorts) )
		{
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "prod");
			assertEquals("PORTS=<r><p n='" + PROC + "cons.dIn' t='DATA PORT IN'/><p n='" + PROC + "cons.edIn' t='EVENT DATA PORT IN'/>"
					+ "<p n='" + PROC + "cons.evIn' t='EVENT PORT IN'/><p n='" + PROC + "prod.evOut' t='EVENT PORT OUT'/>"
					+ "<p n='" + PROC + "prod.unread' t='EVENT PORT IN'/><p n='" + PROC + "sensor.out' t='EVENT PORT OUT'/></r>",
					loClient.ack("get_ports"));
			assertEquals("DEVICES=<r><d n='" + PROC + "sensor'><p n='" + PROC + "sensor.out' t='EVENT PORT OUT'/></d></r>",
					loClient.ack("get_devices"));

			// A device has the properties of a thread.
			for( String lSEntity : new String[] { "cons", "sensor" } )
			{
				loClient.send("get_entity_all_properties " + PROC + lSEntity);
				assertTrue(loClient.coEvents.await(PROC + lSEntity + " Dispatch").contains(" Period Priority UserPriority Deadline "));
			} // end for
			assertEquals("No entity found or bad entity name : root.none", loClient.ack("get_entity_all_properties root.none"));

			String lSHead = "PROPERTIES tick=\\d+ " + PROC + "cons";
			assertTrue(loClient.ack("get_entity_properties " + PROC + "cons Period Deadline").matches(lSHead + " Period 2 Deadline 20"));
			assertTrue(loClient.ack("set_entity_property " + PROC + "cons Deadline 15 CET 3").matches(lSHead));
			assertTrue(loClient.ack("get_entity_properties " + PROC + "cons Deadline CET").matches(lSHead + " Deadline 15 CET 3"));
			assertTrue(loClient.ack("set_entity_property " + PROC + "cons UserPriority 2.5").matches(lSHead));
			assertTrue(loClient.ack("get_entity_properties " + PROC + "cons UserPriority").matches(lSHead + " UserPriority 2.5"));
			assertTrue(loClient.ack("set_entity_property " + PROC + "cons Deadline x").matches(lSHead
					+ " no property found or bad property name or bad value for property : Deadline"));
			assertTrue(loClient.ack("get_entity_properties " + PROC + "cons nothing").matches(lSHead + " no property found or bad property name."));
			assertTrue(loClient.ack("set_entity_property " + PROC + "sensor Deadline 40").matches("PROPERTIES tick=\\d+ " + PROC + "sensor"));
			assertTrue(loClient.ack("get_entity_properties " + PROC + "sensor Period Deadline").matches("PROPERTIES tick=\\d+ " + PROC + "sensor Period 50 Deadline 40"));
			// The process has no processor: its empty name is left out.
			assertTrue(loClient.ack("get_entity_properties root.sys.proc ProcessorName SchedulingProtocol")
					.matches("PROPERTIES tick=\\d+ root.sys.proc SchedulingProtocol RATE_MONOTONIC_PROTOCOL"));

			assertEquals("display padding modified : 12", loClient.ack("set_text_display_padding 12"));
			assertTrue(loClient.ack("set_text_display_padding wide").endsWith("(set_text_display_padding)."));
			assertEquals("display exec unit modified : true", loClient.ack("set_text_display_exec_unit on"));
			loSimulator.waitFor("EventReceive : []", TIMEOUT);
			assertEquals("display exec unit modified : false", loClient.ack("set_text_display_exec_unit off"));
		}
	}

	/**
	 * Saves a file as an editor does: the new content replaces it at once, here dated piSave
	 * seconds later than now, so that each save is one change.
	 */
	private static void save(Path poFile, String pSContent, int piSave) throws IOException
	{
		Path loNew = poFile.resolveSibling(poFile.getFileName() + ".new");
		Files.writeString(loNew, pSContent);
		Files.setLastModifiedTime(loNew, FileTime.fromMillis(System.currentTimeMillis() + 1000L * piSave));
		Files.move(loNew, poFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	void savingTheModelRestartsTheSimulationEvenAfterABrokenSave() throws Exception
	{
		int[] laiPorts = freePorts();
		String lSModel = Files.readString(Paths.get(RunningSimulator.model("channels_pair.xml")));
		Path loFile = coDir.resolve("live.xml");
		Files.writeString(loFile, lSModel);
		try( RunningSimulator loSimulator = start(laiPorts, "<scheduler><auto_reload>true</auto_reload></scheduler>", "-pause", "20", "live.xml");
			 SocketClient loClient = new SocketClient(laiPorts) )
		{
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "slow");

			// A failed load leaves the reload without a reply and from tick 0, as after the
			// command-line load.
			assertEquals("load failed (missing.xml).", loClient.ack("simulator l missing.xml"));
			save(loFile, lSModel.replace("\"slow\"", "\"slower\""), 1);
			assertTrue(loClient.coEvents.await("THREAD_DISPATCH " + PROC + "slower").endsWith("tick=0 THREAD_DISPATCH " + PROC + "slower\n"));
			assertTrue(loClient.ack("get_timetick").startsWith("time between tick : "));

			// Cut after the first thread: its half-built tree must not stop the next reload.
			save(loFile, lSModel.substring(0, lSModel.indexOf("<entity type=\"THREAD\" name=\"slow\"")), 2);
			loClient.coEvents.await("Simulator error : reloading file error.");

			save(loFile, lSModel.replace("\"fast\"", "\"quick\""), 3);
			loClient.coEvents.await("THREAD_DISPATCH " + PROC + "quick");
			loSimulator.waitFor(PROC + "quick ", TIMEOUT);
		}
	}

	/**
	 * A port in use, the first one opened (data) or the last one (acknowledge): the channel gives
	 * up its other ports and the model runs on without it.
	 */
	@Test
	void aSocketPortInUseFreesTheOtherPortsAndTheModelRunsOn() throws Exception
	{
		int[] laiPorts = freePorts();
		String lSModel = model("channels_ports.xml");
		for( int liBusy : new int[] {1, 2} )
		{
			try( ServerSocket loBusy = new ServerSocket(laiPorts[liBusy], 1, InetAddress.getByName(HOST));
					RunningSimulator loSimulator = start(laiPorts, "", "-pause", "20", lSModel) )
			{
				String lSConsole = loSimulator.waitFor("Tick Process root.sys.proc : 5\n", TIMEOUT);
				assertTrue(lSConsole.contains("Communication error : Address already in use"), lSConsole);
				assertFalse(lSConsole.contains("Exception"), lSConsole);
				for( int i = 0; i < 3; i++ )
				{
					if( i != liBusy )
						new ServerSocket(laiPorts[i], 1, InetAddress.getByName(HOST)).close();
				} // end for
			} // end try
		} // end for
	}

	@Test
	void namedPipesCarryTheSameCommandsAndReplies() throws Exception
	{
		assertEquals(0, new ProcessBuilder("mkfifo", "sim.in", "sim.out").directory(coDir.toFile()).inheritIO().start().waitFor());
		try( RunningSimulator loSimulator = new RunningSimulator(coDir, RunningSimulator.settings(
				"<communication><pipe><read>sim.in</read><write>sim.out</write></pipe></communication>"),
				"-pause", "20", model("channels_ports.xml")) )
		{
			// The program opens its write pipe first, then reads commands from the other one.
			InputStream loIn = CompletableFuture.supplyAsync(() -> open(() -> new FileInputStream(coDir.resolve("sim.out").toFile())))
					.get(TIMEOUT, TimeUnit.MILLISECONDS);
			Lines loLines = new Lines(loIn, 0);
			try( OutputStream loOut = CompletableFuture.supplyAsync(() -> open(() -> new FileOutputStream(coDir.resolve("sim.in").toFile())))
					.get(TIMEOUT, TimeUnit.MILLISECONDS) )
			{
				// One write per command, each sent once the previous one is answered.
				loOut.write("simulator v\n".getBytes(StandardCharsets.US_ASCII));
				loLines.await(version());
				// The model loads once the pipes are open.
				loLines.await("THREAD_DISPATCH " + PROC + "prod");
				loOut.write("get_ports\n".getBytes(StandardCharsets.US_ASCII));
				loLines.await("PORTS=<r><p n='" + PROC + "cons.dIn' t='DATA PORT IN'/>");
				loOut.write(("eventport " + PROC + "cons.evIn\n").getBytes(StandardCharsets.US_ASCII));
				loLines.await("THREAD_DISPATCH " + PROC + "cons");
				loOut.write("simulator x\n".getBytes(StandardCharsets.US_ASCII));
				loLines.await("unknown command or bad command syntax or bad context (simulator x).");
				loOut.write("simulator p\n".getBytes(StandardCharsets.US_ASCII));
				loLines.await("Pause OK");
			}
			// Paused, with no writer on its read pipe, the program waits for the next writer without
			// using the processor, then reads its commands.
			ProcessHandle loProgram = ProcessHandle.current().children().findFirst().get();
			Duration loCpu = loProgram.info().totalCpuDuration().get();
			Thread.sleep(2000);
			loCpu = loProgram.info().totalCpuDuration().get().minus(loCpu);
			assertTrue(loCpu.toMillis() < 500, loCpu + " of processor time in 2 s");
			try( OutputStream loOut = CompletableFuture.supplyAsync(() -> open(() -> new FileOutputStream(coDir.resolve("sim.in").toFile())))
					.get(TIMEOUT, TimeUnit.MILLISECONDS) )
			{
				loOut.write("simulator r\n".getBytes(StandardCharsets.US_ASCII));
				loLines.await("Resume OK");
			}
		}
	}

	/** Opening a named pipe: it blocks until the other end opens. */
	private interface PipeOpener<T>
	{
		T open() throws IOException;
	}

	private static <T> T open(PipeOpener<T> poOpener)
	{
		try
		{
			return poOpener.open();
		} catch( IOException leException ) {
			throw new IllegalStateException(leException);
		}
	}
} // end class
