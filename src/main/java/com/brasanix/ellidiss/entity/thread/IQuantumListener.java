package com.brasanix.ellidiss.entity.thread;

import java.util.EventListener;

/**
 * Listener of the quantum events of a thread.
 */
public interface IQuantumListener 
extends EventListener 
{
	/**
	 * Receive a quantum event.
	 * @param poEvent : the event, its source is the thread
	 */
	void	onQuantumDurationEvent( QuantumEvent poEvent );
}
