package com.brasanix.vcore.util.plugin;

/**
 * Descripteur d'un plugin : nom et classe de l'instance a creer.
 */
public interface IPluginDescriptor
{
	/**
	 * @return le nom du plugin
	 */
	public String getName();

	/**
	 * @return la classe d'implementation du plugin
	 */
	public Class<?> getPluginClass();
} // end interface
