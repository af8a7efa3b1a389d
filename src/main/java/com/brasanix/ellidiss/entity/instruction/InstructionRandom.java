/*
 * Assigns a random integer from the "min" to "max" range, both ends included, to the variable
 * named by "lvalue". All three properties need a first entry, or nothing is assigned. Bounds that
 * are not integers add an error instead. In every case, a Code caller then gets an empty list to
 * insert.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class InstructionRandom extends Instruction {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionRandom (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
		cbNoDurationInstruction = true;
	}

	
	
	/**
	 * Only the thread or the code can process this entity
	 * @param pEntity thread or code
	 */
	@Override
	public void processInstruction (IEntity pEntity) {
		fireEvent ("INSTRUCTION_EXECUTE " + getClass().getSimpleName().toLowerCase()); 
		String lvalueStr = null;
		String lSmin = null;
		String lSmax = null;


		HashMap <String, ArrayList<String>> loProperties = getProperties ();
		if (loProperties.containsKey ("lvalue") && loProperties.containsKey ("min") && loProperties.containsKey ("max"))
		{
			ArrayList<String> laParameters = loProperties.get ("lvalue");
			if (laParameters.size() > 0)
			{
				lvalueStr = laParameters.get (0);
			}

			laParameters = loProperties.get ("min");
			if (laParameters.size() > 0)
			{
				lSmin = laParameters.get (0);
			}

			laParameters = loProperties.get ("max");
			if (laParameters.size() > 0)
			{
				lSmax = laParameters.get (0);
			}
		}

		if (lvalueStr != null && lSmin != null && lSmax != null)
		{
			try{
				int max;
				int min = Integer.valueOf(lSmin);
				max = Integer.valueOf(lSmax);
				// Reversed bounds are swapped, so min 9 and max 2 give the range 2 to 9.
				if (max < min)
				{
					int inter = max;
					max = min;
					min = inter;
				} // end if
				// upper bound is inclusive
				max = max + 1;
				Random r = new Random ();
				// nextInt excludes its bound, which is why max was raised by one. With min 2 and
				// max 9, max becomes 10, and 2 plus a value in 0..7 gives 2..9.
				String lSRandomValue = String.valueOf(min + r.nextInt(max - min));
				assignValue (lvalueStr, lSRandomValue);
			}
			catch (NumberFormatException poException)
			{
				// Text such as "3.5" makes Integer.valueOf throw, so no value is assigned, but the
				// Code step below still runs.
				this.addError("Instruction RANDOM min or max must be integer", "");
			}
		}
		
                if (pEntity instanceof Code) 
		{
			Code loCode = (Code) pEntity;
			loCode.insertCode (new ArrayList<IEntity> ());	
		}
	}
}
