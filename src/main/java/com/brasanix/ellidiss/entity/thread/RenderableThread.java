package com.brasanix.ellidiss.entity.thread;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a thread. Its "Text" rendering draws the thread's chronogram line.
 */
public class 
RenderableThread extends DefaultRenderable<SimpleThread>
{
	/**
	 * The chronogram rendering attached to this object.
	 */
	protected final ChronogramTextRendering coChronogramRendering;

	/**
	 * Constructor: attaches a chronogram text rendering.
	 * 
	 * @param poThread : the rendered thread
	 */
	public 
	RenderableThread( SimpleThread poThread )
	{
		super(poThread);
		this.coChronogramRendering = new ChronogramTextRendering(this);
		attachRendering(this.coChronogramRendering);
	}

	/**
	 * @return the chronogram drawn so far, one character per render, oldest first
	 */
	public String
	getChronogramText()
	{
		return this.coChronogramRendering.getChronogram().toString();
	}

}
