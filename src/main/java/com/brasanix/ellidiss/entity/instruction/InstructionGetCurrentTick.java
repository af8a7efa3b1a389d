/*
 * Writes the scheduler's current tick into the variable named by the first "lvalue" property. When
 * the caller is a Code entity, it then gives that Code an empty list to insert, so no further
 * instructions are added.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

public class InstructionGetCurrentTick extends Instruction {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionGetCurrentTick (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
		// Flags the instruction as taking no duration, the same flag the send and switch
		// instructions set.
		cbNoDurationInstruction = true;
	}

	
	
	/**
	 * Only the thread or the code can process this entity
	 * @param pEntity thread or code
	 */
	@Override
	public void processInstruction (IEntity pEntity) {
		fireEvent ("INSTRUCTION_EXECUTE " + getClass().getSimpleName().toLowerCase()); 
		String lvalueStr = null;


		HashMap <String, ArrayList<String>> loProperties = getProperties ();
		// If "lvalue" is missing or its list is empty, nothing is assigned, but the Code step
		// below still runs.
		if (loProperties.containsKey ("lvalue"))
		{
			ArrayList<String> laParameters = loProperties.get ("lvalue");
			if (laParameters.size() > 0)
			{
				lvalueStr = laParameters.get (0);
			}
		}

		if (lvalueStr != null)
		{
			// The tick is converted to text because assignValue takes string values.
			assignValue (lvalueStr, Long.toString (Scheduler.getScheduler().getCurrentTick()));
		}
		

		if (pEntity instanceof Code) {
			Code loCode = (Code) pEntity;
			loCode.insertCode (new ArrayList<IEntity> ());
		}
	}
}
