package com.brasanix.ellidiss.entity.thread;

/**
 * States of a thread. The constant names are the state texts fired to the change state
 * listeners and compared by the renderers, so they must not change.
 */
public enum EThreadState
{
	/** Behaviour not started. */
	THREAD_STATE_NONE,
	/** Dispatched, waiting for the processor. */
	THREAD_STATE_READY,
	/** Executing on the processor. */
	THREAD_STATE_RUNNING,
	/** Blocked until a resource is released. */
	THREAD_STATE_AWAITING_RESOURCE,
	/** Blocked until a called subprogram returns. */
	THREAD_STATE_AWAITING_RETURN,
	/** Waiting for its next dispatch. */
	THREAD_STATE_SUSPENDED
}
