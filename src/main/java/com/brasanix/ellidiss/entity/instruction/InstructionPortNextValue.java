package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

// portPath struct <puid>.<portid>
public class InstructionPortNextValue extends InstructionSwitch {
	
	
	
	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionPortNextValue (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
	}


	
	
	/**
	 * Get the port value - 
	 * Switch on the port value and check each case;
	 * See Switch class for further details.
	 * @return String - next value
	 */

	@Override
	public String getSwitchValue ()
	  {
	    String lSSwitchValue = null;

	    // Stays null without a "next_value" entry, a thread parent or a thread id. The switch then
	    // takes its default branch.
	    ArrayList<String> switchData = getProperty ("next_value");
	    if (switchData != null && switchData.size() != 0)
	      {
		IEntity loThread = findThreadParent ();
		if (null != loThread)
		  {
	            String  loThreadId = loThread.getId();
      
	            if (null != loThreadId)
	            {
	                Entity loEntity = getEntity(loThreadId + "." + switchData.get(0));
	                // A missing port or any other port type also leaves null.
	                if(loEntity instanceof EventPortIn)
                        {
	                    EventPortIn loPort = (EventPortIn)loEntity;
	                    // nextValue() is called once each time the switch is processed, before any
	                    // case is tested.
	                    lSSwitchValue = String.valueOf(loPort.nextValue());
			  }
		    }
	          }
	    }
	    return lSSwitchValue;
	}

}
