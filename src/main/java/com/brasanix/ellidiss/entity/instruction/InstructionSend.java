package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireResource;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireSubProgram;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enables the thread's out port named by the event id and records the sent value in the thread's
 * buffer. Takes no simulated time. Subclasses change only cSParameter.
 */
public class InstructionSend extends Instruction {
	protected String    cSEventId     = "";
	/**
	 * Sent to event, resource and subprogram ports. InstructionLock and InstructionUnLock replace
	 * it with "<" and ">".
	 */
	protected String    cSParameter   = "!";

	/**
	 * Constructor
	 * @param poDescriptor
	 */
	public InstructionSend (IPluginDescriptor poDescriptor) {
		super (poDescriptor);
		cbNoDurationInstruction = true;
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
	 * Only the thread or code can process this entity
	 * @param pEntity thread or code
	 */
	@Override
	public void processInstruction (IEntity pEntity) {
		fireEvent ("INSTRUCTION_EXECUTE " + getClass().getSimpleName().toLowerCase()); 
		processInstructionSend(pEntity);
	}
		
	/**
	 * Does the work of processInstruction without firing the INSTRUCTION_EXECUTE event.
	 */
	public void processInstructionSend (IEntity pEntity) {
		//Thread uid.eventId is the event pattern
		SimpleThread loThread = findThreadParent ();
		if (loThread != null)
		{				
			String   loThreadId = loThread.getId();
           
			if (null != loThreadId)
			{
				/** Get the outport
				 *****************/
				String  evtId = loThreadId + "." + cSEventId ;	// search the port's id 
				String  lSValue = "";
				IEntity loEntityPort = Entity.getEntity(evtId);	// get the port

				// A missing port stores nothing and inserts nothing into the parent Code. When a
				// value is stored, it goes to the thread parent's buffer.
				if (loEntityPort != null) 						// found outport
				{
					/** Required resources and subprograms are enabled with the parameter,
					 *  which is then stored in the thread buffer
					 *  through storedPortOutValue.
					 *  */
					if (loEntityPort instanceof RequireResource ||
							loEntityPort instanceof RequireSubProgram)
					{
						((EventPortOut)loEntityPort).enable(cSParameter); 
						lSValue = cSParameter;
					}
					else
					{
						// The "data" operand goes through getOperandValue. What is stored is the
						// port's getParameter(), not the raw operand.
						if (loEntityPort instanceof DataPortOut || loEntityPort instanceof EventDataPortOut)
						{
							ArrayList<String> values = getProperty ("data");
							if (values != null && values.size() != 0)
							{
								lSValue = getOperandValue(values.get(0));
								
								if (loEntityPort instanceof DataPortOut)
								{
									((DataPortOut)loEntityPort).enable(lSValue);
									lSValue = ((DataPortOut)loEntityPort).getParameter();
								}
								else if (loEntityPort instanceof EventDataPortOut)
								{
									((EventDataPortOut)loEntityPort).enable(lSValue);
									lSValue = ((EventDataPortOut)loEntityPort).getParameter();
								}
							}
							else
							{
								// Without a "data" entry the port is sent "0", and "0" is stored.
								lSValue = "0";
								if (loEntityPort instanceof DataPortOut)
								{
									((DataPortOut)loEntityPort).enable(lSValue);
								}
								else if (loEntityPort instanceof EventDataPortOut)
								{
									((EventDataPortOut)loEntityPort).enable(lSValue);
								}
							}	
						}
						else if(loEntityPort instanceof EventPortOut)
						{
							((EventPortOut)loEntityPort).enable(cSParameter);
							lSValue = cSParameter;
						}
						else if (loEntityPort instanceof Code) 
						{
							// nothing to do
						}
						else  	// log Error and do nothing 
						{ 
							// Any other entity type is only logged. The parent Code still receives
							// its empty list.
							Logger.getLogger("ellidiss").log(Level.SEVERE, "No event or data port for '" + evtId + "'");
						}
					}

				    /** store the port value if one was set
				     ***********************************/
				    if(!"".equals(lSValue))
				    		loThread.storedPortOutValue(loThreadId + "." + cSEventId, lSValue);

				    /** If the instruction is the child of a code, insert an empty list,
				     *  to avoid pEntity to reprocess the instruction
				     ***********************************************************/
				    if (pEntity instanceof Code) 
				    {
				    		Code loCode = (Code) pEntity;
				    		loCode.insertCode (new ArrayList<IEntity> ());	
				    }
				}
			}
		}
	}

	/**
	 * Send the event connected to this event port.
	 *
	 * @return the duration of the instruction
	 */
	@Override
	public double execute(Entity poEntity) {
		// search a SimpleThread parent
		IEntity loEntity = findThreadParent();

		// With no enclosing thread or a null thread id, nothing is sent and nothing is logged.
		if (loEntity != null) {
			String loThreadId = loEntity.getId();

			if (loThreadId != null) {

				// For example, thread "t1" and value "evt" look up "t1.evt".
				String evtId = new StringBuilder(loThreadId).append(".").append(cSEventId).toString();
				IEntity loEventPort = Entity.getEntity(evtId);

				// we test it is an event port
				if ((loEventPort != null) && (loEventPort instanceof EventPortOut)) {
					((EventPortOut) loEventPort).enable(cSParameter);
				} else {
					// A missing or non-out port is logged and not thrown; the instruction still
					// returns 0.
					Logger.getLogger("ellidiss")
							.log(Level.SEVERE, new StringBuilder("No event port for '").append(evtId).append("'").toString());
				}

			}
		}

		return 0;
	}
}
