package com.brasanix.vagent.render.gui;

import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.spi.Registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Viewport container. The viewports are drawn from back to front.
 */
public class ViewportContainer implements IViewportContainer
{
	private final List<ISceneViewport> coViewports = new CopyOnWriteArrayList<ISceneViewport>();

	/**
	 * Puts a viewport behind the others, so it is drawn first.
	 * @param poViewport a viewport created by the registry
	 * @return false, adding nothing, when the registry does not know the viewport or one of its
	 *         technologies is not available
	 */
	public boolean addViewportToBack(ISceneViewport poViewport)
	{
		Registry loRegistry = Registry.getRegistry();
		String[] laSTechnologies = loRegistry.getTechnologies(poViewport);

		if (laSTechnologies == null)
		{
			return false;
		} // end if

		for (String lSTechnology : laSTechnologies)
		{
			if (!loRegistry.isTechnologyAvailable(lSTechnology))
			{
				return false;
			} // end if
		} // end for

		coViewports.add(0, poViewport);
		return true;
	}

	/**
	 * Asks the registry for a component of the given class that supports the technologies of
	 * every viewport.
	 * @return the component, or null when there is no viewport or no such component
	 */
	public IRenderComponent createCompatibleComponent(Class<?> poBase)
	{
		if (coViewports.isEmpty())
		{
			return null;
		} // end if

		Registry loRegistry = Registry.getRegistry();
		List<String> loTechnologies = new ArrayList<String>();

		for (ISceneViewport loViewport : coViewports)
		{
			for (String lSTechnology : loRegistry.getTechnologies(loViewport))
			{
				if (!loTechnologies.contains(lSTechnology))
				{
					loTechnologies.add(lSTechnology);
				} // end if
			} // end for
		} // end for

		return loRegistry.createRenderComponent(poBase, loTechnologies.toArray(new String[0]));
	}

	public List<ISceneViewport> getViewports()
	{
		return Collections.unmodifiableList(coViewports);
	}
} // end class
