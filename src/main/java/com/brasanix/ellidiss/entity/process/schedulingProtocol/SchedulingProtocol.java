/*
 * Drives one process through each scheduler tick using two execution units that setProcess builds
 * around the given process. The begin unit prints a tick banner and calls the process's beginTick,
 * and the end unit calls the process's endTick. Both units carry optional trace output controlled
 * by the virtual machine's display flag. start and stop resume or suspend both units together, so
 * setProcess must have been called with a non-null process before either is used. endTick on the
 * protocol itself fires the "PROCESS_END_TICK" event on the bound process.
 */
package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @see ISchedulingProtocol
 */
public class SchedulingProtocol extends PluginInstance implements ISchedulingProtocol, IInternalData {
	/**
	 * Bound process; assigned only by setProcess with a non-null argument and read by both units
	 * each time they run.
	 */
	public com.brasanix.ellidiss.entity.process.Process coProcess = null;
	/**
	 * Both units stay null until setProcess receives a non-null process.
	 */
	protected ExecUnit coBeginExecUnit = null;
	protected ExecUnit coEndExecUnit = null;

	public SchedulingProtocol(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	@Override
	public ExecUnit getBeginExecUnit() {
		return coBeginExecUnit;
	}

	@Override
	public ExecUnit getEndExecUnit() {
		return coEndExecUnit;
	}

	@Override
	public SchedulingProtocol clone() {
		return null;
	}

	@Override
	public void start() {
		// Clears suspension on both units; each unit is dereferenced directly, so setProcess must
		// have run first.
		coEndExecUnit.setSuspended(false);
		coBeginExecUnit.setSuspended(false);
	}

	@Override
	public void stop() {
		// Suspends both units, mirroring start.
		coEndExecUnit.setSuspended(true);
		coBeginExecUnit.setSuspended(true);
	}

	@Override
	public void beginTick() {
	}
	
	@Override
	public void endTick() {
		// End of tick on the protocol is signalled only by the process event fired here.
		this.fireProcessEndTickEvent();
	}
	
	@Override
	public void fireProcessEndTickEvent() {
		this.coProcess.fireEvent("PROCESS_END_TICK");
	}

	@Override
	public void setProcess(com.brasanix.ellidiss.entity.process.Process poProcess) {
		// A null argument changes nothing, so a process and units from an earlier call are kept.
		if(poProcess != null) {
			this.coProcess = poProcess;
			

			// Begin unit: prints a separator and a tick line of process class, id and current
			// scheduler tick, then runs the process's beginTick.
			coBeginExecUnit = new ExecUnit() {
				@Override
				public void run() {
					try {
						System.out.println("________________________________________________________");
						if (SchedulingProtocol.this.coProcess != null) {
							System.out.println("Tick " + SchedulingProtocol.this.coProcess.getClass().getSimpleName()+ " " + SchedulingProtocol.this.coProcess.getId()+ " : "+ Scheduler.getScheduler().getCurrentTick());
							
							SchedulingProtocol.this.coProcess.beginTick();

							// Extra trace line only when the virtual machine's display flag is
							// set.
							if (VirtualMachine.getInstance().getDisplayExecUnit()) {
								System.out.println(" Process begin ("+SchedulingProtocol.this.coProcess.getSchedulingProtocol()+"): "+SchedulingProtocol.this.coProcess.getName());
							}
						} 
					} catch (Exception e) {
						// Any exception from the tick is logged at SEVERE on the "ellidiss" logger
						// and not rethrown, so the unit's run returns normally.
						Logger.getLogger("ellidiss").log(Level.SEVERE,"Begin ExeUnit error Rate Monotonic Process : "+ SchedulingProtocol.this.coProcess.getName(),e);
					}
				}
			};
	
			// End unit: runs the process's endTick, with the same optional trace and logging as
			// the begin unit.
			coEndExecUnit = new ExecUnit() {
				@Override
				public void run() {
					try {
						if (SchedulingProtocol.this.coProcess != null) {
							

							SchedulingProtocol.this.coProcess.endTick();
							if (VirtualMachine.getInstance().getDisplayExecUnit()) {
								System.out.println(" Process end ("+SchedulingProtocol.this.coProcess.getSchedulingProtocol()+"): "+SchedulingProtocol.this.coProcess.getName());
							}
							
						} 
					} catch (Exception e) {
						Logger.getLogger("ellidiss").log(Level.SEVERE,"End ExeUnit error Rate Monotonic Process : "+ SchedulingProtocol.this.coProcess.getName(),e);
					}
				}
			};
			
			// The two units get opposite groups, 10 for begin and -10 for end, which the Scheduler
			// running them can tell apart.
			this.coBeginExecUnit.setGroup(10);
			this.coEndExecUnit.setGroup(-10);
		}
	}

}
