package com.brasanix.ellidiss.entity.instruction.operator.binary;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.instruction.operator.InstructionOperator;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for two-operand operators: reads rvalue1 and rvalue2, applies computeValue and writes the
 * text result to lvalue.
 */
public class InstructionBinaryOperator extends InstructionOperator
{

	/**
	 * Constructs a new instance of InstructionBinaryOperator with a plugin descriptor
	 * @param poDescriptor : the plugin descriptor of the Instruction entity
	 */
	public InstructionBinaryOperator(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}


	/**
	 * 
	 * @param pdRvalue1 Double : the first parameter of the operator
	 * @param pdRvalue2 Double : the second parameter of the operator
	 * @return  double : the result of the operation
	 */
	protected double computeValue(double pdRvalue1, double pdRvalue2)
	{
		// Subclasses override this; the base form yields "NaN" for any operands.
		return Double.NaN;
	}


	/**
	 * process the entity by calling the computeValue method and set affect the result of the
	 * operation to the lvalue variable.
	 */
	@Override
	public void processInstruction(IEntity poCode)
	{
		// The event name ends with the lowercased simple class name, e.g. "INSTRUCTION_EXECUTE
		// instructionoperatorplus".
		this.fireEvent("INSTRUCTION_EXECUTE "+getClass().getSimpleName().toLowerCase());
		double ldResult = 0;
		String lSResult = "NaN";

		String lvalueStr = null;
		String rvalue1Str = null;
		String rvalue2Str = null;

		HashMap<String, ArrayList<String>> loProperties = getProperties();

		// All three keys must be present with a non-empty list; otherwise the strings stay null
		// and nothing is assigned.
		if (loProperties.containsKey("lvalue")
				&& loProperties.containsKey("rvalue1") 
				&& loProperties.containsKey("rvalue2"))
		{

			ArrayList<String> loValues = loProperties.get("lvalue");
			if(loValues.size()>0)
				lvalueStr = loValues.get(0);

			loValues = loProperties.get("rvalue1");
			if(loValues.size()>0)
				rvalue1Str = loValues.get(0);

			loValues = loProperties.get("rvalue2");
			if(loValues.size()>0)
				rvalue2Str = loValues.get(0);
		}

		if (lvalueStr != null && rvalue1Str != null && rvalue2Str != null)

		{

			try
			{

				String rValue1 = getOperandValue(rvalue1Str);
				String rValue2 = getOperandValue(rvalue2Str);

				// If either operand resolves to null, nothing is computed and lvalue still
				// receives "NaN".
				if(rValue1 != null && rValue2 != null)
				{
					try
					{
						// A non-numeric operand throws NumberFormatException, caught below, so
						// "NaN" is assigned.
						ldResult = computeValue((Double.parseDouble(rValue1)), (Double.parseDouble(rValue2)));
						if(Double.isInfinite(ldResult)){
							if(ldResult==Double.POSITIVE_INFINITY){
								lSResult = "+inf";
							}else if(ldResult==Double.NEGATIVE_INFINITY){
								lSResult = "-inf";
							}
						}
						else if(ldResult == (int)ldResult)
						{
							// Whole results print without a decimal point: 6.0 gives "6". Values
							// beyond int range fail the cast test and take the fractional branch.
							lSResult = String.valueOf((int)ldResult);
						}
						else {
							int liFractionDigit = -1;
							ArrayList<String> loValues = loProperties.get("fraction_digit");
							if(loValues != null && loValues.size()>0){
								try{
									liFractionDigit = Integer.parseInt(loValues.get(0));        	
								}catch(NumberFormatException e){
								}

							}
							// An absent or unparsable fraction_digit stays -1, and the full double
							// text is used.
							if(liFractionDigit != -1){
								// Example: fraction_digit 2 turns 3.14159 into round(314.159) =
								// 314, then 3.14.
								double ldScale = Math.pow(10,liFractionDigit);
								lSResult = String.valueOf(Math.round(ldResult*ldScale)/ldScale);
							}else{
								lSResult = String.valueOf(ldResult);
							}
						}
					}
					catch(NumberFormatException e)
					{}
				}

				// Affectation de la valeur
				assignValue(lvalueStr,lSResult);

				
			}catch(Exception e){
				
			}
		}
		

		// Pas d'enfant pour une instruction
		if (poCode instanceof Code)
		{
			((Code) poCode).insertCode(new ArrayList<IEntity>());
		}

	}

}
