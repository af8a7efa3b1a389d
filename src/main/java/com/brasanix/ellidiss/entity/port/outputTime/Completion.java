/*
 * Fires, at thread completion, the port-out values that were stored during execution.
 * EventPortOut.processProperties binds the port through setPortOut. EventPortOut.endTick marks
 * completion, and its next beginTick passes the stored list to output. Output then fires each
 * value on the bound event or data port.
 */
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

public class Completion extends PluginInstance implements IOutputTime, IInternalData {
	
	public EventPortOut coEventPortOut = null;
	public DataPortOut coDataPortOut = null;
	
	// Constructeur
	public Completion(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	@Override
	public void setPortOut( IEntity poPortOut ) {
		// A null port is ignored, so the fields keep their previous bindings.
		if( poPortOut !=  null) {
			if( poPortOut instanceof EventPortOut ) 	this.coEventPortOut = (EventPortOut)poPortOut;
			if( poPortOut instanceof DataPortOut ) this.coDataPortOut = (DataPortOut)poPortOut;
		}
	}

	@Override
	public Completion clone()
	{
		return null;
	}

	@Override
	public void processErrors()
	{
		return;
	}

	@Override
	public void transmits() {		
		// In this mode enabling a port sends nothing at once, since EventPortOut.enable ends by
		// calling this method.
		return;
	}

	@Override
	public void output(LinkedList<String> loValues) {
		// An empty list leaves every listener untouched.
		if( loValues.size() >0 ) {
			
			// If both fields were bound, only the event port would receive values.
			if( this.coEventPortOut != null ) {
				for( int i = 0; i<loValues.size(); i++ ) {
					this.coEventPortOut.fireEventPort( loValues.get(i) );
				}
				
				// Reporte le signal sur la ou les transition.s en place sur l'arc
				Object[] laoListeners = this.coEventPortOut.coEventPortListeners.getListenerList();

				// For each value, every EventPortIn behind each connection that took it is signalled
				// once. The input port receives the out port, not the value.
				for( int j = 0; j<loValues.size(); j++ ) {
					// The count of signals multiplies: two values and one connection with three
					// taken inputs give six fireEventPort calls.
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
				}
				
			} else if( this.coDataPortOut != null ) {
				// Values reach the data port in list order, one call each.
				for( int i = 0; i<loValues.size(); i++ ) {
					this.coDataPortOut.fireDataPort( loValues.get(i) );
				}
			}
		}
	}
}
