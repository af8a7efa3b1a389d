package com.brasanix.ellidiss.entity.port.DequeueProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * This protocol exposes and removes all the buffered parameters of the port set through
 * setEventPortIn at once.
 */
public class AllItems extends PluginInstance implements IDequeueProtocol, IInternalData {

	public EventPort coEventPort = null;

	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	public AllItems(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	@Override
	public void setEventPortIn(EventPort poEventPort) {
		coEventPort = poEventPort;
	}

	@Override
	public AllItems clone() {
		return null;
	}

	/**
	 * @return a copy of the whole buffer, newest first as the port holds it; empty when no port
	 * is set.
	 */
	@Override
	public LinkedList<String> getValues() {
		LinkedList<String> loValues = new LinkedList<>();
		if (coEventPort != null) {
			loValues.addAll(coEventPort.getBufferedParameters());
		}
		return loValues;
	}

	/**
	 * Empties the whole buffer. It needs coEventPort to be set first.
	 */
	@Override
	public void flush() {
		coEventPort.getBufferedParameters().clear();
	}

} // end class
