package com.brasanix.ellidiss.parser;

import com.brasanix.ellidiss.IParser;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.spi.PluginsRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small models for the tests: written to a folder and read by the registry's xml parser, after
 * the reset the simulator does before it loads a model.
 */
public final class ModelFiles
{
	private ModelFiles()
	{
	}

	/**
	 * Writes model.xml holding pSBody inside its root element.
	 * @param poDir the folder
	 * @param pSBody the entities of the model
	 * @return the file
	 */
	public static Path write(Path poDir, String pSBody) throws Exception
	{
		Path loFile = poDir.resolve("model.xml");
		Files.writeString(loFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + pSBody + "</root>\n");

		return loFile;
	}

	/**
	 * A thread entity.
	 * @param pSName its name
	 * @param pSProtocol its Dispatch_Protocol
	 * @param piPeriod its Period
	 * @param piCET its Compute_Execution_Time
	 * @param pSChildren its ports
	 * @return the XML text
	 */
	public static String thread(String pSName, String pSProtocol, int piPeriod, int piCET, String pSChildren)
	{
		return "<entity type=\"THREAD\" name=\"" + pSName + "\">"
				+ "<property name=\"Dispatch_Protocol\" value=\"" + pSProtocol + "\"/>"
				+ "<property name=\"Period\" value=\"" + piPeriod + "\"/>"
				+ "<property name=\"Compute_Execution_Time\" value=\"" + piCET + "\"/>"
				+ pSChildren + "</entity>";
	}

	/**
	 * Clears the entity map and the root, then parses a model whose system "sys" holds one rate
	 * monotonic process "proc" holding pSProcessBody.
	 * @param poDir the folder of the model file
	 * @param pSProcessBody the entities of the process
	 * @return the new root
	 */
	public static Entity parse(Path poDir, String pSProcessBody) throws Exception
	{
		Entity.getMapEntities().clear();
		Entity.getRenderableObjects().clear();
		Entity.setRoot(null);

		Path loFile = write(poDir, "<entity type=\"SYSTEM\" name=\"sys\"><entity type=\"PROCESS\" name=\"proc\">"
				+ "<property name=\"Scheduling_Protocol\" value=\"RATE_MONOTONIC_PROTOCOL\"/>"
				+ pSProcessBody + "</entity></entity>");
		IParser loParser = PluginsRegistry.getInstance().newInstanceByExtension(IParser.class, "xml");
		loParser.parse(loFile.toString());

		return Entity.getRoot();
	}
} // end class
