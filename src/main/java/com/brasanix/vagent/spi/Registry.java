package com.brasanix.vagent.spi;

import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.gui.IRenderComponent;
import com.brasanix.vagent.render.gui.StreamTextComponent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the scene viewports ("Text", "2D") and of the render components, with the
 * technologies they use. A technology is available when a render component supports it.
 */
public final class Registry
{
	private static final Registry coRegistry = new Registry();

	private final List<ISceneViewportDescriptor> coViewportDescriptors;
	/** Render component classes, each with the technologies it supports. */
	private final Map<Class<?>, String[]> coRenderComponents = new LinkedHashMap<Class<?>, String[]>();

	private Registry()
	{
		coViewportDescriptors = Arrays.<ISceneViewportDescriptor>asList(
			new ViewportStreamTextDescriptor(),
			new Viewport2DDescriptor()
		);

		coRenderComponents.put(StreamTextComponent.class, new String[] { "GenericText" });
	}

	/**
	 * @return the registry
	 */
	public static Registry getRegistry()
	{
		return coRegistry;
	}

	/**
	 * @param pSType a viewport type, e.g. "Text"
	 * @return a new viewport of that type, or null when none is registered
	 */
	public ISceneViewport createSceneViewport(String pSType)
	{
		for (ISceneViewportDescriptor loDescriptor : coViewportDescriptors)
		{
			if (loDescriptor.getType().equals(pSType))
			{
				return (ISceneViewport) newInstance(loDescriptor.getPluginClass());
			} // end if
		} // end for

		return null;
	}

	/**
	 * @param poViewport a viewport
	 * @return the technologies of its descriptor, or null when no descriptor has its class
	 */
	public String[] getTechnologies(ISceneViewport poViewport)
	{
		for (ISceneViewportDescriptor loDescriptor : coViewportDescriptors)
		{
			if (loDescriptor.getPluginClass() == poViewport.getClass())
			{
				return loDescriptor.getTechnologies();
			} // end if
		} // end for

		return null;
	}

	/**
	 * @param pSTechnology a technology name, e.g. "GenericText"
	 * @return true when a render component supports it
	 */
	public boolean isTechnologyAvailable(String pSTechnology)
	{
		for (String[] laSTechnologies : coRenderComponents.values())
		{
			if (Arrays.asList(laSTechnologies).contains(pSTechnology))
			{
				return true;
			} // end if
		} // end for

		return false;
	}

	/**
	 * @param poBase class the component must be assignable to
	 * @param paSTechnologies technologies the component must all support
	 * @return a new render component, or null when none fits
	 */
	public IRenderComponent createRenderComponent(Class<?> poBase, String[] paSTechnologies)
	{
		for (Map.Entry<Class<?>, String[]> loEntry : coRenderComponents.entrySet())
		{
			if (poBase.isAssignableFrom(loEntry.getKey()) &&
				Arrays.asList(loEntry.getValue()).containsAll(Arrays.asList(paSTechnologies)))
			{
				return (IRenderComponent) newInstance(loEntry.getKey());
			} // end if
		} // end for

		return null;
	}

	/**
	 * @param poClass a plugin class of this library
	 * @return a new instance made with its constructor without arguments
	 */
	private static Object newInstance(Class<?> poClass)
	{
		try
		{
			return poClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException le)
		{
			// Only classes of this library are registered, all with a public constructor.
			throw new IllegalStateException("Cannot create " + poClass.getName(), le);
		} // end try catch
	}
} // end class
