/*
 * Rebuilds this code's instructions on every computeExecutionTime call, using a random count
 * between the parent SimpleThread's minimum and maximum compute execution times. initCode builds
 * nothing, so the code stays empty until computeExecutionTime runs.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.Random;

/**
 * Code whose number of instructions is drawn at random between the parent
 * thread's minimum and maximum compute execution times.
 */
public class CodeComputeExecutionTimeMinMax extends Code
{
	public CodeComputeExecutionTimeMinMax(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public void initCode() {
		
	}
	
	public void computeExecutionTime() {
		ciWCET=0;

		// Both lists are cleared so that each call replaces the instructions instead of appending
		// to them.
		getEntityChildren().clear();
		coInstructions.clear();
		
		if (getParent() instanceof SimpleThread) {
			SimpleThread thread = (SimpleThread) getParent();
			
			int min = thread.getComputeExecutionTimeMin();
			// The +1 makes the maximum inclusive: with min 2 and max 5, nextInt(4) gives 0 to 3,
			// so the count is 2 to 5.
			int max = thread.getComputeExecutionTimeMax()+1;
			Random r = new Random();
			
			// If the maximum is below the minimum, the bound is not positive and Random.nextInt
			// throws IllegalArgumentException.
			int liComputeExecutionTime = min+r.nextInt(max-min);
			
			for (int i = 0;  i < liComputeExecutionTime; i++) {
				IEntity loInstruction = PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
				if (loInstruction!=null) {
					Instruction loI = (Instruction) loInstruction;
					loI.setDefaultName();
					addInstruction(loI);
					addEntity(loInstruction);
					ciWCET++;
				}
			}
		}
	}
}
