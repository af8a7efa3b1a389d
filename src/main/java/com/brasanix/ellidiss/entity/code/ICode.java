package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * initCode builds the instruction list, computeExecutionTime may rebuild it, and executeInstruction
 * steps through it one instruction at a time. init is the older build, which only appends.
 */
public interface ICode
{
	public void init();
	public void initCode();
	public void computeExecutionTime();
	public void executeInstruction();
	public void setVariableInstructionComputeExecutionTime(boolean pbVariable);
	public void setComputeExecutionTime(int piNbInstructions);
	public ArrayList<Instruction> getInstructions();
	public int getNbInstructions();
	public int getWCET();
	public String getName();
	public void addCodeEventListener(ICodeEventListener poListener);
	public void removeCodeEventListener(ICodeEventListener poListener);
	public void addInternalSubProgram(ICode poCode, HashMap<String,ICode> paAllCodes);
	public HashMap<String,String> getParametersMapping();
	public void addInstruction(Instruction poInstruction);
	public void insertCode(IEntity poParentCode, Code poCode, ArrayList<String> poParameters);
	public void insertCode(ArrayList<IEntity> poInstructions);

	
}
