package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/** An expression GREATER THAN used by IF instruction
 * 
 */
public class InstructionGreaterThan extends InstructionCase {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionGreaterThan (IPluginDescriptor poDescriptor) {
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
		
		if (getProperty ("greater").size() != 0)
			lSValue = getProperty ("greater").get(0);

		// Checked after "greater", so when both are set "sup" is used.
		if (getProperty ("sup").size() != 0)
			lSValue = getProperty ("sup").get(0);

		// Both sides compare as doubles, so "10" is greater than "9.5". A non-numeric side makes
		// this case false rather than an error.
		try {
			double lValue = Double.parseDouble (pSValue);
			double lFilter = Double.parseDouble (getOperandValue(lSValue));
									
			if (lValue > lFilter) {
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
