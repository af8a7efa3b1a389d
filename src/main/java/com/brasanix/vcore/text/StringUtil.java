package com.brasanix.vcore.text;

import com.brasanix.vcore.util.IntArrayList;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Utility methods for String
 */
public final class StringUtil {

	/**
	 * Only static helpers, so no instance is ever created.
	 */
	private StringUtil() {}

	/**
	 * Search for a character in the given string and return the number of occurrences.
	 *
	 * @param pSBase The base string.
	 * @param pcPattern The pattern to search.
	 *
	 * @return The occurrences of <code>pcPattern</code> in <code>pSBase</code>.
	 */
	public static int countOccurences(String pSBase, char pcPattern) {
		int liCount = 0, liCurrentIndex = pSBase.indexOf(pcPattern);
		while (liCurrentIndex != -1) {
			liCount++;
			// Each search starts one character after the previous hit.
			liCurrentIndex = pSBase.indexOf(pcPattern, liCurrentIndex + 1);
		}
		return liCount;
	}

	/**
	 * Search for a pattern in the given string and return the number of occurrences.
	 *
	 * @param pSBase The base string.
	 * @param pSPattern The pattern to search.
	 *
	 * @return The occurrences of <code>pSPattern</code> in <code>pSBase</code>.
	 */
	public static int countOccurences(String pSBase, String pSPattern) {
		int liCount = 0, liCurrentIndex = pSBase.indexOf(pSPattern);
		while (liCurrentIndex != -1) {
			liCount++;
			// The search restarts one character after each hit, so overlapping matches are
			// counted: "aaa" holds "aa" twice. An empty pattern matches at every index, giving
			// length + 1: a match at the end of the string is the last one.
			liCurrentIndex = liCurrentIndex < pSBase.length() ? pSBase.indexOf(pSPattern, liCurrentIndex + 1) : -1;
		}
		return liCount;
	}

	/**
	 * Search for all occurrences of <code>pSSearched</code> in <code>pSBase</code> and replace them with <code>pSReplaced</code>.
	 *
	 * @param pSBase The input string.
	 * @param pSSearched The string to look for in the input string.
	 * @param pSReplaced The string used to replace <code>pSSearched</code>.
	 *
	 * @return A new String with the replacement of <code>pSSearched</code> by <code>pSReplaced</code>.
	 */
	public static String replace(String pSBase, String pSSearched, String pSReplaced) {
		// Quick cases
		int liEnd = pSBase.indexOf(pSSearched);
		// When nothing matches, or nothing is searched, the same instance is returned, not a copy.
		if (liEnd == -1 || pSSearched.length() == 0) {
			return pSBase;
		}
		// Do it
		StringBuffer lSBuffer = new StringBuffer();
		int liStart = 0;
		int liLength = pSSearched.length();
		do {
			lSBuffer.append(pSBase.substring(liStart, liEnd)).append(pSReplaced);
			// The search skips past the whole match, so replacements never overlap: replacing "aa"
			// with "b" in "aaa" gives "ba". Replacement text is never searched again.
			liStart = liEnd + liLength;
			liEnd = pSBase.indexOf(pSSearched, liStart);
		} while (liEnd != -1);
		lSBuffer.append(pSBase.substring(liStart));
		return lSBuffer.toString();
	}

	/**
	 * Build a string containing the given amount of the given character.
	 *
	 * @param pcChar The repeated character.
	 * @param piCount The number of occurrence of <code>pcChar</code> in the generated String.
	 *
	 * @return The resulting String.
	 */
	public static String repeatedString(char pcChar, int piCount) {
		// A negative count throws NegativeArraySizeException. Zero gives the empty string.
		char[] lacResult = new char[piCount];
		Arrays.fill(lacResult, pcChar);
		return new String(lacResult);
	}

	/**
	 * Adds <code>pcChar</code> on the left of the string <code>pSString</code> so that its size becomes <code>piCount</code>.
	 *
	 * @param pSString The string to be left padded.
	 * @param pcChar The padding character.
	 * @param piCount The total size of the string after padding.
	 *
	 * @return The left padded string.
	 */
	public static String leftPadding(String pSString, char pcChar, int piCount) {
		int liLength = pSString.length();
		// Padding never shortens: a string already piCount long or longer is returned unchanged.
		// For example, "7" padded with '0' to 3 gives "007".
		if (liLength < piCount) {
			return repeatedString(pcChar, piCount - liLength) + pSString;
		}
		return pSString;
	}

