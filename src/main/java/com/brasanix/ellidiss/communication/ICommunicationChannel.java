package com.brasanix.ellidiss.communication;

import java.io.IOException;

/**
 * Source of CommunicationEvent objects. Every listener added here is told of each incoming message
 * until it is removed. writeAcknowledge differs from writeMessage by waiting for an
 * acknowledgement.
 */
public interface ICommunicationChannel
{
	/**
	 * Starts the communication.
	 */
	public void startCommunication();

	/**
	 * Writes a message to the communication channel.
	 *
	 * @param pSMessage the message to send to the communication channel.
	 */
	public void writeMessage(String pSMessage) throws IOException;

	/**
	 * Writes and wait ack a message to the communication channel.
	 *
	 * @param pSMessage the message to send to the communication channel.
	 */
	public void writeAcknowledge(String pSMessage) throws IOException;

	/**
	 * Adds a new listener on the communication channel.
	 *
	 * @param poListener a new listener on the communication channel.
	 */
	public void addCommunicationListener(ICommunicationListener poListener);

	/**
	 * Removes a listener from the communication channel.
	 * 
	 * @param poListener a listener on the communication channel.
	 */
	public void removeCommunicationListener(ICommunicationListener poListener);
	
	/**
	 * Pause communication.
	 */
	public void pauseCommunication();
	
	/**
	 * Resume communication.
	 */
	public void resumeCommunication();
}
