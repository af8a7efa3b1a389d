package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;

import java.util.EventObject;

/**
 * Event fired by a code to tell its listeners which dispatch transition it causes
 * (completion, blocking on a call or a resource...).
 */
public class 
CodeEvent extends EventObject
{
	/**
	 * Fixed serial version id for Java serialization.
	 */
	static final long serialVersionUID=0;
	//
	//	Members
	//

	/**
	 * The dispatch transition the code causes.
	 */
	public EDispatchTransition cEDispatchTransition = EDispatchTransition.TRANSITION_None;

	//
	//	Constructor
	//

	/**
	 * Constructor.
	 * 
	 * @param poCode : the code that fires the event
	 * @param pEDispatchTransition : the dispatch transition
	 */
	public 
	CodeEvent(
			Code poCode,
			EDispatchTransition pEDispatchTransition )
	{
		super(poCode);
		this.cEDispatchTransition = pEDispatchTransition;
	}

}
