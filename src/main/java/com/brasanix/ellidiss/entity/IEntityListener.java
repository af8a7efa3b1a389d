package com.brasanix.ellidiss.entity;

import java.util.EventListener;

/**
 * Listener of the events an entity fires to the listeners added with addEntityListener.
 */
public interface IEntityListener 
extends EventListener 
{
	/**
	 * An execution unit of the entity begins.
	 * @param poEvent : the event, its source is the entity
	 */
	void	onBeginEntityExecUnit( EntityEvent poEvent );

	/**
	 * An execution unit of the entity is over.
	 * @param poEvent : the event, its source is the entity
	 */
	void	onEndEntityExecUnit( EntityEvent poEvent );

	/**
	 * The entity fires an event about itself.
	 * @param poEvent : the event, its source is the entity
	 */
	void	onEntity( EntityEvent poEvent );
}
