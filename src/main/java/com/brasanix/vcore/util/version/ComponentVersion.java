package com.brasanix.vcore.util.version;

import java.util.Map;

/**
 * Version d'un composant (plugin) : identifiant, nom, version et proprietes descriptives.
 */
public class ComponentVersion implements IVersionDescriptor
{
	protected String                           cSId;
	protected String                           cSName;
	protected Version                          coVersion;

	/** Proprietes (COPYRIGHT_SHORT, DESCRIPTION, AUTHORS...). */
	protected Map<String, Object>              coProperties;

	/**
	 * @param pSId identifiant du composant
	 * @param pSName nom du composant
	 * @param poVersion version du composant
	 * @param poProperties proprietes descriptives
	 */
	public ComponentVersion(String pSId, String pSName, Version poVersion, Map<String, Object> poProperties)
	{
		this.cSId         = pSId;
		this.cSName       = pSName;
		this.coVersion    = poVersion;
		this.coProperties = poProperties;
	}

	@Override
	public String getName()
	{
		return this.cSName;
	}

	@Override
	public Version getVersion()
	{
		return this.coVersion;
	}
} // end class
