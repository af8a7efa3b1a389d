package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a multi-process slot. No rendering is attached: it draws nothing.
 */
public class 
RenderableMultiProcessSlot extends DefaultRenderable<MultiProcessSlot>
{
	/**
	 * Constructor.
	 * 
	 * @param poSlot : the rendered multi-process slot
	 */
	public 
	RenderableMultiProcessSlot( MultiProcessSlot poSlot )
	{
		super(poSlot);
	}

}
