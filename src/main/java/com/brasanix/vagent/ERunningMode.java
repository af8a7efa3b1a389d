package com.brasanix.vagent;

/**
 * Running mode requested from the scheduler. The scheduler reaches it at the end of the current
 * step (see ERunningStatus).
 */
public enum ERunningMode
{
	/** Run the steps one after the other. */
	RUN,
	/** Hold the steps; RUN resumes with the next tick. */
	PAUSE,
	/** End the run; the next RUN starts a new one. */
	STOP
} // end enum
