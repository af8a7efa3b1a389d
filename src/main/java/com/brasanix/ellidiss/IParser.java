package com.brasanix.ellidiss;

import com.brasanix.ellidiss.parser.ParseException;

import java.io.IOException;

/**
 * Reader of a model file. The registry picks it by the file's extension; parse builds the entity
 * tree and sets its root (Entity.setRoot).
 */
public interface IParser extends IPluginInstance
{
	/**
	 * Build the entity tree of a model file.
	 * @param pSFile : path of the model file
	 * @throws ParseException : the file is not a valid model
	 * @throws IOException : the file cannot be read
	 */
	public void parse(String pSFile) throws ParseException, IOException;
} // end interface
