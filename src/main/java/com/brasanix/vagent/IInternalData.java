package com.brasanix.vagent;

/**
 * Model data behind a renderable object.
 */
public interface IInternalData
{
	/**
	 * @return a copy of this data
	 */
	public IInternalData clone();
} // end interface
