package com.brasanix.ellidiss.entity.process;

import com.brasanix.ellidiss.entity.IEntityListener;

/**
 * Listener of the tick events of a process, added with addCPUListener.
 */
public interface IProcessListener 
extends IEntityListener 
{
	/**
	 * A tick of the process begins.
	 * @param poEvent : the event, its source is the process
	 */
	void	onBeginTick( ProcessEvent poEvent );

	/**
	 * A tick of the process ends.
	 * @param poEvent : the event, its source is the process
	 */
	void	onEndTick( ProcessEvent poEvent );
}
