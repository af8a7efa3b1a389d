package com.brasanix.ellidiss.entity.resource;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a resource. No rendering is attached: it draws nothing.
 */
public class 
RenderableResource extends DefaultRenderable<SimpleResource>
{
	/**
	 * Constructor.
	 * 
	 * @param poResource : the rendered resource
	 */
	public 
	RenderableResource( SimpleResource poResource )
	{
		super(poResource);
	}

}
