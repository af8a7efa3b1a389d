package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

/**
 * Transitions of a thread's dispatch caused by its code.
 */
public enum EDispatchTransition
{
	/** No transition. */
	TRANSITION_None,
	/** The code has completed. */
	TRANSITION_Complete,
	/** The thread blocks on a subprogram call. */
	TRANSITION_Block_due_to_call_subprogram,
	/** The thread blocks on a resource it cannot get. */
	TRANSITION_Block_due_to_get_Resource,
	/** The resource the thread waits for is released. */
	TRANSITION_Unblock_due_to_release_Resource,
	/** The subprogram the thread called has returned. */
	TRANSITION_Unblock_due_to_return_from_subprogram
}
