package com.brasanix.ellidiss.entity;

import java.util.EventObject;

/**
 * Event carrying an error raised by an entity.
 */
public class 
EntityErrorEvent extends EventObject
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
	 * The error text, as given to fireError.
	 */
	public String cSError = "";

	//
	//	Constructor
	//

	/**
	 * Constructor.
	 * 
	 * @param poEntity : the entity in error
	 * @param plTick : the time when the error occurs
	 * @param pSError : the error
	 */
	public 
	EntityErrorEvent(
			Entity poEntity,
			long	plTick,
			String pSError )
	{
		super(poEntity);
		this.clTick 	= plTick;
		this.cSError	= pSError;
	}

}
