package com.brasanix.vagent.render.text;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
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
			for (IRenderableObject loObject : loScene.getObjects())
			{
				for (IRendering loRendering : loObject.getRenderings())
				{
					if (ViewportStreamTextDescriptor.VIEWPORT_TYPE.equals(loRendering.getType()))
					{
						loRendering.render(poContext);
					} // end if
				} // end for
			} // end for
		} // end if
	}
} // end class
