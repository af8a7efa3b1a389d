package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Inserts the children of the first case that accepts the switch value into the enclosing Code.
 * Otherwise inserts the default's children, or an empty list.
 */
public class InstructionSwitch extends Instruction {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionSwitch (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
		cbNoDurationInstruction = true;
	}

	
	/**
	 * Get the switch value :
	 * Get the switch value ie Switch operand
	 * @return the switch value
	 */ 
	public String getSwitchValue () {
		String lSSwitchValue = null;

		// Reads the "switch" operand. Port subclasses override this and return null when the
		// lookup fails.
		ArrayList<String> switchData = getProperty ("switch");
		if (switchData != null && switchData.size() != 0)
		{
			lSSwitchValue = getOperandValue (switchData.get(0));
		}
		
		return lSSwitchValue;
	}

	
	/**
	 * Only code can process this entity
	 * @param pEntity thread or code
     */
	@Override
	public void processInstruction (IEntity pEntity) {
		fireEvent ("INSTRUCTION_EXECUTE " + getClass().getSimpleName().toLowerCase());
		
		// the parent Code
		IEntity loEntity = pEntity;
		// Walks up from pEntity to the nearest Code. If there is none, nothing is inserted at all.
		while (!(loEntity instanceof Code) && loEntity != null)
		{
			loEntity = loEntity.getParent();
		}
		Code   	loCode = null;
		if(loEntity instanceof Code)
			loCode = (Code)loEntity;

		if (loCode != null)
		{	
			/** Get the DEFAULT Instruction.
			 ******************************************************/
			InstructionDefault loInstructionDefault = null;
			// If several default children exist, the last one is used.
			for (IEntity loEntityChild : getEntityChildren())
			{
				if (loEntityChild instanceof InstructionDefault)
				{
					loInstructionDefault = (InstructionDefault)loEntityChild;
				}
			}
			/** Get the current switch value ie Switch operand
			 ***********************************************/
			String lSSwitchValue = getSwitchValue();
			// A null value skips every case and goes straight to the default.
			if (lSSwitchValue != null)
			{
				/** Search among the CASES which one is opened ie  test(lSswitchValue) evaluates to true
				 ***************************************************************************************/
				InstructionCase loSelectedCase = null;
				// Cases are tried in child order and the first match wins. With cases ">5" then
				// ">3", the value 7 selects ">5".
				for (IEntity loEntityChild : getEntityChildren())
				{
					if (loEntityChild instanceof InstructionCase)
					{
						InstructionCase loInstructionCase = (InstructionCase) loEntityChild;
						if (loInstructionCase.test(lSSwitchValue))
						{
							loSelectedCase = loInstructionCase;
							break;
						}
					}
				}
				if (loSelectedCase != null) {
					/** Insert the instructions to the code 
					 ***************************************************************************************/
					loCode.insertCode(loSelectedCase.getEntityChildren());
				} else {
					if (loInstructionDefault != null) {
						loCode.insertCode(loInstructionDefault.getEntityChildren());
					} else {
						// An empty list is still inserted, so the Code treats the switch as done.
						loCode.insertCode(new ArrayList<IEntity> ());
					}
				}
			}
			else
			{
				if (loInstructionDefault != null)
				{
					loCode.insertCode(loInstructionDefault.getEntityChildren());
				}
				else
				{
					loCode.insertCode(new ArrayList<IEntity> ());		
				}
			}
		}
	}
}
