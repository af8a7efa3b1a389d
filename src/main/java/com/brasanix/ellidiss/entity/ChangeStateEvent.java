package com.brasanix.ellidiss.entity;

import java.util.EventObject;

/**
 * State change of an entity, given to its IChangeStateListeners.
 */
public class ChangeStateEvent extends EventObject
{
	static final long serialVersionUID = 0;
	public long 	  clTick     = 0;
	public String     cSOldState = "";
	public String     cSNewState = "";
	public String     cSMessage  = null;

	/**
	 * The source is the entity that changed; the tick is the scheduler's current tick when the
	 * event was fired.
	 */
	public ChangeStateEvent(Entity poEntity, long plTick, String pSOldState, String pSNewState)
	{
		super(poEntity);
		clTick     = plTick;
		cSOldState = pSOldState;
		cSNewState = pSNewState;
	}

	/**
	 * Same as the 4-argument constructor, with a message that replaces the entity id in the
	 * reported text; null keeps the id.
	 */
	public ChangeStateEvent(Entity poEntity, long plTick, String pSOldState, String pSNewState, String pSMessage)
	{
		this(poEntity, plTick, pSOldState, pSNewState);
		cSMessage = pSMessage;
	}
}
