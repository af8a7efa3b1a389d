package com.brasanix.vagent;

/**
 * One way of drawing a renderable object. A viewport calls the renderings of its own type.
 */
public interface IRendering
{
	/**
	 * @return the viewport type this rendering is for, e.g. "Text" or "2D"
	 */
	public String getType();

	/**
	 * @return the object drawn
	 */
	public IRenderableObject getObject();

	/**
	 * Draws the object on the context.
	 * @param poContext the context of the viewport
	 */
	public void render(IRenderContext poContext);
} // end interface
