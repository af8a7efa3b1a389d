package com.brasanix.ellidiss.parser;

/**
 * Failure of a parser to build the model of a file. The message names the file.
 */
public class ParseException extends Exception
{
	static final long serialVersionUID = 0;

	/**
	 * Constructor.
	 * @param pSMessage : the message
	 */
	public ParseException(String pSMessage)
	{
		super(pSMessage);
	} // end CTor

	/**
	 * Constructor.
	 * @param pSMessage : the message
	 * @param poCause : the failure that caused this one
	 */
	public ParseException(String pSMessage, Throwable poCause)
	{
		super(pSMessage, poCause);
	} // end CTor
} // end class
