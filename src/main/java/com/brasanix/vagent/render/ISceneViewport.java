package com.brasanix.vagent.render;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scene;

/**
 * View of a scene: draws the renderings of its own type of the scene's objects.
 */
public interface ISceneViewport
{
	/**
	 * @param poScene the scene shown
	 */
	public void setScene(Scene poScene);

	/**
	 * Draws the scene once on the context.
	 * @param poContext the context given by the render component
	 */
	public void render(IRenderContext poContext);
} // end interface
