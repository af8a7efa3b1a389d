/*
 * Ranks a process's threads by deadline minus real duration and recomputes the ranks at every end
 * of tick. setProcess gathers the child threads into coThreads and ranks them once. It then
 * replaces coEndExecUnit with a unit that calls the process's endTick and ranks again. Each new
 * priority is that value's rank among the distinct values, plus the fractional part of the
 * thread's previous priority. Background threads take the last rank.
 */
package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Background;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EarliestDeadlineFirst
 */
public class EarliestDeadlineFirst
    extends SchedulingProtocol
{
    /**
     * {@inheritDoc}
     */
    public EarliestDeadlineFirst( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
    }

    /**
     * Filled by setProcess and read by each ranking pass.
     */
    protected ArrayList<SimpleThread> coThreads = new ArrayList<SimpleThread>();
    
    /**
     * Ranks the threads by deadline minus real duration, keeping the fractional part of each priority.
     */
    public void computePrioritysOfThreads()
    {
        HashMap<SimpleThread,Double> loThreadsInit = new HashMap<SimpleThread, Double>();
        for(SimpleThread loThread : coThreads)
        {
            // Only the fraction of the old priority is kept; for example, 3.25 leaves 0.25, which
            // is added back after ranking.
            loThreadsInit.put( loThread, new Double( loThread.getPriority() - (int)loThread.getPriority() ) );
        }
        
        HashMap<Double,ArrayList<SimpleThread>> loRemsThreads = new HashMap<Double, ArrayList<SimpleThread>>();
        for(SimpleThread loThread : coThreads)
        {
            // Threads with exactly equal deadline minus real duration share one map key and one
            // rank. Background threads share the last rank: they run only in the ticks the others
            // leave.
            Double lDReste = loThread.getDispatchProtocol() instanceof Background ? Double.MAX_VALUE
                             : new Double( loThread.getDeadline() - loThread.getRealDuration() );
            ArrayList<SimpleThread> loThreads = new ArrayList<SimpleThread>();
            if(loRemsThreads.containsKey(lDReste)) {
                loThreads = loRemsThreads.get( lDReste );
            }
            else {
                loRemsThreads.put( lDReste, loThreads );
            }
            loThreads.add( loThread );
        }
        
        // Sorting the distinct values ascending gives the ranks. Double.MAX_VALUE sorts after
        // every finite value, so Background threads rank after all others.
        List<Double> loRems = new ArrayList<Double>(loRemsThreads.keySet());
        Collections.sort( loRems );
        
        for (int i = 0; i < loRems.size(); i++)
        {
            ArrayList<SimpleThread> loThreads = loRemsThreads.get(loRems.get(i));
            for(SimpleThread loThread : loThreads)
            {
                // Example: thread A with value 7, thread B with value 15, and a Background thread
                // C with old priority 1.5 get ranks 0, 1 and 2. C becomes 2.5, and A and B keep
                // their old fractions added to 0 and 1.
                loThread.setPriority( i+loThreadsInit.get( loThread ) );
            }
        }
        
        for(SimpleThread loThread : coThreads) {
            // Traces every thread's deadline, real duration, their difference and the new priority
            // on each pass.
            System.out.println("  "+loThread.getName()+" -> ("+loThread.getDeadline()+"-"+loThread.getRealDuration()+
                               ")="+(loThread.getDeadline()-loThread.getRealDuration())+" "+loThread.getPriority());
        }
    }

    
    /**
     * {@inheritDoc}
     */
    public void setProcess( Process poProcess )
    {
        super.setProcess( poProcess );
        if(poProcess!=null)
        {
            for(IEntity loEntity : coProcess.getEntityChildren())
            {
                if(loEntity instanceof SimpleThread)
                {
                    coThreads.add( (SimpleThread)loEntity );
                }
            }
            computePrioritysOfThreads();
            // The replacement end unit ranks again after endTick, so each pass uses deadline and
            // real duration as they stand after the tick.
            coEndExecUnit = new ExecUnit()
            {
                public void run()
                {
                    try
                    {
                        coProcess.endTick();
                        
                        //on calcule les priorités des threads de nouveau
                        computePrioritysOfThreads();
                        
                        // With exec unit display on, each child thread's state is printed after
                        // the new ranking.
                        if(VirtualMachine.getInstance().getDisplayExecUnit())
                        {
                            System.out.println(" Process end ("+coProcess.getSchedulingProtocol()+"): "+coProcess.getName());
                            for(IEntity loEntity : coProcess.getEntityChildren())
                            {
                            if(loEntity instanceof SimpleThread) {
                               System.out.println("     "+loEntity.getName()+" : "
                                                  +((SimpleThread)loEntity).getState());
                               }
                            }
                            
                        }
                    }
                    catch( Exception poException )
                    {
                        Logger.getLogger( "ellidiss" ).log( Level.SEVERE, 
                        "End ExeUnit error Rate Monotonic "+"Process : "+coProcess.getName(), poException );
                    }
                }
            };
            coEndExecUnit.setGroup(-10);
        }
        
    }

}
