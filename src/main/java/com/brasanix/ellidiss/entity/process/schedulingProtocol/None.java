package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Scheduling protocol that only keeps a reference to its process.
 */
public class None
    extends SchedulingProtocol
{
    
    /**
     * {@inheritDoc}
     */
    public None( IPluginDescriptor poDescriptor )
    {
        super( poDescriptor );
    }

	/**
     * {@inheritDoc}
	 */
    @Override
    public void setProcess(Process poProcess) 
    {
		// Stores null as well and skips super.setProcess, so no priorities are assigned.
		coProcess = poProcess; 
		
	}
    
    
}
