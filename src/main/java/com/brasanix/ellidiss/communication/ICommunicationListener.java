package com.brasanix.ellidiss.communication;

import java.util.EventListener;

/**
 * Receives each CommunicationEvent built by a channel.
 */
public interface ICommunicationListener extends EventListener
{
	/**
	 * Called when an event is received from the communication channel.
	 * 
	 * @param poEvent an event is received from the communication channel.
	 */
	public void onEventReceived(CommunicationEvent poEvent);
}
