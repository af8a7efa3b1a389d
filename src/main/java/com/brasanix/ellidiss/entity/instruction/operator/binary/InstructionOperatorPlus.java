package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorPlus extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorPlus with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorPlus(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Double addition: 0.1 + 0.2 gives 0.30000000000000004 unless fraction_digit rounds it.
		return pdRvalue1 + pdRvalue2;
	}
}
