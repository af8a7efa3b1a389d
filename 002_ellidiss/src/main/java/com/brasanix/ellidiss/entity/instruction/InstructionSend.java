package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.eventPort.eventPortOut.EventPortOut;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enables the out port whose id is the enclosing thread's id followed by this instruction's value.
 */
public class InstructionSend extends Instruction {
    protected String cSEventId = "";
    /**
     * The default "!" is non-empty, so enable() marks the port as enabled.
     */
    protected String cSParameter = "!";

    /**
     * Constructor with plugin descriptor.
     *
     * @param poDescriptor Descriptor of the plugin
     */
    public InstructionSend(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    /**
     * get the event ID.
     */
    public String getEventId() {
        return cSEventId;
    }

    // ////////////////////////////////////////////////////////////////
    // IValuedEntity impl
    // ////////////////////////////////////////////////////////////////

    /**
     * set the entity value.
     *
     * @param pSValue The value to set
     */
    @Override
    public void setValue(String pSValue) {
        cSEventId = pSValue;
    }

    /**
     * get the entity value.
     *
     * @return the value
     */
    public String getValue() {
        return cSEventId;
    }

    /**
     * Send the event connected to this event port.
     *
     * @return the duration of the instruction
     */
    @Override
    public double execute(Entity poEntity) {
        // search a SimpleThread parent
        IEntity loEntity = findThreadParent();

        // With no enclosing thread or a null thread id, nothing is sent and nothing is logged.
        if (loEntity != null) {
            String loThreadId = loEntity.getId();

            if (loThreadId != null) {

                // For example, thread "t1" and value "evt" look up "t1.evt".
                String evtId = new StringBuilder(loThreadId).append(".").append(cSEventId).toString();
                IEntity loEventPort = Entity.getEntity(evtId);

                // we test it is an event port
                if ((loEventPort != null) && (loEventPort instanceof EventPortOut)) {
                    ((EventPortOut) loEventPort).enable(cSParameter);
                } else {
                    // A missing or non-out port is logged and not thrown; the instruction still
                    // returns 0.
                    Logger.getLogger("ellidiss")
                            .log(Level.SEVERE, new StringBuilder("No event port for '").append(evtId).append("'").toString());
                }

            }
        }

        return 0;
    }

}
