/*
 * Fills this code with a single default-named INSTRUCTION entity from PluginsRegistry, registered
 * both as an instruction and as a child entity, whatever the parent is.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Code made of a single instruction.
 */
public class CodeComputeExecutionTimeInfini extends Code
{
	public CodeComputeExecutionTimeInfini(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public void initCode() {
		ciWCET=0;
		
		IEntity loInstruction = PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
		if (loInstruction!=null) {
			Instruction loI = (Instruction) loInstruction;
			loI.setDefaultName();
			addInstruction(loI);
			addEntity(loInstruction);
			// This is set only on success, so a null from the registry leaves ciWCET at 0.
			ciWCET=1;
		}
	}
}
