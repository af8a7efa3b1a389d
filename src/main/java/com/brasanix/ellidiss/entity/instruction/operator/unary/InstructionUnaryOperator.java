package com.brasanix.ellidiss.entity.instruction.operator.unary;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.instruction.operator.InstructionOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for one-operand operators: reads rvalue, applies computeValue and writes the text result to
 * lvalue, or back to rvalue.
 */
public class InstructionUnaryOperator extends InstructionOperator
{

	/**
	 * Constructs a new instance of InstructionUnaryOperator with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionUnaryOperator(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}


	/**
	 * 
	 * @param pdRvalue Double : the parameter of the operator
	 * @return the result of the operation
	 */
	protected double computeValue(double pdRvalue)
	{
		return Double.NaN;
	}


	/**
	 * Processes the entity by calling the computeValue method and set the result of the 
	 * operation to the lvalue variable.
	 */
	@Override
	public void processInstruction(IEntity poCode)
	{
		this.fireEvent("INSTRUCTION_EXECUTE "+getClass().getSimpleName().toLowerCase());
		double 	ldResult = 0;
		String lSResult = "NaN";

		String lvalueStr = null;
		String rvalueStr = null;

		HashMap<String, ArrayList<String>> loProperties = getProperties();

		// Only rvalue is required; lvalue is optional and looked up only once rvalue has a value.
		if (loProperties.containsKey("rvalue"))
		{
			ArrayList<String> loValues = loProperties.get("rvalue");
			if((loValues != null) && (loValues.size()>0))
			{
				rvalueStr = loValues.get(0);

				if(loProperties.containsKey("lvalue"))
				{
					loValues = loProperties.get("lvalue");
					if(loValues != null && loValues.size()>0)
					{
						lvalueStr = loValues.get(0);
					}
				}
				
				if(rvalueStr != null)
				{

					try
					{

						String rValue = getOperandValue(rvalueStr);
						
						// A null operand value skips the computation, and "NaN" is still assigned.
						if(rValue != null)
						{
							try
							{
								
								// A non-numeric operand throws NumberFormatException, caught
								// below, so "NaN" is assigned.
								ldResult = computeValue(Double.parseDouble(rValue));
								
								// There is no infinity case here: an infinite result fails this
								// test and takes the fractional branch.
								if(ldResult == (int)ldResult)
								{
									lSResult = String.valueOf((int)ldResult);
								}
								else {
									int liFractionDigit = -1;
									loValues = loProperties.get("fraction_digit");
									if(loValues != null && loValues.size()>0){
										try{
											liFractionDigit = Integer.parseInt(loValues.get(0));        	
										}catch(NumberFormatException e){
										}

									}
									if(liFractionDigit != -1){
										double ldScale = Math.pow(10,liFractionDigit);
										// Example: fraction_digit 3 turns 2.71828 into 2.718.
										lSResult = String.valueOf(Math.round(ldResult*ldScale)/ldScale);
									}else{
										lSResult = String.valueOf(ldResult);
									}
								}
							}
							catch(NumberFormatException e)
							{}
						}
						
						// Without an lvalue the result is written back to the rvalue operand
						// itself.
						if(lvalueStr == null)
							lvalueStr = rvalueStr; 

						// Affectation de la valeur 
						assignValue(lvalueStr,lSResult);

					}
					catch(Exception e)
					{}
				}

			}
		}
		// Pas d'enfant pour une instruction
		if (poCode instanceof Code)
		{
			((Code) poCode).insertCode(new ArrayList<IEntity>());
		}
	}

}