	/**
	 * Adds <code>pcChar</code> on the right of the string <code>pSString</code> so that its size becomes <code>piCount</code>.
	 *
	 * @param pSString The string to be right padded.
	 * @param pcChar The padding character.
	 * @param piCount The total size of the string after padding.
	 *
	 * @return The right padded string.
	 */
	public static String rightPadding(String pSString, char pcChar, int piCount) {
		int liLength = pSString.length();
		if (liLength < piCount) {
			return pSString + repeatedString(pcChar, piCount - liLength);
		}
		return pSString;
	}

	/**
	 * Return the index of the first non-whitespace character
	 * of <code>pSString</code>, or -1 if not found.
	 *
	 * @param pSString The string to be tested.
	 *
	 * @return The index of the first non whitespace character,
	 * 	or -1 if none has been found.
	 */
	public static int indexOfNonWhiteSpace(String pSString) {
		return indexOfNonWhiteSpace(pSString, 0);
	}

	/**
	 * Return the index of the first non-whitespace character
	 * of <code>pSString</code> starting at the <code>piStartIndex</code> character
	 * of <code>pSString</code>, or -1 if not found.
	 *
	 * @param pSString The string to be tested.
	 * @param piStartIndex The position to start searching from.
	 *
	 * @return The index of the first non whitespace character,
	 * 	or -1 if none has been found.
	 */
	public static int indexOfNonWhiteSpace(String pSString, int piStartIndex) {
		int liLength = pSString.length();
		// A start at or beyond the length returns -1. A negative start throws from charAt.
		while (piStartIndex < liLength) {
			if (!Character.isWhitespace(pSString.charAt(piStartIndex))) {
				return piStartIndex;
			}
			piStartIndex++;
		}
		return -1;
	}

	/**
	 * Return the index of the first whitespace character in
	 * the given string, or -1 if no white space has been found.
	 *
	 * @param pSString The string to be tested.
	 *
	 * @return
	 * 	The index of the first whitespace character in
	 * the given string, or -1 if not found.
	 */
	public static int indexOfWhiteSpace(String pSString) {
		return indexOfWhiteSpace(pSString, 0);
	}

	/**
	 * Return the index of the first whitespace character in
	 * the given string, starting at <code>piStartIndex</code>,
	 * or -1 if no white space has been found.
	 *
	 * @param pSString The string to be tested.
	 * @param piStartIndex The position to start searching from.
	 *
	 * @return
	 * 	The index of the first whitespace character in
	 * the given string, or -1 if not found.
	 */
	public static int indexOfWhiteSpace(String pSString, int piStartIndex) {
		int liLength = pSString.length();
		// A start at or beyond the length returns -1. A negative start throws from charAt.
		while (piStartIndex < liLength) {
			if (Character.isWhitespace(pSString.charAt(piStartIndex))) {
				return piStartIndex;
			}
			piStartIndex++;
		}
		return -1;
	}

	/**
	 * Return a left padded String representation of the given <code>int</code>.
	 * If the string representation of the given int is larger than the expected
	 * size of the string, returns <code>null</code>.
	 *
	 * @param piValue The integer to represent.
	 * @param pcPrefixChar The padding character to use.
	 * @param piLength The expected string representation size.
	 *
	 * @return The generated String.
	 */
	public static String toFixedLengthInt(int piValue, char pcPrefixChar, int piLength) {
		// Check if fast return
		String lSInt = String.valueOf(piValue);
		// The minus sign counts toward the length, and padding goes in front of it: -5 with '0'
		// and 3 gives "0-5".
		int liLength = lSInt.length();
		if (liLength > piLength) {
			// Callers must expect null when the number is wider than piLength, for example 1234
			// with length 3.
			return null;
		}
		if (liLength == piLength) {
			return lSInt;
		}
		return repeatedString(pcPrefixChar, piLength - liLength) + lSInt;
	}

	/**
	 * Trims the left of the String.
	 *
	 * @param pSValue The value to trim.
	 *
	 * @return <code>pSValue</code> trimmed from all whitespace to the left part.
	 */
	public static String trimLeft(String pSValue) {
		int liLength = pSValue.length();
		for (int i = 0; i < liLength; i++) {
			// Character.isWhitespace is used, not the rule of String.trim, so control characters
			// that are not whitespace are kept. An all-whitespace string gives "".
			if (!Character.isWhitespace(pSValue.charAt(i))) {
				return pSValue.substring(i);
			}
		}
		return "";
	}

