package com.brasanix.ellidiss.entity.port;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base class of the event and data ports of a thread.
 */
public abstract class Port extends Entity implements IInternalData
{
	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	protected Port(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	} // end CTor

	/**
	 * IInternalData: each port kind gives its own copy.
	 */
	@Override
	public abstract Port clone();

	/**
	 * A port is read from XML as a plain entity: its name, properties and children.
	 * @return a new entity handler.
	 */
	@Override
	public ChainedHandler fromXML()
	{
		return new EntityHandler();
	}

	/**
	 * All the ports of the loaded model, taken from the entity map, so a reload lists only the
	 * new model's ports.
	 * @return port id -> port type (plugin name, e.g. "EVENT PORT IN"), sorted by id.
	 */
	public static Map<String, String> getPorts()
	{
		TreeMap<String, String> loPorts = new TreeMap<String, String>();

		for (Map.Entry<String, Entity> loEntry : Entity.getMapEntities().entrySet())
		{
			if (loEntry.getValue() instanceof Port)
				loPorts.put(loEntry.getKey(), loEntry.getValue().getType());
		} // end for
		return loPorts;
	} // end getPorts
} // end class
