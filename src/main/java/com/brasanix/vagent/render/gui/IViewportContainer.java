package com.brasanix.vagent.render.gui;

import com.brasanix.vagent.render.ISceneViewport;

import java.util.List;

/**
 * Ordered set of viewports shown together by one render component.
 */
public interface IViewportContainer
{
	/**
	 * @param poBase class the component must be assignable to
	 * @return a new component of that class for the technologies of the viewports, or null
	 */
	public IRenderComponent createCompatibleComponent(Class<?> poBase);

	/**
	 * @return the viewports, from back to front (drawing order)
	 */
	public List<ISceneViewport> getViewports();
} // end interface
