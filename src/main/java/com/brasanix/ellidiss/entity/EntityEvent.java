package com.brasanix.ellidiss.entity;

import java.util.EventObject;

/**
 * Event fired by an entity to its entity listeners: an execution unit begins or ends, or the
 * entity signals itself.
 */
public class 
EntityEvent extends EventObject
{
	/**
	 * Fixed serial version id for Java serialization.
	 */
	static final long serialVersionUID=0;

	//
	//	Constructor
	//

	/**
	 * Constructor.
	 * 
	 * @param poEntity : the entity that fires the event
	 */
	public 
	EntityEvent( Entity poEntity )
	{
		super(poEntity);
	}

}
