package com.brasanix.ellidiss.entity.instruction.operator.unary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorAbs extends InstructionUnaryOperator
{
	/**
	 * Constructs a new instance of InstructionOperatorAbs with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorAbs(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	

	@Override
	protected double computeValue(double pdRvalue)
	{
		// Example: -3.5 gives 3.5, which then prints according to fraction_digit like any
		// fractional result.
		return Math.abs(pdRvalue);
	}
	

}
