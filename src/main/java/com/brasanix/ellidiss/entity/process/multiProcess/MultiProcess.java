package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.IProcessListener;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.ProcessEvent;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.ISchedulingProtocol;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Entity, represents a process or multi process.
 */
public class MultiProcess extends Process implements IInternalData
{
	/**
	 * 	Sort process slots by ascending time.
	 */
	private class ProcessSlotSort implements Comparator<MultiProcessSlot>
	{
		@Override
		public int compare(MultiProcessSlot poSlot1, MultiProcessSlot poSlot2)
		{
			// Orders by begin tick alone. Collections.sort is stable, so slots with equal begins
			// keep the order in which they were collected.
			return (int)(poSlot1.getBeginSlot() - poSlot2.getBeginSlot());
		}
	}

	/**	Major time frame.				*/
	protected long						clMajorFrame = -1;
	/**	List of process slots.			*/
	protected ArrayList<MultiProcessSlot>	coProcessSlots = new ArrayList<MultiProcessSlot>();

	/**
	 * Constructor.
	 */
	public MultiProcess(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}
	
	/**
	 * @return the major frame.
	 */
	public long getMajorFrame()	{	return clMajorFrame; }
	
	/**
	 * @return the process slots.
	 */
	public ArrayList<MultiProcessSlot> getProcessSlots()	{	return coProcessSlots; }

	/**
	 * Get the scheduling protocol for this process.
	 * 
	 * @return name of the scheduling protocol for this process.
	 */
	@Override
	public String getSchedulingProtocol() { return cSSchedulingProtocol; }
	/**
	 * Get a clone of the object.
	 * 
	 * @return a clone of the object.
	 */
	@Override
	public MultiProcess clone() { return null; }

	/**
	 * Start the entity.
	 * 
	 * @see com.brasanix.ellidiss.entity.IEntity#start()
	 */
	@Override
	public void start()
	{
		ArrayList<Process> loProcessesWithNone = new ArrayList<Process>();
		// Slots sit two levels down. Each child process owns its MultiProcessSlot entities, and
		// they are merged here into one list across all processes, rebuilt at each start.
		coProcessSlots.clear();
		for (IEntity loEntity : getEntityChildren())
		{
			if (loEntity instanceof Process)
			{
				Process loProcess = (Process)loEntity;
				for (IEntity loSlot : loProcess.getEntityChildren())
				{
					if (loSlot instanceof MultiProcessSlot)
					{
						coProcessSlots.add((MultiProcessSlot)loSlot);
					}
				}
				if ("NONE".equals(loProcess.getSchedulingProtocol()))
				{
					loProcessesWithNone.add(loProcess);
				}
			}
		}
		if (coProcessSlots.size() != 0)
		{
			// Sorting puts the merged slots in ascending begin order for the multi-process
			// scheduling protocol.
			Collections.sort(coProcessSlots,new ProcessSlotSort());
		}
		if (loProcessesWithNone.size() != 0)
		{
			// Give each of these processes its own scheduling protocol and collect their threads.
			ArrayList<SimpleThread> loThreads = new ArrayList<SimpleThread>();
			for (Process loProcess : loProcessesWithNone)
			{
				// Each such process gets its own fresh instance, named by this multi process's
				// scheduling_protocol_multiprocess value. processProperties must run before start
				// so that name is set. Without that value there is no instance, and the process
				// stays inactive, as a process without a scheduling protocol does.
				ISchedulingProtocol loSchedulingProtocol = PluginsRegistry.getInstance().newInstance(ISchedulingProtocol.class,cSSchedulingProtocol.toUpperCase());
				loProcess.setISchedulingProtocol(loSchedulingProtocol);
				// The instance is bound to the child process, not to this multi process.
				if (loSchedulingProtocol != null)
				{
					loSchedulingProtocol.setProcess(loProcess);
				}
				for (IEntity loEntity : loProcess.getEntityChildren())
				{
					if (loEntity instanceof SimpleThread)
					{
						loThreads.add((SimpleThread)loEntity);
					}
				}
			}
		}
		// Without a multi-process protocol, the process stays inactive.
		if (coSchedulingProtocol != null)
		{
			// The protocol starts before the children, and stop reverses this order.
			coSchedulingProtocol.start();
			cbActive = true;
		}
		for (IEntity loEntity : coChildren)
		{
			loEntity.start();
		}
	}
	
