/*
 * Builds the main simulation frame, with a toolbar of the play/pause, stop and preferences actions
 * at the top, a status bar at the bottom and a render component that setViewports places in the
 * center. The constructor registers a scheduler listener that keeps the status bar's run mode,
 * time mode and elapsed time up to date as step and mode events arrive. Closing the window goes
 * through the stop action, and the frame is disposed only if the scheduler ends up in STOP.
 */
package com.brasanix.vagent.render.gui;

import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ETickMode;
import com.brasanix.vagent.ExecUnitEvent;
import com.brasanix.vagent.ISchedulerListener;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerEvent;
import com.brasanix.vagent.render.gui.actions.Actions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class DefaultWindow extends JFrame
{
	/**
	 * Status-bar labels, created in initialize and changed only by the scheduler listener, so each
	 * stays empty until its first matching event.
	 */
	JLabel coLabelTime = null;
	JLabel coLabelRunMode = null;
	JLabel coLabelTimeMode = null;
	
	/**
	 * Set by setViewports; it is null before that call and is reset to null when the container
	 * yields no compatible component.
	 */
	IRenderComponent coGfxComponent;
	JToolBar coToolBar;
	
	public DefaultWindow()
	{
		super("VAgent");
		initialize();
	}
	
	public DefaultWindow(String pSTitle)
	{
		super(pSTitle);
		initialize();
	}
	
	public DefaultWindow(GraphicsConfiguration poConfig)
	{
		super("VAgent", poConfig);
		initialize();
	}
	
	public DefaultWindow(String pSTitle, GraphicsConfiguration poConfig)
	{
		super(pSTitle, poConfig);
		initialize();
	}
	
	/**
	 * Shared by every constructor, so the layout, close handling and scheduler listener are set up
	 * once per window.
	 */
	private void initialize()
	{
		
		setSize(800, 600);
		// The close button alone must not close the frame; the window listener below decides
		// whether the frame is disposed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent poEvent)
				{
					Actions.getAction("simulation_stop").actionPerformed(
						new ActionEvent(DefaultWindow.this, 0, "stop")
					);

					// If the stop action leaves the scheduler in another mode, for example because
					// a confirmation was declined, the window stays open.
					if (Scheduler.getScheduler().getRunningMode() == ERunningMode.STOP) {
						dispose();
					}
				}
			}
		);
		
		coToolBar = new JToolBar();
		coToolBar.add(new JButton(Actions.getAction("simulation_play_pause")));
		coToolBar.add(new JButton(Actions.getAction("simulation_stop")));
		coToolBar.add(new JButton(Actions.getAction("simulation_prefs")));
		
		// One border instance is shared by all three labels; SeparatorBorder keeps no
		// per-component state, so this is sufficient.
		Border loBorder = new SeparatorBorder(4, 5, 4, 5);
		
		coLabelTime = new JLabel();
		coLabelTime.setBorder(loBorder);
		
		coLabelTimeMode = new JLabel();
		coLabelTimeMode.setBorder(loBorder);
		coLabelTimeMode.setOpaque(true);

		coLabelRunMode = new JLabel();
		coLabelRunMode.setBorder(loBorder);
		
		JPanel loStatusPanel = new JPanel();
		loStatusPanel.setBorder(new EmptyBorder(1, 1, 1, 1));
		loStatusPanel.setLayout(new BoxLayout(loStatusPanel, BoxLayout.LINE_AXIS));
		// The glue takes up the free width, pushing the three labels to the right edge in the
		// order run mode, time mode, time.
		loStatusPanel.add(Box.createHorizontalGlue());
		loStatusPanel.add(coLabelRunMode);
		loStatusPanel.add(coLabelTimeMode);
		loStatusPanel.add(coLabelTime);
		
		// Ajoute un controleur sur le scheduler pour mettre à jour la barre d'état..
		final Scheduler loScheduler = Scheduler.getScheduler();
		
		loScheduler.addControlerListener(
			new ISchedulerListener()
			{
				// The last seconds text shown, and the number of steps counted since the count was
				// last reset; together they give the fps figure.
				String cSLastLabel;
				int ciNbLoops;
				
				public void stepBegun(SchedulerEvent poEvent) { }

				public void execUnitError(ExecUnitEvent poEvent)
				{
					System.err.println(
						"Erreur fatale survenue dans l'unit\ufffd "+poEvent.getSource()+" :"
					);

					poEvent.getThrowable().printStackTrace();
				}
				
				public void stepEnded(SchedulerEvent poEvent)
				{
					ciNbLoops++;
					String lSLabel;

					// In real time the tick difference is divided by 1E9 and truncated to whole
					// seconds, e.g. 2_500_000_000 gives "2". The text changes only when that
					// second changes, and the count is then reset, so the fps is the number of
					// steps since the previous change.
					if (poEvent.getTickMode() == ETickMode.REAL_TIME)
					{
						lSLabel = String.valueOf((int)((
							(loScheduler.getCurrentTick() - loScheduler.getInitTick())
						)/1E9));
						
						if (!lSLabel.equals(cSLastLabel))
						{
							cSLastLabel = lSLabel;
							
							coLabelTime.setText(lSLabel +" s (~"+ciNbLoops+" fps)");
							ciNbLoops = 0;
						}
					}
					else
					{
						// In virtual time the seconds are wall-clock time since the scheduler's
						// start date, and the count is not reset here, so the fps is an average
						// since the count was last reset. For example, 300 steps after 10 s shows
						// "10 s (~30 fps)". Math.max keeps the divisor at 1 during second 0.
						int liSec =
							(int)((System.currentTimeMillis() -
							loScheduler.getStartDate().getTime())/1000.0);
						
						lSLabel = String.valueOf(liSec);
						
						if (!lSLabel.equals(cSLastLabel))
						{
							cSLastLabel = lSLabel;

							coLabelTime.setText(
								lSLabel + " s (~" + (int)(ciNbLoops/(double)Math.max(liSec, 1)) + " fps)"
							);
						}
					}
				}
				
				public void timeModeChanged(SchedulerEvent poEvent)
				{
					if (poEvent.getTickMode() == ETickMode.REAL_TIME)
					{
						coLabelTimeMode.setText("Temps r\ufffdel");
					}
					else
					{
						coLabelTimeMode.setText("Temps virtuel");
					}
				}
				
				public void executionChanged(SchedulerEvent poEvent)
				{
					// The switch has no default branch, so any other running mode leaves the
					// labels unchanged.
					switch (poEvent.getRunningMode())
					{
						case RUN:
							coLabelRunMode.setText("Ex\ufffdcution");
							break;
						case PAUSE:
							coLabelRunMode.setText("Pause");
							
							break;
						case STOP:
							coLabelRunMode.setText("Stop");
							// On STOP the time text is reset to a placeholder until steps resume,
							// and the next run counts its own steps.
							coLabelTime.setText("-- s (~--.--- fps)");
							cSLastLabel = null;
							ciNbLoops = 0;
							
							break;
					}
				}
			}
		);

		final Container loContentPane = getContentPane();
			// The toolbar goes NORTH and the status bar SOUTH, which leaves CENTER for the render
			// component added by setViewports.
			loContentPane.setLayout(new BorderLayout());
			loContentPane.add(coToolBar, BorderLayout.NORTH);
			loContentPane.add(loStatusPanel, BorderLayout.SOUTH);
		
		validate();
		repaint();
	}
	
	/**
	 * Asks the container for a component compatible with JComponent, hands the container to it and
	 * puts it in CENTER. The result must also be an AWT Component because of the cast. It returns
	 * false and adds nothing when no component is produced.
	 */
	public boolean setViewports(IViewportContainer poContainer)
	{
		coGfxComponent =
			poContainer.createCompatibleComponent(JComponent.class);

		if (coGfxComponent != null)
		{
			coGfxComponent.setViewports(poContainer);
			
			getContentPane().add((Component)coGfxComponent, BorderLayout.CENTER);
			validate();
			
			return true;
		}
		return false;
	}
	
	public IRenderComponent getRenderComponent()
	{
		return coGfxComponent;
	}
	
	public JToolBar getToolBar()
	{
		return coToolBar;
	}
	
	/**
	 * Draws a two-pixel etched separator on the left edge, a darker line followed by a brighter
	 * one. The left inset gets 2 extra pixels for them, so (4, 5, 4, 5) gives insets of top 4,
	 * left 7, bottom 4 and right 5.
	 */
	private class SeparatorBorder implements Border
	{
		private final Insets coMargins;
		
		SeparatorBorder(int piTop, int piLeft, int piBottom, int piRight)
		{
			coMargins = new Insets(
				piTop, piLeft + 2, piBottom, piRight
			);
		}
		
		public Insets getBorderInsets(Component pC)
		{
			return coMargins;
		}
	
		public boolean isBorderOpaque()
		{
			// Only two lines are painted, so the rest of the border area shows the component's own
			// background.
			return false;
		}

		public void paintBorder(Component pC,Graphics pG, 
			int pX, int pY, int pWidth, int pHeight)
		{
			pG.setColor(pC.getBackground().darker());
			pG.drawLine(pX, pY, pX, pY+pHeight);
			
			pG.setColor(pC.getBackground().brighter());
			pG.drawLine(pX+1, pY, pX+1, pY+pHeight);
		}
	}
}
