package com.brasanix.ellidiss.entity.code;

import java.util.EventListener;

/**
 * Listener of the events fired by a code.
 */
public interface ICodeEventListener 
extends EventListener 
{
	/**
	 * Receive a code event.
	 * @param poEvent : the event, its source is the code
	 */
	void	onCodeEvent( CodeEvent poEvent );
}