	/**
	 * Trims the left of the String.
	 *
	 * @param pSValue The value to trim.
	 * @param pcChar The character to remove.
	 *
	 * @return <code>pSValue</code> trimmed from all leading <code>pcChar</code>
	 * characters.
	 */
	public static String trimLeft(String pSValue, char pcChar) {
		int liLength = pSValue.length();
		for (int i = 0; i < liLength; i++) {
			// Only exact matches of pcChar are removed. A string made only of pcChar gives "".
			if (pSValue.charAt(i) != pcChar) {
				return pSValue.substring(i);
			}
		}
		return "";
	}

	/**
	 * Trims the right of the String.
	 *
	 * @param pSValue The value to trim.
	 * @return <code>pSValue</code> trimmed from all whitespace to the right part.
	 */
	public static String trimRight(String pSValue) {
		int liLength = pSValue.length();
		// Scans from the end. An all-whitespace or empty string gives "".
		for (int i = liLength - 1; i >= 0; i--) {
			if (!Character.isWhitespace(pSValue.charAt(i))) {
				return pSValue.substring(0, i + 1);
			}
		}
		return "";
	}

	/**
	 * Split a <code>String</code> using the characters specified in <code>pSDelims</code>, in order.<br>
	 * There can be any number of delimiters.
	 * The returned array is of size <code>pSDelims.length() + 1</code>.
	 * If fewer delimiters are found in <code>pSString</code>, the trailing entries are <code>null</code>.
	 *
	 * @param pSString The string to split.
	 * @param pSDelims The delimiter characters used in the splitting.
	 *
	 * @return An array of strings, splitted at the successive occurrences of the chars in <code>pSDelims</code>.
	 */
	public static String[] split(String pSString, String pSDelims) {
		char[] lacDelims = pSDelims.toCharArray();
		String[] laSResult = new String[lacDelims.length + 1];

		int liStartPos = 0, i;
		for (i = 0; i < lacDelims.length; i++) {
			// Each delimiter is looked up only after the previous one, so order matters. With ":."
			// on "a:b.c" the result is {"a", "b", "c"}, but on "a.b:c" it is {"a.b", "c", null}.
			int liPos = pSString.indexOf(lacDelims[i], liStartPos);
			if (liPos == -1) {
				break;
			}
			laSResult[i] = pSString.substring(liStartPos, liPos);
			liStartPos = liPos + 1;
		}

		// After a break, i is the slot of the first delimiter not found, and it takes the rest of
		// the string. Later slots stay null. With ":." on "a:b" the result is {"a", "b", null}. If
		// every delimiter is found, i is the last slot.
		laSResult[i] = pSString.substring(liStartPos);
		return laSResult;
	}

	/**
	 * Split <code>pSString</code> using <code>pcDelim</code> as the delimiter.<br>
	 * This delimiter will be ignored if it is located inside a quoted area. That is between two <code>pcQuote</code> characters.
	 *
	 * @param pSString The string to split.
	 * @param pcDelim The character which delimit an element in the array.
	 * @param pcQuote The character used to quote an element in the array.
	 *
	 * @return The splitted array.
	 */
	public static String[] split(String pSString, char pcDelim, char pcQuote) {
		// Find the positions of the delimiters
		IntArrayList loPositions = new IntArrayList();
		char[] lacString = pSString.toCharArray();
		for (int i = 0; i < lacString.length; i++) {
			if (lacString[i] == pcQuote) {
				do {
					// Skips to the matching quote. The for loop's i++ then steps past it. An
					// unclosed quote hides every later delimiter.
					i++;
				} while (i < lacString.length && lacString[i] != pcQuote);
			} else if (lacString[i] == pcDelim) {
				loPositions.add(i);
			}
		}

		// Quick case 1: the string is not splittable at all
		if (loPositions.isEmpty()) {
			// An empty string gives a one-element array holding the empty string.
			return new String[] { pSString };
		}

		// Perform the splitting
		String[] laSResult = new String[loPositions.size() + 1];
		int liOld = 0;
		for (int i = 0; i < loPositions.size(); i++) {
			int liPos = loPositions.get(i);
			// Quote characters stay in the pieces: "a,'b,c',d" split on ',' with quote '\'' gives
			// {"a", "'b,c'", "d"}.
			laSResult[i] = pSString.substring(liOld, liPos);
			liOld = liPos + 1;
		}
		laSResult[loPositions.size()] = pSString.substring(liOld);
		return laSResult;
	}

