package com.brasanix.ellidiss.entity.resource.concurrencyControlProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Priority ceiling: while a thread holds the resource it runs at the ceiling, the most urgent
 * priority (the lowest value) of the threads that may lock it, i.e. the threads of the require
 * resource ports connected to it. Its own priority comes back on unlock.
 */
public class PriorityCeiling extends PluginInstance implements IConcurrencyControlProtocol
{
	/**
	 * The controlled resource.
	 */
	protected SimpleResource coResource = null;

	/**
	 * The thread raised by changePriority, null while the resource is free.
	 */
	protected SimpleThread coLockerThread = null;

	/**
	 * The priority coLockerThread had before it was raised.
	 */
	protected double cdSavedPriority = 0;

	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	public PriorityCeiling(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	} // end CTor

	/**
	 * Raise the new holder to the ceiling, read from the lockers' current priorities (the
	 * scheduling protocol sets them once the model is loaded).
	 * @param poLockerThread : the thread holding the resource
	 */
	@Override
	public void changePriority(IEntity poLockerThread)
	{
		SimpleThread loThread = (SimpleThread) poLockerThread;
		double ldCeiling = loThread.getPriority();

		for (IEntity loLocker : coResource.getPotentialLockers())
		{
			ldCeiling = Math.min(ldCeiling, ((SimpleThread) loLocker.getParent()).getPriority());
		} // end for

		coLockerThread = loThread;
		cdSavedPriority = loThread.getPriority();
		loThread.setPriority(ldCeiling);
	} // end changePriority

	/**
	 * Give the holder its own priority back.
	 */
	@Override
	public void restorePriority()
	{
		if (coLockerThread != null)
		{
			coLockerThread.setPriority(cdSavedPriority);
			coLockerThread = null;
		} // end if
	} // end restorePriority

	/**
	 * @param poResource : the resource
	 */
	@Override
	public void setResource(SimpleResource poResource)
	{
		coResource = poResource;
	} // end setResource
} // end class
