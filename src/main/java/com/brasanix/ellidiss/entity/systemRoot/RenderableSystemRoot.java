package com.brasanix.ellidiss.entity.systemRoot;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of the system root. No rendering is attached: it draws nothing.
 */
public class 
RenderableSystemRoot extends DefaultRenderable<SystemRoot>
{
	/**
	 * Constructor.
	 * 
	 * @param poRoot : the rendered system root
	 */
	public 
	RenderableSystemRoot( SystemRoot poRoot )
	{
		super(poRoot);
	}

}
