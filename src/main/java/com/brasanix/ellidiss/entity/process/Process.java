/*
 * Simulates a process entity that ticks its child entities and runs one selected thread's
 * instruction per tick, under a scheduling protocol plugin. ProcessHandler builds the children and
 * properties from XML. processProperties then reads the protocol, preemption, processor name and
 * swap time. start starts the children, then the protocol, then groups the threads that have a
 * quantum by integer priority. Each tick, beginTick resets the selection and endTick executes
 * whatever thread setThreadToBeExecuted left, then notifies the protocol or the parent's protocol.
 */
package com.brasanix.ellidiss.entity.process;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.multiProcess.MultiProcess;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.ISchedulingProtocol;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.ExposedAnnotation;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Process extends Entity implements IInternalData{

	/**
	 * Thread whose instruction endTick runs; with a preemptive scheduler it is cleared at every
	 * beginTick, otherwise it is kept across ticks until that thread is suspended.
	 */
	protected SimpleThread coThreadToBeExecuted;

	/**
	 * compare 2 threads.
	 */
	private class ThreadSortByPriority implements Comparator<SimpleThread>
	{
		@Override
		public int compare( SimpleThread poThread1, SimpleThread poThread2)
		{
			// Compares the double difference rather than an int cast so fractional tie-break
			// priorities order correctly, e.g. 3.1 vs 3.0 gives 0.1 and returns 1 instead of
			// truncating to 0.
			double ldDiff = poThread1.getPriority()-poThread2.getPriority();
			if(ldDiff<0.0){
				return -1;
			}else if(ldDiff>0.0){
				return 1;
			}
			return 0;
		}
	}


	protected SimpleThread  coThreadToBeExecutedWithNoPreemptiveScheduler=null;
	protected SimpleThread coThreadWithQuantum;
	protected ISchedulingProtocol coSchedulingProtocol;

	@ExposedAnnotation
	protected String cSSchedulingProtocol="";

	@ExposedAnnotation
	protected String cSProcessorName="";

	/**
	 * Defaults to true; only a preemptive_scheduler property whose last value is FALSE, in any
	 * case, turns it off, and no property turns it back on.
	 */
	protected boolean cbPreemptiveScheduler = true;
	
	/**
	 * True when no child thread was runnable at beginTick, i.e. every SimpleThread child was
	 * suspended or there were none; also forced true when a held non-preemptive thread became
	 * suspended.
	 */
	boolean cbForceComputeState=true;

	/**
	 * list of threads with quantum, grouped by priority
	 */
	protected   HashMap<String,ArrayList<SimpleThread>> coThreadsWithQuantum  = new HashMap<String,ArrayList<SimpleThread>>();


	/**
	 * Quantum dispatch order (FIRST, LAST or RANDOM) for each priority.
	 */
	protected   HashMap<String,String> coQuantumDispatchOrder   = new HashMap<String,String>();




	/**
	 * Copy of the threads with quantum, in their initial sorted order.
	 */
	protected   HashMap<String,ArrayList<SimpleThread>> coInitOrderThreadsWithQuantum = new HashMap<String,ArrayList<SimpleThread>>();
	
	/**
	 * Wall-clock milliseconds taken at the start of the last beginTick, whether or not behaviour
	 * is enabled.
	 */
	protected long clTime=0;
	/**
	 * Set from the thread_swap_execution_time property; stays 0 when the property is absent.
	 */
	protected int ciThreadSwapExecutionTime=0;


	/**
	 * Contructor.
	 */
	public Process( IPluginDescriptor poDescriptor)
	{
		super( poDescriptor);
	}




	/**
	 * Get the scheduling protocol type of this {@link Process}.
	 *
	 * @return a {@link String}
	 */
	public String getSchedulingProtocol()
	{
		return cSSchedulingProtocol;
	}

	/**
	 * Get the {@link ISchedulingProtocol} used by this {@link Process}.
	 *
	 * @return a {@link ISchedulingProtocol}
	 */
	public ISchedulingProtocol getISchedulingProtocol(){
		return coSchedulingProtocol;
	}


	/**
	 * set {@link ISchedulingProtocol}
	 * @param poSchedulingProtocol a {@link ISchedulingProtocol}
	 */
	public void setISchedulingProtocol(ISchedulingProtocol poSchedulingProtocol ){
		coSchedulingProtocol = poSchedulingProtocol;
	}


	/**
	 * Tell if this {@link Process} is preemptive.
	 *
	 * @return a {@link boolean}
	 */
	public boolean isPreemptiveScheduler(){
		return cbPreemptiveScheduler;
	}
	public boolean isForceComputeState(){
		return cbForceComputeState;
	}


	/**
	 * Returns the live map itself, keyed by integer priority strings such as "3.0", so callers see
	 * later rebuilds by processThreadQuantum.
	 */
	public HashMap<String,ArrayList<SimpleThread>> getThreadsWithQuantum(){
		return coThreadsWithQuantum;
	}

	public HashMap<String,ArrayList<SimpleThread>> getInitOrderThreadsWithQuantum(){
		return coInitOrderThreadsWithQuantum;
	}

	public HashMap<String,String> getQuantumDispatchOrder(){
		return coQuantumDispatchOrder;
	}

	public int getThreadSwapExecutionTime(){
		return ciThreadSwapExecutionTime;
	}

	@Override
	public Process clone()
	{
		return null;
	}

	@Override
	public IRenderableObject createRenderable()
	{
		return ( new RenderableProcess(this));
	}

	@Override
	public void start()
	{
		// Children are started before the protocol, and the process is marked active only when a
		// protocol exists; quantum grouping runs last, so priorities are rewritten on every start.
		for ( IEntity loEntity : coChildren){
			loEntity.start();
		}
		if ( coSchedulingProtocol!=null){
			coSchedulingProtocol.start();
			cbActive=true;
		}
		processThreadQuantum();

	}

	@Override
	public void stop()
	{
		// Stops in the reverse order of start: protocol first, then the children.
		if ( coSchedulingProtocol!=null){
			coSchedulingProtocol.stop();
			cbActive=false;
		}
		for ( IEntity loEntity : coChildren){
			loEntity.stop();
		}

	}

	/**
	 * Set the {@link SimpleThread} that has to be computed during this tick.
	 *
	 * @param poThreadToBeExecuted a {@link SimpleThread}
	 */
	public void setThreadToBeExecuted( SimpleThread poThreadToBeExecuted)
	{
		coThreadToBeExecuted = poThreadToBeExecuted;
	}

	/**
	 * Get the {@link SimpleThread} that has to be computed during this tick.
	 *
	 * @return a {@link SimpleThread}
	 */
	public SimpleThread getThreadToBeExecuted()
	{
		return coThreadToBeExecuted;
	}




	public void setThreadWithQuantum( SimpleThread poThreadWithQuantum)
	{
		coThreadWithQuantum = poThreadWithQuantum;
	}

	public SimpleThread getThreadWithQuantum()
	{
		return coThreadWithQuantum;
	}







	@Override
	public void beginTick()
	{
		clTime= System.currentTimeMillis();
		if ( isBehaviourEnable()){

			fireBeginTick();
			
			
			// Starts assuming every thread is suspended; any child thread in another state clears
			// the flag.
			cbForceComputeState=true;
			for ( IEntity loEntity : coChildren){
				loEntity.beginTick();
				if(loEntity instanceof SimpleThread ){
					if(((SimpleThread )loEntity).getState()!=EThreadState.THREAD_STATE_SUSPENDED){
						cbForceComputeState=false;
					}
				}
			}
			

			// Preemptive: the selection is dropped every tick, so a thread must be chosen again.
			// Non-preemptive: the running thread keeps the CPU until it is suspended.
			if(cbPreemptiveScheduler){
				coThreadToBeExecuted = null;
			}else{
				if ( coThreadToBeExecuted!=null  && coThreadToBeExecuted.isSuspended() ){
					coThreadToBeExecuted = null;
					cbForceComputeState=true;
				}
			}

		}
	}



	@Override
	public void endTick()
	{
		if ( isBehaviourEnable())
		{
			// Remembers which thread ran before the children tick, to detect whether a child's
			// endTick switched the selection through setThreadToBeExecuted.
			SimpleThread loThreadToBeExecuted = null;
			if ( coThreadToBeExecuted!=null){
				coThreadToBeExecuted.executeInstruction();
				loThreadToBeExecuted = coThreadToBeExecuted;
			}
			for ( IEntity loEntity : coChildren){
				
				loEntity.endTick();
			}
		
			// the thread to execute changed while the children were ticking
			if (coThreadToBeExecuted != loThreadToBeExecuted) {
				// On a switch the previous thread announces its state change and the new thread
				// runs one instruction in this same tick, so two instructions can execute in one
				// tick.
				if (loThreadToBeExecuted != null) {
					loThreadToBeExecuted.fireChangeState();
				}
				if (coThreadToBeExecuted != null) {
					coThreadToBeExecuted.executeInstruction();
				}
			}
			fireEndTick();
				// A process that is its parent's only child drives its own protocol. Otherwise a
				// MultiProcess parent's protocol, when it has one, is notified instead.
				if(getParent().getEntityChildren().size() == 1) {
					coSchedulingProtocol.endTick();
				} else {
					if(getParent() instanceof MultiProcess && ((MultiProcess) getParent()).coSchedulingProtocol != null) {
						((MultiProcess) getParent()).coSchedulingProtocol.fireProcessEndTickEvent();
					}
				}

		}
	}

	public void addCPUListener(IProcessListener poListener)
	{
		coListeners.add( IProcessListener.class, poListener);
	}

	public void removeCPUListener(IProcessListener poListener)
	{
		coListeners.remove( IProcessListener.class, poListener);
	}

	protected void fireBeginTick()
	{
		Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;
		// The listener list holds (class, listener) pairs, walked from the end. Only the listeners
		// added with addCPUListener match. The event is built once, only if some listener matches.
		for( int i= ( laoListeners.length-2); i>=0; i-=2)
		{
			if( laoListeners[i] == IProcessListener.class)
			{
				if( loEvent == null){
					// The event carries the scheduler's current tick number.
					loEvent = new ProcessEvent( this, Scheduler.getScheduler().getCurrentTick());
				}
				((IProcessListener)laoListeners[i+1]).onBeginTick( loEvent);
			}
		}
	}

	protected void fireEndTick()
	{
		Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;
		// Same walk as fireBeginTick, calling onEndTick on each matching listener.
		for( int i= ( laoListeners.length-2); i>=0; i-=2)
		{
			if( laoListeners[i] == IProcessListener.class)
			{
				if( loEvent == null){
					loEvent = new ProcessEvent( this, Scheduler.getScheduler().getCurrentTick());
				}
				((IProcessListener)laoListeners[i+1]).onEndTick( loEvent);
			}
		}
	}



	@Override
	public void processProperties() throws NumberFormatException,  SAXException
	{
		// first apply constraints
		for ( IEntity loEntity : coChildren){
			loEntity.processProperties();
		}

		//now process this
		HashMap<String,ArrayList<String>> loProperties= getProperties();
		Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();


		while (it.hasNext()) {
			Map.Entry<String, ArrayList<String>> loProperty = it.next();
			ArrayList<String>loValues = loProperty.getValue();
			// Keys match case-insensitively, and when a property repeats, its last value wins:
			// values ["edf","rms"] select the plugin named "RMS".
			if ( "scheduling_protocol".equals(loProperty.getKey().toLowerCase())){
				String lSValue = loValues.get(loValues.size()-1).toUpperCase();
				coSchedulingProtocol = PluginsRegistry.getInstance().newInstance( ISchedulingProtocol.class, lSValue);
				if ( coSchedulingProtocol==null){
					// An unknown protocol name stops parsing; on success the protocol is linked
					// back to this process.
					throw new SAXException( "Unknowned type or no plugin found for scheduling protocol protocol '" + loValues.get(loValues.size()-1) + "' for '" +getId() + "'");
				}
				cSSchedulingProtocol=lSValue;
				coSchedulingProtocol.setProcess(this);
			}
			if ( "preemptive_scheduler".equals(loProperty.getKey().toLowerCase())){
				if ("FALSE".equals	(loValues.get(loValues.size()-1).toUpperCase())){
					cbPreemptiveScheduler=false;
				}
			}
			if ( "processor".equals(loProperty.getKey().toLowerCase())){
				cSProcessorName = loValues.get(loValues.size()-1);
			}
			if ( "thread_swap_execution_time".equals(loProperty.getKey().toLowerCase())){
				try {
					// A non-numeric value propagates as NumberFormatException to the caller.
					ciThreadSwapExecutionTime=Integer.parseInt(loValues.get(loValues.size()-1));
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}

		}
	}

	public void processThreadQuantum(){
		// Only the group map is cleared; dispatch orders and initial orders are overwritten per
		// key as groups are rebuilt.
		coThreadsWithQuantum.clear();
		for(IEntity loEntity : coChildren){
			if( loEntity instanceof SimpleThread ){
				SimpleThread loThread = (SimpleThread) loEntity;
				// A quantum of Integer.MIN_VALUE marks a thread without quantum, which is left out
				// of every group.
				if(loThread.getQuantum()!=Integer.MIN_VALUE){
					// Groups by the truncated priority rendered as a double string: priority 3.7
					// becomes 3 and key "3.0". Truncating also keeps repeated calls stable after
					// fractions were added.
					double ldPriority = (int) ((SimpleThread )loEntity).getPriority();
					String lSPriorityString = String.valueOf(ldPriority);
					ArrayList<SimpleThread>loThreads=new ArrayList<SimpleThread>();
					if(coThreadsWithQuantum.containsKey(lSPriorityString)){
						loThreads= coThreadsWithQuantum.get(lSPriorityString);
					}else{
						coThreadsWithQuantum.put(lSPriorityString, loThreads);
						// A new group defaults to FIRST; any thread of the group asking for RANDOM
						// or LAST overrides it, and the last such thread in child order wins.
						coQuantumDispatchOrder.put(lSPriorityString, "FIRST");
					}
					loThreads.add(loThread);
					if("random".equalsIgnoreCase(loThread.getQuantumDispatchOrder())){
						coQuantumDispatchOrder.put(lSPriorityString, "RANDOM");
					}else if("last".equalsIgnoreCase(loThread.getQuantumDispatchOrder())){
						coQuantumDispatchOrder.put(lSPriorityString, "LAST");
					}

				}//Integer.MIN_VALUE
			}//if Thread
		}//loEntity

		Iterator<Map.Entry<String, ArrayList<SimpleThread>>> loIter = coThreadsWithQuantum.entrySet().iterator();
		while (loIter.hasNext()) {//for each priorities.
			Map.Entry<String, ArrayList<SimpleThread>> loPriorityGroup = loIter.next();
			ArrayList<SimpleThread> loThreads=loPriorityGroup.getValue();
			int size=loThreads.size();
			for(int i =0;i<size;i++){//for each thread of this priority.
				System.out.print("Process::processThreadQuantum SETPRIORITY "+loThreads.get(i).getName() + " "+ loThreads.get(i).getPriority());
				// Adds tenths as a tie-break inside a group. With three threads of priority 5,
				// FIRST gives 5.0, 5.1, 5.2 in child order and LAST gives 5.2, 5.1, 5.0; RANDOM is
				// handled like FIRST here.
				if("LAST".equals(coQuantumDispatchOrder.get(loPriorityGroup.getKey()))){
					loThreads.get(i).setPriority((int) ( loThreads.get(i).getPriority() ) +(size-i-1)/10.0);
				}else{//FIRST
					loThreads.get(i).setPriority((int) ( loThreads.get(i).getPriority() ) +i/10.0);
				}
			}
			// Sorts ascending by the new priorities and stores a separate copy, so later
			// reordering of the group list leaves the initial order intact.
			Collections.sort(loThreads,new ThreadSortByPriority());
			ArrayList<SimpleThread> loInitOrderThreads = new ArrayList<SimpleThread>( loThreads);

			coInitOrderThreadsWithQuantum.put(loPriorityGroup.getKey(),loInitOrderThreads);

		}

		System.out.println("");

	}


	@Override
	public ChainedHandler fromXML()
	{
		return ( new ProcessHandler());
	}



	protected class ProcessHandler extends EntityHandler
	{
		/**
		 * Is Current Node &lt;entity class= &gt; or &lt;root &gt;
		 */
		boolean cbCurrentNode=true;
		private  IEntity  coEntity;


		/**
		 * Constructor.
		 */
		protected ProcessHandler()
		{
			super();
		}

		/**
		 * Nothing to do when a child's sub-parse ends, because startElement already added and
		 * registered the child.
		 */
		@Override
		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException
		{

		}

		@Override
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes)	throws SAXException, NumberFormatException
		{


			if ("property".equals(pSName)){
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// Properties with an empty name or value are skipped.
				if (!"".equals(lSName) &&	!"".equals(lSValue)){
					addProperty(lSName, lSValue);
				}
			}

			if ("root".equals(pSName) || "entity".equals(pSName) ){
				String lSType=poAttributes.getValue("type");
				if(cbCurrentNode){
					cSName=poAttributes.getValue("name");
					// The process itself must carry a name attribute; its type is only used in the
					// error message.
					if (cSName==null){
						throw new SAXException ("entity '"+ lSType +"' node : Attribute 'name' required.");
					}
					cbCurrentNode=false;
				}else{
					if (lSType==null || "".equals(lSType) ){
						throw new SAXException ("'entity' node : Attribute 'type' required.");
					}
					// Child types are resolved by plugin name; the child's own handler then parses
					// its subtree.
					coEntity = PluginsRegistry.getInstance().newInstance( IEntity.class, lSType);
					if ( coEntity==null){
						throw new SAXException( "Unknowed type or no plugin found for '" + lSType + "'");
					}
					startSubParse( coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

					addEntity(coEntity);
					// Registration with the virtual machine fails for a duplicate name, which
					// aborts parsing even though the child was already added.
					if ( !VirtualMachine.getInstance().register( coEntity)){
						throw new SAXException( "ProcessHandler : '" + coEntity.getName() + "' already exists.");
					}

				}//cbCurrentNode


			}//root entity


		}

		@Override
		public void endElement(String pSUri, String pSLocalName, String pSName)	throws SAXException
		{
			// A closing entity tag ends this handler's document, since nested children's end tags
			// are consumed by their own sub-handlers.
			if ("entity".equals(pSName)){
				endDocument();
			}
		}


	}//end ProcessHandler






}
