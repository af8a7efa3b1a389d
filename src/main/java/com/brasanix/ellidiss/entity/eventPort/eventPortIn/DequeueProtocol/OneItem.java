/*
 * Dequeue protocol plugin. On each run with a non-empty buffer, its execution unit may first drop
 * the port's last buffered item, then calls dequeueProtocol if anything is still buffered. Unlike
 * AllItems, it never clears the list. The port must be bound with setEventPortIn before the unit
 * runs. start and stop flip the suspended flag, and failures in run are logged at SEVERE rather
 * than rethrown.
 */
package com.brasanix.ellidiss.entity.eventPort.eventPortIn.DequeueProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OneItem extends PluginInstance implements IDequeueProtocol, IInternalData {
    public EventPortIn coEventPortIn = null;

    private ExecUnit coExecUnit = new ExecUnit() {
        @Override
        public void run() {
            try {
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                    StringBuffer lSStatus = new StringBuffer("   EventPortIn(OneItem) : ");
                    // Besides the names and the buffered count, this trace shows getSizeFifo as
                    // Queue_size and the enable flag as actif or inactif.
                    lSStatus.append(coEventPortIn.getParent().getName()).append(".").append(coEventPortIn.getName())
                            .append(" ").append("Queue_size=").append(coEventPortIn.getSizeFifo()).append(" ")
                            .append((coEventPortIn.isEnable()) ? "actif" : "inactif").append(" ")
                            .append(coEventPortIn.getBufferedParameters().size());
                    System.out.println(lSStatus.toString());
                }

                // An empty buffer skips both the removal and the dequeueProtocol call.
                if (coEventPortIn.getBufferedParameters().size() != 0) {
                    IEntity loParent = coEventPortIn.getParent();
                    // The last item is removed only when the parent is a SimpleThread whose
                    // isJustDispatch is true; any other parent leaves the list unchanged.
                    if (loParent instanceof SimpleThread) {
                        // is the parent is a thread
                        SimpleThread loThread = (SimpleThread) loParent;
                        // and if this task has just been dispatched
                        if (loThread.isJustDispatch()) {
                            // removes the last item from the FIFO list
                            coEventPortIn.getBufferedParameters().removeLast();
                        }
                    }

                    // The size is checked again because removeLast can empty the list. With one
                    // item and a just-dispatched thread, the size drops to zero and
                    // dequeueProtocol is skipped; with three items it drops to two and the call
                    // goes ahead.
                    if (coEventPortIn.getBufferedParameters().size() != 0) {
                        coEventPortIn.dequeueProtocol();
                    }
                }
            } catch (Exception e) {
                Logger.getLogger("ellidiss")
                        .log(Level.SEVERE,
                                new StringBuilder("ExeUnit Dequeue_Protocol 'OneItem' error : ")
                                        .append(coEventPortIn.getName()).toString(), e);
            }
        }
    };

    public OneItem(IPluginDescriptor poDescriptor) {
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
    public OneItem clone() {
        return null;
    }

    @Override
    public void start() {
        // Clearing the suspended flag lets the unit run again; stop sets the flag back.
        coExecUnit.setSuspended(false);
    }

    @Override
    public void stop() {
        coExecUnit.setSuspended(true);
    }
}
