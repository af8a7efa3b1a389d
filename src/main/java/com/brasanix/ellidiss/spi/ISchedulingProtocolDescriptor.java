package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Descriptor type of the scheduling protocol plugins, named by ISchedulingProtocol.DESCRIPTOR_TYPE.
 */
public interface ISchedulingProtocolDescriptor extends IPluginDescriptor
{
} // end interface
