package com.brasanix.vagent;

/**
 * What a rendering draws on.
 */
public interface IRenderContext
{
	/**
	 * @return the drawing target; a java.io.Writer for the "Text" renderings
	 */
	public Object getGraphics();
} // end interface
