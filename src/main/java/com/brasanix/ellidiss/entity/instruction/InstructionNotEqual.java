package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/** An expression NOT EQUAL used by IF instruction
 * 
 */
public class InstructionNotEqual extends InstructionCase {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionNotEqual (IPluginDescriptor poDescriptor) {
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
		
		if (getProperty ("not_equal").size() != 0)
			lSValue = getProperty ("not_equal").get(0);

		// When both sides parse, "2" and "2.0" count as equal.
		try {
			double lValue = Double.parseDouble (pSValue);
			double lFilter = Double.parseDouble (getOperandValue(lSValue));
			
			if (lValue != lFilter) {
				return true;
			}
				
			else
				return false;
		} 
		
		catch (NumberFormatException poException) 
		    {
			// Otherwise this is an exact string comparison against the raw operand, not against
			// its getOperandValue result.
			return (!lSValue.equals(pSValue));
	            }
	}
}
