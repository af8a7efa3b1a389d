package com.brasanix.vcore.io;

import java.io.File;

/**
 * Trouve le fichier qui correspond au chemin d'une ressource. Singleton.
 */
public final class ResourceResolver
{
	/** L'instance unique. */
	private static final ResourceResolver      coInstance       = new ResourceResolver();

	/**
	 * Use getInstance().
	 */
	private ResourceResolver()
	{
	}

	/**
	 * @return l'instance unique
	 */
	public static ResourceResolver getInstance()
	{
		return coInstance;
	}

	/**
	 * @param pSPath chemin de la ressource, absolu ou relatif au repertoire de travail
	 * @return le fichier de ce chemin (egal a new File(pSPath))
	 */
	public File resolveResourceFile(String pSPath)
	{
		return new File(pSPath);
	}
} // end class
