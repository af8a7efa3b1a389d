/*
 * Unary operator that returns the base-10 logarithm of its operand.
 */
package com.brasanix.ellidiss.entity.instruction.operator.unary.function;

import com.brasanix.ellidiss.entity.instruction.operator.unary.InstructionUnaryOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Log function plugin
 * 
 *
 */
public class InstructionFunctionLog
	extends InstructionUnaryOperator
{
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public InstructionFunctionLog(IPluginDescriptor poDescriptor){
		super(poDescriptor);
	}
	
	@Override
	protected double computeValue(double pdRvalue){
		// Math.log10 of 1000 is 3; zero gives negative infinity and negative operands give NaN
		// rather than an exception.
		return Math.log10(pdRvalue);	
	}
}
