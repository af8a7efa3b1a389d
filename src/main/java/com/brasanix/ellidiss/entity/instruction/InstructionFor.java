/*
 * Runs a counted loop inside a Code: it reads the "for" property together with either "max" or
 * "min", resolves each through getOperandValue, truncates the results to ints and asks the Code to
 * insert this instruction's children over that range.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Entity Instruction. Contain a list of call to primitive
 */
public class InstructionFor extends Instruction {

	/**
	 * 
	 * Constructor
	 * 
	 * @param poDescriptor
	 *            descriptor
	 */
	public InstructionFor(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
		
	/* 
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.instruction.Instruction#processInstruction(com.brasanix.ellidiss.entity.IEntity)
	 */
	@Override
	public void processInstruction(final IEntity poEntity) {
		super.fireEvent(new StringBuilder("INSTRUCTION_EXECUTE ").append(getClass().getSimpleName().toLowerCase())
				.toString());
		
		if (poEntity instanceof Code) {
			final Code loCode = (Code) poEntity;

			final ArrayList<String> loFor = getProperty("for");
			final ArrayList<String> loMin = getProperty("min");
			final ArrayList<String> loMax = getProperty("max");

			// A non-numeric operand throws here and is swallowed below, so nothing is inserted.
			try {
				if (loFor != null && loFor.size() != 0) {

					double ldForMin = 0;
					double ldForMax = 0;

					// With "max", "for" is the lower bound (for=2, max=5 gives 2..5); otherwise
					// "min" is lower and "for" upper; with neither, both stay 0.
					if (loMax != null && loMax.size() != 0) {
						ldForMin = Double.parseDouble(getOperandValue(loFor.get(0)));
						ldForMax = Double.parseDouble(getOperandValue(loMax.get(0)));

					} else if (loMin != null && loMin.size() != 0) {
						ldForMin = Double.parseDouble(getOperandValue(loMin.get(0)));
						ldForMax = Double.parseDouble(getOperandValue(loFor.get(0)));
					}
					// The casts truncate toward zero, so 3.9 becomes 3.
					int liForMin = (int) ldForMin;
					int liForMax = (int) ldForMax;

					// Insertion des instructions enfants seulement si la boucle a au moins une itération
					if (liForMin < liForMax) {
						loCode.insertForCode(this.getEntityChildren(), liForMin, liForMax);
					} else {
						// An empty range such as 5..5 still calls insertForCode, with no children.
						loCode.insertForCode(new ArrayList<IEntity>(), liForMin, liForMax);
					}
				}
			} catch (NumberFormatException e) {
			}
		}
	}
}
