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
 * Event-triggered release with a minimum separation of one period between dispatches; without a
 * flagged event it never dispatches.
 */
public class Sporadic extends PluginInstance implements IDispatchProtocol, IInternalData {
	
	/**
	 * Date of last Thread dispatch
	 */
	protected long clLastDispatchTick = -1;

	
	/**
	 * If Event Port are Activated.
	 */
	protected boolean cbEventPort = false;
	
	
	/**
	 * Sporadic thread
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
					StringBuffer lSStatus = new StringBuffer("   Thread (SPORADIC) :");
					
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
	 * @param poDescriptor Sporadic Descriptor.
	 */
	public Sporadic(IPluginDescriptor poDescriptor) {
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
		
		if (cbEventPort) {
			// -1 marks "never dispatched", so the first event dispatches at once whatever the
			// period.
			if (clLastDispatchTick == -1) {
				clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
				return true;
			}
			else if (Scheduler.getScheduler().getCurrentTick() - clLastDispatchTick >= coThread.getPeriod()) {
				// The tick is recorded only when the thread is actually dispatched.
				clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
				return true;
			}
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
	public Sporadic clone() { 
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
		// A deadline of -1 disables the check.
		if ((coThread.getDeadline() != -1) && (coThread.getRealDuration() > coThread.getDeadline()))
			coThread.addError("Thread_DEADLINE_ERROR");

	}
}
