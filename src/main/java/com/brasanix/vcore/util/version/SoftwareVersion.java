package com.brasanix.vcore.util.version;

import com.brasanix.vcore.xml.sax.ChainedHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Nom, version et build du logiciel, lus dans son descripteur XML :
 * <pre>
 * &lt;software name="Simulator"&gt;&lt;version&gt;1.0.0&lt;/version&gt;&lt;build&gt;1&lt;/build&gt;&lt;/software&gt;
 * </pre>
 */
public class SoftwareVersion
{
	/** Nom du logiciel. */
	protected String                           cSName;

	/** Composants du numero de version. */
	protected int[]                            caiNumbers       = new int[0];

	/** Numero de build. */
	protected int                              ciBuildNumber    = 0;

	/**
	 * Cree une version vide, remplie par le handler de fromXML().
	 */
	public SoftwareVersion()
	{
	}

	/**
	 * @return le nom du logiciel
	 */
	public String getName()
	{
		return this.cSName;
	}

	/**
	 * @return la version et le build du logiciel
	 */
	public Version getVersion()
	{
		return new Version(this.caiNumbers, this.ciBuildNumber);
	}

	/**
	 * @return le handler qui lit le descripteur et remplit cette version
	 */
	public ChainedHandler fromXML()
	{
		return new SoftwareHandler();
	}

	/**
	 * Lit l'element software (attribut name) et ses elements version ("1.0.0") et build.
	 */
	protected class SoftwareHandler extends ChainedHandler
	{
		/** Texte de l'element en cours. */
		private final StringBuilder            cSText           = new StringBuilder();

		@Override
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException
		{
			this.cSText.setLength(0);
			if( "software".equals(pSName) )
			{ // Name

				SoftwareVersion.this.cSName = poAttributes.getValue("name");
			} // end if
		}

		@Override
		public void characters(char[] pacText, int piStart, int piLength)
		{
			this.cSText.append(pacText, piStart, piLength);
		}

		@Override
		public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException, NumberFormatException
		{
			String lSText = this.cSText.toString().trim();
			if( "version".equals(pSName) )
			{ // "1.0.0"

				String[] laSParts = lSText.split("\\.");
				int[]    laiNumbers = new int[laSParts.length];
				for( int i = 0; i < laSParts.length; i++ )
				{ // Parts

					laiNumbers[i] = Integer.parseInt(laSParts[i]);
				} // end for
				SoftwareVersion.this.caiNumbers = laiNumbers;
			} else if( "build".equals(pSName) ) {

				SoftwareVersion.this.ciBuildNumber = Integer.parseInt(lSText);
			} else if( "software".equals(pSName) ) {

				this.endDocument();
			} // end if
		}

		@Override
		protected void endOfSubParse(ChainedHandler poSubHandler)
		{
		}
	} // end class
} // end class
