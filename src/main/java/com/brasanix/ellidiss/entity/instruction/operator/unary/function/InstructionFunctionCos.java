/*
 * Unary operator returning the cosine of its operand, in radians unless a "unit" property says
 * degrees.
 */
package com.brasanix.ellidiss.entity.instruction.operator.unary.function;

import com.brasanix.ellidiss.entity.instruction.operator.unary.InstructionUnaryOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Cos trigonometric function plugin
 * 
 *
 */
public class InstructionFunctionCos
	extends InstructionUnaryOperator
{
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public InstructionFunctionCos(IPluginDescriptor poDescriptor){
		super(poDescriptor);
	}
	
	@Override
	protected double computeValue(double pdRvalue){
		ArrayList<String> loValues = getProperties().get("unit");
		// Only the first "unit" value counts, and a missing or empty list keeps radians; with
		// "degree", 180 becomes pi and the result is -1.
		if (loValues != null && loValues.size()>0 && "degree".equals(loValues.get(0)))
			pdRvalue = Math.toRadians(pdRvalue);
		return Math.cos(pdRvalue);	
	}
}
