/*
 * Checks HTMLToolkit's entity encoding, its entity decoding with and without tag stripping, and
 * its parsing and writing of HTML and CSS color strings, using fixed pairs of input and expected
 * output.
 */
package com.brasanix.vcore.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * The rules HTMLToolkit's comments state.
 */
class HTMLToolkitTest
{
	@Test
	void encodingEscapesMarkupAndNonAsciiCharacters()
	{
		assertEquals("a&lt;b &amp; &quot;c&quot; 'd'&gt;", HTMLToolkit.encodeStringWithNamedEntities("a<b & \"c\" 'd'>"));
		// A character with no named entity falls back to a decimal reference, since 0x2603 is
		// 9731.
		assertEquals("&#9731;", HTMLToolkit.encodeStringWithNamedEntities("\u2603"));
		assertEquals("x&#233;", HTMLToolkit.encodeStringWithDecimalEntities("x\u00e9"));
		assertEquals("x&#xe9;&amp;", HTMLToolkit.encodeStringWithHexaEntities("x\u00e9&"));
		String lSPlain = "plain";
		// Input that needs no escaping comes back as the same instance, not as an equal copy.
		assertSame(lSPlain, HTMLToolkit.encodeStringWithNamedEntities(lSPlain));
	}

	@Test
	void decodingResolvesEntitiesAndStripsTags()
	{
		// 65601 is 65536 + 65, so the expected A shows the code point kept to its low 16 bits.
		assertEquals("<b> \u00e9AA\u00e9", HTMLToolkit.decodeString("&lt;b&gt; &#233;&#x41;&#65601;&#xE9;"));
		assertEquals("a ? c", HTMLToolkit.decodeString("a &unknown; c"));
		assertEquals("\u00e9t\u00e9 \u03b6", HTMLToolkit.decodeString("&eacute;t&eacute; &zeta;"));
		assertEquals("&eacute;t&eacute; ?", HTMLToolkit.encodeStringWithNamedEntities("\u00e9t\u00e9 ?"));
		// An entity with no closing semicolon is dropped together with the rest of the input.
		assertEquals("x ", HTMLToolkit.decodeString("x &amp y"));
		assertEquals("bold & x ", HTMLToolkit.decodeStripString("<b>bold</b> &amp; x &y"));
		assertEquals("a ", HTMLToolkit.decodeStripString("a <i"));
	}

	@Test
	void colorsDecodeFromEachFormAndEncodeBack() throws ParseException
	{
		// The three-digit form doubles each digit, so f becomes ff = 255 and 8 becomes 88 = 136.
		assertEquals(new Color(255, 136, 0), HTMLToolkit.decodeHTMLColor("#f80"));
		assertEquals(new Color(255, 136, 0, 136), HTMLToolkit.decodeHTMLColor("#f808"));
		assertEquals(new Color(255, 128, 0, 128), HTMLToolkit.decodeHTMLColor("#ff800080"));
		// 50% of 255 is 127.5, kept as 127, while 300 is clamped to 255 and -5 to 0.
		assertEquals(new Color(127, 255, 0), HTMLToolkit.decodeHTMLColor("rgb(50%, 300, -5)"));
		assertEquals(new Color(0, 0, 128), HTMLToolkit.decodeHTMLColor("Navy"));
		assertEquals(Color.magenta, HTMLToolkit.decodeHTMLColor("fuchsia"));
		assertThrows(ParseException.class, () -> HTMLToolkit.decodeHTMLColor("#12"));
		assertThrows(ParseException.class, () -> HTMLToolkit.decodeHTMLColor("rgb(1, 2)"));
		assertThrows(ParseException.class, () -> HTMLToolkit.decodeHTMLColor("nocolor"));

		// Each channel is written as two lowercase hex digits, so 8 becomes 08.
		assertEquals("#ff0800", HTMLToolkit.encodeHTMLHexaColor(new Color(255, 8, 0)));
		assertEquals("rgb(255, 8, 0)", HTMLToolkit.encodeCSSColor(new Color(255, 8, 0)));
	}
} // end class
