package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/** An expression GREATER THAN OR EQUAL used by IF instruction
 * 
 */
public class InstructionGreaterThanOrEqual extends InstructionCase {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionGreaterThanOrEqual (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
	}


	
	/**
	 * Accept the child entity
	 * @param pSValue data value
	 * @return true if accepted, false otherwise
	 */ 	
	@Override
	public boolean test (String pSValue) {
		String lSValue = "";
		
		if (getProperty ("greater_equal").size() != 0)
			lSValue = getProperty ("greater_equal").get(0);
			
		// Checked after "greater_equal", so when both are set "sup_equal" is used.
		if (getProperty ("sup_equal").size() != 0)
			lSValue = getProperty ("sup_equal").get(0);

		// Both sides compare as doubles, so "3" and "3.0" are equal and pass. A non-numeric side
		// makes this case false rather than an error.
		try {
			double lValue = Double.parseDouble (pSValue);
			double lFilter = Double.parseDouble (getOperandValue(lSValue));
			
			if (lValue >= lFilter) {
				return true;
			}
				
			else
				return false;
		} 
		
		catch (NumberFormatException poException) {
			return false;
		}
	}
}
