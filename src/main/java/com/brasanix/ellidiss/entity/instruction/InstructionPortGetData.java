package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

// portPath struct <puid>.<portid>
public class InstructionPortGetData extends Instruction {
	/**
	 * Port id relative to the thread. It is set through setValue and read back by getValue and
	 * getEventId.
	 */
	protected String    cSEventId     = "";
	protected String    cSParameter   = "!";

	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionPortGetData (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
	}
	
	/**
	 * Get the event to send
	 * @return the event Id
	 */
	public String getEventId() {
		return (cSEventId);
	}

	/**
	 * Set the event Id
	 * @param pSValue - event Id
	 */
	@Override
	public void setValue (String pSValue) {
		cSEventId = pSValue;
	}

	/**
	 * Get the event to send
	 * @return the event Id
	 */
	public String getValue() {
		return (cSEventId);
	}
	
	/**
	 * Only the thread can process this entity
	 * @param pEntity thread
	 */
	@Override
	public void processInstruction (IEntity pEntity)
	{
		// Unlike InstructionSend, this does not set cbNoDurationInstruction and inserts nothing
		// into a parent Code.
		fireEvent ("INSTRUCTION_EXECUTE " + getClass().getSimpleName().toLowerCase()); 
		
		IEntity loThread = findThreadParent (); 
		// Nothing happens when there is no thread parent or thread id, or when the port is missing
		// or is not a DataPortIn.
		if (loThread != null)
		{		
	            String  loThreadId = loThread.getId();
	           
	            if (null != loThreadId)
	            {                
	                String  evtId = loThreadId + "." + cSEventId ;	// search the port's id 
	                String  lSValue = "";
	                IEntity loEntityPort = Entity.getEntity(evtId);	// get the port
	                if(loEntityPort != null && loEntityPort instanceof DataPortIn)  // port exists and is an Dataport IN ?
	                {          
			    ArrayList<String> values = getProperty ("?");
				
	            	    /** request data variable 
	                         **********************/
		        if(values != null && values.size() != 0)	
			   lSValue = values.get(0);
	                // Also true when no "?" entry exists, or when its first value is itself an
	                // empty string.
	                if(("".equals(lSValue)))
			    {
	                    Logger.getLogger("ellidiss").log(Level.SEVERE, "No data value for '" + evtId + "'");
	                    }
			}
	            }
		}
	}
}
