package com.brasanix.vagent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Objects shown by the viewports, kept in the order they were added. It may be changed while a
 * viewport reads it.
 */
public class Scene
{
	private final List<IRenderableObject> coObjects = new CopyOnWriteArrayList<IRenderableObject>();

	/**
	 * @param poObject object added after the others
	 */
	public void add(IRenderableObject poObject)
	{
		coObjects.add(poObject);
	}

	/**
	 * Removes every object.
	 */
	public void clear()
	{
		coObjects.clear();
	}

	/**
	 * Calls the renderings of a type of the objects, in the order the objects were added. The
	 * objects are those of the scene when the call begins.
	 * @param pSType type of the renderings called ("Text", "2D")
	 * @param poContext context given to each rendering
	 */
	public void render(String pSType, IRenderContext poContext)
	{
		for (IRenderableObject loObject : coObjects)
		{
			for (IRendering loRendering : loObject.getRenderings())
			{
				if (pSType.equals(loRendering.getType()))
				{
					loRendering.render(poContext);
				} // end if
			} // end for
		} // end for
	}
} // end class
