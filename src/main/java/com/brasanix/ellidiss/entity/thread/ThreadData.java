/*
 * Pairs a thread with a mutable active flag; the one-argument constructor marks it active.
 */
package com.brasanix.ellidiss.entity.thread;

public class ThreadData
{
	public SimpleThread thread;
	public Boolean active;
	
	public ThreadData(SimpleThread thread )
	{
		this.thread = thread;
		this.active = true;
	}
	
	public ThreadData(SimpleThread thread, Boolean active )
	{
		this.thread = thread;
		this.active = active;
	}
}
