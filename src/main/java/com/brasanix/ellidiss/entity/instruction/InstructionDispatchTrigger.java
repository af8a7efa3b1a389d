package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Sporadic;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Entity Instruction.
 * Represente le <dispatch_trigger> qui est un switch dans le valeur du déclenchement.
 * Par conséquent les différents case représente la valeur du port event associé au thread with sporadic dispatch protocol
 */
public class InstructionDispatchTrigger extends InstructionSwitch {

	/**
	 * 
	 * Constructor
	 * 
	 * @param poDescriptor
	 *            descriptor
	 */
	public InstructionDispatchTrigger(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/* 
	 * (non-Javadoc)
	 * 
	 * Modification de la méthode qui recherche la property "switch" 
	 * Dans le cas présent remplacé par la property "dispatch_trigger"
	 * 
	 * @see com.brasanix.ellidiss.entity.instruction.InstructionSwitch#getSwitchValue()
	 */
	public String getSwitchValue() {
		// Stays null unless a 'dispatch_trigger' property exists and the enclosing thread is
		// Sporadic.
		String lSSwitchValue=null;
		
		// Recherche de la propriété liée au dispatch trigger
		ArrayList<String> switchData = getProperty( "dispatch_trigger" );
		if (switchData != null && switchData.size() != 0) {
			final SimpleThread loThread = findThreadParent();
			if (loThread != null) {
				// La valeur du switch est le nom de l'entité qui a déclenché le thread sporadique
				if (loThread.getDispatchProtocol() instanceof Sporadic) {
					IEntity loDispatcherEntity = ((Sporadic) loThread.getDispatchProtocol()).getDispatcherEventEntity();
					// The value is the name of the triggering event port, e.g. 'dta'. Any other
					// dispatcher, including null, gives '_timeout'.
					if( loDispatcherEntity instanceof  EventPortIn) {
						// C'est un dispatch trigger de type EventPortIn
						EventPortIn loEventPortIn = (EventPortIn)loDispatcherEntity;
						// Le nom doit matcher avec la valeur du case
						// ex: "<dispatch_trigger value="dta" case="val">" contre le port d'événement <dataEventPortIn name="dta"/>
						lSSwitchValue = loEventPortIn.getName();					
					} else {
						// Déclenchement hors port d'événement : timeout
						lSSwitchValue = "_timeout";					
					}
				}
			}
		}
		return lSSwitchValue;
	}
	
}
