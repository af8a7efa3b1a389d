package com.brasanix.vagent.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Descriptor of a scene viewport plugin: its type, the technologies it needs and its class.
 */
public interface ISceneViewportDescriptor extends IPluginDescriptor
{
	/**
	 * @return the viewport type, e.g. "Text"; its renderings have the same type
	 */
	public String getType();

	/**
	 * @return the technologies a render component needs to show the viewport
	 */
	public String[] getTechnologies();

	/**
	 * @return the viewport class, with a public constructor without arguments
	 */
	public Class<?> getPluginClass();
} // end interface
