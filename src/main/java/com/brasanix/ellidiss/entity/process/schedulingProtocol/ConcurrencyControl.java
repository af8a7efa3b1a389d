/*
 * On setProcess, ranks the process's child threads by period. Each thread's deadline is first set
 * to its period. Threads are then sorted by ascending period, and each gets as priority the sorted
 * index of the first thread sharing its period.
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
 * Concurrency Control
 */
public class ConcurrencyControl
    extends SchedulingProtocol
{
    /**
     * {@inheritDoc}
     */
    public ConcurrencyControl( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
    }

    /**
     * {@inheritDoc}
     */
    public void setProcess( Process poProcess )
    {
        super.setProcess( poProcess );
        if(poProcess!=null)
        {
            ArrayList<SimpleThread> sortSimpleThread = new ArrayList<SimpleThread>();
            for(IEntity loEntity : coProcess.getEntityChildren())
            {
                if(loEntity instanceof SimpleThread)
                {
                    ((SimpleThread)loEntity).setDeadline(((SimpleThread)loEntity).getPeriod());
                    sortSimpleThread.add((SimpleThread)loEntity);
                }
            }
            int liLastPeriod = -1;
            int liPriority   = 0;
            // Collections.sort is stable, so threads with equal periods keep their child order.
            Collections.sort( sortSimpleThread, new ThreadSortByPeriod() );
            for(int i = 0; i < sortSimpleThread.size(); i++)
            {
                if(liLastPeriod == sortSimpleThread.get(i).getPeriod())
                {
                }
                else
                {
                    // A new period takes its index as priority, so ranks skip after ties: periods
                    // 10, 10, 20, 40 give priorities 0, 0, 2, 3.
                    liPriority = i;
                }
                sortSimpleThread.get(i).setPriority(liPriority);
                liLastPeriod = sortSimpleThread.get(i).getPeriod();
            }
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
