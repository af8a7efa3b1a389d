package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorMinus extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorMinus with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorMinus(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Plain double subtraction; results beyond double range become infinite and print as
		// "+inf" or "-inf".
		return pdRvalue1 - pdRvalue2;
	}
}
