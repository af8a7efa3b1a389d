package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Entity, represents a process slot of a multi process.
 */
public class MultiProcessSlot extends Entity implements IInternalData
{
	/**	Major frame.			*/
	protected long	clMajorFrame = -1;
	/**	Begin slot time.		*/
	protected long	clBeginSlot = -1;
	/**	End slot time.			*/
	protected long	clEndSlot = -1;
	
	/**	New state.				*/
	protected String cSState				= "0";
	/** Previous state.			*/
	protected String cSStateOld				= "";

	/**
	 * Constructor.
	 */
	public MultiProcessSlot(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	/**
	 * @return begin slot time.
	 */
	public long getBeginSlot() { return clBeginSlot; }
	
	/**
	 * @return end slot time.
	 */
	public long getEndSlot() { return clEndSlot; }
	
	/**
	 * Get a clone of the object.
	 * 
	 * @return a clone of the object.
	 */
	@Override
	public MultiProcessSlot clone() { return null; }

    /**
     * Create a new renderable object.
	 *
	 * @return a renderable object.
	 */
	@Override
	public IRenderableObject createRenderable() { return new RenderableMultiProcessSlot(this); }

	/**
	 * Test if current tick mach time slot.
	 * 
	 * @return true if is in slot time, false instead.
	 */
	public boolean isTickInSlotTime()
	{
		// -1 means no major frame was taken from a MultiProcess grandparent, so the slot is never
		// active. A major frame of 0 makes the modulo throw ArithmeticException.
		if (clMajorFrame != -1)
		{
			// Slot window is [begin, end) within the frame. With frame 100, begin 20, end 50: tick
			// 230 gives 30 (in), tick 250 gives 50 (out).
			long llTickInFrame = Scheduler.getScheduler().getCurrentTick()%clMajorFrame;
			cSState = (((llTickInFrame >= clBeginSlot) && (llTickInFrame < clEndSlot))?"1":"0");
			// The old state starts empty, so the first check always fires a change, even for "0".
			if (!cSStateOld.equals(cSState))
			{
				fireChangeState();
				fireEvent("PROCESS_SLOT_"+("1".equals(cSState)?"ENABLE":"DISABLE"));
			}
			// Updated only after firing, so listeners see differing old and new states through
			// getOldState and getNewState.
			cSStateOld = cSState;
			return cSState.equals("1");
		}
		return false;
	}
	
	/**
	 * Start the entity.
	 * 
	 * @see com.brasanix.ellidiss.entity.IEntity#start()
	 */
	@Override
	public void start()
	{
		// The major frame is copied once, at start, from a MultiProcess two levels up. It must be
		// parsed before the children start.
		if (coParent != null && coParent instanceof Process)
		{
			if (coParent.getParent() instanceof MultiProcess)
			{
				clMajorFrame = ((MultiProcess)coParent.getParent()).getMajorFrame();
			}
		}
		for (IEntity loEntity : coChildren) { loEntity.start(); }
	}
	
	/**
	 * Stop the entity.
	 * 
	 * @see com.brasanix.ellidiss.entity.IEntity#stop()
	 */
	@Override
	public void stop()
	{
		for (IEntity loEntity : coChildren) { loEntity.stop(); }
	}

	/**
	 * Begin tick.
	 */
	@Override
	public void beginTick()
	{
		for (IEntity loEntity : coChildren) { loEntity.beginTick(); }
	}
	
	/**
	 * End tick.
	 */
	@Override
	public void endTick()
	{
		for (IEntity loEntity : coChildren) { loEntity.endTick(); }
	}

	/**
	 * Get the old state of process slot.
	 * 
	 * @return the old state.
	 */
	@Override
	public String getOldState() { return cSStateOld; }
	
	/**
	 * Get the new state of process slot.
	 * 
	 * @return the new state.
	 */
	@Override
	public String getNewState() { return cSState; }
	
	/**
	 * Initialize properties from xml.
	 * 
	 * @exception NumberFormatException, SAXException
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException
	{
		// Children are processed before this slot's own properties.
		for (IEntity loEntity : coChildren)
		{
			loEntity.processProperties();
		}
		
		HashMap<String,ArrayList<String>> loProperties = getProperties();
		Iterator<Map.Entry<String,ArrayList<String>>> it = loProperties.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String,ArrayList<String>> e = it.next();
			ArrayList<String> loValues = e.getValue();
			if ("begin".equals(e.getKey().toLowerCase()))
			{
				String lSValue = loValues.get(loValues.size()-1).toUpperCase();
				// Unlike major_frame, a bad number here throws. A missing end stays -1, so no tick
				// is ever in the slot.
				clBeginSlot = Long.parseLong(lSValue);
			}
			if ("end".equals(e.getKey().toLowerCase()))
			{
				String lSValue = loValues.get(loValues.size()-1).toUpperCase();
				clEndSlot = Long.parseLong(lSValue);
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
		// A slot has no special children or attributes, so the generic entity handler is enough.
		return new Entity.EntityHandler();
	}
}
