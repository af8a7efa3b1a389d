/*
 * Dequeue protocol plugin. On each run, its execution unit calls dequeueProtocol on the bound in
 * port and then clears that port's buffered parameters, so nothing buffered survives a run.
 * setEventPortIn must bind a port before the unit runs, because run reads coEventPortIn without a
 * null check. start and stop only flip the unit's suspended flag. Errors raised inside run are
 * logged at SEVERE on the "ellidiss" logger and are not rethrown.
 */
package com.brasanix.ellidiss.entity.eventPort.eventPortIn.DequeueProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AllItems extends PluginInstance implements IDequeueProtocol, IInternalData {
    public EventPortIn coEventPortIn = null;

    private ExecUnit coExecUnit = new ExecUnit() {
        @Override
        public void run() {
            try {
                // The trace line is printed only while the virtual machine's display flag is on.
                // It shows the parent and port names, the enable flag and the buffered count.
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                    StringBuffer lSStatus = new StringBuffer("   EventPortIn(AllItems) : ");
                    lSStatus.append(coEventPortIn.getParent().getName()).append(".").append(coEventPortIn.getName())
                            .append(" ").append(coEventPortIn.isEnable()).append(" ")
                            .append(coEventPortIn.getBufferedParameters().size());
                    System.out.println(lSStatus.toString());
                }

                // dequeueProtocol runs while the items are still buffered, and the clear
                // afterwards drops whatever is left. With three buffered items the call sees three
                // and the list ends at zero.
                coEventPortIn.dequeueProtocol();
                // removes all items from the FIFO list
                coEventPortIn.getBufferedParameters().clear();
            } catch (Exception e) {
                Logger.getLogger("ellidiss")
                        .log(Level.SEVERE,
                                new StringBuilder("ExeUnit Dequeue_Protocol 'AllItems' error : ")
                                        .append(coEventPortIn.getName()).toString(), e);
            }
        }
    };

    public AllItems(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    @Override
    public void setEventPortIn(EventPortIn poEventPortIn) {
        coEventPortIn = poEventPortIn;
    }

    @Override
    public ExecUnit getExecUnit() {
        return coExecUnit;
    }

    @Override
    public AllItems clone() {
        return null;
    }

    @Override
    public void start() {
        coExecUnit.setSuspended(false);
    }

    @Override
    public void stop() {
        coExecUnit.setSuspended(true);
    }
}
