package com.brasanix.ellidiss;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Base class of the plugins: keeps the descriptor the registry created the plugin from.
 * Entity.getType() returns the descriptor's name.
 */
public abstract class PluginInstance implements IPluginInstance
{
	/**
	 * The descriptor this plugin was created from.
	 */
	protected IPluginDescriptor coDescriptor;

	/**
	 * Constructor.
	 * @param poDescriptor : the descriptor of the plugin
	 */
	protected PluginInstance(IPluginDescriptor poDescriptor)
	{
		this.coDescriptor = poDescriptor;
	} // end CTor
} // end class
