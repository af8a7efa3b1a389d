package com.brasanix.ellidiss.entity.port.outputTime;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.IEntity;

import java.util.LinkedList;

/**
 * When an out port sends its values: at once when enabled (transmits), or later from the values
 * its thread stored (output).
 */
public interface IOutputTime extends IPluginInstance
{
	/**
	 * Set the out port (EventPortOut or DataPortOut) this output time works for.
	 * @param poPortOut : the out port
	 */
	public void setPortOut(IEntity poPortOut);

	/**
	 * Called when the port is enabled.
	 */
	public void transmits();

	/**
	 * Send stored values through the port.
	 * @param poValues : the values, oldest first
	 */
	public void output(LinkedList<String> poValues);

	/**
	 * Check the errors of the output time.
	 */
	public void processErrors();
} // end interface