	/**
	 * Stop the entity.
	 * 
	 * @see com.brasanix.ellidiss.entity.IEntity#stop()
	 */
	@Override
	public void stop()
	{
		// Children stop first, then the protocol, mirroring start.
		for (IEntity loEntity : coChildren)
		{
			loEntity.stop();
		}
		if (coSchedulingProtocol != null)
		{
			coSchedulingProtocol.stop();
			cbActive = false;
		}
	}

	/**
	 * Begin tick.
	 */
	@Override
	public void beginTick()
	{
		// Listeners hear begin tick before the protocol runs. endTick reverses this so the
		// protocol's tick sits between the two events.
		fireBeginTick();
		coSchedulingProtocol.beginTick();
	}
	
	/**
	 * End tick.
	 */
	@Override
	public void endTick()
	{
		coSchedulingProtocol.endTick();
		fireEndTick();
	}

	/**
	 * Fire begin tick event.
	 */
	@Override
	public void fireBeginTick()
	{
		Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;
		// Pairs of (type, listener) are walked from last to first. One event is created lazily and
		// shared by all listeners. Only the listeners added with addCPUListener match.
		for (int i = laoListeners.length-2; i>=0; i-=2)
		{
			if (laoListeners[i] == IProcessListener.class)
			{
				if (loEvent == null) loEvent = new ProcessEvent(this,Scheduler.getScheduler().getCurrentTick());
				((IProcessListener)laoListeners[i+1]).onBeginTick(loEvent);
			}
		}
	}
	
	/**
	 * Fire end tick event.
	 */
	@Override
	protected void fireEndTick()
	{
		Object[] laoListeners = coListeners.getListenerList();
		ProcessEvent loEvent = null;
		for (int i = laoListeners.length-2; i>=0; i-=2)
		{
			if (laoListeners[i] == IProcessListener.class)
			{
				if (loEvent == null) loEvent = new ProcessEvent(this,Scheduler.getScheduler().getCurrentTick());
				((IProcessListener)laoListeners[i+1]).onEndTick(loEvent);
			}
		}
	}

	/**
	 * Initialize properties from xml.
	 * 
	 * @exception NumberFormatException, SAXException
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException
	{
		// Children are processed before this process's own properties.
		for (IEntity loEntity : coChildren)
		{
			loEntity.processProperties();
		}
		
		// Reset so a missing property leaves an empty name rather than a value from an earlier
		// call.
		cSSchedulingProtocol  = "";
		cSProcessorName = "";
		HashMap<String,ArrayList<String>> loProperties = getProperties();
		Iterator<Map.Entry<String,ArrayList<String>>> it = loProperties.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String,ArrayList<String>> e = it.next();
			ArrayList<String> loValues = e.getValue();
			// Keys match case-insensitively, and when a property repeats, its last value wins.
			if ("scheduling_protocol_multiprocess".equals(e.getKey().toLowerCase()))
			{
				String lSValue = loValues.get(loValues.size()-1).toUpperCase();
				coSchedulingProtocol  = PluginsRegistry.getInstance().newInstance(ISchedulingProtocol.class,lSValue);
				// A protocol outside the multiProcess package is replaced by MULTIPROCESS_NONE at
				// this level. The requested name is still stored below, so with value X, child
				// processes using NONE each get an X instance in start.
				if (coSchedulingProtocol != null && !coSchedulingProtocol.getClass().getPackage().getName().contains("multiProcess"))
				{
					coSchedulingProtocol  = PluginsRegistry.getInstance().newInstance(ISchedulingProtocol.class,"MULTIPROCESS_NONE");
				}
				// Null here means neither the requested protocol nor MULTIPROCESS_NONE could be
				// created.
				if (coSchedulingProtocol == null)
				{
					throw new SAXException("Unknowned type or no plugin found for scheduling protocol protocol '"+loValues.get(loValues.size()-1)+"' for '"+getId()+"'");
				}
				cSSchedulingProtocol = lSValue;
				coSchedulingProtocol.setProcess(this);
				coSchedulingProtocol.getBeginExecUnit().setGroup(11);
				coSchedulingProtocol.getEndExecUnit().setGroup(-9);
			}
			if ("processor".equals(e.getKey().toLowerCase()))
			{
				cSProcessorName  = loValues.get(loValues.size()-1);
			}

			if ("major_frame".equals(e.getKey().toLowerCase()))
			{
				String lSValue = loValues.get(loValues.size()-1).toUpperCase();
				// A non-numeric major_frame aborts property processing, as other bad numbers do.
				try
				{
					clMajorFrame = Long.parseLong(lSValue);
				}
				catch (NumberFormatException loEx){	throw loEx; };
			}
		}
	}
	

	/**
	 * Fill with xml datas.
	 * 
	 * @return a Chained Handler.
	 */
	@Override
	public ChainedHandler fromXML()
	{
		return new MultiProcessHandler();
	}
	
