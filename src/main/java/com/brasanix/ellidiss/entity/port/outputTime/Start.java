package com.brasanix.ellidiss.entity.port.outputTime;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * Start
 * 
 * Classe de type sortie au démarrage autorisée pour la sortie
 */
public class Start extends PluginInstance implements IOutputTime, IInternalData {
	
	/**
	 * Set by setPortOut. Only one of the two is used, and the event port comes first.
	 */
	public EventPortOut coEventPortOut = null;
	public DataPortOut coDataPortOut = null;
	
	// Constructeur
	public Start(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	@Override
	public void setPortOut( IEntity poPortOut ) {
		if( poPortOut !=  null) {
			if( poPortOut instanceof EventPortOut ) 	this.coEventPortOut = (EventPortOut)poPortOut;
			if( poPortOut instanceof DataPortOut ) this.coDataPortOut = (DataPortOut)poPortOut;
		}
	}

	@Override
	public Start clone()
	{
		return null;
	}

	@Override
	public void processErrors()
	{
		return;
	}

	@Override
	public void output(LinkedList<String> loValues) {		
		// Nothing is held back in this mode. Values go out on enable through transmits(), and
		// EventPortOut.beginTick discards any stored values.
		return;
	}


	@Override
	public void transmits() {
		if( this.coEventPortOut != null ) {
			// Notifies listeners with the port's current parameter, then forwards the signal to
			// connected input ports.
			this.coEventPortOut.fireEventPort();
			
			// Reporte le signal sur la ou les transition.s en place sur l'arc
			Object[] laoListeners = this.coEventPortOut.coEventPortListeners.getListenerList();
			// Reads the (class, listener) pairs backwards. Every EventPortIn behind each
			// connection that took the event is signalled once.
			for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
				if (laoListeners[i] == IEventPortListener.class) { // On reporte donc sur la transition relie
					if( laoListeners[i + 1] instanceof Connection  ) {
						Connection loConnection = (Connection)laoListeners[i+1];
						for( EventPortIn loEventPortIn: loConnection.getDestinationsEvent() ) {
							if( loConnection.isTaken(loEventPortIn) ) loEventPortIn.fireEventPort(this.coEventPortOut);
						}
					}
				}
			}
		} else if( this.coDataPortOut != null )  this.coDataPortOut.fireDataPort();
	}

}
