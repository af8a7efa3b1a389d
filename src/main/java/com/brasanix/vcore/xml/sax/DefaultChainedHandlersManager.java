package com.brasanix.vcore.xml.sax;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ContentHandler SAX qui transmet les evenements au ChainedHandler courant : d'abord le handler
 * racine, puis chaque sous-handler lance par startSubParse jusqu'a ce qu'il appelle endDocument().
 */
public class DefaultChainedHandlersManager extends DefaultHandler
{
	/** Handlers en cours, le courant en tete. */
	private final Deque<ChainedHandler>        coHandlers       = new ArrayDeque<ChainedHandler>();

	/**
	 * @param poRoot le handler qui recoit le document
	 */
	public DefaultChainedHandlersManager(ChainedHandler poRoot)
	{
		poRoot.coManager = this;
		this.coHandlers.push(poRoot);
	}

	/**
	 * Rend courant un sous-handler et lui donne l'element qui le lance.
	 * @param poSubHandler le sous-handler
	 * @param pSUri URI d'espace de noms de l'element
	 * @param pSLocalName nom local de l'element
	 * @param pSName nom qualifie de l'element
	 * @param poAttributes attributs de l'element
	 * @throws SAXException levee par le sous-handler
	 */
	void startSubParse(ChainedHandler poSubHandler, String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException
	{
		poSubHandler.coManager = this;
		this.coHandlers.push(poSubHandler);
		poSubHandler.startElement(pSUri, pSLocalName, pSName, poAttributes);
	}

	/**
	 * Termine la lecture du handler courant ; son parent redevient courant et recoit endOfSubParse.
	 * @param poHandler le handler qui termine (ignore s'il n'est pas le courant)
	 * @throws SAXException levee par le parent
	 */
	void endSubParse(ChainedHandler poHandler) throws SAXException
	{
		if( this.coHandlers.peek() != poHandler )
		{ // Already ended

			return;
		} // end if
		this.coHandlers.pop();

		ChainedHandler loParent = this.coHandlers.peek();
		if( loParent != null )
		{ // Back to the parent

			loParent.endOfSubParse(poHandler);
		} // end if
	}

	/**
	 * Fin reelle du document : termine le handler courant, s'il en reste un (le handler racine
	 * a pu se terminer lui-meme sur son element fermant).
	 */
	@Override
	public void endDocument() throws SAXException
	{
		ChainedHandler loCurrent = this.coHandlers.peek();
		if( loCurrent != null )
		{ // Forward

			loCurrent.endDocument();
		} // end if
	}

	@Override
	public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException
	{
		ChainedHandler loCurrent = this.coHandlers.peek();
		if( loCurrent != null )
		{ // Forward

			loCurrent.startElement(pSUri, pSLocalName, pSName, poAttributes);
		} // end if
	}

	@Override
	public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
	{
		ChainedHandler loCurrent = this.coHandlers.peek();
		if( loCurrent != null )
		{ // Forward

			loCurrent.endElement(pSUri, pSLocalName, pSName);
		} // end if
	}

	@Override
	public void characters(char[] pacText, int piStart, int piLength) throws SAXException
	{
		ChainedHandler loCurrent = this.coHandlers.peek();
		if( loCurrent != null )
		{ // Forward

			loCurrent.characters(pacText, piStart, piLength);
		} // end if
	}
} // end class
