/*
 * A named entity that is both a single-holder lock and a string-valued variable. lock and unlock
 * work on the thread that is the parent of the requesting entity. A free resource goes to that
 * thread. A busy one queues the thread in FIFO order, and unlock hands the lock straight to the
 * head of the queue. An optional concurrency-control protocol adjusts priorities whenever the
 * holder changes. ResourceHandler first reads the XML into properties and child entities, then
 * processProperties turns those properties into the protocol, the priority and the initial value.
 */
package com.brasanix.ellidiss.entity.resource;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.resource.concurrencyControlProtocol.IConcurrencyControlProtocol;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.entity.variable.IVariable;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleResource extends Entity implements  IInternalData ,IVariable {
	
	/**
	 * Threads that asked for the lock while it was held; unlock removes from the head, lock
	 * appends at the tail.
	 */
	protected LinkedList<IEntity> coAwaitingEntities = new LinkedList<IEntity>();
	/**
	 * When null, lock and unlock change no priorities; set from the "concurrency_control_protocol"
	 * property.
	 */
	protected IConcurrencyControlProtocol coConcurrencyControlProtocol = null;
	/**
	 * Current holder, always the parent thread of the entity passed to lock, not that entity
	 * itself; null means unlocked.
	 */
	protected IEntity coLockerEntity = null;
	/**
	 * Stays -1 unless a "priority" property is parsed.
	 */
	protected int ciPriority = -1;
	protected LinkedList<IEntity> coPotentialLockers = new LinkedList<IEntity>();
	
	/**
	 * Value restored by setToInitialValue; processProperties sets it to "0", then to the "value"
	 * property if one is present.
	 */
	protected String	cSInitialValue	= null;
	
	public SimpleResource(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	protected String cSValue = null;
	protected String cSOldValue = null;
	
	@Override
	public String getValue() {
		return cSValue;
	}

	@Override
	public void setValue(String pSValue) {
		// The old value is saved first so that both the change notification and the event text
		// show before and after, e.g. going from "0" to "5" fires "RESOURCE [0]->[5]".
		this.cSOldValue = this.cSValue;
		this.cSValue = pSValue;
	
		this.fireChangeState(cSOldValue, cSValue,null);
		this.fireEvent( "RESOURCE [" + this.cSOldValue + "]->[" + this.cSValue + "]");
		
	}
	
	@Override
	public void setToInitialValue()
	{
		this.cSOldValue = this.cSValue;
		// Falls back to "0" when processProperties has not set an initial value.
		if( cSInitialValue != null )
		{
			this.cSValue = cSInitialValue;
		}
		else
		{
			this.cSValue = "0";
		}
		
	
		this.fireChangeState(cSOldValue, cSValue,null);
		this.fireEvent( "RESOURCE [" + this.cSOldValue + "]->[" + this.cSValue + "]");
		
	}
	

	public void addPotentialLockers(IEntity poLocker) {
		this.coPotentialLockers.add(poLocker);
	}

	public LinkedList<IEntity> getPotentialLockers() {
		return coPotentialLockers;
	}

	public IEntity getLockerEntity() {
		return coLockerEntity;
	}

	public int getPriority() {
		return ciPriority;
	}

	/**
	 * Returns true only when the resource was free and is now held by the requester's parent
	 * thread. A requester whose parent is not a SimpleThread gets false, and nothing changes.
	 */
	public boolean lock(IEntity poLockerEntity) {
		if (poLockerEntity.getParent() instanceof SimpleThread) {
			SimpleThread loThread = ((SimpleThread) poLockerEntity.getParent());
		
			
			if (coLockerEntity == null) {
				this.coLockerEntity = loThread;

				
				// The protocol is called after the holder is stored so that it sees the new
				// holder.
				if (coConcurrencyControlProtocol != null) {
					coConcurrencyControlProtocol.changePriority(coLockerEntity);
				}
				
				
				// ( changement d'état )
				this.fireChangeState();
				this.fireEvent( "RESOURCE [" + this.getOldState() + "]->[" + this.getNewState() + "]");
				
		
				return true;
			} else {

				// A thread that has just completed is neither blocked nor queued and simply gets
				// false.
				if (!loThread.isJustComplete())  {
					if (coLockerEntity instanceof SimpleThread) {
						SimpleThread loThreadLocker = ((SimpleThread) coLockerEntity);
							// 1er cas : thread prioritaire
							if ((loThreadLocker.getState() == EThreadState.THREAD_STATE_READY)
									&& (loThread.getState() == EThreadState.THREAD_STATE_RUNNING)) {
								loThread.setState(EThreadState.THREAD_STATE_AWAITING_RESOURCE);
								loThreadLocker.setState(EThreadState.THREAD_STATE_RUNNING);
								loThreadLocker.getProcess().setThreadToBeExecuted(loThreadLocker);
							}
							// 2eme cas : le thread se bloque en attente de la ressource
							else if (!loThread.isJustComplete()) {
								loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_get_Resource);
							}
						}
						
					else {
						loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_get_Resource);
					}
					// Every blocked requester is queued, including in the case above; a thread
					// that asks twice is queued twice.
					coAwaitingEntities.addLast(loThread);
				}
			}
			
		} 
		
		
		return false;
	}

	/**
	 * Only the current holder's parent thread can release the lock and get true; any other caller
	 * gets false with no effect.
	 */
	public boolean unlock( IEntity poLockerEntity) {
		if( poLockerEntity.getParent() instanceof SimpleThread ) {
			SimpleThread loThread = ((SimpleThread)poLockerEntity.getParent());

			if (coLockerEntity != null && coLockerEntity == loThread) {
				if (coConcurrencyControlProtocol != null) {
					// Priority is restored for the outgoing holder before any handover.
					coConcurrencyControlProtocol.restorePriority();
				}
				
				// A waiter takes the lock directly with the unblock transition, so the resource
				// never shows as unlocked and no change event is fired.
				if (coAwaitingEntities.size() != 0) {
					IEntity loEntity = coAwaitingEntities.remove();
					if (loEntity instanceof SimpleThread) {
						((SimpleThread) loEntity).setDispatchTransition(EDispatchTransition.TRANSITION_Unblock_due_to_release_Resource);
						coLockerEntity = loEntity;
							
							if (coConcurrencyControlProtocol != null) {
								coConcurrencyControlProtocol.changePriority(coLockerEntity);
							}

					}
					
				} else {
					// The lock is cleared only when the queue is empty, and the event then reads
					// "RESOURCE [lock]->[unlock]".
					this.coLockerEntity = null;
					
					// ( changement d'état )
					this.fireChangeState();
					this.fireEvent( "RESOURCE [" + this.getOldState() + "]->[" + this.getNewState() + "]");
				}
				
					return true;
			}
			
		}
		return false;
	}


	@Override
	public String getOldState() {		
		// The previous state is inferred as the opposite of the current one, so it is meaningful
		// only right after a lock or unlock.
		return ( this.isLock() ? "unlock" : "lock" );
	}
	
	@Override
	public String getNewState() {		
		return ( this.isLock() ? "lock" : "unlock" );
	}
	
	public boolean isLock() {
		if( coLockerEntity != null ) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onEventPort(EventPortEvent poEvent) {
		
	}

	@Override
	public SimpleResource clone() {
		return null;
	}

	@Override
	public IRenderableObject createRenderable() {
		return new RenderableResource(this);
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {
		
	}
	

	
	
	@Override
	public void processProperties() throws NumberFormatException, SAXException {
		// Child entities process their own properties first.
		for( IEntity loEntity : coChildren ) {
			loEntity.processProperties();
		}
		
		HashMap<String, ArrayList<String>> loProperties = this.getProperties();
		Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
		// The value is reset to "0" first, so a resource without a "value" property starts at "0",
		// which also becomes its initial value.
		String lSValue = "0";
		this.setValue(lSValue);
		cSInitialValue = lSValue;
		while ( it.hasNext() ) 
		{
			Map.Entry<String, ArrayList<String>> e = it.next();
			ArrayList<String> loValues = e.getValue();
			// Only the last value given for a key counts, e.g. ["1","3"] yields "3".
			lSValue = loValues.get(loValues.size() - 1);
			
			// Keys are matched case-insensitively, and the protocol name is uppercased before
			// lookup, e.g. "pcp" is looked up as "PCP".
			if( "concurrency_control_protocol".equals(e.getKey().toLowerCase()) )
			{
				lSValue = lSValue.toUpperCase();
				coConcurrencyControlProtocol = PluginsRegistry.getInstance().newInstance(IConcurrencyControlProtocol.class, lSValue);
				if( coConcurrencyControlProtocol == null ) {
					// An unknown protocol aborts loading with a SAXException that names this
					// resource's id.
					throw new SAXException( "Unknowned type or no plugin found for concurrency control protocol '" + lSValue + "' for '" + this.getId() + "'");
				} 
				coConcurrencyControlProtocol.setResource(this);
			}
				
			if( "priority".equals(e.getKey().toLowerCase()) )
			{
				try {
					// A non-numeric priority propagates its NumberFormatException to the caller.
					ciPriority = Integer.parseInt(lSValue);
				} catch (NumberFormatException ex) {
					throw ex;
				}
			}
			
			if( "value".equals(e.getKey().toLowerCase()) )
			{
				this.setValue(lSValue);
				cSInitialValue = lSValue;
			}
		}
	}
	
	@Override
	public ChainedHandler fromXML() {
		return new ResourceHandler();
	}

	/**
	 * The first "entity" element is this resource and supplies its name; each later one is a child
	 * built by plugin type and parsed by its own handler.
	 */
	protected class ResourceHandler extends EntityHandler {
		/**
		 * True until this resource's own element has been read.
		 */
		boolean cbCurrentNode = true;
		private IEntity coEntity;

		protected ResourceHandler() {

		}

		@Override
		public void startElement( final String	pSUri,
								final String	pSLocalName,
								final String	pSName,
								final Attributes poAttributes
								) throws SAXException, NumberFormatException {
			
			// Properties are only stored here; processProperties applies them later.
			if( "property".equals( pSName) ) 
			{
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// A missing or empty name or value is skipped.
				if(lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue))
					SimpleResource.this.addProperty(lSName, lSValue);
			}
			
			if( "entity".equals( pSName) ) {
				String lSType = poAttributes.getValue("type");
				if( cbCurrentNode ) {
					SimpleResource.this.cSName = poAttributes.getValue("name");
					if( SimpleResource.this.cSName == null ) {
						throw new SAXException(  "entity '" + lSType + "' node : Attribute 'name' required.");
					}
					cbCurrentNode = false;
				} else {
					if( lSType == null ) {
						throw new SAXException(  "'entity' node : Attribute 'type' required.");
					}
					// The child is created, sub-parsed, attached and registered. If the virtual
					// machine refuses a name that is already registered, loading fails.
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class,lSType);
					if (coEntity == null){
						throw new SAXException(  "Unknowed type or no plugin found for '" + lSType + "'");
					}
					this.startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					SimpleResource.this.addEntity(coEntity);
					if( !VirtualMachine.getInstance().register(coEntity) ) {
						throw new SAXException(  "ResourcesHandler : '" + coEntity.getName() + "' already exists.");
					}
				}
			}
		}

		@Override
		public void endElement( final String pSUri, final String pSLocalName, final String pSName ) throws SAXException {
			// Any closing "entity" tag this handler receives ends its document.
			if( "entity".equals( pSName) ) {
				endDocument();
			}
		}

		@Override
		protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException {
		}
	}

}
