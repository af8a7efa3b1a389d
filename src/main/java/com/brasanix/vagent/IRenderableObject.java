package com.brasanix.vagent;

import java.util.List;

/**
 * Object of a scene, drawn by the renderings attached to it.
 */
public interface IRenderableObject
{
	/**
	 * @return the renderings attached, in the order they were attached
	 */
	public List<IRendering> getRenderings();
} // end interface
