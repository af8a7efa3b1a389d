package com.brasanix.ellidiss.entity.systemRoot;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.ThreadData;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Aperiodic;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.DispatchProtocol;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Hybrid;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Periodic;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Sporadic;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Timed;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Top entity of the model. Besides lifecycle and parsing, it tracks monitored threads to decide
 * whether time may jump to the next dispatch tick.
 */
public class SystemRoot extends Entity implements IInternalData
{
	
    /**
     * Set while parsing when a system declares the property option=opt1.
     */
    protected boolean opt1 = false;
    public boolean getOpt1(){
    	return opt1;
    }
    public void setOpt1(boolean val){
    	opt1 = val;
    }
    
    /**
     * Keyed by thread id; an entry stays active until set otherwise.
     */
    public HashMap<String, ThreadData> threadMonitoringMap = new HashMap<>();
    
    public void addMonitoredThread(SimpleThread thread)
    {
    	// Re-adding an id replaces its entry and marks it active again.
    	threadMonitoringMap.put(thread.getId(),new ThreadData(thread,true));
    }
    
    public void setMonitoredThreadActivityState(String threadId, Boolean isActive)
    {
    	// threadId must already be monitored, otherwise get returns null and the assignment
    	// throws. The entry is changed in place, so replace stores the same object.
    	ThreadData loThreadData = threadMonitoringMap.get(threadId);
    	
    	loThreadData.active = isActive;
    	threadMonitoringMap.replace(threadId, loThreadData);
    }
    
    public boolean isAllMonitoredThreadsCompleted()
    {
    	// An empty map counts as all completed.
    	for(ThreadData thread : threadMonitoringMap.values())
    	{
    		if(thread.active){return false;}
    	}
    	
    	return true;
    }
    
    public boolean isOnlyOneThreadRemaining(){
    	int activeThreads = 0;
    	for(ThreadData thread : threadMonitoringMap.values())
    	{
    		if(thread.active){activeThreads++;}
    		// Counting stops at the second active thread.
    		if(activeThreads > 1){
    			return false;
    		}
    	}
    	
    	return (activeThreads == 1);
    }
    
    public String getRemainingThreadId(){
    	
    	// This condition helps avoid looping through all the values if they are not required
    	if(!isOnlyOneThreadRemaining()){return null;}
    	
    	
    	for(Map.Entry<String, ThreadData> entry: threadMonitoringMap.entrySet()){
    		ThreadData thread = entry.getValue();
    		
    		if(thread.active){
    			return entry.getKey();
    		}
    	}
    	
    	return null;
    }
    
    public long getJumpTimeUnit() {
    	// Find the nearest release time of a thread which is after the current tick
    	long llNearestDispatchTime = Long.MAX_VALUE;
    	// Scans every THREAD entity, monitored or not, for the smallest dispatch tick strictly
    	// after the current tick. Example: a current tick of 10 and next ticks of 10, 15 and 12
    	// give 12. With no later tick, Long.MAX_VALUE is returned. A background thread has no
    	// release tick (its protocol is no DispatchProtocol) and is skipped.
    	for(Map.Entry<String, Entity> entry : SimpleThread.getMapEntities().entrySet()){
    		
    		if(entry.getValue().getType().equals("THREAD") && ((SimpleThread)entry.getValue()).getDispatchProtocol() instanceof DispatchProtocol){
    			SimpleThread st = (SimpleThread)entry.getValue();
    			DispatchProtocol dp = (DispatchProtocol) st.getDispatchProtocol();
    			
    			llNearestDispatchTime = 
    					(dp.getNextDispatchTick() < llNearestDispatchTime
    					&& dp.getNextDispatchTick() > Scheduler.getScheduler().getCurrentTick())
    				? dp.getNextDispatchTick() :
    				llNearestDispatchTime;
    		}
    	}
    	return llNearestDispatchTime;
    	
    }
    
