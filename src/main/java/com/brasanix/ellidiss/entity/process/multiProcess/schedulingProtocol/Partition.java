/*
 * Runs partition scheduling over the child processes of a multi-process, each child reached
 * through a slot. Every tick, beginTick announces the start of a major frame and finds the process
 * whose slot covers the current tick. It enables that process and its threads and disables the
 * other slot processes. endTick then returns running threads of inactive processes to READY,
 * disables them and clears their pending thread. fireProcessEndTickEvent names the active process
 * and slot. All three read coMultiProcess, so setProcess must first receive a MultiProcess.
 */
package com.brasanix.ellidiss.entity.process.multiProcess.schedulingProtocol;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.multiProcess.MultiProcess;
import com.brasanix.ellidiss.entity.process.multiProcess.MultiProcessSlot;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.SchedulingProtocol;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Time and space partitionning.
 * Only one process / virtual computer can be fully executed at short time periods, called run windows.
 * These run windows are sequential and appear in a static cyclic pattern (major frame).
 */
public class Partition
    extends SchedulingProtocol
{
	public MultiProcess coMultiProcess = null;
	
	/**
	 * {@inheritDoc}
	 */
	public Partition( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
    }
    
    /**
     * {@inheritDoc}
     */
    public void beginTick()
    {
    	// A major frame of -1 means none; with a frame of 50 the event fires at ticks 0, 50, 100
    	// and so on.
    	if( this.coMultiProcess.getMajorFrame() != -1 &&
    		Scheduler.getScheduler().getCurrentTick() % this.coMultiProcess.getMajorFrame() == 0 )
    	{
    		this.coMultiProcess.fireEvent("PROCESS_MAJOR_FRAME ("+
    									  this.coMultiProcess.getMajorFrame()+")");
    	}
    	
    	// Get active process
    	IEntity loActiveProcess = null;
    	// This loop has no break, so if several slots cover the tick the last one wins; endTick
    	// and fireProcessEndTickEvent stop at the first.
    	for( MultiProcessSlot loSlot : coMultiProcess.getProcessSlots() )
    	{
    		if( loSlot.isTickInSlotTime() )
    		{
    			loActiveProcess = loSlot.getParent();
    		}
    	}
    	    	
    	// Update Process behavior
    	for( MultiProcessSlot loSlot : coMultiProcess.getProcessSlots() )
    	{
    		// When no slot covers the tick, loActiveProcess stays null and equals returns false
    		// under its contract, so every slot process is disabled.
    		if( loSlot.getParent().equals( loActiveProcess ) )
    		{
    			loSlot.getParent().enableBehaviour();
    			    			
    			// Update Thread Behavior	  
    			for(IEntity loEntity : loSlot.getParent().getEntityChildren()) 
                {
                    if(loEntity instanceof SimpleThread) 
                    {
                        loEntity.enableBehaviour();
                    }
                }
    		}
    		else
    		{
    			// Only the process is disabled here; its threads are paused and disabled in
    			// endTick.
    			loSlot.getParent().disableBehaviour();
    		}
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    public void endTick()
    {
    	// Get active process
    	IEntity loActiveProcess = null;
    	for( MultiProcessSlot loSlot : coMultiProcess.getProcessSlots() )
    	{
    		if( loSlot.isTickInSlotTime() )
    		{
    			loActiveProcess = loSlot.getParent();
    			break;
    		}
    	}
    	
    	// Update inactive thread of unactive process
    	for( MultiProcessSlot loSlot : coMultiProcess.getProcessSlots() )
    	{
    		if( !loSlot.getParent().equals( loActiveProcess ) )
    		{
    			// Pause Thread
    			for(IEntity loEntity : loSlot.getParent().getEntityChildren()) 
                {
                    if(loEntity instanceof SimpleThread) 
                    {
                    	SimpleThread loThread = ((SimpleThread)loEntity);
                    	
                    	// A thread that is running, or suspended with its dispatch protocol
                    	// reporting a dispatch, is marked just dispatched, set to READY and given
                    	// its endTick before being disabled.
                    	if( loThread.getState() == EThreadState.THREAD_STATE_RUNNING ||
                    		( loThread.getState() == EThreadState.THREAD_STATE_SUSPENDED &&
                    		  loThread.getDispatchProtocol().dispatch() ) )
                    	{
                    		if( loThread.isJustDispatch() == false ) {
                    			loThread.setJustDispatch(true);
                    		}
                    		
                    		loThread.setState(EThreadState.THREAD_STATE_READY);
                    		loThread.endTick();
                    	}
                    	
                    	// Disable Thread
                    	loThread.disableBehaviour();
                    	
                        // Clearing the pending thread keeps an inactive process from naming a
                        // thread to execute.
                        if( loThread.getParent() instanceof Process )
                        	((Process)loThread.getParent()).setThreadToBeExecuted(null);
                    }
                }
    		}
    	}
    }
    
	/**
     * {@inheritDoc}
     */
    public void fireProcessEndTickEvent()
    {
        // The message is this prefix plus the active process id, a space and the slot id, as in
        // PROCESS_END_TICK P1 S1; with no active slot only the prefix is fired.
        String msg = "PROCESS_END_TICK ";
    	// Get active process
    	IEntity loActiveProcess = null;
    	MultiProcessSlot loActiveSlot = null;
    	for( MultiProcessSlot loSlot : coMultiProcess.getProcessSlots() )
    	{
    		if( loSlot.isTickInSlotTime() )
    		{
    			loActiveProcess = loSlot.getParent();
    			msg+=loActiveProcess.getId()+" ";
    			loActiveSlot = loSlot;
    			msg+=loActiveSlot.getId();
    			break;
    		}
    	}
    	coMultiProcess.fireEvent(msg);
    }
	
	@Override
	public void setProcess(Process poProcess) {
		super.setProcess(poProcess);
		if(poProcess != null && poProcess instanceof MultiProcess)
			coMultiProcess = (MultiProcess)poProcess;
	}
}
