package com.brasanix.vagent.render.gui;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Preference tab showing one panel under a title, with a tool tip.
 */
public abstract class PreferenceTab implements IPreferenceTab
{
	private final String cSTitle;
	private final String cSTip;
	/** The panel of the tab. */
	protected JComponent coPanel;

	/**
	 * @param pSTitle the tab title
	 * @param poPanel the panel shown in the tab
	 * @param pSTip the tab tool tip
	 */
	protected PreferenceTab(String pSTitle, JComponent poPanel, String pSTip)
	{
		cSTitle = pSTitle;
		coPanel = poPanel;
		cSTip = pSTip;
	}

	public void addToTabPanel(JTabbedPane poTabbedPane)
	{
		poTabbedPane.addTab(cSTitle, null, coPanel, cSTip);
	}
} // end class