    public boolean jumpConditionsValid(){
    	// A jump needs every monitored thread inactive, no queued events, and no Periodic or
    	// Hybrid thread due on the current tick.
    	if(!isAllMonitoredThreadsCompleted()){return false;}
    	
    	boolean wrongDispatchTime = false;
    	for(ThreadData threadData : threadMonitoringMap.values())
    	{
    		int eventQueueSize = 0;
    		SimpleThread thread = threadData.thread;
    		// Protocols are matched by exact simple class name. Any other class, a subclass
    		// included, leaves the queue size at 0 and passes the check.
    		String dispatchProtocolName = thread.getDispatchProtocol().getClass().getSimpleName();
    		
    		if(dispatchProtocolName.equals("Timed"))
    		{
    			eventQueueSize = ((Timed)thread.getDispatchProtocol()).coEventsFromPort.size();
    		}
    		else if (dispatchProtocolName.equals("Hybrid"))
    		{
    			// A Hybrid protocol is read through Hybrid (not a Periodic) for its next dispatch
    			// tick and for its event queue.
    			if (((Hybrid)thread.getDispatchProtocol()).getNextDispatchTick() == Scheduler.getScheduler().getCurrentTick())
	    		{
    				wrongDispatchTime = true;
	    		}
    			eventQueueSize = ((Hybrid)thread.getDispatchProtocol()).coEventsFromPort.size();
    		}
    		else if (dispatchProtocolName.equals("Sporadic"))
    		{
    			eventQueueSize = ((Sporadic)thread.getDispatchProtocol()).coEventsFromPort.size();
    		}
    		else if (dispatchProtocolName.equals("Periodic"))
    		{
    			if (((Periodic)thread.getDispatchProtocol()).getNextDispatchTick() == Scheduler.getScheduler().getCurrentTick())
	    		{
    				wrongDispatchTime = true;
	    		}
    		}
    		else if (dispatchProtocolName.equals("Aperiodic"))
    		{
    			eventQueueSize = ((Aperiodic)thread.getDispatchProtocol()).coEventsFromPort.size();
    		}
    		
    		
    		// wrongDispatchTime is never reset, but the first true value returns at once.
    		if(eventQueueSize > 0 ||
    			wrongDispatchTime
    		)
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }

    /**
     * Constructor
     * @param poDescriptor plugin descriptor.
     */
    public SystemRoot(IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);

        // Specific init for system (root).
        cSId = "root";
        // The root always has id and name "root"; its handler never reads a name attribute.
        cSName = "root";
    }

    /**
	 * @see com.brasanix.ellidiss.entity.Entity#clone()
	 */
	public SystemRoot clone()
	{
		// --- Not needed here ---
		return null;
	}

	/**
     * @see com.brasanix.ellidiss.entity.Entity#createRenderable()
     */
    public IRenderableObject createRenderable()
    {
        return new RenderableSystemRoot(this);
    }
    
    //
    //
    // Lifecycle
    //
    //
    
    /**
     * @see com.brasanix.vagent.ILifecycleManaged#start()
     */
    public void start()
    {
        // Start communication layer.
        Communication.getInstance().start();

        // The communication layer starts before any child, and the root is marked active only
        // after all children have started.
        for(IEntity loEntity : coChildren)
        {
            loEntity.start();
        }

        // Set active state
        cbActive = true;
    }

    /**
     * @see com.brasanix.vagent.ILifecycleManaged#stop()
     */
    public void stop()
    {
        for(IEntity loEntity : coChildren)
        {
            loEntity.stop();
        }

        // Set active state
        cbActive = false;
    }

    /**
     * See interface description. System roots has no properties nor ports.
     *
     * @see com.brasanix.ellidiss.entity.IEntity#processProperties()
     */
    public void processProperties() throws NumberFormatException, SAXException
    {
        for(IEntity loEntity : coChildren)
        {
            loEntity.processProperties();
        }
    }

    //
    //
    // Persistence layer
    //
    //

    /**
     * Returns an instance of the system root persistence handler.
     *
     * @return a SystemRootHandler instance.
     * @see com.brasanix.ellidiss.entity.IEntity#fromXML()
     */
    public ChainedHandler fromXML()
    {
        return new SystemRootHandler();
    }

    /**
     * Persistence handler for system entities.
     */
    protected class SystemRootHandler extends EntityHandler
    {
        private IEntity coEntity;

        /**
         * Default constructor.
         */
        protected SystemRootHandler()
        {
        }

        /**
         * See interface documentation.
         * @see com.brasanix.vcore.xml.sax.ChainedHandler#startElement(java.lang.String,java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes)
            throws SAXException, NumberFormatException
        {
            // Manage properties.
            if ("property".equals(pSName))
            {
                String lSName = poAttributes.getValue("name");
                String lSValue = poAttributes.getValue("value");
                if (lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue))
                {
                    addProperty(lSName, lSValue);
                }
            }

            // Manage entities to add.
            if ("entity".equals(pSName))
            {
                String lSType = poAttributes.getValue("type");
                // Only a missing type is rejected here; an empty type goes on to the registry
                // lookup.
                if (lSType == null)
                {
                    // Type is required
                    throw new SAXException("'entity' node : Attribute 'type' required.");
                }

                // Search in the plugin registry the entity.
                coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
                if (coEntity == null)
                {
                    // Unknowed type or no plugin found for ...
                    throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
                }

                // Launch a sub-parse of this entity.
                startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

                // Register entity
                addEntity(coEntity);

                // Register into the VM
                if(!VirtualMachine.getInstance().register(coEntity))
                {
                    // register returns false when the VM already holds the entity, which aborts
                    // the parse.
                    throw new SAXException("SystemRootHandler : '" + coEntity.getName() + "' already exists.");
                }
            }
        }

        /**
         * See interface documentation.
         * @see com.brasanix.vcore.xml.sax.ChainedHandler#endElement(java.lang.String,java.lang.String, java.lang.String)
         */
        public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
        {
            if ("entity".equals(pSName))
            {
                endDocument();
            }
        }

        /**
         * See interface description.
         * @see com.brasanix.vcore.xml.sax.ChainedHandler#endOfSubParse(com.brasanix.vcore.xml.sax.ChainedHandler)
         */
        protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException
        {
        }
    }
}
