package com.brasanix.vagent;

/**
 * How the scheduler counts ticks.
 */
public enum ETickMode
{
	/** The tick is System.nanoTime() at the start of each step. */
	REAL_TIME,
	/** The tick goes up by one after each step. */
	VIRTUAL_TIME
} // end enum
