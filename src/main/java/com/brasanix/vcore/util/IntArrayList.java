package com.brasanix.vcore.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Liste d'entiers primitifs (sans boxing), qui grandit a la demande.
 */
public class IntArrayList
{
	/** Valeurs ; seules les ciSize premieres sont dans la liste. */
	protected int[]                            caiValues        = new int[10];

	/** Nombre de valeurs dans la liste. */
	protected int                              ciSize           = 0;

	/**
	 * Cree une liste vide.
	 */
	public IntArrayList()
	{
	}

	/**
	 * Ajoute une valeur en fin de liste.
	 * @param piValue la valeur a ajouter
	 */
	public void add(int piValue)
	{
		if( this.ciSize == this.caiValues.length )
		{ // Full

			this.caiValues = Arrays.copyOf(this.caiValues, this.ciSize * 2);
		} // end if
		this.caiValues[this.ciSize++] = piValue;
	}

	/**
	 * @return true si la liste ne contient aucune valeur
	 */
	public boolean isEmpty()
	{
		return this.ciSize == 0;
	}

	/**
	 * @return le nombre de valeurs dans la liste
	 */
	public int size()
	{
		return this.ciSize;
	}

	/**
	 * @param piIndex position de la valeur, de 0 a size() - 1
	 * @return la valeur a cette position
	 * @throws IndexOutOfBoundsException si la position est hors de la liste
	 */
	public int get(int piIndex)
	{
		return this.caiValues[Objects.checkIndex(piIndex, this.ciSize)];
	}
} // end class
