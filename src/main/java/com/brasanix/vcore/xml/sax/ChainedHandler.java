package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler SAX d'une partie d'un document, enchaine par un DefaultChainedHandlersManager.
 * <p>
 * Le handler courant recoit les evenements SAX. Il confie un element et tout son contenu a un
 * sous-handler par startSubParse ; le sous-handler appelle endDocument() sur son propre element
 * fermant, ce qui rend la main a son parent, prevenu par endOfSubParse.
 */
public abstract class ChainedHandler extends DefaultHandler
{
	/** Gestionnaire qui transmet les evenements a ce handler (null hors d'un gestionnaire). */
	DefaultChainedHandlersManager              coManager;

	/**
	 * Cree un handler qui n'est pas encore rattache a un gestionnaire.
	 */
	public ChainedHandler()
	{
		super();
	}

	/**
	 * Confie la suite du document a un sous-handler, qui devient le handler courant et recoit
	 * aussitot cet element de debut.
	 * @param poSubHandler le sous-handler
	 * @param pSUri URI d'espace de noms de l'element
	 * @param pSLocalName nom local de l'element
	 * @param pSName nom qualifie de l'element
	 * @param poAttributes attributs de l'element
	 * @throws SAXException levee par le sous-handler
	 */
	protected void startSubParse(ChainedHandler poSubHandler, String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException
	{
		this.coManager.startSubParse(poSubHandler, pSUri, pSLocalName, pSName, poAttributes);
	}

	/**
	 * Termine la lecture de ce handler : son parent redevient le handler courant et recoit
	 * endOfSubParse. Sans effet si ce handler n'est pas le handler courant.
	 * @throws SAXException levee par le parent
	 */
	@Override
	public void endDocument() throws SAXException
	{
		if( this.coManager != null )
		{ // Chained

			this.coManager.endSubParse(this);
		} // end if
	}

	/**
	 * Appele quand un sous-handler lance par ce handler a termine sa lecture.
	 * @param poSubHandler le sous-handler qui a termine
	 * @throws SAXException en cas d'erreur
	 */
	protected abstract void endOfSubParse(ChainedHandler poSubHandler) throws SAXException;
} // end class
