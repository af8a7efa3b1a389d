/*
 * A send instruction that enables its target port with ">" instead of the default "!".
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionUnLock extends InstructionSend {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionUnLock (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
		cSParameter = ">";		
	}
}
