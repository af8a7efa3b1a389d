package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorDivide extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorDivide with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorDivide(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Division by zero does not throw: 1 / 0 is infinite and prints as "+inf".
		return pdRvalue1 / pdRvalue2;
	}
}
