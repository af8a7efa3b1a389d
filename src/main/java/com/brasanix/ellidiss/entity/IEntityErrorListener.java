package com.brasanix.ellidiss.entity;

import java.util.EventListener;

/**
 * Listener of the errors fired by an entity.
 */
public interface IEntityErrorListener 
extends EventListener 
{
	/**
	 * Receive an error fired by an entity.
	 * @param poEvent : the error event, its source is the entity in error
	 */
	void	onEntityError( EntityErrorEvent poEvent );
}
