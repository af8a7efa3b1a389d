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
 * Combines event and periodic release. A flagged event port dispatches at once; otherwise the
 * period and dispatch offset decide.
 */
public class Hybrid extends PluginInstance implements IDispatchProtocol, IInternalData {
	
	/**
	 * Date of last Thread dispatch
	 */
	protected int ciLastDispatchTick = 0;
	

	/**
	 * If Event Port are Activated.
	 */
	protected boolean cbEventPort = false;
	
	
	/**
	 * Hybrid thread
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
					StringBuffer lSStatus = new StringBuffer("   Thread (HYBRID) :");
					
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
				
				coThread.stateMachine();
				
				// Cleared after stateMachine, so events flagged up to then are consumed. An
				// exception leaves the flag set.
				cbEventPort = false;
			}
			catch (Exception e) {
				Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
			}
		}
	};
	
	
	/**
	 * Constructor
	 * 
	 * @param poDescriptor Hybrid Descriptor.
	 */
	public Hybrid(IPluginDescriptor poDescriptor) {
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
		// Checked first so an event dispatches even when the period is -1.
		if (cbEventPort) return true;
		
		int liPeriod = coThread.getPeriod();
		
		// A period of -1 means no periodic release; only events dispatch.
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
		cbEventPort = true;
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
	public Hybrid clone() { 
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
