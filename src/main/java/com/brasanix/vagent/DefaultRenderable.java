package com.brasanix.vagent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renderable object that wraps the data it shows and holds its renderings.
 * @param <T> type of the data shown
 */
public class DefaultRenderable<T> implements IRenderableObject
{
	private final T coInternalData;
	private final List<IRendering> coRenderings = new CopyOnWriteArrayList<IRendering>();

	/**
	 * @param poInternalData the data shown
	 */
	public DefaultRenderable(T poInternalData)
	{
		coInternalData = poInternalData;
	}

	/**
	 * @param poRendering rendering added after the others
	 */
	public void attachRendering(IRendering poRendering)
	{
		coRenderings.add(poRendering);
	}

	/**
	 * @return the data shown
	 */
	public T getInternalData()
	{
		return coInternalData;
	}

	public List<IRendering> getRenderings()
	{
		return Collections.unmodifiableList(coRenderings);
	}
} // end class
