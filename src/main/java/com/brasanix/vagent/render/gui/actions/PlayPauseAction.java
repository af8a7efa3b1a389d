/*
 * Toggles the scheduler between running and paused from a single action. A listener renames the
 * action and updates its descriptions whenever the execution mode changes, so every button bound
 * to it shows Play or Pause as appropriate. Starting from STOP first runs an optional init
 * sequence and aborts if that sequence fails. Any completed toggle re-enables the stop action.
 */
package com.brasanix.vagent.render.gui.actions;

import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ExecUnitEvent;
import com.brasanix.vagent.ISchedulerListener;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PlayPauseAction extends AbstractAction
{
	/**
	 * Optional; while it is null, starting from STOP goes straight to RUN with no initialization.
	 */
	private InitSequence coInitSequence;
	
	PlayPauseAction()
	{
		putValue(Action.NAME, "Play");
		putValue(Action.SHORT_DESCRIPTION, "D\ufffdmarre l'ex\ufffdcution");
		putValue(Action.LONG_DESCRIPTION, "D\ufffdmarre l'ex\ufffdcution de la simulation");
		putValue(Action.ACTION_COMMAND_KEY, "simulation_play_pause");
		
		// The labels follow the scheduler's reported mode rather than the click, so mode changes
		// made elsewhere, such as by the stop action, are reflected as well.
		Scheduler.getScheduler().addControlerListener(
			new ISchedulerListener()
			{
				public void stepBegun(SchedulerEvent poEvent) {}

				public void execUnitError(ExecUnitEvent event) {}
				public void stepEnded(SchedulerEvent poEvent) {}
				public void timeModeChanged(SchedulerEvent poEvent) {}
				
				public void executionChanged(SchedulerEvent poEvent)
				{
					switch (poEvent.getRunningMode())
					{
						case RUN:
							putValue(Action.NAME, "Pause");
							putValue(Action.SHORT_DESCRIPTION, "Stoppe l'ex\ufffdcution");
							putValue(Action.LONG_DESCRIPTION, "Stoppe l'ex\ufffdcution de la simulation");
							
							break;
						case PAUSE:
							putValue(Action.NAME, "Play");
							putValue(Action.SHORT_DESCRIPTION, "Reprend l'ex\ufffdcution");
							putValue(Action.LONG_DESCRIPTION, "Reprend l'ex\ufffdcution de la simulation");
							
							break;
						case STOP:
							putValue(Action.NAME, "Play");
							putValue(Action.SHORT_DESCRIPTION, "D\ufffdmarre l'ex\ufffdcution");
							putValue(Action.LONG_DESCRIPTION, "D\ufffdmarre l'ex\ufffdcution de la simulation");
							
							break;
					}
				}
			}
		);
	}

	public void setInitSequence(InitSequence poInitSequence)
	{
		coInitSequence = poInitSequence;
	}
	
	public void actionPerformed(ActionEvent poEvent)
	{
		Scheduler loScheduler = Scheduler.getScheduler();		
		
		// RUN becomes PAUSE; any other mode (PAUSE or STOP) becomes RUN.
		if (loScheduler.getRunningMode() == ERunningMode.RUN)
		{
			loScheduler.setRunningMode(ERunningMode.PAUSE);
		}
		else
		{
			if (coInitSequence != null)
			{
				// Initialization runs only from STOP, so resuming from PAUSE does not repeat it.
				if (loScheduler.getRunningMode() == ERunningMode.STOP)
				{
					coInitSequence.run();
					
					if (coInitSequence.hasFailed())
					{
						// An early return leaves the scheduler as it was and the stop action's
						// enabled state untouched.
						return;
					}
				}
			}
			
			loScheduler.setRunningMode(ERunningMode.RUN);
		}

		// Re-enables stop, which StopAction disables after a confirmed stop.
		Actions.getAction("simulation_stop").setEnabled(true);
	}
}
