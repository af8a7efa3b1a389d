package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

// portPath struct <puid>.<portid>
public class InstructionPortUpdated extends InstructionSwitch {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionPortUpdated (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
	}


	
	
	/**
	 * Get the port value - 
	 * Switch on the port value and check each case;
	 * See Switch class for further details.
	 * @return String - current port value
	 */

	@Override
	public String getSwitchValue ()
	  {
	    String lSSwitchValue = null;

	    // Stays null without an "updated" entry, a thread parent or a thread id. The switch then
	    // takes its default branch.
	    ArrayList<String> switchData = getProperty ("updated");
	    if (switchData != null && switchData.size() != 0)
	      {
		IEntity loThread = findThreadParent ();
		if (null != loThread)
		  {
	            String  loThreadId = loThread.getId();
      
	            if (null != loThreadId)
	            {
	                Entity loEntity = getEntity(loThreadId + "." + switchData.get(0));
	                // A missing port or a non-data port also leaves null.
	                if(loEntity instanceof DataPortIn)
			{
	                    DataPortIn loPort = (DataPortIn)loEntity;
			   /** If only one data has been received then the data
			    *  has been updated 
			    **************************************/
	                    lSSwitchValue = String.valueOf((loPort.getCount()==1)?"true":"false");
			}
               }
	    }
	}

	return lSSwitchValue;
    }
}
