package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.instruction.InstructionCall;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.entity.variable.Variable;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Simulated code for threads.
 */
public class Code extends Entity implements IInternalData, ICode {
	
	/**
	 * Static counter of codes.
	 */
	public static int ciCounterCode = 0;
	
	/**
	 * Instructions list.
	 */
	protected final ArrayList<Instruction> coInstructions = new ArrayList<Instruction>();

	/**
	 * Instructions list copy.
	 */
	protected final ArrayList<Instruction> coInstructionsStore = new ArrayList<Instruction>();
	
	/**
	 * Variables list.
	 */
	protected final ArrayList<Variable> coVariables = new ArrayList<Variable>();
	
	/**
	 * Variables list copy.
	 */
	protected final ArrayList<Variable> coVariablesStore = new ArrayList<Variable>();
	
	/**
	 * Maps a declared parameter name to the bound entity id or raw value. Cleared at the end of
	 * each run.
	 */
	protected HashMap<String, String> coParametersMapping = new HashMap<String, String>();
	
	/**
	 * Code events listeners list.
	 */
	protected final EventListenerList coCodeEventListeners = new EventListenerList();
	
	/**
	 * Program counter.
	 */
	protected int ciCounterInstruction = 0;
	
	/**
	 * Last instruction executed.
	 */
	public Instruction coLastInstruction = null;
	
	/**
	 * WCET.
	 */
	protected int ciWCET = 0;
	
	/**
	 * Has variable instruction execution time.
	 */
	protected boolean cbHasVariableInstructionComputeExecutionTime = false;
	
	/**
	 * Boolean to test if last block is a no execution time instruction.
	 */
	public boolean cbLastInstructionOfBlockCode = false;
	
	/**
	 * Constructor with plugin descriptor.
	 * @param pPoDescriptor plugin descriptor
	 */
	public Code(IPluginDescriptor pPoDescriptor) {
		super(pPoDescriptor);
		// The counter counts every construction and is not decremented.
		ciCounterCode++;
		cSDefaultName = "main";
	}
	
	@Override
	public void start() {
		for (IEntity loEntity : coChildren) {
			 loEntity.start();
		}
	}

	@Override
	public void stop() {
		for (IEntity loEntity : coChildren) {
			 loEntity.stop();
		}
	}
	
	/**
	 * ICode interface
	 */
	/**
	 * Get the WCET.
	 * @return number of instructions contained in this code
	 */
	@Override
	public int getWCET() {
		return this.ciWCET;
	}
	
	/**
	 * Set the WCET.
	 * @param piWCET number of instructions contained in this code
	 */
	public void setWCET(int piWCET) {
		this.ciWCET = piWCET;
	}	
	
	@Override
	public HashMap<String, String> getParametersMapping() {
		return coParametersMapping;
	}
	
	@Override
	public ArrayList<Instruction> getInstructions() {
		return this.coInstructions;
	}	
	
	/**
	 * Get the number of instructions.
	 * @return number of instructions contained in this code
	 */
	@Override
	public int getNbInstructions() {
		return this.coInstructions.size();
	}
	
	/**
	 * Get the program counter.
	 * @return program counter id
	 */
	public int getCounterInstruction() {
		return this.ciCounterInstruction;
	}
	
	/**
	 * Set the program counter.
	 * @param piCounterInstruction program counter id
	 */
	public void setCounterInstruction(int piCounterInstruction) {
		this.ciCounterInstruction = piCounterInstruction;
	}
	
	/**
	 * get variables
	 * @return the variables
	 */
	ArrayList<Variable> getVariables() {
		return this.coVariables;
	}
	
