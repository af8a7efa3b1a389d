/*
 * Writes a model file and watches it with a reload manager given 20 as its interval. The test
 * checks that the callback does not run while the file is unchanged, runs once with the file after
 * its modification time moves forward, and does not run again afterwards.
 */
package com.brasanix.vcore.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A watched file that changes is reloaded once.
 */
class AutoReloadResourceManagerTest
{
	@Test
	void changedFileIsReloadedOnce(@TempDir Path poDir) throws Exception
	{
		File loFile = Files.writeString(poDir.resolve("model.xml"), "<root/>").toFile();
		BlockingQueue<Object> loReloaded = new LinkedBlockingQueue<Object>();
		AutoReloadResourceManager loManager = new AutoReloadResourceManager(20);
		loManager.start();
		// Registered after start, as the simulator does for each new file.
		loManager.addResource(ResourceResolver.getInstance().resolveResourceFile(loFile.getPath()), poResource -> loReloaded.add(poResource));

		Thread.sleep(100);
		assertTrue(loReloaded.isEmpty());

		// Moving the modification time 5 s ahead counts as a change without rewriting the content.
		assertTrue(loFile.setLastModified(loFile.lastModified() + 5000));
		assertEquals(loFile, loReloaded.poll(5, TimeUnit.SECONDS));
		// The second wait shows that the change is reported once, not on every later check.
		Thread.sleep(100);
		assertTrue(loReloaded.isEmpty());
		loManager.interrupt();
	}
} // end class
