package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Instruction Default : instruction sans comportement propre
 */
public class InstructionDefault extends Instruction {
	
	/**
	 * 
	 * Constructor
	 * 
	 * @param poDescriptor
	 *            descriptor
	 */
	public InstructionDefault(final IPluginDescriptor poDescriptor) {
		// Keeps the base behaviour: executing it only fires the execute event.
		super(poDescriptor);
	}
		
}
