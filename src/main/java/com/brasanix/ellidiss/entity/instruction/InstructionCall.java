package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireSubProgram;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @category Entity Instruction
 */
public class InstructionCall extends InstructionSend {
	
	/**
	 * 
	 * Constructor
	 * 
	 * @param poDescriptor
	 *            descriptor
	 */
	public InstructionCall(final IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/**
	 * via InstructionSend implements IEntitySend
	 * Mais peut etre un appel directe d'un subprogram
	 * 
	 * @see com.brasanix.ellidiss.entity.instruction.Instruction#processInstruction(com.brasanix.ellidiss.entity.IEntity)
	 */
	public void processInstruction(final IEntity poEntity) {
		fireEvent(new StringBuilder("INSTRUCTION_EXECUTE ").append(getClass().getSimpleName().toLowerCase()).toString());
		
		// Does nothing unless executed from a Code inside a thread.
		if (poEntity instanceof Code) {
			final Code loCode = (Code) poEntity;
			
			// Recherche le thread concerné
			final SimpleThread loThread = findThreadParent();
			if (loThread != null) {
				// Le thread parent est trouvé
				final ArrayList<String> loSubProgram = getProperty("call");

				if (loSubProgram != null && loSubProgram.size() != 0) {
					// Only the first 'call' value is used.
					final String lSSubProgram = loSubProgram.get(0);
					
					final HashMap<String, ICode> loCodes = loThread.getCodes();
					// A name among the thread's codes is an internal subprogram. Otherwise it is
					// sent like InstructionSend through a required subprogram port.
					if (loCodes.containsKey(lSSubProgram)) {
						// Il s'agit d'un code interne du thread
						final ICode loSubProgramCode = loCodes.get(lSSubProgram);
						
						IEntity loParent = getParent();
						// The nearest Code ancestor of this instruction, not poEntity, is passed
						// as the caller, together with the 'parameter' values.
						while ((loParent != null) && !(loParent instanceof Code)) {
							loParent = loParent.getParent();
						}
						// On ajoute le sous code dans le code
						// Rmq : on prend dans le cas appel de subprogram le Code parent qui a appelé le Subprogram !
						loCode.insertCode(loParent, (Code) loSubProgramCode, (coProperties.get("parameter")));
					} else {
						// Si cet appel ne fait pas références à des sousprogrammes
						// c'est que l'identifiant doit pointer sur un requireSubprogram
						
						// Gestion interne / on fait comme un send
						super.processInstructionSend(poEntity );

						// Mais on identifie la connexion si elle est terminée par un ProvideSubProgram
						// afin d'étudier le mode de queuing et ainsi bloqué éventuellement le thread
						final IEntity loEntityPort = Entity.getEntity(loThread.getId() + "." + lSSubProgram);
						if ((loEntityPort != null) && (loEntityPort instanceof RequireSubProgram)) {
							// Reste à connaitre sa connexion pour avoir le type de protocol
							// Soit Local exécution, soit bloquant
							final Object[] laoListeners = ((EventPortOut)loEntityPort).coEventPortListeners.getListenerList();
							// The listener list holds class/listener pairs, so the loop steps by
							// two, starting from the last pair.
							for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
								if ((laoListeners[i] == IEventPortListener.class) && (laoListeners[i + 1] instanceof Connection)) {
									final Connection loConnection = (Connection) laoListeners[i + 1];
									
									for ( final EventPortIn loEventPortIn: loConnection.getDestinationsEvent() ) {
										if (loEventPortIn instanceof ProvideSubProgram) {
											// Test du queuing protocol
											if (("ASER".equals(((ProvideSubProgram) loEventPortIn).getSubprogramCallProtocol())) == false) {
												loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_call_subprogram);
											}
										}
									}
								}
							}
						}
						
					}
				}
			}
		}
	}

	/**
	 * Sends the event, then blocks the thread on the subprogram call.
	 *
	 * @return the duration of the instruction
	 */
	@Override
	public double execute(Entity poEntity) {
		// The event is sent first, so the out port is enabled before the thread is moved to its
		// blocked transition.
		super.execute(poEntity);

		// search a SimpleThread parent
		SimpleThread loThread = findThreadParent();

		// the thread move in wait state (none without an enclosing thread)
		if (loThread != null) {
			loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_call_subprogram);
		}

		// Zero duration, like a plain send.
		return 0;
	}
}
