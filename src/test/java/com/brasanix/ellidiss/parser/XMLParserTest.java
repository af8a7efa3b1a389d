package com.brasanix.ellidiss.parser;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The failures of the xml parser: each names the model file.
 */
class XMLParserTest
{
	@TempDir
	Path coDir;

	/** Parses a process body that must fail, and checks the message names the file and the cause. */
	private void assertParseFails(String pSProcessBody, String pSCause)
	{
		ParseException loException = assertThrows(ParseException.class, () -> ModelFiles.parse(coDir, pSProcessBody));
		String lSMessage = loException.getMessage();

		assertTrue(lSMessage.startsWith(coDir.resolve("model.xml").toString()), lSMessage);
		assertTrue(lSMessage.contains(pSCause), lSMessage);
	}

	@Test
	void badModelsGiveParseExceptionsNamingTheFileAndMissingFilesIOExceptions()
	{
		assertParseFails("<entity type=\"GADGET\" name=\"g\"/>", "'GADGET'");
		assertParseFails(ModelFiles.thread("t", "PERIODIC", 5, 1, "").replace("\"5\"", "\"abc\""), "\"ABC\"");
		assertParseFails("<entity type=\"THREAD\" name=\"t\"></thread>", "model.xml:2:");

		XMLParser loParser = new XMLParser(null);
		assertThrows(IOException.class, () -> loParser.parse(coDir.resolve("missing.xml").toString()));
	}
} // end class
