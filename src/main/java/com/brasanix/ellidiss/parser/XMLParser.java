package com.brasanix.ellidiss.parser;

import com.brasanix.ellidiss.IParser;
import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parser of the XML models: the document element holds the model's entities, read by the system
 * root's chained handlers.
 */
public class XMLParser extends PluginInstance implements IParser
{
	/**
	 * Constructor.
	 * @param poDescriptor : the plugin descriptor
	 */
	public XMLParser(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	} // end CTor

	/**
	 * Create the system root and set it as the root before reading, because handlers reach it
	 * while the file is read (System's option, connections). The file is then read through the
	 * root's handler, and the properties of the whole tree are processed, which creates the
	 * protocols, codes and port links.
	 * @param pSFile : path of the model file
	 * @throws ParseException : an XML or model error, or a number that does not parse; the
	 *         message starts with the file (and the line and column of an XML error)
	 * @throws IOException : the file cannot be read
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void parse(String pSFile) throws ParseException, IOException
	{
		IEntity loRoot = PluginsRegistry.getInstance().newInstance(IEntity.class, "SystemRoot");
		if (loRoot == null)
			throw new ParseException(pSFile + " : no plugin found for 'SystemRoot'");

		Entity.setRoot(loRoot);
		// The handlers register every entity they create; the root is registered here.
		VirtualMachine.getInstance().register(loRoot);

		try (InputStream loStream = new FileInputStream(pSFile))
		{
			InputSource loSource = new InputSource(loStream);
			// Lets the XML parser resolve relative references against the model's folder.
			loSource.setSystemId(new File(pSFile).toURI().toString());

			XMLReader loXMLReader = XMLReaderFactory.createXMLReader();
			loXMLReader.setContentHandler(new DefaultChainedHandlersManager(loRoot.fromXML()));
			loXMLReader.parse(loSource);

			loRoot.processProperties();
		}
		catch (SAXParseException leSAX)
		{
			throw new ParseException(pSFile + ":" + leSAX.getLineNumber() + ":" + leSAX.getColumnNumber() + " : " + leSAX.getMessage(), leSAX);
		}
		catch (SAXException leSAX)
		{
			throw new ParseException(pSFile + " : " + leSAX.getMessage(), leSAX);
		}
		catch (NumberFormatException leNumber)
		{
			throw new ParseException(pSFile + " : " + leNumber.getMessage(), leNumber);
		} // end try catch
	} // end parse
} // end class
