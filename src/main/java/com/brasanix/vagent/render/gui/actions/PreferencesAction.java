/*
 * Collects preference tabs and shows them together in a modeless dialog with Apply, OK and Cancel
 * buttons. The dialog is built from coTabs when it is created, so tabs added later appear only
 * after the dialog is rebuilt. Apply calls apply on each tab and keeps the dialog open. OK applies
 * and then disposes through disposeDialog, and Cancel disposes without applying.
 */
package com.brasanix.vagent.render.gui.actions;

import com.brasanix.vagent.render.gui.IPreferenceTab;
import com.brasanix.vagent.render.gui.PreferenceTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class PreferencesAction extends AbstractAction
{
	private PreferencesDialog coDialog;
	/**
	 * List order sets both the tab order in the dialog and the order in which apply is called.
	 */
	ArrayList<IPreferenceTab> coTabs;
	
	PreferencesAction()
	{
		putValue(Action.NAME, "Pr\ufffdf\ufffdrences");
		putValue(Action.SHORT_DESCRIPTION, "R\ufffdglage des pr\ufffdf\ufffdrences");
		putValue(Action.LONG_DESCRIPTION, "Affiche la bo\ufffdte de dialogue de r\ufffdglage des pr\ufffdf\ufffdrences");
		putValue(Action.ACTION_COMMAND_KEY, "simulation_prefs");

		coTabs = new ArrayList<IPreferenceTab>();
	}

	public void actionPerformed(ActionEvent poEvent)
	{
		// The open dialog is reused. disposeDialog clears it, and the title-bar close button
		// disposes it, so the next call rebuilds the dialog with the current tabs.
		if (coDialog == null || !coDialog.isDisplayable())
		{
			// The event source must be a Component; the dialog is owned by, and centered on, the
			// window that contains it.
			Window loParent =
				SwingUtilities.getWindowAncestor((Component)poEvent.getSource());

			coDialog = new PreferencesDialog(loParent);

			// Centers the dialog, whose size is already set by pack in its constructor. For
			// example, a parent at x 100 with width 800 and a dialog of width 300 gives x = 100 +
			// 250 = 350.
			coDialog.setLocation(
				loParent.getX() + (loParent.getWidth() - coDialog.getWidth()) / 2,
				loParent.getY() + (loParent.getHeight() - coDialog.getHeight()) / 2 
			);
	
			coDialog.setVisible(true);
		}
		else
		{
			coDialog.toFront();
			coDialog.requestFocus();
		}
	}
	
	public void addPreferenceTab(PreferenceTab poTab)
	{
		coTabs.add(poTab);
	}
	
	public void disposeDialog()
	{
		if (coDialog != null)
		{
			coDialog.dispose();
			coDialog = null;
		}
	}
	
	/**
	 * Modeless, so the simulation window stays usable while preferences are open.
	 */
	private class PreferencesDialog extends JDialog
	{
		PreferencesDialog(Window poOwner)
		{
			super(
				poOwner,
				"Pr\ufffdf\ufffdrences",
				ModalityType.MODELESS
			);
			// Disposal on close makes isDisplayable false, which is what causes actionPerformed to
			// rebuild the dialog, even though coDialog still points at the old instance.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			final JPanel loCPane = new JPanel(new BorderLayout(5, 5));
				loCPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			setContentPane(loCPane);
			
			final JTabbedPane loTabbedPane =
				new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
				
				loCPane.add(loTabbedPane, BorderLayout.CENTER);
				
				// Each tab is added to the tabbed pane before initialize is called on it.
				for (int i=0; i<coTabs.size(); i++)
				{
					IPreferenceTab loTab = coTabs.get(i);
					
					loTab.addToTabPanel(loTabbedPane);
					loTab.initialize();
				}

			final ActionListener loActionListener =
				new ActionListener()
				{
					public void actionPerformed(ActionEvent poEvent)
					{
						// Buttons are identified by the component name set below, not by their
						// label text. Every source is cast to JButton, so this listener is
						// attached only to buttons.
						final String lSName = ((JButton)poEvent.getSource()).getName();

						if ("cancel".equals(lSName))
						{
							disposeDialog();
						}
						else if ("ok".equals(lSName))
						{
							for (int i=0; i<coTabs.size(); i++)
							{
								coTabs.get(i).apply();
							}
							
							disposeDialog();
						}
						else if ("apply".equals(lSName))
						{
							for (int i=0; i<coTabs.size(); i++)
							{
								coTabs.get(i).apply();
							}
						}
					}
				};
			
			final JPanel loButPane = new JPanel();
				loButPane.setLayout(new BoxLayout(loButPane, BoxLayout.LINE_AXIS));
				loButPane.add(Box.createGlue());
		
				JButton loButtonApply = new JButton("Apply");
					loButtonApply.setName("apply");
					loButtonApply.addActionListener(loActionListener);
				loButPane.add(loButtonApply);
				loButPane.add(Box.createHorizontalStrut(5));

				JButton loButtonOk = new JButton("OK");
					loButtonOk.setName("ok");
					loButtonOk.addActionListener(loActionListener);
				loButPane.add(loButtonOk);
				loButPane.add(Box.createHorizontalStrut(5));
			
				JButton loButtonCancel = new JButton("Cancel");
					loButtonCancel.setName("cancel");
					loButtonCancel.addActionListener(loActionListener);
				loButPane.add(loButtonCancel);
						
			loCPane.add(loButPane, BorderLayout.SOUTH);
			
			// Sizes the dialog to its contents so the caller can center it using a real width and
			// height.
			pack();
		}
	}
}
