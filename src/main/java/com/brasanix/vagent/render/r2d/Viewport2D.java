package com.brasanix.vagent.render.r2d;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scene;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.spi.Viewport2DDescriptor;

/**
 * Viewport drawing the "2D" renderings of its scene on the graphics of the render context.
 */
public class Viewport2D implements ISceneViewport
{
	private volatile Scene coScene;

	public void setScene(Scene poScene)
	{
		coScene = poScene;
	}

	/**
	 * Calls the "2D" renderings of the scene's objects, in the order the objects were added.
	 */
	public void render(IRenderContext poContext)
	{
		Scene loScene = coScene;

		if (loScene != null)
		{
			loScene.render(Viewport2DDescriptor.VIEWPORT_TYPE, poContext);
		} // end if
	}
} // end class
