/*
 * Base data port holding a single string parameter, where the empty string means disabled and any
 * other value means enabled. Listeners for data-port events are kept in a Swing EventListenerList
 * under the IDataPortListener key, and subclasses set the parameter and notify them. disable keeps
 * the previous value so that state-change messages can show the old and new values. start and stop
 * only forward to the child entities.
 */
package com.brasanix.ellidiss.entity.port.dataPort;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import javax.swing.event.EventListenerList;

public class DataPort 
	extends Port
{
	//-----------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------
	protected String cSParameter = "";
	/**
	 * Value held before the latest change; disable and the subclasses' enable copy the current
	 * parameter here first so getOldState can report it.
	 */
	protected String cSParameterOld = "";
	public final EventListenerList coDataPortListeners = new EventListenerList();
	
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public DataPort(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}



	//-----------------------------------------------------------
	// DataPort specialization
	//-----------------------------------------------------------
	public void addDataPortListener(IDataPortListener poListener) {
		// Listeners are registered under the IDataPortListener class key so that subclasses can
		// pick them out of the flat listener array when firing.
		coDataPortListeners.add(IDataPortListener.class, poListener);
	}
	public void removeDataPortListener(IDataPortListener poListener) {
		coDataPortListeners.remove(IDataPortListener.class, poListener);
	}
	
	public boolean isEnable() {return !"".equals(cSParameter); }
	
	public void disable(){
		// Saving before clearing lets the message read, for a DataPortOut holding 3, "PORT
		// dataportout [3]->[]".
		cSParameterOld = cSParameter;
		cSParameter = "";
		fireChangeState();
		fireEvent(new StringBuilder().append("PORT ").append(getClass().getSimpleName().toLowerCase()).append(" ").append("[").append(getOldState()).append("]->[").append(getNewState()).append("]").toString());
	}
	
	//-----------------------------------------------------------
	// IActivate
	//-----------------------------------------------------------
	@Override
	public void start() {
		for(IEntity loEntity : coChildren)
			loEntity.start();
	}
	@Override
	public void stop() {
		for(IEntity loEntity : coChildren)
			loEntity.stop();
	}


	//-----------------------------------------------------------
	// IInternalData
	//----------------------------------------------------------- 
	@Override
	public DataPort clone() {
		return null;
	}
	@Override
	public IRenderableObject createRenderable() {return new RenderableDataPort(this);}

}
