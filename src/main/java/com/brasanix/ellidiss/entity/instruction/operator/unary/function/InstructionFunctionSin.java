/*
 * Unary operator yielding the sine of its operand, taken as radians unless the first "unit"
 * property value is "degree".
 */
package com.brasanix.ellidiss.entity.instruction.operator.unary.function;

import com.brasanix.ellidiss.entity.instruction.operator.unary.InstructionUnaryOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
* Sin function plugin
* 
* 
*/
public class InstructionFunctionSin
extends InstructionUnaryOperator
{
// -----------------------------------------------------------
// Constructors
// -----------------------------------------------------------
public InstructionFunctionSin(IPluginDescriptor poDescriptor){
	super(poDescriptor);
}

@Override
protected double computeValue(double pdRvalue){
	
	ArrayList<String> loValues = getProperties().get("unit");
	// With "degree", 90 becomes pi/2 and the result is 1; a missing or empty unit list leaves the
	// raw operand.
	if (loValues != null && loValues.size()>0 && "degree".equals(loValues.get(0)))
		pdRvalue = Math.toRadians(pdRvalue);
	return Math.sin(pdRvalue);	
}
}
