package com.brasanix.vcore.util;

import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;
import com.brasanix.vcore.util.version.SoftwareVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base du programme principal : garde la version du logiciel et range la ligne de commande dans
 * la configuration.
 */
public abstract class AbstractMain
{
	/** Prefixe des cles des options de la ligne de commande. */
	private static final String                COMMANDLINE_KEY  = "/commandline/";

	/** Version du logiciel lance. */
	private static SoftwareVersion             coSoftwareInfo;

	/**
	 * @param poVersion la version du logiciel, rendue par getSoftwareInfo()
	 */
	protected AbstractMain(SoftwareVersion poVersion)
	{
		coSoftwareInfo = poVersion;
	}

	/**
	 * @return la version du logiciel lance
	 */
	public static SoftwareVersion getSoftwareInfo()
	{
		return coSoftwareInfo;
	}

	/**
	 * Lit la ligne de commande. Un mot "-nom" d'un Switch range true sous "/commandline/nom" ;
	 * "-nom valeur" d'un ValuedSwitch y range la valeur convertie dans sa classe. Chaque option
	 * absente prend sa valeur par defaut (false pour un Switch). Tous les autres mots, "cle=valeur"
	 * compris, sont gardes dans l'ordre (Configuration.getCommandLineExtraTokens()).
	 * @param paSArgs les mots de la ligne de commande
	 * @param paoSwitches les options reconnues
	 * @throws IllegalArgumentException si la valeur d'un ValuedSwitch manque ou ne se convertit pas
	 */
	protected void execute(String[] paSArgs, Switch[] paoSwitches)
	{
		List<String> loExtraTokens = new ArrayList<String>();
		Set<Switch>  loSeen        = new HashSet<Switch>();

		for( int i = 0; i < paSArgs.length; i++ )
		{ // Tokens

			Switch loSwitch = paSArgs[i].startsWith("-") ? findSwitch(paoSwitches, paSArgs[i].substring(1)) : null;
			if( loSwitch == null )
			{ // Extra token

				loExtraTokens.add(paSArgs[i]);
			} else if( loSwitch instanceof ValuedSwitch ) {

				if( ++i == paSArgs.length )
				{ // No value

					throw new IllegalArgumentException("Missing value after " + paSArgs[i - 1]);
				} // end if
				Configuration.set(COMMANDLINE_KEY + loSwitch.getName(), String.valueOf(toValue((ValuedSwitch) loSwitch, paSArgs[i])));
				loSeen.add(loSwitch);
			} else {

				Configuration.set(COMMANDLINE_KEY + loSwitch.getName(), true);
				loSeen.add(loSwitch);
			} // end if
		} // end for

		for( Switch loSwitch : paoSwitches )
		{ // Defaults

			if( !loSeen.contains(loSwitch) )
			{ // Absent

				Object loDefault = loSwitch instanceof ValuedSwitch ? ((ValuedSwitch) loSwitch).getDefaultValue() : Boolean.FALSE;
				Configuration.set(COMMANDLINE_KEY + loSwitch.getName(), String.valueOf(loDefault));
			} // end if
		} // end for

		Configuration.setCommandLineExtraTokens(loExtraTokens);
	}

	/**
	 * @param paoSwitches les options reconnues
	 * @param pSName un nom d'option
	 * @return l'option de ce nom, null si aucune
	 */
	private static Switch findSwitch(Switch[] paoSwitches, String pSName)
	{
		for( Switch loSwitch : paoSwitches )
		{ // Switches

			if( loSwitch.getName().equals(pSName) )
			{ // Found

				return loSwitch;
			} // end if
		} // end for
		return null;
	}

	/**
	 * Convertit le texte d'une valeur dans la classe de l'option, par sa methode valueOf(String).
	 * @param poSwitch l'option
	 * @param pSValue le texte de la valeur
	 * @return la valeur convertie
	 * @throws IllegalArgumentException si la conversion echoue
	 */
	private static Object toValue(ValuedSwitch poSwitch, String pSValue)
	{
		if( poSwitch.getValueType() == String.class )
		{ // Text

			return pSValue;
		} // end if

		try
		{ // Convert

			return poSwitch.getValueType().getMethod("valueOf", String.class).invoke(null, pSValue);
		} catch( Exception leException )
		{ // Bad value

			throw new IllegalArgumentException("Invalid value '" + pSValue + "' for -" + poSwitch.getName(), leException);
		} // end try catch
	}
} // end class
