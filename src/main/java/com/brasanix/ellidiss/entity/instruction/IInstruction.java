package com.brasanix.ellidiss.entity.instruction;

/**
 * What is shown of an instruction: its name and its timing.
 */
public interface IInstruction 
{
	/**
	 * @return the instruction name
	 */
	public String getName();

	/**
	 * @return the execution time in ticks (-1 when unset)
	 */
	public int getComputeExecutionTime();

	/**
	 * @return true for an instruction without duration
	 */
	public boolean isNoDurationInstruction();

	/**
	 * @return the execution duration
	 */
	public double getDuration();
}
