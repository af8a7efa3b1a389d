/*
 * Checks the shared plugin registry through what its lookups return: entities and dispatch
 * protocols are created from a type name under the interface that lists them, and parsers from a
 * file extension. A name or extension with no entry gives null rather than an exception.
 */
package com.brasanix.ellidiss.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brasanix.ellidiss.IParser;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.IDispatchProtocol;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Periodic;
import com.brasanix.ellidiss.parser.XMLParser;

import org.junit.jupiter.api.Test;

/**
 * Plugins looked up by interface and type name, parsers by file extension.
 */
class PluginsRegistryTest
{
	private static final PluginsRegistry REGISTRY = PluginsRegistry.getInstance();

	@Test
	void lookupsIgnoreCaseAndTypesKeepTheListsSpelling()
	{
		// Lowercase "thread" still finds the thread plugin, while getType reports the listed
		// spelling "THREAD".
		IEntity loThread = REGISTRY.newInstance(IEntity.class, "thread");
		assertInstanceOf(SimpleThread.class, loThread);
		assertEquals("THREAD", loThread.getType());
		assertInstanceOf(Periodic.class, REGISTRY.newInstance(IDispatchProtocol.class, "Periodic"));
		// ONEITEM is listed under IEntity, and the object created for it is also a dequeue
		// protocol.
		assertInstanceOf(IDequeueProtocol.class, REGISTRY.newInstance(IEntity.class, "ONEITEM"));

		// A name is found only under the interface that lists it.
		assertNull(REGISTRY.newInstance(IEntity.class, "NO SUCH TYPE"));
		assertNull(REGISTRY.newInstance(IDispatchProtocol.class, "THREAD"));

		assertInstanceOf(XMLParser.class, REGISTRY.newInstanceByExtension(IParser.class, "xml"));
		// A leading dot and upper case are both accepted in the extension.
		assertInstanceOf(XMLParser.class, REGISTRY.newInstanceByExtension(IParser.class, ".XML"));
		assertNull(REGISTRY.newInstanceByExtension(IParser.class, "txt"));
	}
} // end class
