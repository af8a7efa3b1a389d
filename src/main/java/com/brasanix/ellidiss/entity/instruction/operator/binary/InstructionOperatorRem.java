package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorRem extends InstructionBinaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorRem with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorRem(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	@Override
	public double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// The quotient is rounded to nearest: IEEEremainder(7, 4) is 7 - 2*4 = -1, whereas 7 % 4
		// is 3.
		return Math.IEEEremainder(pdRvalue1, pdRvalue2);
	}
}
