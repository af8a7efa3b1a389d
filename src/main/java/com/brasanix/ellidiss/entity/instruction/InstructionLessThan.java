package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/** An expression LESS THAN used by IF instruction
 * 
 */
public class InstructionLessThan extends InstructionCase {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionLessThan (IPluginDescriptor poDescriptor) {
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

		if (getProperty ("less").size() != 0)
			lSValue = getProperty ("less").get(0);

		// Checked after "less", so when both are set "inf" is used.
		if (getProperty ("inf").size() != 0)
			lSValue = getProperty ("inf").get(0);

		// Both sides compare as doubles, so "9.5" is less than "10". A non-numeric side makes this
		// case false rather than an error.
		try {
			double lValue = Double.parseDouble (pSValue);
			double lFilter = Double.parseDouble (getOperandValue(lSValue));
			
			if (lValue < lFilter) {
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
