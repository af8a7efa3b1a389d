/*
 * Places a thread at one end of its process's priority range and drives its state machine from an
 * exec unit. start collects the sibling threads that use this protocol. It then sets this thread's
 * priority one less than the smallest non-background sibling priority under the POSIX
 * highest-priority-first scheduler, or one more than the largest otherwise, and resumes the exec
 * unit. dispatch releases the thread only while it is suspended. setThread must come before start
 * and before the exec unit runs, since both read the thread.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.CodeEvent;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.code.ICodeEventListener;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.Posix1003HighestPriorityFirstProtocol;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.IQuantumListener;
import com.brasanix.ellidiss.entity.thread.QuantumEvent;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Background extends PluginInstance implements IDispatchProtocol, IInternalData, IQuantumListener, ICodeEventListener
{
	public SimpleThread coThread = null;
	
	/**
	 * Background threads of the parent process of this thread (this one included).
	 * It is built once by getAllBackgroundThreads().
	 */
	public ArrayList<SimpleThread> coAllBackgroundThreads = null;
	
	public Background(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	public void setThread(SimpleThread poThread)
	{
		this.coThread = poThread;

	    // Integer.MIN_VALUE marks a thread without a quantum, so such a thread is watched through
	    // events of its current code instead of quantum events.
	    if(coThread.getQuantum() != Integer.MIN_VALUE)
	    	coThread.addQuantumListener(this);
	    else{
	    	ICode loCurrentCode = coThread.getCurrentCode();
	    	loCurrentCode.addCodeEventListener(this);
	    }
	}
	
	private class ThreadSortByPriority implements Comparator<SimpleThread>
	{
		public int compare(SimpleThread poThread1, SimpleThread poThread2) 
		{
			// Ascending order of priority; the difference is cast to int, so priorities such as
			// 2.0 and 2.6 compare as equal.
			return (int)(poThread1.getPriority() - poThread2.getPriority());
		}
	}
	
	public void onCodeEvent(CodeEvent poCodeEvent)
	{
	    coThread.getQuantum();
	}
	
	public void onQuantumDurationEvent(QuantumEvent poQuantumEvent)
	{
	    coThread.getQuantum();
	}

	
	/**
	 * Get all the threads of the parent process
	 * that use Background as dispatch protocol.
	 * @return all threads that uses the BACKGROUND protocol
	 */
	public ArrayList<SimpleThread> getAllBackgroundThreads(){
		// Built only on the first call. Later calls return the same list.
		if(coAllBackgroundThreads == null)
		{
			coAllBackgroundThreads = new ArrayList<SimpleThread>();
			IEntity loParent = coThread.getParent();
			// Only children of a Process are scanned; any other parent leaves the cached list
			// empty for good.
			if(loParent instanceof Process){
				for(IEntity loComponent : ((Process)loParent).getEntityChildren()){
					if(loComponent instanceof SimpleThread){
						SimpleThread loSimpleThread = (SimpleThread)loComponent;
						if(loSimpleThread.getDispatchProtocol() instanceof Background){
							coAllBackgroundThreads.add(loSimpleThread);
						}
					}
				}
			}
		}
		return coAllBackgroundThreads;
	}
	
	public boolean dispatch()
	{
	    // Released only while the thread is suspended; every other state yields false.
	    if(coThread.getState() == EThreadState.THREAD_STATE_SUSPENDED)
		{
			return true;
		}
		return false;
	}

	public void onEventFromPort(EventObject poEvent)
	{
		
	}
	public void changeAllBackgroundThreadsPriority(){
		ArrayList<SimpleThread> sortBackgroundThreads = getAllBackgroundThreads();
		// With at most one background thread nothing rotates. Sorting reorders the cached list in
		// place, so getAllBackgroundThreads later returns it in this order.
		if(sortBackgroundThreads.size() > 1)
		{
			//order threads by priority
			Collections.sort(sortBackgroundThreads, new ThreadSortByPriority());
			// Each thread takes the old priority of the one ranked just below it, and the lowest
			// takes the highest: for 1, 2, 3 the threads end with 3, 1, 2.
			double ldPriority = sortBackgroundThreads.get(sortBackgroundThreads.size()-1).getPriority();
			for(int i=0;i<sortBackgroundThreads.size();i++){
				double ldOldPriority = sortBackgroundThreads.get(i).getPriority();
				System.out.print("Background::changeAllBackgroundThreadsPriority SETPRIORITY "+sortBackgroundThreads.get(i).getName()+" "+sortBackgroundThreads.get(i).getPriority());
				sortBackgroundThreads.get(i).setPriority(ldPriority);
				System.out.println(" -> " + sortBackgroundThreads.get(i).getPriority());
				ldPriority = ldOldPriority;
				sortBackgroundThreads.get(i).setQuantumDuration(0);
			}
		}
	    // Only a thread with a quantum, not the Integer.MIN_VALUE marker, gets its quantum
	    // duration set to 1.
	    if(coThread.getQuantum() != Integer.MIN_VALUE) 
	    	coThread.setQuantumDuration(1);

		
	}
	
	public void processErrors()
	{
		// A deadline of -1 means none; with deadline 10, a real duration of 12 records a deadline
		// error.
		if ( coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline() )
			coThread.addError("Thread_DEADLINE_ERROR", "");
	}

	@Override
	public String getDispatchMessage()
	{
		return "";
	}

	@Override
	public Background clone()
	{
		return null;
	}

	public void start()
	{
		coAllBackgroundThreads = getAllBackgroundThreads();
		IEntity loParent = coThread.getParent();
		if ( loParent instanceof Process )
		{
			if ( ( (Process)loParent ).getISchedulingProtocol() instanceof Posix1003HighestPriorityFirstProtocol)
			{
				// Starting from Double.MAX_VALUE, the loop keeps the smallest priority among
				// non-background siblings; with siblings at 3 and 7 the thread gets 2.
				double priority = Double.MAX_VALUE;
				for(IEntity loComponent : ((Process)loParent).getEntityChildren())
				{
					if(loComponent instanceof SimpleThread)
					{
						if(!(((SimpleThread)loComponent).getDispatchProtocol() instanceof Background))
							priority = Math.min(priority, ((SimpleThread)loComponent).getPriority());
					}
				}
				this.coThread.setPriority(priority-1);
			}
			else
			{
				// Starting from Double.MIN_VALUE, the loop keeps the largest such priority; with
				// siblings at 3 and 7 the thread gets 8.
				double priority = Double.MIN_VALUE;
				for(IEntity loComponent : ((Process)loParent).getEntityChildren())
				{
					if(loComponent instanceof SimpleThread)
					{
						if(!(((SimpleThread)loComponent).getDispatchProtocol() instanceof Background))
							priority = Math.max(priority, ((SimpleThread)loComponent).getPriority());
					}
				}
				this.coThread.setPriority(priority+1);
			}
		}
		this.coExecUnit.setSuspended(false);
	}

	public void stop()
	{
		this.coExecUnit.setSuspended(true);
	}

	/**
	 * Built with the object, unlike DispatchProtocol, which builds its unit in setThread.
	 * Exceptions from a run are logged at SEVERE and not rethrown.
	 */
	private ExecUnit coExecUnit = new ExecUnit()
	{
		public void run()
		{
			try
			{
				if ( VirtualMachine.getInstance().getDisplayExecUnit() )
				{
					StringBuffer lSStatus = new StringBuffer("   Thread (BACKGROUND) :");
					lSStatus.append(coThread.getName()).append(" ").append(coThread.getState());
					lSStatus.append(" ").append(coThread.getQuantumDuration());
					System.out.println(lSStatus.toString());
				}
				System.out.println(coThread.getName() + "=" + coThread.getPriority());
				coThread.stateMachine();
			}
			catch ( Exception e )
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
			}
		}
	};

	public ExecUnit getExecUnit()
	{
		return coExecUnit;
	}
}
