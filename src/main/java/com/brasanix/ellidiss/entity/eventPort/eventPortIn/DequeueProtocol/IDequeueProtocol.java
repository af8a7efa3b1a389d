/*
 * Contract shared by dequeue protocol plugins: setEventPortIn binds a port, getExecUnit hands out
 * the unit that does the dequeuing, and start and stop resume or suspend that unit.
 */
package com.brasanix.ellidiss.entity.eventPort.eventPortIn.DequeueProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.spi.IDequeueProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public interface IDequeueProtocol extends IPluginInstance {
    Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDequeueProtocolDescriptor.class;

    ExecUnit getExecUnit();

    void setEventPortIn(EventPortIn poEventPortIn);

    void start();

    void stop();
}
