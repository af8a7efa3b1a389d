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
 * Dispatches on an event or after a full period without a dispatch, whichever comes first. Each
 * dispatch restarts the period count.
 */
public class Timed extends PluginInstance implements IDispatchProtocol, IInternalData {

	/** 
	 * Date of last Thread dispatch
	 */
	protected long clLastDispatchTick = 0;


	/**
	 * If Event Port are Activated.
	 */
	protected boolean cbEventPort = false;


	/**
	 * Timed thread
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
					StringBuffer lSStatus = new StringBuffer("   Thread (TIMED) :");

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
	 * @param poDescriptor Timed Descriptor.
	 */
	public Timed(IPluginDescriptor poDescriptor) {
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
			// An event dispatch also resets the timeout, so the period counts from the latest
			// dispatch of either kind.
			clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
			return true;
		}

		// The last tick starts at 0, so the first timed dispatch comes at tick = period. With
		// period 8 and an event at tick 5, the next timed dispatch is at tick 13.
		if (Scheduler.getScheduler().getCurrentTick() - clLastDispatchTick >= coThread.getPeriod()) {
			clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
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
	public Timed clone() { 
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
