package com.brasanix.ellidiss.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * What the base channel does for its subclasses: received text to listeners, replies as messages;
 * and the commands the simulator hands over to the communication.
 */
class ChannelTest
{
	/**
	 * @return a channel whose messages go to the collection
	 */
	private static Channel writingTo(Collection<String> poWritten)
	{
		return new Channel()
		{
			@Override
			public void startCommunication()
			{
			}

			@Override
			public void writeMessage(String pSMessage)
			{
				poWritten.add(pSMessage);
			}
		};
	}

	@Test
	void receivedTextReachesListenersAsCommandsAndAcknowledgesAreWrittenAsMessages() throws Exception
	{
		List<String> loWritten = new ArrayList<String>();
		List<CommunicationEvent> loReceived = new ArrayList<CommunicationEvent>();
		Channel loChannel = writingTo(loWritten);
		loChannel.addCommunicationListener(loReceived::add);

		loChannel.fireReceiveEvent("simulator tick=12 p");
		loChannel.fireReceiveEvent("eventport root.sys.proc.t.in");
		loChannel.fireReceiveEvent("simulator version");
		loChannel.writeAcknowledge("Resume OK");

		assertEquals(3, loReceived.size());
		CommunicationEvent loPlanned = loReceived.get(0);
		assertSame(loChannel, loPlanned.getSource());
		// The tick token is taken out of the command, which is then classified.
		assertEquals("simulator p", loPlanned.getMessage());
		assertEquals(12L, loPlanned.getTick());
		assertTrue(loPlanned.isPauseCmd());
		assertTrue(loReceived.get(1).isModelCmd());
		assertTrue(loReceived.get(2).isVersionCmd());
		assertEquals(List.of("Resume OK"), loWritten);
	}

	/**
	 * Commands the simulator hands over (a planned boot or load) run each in a thread of its own:
	 * two handed over in a row both run.
	 */
	@Test
	void commandsHandedOverTogetherByTheSimulatorAllRun() throws Exception
	{
		BlockingQueue<String> loWritten = new LinkedBlockingQueue<String>();
		Channel loChannel = writingTo(loWritten);
		Communication.getInstance().addChannel(loChannel);

		Communication.getInstance().processSimulatorEventReceived(new CommunicationEvent(loChannel, "get_current_tick"));
		Communication.getInstance().processSimulatorEventReceived(new CommunicationEvent(loChannel, "get_current_tick"));

		assertEquals("Current tick : 0", loWritten.poll(5, TimeUnit.SECONDS));
		assertEquals("Current tick : 0", loWritten.poll(5, TimeUnit.SECONDS));
	}
} // end class
