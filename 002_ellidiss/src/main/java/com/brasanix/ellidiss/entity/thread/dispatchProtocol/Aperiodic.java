package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatch protocol that releases its thread only after an event port has fired; it has no
 * periodic release of its own.
 */
public class Aperiodic extends PluginInstance implements IDispatchProtocol, IInternalData {
    /**
     * Date of last Thread dispatch
     */
    protected int ciLastDispatchTick = 0;

    /**
     * If Event Port are Activated.
     */
    protected boolean cbEventPort = false;

    /**
     * Aperiodic thread
     */
    public SimpleThread coThread = null;

    /**
     * ExecUnit
     */
    private ExecUnit coExecUnit = new ExecUnit() {
        // setThread must have been called first; run dereferences coThread unconditionally.
        @Override
        public void run() {
            try {
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                    StringBuffer lSStatus = new StringBuffer("   Thread (APERIODIC) :");

                    lSStatus.append(coThread.getName()).append(" ").append(coThread.getState()).append(" Priority:")
                    .append(coThread.getPriority()).append(" Period:").append(coThread.getPeriod()).append(" Deadline:")
                    .append(coThread.getDeadline()).append(" CET:").append(coThread.getCurrentCode().getWCET())
                    .append(" Duration:").append(coThread.getRealDuration());

                    System.out.println(lSStatus.toString());
                }

                coThread.stateMachine();

                // Clearing after stateMachine means any event flagged before or during that call
                // is consumed by this run.
                cbEventPort = false;
            }
            catch (Exception e) {
                // When stateMachine throws, the flag is not cleared, so the thread stays
                // dispatchable at the next check.
                Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
            }
        }
    };

    /**
     * Constructor
     * 
     * @param poDescriptor Aperiodic Descriptor.
     */
    public Aperiodic(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#setThread(com.brasanix.ellidiss.entity.thread.SimpleThread)
     */
    public void setThread(SimpleThread poThread) {
        coThread = poThread;
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#dispatch()
     */
    public boolean dispatch() {
        // Stays true until the exec unit next runs; calling this does not consume the event.
        return cbEventPort;
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#onEventPort(com.brasanix.ellidiss.entity.eventPort.EventPortEvent)
     */
    public void onEventPort(EventPortEvent poEvent) {
        cbEventPort = true;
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
    public Aperiodic clone() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#start()
     */
    public void start() {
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
        // A deadline of -1 disables the check. With deadline 10, a duration of 11 adds the error
        // but 10 does not.
        if ((coThread.getDeadline() != -1) && (coThread.getRealDuration() > coThread.getDeadline())) {
            coThread.addError("Thread_DEADLINE_ERROR");
        }
    }
}
