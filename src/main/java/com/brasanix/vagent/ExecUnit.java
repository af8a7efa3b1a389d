package com.brasanix.vagent;

/**
 * Unit of work that the scheduler runs once per step while it is not suspended. A unit registers
 * itself with the scheduler when it is created, which gives it its creation rank, and starts
 * suspended; the scheduler holds it only while it is not suspended. Within a step, units run by
 * descending group, and in creation order within a group.
 */
public abstract class ExecUnit
{
	/** Creation rank given by the scheduler; orders the units of one group. */
	private final long clRank;
	/** Ordering key, 0 by default. Changed only while the scheduler does not hold the unit. */
	private volatile int ciGroup;
	/** Written under this unit's lock. */
	private volatile boolean cbSuspended = true;

	/**
	 * Creates a suspended unit of group 0 and registers it with the scheduler.
	 */
	protected ExecUnit()
	{
		clRank = Scheduler.getScheduler().nextUnitRank();
	}

	/**
	 * Work of one step, run on the scheduler thread.
	 */
	public abstract void run();

	/**
	 * Sets the group: a higher group runs earlier in the step.
	 * @param piGroup the group
	 */
	public synchronized void setGroup(int piGroup)
	{
		// The scheduler keeps its units sorted by group, so a running unit is taken out while
		// its group changes.
		if (!cbSuspended)
		{
			Scheduler.getScheduler().setActive(this, false);
		} // end if

		ciGroup = piGroup;

		if (!cbSuspended)
		{
			Scheduler.getScheduler().setActive(this, true);
		} // end if
	}

	/**
	 * Suspends the unit (true) or lets the scheduler run it from now on (false).
	 * @param pbSuspended true to suspend
	 */
	public synchronized void setSuspended(boolean pbSuspended)
	{
		if (pbSuspended != cbSuspended)
		{
			cbSuspended = pbSuspended;
			Scheduler.getScheduler().setActive(this, !pbSuspended);
		} // end if
	}

	/**
	 * @return the group
	 */
	int getGroup()
	{
		return ciGroup;
	}

	/**
	 * @return the creation rank
	 */
	long getRank()
	{
		return clRank;
	}

	/**
	 * @return true while the unit is suspended
	 */
	boolean isSuspended()
	{
		return cbSuspended;
	}
} // end class
