/*
 * Builds a scene of two renderable objects and shows it through a "Text" viewport held in a
 * container. A stream text component, created through the registry, writes to a byte buffer. The
 * shared scheduler then runs three steps with one unit. The expected buffer shows that each step
 * writes only the Text renderings, in scene order, after that step's unit has run, because each
 * line carries the unit's run count.
 */
package com.brasanix.vagent.render.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ERunningStatus;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vagent.Scene;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerTest;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.spi.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/**
 * The console text output, wired as Main wires it.
 */
class StreamTextComponentTest
{
	/** A rendering of the type that writes its text and the number of unit runs so far. */
	private static IRendering rendering(IRenderableObject poObject, String pSType, String pSText, AtomicInteger poUnitRuns)
	{
		// Each render writes to the writer that the context's getGraphics returns, which the
		// assertion below expects to end up in the buffer given to setStream.
		return new IRendering()
		{
			public String getType()
			{
				return pSType;
			}

			public IRenderableObject getObject()
			{
				return poObject;
			}

			public void render(IRenderContext poContext)
			{
				try
				{
					((Writer) poContext.getGraphics()).write(pSText + poUnitRuns.get() + "\n");
				}
				catch (IOException le)
				{
					// The checked IOException is rethrown unchecked because render declares none.
					throw new UncheckedIOException(le);
				} // end try catch
			}
		};
	}

	@Test
	void textRenderingsReachTheStreamOncePerStepAfterTheUnits() throws Exception
	{
		Scheduler loScheduler = Scheduler.getScheduler();
		AtomicInteger loUnitRuns = new AtomicInteger();
		Scene loScene = new Scene();
		DefaultRenderable<String> loA = new DefaultRenderable<>("a");
		loA.attachRendering(rendering(loA, "Text", "A", loUnitRuns));
		DefaultRenderable<String> loB = new DefaultRenderable<>("b");
		// This "2D" rendering must not write: "X" is absent from the expected text, so only
		// renderings of type Text reach the stream.
		loB.attachRendering(rendering(loB, "2D", "X", loUnitRuns));
		loB.attachRendering(rendering(loB, "Text", "B", loUnitRuns));
		loScene.add(loA);
		loScene.add(loB);

		Registry loRegistry = Registry.getRegistry();
		ISceneViewport loViewport = loRegistry.createSceneViewport("Text");
		loViewport.setScene(loScene);
		ViewportContainer loContainer = new ViewportContainer();
		assertTrue(loContainer.addViewportToBack(loViewport));
		// With only a text viewport in it, the container creates no compatible JComponent.
		assertNull(loContainer.createCompatibleComponent(JComponent.class));
		// The class is loaded by name and its setStream is called by reflection, so the test
		// refers to the component only as an IRenderComponent.
		Class<?> loClass = Class.forName("com.brasanix.vagent.render.gui.StreamTextComponent");
		IRenderComponent loComponent = loRegistry.createRenderComponent(loClass, new String[] { "GenericText" });
		ByteArrayOutputStream loOut = new ByteArrayOutputStream();
		loClass.getMethod("setStream", OutputStream.class).invoke(loComponent, loOut);
		loComponent.setViewports(loContainer);

		ExecUnit loUnit = new ExecUnit()
		{
			public void run()
			{
				// Pausing inside the third run makes the third step the last one, so each text
				// rendering writes exactly three lines, counts 1 to 3.
				if (loUnitRuns.incrementAndGet() == 3)
				{
					loScheduler.setRunningMode(ERunningMode.PAUSE);
				} // end if
			}
		};
		loUnit.setSuspended(false);

		try
		{
			loScheduler.setRunningMode(ERunningMode.RUN);
			SchedulerTest.awaitStatus(ERunningStatus.PAUSING);
			assertEquals("A1\nB1\nA2\nB2\nA3\nB3\n", loOut.toString());
		}
		finally
		{
			// The unit is suspended and the scene cleared before the stop, so neither is left on
			// the scheduler singleton for later tests.
			loUnit.setSuspended(true);
			loScene.clear();
			loScheduler.setRunningMode(ERunningMode.STOP);
			loScheduler.waitForStop();
		} // end try finally
	}
}
