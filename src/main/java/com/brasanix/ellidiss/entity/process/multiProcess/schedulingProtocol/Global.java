/*
 * Drives one process's tick through two exec units, which callers obtain from getBeginExecUnit and
 * getEndExecUnit. The begin unit prints a tick banner when the process sits directly under the
 * root entity, optionally prints a trace line, then calls the process's beginTick. The end unit
 * calls endTick, then optionally traces. start and stop clear or set the suspension of both units
 * together. Exceptions from either tick are logged as SEVERE to the ellidiss logger and not
 * rethrown, so the unit's run returns normally.
 */
package com.brasanix.ellidiss.entity.process.multiProcess.schedulingProtocol;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.SchedulingProtocol;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Global scheduling of a multi-process: the process tick is driven by a begin and an end exec unit.
 */
public class Global
    extends SchedulingProtocol
{    
    
    /**
     * {@inheritDoc}
     */
    public Global( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
        // The exec unit fields are initialized only after the super constructor returns, so their
        // groups can only be set here in the constructor body.
        coBeginExecUnit.setGroup(20);
        coEndExecUnit.setGroup(-20);
    }
    
    
    private ExecUnit coBeginExecUnit = new ExecUnit()
    {
        public void run()
        {
            try
            {
                // The separator and tick number print only for a process whose parent is the root
                // entity, so nested processes add no banner of their own.
                if (Entity.getRoot().equals(coProcess.getParent())) {
                	System.out.println("_________________________________________________________");
                	System.out.println("Tick : "+Scheduler.getScheduler().getCurrentTick()+" "+coProcess.getId());
                }
                
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                	System.out.println(" MultiProcess begin (Global): "+coProcess.getName());
                }
                
                coProcess.beginTick();
            }
            catch( Exception poException )
            {
                Logger.getLogger( "ellidiss" ).log( Level.SEVERE, 
                "Begin ExeUnit error Global  MultiProcess : "+coProcess.getName(), poException );
            }
        }
    };
    
    private ExecUnit coEndExecUnit = new ExecUnit()
    {
        public void run()
        {
            try
            {
                // The end unit calls endTick before its trace line. This is the reverse of the
                // begin unit, which traces before calling beginTick.
                coProcess.endTick();
                
                if (VirtualMachine.getInstance().getDisplayExecUnit()) {
                	System.out.println(" MultiProcess end (Global): "+coProcess.getName());
                }
            }
            catch( Exception poException )
            {
                Logger.getLogger( "ellidiss" ).log( Level.SEVERE, 
                "End ExeUnit error Global MultiProcess : "+coProcess.getName(), poException );
            }
        }
    };
    
    /**
     * {@inheritDoc}
     */
    public ExecUnit getBeginExecUnit()
    {
        return coBeginExecUnit;     
    }
    
    /**
     * {@inheritDoc}
     */
    public ExecUnit getEndExecUnit()
    {
        return coEndExecUnit;     
    }

    /**
     * {@inheritDoc}
     */
    public Global clone()
    {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public void start()
    {        
        //enable this execUnit
        coEndExecUnit.setSuspended(false);
        // Both units change together; stop sets the same flag back to true.
        coBeginExecUnit.setSuspended(false);        
    }
    
    /**
     * {@inheritDoc}
     */
    public void stop()
    {        
        //disable this execUnit
        coEndExecUnit.setSuspended(true);
        coBeginExecUnit.setSuspended(true);        
    }
    
	/**
     * {@inheritDoc}
	 */
    @Override
    public void setProcess(Process poProcess) 
    {
		// A null argument is ignored and the previous process kept, unlike None, which stores null
		// too. The inherited coProcess drives both exec units and fires PROCESS_END_TICK.
		if(poProcess != null)
            coProcess = poProcess;
	}

}
