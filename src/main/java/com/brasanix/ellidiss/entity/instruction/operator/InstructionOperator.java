package com.brasanix.ellidiss.entity.instruction.operator;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import org.xml.sax.SAXException;

/**
 * Instruction entity class that manage new instruction operators
 * 
 *
 */
public class InstructionOperator extends Instruction
{

	/**
	 * Constructs a new instance of InstructionOperator with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionOperator(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
		// Set after super() so this value holds whatever the Instruction constructor assigned to
		// the field.
		cbNoDurationInstruction = true;
	}


	/**
	 * Operators can accept children
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException
	{
		// Each child processes its own properties; with no children this does nothing.
		for(IEntity loEntity : coChildren)
		{
			loEntity.processProperties();
		}
	}

}
