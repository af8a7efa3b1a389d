package com.brasanix.vcore.io;

import java.io.File;

/**
 * Outils sur les chemins de fichiers.
 */
public final class FileToolkit
{
	/**
	 * Only static members.
	 */
	private FileToolkit()
	{
	}

	/**
	 * @param pSPath un chemin de fichier
	 * @return l'extension du nom de fichier, sans le point ("examples/a.xml" donne "xml"), ""
	 * s'il n'en a pas
	 */
	public static String getExtension(String pSPath)
	{
		String lSName = new File(pSPath).getName();
		int    liDot  = lSName.lastIndexOf('.');
		return liDot == -1 ? "" : lSName.substring(liDot + 1);
	}
} // end class
