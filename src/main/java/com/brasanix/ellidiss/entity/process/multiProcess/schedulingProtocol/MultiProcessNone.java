package com.brasanix.ellidiss.entity.process.multiProcess.schedulingProtocol;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.multiProcess.MultiProcess;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.SchedulingProtocol;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Arbitrates between the threads that the child processes of a multi-process picked for this tick.
 */
public class MultiProcessNone extends SchedulingProtocol
{

	public MultiProcess coMultiProcess = null;
	
	public MultiProcessNone(IPluginDescriptor poDescriptor) 
	{
		super(poDescriptor);
	}
	
	/**
     * {@inheritDoc}
     */
    public void start()
    {
    	System.out.println("ddsssd");
    }
	
	/**
     * {@inheritDoc}
     */
    public void beginTick()
    {
    	
    }
    
    /**
     * {@inheritDoc}
     */
    public void endTick()
    {
       System.out.println("MultiProcessNone:endTick");
       SimpleThread loThreadToBeExecuted = null;
       // The first child process with a pending thread sets the reference; each later candidate is
       // compared against the current reference, which a winning candidate replaces.
       for(IEntity loEntity : coMultiProcess.getEntityChildren())
       {
    	   if(loEntity instanceof Process)
    	   {
    		   Process loProcess = (Process)loEntity;
    		   if(loProcess.getThreadToBeExecuted() != null)
    		   {
    			   System.out.println(loProcess.getName()+":"+
    					   			  loProcess.getThreadToBeExecuted().getName());
    			   if(loThreadToBeExecuted == null){
    				   loThreadToBeExecuted = loProcess.getThreadToBeExecuted();
    			   }
    			   else
    			   {
    				   System.out.println(loThreadToBeExecuted.getPriority()+"="+
	                           				loProcess.getThreadToBeExecuted().getPriority());
    				   // A smaller priority value wins: the candidate runs and becomes the reference;
    				   // the former reference goes back to READY unless it is awaiting a return, and
    				   // its process has no thread to execute this tick.
    				   if(loThreadToBeExecuted.getPriority() > loProcess.getThreadToBeExecuted().getPriority())
    				   {
    					   if(loThreadToBeExecuted.getState() != EThreadState.THREAD_STATE_AWAITING_RETURN)
    							   loThreadToBeExecuted.setState(EThreadState.THREAD_STATE_READY);
    					   loThreadToBeExecuted.getProcess().setThreadToBeExecuted(null);
    					   loThreadToBeExecuted = loProcess.getThreadToBeExecuted();
    					   loThreadToBeExecuted.setState(EThreadState.THREAD_STATE_RUNNING);
    				   }
    				   else
    				   {
    					   // On equal or larger values the candidate loses: it becomes READY and
    					   // its process has no thread to execute this tick.
    					   loProcess.getThreadToBeExecuted().setState(EThreadState.THREAD_STATE_READY);
    					   loProcess.setThreadToBeExecuted(null);
    				   }
    			   }
    		   }
    	   }    	   
       }
    }
    
    public void fireProcessEndTickEvent()
    {
    	coMultiProcess.fireEvent("PROCESS_END_TICK ");
    }
    
	@Override
	public void setProcess(Process poProcess) {
		super.setProcess(poProcess);
		// Any other process type leaves coMultiProcess as it was.
		if(poProcess != null && poProcess instanceof MultiProcess)
			coMultiProcess = (MultiProcess)poProcess;
	}

}
