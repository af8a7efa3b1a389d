package com.brasanix.ellidiss.entity.thread;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.code.CodeEvent;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.code.ICodeEventListener;
import com.brasanix.ellidiss.entity.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.process.Process;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.xml.sax.SAXException;

/**
 * 
 * simple thread
 *
 */
public class SimpleThread
extends Entity
implements IInternalData, ICodeEventListener {
    /**
     * 
     * dispatch protocol's plugin identifier
     * 
     */
    @ExposedAnnotation
    protected String cSDispatchProtocol = "";
    /** dispatch protocol */
    protected IDispatchProtocol coDispatchProtocol = null;
    /** codes by name */
    protected final HashMap<String, ICode> coCodes = new HashMap<String, ICode>();
    /** current code */
    @ExposedAnnotation
    protected ICode coCurrentCode = null;
    /** dispatch offset */
    @ExposedAnnotation
    protected int ciDispatchOffset = 0;
    /** period */
    @ExposedAnnotation
    protected int ciPeriod = -1;
    /** priority */
    @ExposedAnnotation
    protected double cdPriority = -1;
    /** user priority for multi-layered thread run*/
    @ExposedAnnotation
    protected double cdUserPriority = -1;
    /** deadline */
    @ExposedAnnotation
    protected int ciDeadline = -1;
    /** compute execution time */
    protected int ciComputeExecutionTime = -1;
    /** compute execution time */
    protected int ciComputeExecutionTimeMin = -1;
    /** compute execution time */
    protected int ciComputeExecutionTimeMax = -1;
    /** real duration */
    @ExposedAnnotation
    protected int ciRealDuration = 0;
    /** quantum */
    @ExposedAnnotation
    protected int ciQuantum = -1;
    /** quantum duration */
    @ExposedAnnotation
    protected int ciQuantumDuration = 0;
    /** quantum events listeners */
    protected final EventListenerList coQuantumEventListeners = new EventListenerList();
    /** state */
    @ExposedAnnotation
    protected EThreadState cEState = EThreadState.THREAD_STATE_SUSPENDED;
    /** previous state used in the state machine of the thread */
    protected EThreadState cEPreviousState = EThreadState.THREAD_STATE_NONE;
    /** dispatch transition */
    protected EDispatchTransition cEDispatchTransition = EDispatchTransition.TRANSITION_None;
    /** parent process */
    protected Process coProcess;
    /** event port(s) */
    protected final ArrayList<EventPortIn> coEventPortIns = new ArrayList<EventPortIn>();
    
    /**
     * Set by createRenderable. While it is null, snapShot writes no chronogram row for this
     * thread.
     */
    protected RenderableThread coRenderableThread = null;
    
    /**
     * Set only by a successful dispatch in stateMachine, and cleared at the start of the next
     * call.
     */
    protected boolean cbJustDispatch = false;
    /**
     * True only during the tick in which a Complete transition was applied.
     */
    protected boolean cbJustComplete = false;

    /**
     * 
     * ctor
     * 
     * @param poDescriptor plugin's descriptor
     * 
     */
    public SimpleThread(final IPluginDescriptor poDescriptor) {
        super(poDescriptor);
    }

    /*
     * static part
     */

    /**
     * 
     * @return period
     * 
     */
    public int getPeriod() {
        return this.ciPeriod;
    }

    /**
     * 
     * @param piPeriod period
     * 
     */
    public void setPeriod(final int piPeriod) {
        this.ciPeriod = piPeriod;
    }

    /**
     * 
     * @return deadline
     * 
     */
    public int getDeadline() {
        return this.ciDeadline;
    }

    /**
     * 
     * @param piDeadline deadline
     * 
     */
    public void setDeadline(final int piDeadline) {
        this.ciDeadline = piDeadline;
    }

    /**
     * 
     * @return priority
     * 
     */
    public double getPriority() {
        return this.cdPriority;
    }
    
    /**
     * 
     * @return User priority for multi-layered run
     * 
     */
    public double getUserPriority() {
    	return this.cdUserPriority;
    }

    public void setPriority(double pdPriority) {
    	this.cdPriority = pdPriority;
    }
    
    
    /**
     * 
     * @return quantum
     * 
     */
    public int getQuantum() {
        return this.ciQuantum;
    }

    /**
     * 
     * @param piQuantum quantum
     * 
     */
    public void setQuantum(final int piQuantum) {
        this.ciQuantum = piQuantum;
    }

    public int getComputeExecutionTime() {
        return this.ciComputeExecutionTime;
    }

    public int getComputeExecutionTimeMin() {
        return this.ciComputeExecutionTimeMin;
    }

    public int getComputeExecutionTimeMax() {
        return this.ciComputeExecutionTimeMax;
    }

    /**
     * Asks the current code to fix its execution time for the new activation. With no current
     * code, this does nothing.
     */
    protected void computeExecutionTime() {
        if (coCurrentCode != null) {
            coCurrentCode.computeExecutionTime();
        }
    }

    /**
     * @return the current code's entity
     */
    public ICode getCurrentCode() {
        return this.coCurrentCode;
    }

    /**
     * 
     * @return state
     * 
     */
    public EThreadState getState() {
        return this.cEState;
    }
    /**
     * 
     * @return previous state
     * 
     */
    public EThreadState getPreviousState() {
        return this.cEPreviousState;
    }

    /**
     * 
     * @param pEState state
     * 
     */
    public void setState(final EThreadState pEState) {
        this.cEState = pEState;
    }

    /**
     * 
     * @return real duration
     * 
     */
    public int getRealDuration() {
        return ciRealDuration;
    }

    /**
     * 
     * @return quantum duration
     * 
     */
    public int getQuantumDuration() {
        return ciQuantumDuration;
    }

    /**
     * 
     * @param piQuantumDuration quantum duration
     * 
     */
    public void setQuantumDuration(final int piQuantumDuration) {
        ciQuantumDuration = piQuantumDuration;
    }

    /**
     * 
     * @return parent process
     * 
     */
    public Process getProcess() {
        return coProcess;
    }

    /**
     * 
     * @param poProcess parent process
     * 
     */
    public void setProcess(final Process poProcess) {
        coProcess = poProcess;
    }

    /**
     * 
     * @return dispatch offset
     * 
     */
    public int getDispatchOffset() {
        return ciDispatchOffset;
    }

    /**
     * @return the dispatch protocol
     */
    public IDispatchProtocol getDispatchProtocol() {
        return coDispatchProtocol;
    }

    /**
     * 
     * @return true if there is one or several event ports
     * 
     */
    public boolean hasEventPort() {
        // Reflects only the ports gathered by processProperties.
        if (coEventPortIns.size() != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isJustDispatch() {
    	return this.cbJustDispatch;
    }
    public boolean isJustComplete() {
    	return this.cbJustComplete;
    }

    /*
     * IEntity
     */
    @Override
    public void start() {
        // Children start before the dispatch protocol, and stop below reverses that order. Both
        // methods require processProperties to have created the protocol.
        for (final IEntity loEntity : this.coChildren) {
            loEntity.start();
        }
        this.coDispatchProtocol.start();
        this.cbActive = true;
    }

    @Override
    public void stop() {
        this.coDispatchProtocol.stop();
        this.cbActive = false;
        for (final IEntity loEntity : this.coChildren) {
            loEntity.stop();
        }
    }

    /*
     * instance part
     */
    /**
     * 
     * do stuff at the end of an executed unit (instruction in code)
     * 
     */
    public void EndExecUnit() {
        
    }

    /**
     * 
     * executed one unit of time (instruction in code)
     * 
     */
    public void executeInstruction() {
        coCurrentCode.executeInstruction();
        // With a quantum of 3, the event fires once the quantum duration reaches 3. It fires again
        // on every instruction until the quantum duration is reset through setQuantumDuration.
        // This needs a current code, which processCode sets up.
        if ((ciQuantum != -1) && (ciQuantumDuration >= ciQuantum)) {
            fireQuantumDurationEvent();
        }
    }

    /**
     * 
     * increase real duration and quantum duration
     * 
     * @param pdDelta value will be added to real duration member and quantum
     *                duration member
     * 
     */
    protected void increaseRealDuration(final double pdDelta) {
        // The double delta is narrowed into the int fields by the compound assignment, so the 1.0
        // steps used here add exactly 1.
        ciRealDuration += pdDelta;
        // A quantum of -1 means no quantum. The quantum duration then stays at its initial value
        // and never triggers the quantum event.
        if (ciQuantum != -1) { // if quantum undefined, then keep ciQuantumDuration at default value
            ciQuantumDuration += pdDelta;
        }
        // Errors are checked after every time increment, so deadline-type checks see the updated
        // duration.
        coDispatchProtocol.processErrors();
    }

    /*
     * quantum listeners
     */
    /**
     * 
     * add a quantum listener
     * 
     * @param poListener quantum listener
     * 
     */
    public void addQuantumListener(final IQuantumListener poListener) {
        coQuantumEventListeners.add(IQuantumListener.class, poListener);
    }

    /**
     * 
     * remove a quantum listener
     * 
     * @param poListener quantum listener
     * 
     */
    public void removeChangeStateListener(final IQuantumListener poListener) {
        coQuantumEventListeners.remove(IQuantumListener.class, poListener);
    }

    /**
     * 
     * fire quantum duration event
     * 
     */
    public void fireQuantumDurationEvent() {
        final Object[] laoListeners = coQuantumEventListeners.getListenerList();
        QuantumEvent loEvent = null;

        // EventListenerList keeps (class, listener) pairs in one flat array, so the loop steps by
        // two from the last pair and notifies the most recently added listener first. One
        // QuantumEvent is built lazily, on the first matching listener, and then shared by all of
        // them.
        for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
            if (laoListeners[i] == IQuantumListener.class) {
                if (loEvent == null) {
                    loEvent = new QuantumEvent(this, Scheduler.getScheduler().getCurrentTick(), ciQuantum, ciQuantumDuration);
                }
                ((IQuantumListener)laoListeners[i + 1]).onQuantumDurationEvent(loEvent);
            }
        }
    }

    /**
     * 
     * process codes
     * 
     * @throws SAXException if no plugin is found for the implicit main code
     * 
     */
    public void processCode() throws SAXException {
        for (int i = 0; i < getEntityChildren().size(); i++) {
            if (getEntityChildren().get(i) instanceof Code) {
                final Code loCode = (Code)getEntityChildren().get(i);
                loCode.init();
                // A code child named "main" becomes the starting code, and this thread listens to
                // its events.
                if ("main".equals(loCode.getName())) {
                    coCurrentCode = loCode;
                    coCurrentCode.addCodeEventListener(this);
                }
                this.coCodes.put(loCode.getName(), loCode);
            }
        }
        Code loCode = null;
        // Precedence is a fixed execution time first, then a min/max pair, and only then, when no
        // code child exists, an infinite code. If only one bound of min/max is set, the pair is
        // ignored.
        if (this.ciComputeExecutionTime != -1) { // if specified need to create a implicited main code
            loCode = (Code)PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE COMPUTE EXECUTION TIME");
            if (loCode == null) {
                throw new SAXException("Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME'");
            }
        } else if ((this.ciComputeExecutionTimeMin != -1) && (ciComputeExecutionTimeMax != -1)) { // if specified need to create a implicited main code
            loCode = (Code)PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE COMPUTE EXECUTION TIME MIN MAX");
            if (loCode == null) {
                throw new SAXException("Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME MIN MAX'");
            }
        } else if (this.coCodes.isEmpty()) {
            loCode = (Code)PluginsRegistry.getInstance().newInstance(IEntity.class, "CODE COMPUTE EXECUTION TIME INFINI");
            if (loCode == null) {
                throw new SAXException("Unknowned type or no plugin found for Code 'CODE COMPUTE EXECUTION TIME INFINI'");
            }
        }
        // The implicit code is named "main" and becomes the current code. It replaces any earlier
        // "main" in the code map.
        if (loCode != null) {
            loCode.setName("main");
            this.addEntity(loCode);
            loCode.init();
            coCurrentCode = loCode;
            coCurrentCode.addCodeEventListener(this);
            this.coCodes.put(loCode.getName(), loCode);
        }
    }

    /* (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.IEntity#processProperties()
     */
    @Override
    public void processProperties()
        throws NumberFormatException,
               SAXException {
        for (final IEntity loEntity : this.coChildren) {
            loEntity.processProperties();
        }
        String protocol = "";
        this.cSDispatchProtocol = "";
        final HashMap<String, ArrayList<String>> loProperties = this.getProperties();
        final Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, ArrayList<String>> e = it.next();
            final ArrayList<String> loValues = e.getValue();
            // Only the last value of a repeated property counts, and it is upper-cased before
            // parsing. Keys are matched case-insensitively.
            final String lSValue = loValues.get(loValues.size() - 1).toUpperCase();
            if ("dispatch_protocol".equals(e.getKey().toLowerCase())) {
                protocol = lSValue;
            }
            if ("period".equals(e.getKey().toLowerCase())) {
                try {
                    this.ciPeriod = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
            if ("deadline".equals(e.getKey().toLowerCase()))  {
                try {
                    this.ciDeadline = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
            if ("priority".equals(e.getKey().toLowerCase())) {
            	try {
            		// A priority property sets both the user priority and the working priority.
            		// Only the working priority can be changed later through setPriority.
            		this.cdUserPriority = Double.parseDouble(lSValue);
            		this.cdPriority = this.cdUserPriority;
            	} catch (NumberFormatException ex) {
            		throw ex;
            	}
            }
            if ("dispatch_offset".equals(e.getKey().toLowerCase())) {
                try {
                    this.ciDispatchOffset = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
            if ("compute_execution_time".equals(e.getKey().toLowerCase())) {
                try {
                    this.ciComputeExecutionTime = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
            if ("compute_execution_time_min".equals(e.getKey().toLowerCase())) {
                try {
                    this.ciComputeExecutionTimeMin = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
            if ("compute_execution_time_max".equals(e.getKey().toLowerCase())) {
                try {
                    this.ciComputeExecutionTimeMax = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
            if ("quantum".equals(e.getKey().toLowerCase())) {
                try {
                    this.ciQuantum = Integer.parseInt(lSValue);
                } catch (final NumberFormatException ex) {
                    throw ex;
                }
            }
        }
        // Codes are processed after all properties are parsed, because the choice of the implicit
        // main code depends on the execution-time values. This also runs before the dispatch
        // protocol check.
        this.processCode();
        // A thread without a dispatch_protocol property is rejected.
        if ("".equals(protocol)) {
            throw new SAXException("No dispatch protocol defined for '" + this.getId() + "'");
        } else {
            coDispatchProtocol = (IDispatchProtocol)PluginsRegistry.getInstance().newInstance(IDispatchProtocol.class, protocol);
            if (coDispatchProtocol != null) { // get dispatch protocol instance from its plugin id
                this.cSDispatchProtocol = protocol;
                coDispatchProtocol.setThread(this);
                if (getParent() instanceof Process) {
                    setProcess((Process)getParent());
                }
                // Event ports are collected only once a protocol plugin has been found. Before
                // that, hasEventPort reports false.
                for (final IEntity loEntity : this.coChildren) {
                    if (loEntity instanceof EventPortIn) {
                        this.coEventPortIns.add((EventPortIn)loEntity);
                    }
                }
            } else {
                throw new SAXException("Unknowned type or no plugin found for dispatch protocol '" + protocol + "' for '"
                    + getId() + "'");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.IEntity#snapShot(java.lang.StringBuffer)
     */
    @Override
    public void snapShot(final StringBuffer lSSnapShot) {
        if (lSSnapShot != null) {
            for (final IEntity loEntity : this.coChildren) {
                loEntity.snapShot(lSSnapShot);
            }

            if (this.coRenderableThread != null) {
                String shortName = this.getName();
                // Names are cut or right-padded to 15 characters so chronogram rows line up. For
                // example, a 20-character name keeps its first 15 characters. Nothing is written
                // until createRenderable has been called.
                if (shortName.length() > 15) {
                    shortName = this.getName().substring(0, 15);
                }
                lSSnapShot.append(StringUtil.rightPadding(shortName, ' ', 15)).append(": ")
                .append(this.coRenderableThread.getChronogramText()).append("\n");
            }
        }
    }

    /**
     * 
     * set dispatch transition to be handle at next tick
     * 
     * @param pEDispatchTransition dispatch transition
     * 
     */
    public void setDispatchTransition(final EDispatchTransition pEDispatchTransition) {
        cEDispatchTransition = pEDispatchTransition;
    }

    /**
     * 
     * get dispatch transition, wich will be handle at next tick
     * 
     * @return dispatch transition
     * 
     */
    public EDispatchTransition getDispatchTransition() {
        return cEDispatchTransition;
    }

    /*
     * IEventPortListener
     */
    @Override
    public void onEventPort(final EventPortEvent poEvent) {
        // A provided-subprogram event switches the current code to the code registered under its
        // entry point. Unknown entry points leave the current code unchanged.
        if (poEvent.getSource() instanceof ProvideSubProgram) {
            final ProvideSubProgram loSubProgram = (ProvideSubProgram)poEvent.getSource();
            final String lSCodeEntryPoint = loSubProgram.getCodeEntryPoint();
            final ICode loCode = this.coCodes.get(lSCodeEntryPoint);
            if (loCode != null) {
                coCurrentCode = loCode;
                coCurrentCode.addCodeEventListener(this);
                // The caller thread is found from the event's source first, and otherwise from the
                // subprogram's source. Registering the caller lets it see this code's completion
                // and leave AWAITING_RETURN.
                if (poEvent.coSource != null) {
                    if (poEvent.coSource.getParent() instanceof SimpleThread) {
                        final SimpleThread loCallThread = (SimpleThread)poEvent.coSource.getParent();
                        coCurrentCode.addCodeEventListener(loCallThread);
                    }
                } else if (loSubProgram.getSource() != null) {
                    if (loSubProgram.getSource().getParent() instanceof SimpleThread) {
                        final SimpleThread loCallThread = (SimpleThread)loSubProgram.getSource().getParent();
                        coCurrentCode.addCodeEventListener(loCallThread);
                    }
                }
            }
        }
        // Every event port event is forwarded to the protocol, whether or not a code switch
        // happened.
        coDispatchProtocol.onEventPort(poEvent);
    }

    /*
     * ICodeEventListener
     */
    @Override
    public void onCodeEvent(final CodeEvent poEvent) {
        final Entity loCodeFromEvent = (Entity)poEvent.getSource();
        // Only events from the current code set the pending transition. Codes are matched by id,
        // not by reference. Other codes can still reach this listener, for example a called
        // thread's code after a subprogram call.
        if (loCodeFromEvent.getId().equals(((Entity)coCurrentCode).getId())) { // if source of event is current code, then adpat current state of SimpleThread
            cEDispatchTransition = poEvent.cEDispatchTransition;
        }
        // A Complete event turns into an unblock only while this thread is waiting for a
        // subprogram return. This also applies when the event comes from the callee's code, which
        // this thread listens to as the caller.
        if ((poEvent.cEDispatchTransition == EDispatchTransition.TRANSITION_Complete)
            && (cEState == EThreadState.THREAD_STATE_AWAITING_RETURN)) { // specialize TRANSITION_Complete if state before was AWAITING_RETURN to distinct
            // this case
            cEDispatchTransition = EDispatchTransition.TRANSITION_Unblock_due_to_return_from_subprogram;
        }
        // After any non-main code completes, execution goes back to the child named "main". If no
        // such child exists, the current code stays unchanged.
        if ((poEvent.cEDispatchTransition == EDispatchTransition.TRANSITION_Complete)
            && !("main".equals(coCurrentCode.getName()))) { // set current code to main code
            for (final IEntity loEntity : getEntityChildren()) {
                if ((loEntity instanceof ICode) && "main".equals(loEntity.getName())) {
                    coCurrentCode = (ICode)loEntity;
                    break;
                }
            }
        }
    }

    @Override
    public void beginTick() {
        for (final IEntity loEntity : this.coChildren) {
            loEntity.beginTick();
        }
        this.coErrors.clear();
        this.cbJustComplete = false;
        // A transition recorded during the previous tick is applied here and then cleared below,
        // so each transition changes the state exactly once.
        switch (cEDispatchTransition) {
            case TRANSITION_Complete:
                cEState = EThreadState.THREAD_STATE_SUSPENDED;
                // A completed job starts its next activation from zero real duration.
                // cbJustComplete stays true only until the next beginTick.
                ciRealDuration = 0; // reinit real duration
                this.cbJustComplete = true;
                break;
            case TRANSITION_Block_due_to_get_Resource:
                cEState = EThreadState.THREAD_STATE_AWAITING_RESOURCE;
                break;
            case TRANSITION_Unblock_due_to_release_Resource:
                cEState = EThreadState.THREAD_STATE_READY;
                break;
            case TRANSITION_Block_due_to_call_subprogram:
                cEState = EThreadState.THREAD_STATE_AWAITING_RETURN;
                break;
            case TRANSITION_Unblock_due_to_return_from_subprogram:
                cEState = EThreadState.THREAD_STATE_READY;
                break;
            default: // nothing to do
                break;
        }
        cEDispatchTransition = EDispatchTransition.TRANSITION_None; // reinit dispatch transition
    }

    @Override
    public void endTick() {
        // Change listeners fire only on an actual change. At that point getOldState and
        // getNewState still show the previous and the new state, because the previous state is
        // updated after firing.
        if (cEState != cEPreviousState) {
            fireChangeState();
            cEPreviousState = cEState;
        }

    }

    /**
     * 
     * do thread's state machine
     * 
     */
    public void stateMachine() {
        cbJustDispatch = false;
        // While blocked on a resource or a return, only the elapsed time advances. No dispatch or
        // election happens.
        if (getState() == EThreadState.THREAD_STATE_AWAITING_RESOURCE) { /*
             * thread (or code) is waiting for a
             * resource, only time goes on
             */
            increaseRealDuration(1.0d);
        } else if (getState() == EThreadState.THREAD_STATE_AWAITING_RETURN) {
            increaseRealDuration(1.0d);
        } else {
            if (getState() == EThreadState.THREAD_STATE_SUSPENDED) {
                // The protocol decides whether a suspended thread may start at this tick. On
                // success, an execution time is drawn once per activation.
                if (coDispatchProtocol.dispatch()) { // return true if dispatch is ok ie able to run at now time
                    cbJustDispatch = true;
                    setState(EThreadState.THREAD_STATE_RUNNING);
                    computeExecutionTime();
                }
            }
            if ((getState() == EThreadState.THREAD_STATE_RUNNING) || (getState() == EThreadState.THREAD_STATE_READY)) {
                // The process holds one thread to be executed. The challenger takes over only when
                // the holder's priority value is strictly greater than its own, so a smaller value
                // wins. For example, a holder at 5 and this thread at 1 gives 5 > 1, and this
                // thread preempts. At equal values, this thread stays READY.
                final SimpleThread loThreadToBeExecuted = getProcess().getThreadToBeExecuted();
                if (loThreadToBeExecuted != null) { // find if another thread is running
                    if (loThreadToBeExecuted.getPriority() > getPriority()) {
                        loThreadToBeExecuted.setState(EThreadState.THREAD_STATE_READY);
                        getProcess().setThreadToBeExecuted(this);
                        setState(EThreadState.THREAD_STATE_RUNNING);
                    } else {
                        setState(EThreadState.THREAD_STATE_READY);
                    }
                } else {
                    getProcess().setThreadToBeExecuted(this);
                    setState(EThreadState.THREAD_STATE_RUNNING);
                }
                // Time is counted for both RUNNING and READY threads, so a preempted thread still
                // accumulates real duration.
                increaseRealDuration(1.0d);
            }
        }

        EndExecUnit();
    }

    /*
     * IExposedFields
     */
    @Override
    public String getExposedFieldValue(final String pSExposedField) {
        String lSValue = "";
        try {
            // "CET" reports the current code's WCET. When the current code is not a Code, or
            // reflection fails, the value falls back to the inherited lookup.
            if ("CET".equals(pSExposedField)) {
                for (final Field loField : getExposedFields()) {
                    if ("coCurrentCode".equals(loField.getName()) && (loField.get(this) instanceof Code)) {
                        final Code loCode = (Code)loField.get(this);
                        lSValue += loCode.getWCET();
                        return lSValue;
                    }
                }
            }
        } catch (final IllegalAccessException ex) {
            // fall back to the default value below
        }
        return super.getExposedFieldValue(pSExposedField);
    }
    /* (non-Javadoc)
     * @see com.brasanix.ellidiss.entity.Entity#getFieldName(java.lang.reflect.Field)
     */
    @Override
    public String getFieldName(final Field poField) {
        // The current-code field is exposed under the name "CET", which getExposedFieldValue
        // matches.
        if ("coCurrentCode".equals(poField.getName())) {
            return "CET";
        } else {
            return super.getFieldName(poField);
        }
    }

    /**
     * 
     * return previous state of thread
     * 
     * @return previous state
     * 
     */
    @Override
    public String getOldState() {
        return cEPreviousState.toString();
    }

    /**
     * 
     * return new state of thread
     * 
     * @return new state
     * 
     */
    @Override
    public String getNewState() {
        return cEState.toString();
    }
    
    /*
     * IClonable
     */

    @Override
    public SimpleThread clone() {
        return null;
    }

    
    /*
     * IRenderable
     */
    @Override
    public IRenderableObject createRenderable() {
        this.coRenderableThread = new RenderableThread(this);
        return this.coRenderableThread;
    }

    /*
     * IXData
     */
    @Override
    public ChainedHandler fromXML() {
        return new EntityHandler();
    }

}
