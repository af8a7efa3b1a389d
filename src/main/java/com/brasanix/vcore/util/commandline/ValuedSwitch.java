package com.brasanix.vcore.util.commandline;

/**
 * Option de la ligne de commande suivie d'une valeur : "-nom valeur". La valeur est convertie
 * dans la classe donnee (Integer, Boolean, String...) ; absente, l'option prend sa valeur par
 * defaut.
 */
public class ValuedSwitch extends Switch
{
	/** Classe de la valeur. */
	protected Class<?>                         coValueType;

	/** Valeur quand l'option est absente de la ligne de commande. */
	protected Object                           coDefaultValue;

	/**
	 * @param pSName nom de l'option, sans le '-'
	 * @param pSDescription description de l'option
	 * @param poValueType classe de la valeur (une classe ayant valueOf(String), ou String)
	 * @param poDefaultValue valeur quand l'option est absente
	 */
	public ValuedSwitch(String pSName, String pSDescription, Class<?> poValueType, Object poDefaultValue)
	{
		super(pSName, pSDescription);
		this.coValueType    = poValueType;
		this.coDefaultValue = poDefaultValue;
	}

	/**
	 * @return la classe de la valeur
	 */
	public Class<?> getValueType()
	{
		return this.coValueType;
	}

	/**
	 * @return la valeur quand l'option est absente
	 */
	public Object getDefaultValue()
	{
		return this.coDefaultValue;
	}
} // end class