	/**
	 * Add a code event listener.
	 * @param poListener code event listener
	 */
	@Override
	public void addCodeEventListener(final ICodeEventListener poListener) {
		boolean lbFind = false;
	
		// check if function call is already in the listeners list
		final Object[] laoListeners = coCodeEventListeners.getListenerList();
		// EventListenerList stores class and listener pairs, so listeners sit at odd indexes. Two
		// entity listeners with the same id count as duplicates. Listeners that are not entities
		// are always added.
		for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if (laoListeners[i+1] instanceof Entity && poListener instanceof Entity) {
				Entity loRegisteredEntity = (Entity) laoListeners[i+1];
				Entity loNewEntity = (Entity) poListener;
				if (loRegisteredEntity.getId().equals(loNewEntity.getId())) {
					lbFind = true;
					break;
				}
			}
        }
		if (!lbFind) coCodeEventListeners.add (ICodeEventListener.class, poListener);
	}
	
	/**
	 * Remove a code event listener.
	 * @param poListener code event listener
	 */
	@Override
	public void removeCodeEventListener(final ICodeEventListener poListener) {
		coCodeEventListeners.remove (ICodeEventListener.class, poListener);
	}
	
	/**
	 * Debug trace: prints each call instruction of this code and, when paAllCodes holds the called
	 * code, that code's id. Nothing is added.
	 * @param poCode unused
	 * @param paAllCodes codes by name
	 */
	@Override
	public void addInternalSubProgram(ICode poCode, HashMap<String,ICode> paAllCodes) 
	{
		System.out.println("INTERNE "+this.getId());
		for (Instruction loInstruction : getInstructions())  {
			if (loInstruction instanceof InstructionCall) {
				String lSCodeName = ((InstructionCall) loInstruction).getValue();
				System.out.println("       "+loInstruction.getId()+" "+lSCodeName);
				if (paAllCodes.containsKey(lSCodeName)) {
					Code loCode = (Code) paAllCodes.get(lSCodeName);
					System.out.println(loCode.getId());
				}
			}
		}
	}
	
	/**
	 * find the thread above
	 * @return the thread
	 */
	public SimpleThread findThreadParent() {
		IEntity loParent = null;
		SimpleThread loThread = null;
		// get parent Thread
		loParent = getParent();
		// Returns null when no SimpleThread is an ancestor.
		while (loParent != null) {
			if (loParent instanceof SimpleThread) {
				loThread = (SimpleThread) loParent;
				break;
			} else {
				loParent = loParent.getParent();
			}
		}
		return loThread;
	}
	
	/**
	 * Fire code event.
	 * @param pEDispatchTransition dispatch transition.
	 */
	protected void fireCodeEvent(final EDispatchTransition pEDispatchTransition) {
		Object[] laoListeners = coCodeEventListeners.getListenerList();
		CodeEvent loEvent = null;

		// Process the listeners last to first, notifying those that are
		// interested in this event
		for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if (laoListeners[i] == ICodeEventListener.class) {
				// Lazily create the event:
				if (loEvent == null) loEvent = new CodeEvent(this, pEDispatchTransition);
				((ICodeEventListener) laoListeners[i + 1]).onCodeEvent(loEvent);
			}
		}
	}
	
	/**
	 * Set the number of instructions.
	 * @param piNbInstructions number of instructions
	 */
	@Override
	public void setComputeExecutionTime(int piNbInstructions) {
		ciWCET = 0;
		coInstructions.clear();
		
		// Any previous instructions are dropped, so the WCET equals the requested count.
		for (int i=0; i<piNbInstructions;i++) {
			Instruction loNewInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
			ciWCET++;
			this.addInstruction(loNewInstruction);
		}	
	}
	
	/**
	 * Set the variable instruction execution time.
	 * @param pbVariable true if instructions have a variable execution time
	 */
	@Override
	public void setVariableInstructionComputeExecutionTime(boolean pbVariable) {
		cbHasVariableInstructionComputeExecutionTime = pbVariable;
	}
	
	/**
	 * A child instruction with compute execution time n (not -1) is expanded into n fresh
	 * instructions: "a" with time 3 gives a(0), a(1), a(2). With -1, the child itself is added
	 * once. The list is appended to without clearing, so a second call adds the instructions
	 * again.
	 */
	@Override
	public void init() {
		Instruction loInstruction;
		ciWCET=0;
		for (IEntity loEntity : getEntityChildren()) {
			if (loEntity instanceof Instruction) {
				loInstruction= (Instruction) loEntity;
				if (loInstruction.getComputeExecutionTime()!=-1)
					for (int i = 0;  i < loInstruction.getComputeExecutionTime(); i++) {
						Instruction loNewInstruction = 
							(Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
						if (loNewInstruction!=null) {
							loNewInstruction.setName(String.valueOf(loInstruction.getName())+"("+String.valueOf(i)+")");
						}
						ciWCET++;
						addInstruction(loNewInstruction);
					}	
				else {
					ciWCET++;
					addInstruction(loInstruction);				
				}
			}
		}
	}
	
	/**
	 * Initiate code.
	 */
	@Override
	public void initCode() {
		
		ciWCET = 0;
		coInstructions.clear();
		
		for (IEntity loEntity : this.getEntityChildren()) {
			if (loEntity instanceof Instruction) {
				Instruction loInstruction = (Instruction) loEntity;
				if (loInstruction.getComputeExecutionTime() != -1) {
					// An instruction with an execution time of N becomes N new plain instructions.
					// Example: "a" with time 3 gives a(0), a(1) and a(2), and the WCET grows by 3.
					// A time of -1 keeps the instruction itself and counts it as 1.
					for (int i=0; i<loInstruction.getComputeExecutionTime();i++) {
						Instruction loNewInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
						initInstruction(loNewInstruction, loInstruction, i);
						ciWCET++;
						this.addInstruction(loNewInstruction);
					}
				} else {
					ciWCET++;
					this.addInstruction(loInstruction);
				}
			}
		}
		
		// The stores are filled only on the first call, so later calls never overwrite the
		// snapshot that executeInstruction restores at the end of each run.
		if (coInstructionsStore.isEmpty()) {
			coInstructionsStore.addAll(coInstructions);
		}
		
		// save variables
		if (coVariablesStore.isEmpty()) {
			coVariablesStore.addAll(coVariables);
		}
	}
	
	/**
	 * Names and identifies the plain instruction number piIndex that stands for poInstruction, and
	 * lets the communication listen to it, so that it shows its execution.
	 */
	protected void initInstruction(Instruction poNewInstruction, Instruction poInstruction, int piIndex) {
		if (poNewInstruction != null) {
			poNewInstruction.setName(poInstruction.getName() + "(" +String.valueOf(piIndex) + ")");
			poNewInstruction.setId(poInstruction.getId() + "(" +String.valueOf(piIndex) + ")");
			
			// messages listeners
			poNewInstruction.addEntityErrorListener(Communication.getInstance());
			poNewInstruction.addChangeStateListener(Communication.getInstance());
		}
	}
	
	/**
	 * Replace the instructions by the instruction plugins named by their properties.
	 * @param poEntity entity whose instruction children are processed
	 * @throws NumberFormatException, SAXException
	 */
	public void processInstructions(IEntity poEntity) throws NumberFormatException, SAXException {
		Instruction loNewEntity = null;
		HashMap <String, IEntity> loNewInstructions = new HashMap <String, IEntity>();
		for (IEntity loEntity : poEntity.getEntityChildren()) {
			if (loEntity instanceof Instruction) {
				Instruction loInstruction = (Instruction) loEntity;
				HashMap<String, ArrayList <String>> loProperties = loInstruction.getProperties();
				for(Map.Entry<String, ArrayList <String>> e: loProperties.entrySet()) {
					// The plugin id is "INSTRUCTION " followed by the lower-cased property key.
					// Only the last value of that property is used. If several keys of one
					// instruction match plugins, the last one put replaces the others.
					String pluginsID = new StringBuilder("INSTRUCTION ").append(e.getKey().toLowerCase()).toString();
					loNewEntity = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, pluginsID);	
					if (loNewEntity != null) {
						ArrayList <String> loValues = e.getValue();
						loNewEntity.setValue(loValues.get(loValues.size()-1));
						loNewInstructions.put(loInstruction.getId(), loNewEntity);
					}
				}
			}
		}
		for(Map.Entry<String, IEntity> e: loNewInstructions.entrySet()) {
			IEntity oldInstruction = (Instruction) Entity.getEntity(e.getKey());
			// The replacement takes the old instruction's place at the same index and keeps its
			// id, name, properties and children. It is then processed recursively, so nested
			// instructions are replaced too.
			int index = poEntity.getEntityChildren().indexOf(oldInstruction);	
			IEntity newInstruction = e.getValue();
			newInstruction.setId(oldInstruction.getId());
			newInstruction.setName(oldInstruction.getName());
			newInstruction.addProperties(oldInstruction.getProperties());
			newInstruction.addEntities(oldInstruction.getEntityChildren());
			processInstructions(newInstruction);
			poEntity.getEntityChildren().remove(index);
			poEntity.getEntityChildren().add(index, newInstruction);
			newInstruction.setParent(poEntity);
			
			// messages listeners
			newInstruction.addEntityErrorListener(Communication.getInstance());
			newInstruction.addChangeStateListener(Communication.getInstance());
		}
	}
	
	/**
	 * Process the properties.
	 * @throws NumberFormatException, SAXException
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException {
		for (IEntity loEntity : coChildren) {
			loEntity.processProperties();
		}
		processInstructions(this);
	}
	
	
	/**
	 * Add an instruction to the list of instructions.
	 * @param poInstruction instruction to be added
	 */
	@Override
	public void addInstruction(Instruction poInstruction) {
		coInstructions.add(poInstruction);
	}
	
	/**
	 * Simulate an instruction execution.
	 */
	@Override
	public void executeInstruction() {
		if (!coInstructions.isEmpty()) {
			// process the current instruction
			this.coLastInstruction = this.coInstructions.get(this.ciCounterInstruction);
			this.coLastInstruction.processInstruction(this);
			 
			// look if last instruction of block
			cbLastInstructionOfBlockCode = false;
			if (coInstructions.size() != 0) {
				int c = (coInstructions.size() - 1);
				// only the instructions after the program counter are looked at, if any
				boolean lbOnlyNoDuration = (c > this.ciCounterInstruction);
				while (c > this.ciCounterInstruction) {
					if (!coInstructions.get(c).isNoDurationInstruction()) {
						lbOnlyNoDuration = false;
						break;
					}
					c--;
				}
				if (lbOnlyNoDuration) {
					cbLastInstructionOfBlockCode = true;
					coInstructions.get(++this.ciCounterInstruction).processInstruction(this);
					cbLastInstructionOfBlockCode = false;
				}
			}
	
			// end of code ?
			if (++this.ciCounterInstruction == coInstructions.size() || coInstructions.isEmpty()) {
				this.fireCodeEvent(EDispatchTransition.TRANSITION_Complete);
				// if instructions list copy
				if (!coInstructionsStore.isEmpty()) {
					coParametersMapping.clear();		
					coInstructions.clear();
					coInstructions.addAll(coInstructionsStore);
				}
				// if variables list copy
				if (!coVariablesStore.isEmpty()) {
					coVariables.clear();
					coVariables.addAll(coVariablesStore);
				}
				this.ciCounterInstruction = 0;
				
				// At the end of a run, the variables of every code of the enclosing thread go back
				// to their initial values, not only this code's variables.
				SimpleThread thread = this.findThreadParent();
				if (thread != null) {
					Iterator it = thread.getCodes().entrySet().iterator();
					while(it.hasNext()) {
						Map.Entry<String, ICode> entry = (Map.Entry<String, ICode>) it.next();
				        	ICode loCode = entry.getValue();
						for(Variable loVariable: ((Code) loCode).getVariables()) {
							loVariable.setToInitialValue();
						}
					}
				}
			}
		} else {
			System.out.println("empty : " + this.getParent().getName() + " " + this.getName());
		}
	}
	
	/**
	 * Compute the execution time according to system state
	 * Without the variable flag the existing instruction list is kept as is.
	 */
	@Override
	public void computeExecutionTime() {
		// When the flag is set, each call draws new random instruction counts.
		if (cbHasVariableInstructionComputeExecutionTime) {
			computeVariableInstructionExecutionTimeMinMax();
		}
	}
	
	/**
	 * Compute the variable instruction execution time.
	 */
	public void computeVariableInstructionExecutionTimeMinMax() {
		// save old children
		ArrayList<IEntity> loNewChildren = new ArrayList<IEntity>();
		// Consecutive instructions with variable computation collapse into a single random
		// expansion taken from the first of the run. Any instruction without variable computation
		// starts a new run.
		boolean lbNewVariable = true;
		for (IEntity loEntity : this.getEntityChildren()) {
			if (loEntity instanceof Instruction) {
				Instruction loInstruction = (Instruction) loEntity;
				if (loInstruction.hasVariableComputation()) {
					if (lbNewVariable) {
						ArrayList<Instruction> loNewInstructions  = createInstructionsExecutionTimeMinMax(loInstruction);
						for (Instruction loInstructionNew : loNewInstructions) {
							loNewChildren.add(loInstructionNew);
						}
					lbNewVariable = false;
					}
				} else {
					loNewChildren.add(loInstruction);
					lbNewVariable = true;
				}
			} else {
				loNewChildren.add(loEntity);	
			}
		}
		// Children and instructions are rebuilt only when more than one child results. The WCET is
		// recounted from the new instruction list.
		if (loNewChildren.size() > 1) {
			ciWCET = 0;
			this.getEntityChildren().clear();
			coInstructions.clear();
			
			for (IEntity loEntity : loNewChildren) {
				this.addEntity(loEntity);
				if (loEntity instanceof Instruction) {
					this.addInstruction((Instruction) loEntity);
					ciWCET++;
				}
			}
		}
	}
	
	public ArrayList<Instruction> createInstructionsExecutionTimeMinMax(Instruction poInstruction){
		ArrayList<Instruction> loNewChildren = new ArrayList<Instruction>();
		// create a random number of instructions between Min and Max included
		int min = poInstruction.getComputeExecutionTimeMin();
		int max = poInstruction.getComputeExecutionTimeMax() + 1;
		Random r = new Random();
		// The count is uniform over min to max inclusive, because max was raised by one. Example:
		// min 2 and max 4 give nextInt(3), so 0 to 2, so 2 to 4 instructions. If max is below min,
		// the bound is not positive and Random.nextInt throws IllegalArgumentException.
		int liNbInstructions = min + r.nextInt(max - min);
		for (int i=0; i<liNbInstructions ;i++) {
			Instruction loInstructionNew = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
			if (loInstructionNew != null) {
				String lSInitName = poInstruction.getName();
				// The name is cut at its first '(' so that expanding an already expanded name
				// gives "a(0)", not "a(1)(0)".
				int index = poInstruction.getName().indexOf('(');
				if (index != -1) {
					lSInitName = lSInitName.substring(0,index);
				}
				loInstructionNew.setId(poInstruction.getId() + "(" +String.valueOf(i) + ")");
				loInstructionNew.setName(lSInitName + "(" +String.valueOf(i) + ")");
				loInstructionNew.setComputeExecutionTimeMin(poInstruction.getComputeExecutionTimeMin());
				loInstructionNew.setComputeExecutionTimeMax(poInstruction.getComputeExecutionTimeMax());
				
				
				// messages listeners
				loInstructionNew.addEntityErrorListener(Communication.getInstance());
				loInstructionNew.addChangeStateListener(Communication.getInstance());
				loNewChildren.add(loInstructionNew);
			}
		}
		return loNewChildren;
	}
	
	
	/**
	 * Insert a code in the current code execution.
	 * @param poParentCode entity calling the code
	 * @param poCode code to be inserted
	 * @param poParameters call parameters
	 */
	@Override
	public void insertCode(IEntity poParentCode, Code poCode, ArrayList<String> poParameters) {
		// case code parameters
		if (poCode.getProperties().containsKey("parameter")) {
			// Parameters are bound only when the call gives exactly as many values as the code
			// declares. Otherwise the mapping is left untouched.
			if (poCode.getProperty("parameter").size() == poParameters.size()) {
				for (int i=0; i<poCode.getProperty("parameter").size(); i++) {
					String value = poParameters.get(i);
					// An actual value naming a known entity is bound to that entity's id.
					// Otherwise, the nearest enclosing caller code's mapping translates the
					// caller's own parameter name. Failing both, the raw value is bound.
					IEntity loEntity = this.findEntityById(value);
					if (loEntity != null) {
						value = loEntity.getId();
					} else if (poParentCode != null) {
						IEntity loParent = poParentCode;
						while (loParent != null && ! (loParent instanceof Code)) loParent = loParent.getParent();
						 
						if (loParent != null) {
							if (((Code) loParent).getParametersMapping().containsKey(value)) {
								value = ((Code) loParent).getParametersMapping().get(value);
							}	
						}
					}
					poCode.getParametersMapping().put(poCode.getProperty("parameter").get(i), value);
				}	
			}
		}
		insertCode(poCode.coChildren);
	}
	
	/**
	 * Insert a code in the current code execution.
	 * @param poInstructions instructions to be inserted
	 */
	@Override
	public void insertCode(ArrayList<IEntity> poInstructions) {
		// Inserted instructions go into the code the thread is currently running, which may be a
		// different code than this one.
		Code loCurrentCode = this;
		if (this.findThreadParent() != null) {
			if (this.findThreadParent().getCurrentCode() != null) {
				loCurrentCode = (Code) this.findThreadParent().getCurrentCode();
			} 
		} 
		
		// save the program counter
		int liCounterInstructionSave = loCurrentCode.getCounterInstruction();
		
		// save instructions after program counter
		ArrayList<Instruction> loCurrentInstructions = loCurrentCode.getInstructions();
		ArrayList<Instruction> loAfterInstructions = new ArrayList<Instruction>();
		for (int i=loCurrentCode.getCounterInstruction() + 1; i< loCurrentInstructions.size(); i++) {
			loAfterInstructions.add(loCurrentInstructions.get(i));
		}
		
		// remove all instructions after program counter
		for (int i= (loCurrentInstructions.size() - 1); i >= loCurrentCode.getCounterInstruction(); i--) {
			loCurrentInstructions.remove(i);
		}
		loCurrentCode.setCounterInstruction(loCurrentCode.getCounterInstruction() - 1);
			
		// add new instructions
		if (poInstructions.size() != 0) {
			for (IEntity loI: poInstructions) {
				if (loI instanceof Instruction) {
					Instruction loInstruction = (Instruction) loI;
					if (loInstruction.getComputeExecutionTime() != -1) {
						for (int i=0; i<loInstruction.getComputeExecutionTime();i++) {
							Instruction loNewInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
							initInstruction(loNewInstruction, loInstruction, i);
							loCurrentCode.addInstruction(loNewInstruction);
						}
					} else {
						if (loInstruction.hasVariableComputation()) {
							ArrayList<Instruction> loNewInstructions = createInstructionsExecutionTimeMinMax(loInstruction);
							for (Instruction loInstructionNew : loNewInstructions) {
								loCurrentCode.addInstruction(loInstructionNew);
							}
						}
						else loCurrentCode.addInstruction(loInstruction);
					}
				} else if (loI instanceof Variable) {
					// Variables are added to this code even when the instructions go to the
					// thread's current code.
					this.addVariable((Variable) loI);
				}
			}
		}
		
		// add saved instructions
		for (Instruction loInstruction : loAfterInstructions) {
			loCurrentCode.addInstruction(loInstruction);
		}
			
		// restore program counter
		if (loCurrentCode.getCounterInstruction() != liCounterInstructionSave
		&& liCounterInstructionSave < loCurrentInstructions.size()) {
			Instruction loNextInstruction = loCurrentInstructions.get(liCounterInstructionSave);
			// After a no-duration tail, a no-duration instruction runs immediately, and the same
			// trailing no-duration check as in executeInstruction follows. Otherwise the
			// instruction runs now only if the owning thread is running; if not, the process's
			// chosen thread executes a step.
			if (cbLastInstructionOfBlockCode) {
				 if (loNextInstruction.isNoDurationInstruction()) {
					loCurrentCode.setCounterInstruction(liCounterInstructionSave);
					loNextInstruction.processInstruction(this);
					cbLastInstructionOfBlockCode = false;
					
					// only no duration instructions left after the program counter (none left: done)
					int c = (coInstructions.size() - 1);
					if (c <= this.ciCounterInstruction) {
						return;
					}
					do {
						if (!coInstructions.get(c).isNoDurationInstruction()) {
							return;
						}
						c--;
					} while (c != this.ciCounterInstruction);
					cbLastInstructionOfBlockCode = true;
					coInstructions.get(++this.ciCounterInstruction).processInstruction(this);
					cbLastInstructionOfBlockCode = false;
				 } 
			} else {
				if (loCurrentCode.getParent() instanceof SimpleThread) {
					SimpleThread loThread = (SimpleThread)loCurrentCode.getParent();
					if (loThread.getState() == EThreadState.THREAD_STATE_RUNNING) {
						loCurrentCode.setCounterInstruction(liCounterInstructionSave);
						loNextInstruction.processInstruction(this);
					
					} else {
						loThread.getProcess().getThreadToBeExecuted().getCurrentCode().executeInstruction();
					}
				}
			}
		}
	}
	
	/**
	 * Insert a for code in the current code execution.
	 * @param poInstructions instructions of the loop body
	 * @param piMin first loop index
	 * @param piMax loop index upper bound, excluded
	 */
	public void insertForCode(ArrayList<IEntity> poInstructions, int piMin, int piMax) {
		Code loCurrentCode = this;
		
		if (this.findThreadParent() != null) {
			if (this.findThreadParent().getCurrentCode() != null) {
				loCurrentCode = (Code) this.findThreadParent().getCurrentCode();
			} 
		} 
		
		// save the program counter
		int liCounterInstructionSave = loCurrentCode.getCounterInstruction();
		
		// save instructions after program counter
		ArrayList<Instruction> loCurrentInstructions = loCurrentCode.getInstructions();
		ArrayList<Instruction> loAfterInstructions = new ArrayList<Instruction>();
		// This splice matches insertCode: the tail is saved, everything from the counter on is
		// removed, and the counter steps back by one.
		for (int i=loCurrentCode.getCounterInstruction() + 1; i< loCurrentInstructions.size(); i++) {
			loAfterInstructions.add(loCurrentInstructions.get(i));
		}
		
		// remove all instructions after program counter
		for (int i= (loCurrentInstructions.size() - 1); i >= loCurrentCode.getCounterInstruction(); i--) {
			loCurrentInstructions.remove(i);
		}
		loCurrentCode.setCounterInstruction(loCurrentCode.getCounterInstruction() - 1);
		
		// add new for instructions
		ArrayList<IEntity> loInsideForInstructions = new ArrayList<IEntity>();
		// The loop body is built once, an instruction with a min/max computation time drawing its
		// random count once for the loop. The same instruction objects are then appended once per
		// index.
		for (IEntity loI : poInstructions) {
			if (loI instanceof Instruction) {
				Instruction loInstruction = (Instruction) loI;
				if (loInstruction.getComputeExecutionTime() != -1) {
					for (int i=0; i<loInstruction.getComputeExecutionTime();i++) {
						Instruction loNewInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
						initInstruction(loNewInstruction, loInstruction, i);
						loInsideForInstructions.add(loNewInstruction);
					}
				} else {
					if (loInstruction.hasVariableComputation()) {
						ArrayList<Instruction> loNewInstructions = createInstructionsExecutionTimeMinMax(loInstruction);
						for (Instruction loInstructionNew : loNewInstructions) {
							loInsideForInstructions.add(loInstructionNew);
						}
					}
					else loInsideForInstructions.add(loInstruction);
				}
			} else if (loI instanceof Variable) {
				this.addVariable((Variable) loI);
			}
		}
		
		// add new instructions
		for (int i=piMin; i<piMax;i++) {
			for (IEntity loI: loInsideForInstructions) {
				loCurrentCode.addInstruction((Instruction) loI);
			}
		}
	
		// add saved instructions
		for (Instruction loInstruction : loAfterInstructions) {
			loCurrentCode.addInstruction(loInstruction);
		}
			
		// restore program counter
		if (loCurrentCode.getCounterInstruction() != liCounterInstructionSave
		&& liCounterInstructionSave < loCurrentInstructions.size()) {
			Instruction loNextInstruction = loCurrentInstructions.get(liCounterInstructionSave);
			loCurrentCode.setCounterInstruction(liCounterInstructionSave);
			loNextInstruction.processInstruction (this);
		}
	}
	
	/**
	 * Add a variable.
	 * @param poVariable Variable to be added
	 */
	public void addVariable(Variable poVariable) {
		coVariables.add(poVariable);
	}
	
	/**
	 * clone
	 * @return cloned resource
	 */
	@Override
	public Code clone() {
		return null;	
	}
	
	 /**
	 * IInternalData interface
	 */
	/**
     * Create the renderable object.
     * @return the renderable object
     */
    @Override
    public IRenderableObject createRenderable() {
    	return new RenderableCode(this);
    }
	    
    /**
     *  IEntity interface
     */
    /**
     * Get specific XML handler.
	 * @return specific XML handler
     */
    @Override
    public ChainedHandler fromXML() {
    	return new CodeHandler();
    }
    
    /**
     * Code handler class.
     */
    protected class CodeHandler extends Entity.EntityHandler {
    	// type of current node
		boolean cbCurrentNode = true;
		// created entity
		private IEntity coEntity;
		protected CodeHandler() {
			super();
		};
		@Override
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException, NumberFormatException {
			if ("property".equals(pSName)) {
				final String lSName = poAttributes.getValue("name");
				final String lSValue = poAttributes.getValue("value");
				
				// A missing or empty name or value is skipped.
				if (lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue)) {
					addProperty (lSName,lSValue);
				}
			}
			if("entity".equals(pSName)) {
				// The first entity element describes this code itself. Later ones are children
				// created from their type plugin, parsed by their own handler, added, and
				// registered. A duplicate registration is rejected.
				if (cbCurrentNode) {
					cSName = poAttributes.getValue("name");
					if (cSName == null) setDefaultName();
					cbCurrentNode = false;
				} else {
					final String	lSType = poAttributes.getValue("type");
			        if (lSType == null)	throw new SAXException("entity node : Attribute 'type' required.");
			        coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
			        if (coEntity == null) throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
			        startSubParse (coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
		            addEntity(coEntity);
					if (!VirtualMachine.getInstance().register(coEntity)) {
						throw new SAXException(("CodeHandler : '" + coEntity.getName() + "' already exists."));				
					}
				}
			}
		}
	
		@Override
		public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException {
			if ("entity".equals(pSName)) {
				endDocument();
			}
	    }
	    
		@Override
		protected void endOfSubParse(final ChainedHandler pPoSubHandler) throws SAXException {
		
		}
    };
}
