package com.brasanix.vcore.util.version;

/**
 * Numero de version ("1.2.0") et numero de build.
 */
public class Version
{
	/** Composants du numero de version. */
	protected int[]                            caiNumbers;

	/** Numero de build. */
	protected int                              ciBuildNumber    = 0;

	/**
	 * @param paiNumbers composants du numero de version, du plus significatif au moins significatif
	 * @param piBuildNumber numero de build
	 */
	public Version(int[] paiNumbers, int piBuildNumber)
	{
		this.caiNumbers    = paiNumbers;
		this.ciBuildNumber = piBuildNumber;
	}

	/**
	 * @param paiNumbers composants du numero de version
	 */
	public Version(int[] paiNumbers)
	{
		this(paiNumbers, 0);
	}

	/**
	 * @return la version sous la forme "1.2.0"
	 */
	public String getVersion()
	{
		StringBuffer lSVersion = new StringBuffer();
		for( int i = 0; i < this.caiNumbers.length; i++ )
		{ // Numbers

			if( i > 0 )
			{ // Separator

				lSVersion.append('.');
			} // end if
			lSVersion.append(this.caiNumbers[i]);
		} // end for
		return lSVersion.toString();
	}

	/**
	 * @return le numero de build
	 */
	public int getBuildNumber()
	{
		return this.ciBuildNumber;
	}
} // end class
