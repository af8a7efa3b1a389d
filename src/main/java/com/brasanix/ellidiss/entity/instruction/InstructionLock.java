/*
 * A send instruction that enables its target port with "<" instead of the default "!".
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionLock extends InstructionSend {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionLock (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
		cSParameter = "<";		
	}
}
