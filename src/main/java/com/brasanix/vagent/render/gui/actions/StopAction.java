/*
 * Stops the simulation after asking for confirmation. A running scheduler is paused while the
 * question is shown, so it does not advance during the dialog, and it is resumed if the user
 * declines. A confirmed stop sets STOP and disables this action until the play/pause action
 * re-enables it.
 */
package com.brasanix.vagent.render.gui.actions;

import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class StopAction extends AbstractAction
{
	StopAction()
	{
		putValue(Action.NAME, "Stop");
		putValue(Action.SHORT_DESCRIPTION, "Stoppe l'ex\ufffdcution");
		putValue(Action.LONG_DESCRIPTION, "Stoppe l'ex\ufffdcution de la simulation");
		putValue(Action.ACTION_COMMAND_KEY, "simulation_stop");
	}

	public void actionPerformed(ActionEvent poEvent)
	{
		Scheduler loScheduler = Scheduler.getScheduler();
		// Records whether this action did the pausing, so declining resumes only a run it paused
		// and leaves an already paused simulation paused.
		boolean	lbMustPause = loScheduler.getRunningMode() == ERunningMode.RUN;

		if (lbMustPause)
		{
			loScheduler.setRunningMode(ERunningMode.PAUSE);
		}
		
		// The modal dialog blocks until it is answered; closing it without choosing counts as
		// declining, because only YES stops the simulation.
		if (JOptionPane.showConfirmDialog(
			SwingUtilities.getWindowAncestor((Component)poEvent.getSource()),
			"Arr\ufffdter la simulation ?",
			"Confirmation",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE
		) == JOptionPane.YES_OPTION)
		{
			loScheduler.setRunningMode(ERunningMode.STOP);
			setEnabled(false);
		}
		else
		{
			if (lbMustPause)
			{
				loScheduler.setRunningMode(ERunningMode.RUN);
			}
		}
	}
}
