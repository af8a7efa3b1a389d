/*
 * Unary operator yielding the tangent of its operand, taken as radians unless the first "unit"
 * property value is "degree".
 */
package com.brasanix.ellidiss.entity.instruction.operator.unary.function;

import com.brasanix.ellidiss.entity.instruction.operator.unary.InstructionUnaryOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Tan function plugin
 * 
 *
 */
public class InstructionFunctionTan
	extends InstructionUnaryOperator
{
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public InstructionFunctionTan(IPluginDescriptor poDescriptor){
		super(poDescriptor);
	}
	
	@Override
	protected double computeValue(double pdRvalue){
		ArrayList<String> loValues = getProperties().get("unit");
		if (loValues != null && loValues.size()>0 && "degree".equals(loValues.get(0)))
			pdRvalue = Math.toRadians(pdRvalue);
		// With "degree", 45 gives about 1; pi/2 is not exact in a double, so 90 degrees yields a
		// huge finite value rather than infinity.
		return Math.tan(pdRvalue);	
	}
}
