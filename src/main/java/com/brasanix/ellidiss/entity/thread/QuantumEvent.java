package com.brasanix.ellidiss.entity.thread;

import java.util.EventObject;

/**
 * Event fired by a thread about its quantum.
 */
public class 
QuantumEvent extends EventObject
{
	/**
	 * Fixed serial version id for Java serialization.
	 */
	static final long serialVersionUID=0;
	//
	//	Members
	//

	/**
	 * The moment this event occurs.
	 */
	public long clTick = 0;

	/**
	 * The thread's quantum.
	 */
	public int ciQuantum = 0;

	/**
	 * The thread's quantum duration.
	 */
	public int ciQuantumDuration = 0;

	//
	//	Constructor
	//

	/**
	 * Constructor.
	 * 
	 * @param poThread : the thread that fires the event
	 * @param plTick : the time when the event occurs
	 * @param piQuantum : the thread's quantum
	 * @param piQuantumDuration : the thread's quantum duration
	 */
	public 
	QuantumEvent(
			SimpleThread poThread,
			long	plTick,
			int		piQuantum,
			int		piQuantumDuration )
	{
		super(poThread);
		this.clTick				= plTick;
		this.ciQuantum			= piQuantum;
		this.ciQuantumDuration	= piQuantumDuration;
	}

}
