package com.brasanix.ellidiss.entity.instruction.operator.unary;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionOperatorFact extends InstructionUnaryOperator
{
    /**
     * Constructs a new instance of InstructionOperatorFact with a plugin descriptor
     * @param poDescriptor : the plugin descriptor of the Instruction entity
     */
    public InstructionOperatorFact(IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }


    /**
     * Recursive; callers must pass 0 to 12, since a negative value never reaches the base case.
     */
    protected int factorielle(int piValue)
    {
        return (piValue == 0) ? 1 : piValue * factorielle(piValue - 1);
    }


    @Override
    protected double computeValue(double pdRvalue)
    {
        double ldResult = Double.NaN;
        // Only whole numbers 0 to 12 are accepted: 12! = 479001600 fits in an int, but 13!
        // overflows it, so other inputs yield NaN.
        if(pdRvalue == (int)pdRvalue && pdRvalue >= 0 && pdRvalue <= 12){
            ldResult = factorielle((int)pdRvalue);
        }
        return ldResult;
    }


}
