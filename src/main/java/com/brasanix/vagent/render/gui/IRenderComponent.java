package com.brasanix.vagent.render.gui;

/**
 * Component that shows the viewports of a container.
 */
public interface IRenderComponent
{
	/**
	 * @param poContainer the container whose viewports are shown
	 */
	public void setViewports(IViewportContainer poContainer);
} // end interface
