package com.brasanix.ellidiss.entity.connection;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a connection. No rendering is attached: a connection draws nothing.
 */
public class 
RenderableConnection extends DefaultRenderable<Connection>
{
	/**
	 * Constructor.
	 * 
	 * @param poConnection : the rendered connection
	 */
	public 
	RenderableConnection( Connection poConnection )
	{
		super(poConnection);
	}

}
