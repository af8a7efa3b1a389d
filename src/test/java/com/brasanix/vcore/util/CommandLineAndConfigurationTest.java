/*
 * Runs an anonymous AbstractMain over two switch definitions and checks that execute stores each
 * switch under /commandline/ plus its name and keeps unmatched tokens, in order, as the extra
 * tokens. A second execute resets both. A second test loads an XML configuration file and reads
 * settings by element path, with defaults for absent keys.
 */
package com.brasanix.vcore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line reaching /commandline/... and the extra tokens; settings read from a
 * configuration file.
 */
class CommandLineAndConfigurationTest
{
	/**
	 * "pause" takes the next token as an Integer and defaults to 500; "gui" takes no value and
	 * reads as a boolean.
	 */
	private static final Switch[] SWITCHES = {
		new ValuedSwitch("pause", "delay", Integer.class, Integer.valueOf(500)),
		new Switch("gui", "window"),
	};

	@Test
	void commandLineSetsSwitchesAndKeepsOtherTokensInOrder()
	{
		AbstractMain loMain = new AbstractMain(null) {};

		// "20" is consumed by -pause, while "host=x", "-other" and "model.xml" match no switch and
		// become extra tokens.
		loMain.execute(new String[] { "host=x", "-pause", "20", "-gui", "-other", "model.xml" }, SWITCHES);
		assertEquals(20, Configuration.getInt("/commandline/pause"));
		assertTrue(Configuration.getBoolean("/commandline/gui"));
		assertEquals(List.of("host=x", "-other", "model.xml"), Configuration.getCommandLineExtraTokens());

		// A second run starts from the defaults and a fresh token list.
		loMain.execute(new String[0], SWITCHES);
		assertEquals(500, Configuration.getInt("/commandline/pause"));
		// The default true is not used, which shows that gui was reset to false rather than
		// removed.
		assertFalse(Configuration.getBoolean("/commandline/gui", true));
		assertTrue(Configuration.getCommandLineExtraTokens().isEmpty());
	}

	@Test
	void settingsComeFromTheFileElementsAndAbsentKeysGiveDefaults(@TempDir Path poDir) throws Exception
	{
		File loFile = Files.writeString(poDir.resolve("configuration.xml"),
			"<configuration><user><test>\n"
			+ "  <keyboard> true </keyboard><port>8900</port><host>localhost</host>\n"
			+ "</test></user></configuration>").toFile();
		Configuration.load(loFile);

		// The spaces around true in the file still read as true.
		assertTrue(Configuration.getBoolean("/user/test/keyboard"));
		assertEquals(8900, Configuration.getInt("/user/test/port", 1));
		assertEquals("localhost", Configuration.getString("/user/test/host"));
		// An element that holds other elements gives no string value.
		assertNull(Configuration.getString("/user/test"));

		// Absent keys give 0, false and null unless a default is passed.
		assertEquals(0, Configuration.getInt("/user/test/absent"));
		assertEquals(7, Configuration.getInt("/user/test/absent", 7));
		assertFalse(Configuration.getBoolean("/user/test/absent"));
		assertNull(Configuration.getString("/user/test/absent"));

		Configuration.set("/user/test/size", 42);
		// A value set as an int reads back as its text, so the default "20" is not used.
		assertEquals("42", Configuration.getString("/user/test/size", "20"));
	}
} // end class
