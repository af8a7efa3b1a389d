/*
 * Contract for scheduling protocols loaded as plug-ins. A protocol is bound to a process by
 * setProcess, supplies exec units for the tick's begin and end, and handles tick, start, stop and
 * end-tick-event calls.
 */
package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.spi.ISchedulingProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Scheduling protocol interface.
 */
public interface ISchedulingProtocol    
    extends IPluginInstance
{
    public final static Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = 
        ISchedulingProtocolDescriptor.class;

    void setProcess( Process poProcess );
    public ExecUnit getBeginExecUnit();
    public ExecUnit getEndExecUnit();
    void beginTick();
    void endTick();
    void start();
    void stop();
    void fireProcessEndTickEvent();
}
