package com.brasanix.ellidiss.entity.device;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A thread standing for an external equipment: besides its own behaviour, its out ports send
 * what the "device" command gives them. It is read and scheduled as a thread (its ports cast
 * their parent to SimpleThread), but its type is not "THREAD", so the system root does not
 * monitor it.
 */
public class Device extends SimpleThread
{
	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	public Device(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	} // end CTor

	/**
	 * Send a value through one of this device's out ports, as a send instruction of its code
	 * would: the port is enabled with the value, and the value is stored for the port's output
	 * time (START sends it at once, COMPLETION when this device's job completes).
	 * Other children, in ports included, are left untouched.
	 * @param poPort : an out port of this device
	 * @param pSParameter : the value; null sends "!" on an event port and "0" on a data port
	 */
	public void sendToPortOut(IEntity poPort, String pSParameter)
	{
		String lSValue;

		if (poPort instanceof DataPortOut)
		{
			DataPortOut loPort = (DataPortOut) poPort;
			loPort.enable((pSParameter == null) ? "0" : pSParameter);
			// "rand" becomes a number in enable; the stored value is the one sent.
			lSValue = loPort.getParameter();
		}
		else if (poPort instanceof EventPortOut)
		{
			EventPortOut loPort = (EventPortOut) poPort;
			if (pSParameter == null)
				loPort.enable((poPort instanceof EventDataPortOut) ? "0" : "!");
			else
				loPort.enable(pSParameter);
			lSValue = loPort.getParameter();
		}
		else
			return;

		storedPortOutValue(poPort.getId(), lSValue);
	} // end sendToPortOut

	/**
	 * All the devices of the loaded model with their ports, taken from the entity map.
	 * @return device id -> (port id -> port type, in child order), sorted by device id.
	 */
	public static Map<String, HashMap<String, String>> getDevices()
	{
		TreeMap<String, HashMap<String, String>> loDevices = new TreeMap<String, HashMap<String, String>>();

		for (Map.Entry<String, Entity> loEntry : Entity.getMapEntities().entrySet())
		{
			if (loEntry.getValue() instanceof Device)
			{
				HashMap<String, String> loPorts = new LinkedHashMap<String, String>();
				for (IEntity loChild : loEntry.getValue().getEntityChildren())
				{
					if (loChild instanceof Port)
						loPorts.put(loChild.getId(), loChild.getType());
				} // end for
				loDevices.put(loEntry.getKey(), loPorts);
			} // end if
		} // end for
		return loDevices;
	} // end getDevices
} // end class
