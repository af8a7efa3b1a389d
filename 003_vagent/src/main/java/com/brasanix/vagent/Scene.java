package com.brasanix.vagent;

import java.util.Collections;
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
	 * @return the objects in the order they were added; iterating sees the scene as it was when
	 *         the iteration began
	 */
	public List<IRenderableObject> getObjects()
	{
		return Collections.unmodifiableList(coObjects);
	}
} // end class
