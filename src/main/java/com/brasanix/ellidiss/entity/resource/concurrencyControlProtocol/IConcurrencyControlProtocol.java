package com.brasanix.ellidiss.entity.resource.concurrencyControlProtocol;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.resource.SimpleResource;

/**
 * Protocol that changes the priority of the thread that holds a resource while it holds it.
 */
public interface IConcurrencyControlProtocol 
{
	/**
	 * Change the priority of the thread that now holds the resource.
	 * @param poLockerThread : the thread holding the resource
	 */
	public void changePriority( IEntity poLockerThread );

	/**
	 * Give back the priority changed by changePriority, when the resource is released.
	 */
	public void restorePriority();

	/**
	 * Set the resource the protocol controls.
	 * @param poResource : the resource
	 */
	public void setResource( SimpleResource poResource );
}
