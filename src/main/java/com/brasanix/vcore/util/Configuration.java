package com.brasanix.vcore.util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Configuration de l'application : des valeurs texte rangees sous des cles en forme de chemin
 * ("/user/scheduler/keyboard", "/commandline/pause").
 * <p>
 * Au premier usage, le fichier "configuration.xml" du repertoire de travail est lu s'il existe.
 * Ses elements reprennent le chemin de la cle, l'element racine n'en faisant pas partie :
 * <pre>
 * &lt;configuration&gt;&lt;user&gt;&lt;scheduler&gt;&lt;keyboard&gt;true&lt;/keyboard&gt;&lt;/scheduler&gt;&lt;/user&gt;&lt;/configuration&gt;
 * </pre>
 * donne "/user/scheduler/keyboard" = "true". Seuls les elements sans sous-element portent une
 * valeur (leur texte, sans les blancs autour). Les valeurs ne vivent qu'en memoire : set ne
 * reecrit pas le fichier.
 */
public final class Configuration
{
	/** Nom du fichier lu dans le repertoire de travail. */
	private static final String                FILE_NAME        = "configuration.xml";

	/** Valeurs texte, par cle. */
	private static final Map<String, String>   coValues         = new ConcurrentHashMap<String, String>();

	/** Mots de la ligne de commande qui ne sont pas des options, dans l'ordre. */
	private static volatile List<String>       coExtraTokens    = Collections.emptyList();

	// Loads the working directory's file on first use
	static
	{
		File loFile = new File(FILE_NAME);
		if( loFile.exists() )
		{ // Load

			try
			{ // Read

				load(loFile);
			} catch( Exception leException )
			{ // Unreadable: the program goes on with the callers' defaults

				System.err.println("Avertissement : " + loFile.getAbsolutePath() + " illisible - " + leException.getMessage());
			} // end try catch
		} // end if
	}

	/**
	 * Only static members.
	 */
	private Configuration()
	{
	}

	/**
	 * Lit un fichier de configuration et ajoute ses valeurs (elles remplacent celles des memes cles).
	 * @param poFile le fichier XML
	 * @throws IOException si le fichier ne peut etre lu
	 * @throws SAXException si le fichier n'est pas du XML bien forme
	 * @throws ParserConfigurationException si aucun parseur XML n'est disponible
	 */
	static void load(File poFile) throws IOException, SAXException, ParserConfigurationException
	{
		Element loRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(poFile).getDocumentElement();
		load(loRoot, "");
	}

	/**
	 * Range le texte des elements sans sous-element sous leur chemin.
	 * @param poElement l'element lu
	 * @param pSPath chemin de l'element ("" pour la racine)
	 */
	private static void load(Element poElement, String pSPath)
	{
		boolean lbLeaf = true;
		for( Node loChild = poElement.getFirstChild(); loChild != null; loChild = loChild.getNextSibling() )
		{ // Children

			if( loChild.getNodeType() == Node.ELEMENT_NODE )
			{ // Sub element

				lbLeaf = false;
				load((Element) loChild, pSPath + "/" + ((Element) loChild).getTagName());
			} // end if
		} // end for

		if( lbLeaf && !pSPath.isEmpty() )
		{ // Value

			coValues.put(pSPath, poElement.getTextContent().trim());
		} // end if
	}

	/**
	 * @param pSKey la cle
	 * @return la valeur entiere de la cle, 0 si elle n'existe pas
	 */
	public static int getInt(String pSKey)
	{
		return getInt(pSKey, 0);
	}

	/**
	 * @param pSKey la cle
	 * @param piDefault valeur rendue si la cle n'existe pas
	 * @return la valeur entiere de la cle
	 * @throws NumberFormatException si la valeur n'est pas un entier
	 */
	public static int getInt(String pSKey, int piDefault)
	{
		String lSValue = coValues.get(pSKey);
		return lSValue == null ? piDefault : Integer.parseInt(lSValue.trim());
	}

	/**
	 * @param pSKey la cle
	 * @return la valeur booleenne de la cle ("true" sans casse), false si elle n'existe pas
	 */
	public static boolean getBoolean(String pSKey)
	{
		return getBoolean(pSKey, false);
	}

	/**
	 * @param pSKey la cle
	 * @param pbDefault valeur rendue si la cle n'existe pas
	 * @return true si la valeur de la cle est "true" (sans casse), false pour tout autre texte
	 */
	public static boolean getBoolean(String pSKey, boolean pbDefault)
	{
		String lSValue = coValues.get(pSKey);
		return lSValue == null ? pbDefault : Boolean.parseBoolean(lSValue.trim());
	}

	/**
	 * @param pSKey la cle
	 * @return le texte de la cle, null si elle n'existe pas
	 */
	public static String getString(String pSKey)
	{
		return getString(pSKey, null);
	}

	/**
	 * @param pSKey la cle
	 * @param pSDefault valeur rendue si la cle n'existe pas
	 * @return le texte de la cle (celui d'un entier ou d'un booleen range par set)
	 */
	public static String getString(String pSKey, String pSDefault)
	{
		String lSValue = coValues.get(pSKey);
		return lSValue == null ? pSDefault : lSValue;
	}

	/**
	 * Range un entier, en memoire seulement.
	 * @param pSKey la cle
	 * @param piValue la valeur
	 */
	public static void set(String pSKey, int piValue)
	{
		set(pSKey, String.valueOf(piValue));
	}

	/**
	 * Range un booleen, en memoire seulement.
	 * @param pSKey la cle
	 * @param pbValue la valeur
	 */
	public static void set(String pSKey, boolean pbValue)
	{
		set(pSKey, String.valueOf(pbValue));
	}

	/**
	 * Range un texte, en memoire seulement.
	 * @param pSKey la cle
	 * @param pSValue la valeur
	 */
	static void set(String pSKey, String pSValue)
	{
		coValues.put(pSKey, pSValue);
	}

	/**
	 * @return les mots de la ligne de commande qui ne sont pas des options, dans l'ordre (vide,
	 * jamais null)
	 */
	public static List<String> getCommandLineExtraTokens()
	{
		return coExtraTokens;
	}

	/**
	 * @param poTokens les mots de la ligne de commande qui ne sont pas des options
	 */
	static void setCommandLineExtraTokens(List<String> poTokens)
	{
		coExtraTokens = Collections.unmodifiableList(poTokens);
	}
} // end class
