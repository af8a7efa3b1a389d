package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Descriptor type of the dispatch protocol plugins, named by IDispatchProtocol.DESCRIPTOR_TYPE.
 */
public interface IDispatchProtocolDescriptor extends IPluginDescriptor
{
} // end interface
