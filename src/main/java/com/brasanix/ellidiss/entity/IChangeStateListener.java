package com.brasanix.ellidiss.entity;

import java.util.EventListener;

public interface IChangeStateListener 
extends EventListener 
{    
	/**
	 * Receives the old and new state texts and a message that may be null.
	 */
	void	changeState( ChangeStateEvent	loEvent );

	/**
	 * Receive a message event fired by an entity.
	 * @param loEvent : the even to report.
	 */
	void	sendEvent( MessageEvent loEvent );
}
