package com.brasanix.ellidiss.entity.port.dataPort;

import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of a data port. No rendering is attached: it draws nothing.
 */
public class 
RenderableDataPort extends DefaultRenderable<DataPort>
{
	/**
	 * Constructor.
	 * 
	 * @param poDataPort : the rendered data port
	 */
	public 
	RenderableDataPort( DataPort poDataPort )
	{
		super(poDataPort);
	}

}
