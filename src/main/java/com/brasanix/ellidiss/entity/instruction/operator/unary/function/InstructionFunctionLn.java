/*
 * Unary operator that returns the natural logarithm of its operand.
 */
package com.brasanix.ellidiss.entity.instruction.operator.unary.function;

import com.brasanix.ellidiss.entity.instruction.operator.unary.InstructionUnaryOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Ln function plugin
 * 
 *
 */
public class InstructionFunctionLn
	extends InstructionUnaryOperator
{
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public InstructionFunctionLn(IPluginDescriptor poDescriptor){
		super(poDescriptor);
	}
	
	@Override
	protected double computeValue(double pdRvalue){
		// Math.log gives negative infinity at zero and NaN for negative or NaN operands, so
		// out-of-domain input raises no exception.
		return Math.log(pdRvalue);	
	}
}
