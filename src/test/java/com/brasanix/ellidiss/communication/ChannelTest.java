package com.brasanix.ellidiss.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * What the base channel does for its subclasses: received text to listeners, replies as messages.
 */
class ChannelTest
{
	@Test
	void receivedTextReachesListenersAsCommandsAndAcknowledgesAreWrittenAsMessages() throws Exception
	{
		List<String> loWritten = new ArrayList<String>();
		List<CommunicationEvent> loReceived = new ArrayList<CommunicationEvent>();
		Channel loChannel = new Channel()
		{
			@Override
			public void startCommunication()
			{
			}

			@Override
			public void writeMessage(String pSMessage)
			{
				loWritten.add(pSMessage);
			}
		};
		loChannel.addCommunicationListener(loReceived::add);

		loChannel.fireReceiveEvent("simulator tick=12 p");
		loChannel.fireReceiveEvent("eventport root.sys.proc.t.in");
		loChannel.writeAcknowledge("Resume OK");

		assertEquals(2, loReceived.size());
		CommunicationEvent loPlanned = loReceived.get(0);
		assertSame(loChannel, loPlanned.getSource());
		// The tick token is taken out of the command, which is then classified.
		assertEquals("simulator p", loPlanned.getMessage());
		assertEquals(12L, loPlanned.getTick());
		assertTrue(loPlanned.isPauseCmd());
		assertTrue(loReceived.get(1).isModelCmd());
		assertEquals(List.of("Resume OK"), loWritten);
	}
} // end class
