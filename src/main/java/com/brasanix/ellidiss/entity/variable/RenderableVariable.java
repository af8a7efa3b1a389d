package com.brasanix.ellidiss.entity.variable;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a variable. No rendering is attached: it draws nothing.
 */
public class 
RenderableVariable extends DefaultRenderable<Variable>
{
	/**
	 * Constructor.
	 * 
	 * @param poVariable : the rendered variable
	 */
	public 
	RenderableVariable( Variable poVariable )
	{
		super(poVariable);
	}

}
