package com.brasanix.vcore.util.version;

/**
 * Description de la version d'un composant.
 */
public interface IVersionDescriptor
{
	/**
	 * @return le nom du composant
	 */
	public String getName();

	/**
	 * @return la version du composant
	 */
	public Version getVersion();
} // end interface
