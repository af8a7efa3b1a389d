package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorPower extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorPower with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorPower(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Example: pow(2, 10) prints "1024"; a negative base with a fractional exponent gives NaN.
		return Math.pow(pdRvalue1, pdRvalue2);
	}
}
