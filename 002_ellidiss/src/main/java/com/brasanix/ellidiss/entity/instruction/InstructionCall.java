package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * A send followed by blocking the enclosing thread on the subprogram call.
 */
public class InstructionCall extends InstructionSend {
    /**
     * Constructor with plugin descriptor.
     *
     * @param poDescriptor Descriptor of the plugin
     */
    public InstructionCall(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    /**
     * Sends the event, then blocks the thread on the subprogram call.
     *
     * @return the duration of the instruction
     */
    @Override
    public double execute(Entity poEntity) {
        // The event is sent first, so the out port is enabled before the thread is moved to its
        // blocked transition.
        super.execute(poEntity);

        // search a SimpleThread parent
        SimpleThread loThread = findThreadParent();

        // the thread move in wait state
        loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_call_subprogram);

        // Zero duration, like a plain send.
        return 0;
    }
}