	/**
	 * Check the validity of an email address.
	 *
	 * @param pSAddress A possible email address.
	 *
	 * @return <b>true</b> if the given string looks like an email address.
	 */
	public static boolean checkEmailAddress(String pSAddress) {
		if (pSAddress == null || pSAddress.length() < 5) {
			return false;
		}
		// matches() must cover the whole string. The part between '@' and the required dot allows
		// no dot, while the parts before '@' and after that dot may contain dots.
		return pSAddress.matches("[-!#$%&'*+\\\\\\./0-9=?A-Z\\^_`a-z{|}~]+@[-!#$%&'*+\\\\/0-9=?A-Z\\^_`a-z{|}~]+\\.[-!#$%&'*+\\\\\\./0-9=?A-Z\\^_`a-z{|}~]+");
	}

	/**
	 * Truncates a String to the given <code>piMaxLength</code>.<br>
	 * If the string is truncated, "..." is added at the end of the string.
	 *
	 * @param pSString The string to truncate.
	 * @param piMaxLength The number of characters kept before "..." when the string is truncated.
	 *
	 * @return The truncated String.
	 */
	public static String truncate(String pSString, int piMaxLength) {
		// The result can be up to piMaxLength + 3 characters long: "abcdef" with 3 gives "abc...".
		// A negative piMaxLength throws on substring.
		if (pSString.length() > piMaxLength) {
			return pSString.substring(0, piMaxLength) + "...";
		}
		return pSString;
	}

	/** Translation table for accents. */
	private static final HashMap<Character, String> coAccents = new HashMap<Character, String>();

	/**
	 * Converts the given <code>pSUnicodeString</code> to ASCII, translating
	 * the characters found in the translation table and replacing the other
	 * non-ASCII characters with '?'.
	 *
	 * @param pSUnicodeString The String which contains Unicode chars inside.
	 *
	 * @return A new String which contains only ASCII chars, or <code>pSUnicodeString</code> itself if it already does.
	 */
	public static String toAscii(String pSUnicodeString) {
		char[] lacSource = pSUnicodeString.toCharArray();
		for (int i = 0; i < lacSource.length; i++) {
			// Works on UTF-16 chars, so a supplementary character with no entry becomes two '?'.
			if (lacSource[i] >= 128) {
				// liStart marks the first character not yet copied. Runs of unchanged characters
				// are appended in one go, and only when a replacement occurs or at the end.
				int liStart = 0;
				// The extra 64 gives room for entries that expand to several characters.
				StringBuffer lSBuffer = new StringBuffer(pSUnicodeString.length() + 64);
				do {
					// Once a character of 128 or above is found, every remaining character goes
					// through the table, ASCII ones included. Characters with no entry that are
					// below 128 stay in the pending run and are copied unchanged.
					String lSEquiv = coAccents.get(new Character(lacSource[i]));
					if (lSEquiv != null) {
						lSBuffer.append(lacSource, liStart, i - liStart).append(lSEquiv);
						liStart = i + 1;
					} else if (lacSource[i] >= 128) {
						lSBuffer.append(lacSource, liStart, i - liStart).append('?');
						liStart = i + 1;
					}
					i++;
				} while (i < lacSource.length);
				// Flushes the unchanged run after the last replaced character.
				return lSBuffer.append(lacSource, liStart, i - liStart).toString();
			}
		}
		// Input made only of characters below 128 comes back as the same instance.
		return pSUnicodeString;
	}

