package com.brasanix.ellidiss.entity.process;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a process. No rendering is attached: it draws nothing.
 */
public class 
RenderableProcess extends DefaultRenderable<Process>
{
	/**
	 * Constructor.
	 * 
	 * @param poProcess : the rendered process
	 */
	public 
	RenderableProcess( Process poProcess )
	{
		super(poProcess);
	}

}
