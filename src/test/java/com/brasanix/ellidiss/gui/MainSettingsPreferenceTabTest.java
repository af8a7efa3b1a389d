package com.brasanix.ellidiss.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanix.ellidiss.Main;
import com.brasanix.vagent.render.gui.actions.Actions;
import com.brasanix.vagent.render.gui.actions.PreferencesAction;
import com.brasanix.vcore.util.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The simulator's preferences tab against the settings, and the -gui start that registers it,
 * with no display.
 */
class MainSettingsPreferenceTabTest
{
	private static final String WINDOW_SIZE = "/user/chronogram/window-size";
	private static final String DELAY       = "/user/chronogram/refresh-delay";

	@BeforeAll
	static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void initializeShowsTheSettingsAndApplyWritesThemExceptAnEmptyField()
	{
		String lSWindowSize = Configuration.getString(WINDOW_SIZE);
		String lSDelay = Configuration.getString(DELAY, "500");
		try
		{
			Configuration.set(WINDOW_SIZE, 30);
			MainSettingsPreferenceTab loTab = new MainSettingsPreferenceTab();
			JTabbedPane loPane = new JTabbedPane();
			loTab.addToTabPanel(loPane);
			loTab.initialize();
			List<JTextField> loFields = new ArrayList<JTextField>();
			for( Component loComponent : ((Container) loPane.getComponentAt(0)).getComponents() )
			{
				if( loComponent instanceof JTextField )
				{
					loFields.add((JTextField) loComponent);
				}
			}
			assertEquals("30", loFields.get(0).getText());
			assertEquals(lSDelay, loFields.get(1).getText());

			loFields.get(0).setText("12");
			loFields.get(1).setText("");
			loTab.apply();
			assertEquals(12, Configuration.getInt(WINDOW_SIZE));
			assertEquals(lSDelay, Configuration.getString(DELAY, "500"));
		}
		finally
		{
			// 50 is what the chronograms use when the key is absent.
			Configuration.set(WINDOW_SIZE, lSWindowSize == null ? 50 : Integer.parseInt(lSWindowSize));
		}
	}

	@Test
	void guiRegistersTheTabThenOpensTheWindow() throws Exception
	{
		// No keyboard thread on the test's input, no console view; -pause 0 leaves the step delay.
		Configuration.set("/user/scheduler/keyboard", false);
		Configuration.set("/user/scheduler/display_out_console", false);
		PrintStream loOut = System.out;
		try
		{
			// Headless, the window cannot open: the exception shows Main tried, after the tab.
			assertThrows(HeadlessException.class, () -> Main.main(new String[] { "-gui", "-pause", "0" }));
		}
		finally
		{
			System.setOut(loOut);
		}

		Field loTabs = PreferencesAction.class.getDeclaredField("coTabs");
		loTabs.setAccessible(true);
		assertTrue(((List<?>) loTabs.get(Actions.getAction("simulation_prefs"))).stream()
			.anyMatch(MainSettingsPreferenceTab.class::isInstance));
	}
} // end class
