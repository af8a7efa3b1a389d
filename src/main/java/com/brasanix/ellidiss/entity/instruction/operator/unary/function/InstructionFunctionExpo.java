/*
 * Unary operator that returns e raised to the power of its operand.
 */
package com.brasanix.ellidiss.entity.instruction.operator.unary.function;

import com.brasanix.ellidiss.entity.instruction.operator.unary.InstructionUnaryOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Expo function plugin
 * 
 *
 */
public class InstructionFunctionExpo
	extends InstructionUnaryOperator
{
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public InstructionFunctionExpo(IPluginDescriptor poDescriptor){
		super(poDescriptor);
	}
	
	@Override
	protected double computeValue(double pdRvalue){
		// Math.exp overflows to positive infinity for operands above about 709.78 and underflows
		// to zero for large negative ones, with no exception.
		return Math.exp(pdRvalue);	
	}
}
