package com.brasanix.vagent.render.gui.actions;

import java.util.HashMap;

import javax.swing.Action;

/**
 * The simulation actions, one shared instance per command key, created on first use. Creating
 * them needs no display.
 */
public final class Actions
{
	private static final HashMap<String, Action> coActions = new HashMap<String, Action>();

	private Actions()
	{
	}

	/**
	 * @param pSKey "simulation_play_pause", "simulation_stop" or "simulation_prefs"
	 * @return the action of that command key, or null for another key
	 */
	public static synchronized Action getAction(String pSKey)
	{
		Action loAction = coActions.get(pSKey);

		if (loAction == null)
		{
			if ("simulation_play_pause".equals(pSKey))
			{
				loAction = new PlayPauseAction();
			}
			else if ("simulation_stop".equals(pSKey))
			{
				loAction = new StopAction();
			}
			else if ("simulation_prefs".equals(pSKey))
			{
				loAction = new PreferencesAction();
			} // end if

			if (loAction != null)
			{
				coActions.put(pSKey, loAction);
			} // end if
		} // end if

		return loAction;
	}
} // end class
