package com.brasanix.ellidiss.entity;

import java.util.EventListener;

public interface IChangeStateListener extends EventListener
{

	/**
	 * fireChangeState builds one event and passes it to every listener, last registered first.
	 */
	public void changeState(ChangeStateEvent ev);
}
