/*
 * Dequeue protocol that exposes only the most recently buffered parameter of an event port.
 * getValues reports that one entry as a list and flush removes it. setEventPortIn must be called
 * before flush, because flush reads the port without a null check.
 */
package com.brasanix.ellidiss.entity.port.DequeueProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

public class OneItem extends PluginInstance implements IDequeueProtocol, IInternalData {

	public EventPort coEventPort = null;
    public EventPortIn coEventPortIn = null;
	public EventDataPortIn coEventDataPortIn = null;
	
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public OneItem(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	@Override
	public void setEventPortIn(EventPort poEventPort) {
		coEventPort = poEventPort;
	}

	@Override
	public OneItem clone() {
		return null;
	}
	
	@Override
	public LinkedList<String> getValues(){
		LinkedList<String> loValues = new LinkedList<>();
		// An unset port or an empty buffer yields an empty list; otherwise only the newest entry
		// is returned, so a buffer of [a, b, c] gives [c].
		if (coEventPort!=null && coEventPort.getBufferedParameters().size()!=0) {
			loValues.add(coEventPort.getBufferedParameters().getLast());
		}
		return loValues;
	}

	@Override
	public void flush() {
		// Removes the same newest entry that getValues reported and leaves older buffered
		// parameters in place.
		coEventPort.getBufferedParameters().removeLast();
	}

}
