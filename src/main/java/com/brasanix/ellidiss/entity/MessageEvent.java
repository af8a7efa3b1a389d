package com.brasanix.ellidiss.entity;

import java.util.EventObject;

/**
 * Event carrying a message fired by an entity.
 */
public class 
MessageEvent extends EventObject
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

	public String cSMessage = "";

	//
	//	Constructor
	//

	/**
	 * Constructor.
	 * 
	 * @param poEntity : the entity that fires the event
	 * @param plTick : the time when the event occurs
	 * @param pSMessage : the message
	 */
	public 
	MessageEvent(
			Entity poEntity,
			long	plTick,
			String pSMessage )
	{
		// The event source is the entity that fired it.
		super(poEntity);
		this.clTick 	= plTick;
		// Stored as given; fireEvent passes its message unchanged, so it may be null.
		this.cSMessage  = pSMessage;

	}

}
