package com.brasanix.ellidiss.entity.port.dataPort;

import java.util.EventListener;

/**
 * Told of each value a data port sends. The parent of every data port registers itself during
 * processProperties.
 */
public interface IDataPortListener extends EventListener
{
	/**
	 * @param poEvent : the value sent and its port
	 */
	public void onDataPort(DataPortEvent poEvent);
} // end interface
