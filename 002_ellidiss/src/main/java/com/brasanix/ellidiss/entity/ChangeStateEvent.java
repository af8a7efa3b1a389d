package com.brasanix.ellidiss.entity;

import java.util.EventObject;

public class ChangeStateEvent extends EventObject
{
	static final long serialVersionUID = 0;
	public long 	  clTick     = 0;
	public String     cSOldState = "";
	public String     cSNewState = "";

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
}