	// Fills the translation table used by toAscii
	static {
		// Initialize accents
		coAccents.put(new Character('\u00c1'), "A");
		coAccents.put(new Character('\u00e1'), "a");
		coAccents.put(new Character('\u00c2'), "A");
		coAccents.put(new Character('\u00e2'), "a");
		coAccents.put(new Character('\u00b4'), "'");
		coAccents.put(new Character('\u00c6'), "AE");
		coAccents.put(new Character('\u00e6'), "ae");
		coAccents.put(new Character('\u00c0'), "A");
		coAccents.put(new Character('\u00e0'), "a");
		coAccents.put(new Character('\u00c5'), "A");
		coAccents.put(new Character('\u00e5'), "a");
		coAccents.put(new Character('\u00c3'), "A");
		coAccents.put(new Character('\u00e3'), "a");
		coAccents.put(new Character('\u00c4'), "A");
		coAccents.put(new Character('\u00e4'), "a");
		coAccents.put(new Character('\u00c7'), "C");
		coAccents.put(new Character('\u00e7'), "c");
		coAccents.put(new Character('\u00a2'), "cent");
		coAccents.put(new Character('\u00a9'), "(c)");
		coAccents.put(new Character('\u00f7'), "/");
		coAccents.put(new Character('\u00c9'), "E");
		coAccents.put(new Character('\u00e9'), "e");
		coAccents.put(new Character('\u00ca'), "E");
		coAccents.put(new Character('\u00ea'), "e");
		coAccents.put(new Character('\u00c8'), "E");
		coAccents.put(new Character('\u00e8'), "e");
		coAccents.put(new Character('\u00cb'), "E");
		coAccents.put(new Character('\u00eb'), "e");
		coAccents.put(new Character('\u20ac'), "euros");
		coAccents.put(new Character('\u00bd'), "1/2");
		coAccents.put(new Character('\u00bc'), "1/4");
		coAccents.put(new Character('\u00be'), "3/4");
		coAccents.put(new Character('\u2265'), ">=");
		coAccents.put(new Character('\u2026'), "...");
		coAccents.put(new Character('\u00cd'), "I");
		coAccents.put(new Character('\u00ed'), "i");
		coAccents.put(new Character('\u00ce'), "I");
		coAccents.put(new Character('\u00ee'), "i");
		coAccents.put(new Character('\u00a1'), "i");
		coAccents.put(new Character('\u00cc'), "I");
		coAccents.put(new Character('\u00ec'), "i");
		coAccents.put(new Character('\u221e'), "inf");
		coAccents.put(new Character('\u00cf'), "I");
		coAccents.put(new Character('\u00ef'), "i");
		coAccents.put(new Character('\u00ab'), "\"");
		coAccents.put(new Character('\u201c'), "\"");
		coAccents.put(new Character('\u2264'), "<=");
		coAccents.put(new Character('\u2039'), "<");
		coAccents.put(new Character('\u2018'), "'");
		coAccents.put(new Character('\u2212'), "-");
		coAccents.put(new Character('\u2260'), "!=");
		coAccents.put(new Character('\u00d1'), "N");
		coAccents.put(new Character('\u00f1'), "n");
		coAccents.put(new Character('\u00d3'), "O");
		coAccents.put(new Character('\u00f3'), "o");
		coAccents.put(new Character('\u00d4'), "O");
		coAccents.put(new Character('\u00f4'), "o");
		coAccents.put(new Character('\u0152'), "OE");
		coAccents.put(new Character('\u0153'), "oe");
		coAccents.put(new Character('\u00d2'), "O");
		coAccents.put(new Character('\u00f2'), "o");
		coAccents.put(new Character('\u00d8'), "O");
		coAccents.put(new Character('\u00f8'), "o");
		coAccents.put(new Character('\u00d5'), "O");
		coAccents.put(new Character('\u00f5'), "o");
		coAccents.put(new Character('\u00d6'), "O");
		coAccents.put(new Character('\u00f6'), "o");
		coAccents.put(new Character('\u00b1'), "+/-");
		coAccents.put(new Character('\u00bb'), "\"");
		coAccents.put(new Character('\u201d'), "\"");
		coAccents.put(new Character('\u00ae'), "(r)");
		coAccents.put(new Character('\u203a'), ">");
		coAccents.put(new Character('\u0160'), "S");
		coAccents.put(new Character('\u0161'), "s");
		coAccents.put(new Character('\u00df'), "B");
		coAccents.put(new Character('\u00d7'), "x");
		coAccents.put(new Character('\u2122'), "tm");
		coAccents.put(new Character('\u00da'), "U");
		coAccents.put(new Character('\u00fa'), "u");
		coAccents.put(new Character('\u00db'), "U");
		coAccents.put(new Character('\u00fb'), "u");
		coAccents.put(new Character('\u00d9'), "U");
		coAccents.put(new Character('\u00f9'), "u");
		coAccents.put(new Character('\u00a8'), "&uml;");
		coAccents.put(new Character('\u00dc'), "U");
		coAccents.put(new Character('\u00fc'), "u");
		coAccents.put(new Character('\u00dd'), "Y");
		coAccents.put(new Character('\u00fd'), "y");
		coAccents.put(new Character('\u0178'), "Y");
		coAccents.put(new Character('\u00ff'), "y");
	}

}
