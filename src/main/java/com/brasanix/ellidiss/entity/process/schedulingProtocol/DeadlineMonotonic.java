/*
 * On setProcess, sorts the process's child threads by ascending deadline and sets each priority to
 * its position in that order, counting from 0.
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
 * DeadlineMonotonic
 */
public class DeadlineMonotonic
    extends SchedulingProtocol
{
    /**
     * {@inheritDoc}
     */
    public DeadlineMonotonic( IPluginDescriptor poDescriptor )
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
                    sortSimpleThread.add((SimpleThread)loEntity);
                }
            }
            Collections.sort( sortSimpleThread, new ThreadSortByDeadline() );
            for(int i = 0; i < sortSimpleThread.size(); i++)
            {
                // Unlike the period ranking in RateMonotonic, equal deadlines do not share a
                // priority. Deadlines 30, 10, 10 give 2 to the first thread and 0 and 1 to the
                // other two in child order, since Collections.sort is stable.
                sortSimpleThread.get(i).setPriority(i);
            }
        }
    }
    
    private class ThreadSortByDeadline implements Comparator<SimpleThread>
    {
        public int compare( SimpleThread poThread1, SimpleThread poThread2 )
        {
            return poThread1.getDeadline() - poThread2.getDeadline();
        }
    }

}
