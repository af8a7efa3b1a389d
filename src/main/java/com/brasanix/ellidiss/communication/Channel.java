package com.brasanix.ellidiss.communication;

import java.io.IOException;

import javax.swing.event.EventListenerList;

/**
 * Base class of the communication channels (sockets, named pipes). A channel is a thread that a
 * subclass may start to read its input; each message read is handed to fireReceiveEvent, which
 * gives it to the communication listeners.
 */
public abstract class Channel extends Thread implements ICommunicationChannel
{
	/**
	 * The communication listeners.
	 */
	protected final EventListenerList coListeners = new EventListenerList();

	/**
	 * Default constructor.
	 */
	public Channel()
	{
		super();
	} // end CTor

	/**
	 * Open the channel.
	 */
	@Override
	public abstract void startCommunication();

	/**
	 * Write a message to the channel.
	 * @param pSMessage : the message
	 */
	@Override
	public abstract void writeMessage(String pSMessage) throws IOException;

	/**
	 * Write a reply to a command. A channel without an acknowledge stream writes it as a message.
	 * @param pSMessage : the reply
	 */
	@Override
	public void writeAcknowledge(String pSMessage) throws IOException
	{
		writeMessage(pSMessage);
	}

	/**
	 * Hold the outgoing data. A channel that cannot hold it does nothing.
	 */
	@Override
	public void pauseCommunication()
	{
	}

	/**
	 * Release the outgoing data held by pauseCommunication.
	 */
	@Override
	public void resumeCommunication()
	{
	}

	@Override
	public void addCommunicationListener(ICommunicationListener poListener)
	{
		this.coListeners.add(ICommunicationListener.class, poListener);
	}

	@Override
	public void removeCommunicationListener(ICommunicationListener poListener)
	{
		this.coListeners.remove(ICommunicationListener.class, poListener);
	}

	/**
	 * Give a message read from the channel to the communication listeners, in the calling thread.
	 * @param pSMessage : the message
	 */
	protected void fireReceiveEvent(String pSMessage)
	{
		// Guaranteed to return a non-null array
		Object[] laoListeners = this.coListeners.getListenerList();
		CommunicationEvent loEvent = null;

		// (class, listener) pairs, walked backwards; all listeners share one event.
		for (int i = laoListeners.length - 2; i >= 0; i -= 2)
		{
			if (laoListeners[i] == ICommunicationListener.class)
			{
				if (loEvent == null)
					loEvent = new CommunicationEvent(this, pSMessage);
				((ICommunicationListener) laoListeners[i + 1]).onEventReceived(loEvent);
			} // end if
		} // end for
	} // end fireReceiveEvent
} // end class
