package com.brasanix.vcore.util.commandline;

/**
 * Option de la ligne de commande ecrite "-nom". Sans valeur, elle vaut true quand elle est
 * presente et false sinon ; sa valeur est gardee sous la cle "/commandline/nom" de la
 * configuration.
 */
public class Switch
{
	/** Nom de l'option, sans le '-'. */
	protected String                           cSName;

	/** Description de l'option. */
	protected String                           cSDescription;

	/**
	 * @param pSName nom de l'option, sans le '-'
	 * @param pSDescription description de l'option
	 */
	public Switch(String pSName, String pSDescription)
	{
		this.cSName        = pSName;
		this.cSDescription = pSDescription;
	}

	/**
	 * @return le nom de l'option, sans le '-'
	 */
	public String getName()
	{
		return this.cSName;
	}
} // end class
