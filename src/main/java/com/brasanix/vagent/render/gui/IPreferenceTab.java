package com.brasanix.vagent.render.gui;

import javax.swing.JTabbedPane;

/**
 * Tab of the preferences dialog.
 */
public interface IPreferenceTab
{
	/**
	 * @param poTabbedPane the dialog's tabbed pane, to which the tab adds itself
	 */
	public void addToTabPanel(JTabbedPane poTabbedPane);

	/**
	 * Fills the tab from the settings.
	 */
	public void initialize();

	/**
	 * Writes the tab's values to the settings.
	 */
	public void apply();
} // end interface
