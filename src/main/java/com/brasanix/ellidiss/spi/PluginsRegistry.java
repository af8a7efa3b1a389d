package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Singleton that creates the plugins of the program by interface and type name. It reads its
 * catalogue by itself from the list plugins.txt of this package: one plugin per line,
 * "interface ; type name ; class", with a fourth field "; extension" for parsers. Blank lines
 * and lines starting with '#' are skipped.
 */
public final class PluginsRegistry
{
	/**
	 * Resource holding the list, relative to this class.
	 */
	private static final String	PLUGINS_LIST	= "plugins.txt";

	/**
	 * Eager singleton: the list is read when the class is loaded.
	 */
	private static final PluginsRegistry coInstance = new PluginsRegistry();

	/**
	 * The plugins of the list, in list order.
	 */
	private final ArrayList<PluginDescriptor> coPlugins = new ArrayList<PluginDescriptor>();

	/**
	 * @return the registry.
	 */
	public static PluginsRegistry getInstance()
	{
		return coInstance;
	} // end getInstance()

	/**
	 * Reads the list.
	 */
	private PluginsRegistry()
	{
		InputStream loStream = PluginsRegistry.class.getResourceAsStream(PLUGINS_LIST);
		if (loStream == null)
			throw new IllegalStateException("Plugins list not found : " + PLUGINS_LIST);

		try (BufferedReader loReader = new BufferedReader(new InputStreamReader(loStream, StandardCharsets.UTF_8)))
		{
			String lSLine;
			int liLine = 0;
			while ((lSLine = loReader.readLine()) != null)
			{
				liLine++;
				lSLine = lSLine.trim();
				if (lSLine.isEmpty() || lSLine.startsWith("#"))
					continue;

				String[] laSFields = lSLine.split(";");
				if (laSFields.length < 3 || laSFields.length > 4)
					throw new IllegalStateException(PLUGINS_LIST + ":" + liLine + " : expected 'interface ; name ; class [; extension]'");

				this.coPlugins.add(new PluginDescriptor(
						laSFields[0].trim(),
						laSFields[1].trim(),
						laSFields[2].trim(),
						(laSFields.length == 4) ? laSFields[3].trim() : null));
			} // end while
		}
		catch (IOException leIO)
		{
			throw new IllegalStateException("Plugins list cannot be read : " + PLUGINS_LIST, leIO);
		} // end try catch
	} // end CTor

	/**
	 * Create the plugin listed under an interface and a type name. The name is compared without
	 * case; the plugin's descriptor keeps the name as the list writes it. The result is not
	 * checked against the interface: the list decides (OneItem, a dequeue protocol, is listed
	 * under IEntity because the in ports ask for it there).
	 * @param poType : the interface the plugin is listed under
	 * @param pSName : the type name
	 * @return a new plugin, null when no plugin of that name is listed under the interface.
	 */
	@SuppressWarnings("unchecked")
	public <T> T newInstance(Class<T> poType, String pSName)
	{
		if (pSName == null)
			return null;
		for (PluginDescriptor loPlugin : this.coPlugins)
		{
			if (loPlugin.cSInterface.equals(poType.getName()) && loPlugin.cSName.equalsIgnoreCase(pSName))
				return (T) loPlugin.create();
		} // end for
		return null;
	} // end newInstance

	/**
	 * Create the plugin listed under an interface for a file extension (parsers).
	 * @param poType : the interface the plugin is listed under
	 * @param pSExtension : the file extension, with or without its leading dot, any case
	 * @return a new plugin, null when none is listed for that extension.
	 */
	@SuppressWarnings("unchecked")
	public <T> T newInstanceByExtension(Class<T> poType, String pSExtension)
	{
		if (pSExtension == null)
			return null;
		String lSExtension = pSExtension.startsWith(".") ? pSExtension.substring(1) : pSExtension;
		for (PluginDescriptor loPlugin : this.coPlugins)
		{
			if (loPlugin.cSInterface.equals(poType.getName()) && lSExtension.equalsIgnoreCase(loPlugin.cSExtension))
				return (T) loPlugin.create();
		} // end for
		return null;
	} // end newInstanceByExtension

	/**
	 * One line of the list. Each plugin created from it gets it as its descriptor.
	 */
	private static final class PluginDescriptor implements IPluginDescriptor
	{
		private final String	cSInterface;
		private final String	cSName;
		private final String	cSClass;
		private final String	cSExtension;

		/**
		 * Loaded on the first creation, so listing a class does not load it.
		 */
		private Constructor<?>	coConstructor = null;

		PluginDescriptor(String pSInterface, String pSName, String pSClass, String pSExtension)
		{
			this.cSInterface = pSInterface;
			this.cSName = pSName;
			this.cSClass = pSClass;
			this.cSExtension = pSExtension;
		} // end CTor

		/**
		 * @return the type name as the list writes it.
		 */
		@Override
		public String getName()
		{
			return this.cSName;
		}

		@Override
		public Class<?> getPluginClass()
		{
			try
			{
				return Class.forName(this.cSClass);
			}
			catch (ClassNotFoundException leClass)
			{
				throw new IllegalStateException("Plugin '" + this.cSName + "' : class not found " + this.cSClass, leClass);
			} // end try catch
		}

		/**
		 * Create a plugin through its (IPluginDescriptor) constructor. A listed plugin that cannot
		 * be created is a fault of the list or of the class, reported unchecked.
		 * @return the new plugin.
		 */
		synchronized Object create()
		{
			try
			{
				if (this.coConstructor == null)
					this.coConstructor = getPluginClass().getConstructor(IPluginDescriptor.class);
				return this.coConstructor.newInstance(this);
			}
			catch (ReflectiveOperationException leReflect)
			{
				throw new IllegalStateException("Plugin '" + this.cSName + "' cannot be created from " + this.cSClass, leReflect);
			} // end try catch
		} // end create
	} // end class PluginDescriptor
} // end class
