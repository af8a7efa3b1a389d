package com.brasanix.vcore.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textes des classes, lus dans le fichier "messages.properties" du paquetage de chaque classe.
 */
public final class Resources
{
	/** Nom des bundles, dans le paquetage de leur classe. */
	private static final String                BUNDLE_NAME      = "messages";

	/**
	 * Only static members.
	 */
	private Resources()
	{
	}

	/**
	 * @param poOwner la classe dont le paquetage porte le bundle
	 * @param pSKey la cle du texte
	 * @return le texte de la cle, ou la cle elle-meme si le bundle ou la cle manque
	 */
	public static String getString(Class<?> poOwner, String pSKey)
	{
		try
		{ // Bundle

			return ResourceBundle.getBundle(poOwner.getPackageName() + "." + BUNDLE_NAME, Locale.getDefault(), poOwner.getClassLoader()).getString(pSKey);
		} catch( MissingResourceException leMissing )
		{ // Missing

			return pSKey;
		} // end try catch
	}
} // end class
