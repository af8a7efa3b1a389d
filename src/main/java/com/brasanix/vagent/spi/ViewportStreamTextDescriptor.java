/*
 * Describes the text stream scene viewport as a plugin, with the same structure as the 2D
 * descriptor but a different type constant, required technology, implementation class and version
 * identifier. All metadata is fixed when the constructor runs. The constructor is package-private,
 * so only code in this package can create a descriptor.
 */
package com.brasanix.vagent.spi;

import com.brasanix.vagent.render.text.ViewportStreamText;
import com.brasanix.vcore.util.version.ComponentVersion;
import com.brasanix.vcore.util.version.IVersionDescriptor;
import com.brasanix.vcore.util.version.Version;

import java.util.HashMap;

/***
 * Descriptor provider of "text stream" scene viewport plugins.
 */
public class ViewportStreamTextDescriptor implements ISceneViewportDescriptor
{
	/** Viewport type. */
	public final static String VIEWPORT_TYPE = "Text";
	
	/**
	 * The array holds one entry, and the same instance is shared by every getTechnologies call.
	 */
	private final static String[] REQUIRED_TECHNOS = { "GenericText"};
	
	/** Version info. */
	private ComponentVersion coVersionDescriptor;

	/**
	 * Create a descriptor.
	 */
	ViewportStreamTextDescriptor()
	{
	   HashMap<String, Object> oProperties = new HashMap<>();
	   
	   oProperties.put("COPYRIGHT_SHORT", "(c) Acmevis 2007 - Tous droits r\ufffdserv\ufffds");
	   oProperties.put("DESCRIPTION_SHORT", "Gestionnaire de sc\ufffdne Texte.");
	   // The long description is a two-element array rather than one string.
	   oProperties.put("DESCRIPTION", new String[] {
	         "Gestionnaire de sc\ufffdne Texte.",
	         "G\ufffdre l'affichage de textes de repr\ufffdsentation d'objets."});
	   oProperties.put("PLUGIN_NAME", VIEWPORT_TYPE);
	   oProperties.put("AUTHORS", "Paul BERNARD");
      oProperties.put("VENDOR_NAME", "Acmevis");
	   // Version 0.1.0
	   this.coVersionDescriptor = new ComponentVersion("brasanix#vagent.renderer.Text", "renderer.Text", new Version(new int[] {0, 1, 0}), oProperties);
	}

	public String getName()
	{
		return VIEWPORT_TYPE;
	}

	@Override
	public String getType()
	{
		return VIEWPORT_TYPE;
	}
	
	@Override
	public String[] getTechnologies()
	{
		return REQUIRED_TECHNOS;
	}

	@Override
	public Class<?> getPluginClass()
	{
		// Returns the class itself and never an instance.
		return ViewportStreamText.class;
	}
	
	/**
	 * Returns the descriptor built in the constructor, so repeated calls give the same object.
	 */
	public IVersionDescriptor getVersionInfos()
	{
		return coVersionDescriptor;
	}
}
