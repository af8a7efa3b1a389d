/*
 * Fills this code with one default-named INSTRUCTION entity from PluginsRegistry per unit of the
 * parent SimpleThread's compute execution time, and registers each one both as an instruction and
 * as a child entity.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Code made of as many instructions as the parent thread's compute execution time.
 */
public class CodeComputeExecutionTime extends Code
{
	public CodeComputeExecutionTime(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public void initCode() {
		ciWCET=0;
		
		// Any other kind of parent leaves the code empty, with ciWCET at 0.
		if (getParent() instanceof SimpleThread) {
			SimpleThread thread = (SimpleThread) getParent();
			
			for (int i = 0;  i < thread.getComputeExecutionTime(); i++) {
				IEntity loInstruction = PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
				if (loInstruction!=null) {
					Instruction loI = (Instruction) loInstruction;
					loI.setDefaultName();
					addInstruction(loI);
					addEntity(loInstruction);
					// ciWCET counts only the instructions actually created, so a null from the
					// registry leaves it below the thread's time.
					ciWCET++;
				}
			}
		}
	}
}
