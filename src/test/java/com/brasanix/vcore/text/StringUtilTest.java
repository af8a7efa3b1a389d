/*
 * Pins down StringUtil's counting, replacing, splitting, padding, fixed-length formatting,
 * truncation, e-mail check and ASCII translation with worked inputs.
 */
package com.brasanix.vcore.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The rules StringUtil's comments state.
 */
class StringUtilTest
{
	@Test
	void countingOverlapsAndReplacingDoesNot()
	{
		// Occurrences overlap: "aa" starts at index 0 and at index 1 of "aaa", giving 2, whereas
		// replace takes "aa" at 0 and leaves the last "a", giving "ba".
		assertEquals(2, StringUtil.countOccurences("aaa", "aa"));
		// With an empty pattern, "aaa" counts 4: one for each position, the end included.
		assertEquals(4, StringUtil.countOccurences("aaa", ""));
		assertEquals("ba", StringUtil.replace("aaa", "aa", "b"));
		String lSBase = "abc";
		assertSame(lSBase, StringUtil.replace(lSBase, "x", "y"));
		// With an empty search string the input itself comes back, and the timeout fails the test
		// if the call does not return within 5 s.
		assertSame(lSBase, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> StringUtil.replace(lSBase, "", "y")));
	}

	@Test
	void splitFollowsDelimiterOrderAndQuotes()
	{
		assertArrayEquals(new String[] { "a", "b", "c" }, StringUtil.split("a:b.c", ":."));
		// Each delimiter is searched for after the previous cut: ':' gives "a.b", '.' is not found
		// in "c", which takes the rest, and the third slot stays null.
		assertArrayEquals(new String[] { "a.b", "c", null }, StringUtil.split("a.b:c", ":."));
		// Commas inside the quotes do not split, and the quotes are kept in the piece.
		assertArrayEquals(new String[] { "a", "'b,c'", "d" }, StringUtil.split("a,'b,c',d", ',', '\''));
		assertArrayEquals(new String[] { "" }, StringUtil.split("", ',', '\''));
	}

	@Test
	void paddingAndFixedLengths()
	{
		assertEquals("007", StringUtil.leftPadding("7", '0', 3));
		// rightPadding never shortens: "abcd" stays whole when the length 2 is smaller.
		assertEquals("abcd", StringUtil.rightPadding("abcd", ' ', 2));
		// The sign stays after the padding, so -5 in 3 characters is "0-5", while 1234 cannot fit
		// in 3 and gives null.
		assertEquals("0-5", StringUtil.toFixedLengthInt(-5, '0', 3));
		assertNull(StringUtil.toFixedLengthInt(1234, '0', 3));
		assertEquals("abc...", StringUtil.truncate("abcdef", 3));
	}

	@Test
	void emailAddressAllowsNoDotBetweenAtAndTheRequiredDot()
	{
		assertTrue(StringUtil.checkEmailAddress("a.b@host.c.d"));
		// A dot right after the @, or a dot at the end, is rejected.
		assertFalse(StringUtil.checkEmailAddress("ab@.cd"));
		assertFalse(StringUtil.checkEmailAddress("ab@c."));
	}

	@Test
	void toAsciiTranslatesAndMarksUnknownCharacters()
	{
		assertEquals("x>=y?", StringUtil.toAscii("x\u2265y\u4e2d"));
		assertEquals("Ecole, ca coute 5 euros?", StringUtil.toAscii("\u00c9cole, \u00e7a co\u00fbte 5 \u20ac?"));
		String lSAscii = "plain";
		// A string that is already ASCII comes back as the same instance.
		assertSame(lSAscii, StringUtil.toAscii(lSAscii));
	}
} // end class
