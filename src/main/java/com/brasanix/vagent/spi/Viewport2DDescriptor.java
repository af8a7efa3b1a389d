package com.brasanix.vagent.spi;

import com.brasanix.vagent.render.r2d.Viewport2D;
import com.brasanix.vcore.util.version.ComponentVersion;
import com.brasanix.vcore.util.version.IVersionDescriptor;
import com.brasanix.vcore.util.version.Version;

import java.util.HashMap;

/***
 * Descriptor provider of "2D" scene viewport plugins.
 */
public class Viewport2DDescriptor implements ISceneViewportDescriptor
{
	/** Viewport type. */
	public final static String VIEWPORT_TYPE = "2D";
	
	/**
	 * getTechnologies returns this same array instance on every call.
	 */
	private final static String[] REQUIRED_TECHNOS = { "Java2D"};
	
	/** Version info. */
	private ComponentVersion coVersionDescriptor;

	/**
	 * Create a descriptor.
	 */
	Viewport2DDescriptor()
	{
	   HashMap<String, Object> oProperties = new HashMap<>();
	   
	   oProperties.put("COPYRIGHT_SHORT", "(c) Acmevis 2007 - Tous droits r\ufffdserv\ufffds");
	   oProperties.put("DESCRIPTION_SHORT", "Gestionnaire de sc\ufffdne 2D.");
	   // DESCRIPTION maps to a two-line String array, while every other key maps to a single
	   // String.
	   oProperties.put("DESCRIPTION", new String[] {
	         "Gestionnaire de sc\ufffdne 2D.",
	         "G\ufffdre l'affichage d'objets 2D sur une surface."});
	   oProperties.put("PLUGIN_NAME", VIEWPORT_TYPE);
	   oProperties.put("AUTHORS", "Paul BERNARD");
      oProperties.put("VENDOR_NAME", "Acmevis");
	   // Version 0.1.0
	   this.coVersionDescriptor = new ComponentVersion("brasanix#vagent.renderer.2D", "renderer.2D", new Version(new int[] {0, 1, 0}), oProperties);
	}

	/**
	 * Name and type are the same constant, which is also stored as the PLUGIN_NAME property.
	 */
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
		return Viewport2D.class;
	}
	
	public IVersionDescriptor getVersionInfos()
	{
		return coVersionDescriptor;
	}
}
