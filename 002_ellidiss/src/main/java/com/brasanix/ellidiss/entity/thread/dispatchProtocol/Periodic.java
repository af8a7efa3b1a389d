package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Releases the thread strictly by period and dispatch offset; event ports are ignored.
 */
public class Periodic extends PluginInstance implements IDispatchProtocol, IInternalData {
	/**
	 * Periodic thread
	 */
	public SimpleThread coThread = null;
	
	
	/**
	 * ExecUnit
	 */
	private ExecUnit coExecUnit = new ExecUnit() {
		@Override
		public void run() {
			try {
				if (VirtualMachine.getInstance().getDisplayExecUnit()) {
					StringBuffer lSStatus = new StringBuffer("   Thread (PERIODIC) :");
					
					lSStatus
					.append(coThread.getName()).append(" ")
					.append(coThread.getState()).append(" ")
					.append("Priority:").append(coThread.getPriority()).append(" ")
					.append("Period:").append(coThread.getPeriod()).append(" ")
					.append("Deadline:").append(coThread.getDeadline()).append(" ")
					.append("CET:").append(coThread.getCurrentCode().getWCET()).append(" ")
					.append("Duration:").append(coThread.getRealDuration());
					
					System.out.println(lSStatus.toString());
				}
				
				// There is no event flag here, so nothing is reset after the state machine.
				coThread.stateMachine();
			}
			catch (Exception e) {
				Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
			}
		}
    };
	
	
	/**
	 * Constructor
	 * 
	 * @param poDescriptor Periodic Descriptor.
	 */
	public Periodic(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#setThread(com.brasanix.ellidiss.entity.thread.SimpleThread)
	 */
	public void setThread(SimpleThread poThread) {
		coThread = poThread;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#dispatch()
	 */
	public boolean dispatch() {
		
		int liPeriod = coThread.getPeriod();
		
		// A period of -1 means the thread is never dispatched.
		if (liPeriod == -1) return false;
		
		// A period of 0 dispatches on every check, and the modulo below never divides by zero.
		if (liPeriod == 0) return true;
		
		// With period 10 and offset 3, this fires at ticks 3, 13, 23. For non-negative ticks, an
		// offset at or above the period never matches.
		if (Scheduler.getScheduler().getCurrentTick() % liPeriod == coThread.getDispatchOffset()) {
			return true;
		}
		
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#onEventPort(com.brasanix.ellidiss.entity.eventPort.EventPortEvent)
	 */
	public void onEventPort(EventPortEvent poEvent) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#getExecUnit()
	 */
	public ExecUnit getExecUnit() {
		return coExecUnit;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#clone()
	 */
	@Override
	public Periodic clone() { 
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#start()
	 */
	public void start() {
		coExecUnit.setSuspended(false);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#stop()
	 */
	public void stop() {
		coExecUnit.setSuspended(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol#processErrors()
	 */
	public void processErrors() {
		// A period of -1 or 0 skips this check. With period 10, a duration of 11 adds the error.
		if ((coThread.getPeriod()   != -1) 
		&&  (coThread.getPeriod()   != 0) 
		&&  (coThread.getRealDuration() > coThread.getPeriod())) {
			coThread.addError("Thread_PERIOD_ERROR"); 
		}

		// A deadline of -1 disables the check.
		if ((coThread.getDeadline() != -1)
		&&  (coThread.getRealDuration() > coThread.getDeadline())) {
			coThread.addError("Thread_DEADLINE_ERROR"); 
		}
	}

}
