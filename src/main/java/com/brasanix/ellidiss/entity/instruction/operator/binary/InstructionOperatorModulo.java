package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorModulo extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorModulo with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorModulo(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Java % keeps the sign of the dividend: -7 % 3 gives -1, and a zero divisor gives NaN.
		return pdRvalue1 % pdRvalue2;
	}
}
