package com.brasanix.ellidiss.entity.eventPort.eventPortOut;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Outgoing event port whose enabled state is carried by its parameter: a non-empty parameter means
 * enabled, the empty string means disabled.
 */
public class EventPortOut extends EventPort {

    /**
     * indicates that the event has already been sent to the ordonnanceur
     */
    protected boolean cbHasSendEvent = false;
    /**
     * parameter of the event port
     */
    protected String cSParameter = "";

    /**
     * Each run clears the parameter, so a port enabled through enable() stays enabled only until
     * this unit next runs.
     */
    private ExecUnit coExecUnit = new ExecUnit() {
        @Override
        public void run() {
            try {
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                    StringBuffer lSStatus = new StringBuffer("   EventPortOut: ");
                    lSStatus.append(EventPortOut.this.getParent().getName()).append(".")
                            .append(EventPortOut.this.getName()).append(" ").append(cSParameter)
                            .append(" ").append(EventPortOut.this.isEnable());
                    System.out.println(lSStatus.toString());
                }

                if (EventPortOut.this.isEnable()) {
                    EventPortOut.this.disable();
                }
            } catch (Exception e) {
                Logger.getLogger("ellidiss").log(Level.SEVERE,
                        new StringBuilder("ExeUnit error : ").append(EventPortOut.this.getName()).toString(), e);
            }
        }
    };

    /**
     * Constructor with a plugin descriptor parameter.
     *
     * @param poDescriptor Descriptor of the plugin
     */
    public EventPortOut(IPluginDescriptor poDescriptor) {
        super(poDescriptor);

        coExecUnit.setGroup(9);
    }

    /**
     * verify that the event port is enabled.
     *
     * @return <code>true</code> event port is enable <br>
     * <code>false</code> event port is not enable
     */
    @Override
    public boolean isEnable() {
        // enable("") therefore leaves the port disabled, even though listeners are still notified.
        return (!"".equals(cSParameter));
    }

    /**
     * enable the event port.
     *
     * @param pSParameter The parameter associated with this event port. A parameter can be named for instance "!".
     */
    public void enable(String pSParameter) {
        // The parameter is stored before firing, so listeners see the new value both in the event
        // and through isEnable().
        cSParameter = pSParameter;
        fireEventPort();
    }

    /**
     * disable the event port.
     */
    public void disable() {
        cSParameter = "";
    }

    /**
     * give the parameter of the event port.
     *
     * @return the parameter.
     */
    public String getParameter() {
        return cSParameter;
    }

    protected void fireEventPort() {
        // Every fire marks the event as not yet sent again.
        cbHasSendEvent = false;
        Object[] laoListeners = coEventPortListeners.getListenerList();

        EventPortEvent loEvent = null;
        // The list stores type/listener pairs, so stepping back from length-2 by 2 visits the
        // listeners last-added first. For example, 3 listeners give indexes 4, 2, 0.
        for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
            if (laoListeners[i] == IEventPortListener.class) {
                // One event is built lazily and shared by all matching listeners. None is built
                // when no listener matches.
                if (loEvent == null) {
                    loEvent = new EventPortEvent(this, getParent(), cSParameter, null);
                }
                ((IEventPortListener) laoListeners[i + 1]).onEventPort(loEvent);
            }
        }
    }

    @Override
    public void start() {
        // The inherited start runs first, then this port's own unit is resumed. stop mirrors this
        // order.
        super.start();
        coExecUnit.setSuspended(false);
    }

    @Override
    public void stop() {
        super.stop();
        coExecUnit.setSuspended(true);
    }
}
