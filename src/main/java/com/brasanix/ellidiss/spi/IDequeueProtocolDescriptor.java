package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Descriptor type of the dequeue protocol plugins, named by IDequeueProtocol.DESCRIPTOR_TYPE.
 */
public interface IDequeueProtocolDescriptor extends IPluginDescriptor
{
} // end interface
