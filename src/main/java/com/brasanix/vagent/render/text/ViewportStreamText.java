package com.brasanix.vagent.render.text;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scene;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.spi.ViewportStreamTextDescriptor;

/**
 * Viewport drawing the "Text" renderings of its scene on the Writer of the render context.
 */
public class ViewportStreamText implements ISceneViewport
{
	private volatile Scene coScene;

	public void setScene(Scene poScene)
	{
		coScene = poScene;
	}

	/**
	 * Calls the "Text" renderings of the scene's objects, in the order the objects were added.
	 */
	public void render(IRenderContext poContext)
	{
		Scene loScene = coScene;

		if (loScene != null)
		{
			loScene.render(ViewportStreamTextDescriptor.VIEWPORT_TYPE, poContext);
		} // end if
	}
} // end class