	/**
	 * SAX Parser.
	 */
	protected class MultiProcessHandler extends Entity.EntityHandler
	{
		/**
		 * The first root or entity element describes this multi process itself, and every later
		 * one is a child.
		 */
		boolean cbCurrentNode	= true;
		private IEntity coEntity;
		
		/**
		 * Constructor.
		 */
		protected MultiProcessHandler()
		{
			super();
		}
		
		/**
		 * SAX : Start element event.
		 * 
		 * @param pSUri
		 * @param pSLocalName
		 * @param pSName
		 * @param poAttributes
		 * @throws SAXException
		 * @throws NumberFormatException
		 */
		@Override
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes)
				throws SAXException, NumberFormatException
		{
			if ("property".equals(pSName))
			{
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// Properties with an empty name or value are dropped.
				if (!"".equals(lSName) && !"".equals(lSValue))
				{
					MultiProcess.this.addProperty(lSName,lSValue);
				}
			}
			if ("root".equals(pSName) || "entity".equals(pSName))
			{
				String lSType = poAttributes.getValue("type");
				if (cbCurrentNode)
				{
					MultiProcess.this.cSName = poAttributes.getValue("name");
					if (MultiProcess.this.cSName == null) 
					{
						throw new SAXException("entity '"+lSType+"' node : Attribute 'name' required.");
					}
					cbCurrentNode = false;
				}
				else
				{
					if (lSType == null  || "".equals(lSType)) throw new SAXException("'entity' node : Attribute 'type' required.");
					// The child handles its own subtree through its handler before it is added and
					// registered.
					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class,lSType);
					if (coEntity == null) throw new SAXException("Unknowed type or no plugin found for '"+lSType+"'");
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					MultiProcess.this.addEntity(coEntity);
					// Entity names must be unique in the virtual machine, and a duplicate aborts
					// the parse.
					if (!VirtualMachine.getInstance().register(coEntity))	throw new SAXException("ProcessHandler : '"+coEntity.getName()+"' already exists.");
				}
			}
		}
		
		/**
		 * End of sub parse event.
		 */
		@Override
		protected void endOfSubParse(ChainedHandler pPoSubHandler)	throws SAXException{}
		
		/**
		 * SAX : End element event.
		 * 
		 * @param pSUri
		 * @param pSLocalName
		 * @param pSName
		 * @throws SAXException
		 */
		@Override
		public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
		{
			// Only a closing entity element ends this handler. A closing root element does not.
			if ("entity".equals(pSName))
			{
				endDocument();
			}
		}
	}
}
