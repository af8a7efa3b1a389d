package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Descriptor type of the component (entity) plugins, named by IEntity.DESCRIPTOR_TYPE.
 */
public interface IComponentDescriptor extends IPluginDescriptor
{
} // end interface
