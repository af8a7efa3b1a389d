package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorMultiply extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorMultiply with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorMultiply(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Overflow yields infinity, printed as "+inf" or "-inf"; 2.5 * 4 prints "10".
		return pdRvalue1 * pdRvalue2;
	}
}
