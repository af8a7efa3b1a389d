package com.brasanix.ellidiss.entity.code;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a code. No rendering is attached: a code draws nothing.
 */
public class 
RenderableCode extends DefaultRenderable<Code>
{
	/**
	 * Constructor.
	 * 
	 * @param poCode : the rendered code
	 */
	public 
	RenderableCode( Code poCode )
	{
		super(poCode);
	}

}
