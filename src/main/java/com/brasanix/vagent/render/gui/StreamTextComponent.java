package com.brasanix.vagent.render.gui;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerAdapter;
import com.brasanix.vagent.SchedulerEvent;
import com.brasanix.vagent.render.ISceneViewport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Text component: once per scheduler step, after the step's units, it renders the viewports of
 * its container on a stream, through a Writer that is flushed after each pass and never closed.
 */
public class StreamTextComponent implements IRenderComponent
{
	private volatile Writer coWriter;
	private volatile IViewportContainer coContainer;
	private boolean cbListening;

	/**
	 * Creates a component with no stream: nothing is written until setStream.
	 */
	public StreamTextComponent()
	{
	}

	/**
	 * @param poStream stream written from the next pass on, e.g. System.out
	 */
	public void setStream(OutputStream poStream)
	{
		coWriter = new OutputStreamWriter(poStream);
	}

	/**
	 * Shows the viewports of the container; the first call starts the passes on stepEnded.
	 */
	public synchronized void setViewports(IViewportContainer poContainer)
	{
		coContainer = poContainer;

		if (!cbListening)
		{
			cbListening = true;

			Scheduler.getScheduler().addControlerListener(
				new SchedulerAdapter()
				{
					public void stepEnded(SchedulerEvent poEvent)
					{
						render();
					}
				}
			);
		} // end if
	}

	/**
	 * Renders every viewport, back to front, on the writer, then flushes it.
	 */
	private void render()
	{
		final Writer loWriter = coWriter;
		IViewportContainer loContainer = coContainer;

		if (loWriter == null || loContainer == null)
		{
			return;
		} // end if

		IRenderContext loContext =
			new IRenderContext()
			{
				public Object getGraphics()
				{
					return loWriter;
				}
			};

		for (ISceneViewport loViewport : loContainer.getViewports())
		{
			loViewport.render(loContext);
		} // end for

		try
		{
			loWriter.flush();
		}
		catch (IOException le)
		{
			// A stream that fails is left as it is; the next pass tries again.
		} // end try catch
	}
} // end class
