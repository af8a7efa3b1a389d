package com.brasanix.ellidiss.entity.process;

import java.util.EventObject;

/**
 * Event fired by a process when one of its ticks begins or ends.
 */
public class 
ProcessEvent extends EventObject
{
	/**
	 * Fixed serial version id for Java serialization.
	 */
	static final long serialVersionUID=0;
	//
	//	Members
	//

	/**
	 * The tick that begins or ends.
	 */
	public long clTick = 0;

	//
	//	Constructor
	//

	/**
	 * Constructor.
	 * 
	 * @param poProcess : the process that fires the event
	 * @param plTick : the tick that begins or ends
	 */
	public 
	ProcessEvent(
			Process poProcess,
			long	plTick )
	{
		super(poProcess);
		this.clTick = plTick;
	}

}
