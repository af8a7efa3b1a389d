package com.brasanix.ellidiss.entity.instruction.operator.unary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorOpp extends InstructionUnaryOperator
{

	/**
	 * Constructs a new instance of InstructionOperatorOpp with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperatorOpp(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	
	@Override
	protected double computeValue(double pdRvalue)
	{
		// Negating 0 gives -0.0, which equals (int)0 and therefore prints as "0".
		return (-1) * pdRvalue;
	}
	
}
