/*
 * On setProcess, ranks the process's child threads by period: a shorter period gives a smaller
 * priority number, and threads with equal periods share one. Deadlines are left as they are.
 */
package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rate Monotonic
 */
public class RateMonotonic
    extends SchedulingProtocol
{
    /**
     * {@inheritDoc}
     */
    public RateMonotonic( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
    }

    /**
     * Sorts the threads by period and gives them priorities in that order; equal periods share a priority.
     */
    public void computePrioritysOfThreads(ArrayList<SimpleThread> sortSimpleThread)
    {
        int liLastPeriod = -1;
        int liPriority   = 0;
        // The list passed in is sorted in place, ascending by period; the sort is stable, so ties
        // keep their child order.
        Collections.sort( sortSimpleThread, new ThreadSortByPeriod() );
        for(int i = 0; i < sortSimpleThread.size(); i++)
        {
            if(liLastPeriod == sortSimpleThread.get(i).getPeriod())
            {
            }
            else
            {
                // Priority is the sorted index of the first thread with this period, so periods 5,
                // 5, 8, 20 give 0, 0, 2, 3.
                liPriority = i;
            }
            sortSimpleThread.get(i).setPriority(liPriority);
            liLastPeriod = sortSimpleThread.get(i).getPeriod();
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void setProcess( Process poProcess )
    {
        super.setProcess( poProcess );
        if(coProcess!=null)
        {
            ArrayList<SimpleThread> sortSimpleThread = new ArrayList<SimpleThread>();
            for(IEntity loEntity : coProcess.getEntityChildren())
            {
                if(loEntity instanceof SimpleThread)
                {
                    sortSimpleThread.add((SimpleThread)loEntity);
                }
            }
            computePrioritysOfThreads(sortSimpleThread);
        }
    }
    
    private class ThreadSortByPeriod implements Comparator<SimpleThread>
    {
        public int compare( SimpleThread poThread1, SimpleThread poThread2 )
        {
            // Returns the period difference, so a negative result puts poThread1 first.
            return poThread1.getPeriod() - poThread2.getPeriod();
        }
    }


}
