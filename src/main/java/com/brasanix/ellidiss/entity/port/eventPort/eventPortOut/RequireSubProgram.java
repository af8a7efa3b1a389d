package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.ellidiss.entity.port.outputTime.IOutputTime;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import org.xml.sax.SAXException;

/**
 * Out port kind of subprogram calls. It differs from EventPortOut only by its default output
 * time: a call goes out when it is made, since a blocked caller never completes before its
 * return.
 */
public class RequireSubProgram extends EventPortOut {

    /**
     * Constructor with a plugin descriptor parameter.
     *
     * @param poDescriptor Descriptor of the plugin
     */
    public RequireSubProgram(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    /**
     * Without an output_time property the port uses OUTPUT_TIME_START, not COMPLETION.
     */
    @Override
    public void processProperties() throws NumberFormatException, SAXException {
        this.coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class, "OUTPUT_TIME_START");
        super.processProperties();
    }
}
