package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

// portPath struct <puid>.<portid>
public class InstructionPortGetCount extends InstructionSwitch {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionPortGetCount (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
	}


	
	/**
	 * Get the port value - 
	 * Switch on the port value and check each case.
	 * See Switch class for further details.
	 * @return String - current port value
	 */
		 
	@Override
	public String getSwitchValue ()
	  {
	    // Stays null without a "get_count" entry, a thread parent, a thread id, or an in data or in
	    // event port of that name. The switch then takes its default branch.
	    String lSSwitchValue = null;

	    ArrayList<String> switchData = getProperty ("get_count");
	    if (switchData != null && switchData.size() != 0)
	      {
		IEntity loThread = findThreadParent ();
		if (null != loThread)
		  {
	            String  loThreadId = loThread.getId();
      
	            if (null != loThreadId)
	            {
	                // The port id is relative to the thread: thread "t1" and entry "in1" look up
	                // "t1.in1".
	                Entity loEntity = getEntity(loThreadId + "." + switchData.get(0));
	                if(loEntity instanceof DataPortIn)
			{
	                    DataPortIn loPort = (DataPortIn)loEntity;
	                    // The count is returned as a decimal string, so numeric cases can compare
	                    // it.
	                    lSSwitchValue = String.valueOf(loPort.getCount());
			}
	            else if(loEntity instanceof EventPortIn)
		    	{
		       	   EventPortIn loPort = (EventPortIn)loEntity;
			   lSSwitchValue = String.valueOf(loPort.getCount());
		       	  }
	            }
                }
	    }
	    return lSSwitchValue;
	}

}
