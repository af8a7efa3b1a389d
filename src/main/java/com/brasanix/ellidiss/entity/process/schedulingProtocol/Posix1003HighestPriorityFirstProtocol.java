package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * The scheduling protocol POSIX 1003 (highest priority first protocol)
 */
public class Posix1003HighestPriorityFirstProtocol
    extends SchedulingProtocol
{
    /**
     * Maximum priority used by start to invert the priorities, kept for stop.
     */
    private double cdMaxPriority = Double.MIN_VALUE;

    /**
     * {@inheritDoc}
     */
    public Posix1003HighestPriorityFirstProtocol( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
    }

	/**
     * {@inheritDoc}
	 */
    @Override
    public void start() 
    {
        // Double.MIN_VALUE is the smallest positive double, so if all priorities are 0 or below
        // the maximum stays at that tiny positive value.
        double ldMaxPriority = Double.MIN_VALUE;
        
        ArrayList<SimpleThread> loThreads = new ArrayList<SimpleThread>();
        // we evaluates the max priority
        for(IEntity loEntity : coProcess.getEntityChildren())
        {
            if(loEntity instanceof SimpleThread) {
                ldMaxPriority = Math.max(ldMaxPriority,((SimpleThread)loEntity).getPriority());
                loThreads.add( (SimpleThread)loEntity );
            }
        }
        // we reorganize the priority
        for(int i = 0; i < loThreads.size(); i++)
        {
            System.out.println(loThreads.get(i).getId()+" "+loThreads.get(i).getPriority());
            // Inverts the order: new value = max - old, e.g. 1, 5, 3 become 4, 0, 2.
            loThreads.get(i).setPriority( ldMaxPriority-loThreads.get(i).getPriority() );
            System.out.println(loThreads.get(i).getId()+" "+loThreads.get(i).getPriority());
        }
        cdMaxPriority = ldMaxPriority;
        // Priorities are rewritten before the inherited start runs.
        super.start();
    }  

	/**
     * {@inheritDoc}
	 */
    @Override
    public void stop()
    {
        // Inverts the priorities back (old = max - new), so the next start inverts the original
        // order again instead of restoring it.
        for(IEntity loEntity : coProcess.getEntityChildren())
        {
            if(loEntity instanceof SimpleThread) {
                ((SimpleThread)loEntity).setPriority( cdMaxPriority-((SimpleThread)loEntity).getPriority() );
            }
        }
        super.stop();
    }
}
