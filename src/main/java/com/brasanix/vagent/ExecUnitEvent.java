package com.brasanix.vagent;

import java.util.EventObject;

/**
 * Reports what a unit threw while the scheduler ran it. The source is the unit.
 */
public class ExecUnitEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final Throwable coThrowable;

	/**
	 * @param poUnit the unit that threw
	 * @param poThrowable what it threw
	 */
	public ExecUnitEvent(ExecUnit poUnit, Throwable poThrowable)
	{
		super(poUnit);
		coThrowable = poThrowable;
	}

	/**
	 * @return what the unit threw
	 */
	public Throwable getThrowable()
	{
		return coThrowable;
	}
} // end class
