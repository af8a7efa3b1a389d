package com.brasanix.ellidiss.entity.thread;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.code.CodeEvent;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.code.ICodeEventListener;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.systemRoot.SystemRoot;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Background;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.xml.sax.SAXException;

/**
 * 
 * A Thread implementation: initialize properties and fires events if values
 * change for any set of properties. Manage the thread state machine (suspended:
 * waiting for dispatch, running: executing or in a preempted state, awaiting
 * return: waiting for the return of a blocking subprogram call, awaiting a
 * logical resource,.. ). A thread has by default a main code and several codes
 * (code sequence or mode automaton). The execution of a code is done
 * instruction by instruction.
 * 
 */
public class SimpleThread extends Entity
// Attributes -------------------------------------------------------------
implements IInternalData, ICodeEventListener {

	// Annotations ----------------------------------------------------------
	/**
	 * Dispatch protocol String
	 */
	@ExposedAnnotation
	protected String cSDispatchProtocol = "";
	/**
	 * Dispatch protocol object
	 */
	protected IDispatchProtocol coDispatchProtocol = null;
	/**
	 * Thread Codes: main code and sequential/mode automaton code
	 */
	protected final HashMap<String, ICode> coCodes = new HashMap<String, ICode>();
	/**
	 * Current code
	 */
	@ExposedAnnotation
	protected ICode coCurrentCode = null;
	/**
	 * Dispatch offset
	 */
	@ExposedAnnotation
	protected int ciDispatchOffset = 0;
	protected int ciDispatchJitter = 0;
	@ExposedAnnotation
	protected int ciMaxDispatchJitter = 0;
	protected int ciDispatchJitterCounter = 0;
	/**
	 * Thread swaping execution time
	 */
	protected int ciThreadSwapExecutionTimeCounter = 0;

	/**
	 * Thread period, priority and deadline properties values
	 */
	@ExposedAnnotation
	protected int ciPeriod = -1;
	@ExposedAnnotation
	protected double cdPriority = -1;
	/**
	 * User Thread priority properties values
	 */
	@ExposedAnnotation
	protected double cdUserPriority = -1;
	@ExposedAnnotation
	protected int ciDeadline = -1;
	/**
	 * Compute execution_time properties values
	 */
	protected int ciComputeExecutionTime = -1;
	protected int ciComputeExecutionTimeMin = -1;
	protected int ciComputeExecutionTimeMax = -1;

	/**
	 * Real duration counter: number of ticks elapsed since the thread was
	 * dispatched
	 */
	@ExposedAnnotation
	protected int ciRealDuration = 0;

	/**
	 * Quantum duration: number of ticks the thread has to execute before preemption
	 */
	@ExposedAnnotation
	protected int ciQuantum = Integer.MIN_VALUE;

	@ExposedAnnotation
	protected int ciQuantumDuration = 0;

	@ExposedAnnotation
	protected String cSQuantumDispatchOrder = "FIRST";

	protected int ciQuantumEndCounter = 0;

	/**
	 * Quantum listeners
	 */
	protected final EventListenerList coQuantumEventListeners = new EventListenerList();
	/**
	 * Thread's state
	 */
	@ExposedAnnotation
	protected EThreadState cEState = EThreadState.THREAD_STATE_SUSPENDED;
	protected EThreadState cEPreviousState = EThreadState.THREAD_STATE_NONE;
	protected EThreadState cEPreviousStateSameTick = EThreadState.THREAD_STATE_NONE;
	/**
	 * Thread's dispatch transition
	 */
	protected EDispatchTransition cEDispatchTransition = EDispatchTransition.TRANSITION_None;
	/**
	 * Thread's owner
	 */
	protected com.brasanix.ellidiss.entity.process.Process coProcess;

	protected final ArrayList<EventPortIn> coEventPortIns = new ArrayList<EventPortIn>();
	protected final ArrayList<DataPortIn> coDataPortIns = new ArrayList<DataPortIn>();

	/**
	 * Stored values of thread's input ports for bufferized or last in mode Mode
	 * values: parameters and Value for bufferized Mode values (otherwise
	 * empty)
	 */
	protected final HashMap<String, LinkedList<String>> coStoredPortInValues = new HashMap<String, LinkedList<String>>();

	/**
	 * Stored values of thread's output ports for bufferized or fifo mode Mode
	 * values: parameters and Value for bufferized Mode values (otherwise
	 * empty)
	 */
	protected final HashMap<String, LinkedList<String>> coStoredPortOutValues = new HashMap<String, LinkedList<String>>();

	/**
	 * Set by createRenderable. While it is null, snapShot writes no chronogram row for this
	 * thread.
	 */
	protected RenderableThread coRenderableThread = null;

	protected boolean cbJustDispatch = false;
	protected boolean cbJustComplete = false;
	protected boolean cbJustDeadline = false;
	protected int ciCounter4Deadline = 0;

	// Constructors ---------------------------------------------------------
	public SimpleThread(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	// Operations -----------------------------------------------------------
	/**
	 * Getter/Setter period
	 * @return period
	 */
	public int getPeriod() {
		return ciPeriod;
	}

	/**
	 * @param piPeriod period
	 */
	public void setPeriod(final int piPeriod) {
		ciPeriod = piPeriod;
	}

	/**
	 * Getter/Setter deadline
	 * @return deadline
	 */
	public int getDeadline() {
		return ciDeadline;
	}

	/**
	 * @param piDeadline deadline
	 */
	public void setDeadline(final int piDeadline) {
		ciDeadline = piDeadline;
	}

	/**
	 * Getter/Setter priority
	 * @return priority
	 */
	public double getPriority() {
		return cdPriority;
	}

	/**
	 * @return User priority for multi-layered run
	 */
	public double getUserPriority() {
		return cdUserPriority;
	}

	public void setPriority(final double pdPriority) {
		cdPriority = pdPriority;
	}

	/**
	 * Getter/Setter quantum
	 * @return quantum
	 */
	public int getQuantum() {
		return ciQuantum ;
	}

	/**
	 * @param piQuantum quantum
	 */
	public void setQuantum(final int piQuantum) {
		ciQuantum = piQuantum;
	}



	/**
	 * Getter for compute_execution_time
	 */
	public int getComputeExecutionTime() {
		return ciComputeExecutionTime;
	}

	public int getComputeExecutionTimeMin() {
		return ciComputeExecutionTimeMin;
	}

	public int getComputeExecutionTimeMax() {
		return ciComputeExecutionTimeMax;
	}

	/**
	 * Computes the execution time (WCET) of the current code
	 * for the new activation. With no current code, this does nothing.
	 */
	public void computeExecutionTime() {
		if (coCurrentCode != null)
			coCurrentCode.computeExecutionTime();
	}

	/**
	 * Getter for current code
	 * @return the current code's entity
	 */
	public ICode getCurrentCode() {
		return coCurrentCode;
	}

	public HashMap<String, ICode> getCodes() {
		return coCodes;
	}

	/**
	 * Getter/Setter state
	 * @return state
	 */
	public EThreadState getState() {
		return cEState;
	}

	public void setPreviousState(final EThreadState pEState) {
		cEPreviousState = pEState;
	}

	/**
	 * 
	 * @return previous state
	 * 
	 */
	public EThreadState getPreviousState() {
		return this.cEPreviousState;
	}

	public void setState(final EThreadState pEState) {
		// An event fires only when the state differs from the last state reported this tick.
		// stateMachine resets the reference each tick, so a tick that goes RUNNING, READY, RUNNING
		// fires an event at each change.
		if (cEPreviousStateSameTick != pEState) {
			fireEvent(String.valueOf(pEState));
			cEPreviousStateSameTick = pEState;
		}
		cEState = pEState;
	}

	/**
	 * @return real duration
	 */
	public int getRealDuration() {
		return ciRealDuration;
	}

	/**
	 * @return quantum duration
	 */
	public int getQuantumDuration() {
		return ciQuantumDuration;
	}

	public String getQuantumDispatchOrder() {
		return cSQuantumDispatchOrder;
	}

	/**
	 * Setter quantum duration
	 * @param piQuantumDuration quantum duration
	 */
	public void setQuantumDuration(final int piQuantumDuration) {
		ciQuantumDuration = piQuantumDuration;
	}

	/**
	 * @return parent process
	 */
	public com.brasanix.ellidiss.entity.process.Process getProcess() {
		return coProcess;
	}

	/**
	 * @param poProcess parent process
	 */
	public void setProcess(final com.brasanix.ellidiss.entity.process.Process poProcess) {
		coProcess = poProcess;
	}

	/**
	 * @return dispatch offset
	 */
	public int getDispatchOffset() {
		return ciDispatchOffset;
	}

	public void computeDispatchJitter() {
		ciDispatchJitter = 0;
		if (ciMaxDispatchJitter != 0) {
			final Random r = new Random();
			final int min = 1;
			// The jitter is drawn uniformly from 1 to the maximum; for example, a maximum of 3
			// gives 1, 2 or 3. A negative maximum makes nextInt throw IllegalArgumentException.
			// endTick counts ciDispatchJitterCounter down from this value.
			ciDispatchJitter = min + r.nextInt(ciMaxDispatchJitter - min + 1);
			ciDispatchJitterCounter = ciDispatchJitter;
		}
	}

	public void setDispatchJitter(final int piDispatchJitter) {
		ciDispatchJitter = piDispatchJitter;
	}

	public int getDispatchJitter() {
		return ciDispatchJitter;
	}

	public int getDispatchJitterMax() {
		return ciMaxDispatchJitter;
	}

	public void computeThreadSwapExecutionTime() {
		// The process must already be set. For example, a swap time of 2 gives a counter of 3,
		// which endTick lowers by one per tick until it reaches 0.
		ciThreadSwapExecutionTimeCounter = coProcess
		.getThreadSwapExecutionTime() + 1;
	}

	public int getThreadSwapExecutionTimeCounter() {
		return ciThreadSwapExecutionTimeCounter;
	}

	public void setThreadSwapExecutionTimeCounter(
			final int piThreadSwapExecutionTimeCounter) {
		ciThreadSwapExecutionTimeCounter = piThreadSwapExecutionTimeCounter;
	}

	/**
	 * @return the dispatch protocol
	 */
	public IDispatchProtocol getDispatchProtocol() {
		return coDispatchProtocol;
	}

	/**
	 * @return true if there is one or several event ports
	 */
	public boolean hasEventPort() {
		// Reflects only the ports gathered by processProperties.
		if (coEventPortIns.size() != 0)
			return true;
		return false;
	}

	public boolean isJustDispatch() {
		return cbJustDispatch;
	}

	public void setJustDispatch(final boolean pbJustDispatch) {

		cbJustDispatch = pbJustDispatch;
		if (pbJustDispatch == true) {
			// The protocol must already be set by processProperties. Activity is tracked only for
			// entities of type "THREAD".
			fireEvent("THREAD_DISPATCH" + getDispatchProtocol().getDispatchMessage());
			if (getType().equals("THREAD")) {
				final SystemRoot loSystemRoot = (SystemRoot) Entity.getRoot();
				loSystemRoot.setMonitoredThreadActivityState (getId(), true);
			}
		}
	}

	public void setCounter4Deadline(final int piCounter4Deadline) {
		ciCounter4Deadline = piCounter4Deadline;
	}

	public boolean isJustComplete() {
		return cbJustComplete;
	}

	public boolean isJustDeadline() {
		return cbJustDeadline;
	}

	/**
	 * @see com.brasanix.vagent.IEntity#start()
	 */
	@Override
	public void start() {
		// Start all our children first
		for (final IEntity loEntity : coChildren){
			loEntity.start();
		}
		// Children start before the protocol. stop reverses this order, stopping the protocol
		// before the children.
		coDispatchProtocol.start();
		cbActive = true;
		if (getType().equals("THREAD")) {
			final SystemRoot loSystemRoot = (SystemRoot) Entity.getRoot();
			loSystemRoot.addMonitoredThread(this);
		}
	}

	/**
	 * @see com.brasanix.vagent.IEntity#stop()
	 */
	@Override
	public void stop() {
		coDispatchProtocol.stop();
		cbActive = false;
		// Stop all our children
		for (final IEntity loEntity : coChildren){
			loEntity.stop();
		}
	}

	public void executeInstruction() {
		coCurrentCode.executeInstruction();
		if (ciQuantum != Integer.MIN_VALUE) {
			ciQuantumDuration++;
			// Integer.MIN_VALUE means no quantum and is excluded above. This matters because
			// Math.abs(Integer.MIN_VALUE) stays negative. Any other negative quantum counts by its
			// magnitude, so -4 and 4 both end a quantum every 4 instructions.
			if (ciQuantumDuration >= Math.abs(ciQuantum)) {
				fireQuantumDurationEvent();
				computeQuantumPriority();
				// beginTick reads this count on completion: a thread that finished without using
				// up a whole quantum still gets one rotation there.
				ciQuantumEndCounter = ciQuantumEndCounter + 1;
				ciQuantumDuration = 0;
			}
		}
	}

	/**
	 * 
	 * do stuff at the end of an executed unit (instruction in code)
	 * 
	 */
	public void EndExecUnit() {
		
	}

	/**
	 * Increases the real duration and processes the dispatch protocol errors
	 */
	protected void increaseRealDuration(final double pdDelta) {
		// Compound assignment truncates the sum back to int, so a delta below 1 on a whole count
		// adds nothing. Each call also lets the protocol check its errors.
		ciRealDuration += pdDelta;
		coDispatchProtocol.processErrors();
	}

	// Quantum
	public void addQuantumListener(final IQuantumListener poListener) {
		coQuantumEventListeners.add(IQuantumListener.class, poListener);
	}

	public void removeQuantumStateListener(final IQuantumListener poListener) {
		coQuantumEventListeners.remove(IQuantumListener.class, poListener);
	}

	/**
	 * Fire an quantum event in the system
	 * 
	 */
	public void fireQuantumDurationEvent() {
		final Object[] laoListeners = coQuantumEventListeners.getListenerList();

		QuantumEvent loEvent = null;

		// Process the listeners last to first
		for (int i = laoListeners.length - 2; i >= 0; i -= 2)
			if (laoListeners[i] == IQuantumListener.class) {
				if (loEvent == null)
					loEvent = new QuantumEvent(this, Scheduler.getScheduler()
							.getCurrentTick(), ciQuantum, ciQuantumDuration);

				((IQuantumListener) laoListeners[i + 1])
				.onQuantumDurationEvent(loEvent);
			}
	}

	/**
	 * Initializes the thread's codes and makes the code named "main" the
	 * current code. A main code is created from compute_execution_time, or
	 * from its min and max values, and an infinite compute code is created
	 * when the thread has no code.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void processCode() throws SAXException {
		// Child codes are registered by name. A child named "main" becomes the current code, and a
		// later code with the same name replaces the earlier one in coCodes.
		for (int i = 0; i < getEntityChildren().size(); i++)
			if (getEntityChildren().get(i) instanceof Code) {
				final Code loCode = (Code) getEntityChildren().get(i);
				loCode.initCode();
				if ("main".equals(loCode.getName())) {
					coCurrentCode = loCode;
					coCurrentCode.addCodeEventListener(this);
				}
				coCodes.put(loCode.getName(), loCode);
			}
		Code loCode = null;
		// The choice order is: a fixed compute_execution_time first, then a min/max pair, then an
		// infinite code only when the thread has no code at all. A created code is named "main"
		// and replaces any child main as the current code.
		if (ciComputeExecutionTime != -1) {
			loCode = (Code) PluginsRegistry.getInstance().newInstance(
					IEntity.class, "CODE COMPUTE EXECUTION TIME");
			if (loCode == null)
				throw new SAXException(
						"Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME'");
		} else if (ciComputeExecutionTimeMin != -1
				&& ciComputeExecutionTimeMax != -1) {
			loCode = (Code) PluginsRegistry.getInstance().newInstance(
					IEntity.class, "CODE COMPUTE EXECUTION TIME MIN MAX");
			if (loCode == null)
				throw new SAXException(
						"Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME MIN MAX'");
		} else if (coCodes.isEmpty()) {
			loCode = (Code) PluginsRegistry.getInstance().newInstance(
					IEntity.class, "CODE COMPUTE EXECUTION TIME INFINI");
			if (loCode == null)
				throw new SAXException(
						"Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME INFINI'");
		}
		if (loCode != null) {
			loCode.setName("main");
			addEntity(loCode);
			loCode.initCode();
			coCurrentCode = loCode;
			coCurrentCode.addCodeEventListener(this);
			coCodes.put(loCode.getName(), loCode);
		}
	}

	/**
	 * @see com.brasanix.ellidiss.entity.Entity#processProperties()
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException {
		String lSValue;
		ArrayList<String> loValues;
		// Process properties of our children first
		for (final IEntity loEntity : coChildren)
			loEntity.processProperties();
		String protocol = "";
		cSDispatchProtocol = "";
		// Process our properties
		final HashMap<String, ArrayList<String>> loProperties = getProperties();
		for (final Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties
				.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<String, ArrayList<String>> e = it.next();
			loValues = e.getValue();
			// Only the last value of each property counts, and it is upper-cased, so
			// dispatch_order is stored as, for example, "RANDOM".
			lSValue = loValues.get(loValues.size() - 1).toUpperCase();
			if ("dispatch_protocol".equals(e.getKey().toLowerCase())) {
				protocol = lSValue;
			}
			if ("period".equals(e.getKey().toLowerCase()))
				try {
					ciPeriod = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("deadline".equals(e.getKey().toLowerCase()))
				try {
					ciDeadline = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("priority".equals(e.getKey().toLowerCase()))
				try {
					// Both fields start equal, but quantum rotation later rewrites cdPriority
					// only; cdUserPriority keeps the configured value.
					cdPriority = cdUserPriority = Double.parseDouble(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("dispatch_offset".equals(e.getKey().toLowerCase()))
				try {
					ciDispatchOffset = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("dispatch_jitter".equals(e.getKey().toLowerCase()))
				try {
					ciMaxDispatchJitter = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("compute_execution_time".equals(e.getKey().toLowerCase()))
				try {
					ciComputeExecutionTime = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("compute_execution_time_min".equals(e.getKey().toLowerCase()))
				try {
					ciComputeExecutionTimeMin = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}
			if ("compute_execution_time_max".equals(e.getKey().toLowerCase()))
				try {
					ciComputeExecutionTimeMax = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}

			if ("quantum".equals(e.getKey().toLowerCase()))
				try {
					ciQuantum = Integer.parseInt(lSValue);
				} catch (final NumberFormatException ex) {
					throw ex;
				}

			if ("dispatch_order".equals(e.getKey().toLowerCase()))
				try {
					cSQuantumDispatchOrder = lSValue;
				} catch (final NumberFormatException ex) {
					throw ex;
				}
		}
		// Codes are built before the dispatch protocol is checked, and compute_execution_time must
		// already be parsed at that point.
		processCode();

		// Check if there is a protocol defined for the thread
		if ("".equals(protocol))
			throw new SAXException("No dispatch protocol defined for '"
					+ getId() + "'");
		else {
			coDispatchProtocol = PluginsRegistry.getInstance().newInstance(
					IDispatchProtocol.class, protocol);
			if (coDispatchProtocol != null) {
				cSDispatchProtocol = protocol;
				coDispatchProtocol.setThread(this);
				// Keep a reference to the owning process
				if (getParent() instanceof com.brasanix.ellidiss.entity.process.Process)
					setProcess((com.brasanix.ellidiss.entity.process.Process) getParent());
				// The port lists are appended and never cleared, so they assume processProperties
				// runs once per thread.
				for (final IEntity loEntity : coChildren) {
					if (loEntity instanceof EventPortIn)
						coEventPortIns.add((EventPortIn) loEntity);
					if (loEntity instanceof DataPortIn)
						coDataPortIns.add((DataPortIn) loEntity);
				}
			} else
				throw new SAXException(
						"Unknowned type or no plugin found for dispatch protocol '"
						+ protocol + "' for '" + getId() + "'");
		}
	}

	/**
	 * @see com.brasanix.vagent.IEntity#snapShot(StringBuffer
	 *      pSnapShot)
	 */
	@Override
	public void snapShot(final StringBuffer lSSnapShot) {
		if (lSSnapShot != null) {
			// Handle snapshotting of all our children first
			for (final IEntity loEntity : coChildren)
				loEntity.snapShot(lSSnapShot);
			if (coRenderableThread != null) {
				String shortName = getName();
				final int maxSize = 15;
				// The name is cut or padded to 15 characters so chronogram rows line up. For
				// example, a 16-character name keeps its first 15.
				if (shortName.length() > maxSize) {
					shortName = getName().substring(0, maxSize);
				}
				lSSnapShot.append(
						StringUtil.rightPadding(shortName, ' ', maxSize))
						.append(": ").append(
								coRenderableThread.getChronogramText())
								.append("\n");
			}
		}
	}

	/**
	 * set dispatch transition to be handle at next tick
	 * @param pEDispatchTransition dispatch transition
	 */
	public void setDispatchTransition(
			final EDispatchTransition pEDispatchTransition) {
		cEDispatchTransition = pEDispatchTransition;
	}

	/**
	 * get dispatch transition, wich will be handle at next tick
	 * @return dispatch transition
	 */
	public EDispatchTransition getDispatchTransition() {
		return cEDispatchTransition;
	}

	// ---------------------------------------------------------------------------------------
	// ---------------- Implementation of IEventPortListener interface
	// -------------------
	// ---------------------------------------------------------------------------------------
	/**
	 * @see com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener#onEventPort(com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent)
	 */
	@Override
	public void onEventPort(final EventPortEvent poEvent) {
		if (poEvent.getSource() instanceof ProvideSubProgram) {
			final ProvideSubProgram loSubProgram = (ProvideSubProgram) poEvent
			.getSource();
			final String lSCodeEntryPoint = loSubProgram.getCodeEntryPoint();
			// The subprogram's entry point names one of this thread's codes; an unknown name
			// leaves the current code unchanged.
			final ICode loCode = coCodes.get(lSCodeEntryPoint);
			if (loCode != null) {
				coCurrentCode = loCode;
				coCurrentCode.addCodeEventListener(this);

				if (poEvent.coSource != null) {
					if (poEvent.coSource.getParent() instanceof SimpleThread) {
						final SimpleThread loCallThread = (SimpleThread) poEvent.coSource
						.getParent();
						// Listen to end of code
						coCurrentCode.addCodeEventListener(loCallThread);
					}
				} else if (loSubProgram.getSource() != null)
					if (loSubProgram.getSource().getParent() instanceof SimpleThread) {
						final SimpleThread loCallThread = (SimpleThread) loSubProgram
						.getSource().getParent();
						// Listen to end of code
						coCurrentCode.addCodeEventListener(loCallThread);
					}
			}
		}
	}

	@Override
	public void onDataPort(final DataPortEvent poEvent) {
	}

	/**
	 * @see com.brasanix.ellidiss.entity.code.ICodeEventListener#onCodeEvent(com.brasanix.ellidiss.entity.code.CodeEvent)
	 */
	@Override
	public void onCodeEvent(final CodeEvent poEvent) {
		final Entity loCodeFromEvent = (Entity) poEvent.getSource();
		// Only an event from the current code sets the transition. Events from code this thread
		// merely listens to, such as a subprogram it called, are handled below.
		if (loCodeFromEvent.getId().equals(((Entity) coCurrentCode).getId()))
			cEDispatchTransition = poEvent.cEDispatchTransition;
		// The caller of a blocking subprogram receives the called code's Complete while it is
		// awaiting return. That Complete becomes an unblock for the caller, not its own
		// completion.
		if (poEvent.cEDispatchTransition == EDispatchTransition.TRANSITION_Complete
				&& cEState == EThreadState.THREAD_STATE_AWAITING_RETURN)
			// Complete of a subprogram after the suspension of calling thread
			cEDispatchTransition = EDispatchTransition.TRANSITION_Unblock_due_to_return_from_subprogram;
		// When any code other than main completes, the current code returns to the first child
		// code named "main".
		if (poEvent.cEDispatchTransition == EDispatchTransition.TRANSITION_Complete
				&& !"main".equals(coCurrentCode.getName()))
			for (final IEntity loEntity : getEntityChildren())
				if (loEntity instanceof ICode) {
					if ("main".equals(loEntity.getName())) {
						coCurrentCode = (ICode) loEntity;
						break;
					}
				}
	}

	public void storePortInValues() {
		coStoredPortInValues.clear();
		for (final EventPortIn loEventPortIn : coEventPortIns) {
			// FIFO or last (or one) value
			if (loEventPortIn.getBufferedParameters().size() != 0) {
				coStoredPortInValues.put(loEventPortIn.getId(),
						new LinkedList<String>(loEventPortIn.getValues()));
			}
		}
		for (final DataPortIn loDataPortIn : coDataPortIns)
			if (!"".equals(loDataPortIn.getParameter())) {
				final LinkedList<String> loStoreList = new LinkedList<String>();
				loStoreList.add(loDataPortIn.getParameter());
				coStoredPortInValues.put(loDataPortIn.getId(), loStoreList);
			}

	}

	public HashMap<String, LinkedList<String>> getStoredPortInValues() {
		return coStoredPortInValues;
	}

	public LinkedList<String> getStoredPortInValue(
			final String pSDataPortId) {
		// A missing port gives a new empty list that is not stored in the map.
		if (coStoredPortInValues.containsKey(pSDataPortId))
			return coStoredPortInValues.get(pSDataPortId);
		else
			return new LinkedList<String>();
	}

	public void storedPortOutValue(final String pSId, final String pSValue) {
		// The list is created on the first value for a port id; later values are appended in
		// arrival order.
		LinkedList<String> loValues = new LinkedList<String>();
		if (coStoredPortOutValues.containsKey(pSId))
			loValues = coStoredPortOutValues.get(pSId);
		else
			coStoredPortOutValues.put(pSId, loValues);
		loValues.add(pSValue);
	}

	public HashMap<String, LinkedList<String>> getStoredPortOutValues() {
		return coStoredPortOutValues;
	}

	public LinkedList<String> getStoredPortOutValue(final String pSPortId) {
		if (coStoredPortOutValues.containsKey(pSPortId))
			return coStoredPortOutValues.get(pSPortId);
		return new LinkedList<String>();
	}

	/**
	 * Check if a thread is suspended
	 */
	public boolean isSuspended() {
		if (getState() == EThreadState.THREAD_STATE_SUSPENDED)
			return true;
		return false;
	}

	/**
	 * Check if a thread is running
	 */
	public boolean isRunning() {
		if (getState() == EThreadState.THREAD_STATE_RUNNING)
			return true;
		return false;
	}

	/**
	 * Check if a thread is ready
	 */
	public boolean isReady() {
		if (getState() == EThreadState.THREAD_STATE_READY)
			return true;
		return false;

	}

	// --------------------------------------------------------------------------------------------
	// --------------------Implementation of IInternalData
	// interface-------------------------
	// --------------------------------------------------------------------------------------------
	/**
	 * @see com.brasanix.vagent.IEntity#beginTick()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void beginTick() {
		// Begin tick in all our children first
		for (final IEntity loEntity : coChildren){
			loEntity.beginTick();
		}

		coErrors.clear();
		// A Complete transition survives endTick, which only flags it. Its state change is applied
		// here, at the start of the next tick.
		switch (cEDispatchTransition) {
		case TRANSITION_Complete:
			setState(EThreadState.THREAD_STATE_SUSPENDED);
			// Setting the previous state to SUSPENDED here keeps endTick from calling
			// fireChangeState for this change; setState has already fired the state event.
			setPreviousState(getState());
			ciRealDuration = 0;
			ciQuantumDuration = 0;
			if ( !(coDispatchProtocol instanceof Background) 
					&& ciQuantum != Integer.MIN_VALUE) {
				// If no quantum ended during this dispatch, the completing thread rotates its
				// group once now so it gives up its turn.
				if (ciQuantumEndCounter == 0)
					computeQuantumPriority();
				final String lSKey = String.valueOf((double)(int) getPriority());
				if (!"RANDOM".equals(getProcess().getQuantumDispatchOrder()
						.get(lSKey))
						&& getProcess().getQuantumDispatchOrder().containsKey(
						(lSKey))) {
					final ArrayList<SimpleThread> loThreads = getProcess()
					.getThreadsWithQuantum().get(lSKey);
					boolean lbQuantumAllComplete = true;
					for (final SimpleThread loThread : loThreads) {
						if (loThread.getState() != EThreadState.THREAD_STATE_SUSPENDED)
							lbQuantumAllComplete = false;
					}
					// Once every thread of the group is suspended, the list goes back to the
					// process's initial order and the priorities are renumbered from key + 0.0.
					if (lbQuantumAllComplete) {
						loThreads.clear();
						for (final SimpleThread loThread : getProcess()
								.getInitOrderThreadsWithQuantum().get(lSKey))
							loThreads.add(loThread);
						final int size = loThreads.size();
						for (int i = 0; i < size; i++)
							loThreads.get(i).setPriority(
									Double.parseDouble(lSKey) + i / 10.0D);
					}
				}
				ciQuantumEndCounter = 0;
			}
			if (getType().equals("THREAD")) {
				final SystemRoot loSystemRoot = (SystemRoot) Entity.getRoot();
				loSystemRoot.setMonitoredThreadActivityState (getId(), false);
				long llJumpTick;
				// The scheduler tick is moved only when the option is on, the jump conditions
				// hold, and a jump time exists; Long.MAX_VALUE means there is no jump time.
				if( (loSystemRoot.getOpt1()) && loSystemRoot.jumpConditionsValid() && ((llJumpTick=loSystemRoot.getJumpTimeUnit())!=Long.MAX_VALUE))
					Scheduler.getScheduler().setCurrentTick(llJumpTick);
			}
			coStoredPortInValues.clear();
			cbJustComplete = false;
			break;
		case TRANSITION_Unblock_due_to_release_Resource:
			setState(EThreadState.THREAD_STATE_READY);
			break;
		case TRANSITION_Unblock_due_to_return_from_subprogram:
			setState(EThreadState.THREAD_STATE_READY);
			break;
		default:
			break;
		}
		// Transitions are cleared at the start of each tick, so endTick only sees transitions set
		// during this tick's execution.
		cEDispatchTransition = EDispatchTransition.TRANSITION_None;
	}

	/**
	 * @see com.brasanix.vagent.IEntity#endTick()
	 */
	@Override
	public void endTick() {
		switch (cEDispatchTransition) {
		case TRANSITION_Complete:
			cbJustComplete = true;
			fireEvent("THREAD_COMPLETE");
			break;
		case TRANSITION_Block_due_to_get_Resource:
			// Waiting for a logical resource
			setState(EThreadState.THREAD_STATE_AWAITING_RESOURCE);
			cEDispatchTransition = EDispatchTransition.TRANSITION_None;
			break;
		case TRANSITION_Block_due_to_call_subprogram:
			// Waiting for end of called subprogram
			setState(EThreadState.THREAD_STATE_AWAITING_RETURN);
			cEDispatchTransition = EDispatchTransition.TRANSITION_None;
			break;
		default:
			break;
		}
		// The jitter counter drops by one every tick while a jitter is set, and it is reported
		// each time.
		if (getDispatchJitter() != 0) {
			fireEvent("THREAD_DISPATCH_JITTER "
					+ String.valueOf(getDispatchJitter()) + " "
					+ String.valueOf(ciDispatchJitterCounter));
			fireChangeState("DISPATCH_JITTER-"
					+ String.valueOf(getDispatchJitter()),
					String.valueOf(ciDispatchJitterCounter), null);
			ciDispatchJitterCounter--;
		}
		if (ciThreadSwapExecutionTimeCounter != 0)
			ciThreadSwapExecutionTimeCounter--;
		// End tick in all our children
		for (final IEntity loEntity : coChildren)
			loEntity.endTick();
		// fireChangeState runs at most once per tick, and only when the state differs from the one
		// recorded at the end of the last tick.
		if (cEState != cEPreviousState) {
			fireChangeState();
			cEPreviousState = cEState;
		}
	}

	/**
	 * Processes the thread state machine for one tick: updates the deadline
	 * counter, dispatches the thread when suspended, computes its state and
	 * increases its real duration
	 * 
	 */
	public void stateMachine() {
		cbJustDeadline = false;
		// The counter restarts on each dispatch, so the first tick after dispatch counts as 1.
		// With a deadline of 5, cbJustDeadline is set on the fifth tick and the count starts
		// again.
		ciCounter4Deadline++;
		if (ciCounter4Deadline == ciDeadline){
			cbJustDeadline = true;
			ciCounter4Deadline = 0;
		}
		cbJustDispatch = false;
		// setState compares against this, so state events in this tick are measured from the state
		// at the end of the last tick.
		cEPreviousStateSameTick = cEPreviousState;
		if (isBehaviourEnable()) {
			if (getState() == EThreadState.THREAD_STATE_AWAITING_RESOURCE)
				increaseRealDuration(1);
			else if (getState() == EThreadState.THREAD_STATE_AWAITING_RETURN)
				increaseRealDuration(1);
			else {
				if (getState() == EThreadState.THREAD_STATE_SUSPENDED)
					if (coDispatchProtocol.dispatch() == true) {
						setJustDispatch(true);
						ciCounter4Deadline = 0;
						setState(EThreadState.THREAD_STATE_RUNNING);

						computeExecutionTime();
						storePortInValues();
					}
				// A thread dispatched this tick competes for the processor in the same tick.
				if ((getState() == EThreadState.THREAD_STATE_RUNNING)
						|| (getState() == EThreadState.THREAD_STATE_READY)) {
					computeState();
					increaseRealDuration(1);
				}
			}
		} else
			increaseRealDuration(1);

	}

	/**
	 * Determines the state of a thread on a given processor
	 * 
	 */
	public void computeState() {
		final SimpleThread loThreadToBeExecuted = getProcess()
		.getThreadToBeExecuted();
		// No executing thread, or this thread already executing, means this thread runs.
		if ((loThreadToBeExecuted != null)
				&& (loThreadToBeExecuted != this)) {
			if (getProcess().isPreemptiveScheduler()
					|| getProcess().isForceComputeState()) {
				// A higher priority value wins, and a tie keeps the thread already running. The
				// displaced thread becomes READY unless it is awaiting return, in which case it
				// keeps that state.
				if (loThreadToBeExecuted.getPriority() > getPriority()) {
					if (loThreadToBeExecuted.getState() != EThreadState.THREAD_STATE_AWAITING_RETURN)
						loThreadToBeExecuted
						.setState(EThreadState.THREAD_STATE_READY);
					getProcess().setThreadToBeExecuted(this);
					setState(EThreadState.THREAD_STATE_RUNNING);
				} else
					setState(EThreadState.THREAD_STATE_READY);
			} else
				setState(EThreadState.THREAD_STATE_READY);
		} else {
			getProcess().setThreadToBeExecuted(this);
			setState(EThreadState.THREAD_STATE_RUNNING);
		}
	}


	public void computeQuantumPriority() {
		// Quantum groups are keyed by the priority with its fraction cut off and formatted as a
		// double. For example, 3.2 and 3.7 both map to "3.0", and -1.5 maps to "-1.0".
		final String lSKey = String.valueOf((double)(int) getPriority());
		if (getProcess().getQuantumDispatchOrder().containsKey(lSKey)) {
			final ArrayList<SimpleThread> loThreads = getProcess()
			.getThreadsWithQuantum().get(lSKey);
			final double ldDiff = getPriority() - Double.parseDouble(lSKey);

			if (ldDiff != 0) {
				// The fraction of a quantum thread's priority holds its index in the group list,
				// so rotating left by that index brings this thread to the front. For example,
				// priority 3.2 gives key "3.0", a difference near 0.2 and a left rotation by 2;
				// rounding keeps a difference such as 0.2999.. (2.3 - 2.0) at 3.
				Collections.rotate(loThreads, (-1 * ((int)Math.round(ldDiff*10))));

				final int size = loThreads.size();
				for (int i = 0; i < size; i++)
					loThreads.get(i).setPriority(
							Double.parseDouble(lSKey) + i / 10D);
			}
			if (!"RANDOM".equals(getProcess().getQuantumDispatchOrder().get(lSKey))) {
				int liCounter = 0;
				// This loop rotates at least once, then skips suspended threads. It stops after
				// one full turn, so with 3 threads all suspended it rotates 3 times and restores
				// the starting order.
				do {
					Collections.rotate(loThreads, -1);
					liCounter++;
				} while (loThreads.get(0).getState() == EThreadState.THREAD_STATE_SUSPENDED && liCounter < loThreads.size());
			} else
				Collections.shuffle(loThreads);
			final int size = loThreads.size();
			// Within a group, each thread's priority becomes key + index / 10, so the list order
			// alone sets the ranking. The offsets stay below the next integer only while the group
			// holds at most ten threads.
			for (int i = 0; i < size; i++)
				loThreads.get(i).setPriority(
						Double.parseDouble(lSKey) + i / 10D);
		}
	}

	/**
	 * @see
	 * com.brasanix.ellidiss.entity.Entity#getExposedFieldValue(
	 *java.lang.String))
	 */
	@Override
	public String getExposedFieldValue(final String pSExposedField) {
		String lSValue = "";
		try {
			// "CET" resolves to the WCET of the current code when that code is a Code. Otherwise,
			// or on an access failure, the parent class lookup answers.
			if ("CET".equals(pSExposedField))
				for (final Field loField : getExposedFields())
					if ("coCurrentCode".equals(loField.getName())
							&& (loField.get(this) instanceof Code)) {
						final Code loCode = (Code) loField.get(this);
						lSValue += loCode.getWCET();
						return lSValue;
					}
		} catch (final IllegalAccessException e) {
		}
		return super.getExposedFieldValue(pSExposedField);
	}

	/**
	 * @see
	 * com.brasanix.ellidiss.exposer.IExposer#getFieldName(
	 *java.lang.reflect.Field)
	 */
	@Override
	public String getFieldName(final Field poField) {
		// The current code is exposed under the name "CET", which getExposedFieldValue resolves.
		if ("coCurrentCode".equals(poField.getName()))
			return "CET";
		return super.getFieldName(poField);
	}

	/**
	 * return previous state of thread
	 * @return previous state
	 * @see com.brasanix.vagent.IInternalData#getOldState()
	 */
	@Override
	public String getOldState() {
		return cEPreviousState.toString();
	}

	/**
	 * return new state of thread
	 * @return new state
	 * @see com.brasanix.vagent.IInternalData#getNewState()
	 */
	@Override
	public String getNewState() {
		return cEState.toString();
	}

	// --------------------------------------------------------------------------------------------
	// --------------------Implementation of IJDomSerializable
	// interface-------------------------
	// --------------------------------------------------------------------------------------------
	/**
	 * @see com.brasanix.vcore.xml.serialization.jdom.IJDomSerializable#fromXML()
	 */
	@Override
	public ChainedHandler fromXML() {
		return new EntityHandler();
	}

	// --------------------------------------------------------------------------------------------
	// --------------------Implementation of ISerializable
	// interface-------------------------
	// --------------------------------------------------------------------------------------------    
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public SimpleThread clone() {
		return null;
	}

	@Override
	public IRenderableObject createRenderable() {
		coRenderableThread = new RenderableThread(this);
		return coRenderableThread;
	}

}
