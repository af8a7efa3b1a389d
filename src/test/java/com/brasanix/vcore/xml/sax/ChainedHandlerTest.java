/*
 * Builds a tree from nested elements. Each handler passes the parse to a new child handler on
 * every nested element and takes it back when that child's element ends, the way entity handlers
 * read a model. DefaultChainedHandlersManager wraps the root handler as the SAX content handler,
 * and the second test reads the software descriptor the same way.
 */
package com.brasanix.vcore.xml.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brasanix.vcore.util.version.SoftwareVersion;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Nested documents read through chained handlers, as the entity handlers read a model.
 */
class ChainedHandlerTest
{
	/** A tree node read by its own handler: first node element names it, later ones are children. */
	static class Node extends ChainedHandler
	{
		String     cSName;
		List<Node> coChildren = new ArrayList<Node>();
		List<String> coEnded  = new ArrayList<String>();

		@Override
		public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws org.xml.sax.SAXException
		{
			// A null name marks a handler that has not yet seen its own element. If that element
			// has no name attribute, the name stays null and the next element is again taken as
			// its own.
			if( this.cSName == null )
			{
				this.cSName = poAttributes.getValue("name");
			} else {
				Node loChild = new Node();
				startSubParse(loChild, pSUri, pSLocalName, pSName, poAttributes);
				// The child has already read its own element.
				this.coChildren.add(loChild);
			}
		}

		@Override
		public void endElement(String pSUri, String pSLocalName, String pSName) throws org.xml.sax.SAXException
		{
			// Ending on any end tag returns control to the parent, which then receives
			// endOfSubParse with this handler, as the coEnded checks show.
			endDocument();
		}

		@Override
		protected void endOfSubParse(ChainedHandler poSubHandler)
		{
			this.coEnded.add(((Node) poSubHandler).cSName);
		}

		@Override
		public String toString()
		{
			// Children print through List.toString, which gives forms such as a[b[c], d].
			return this.cSName + (this.coChildren.isEmpty() ? "" : this.coChildren.toString());
		}
	}

	private static void parse(ChainedHandler poRoot, String pSXml) throws Exception
	{
		XMLReader loReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		loReader.setContentHandler(new DefaultChainedHandlersManager(poRoot));
		loReader.parse(new InputSource(new StringReader(pSXml)));
	}

	@Test
	void nestedElementsBuildTheTreeAndEachChildEndsBackInItsParent() throws Exception
	{
		Node loRoot = new Node();
		parse(loRoot, "<node name='a'><node name='b'><node name='c'/></node><node name='d'/></node>");

		assertEquals("a[b[c], d]", loRoot.toString());
		// Each parent records only its direct children as they end: b and d for a, and c for b.
		assertEquals(List.of("b", "d"), loRoot.coEnded);
		assertEquals(List.of("c"), loRoot.coChildren.get(0).coEnded);
	}

	@Test
	void shippedSoftwareDescriptorGivesNameVersionAndBuild() throws Exception
	{
		SoftwareVersion loVersion = new SoftwareVersion();
		XMLReader loReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		loReader.setContentHandler(new DefaultChainedHandlersManager(loVersion.fromXML()));
		// The descriptor is loaded through the system class loader, so it must be on the test
		// classpath.
		loReader.parse(new InputSource(ClassLoader.getSystemResourceAsStream("META-INF/version/softwaredescriptor.xml")));

		assertEquals("Simulator 1.0.0 1",
			loVersion.getName() + " " + loVersion.getVersion().getVersion() + " " + loVersion.getVersion().getBuildNumber());
	}
} // end class
