package com.brasanix.ellidiss.entity.eventPort.eventPortOut;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Out port kind that changes nothing in EventPortOut's behavior; only its type differs.
 */
public class RequireResource extends EventPortOut {

    /**
     * Constructor with a plugin descriptor parameter.
     *
     * @param poDescriptor Descriptor of the plugin
     */
    public RequireResource(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }
}
