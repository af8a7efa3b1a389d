package com.brasanix.vagent;

/**
 * Actual state of the scheduler loop. It follows the requested ERunningMode between two steps.
 */
public enum ERunningStatus
{
	/** Steps are being run. */
	RUNNING,
	/** A run has begun and is held between two steps. */
	PAUSING,
	/** No run is in progress. */
	STOPPED
} // end enum
