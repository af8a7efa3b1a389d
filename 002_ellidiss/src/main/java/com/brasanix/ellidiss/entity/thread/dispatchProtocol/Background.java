package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.CodeEvent;
import com.brasanix.ellidiss.entity.code.ICodeEventListener;
import com.brasanix.ellidiss.entity.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.IQuantumListener;
import com.brasanix.ellidiss.entity.thread.QuantumEvent;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Protocol for background threads. A suspended thread is always dispatchable, and sibling
 * background threads share the CPU by rotating priorities, either when the quantum runs out or,
 * when the quantum is -1, on each code event.
 */
public class Background extends PluginInstance implements IDispatchProtocol, IInternalData, IQuantumListener,
ICodeEventListener {

    /**
     * Background thread
     */
    public SimpleThread coThread = null;

    /**
     * ExecUnit
     */
    private ExecUnit coExecUnit = new ExecUnit() {
        @Override
        public void run() {
            try {
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                    StringBuffer lSStatus = new StringBuffer("   Thread (BACKGROUND) :");

                    lSStatus.append(coThread.getName()).append(" ").append(coThread.getState()).append(" ")
                    .append(coThread.getQuantumDuration());

                    System.out.println(lSStatus.toString());
                }
                coThread.stateMachine();
            }
            catch (Exception e) {
                Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
            }
        }
    };

    /**
     * Constructor
     * 
     * @param poDescriptor Background Descriptor.
     */
    public Background(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#setThread(com.brasanix.ellidiss.entity.thread.SimpleThread)
     */
    public void setThread(SimpleThread poThread) {
        coThread = poThread;

        // Registers for exactly one trigger: quantum events when a quantum is set, otherwise
        // events of the code current at this call. Code set on the thread later is not listened
        // to.
        if (coThread.getQuantum() != -1) {
            coThread.addQuantumListener(this);
        }
        else {
            coThread.getCurrentCode().addCodeEventListener(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.code.ICodeEventListener#onCodeEvent(com.brasanix.ellidiss.entity.code.CodeEvent)
     */
    public void onCodeEvent(CodeEvent poEvent) {
        // Rechecking the quantum keeps a listener registered under the other mode from rotating
        // priorities.
        if (coThread.getQuantum() == -1) {
            changeAllBackgroundThreadsPriority();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.IQuantumListener#onQuantumDurationEvent(com.brasanix.ellidiss.entity.thread.QuantumEvent)
     */
    public void onQuantumDurationEvent(QuantumEvent poEvent) {
        if (coThread.getQuantum() != -1) {
            changeAllBackgroundThreadsPriority();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#dispatch()
     */
    public boolean dispatch() {
        // A suspended background thread has no timing condition and is always ready.
        if (coThread.getState() == EThreadState.THREAD_STATE_SUSPENDED)
            return true;
        else
            return false;
    }

    /**
     * Orders by ascending priority. The difference is cast to int, so priorities less than 1 apart
     * compare equal and keep their list order, since Collections.sort is stable.
     */
    private class ThreadSortByPriority implements Comparator<SimpleThread> {

        public int compare(SimpleThread poThread1, SimpleThread poThread2) {
            return (int) (poThread1.getPriority() - poThread2.getPriority());
        }
    }

    /**
     * Collects the threads using this protocol among the direct children of the parent process, in
     * child order. The list is empty when the parent is not a Process.
     */
    public ArrayList<SimpleThread> getAllBackgroundThreads() {
        ArrayList<SimpleThread> loAllBackgroundThreads = new ArrayList<SimpleThread>();
        IEntity loParent = coThread.getParent();
        if (loParent instanceof com.brasanix.ellidiss.entity.process.Process) {
            for (IEntity loComponent : ((com.brasanix.ellidiss.entity.process.Process) loParent).getEntityChildren()) {
                if (loComponent instanceof SimpleThread) {
                    SimpleThread loSimpleThread = (SimpleThread) loComponent;
                    if (loSimpleThread.getDispatchProtocol() instanceof Background) {
                        loAllBackgroundThreads.add(loSimpleThread);
                    }
                }
            }
        }
        else {
            return loAllBackgroundThreads;
        }
        return loAllBackgroundThreads;
    }

    public void changeAllBackgroundThreadsPriority() {
        ArrayList<SimpleThread> sortBackgroundThreads = getAllBackgroundThreads();

        // With zero or one background thread there is nothing to rotate.
        if (sortBackgroundThreads.size() > 1) {
            Collections.sort(sortBackgroundThreads, new ThreadSortByPriority());

            // Rotate priorities: each thread takes the priority of the one before it, the first takes the last one's
            double ldPriority = sortBackgroundThreads.get(sortBackgroundThreads.size() - 1).getPriority();
            // Sorted priorities 2, 5, 9 become 9, 2, 5: the lowest takes the highest value and the
            // others each move down one. Every rotated thread restarts its quantum count at 0.
            for (int i = 0; i < sortBackgroundThreads.size(); i++) {
                double ld = sortBackgroundThreads.get(i).getPriority();
                sortBackgroundThreads.get(i).setPriority(ldPriority);
                ldPriority = ld;
                sortBackgroundThreads.get(i).setQuantumDuration(0);
            }
        }
        // Only this thread then restarts its quantum count at 1, after the loop reset it to 0.
        if (coThread.getQuantum() != -1) {
            coThread.setQuantumDuration(1);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#onEventPort(com.brasanix.ellidiss.entity.eventPort.EventPortEvent)
     */
    public void onEventPort(EventPortEvent poEvent) {
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#getExecUnit()
     */
    public ExecUnit getExecUnit() {
        return coExecUnit;
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#clone()
     */
    @Override
    public Background clone() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#start()
     */
    public void start() {
        IEntity loParent = coThread.getParent();
        if (loParent instanceof com.brasanix.ellidiss.entity.process.Process) {
            // Priority value one above the highest among the sibling threads
            double maxPriority = 0;
            for (IEntity loComponent : ((com.brasanix.ellidiss.entity.process.Process) loParent).getEntityChildren()) {
                if (loComponent instanceof SimpleThread) {
                    maxPriority = Math.max(maxPriority, ((SimpleThread) loComponent).getPriority());
                }

            }
            coThread.setPriority(maxPriority + 1);
        }
        // The raised priority is in place before the exec unit is unsuspended.
        coExecUnit.setSuspended(false);
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#stop()
     */
    public void stop() {
        coExecUnit.setSuspended(true);
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#processErrors()
     */
    public void processErrors() {
        // A deadline of -1 disables the check; background threads get no period check.
        if ((coThread.getDeadline() != -1) && (coThread.getRealDuration() > coThread.getDeadline()))
            coThread.addError("Thread_DEADLINE_ERROR");

    }
}
