/*
 * Converts text to and from HTML character references, and parses and formats HTML color strings,
 * all through static methods over three lookup tables built once in the static initializer. The
 * three encoders share one scheme: a quick scan returns the input unchanged when nothing needs
 * escaping; otherwise a pending run of plain characters is copied in one append each time a
 * character is replaced. The two decoders read numeric references by hand and named ones through
 * the reversed entity table, and one of them also drops anything between '<' and '>'. Color
 * parsing accepts #RGB, #RGBA, #RRGGBB, #RRGGBBAA, rgb(...) and the sixteen names in the color
 * table. The hex and rgb(...) texts written by the two color encoders are read back by that
 * parser.
 */
package com.brasanix.vcore.xml;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <P>Title: HTML Toolkit</P>
 * <P>Description: This class aims to encode and decode strings that can contain HTML entities</P>
 */
public final class HTMLToolkit {
    
    // Entities conversion hashtables
    private final static HashMap<Character, String> coCharToEntity;
    /**
     * Keys are the full entity text including the leading '&' and trailing ';', e.g. "&amp;",
     * because the decoders build their lookup key from '&' through ';' inclusive. Lookup is
     * case-sensitive.
     */
    private final static HashMap<String, Character> coEntityToChar;
    
    // HTML standard colors
    private final static HashMap<String, Color> coStandardColors;
    
    /**
     * Static constructor
     */
    static {
        // Entity conversion tables creation
        coCharToEntity = new HashMap<Character, String>();
        // Created empty here and filled only by the reversal loop below, so that loop has to run
        // after every put into coCharToEntity. An entity added after the loop would still encode
        // but would never decode by name.
        coEntityToChar = new HashMap<String, Character>();
        
        // Named HTML entities (sorted by name)
        coCharToEntity.put(new Character('\''), "&apos;");
        // Each put maps one character to its full entity text, '&' and ';' included. The encoders
        // read this table only for characters at or above U+00A0, so the entries below that
        // threshold (the apostrophe and the four markup characters) matter only for decoding once
        // the table is reversed.
        coCharToEntity.put(new Character('\u00C1'), "&Aacute;");
        coCharToEntity.put(new Character('\u00E1'), "&aacute;");
        coCharToEntity.put(new Character('\u00C2'), "&Acirc;");
        coCharToEntity.put(new Character('\u00E2'), "&acirc;");
        coCharToEntity.put(new Character('\u00B4'), "&acute;");
        coCharToEntity.put(new Character('\u00C6'), "&AElig;");
        coCharToEntity.put(new Character('\u00E6'), "&aelig;");
        coCharToEntity.put(new Character('\u00C0'), "&Agrave;");
        coCharToEntity.put(new Character('\u00E0'), "&agrave;");
        coCharToEntity.put(new Character('\u2135'), "&alefsym;");
        coCharToEntity.put(new Character('\u0391'), "&Alpha;");
        coCharToEntity.put(new Character('\u03B1'), "&alpha;");
        // The '&', '<', '>' and '"' entries hold the same text that the encoders' switch
        // statements write literally. Changing one of these strings here changes only how it
        // decodes, not how it encodes.
        coCharToEntity.put(new Character('&'), "&amp;");
        coCharToEntity.put(new Character('\u2227'), "&and;");
        coCharToEntity.put(new Character('\u2220'), "&ang;");
        coCharToEntity.put(new Character('\u00C5'), "&Aring;");
        coCharToEntity.put(new Character('\u00E5'), "&aring;");
        coCharToEntity.put(new Character('\u2248'), "&asymp;");
        coCharToEntity.put(new Character('\u00C3'), "&Atilde;");
        coCharToEntity.put(new Character('\u00E3'), "&atilde;");
        coCharToEntity.put(new Character('\u00C4'), "&Auml;");
        coCharToEntity.put(new Character('\u00E4'), "&auml;");
        coCharToEntity.put(new Character('\u201E'), "&bdquo;");
        coCharToEntity.put(new Character('\u0392'), "&Beta;");
        coCharToEntity.put(new Character('\u03B2'), "&beta;");
        coCharToEntity.put(new Character('\u00A6'), "&brvbar;");
        coCharToEntity.put(new Character('\u2022'), "&bull;");
        coCharToEntity.put(new Character('\u2229'), "&cap;");
        coCharToEntity.put(new Character('\u00C7'), "&Ccedil;");
        coCharToEntity.put(new Character('\u00E7'), "&ccedil;");
        coCharToEntity.put(new Character('\u00B8'), "&cedil;");
        coCharToEntity.put(new Character('\u00A2'), "&cent;");
        coCharToEntity.put(new Character('\u03A7'), "&Chi;");
        coCharToEntity.put(new Character('\u03C7'), "&chi;");
        coCharToEntity.put(new Character('\u02C6'), "&circ;");
        coCharToEntity.put(new Character('\u2663'), "&clubs;");
        coCharToEntity.put(new Character('\u2245'), "&cong;");
        coCharToEntity.put(new Character('\u00A9'), "&copy;");
        coCharToEntity.put(new Character('\u21B5'), "&crarr;");
        coCharToEntity.put(new Character('\u222A'), "&cup;");
        coCharToEntity.put(new Character('\u00A4'), "&curren;");
        coCharToEntity.put(new Character('\u2021'), "&Dagger;");
        coCharToEntity.put(new Character('\u2020'), "&dagger;");
        coCharToEntity.put(new Character('\u21D3'), "&dArr;");
        coCharToEntity.put(new Character('\u2193'), "&darr;");
        coCharToEntity.put(new Character('\u00B0'), "&deg;");
        coCharToEntity.put(new Character('\u0394'), "&Delta;");
        coCharToEntity.put(new Character('\u03B4'), "&delta;");
        coCharToEntity.put(new Character('\u2666'), "&diams;");
        coCharToEntity.put(new Character('\u00F7'), "&divide;");
        coCharToEntity.put(new Character('\u00C9'), "&Eacute;");
        coCharToEntity.put(new Character('\u00E9'), "&eacute;");
        coCharToEntity.put(new Character('\u00CA'), "&Ecirc;");
        coCharToEntity.put(new Character('\u00EA'), "&ecirc;");
        coCharToEntity.put(new Character('\u00C8'), "&Egrave;");
        coCharToEntity.put(new Character('\u00E8'), "&egrave;");
        coCharToEntity.put(new Character('\u2205'), "&empty;");
        // The em, en and thin space characters have named entries, so the named encoder writes
        // them as visible entity text instead of leaving them as blank-looking characters.
        coCharToEntity.put(new Character('\u2003'), "&emsp;");
        coCharToEntity.put(new Character('\u2002'), "&ensp;");
        coCharToEntity.put(new Character('\u0395'), "&Epsilon;");
        coCharToEntity.put(new Character('\u03B5'), "&epsilon;");
        coCharToEntity.put(new Character('\u2261'), "&equiv;");
        coCharToEntity.put(new Character('\u0397'), "&Eta;");
        coCharToEntity.put(new Character('\u03B7'), "&eta;");
        coCharToEntity.put(new Character('\u00D0'), "&ETH;");
        coCharToEntity.put(new Character('\u00F0'), "&eth;");
        coCharToEntity.put(new Character('\u00CB'), "&Euml;");
        coCharToEntity.put(new Character('\u00EB'), "&euml;");
        coCharToEntity.put(new Character('\u20AC'), "&euro;");
        coCharToEntity.put(new Character('\u2203'), "&exist;");
        coCharToEntity.put(new Character('\u0192'), "&fnof;");
        coCharToEntity.put(new Character('\u2200'), "&forall;");
        coCharToEntity.put(new Character('\u00BD'), "&frac12;");
        coCharToEntity.put(new Character('\u00BC'), "&frac14;");
        coCharToEntity.put(new Character('\u00BE'), "&frac34;");
        coCharToEntity.put(new Character('\u2044'), "&frasl;");
        coCharToEntity.put(new Character('\u0393'), "&Gamma;");
        coCharToEntity.put(new Character('\u03B3'), "&gamma;");
        coCharToEntity.put(new Character('\u2265'), "&ge;");
        coCharToEntity.put(new Character('>'), "&gt;");
        coCharToEntity.put(new Character('\u21D4'), "&hArr;");
        coCharToEntity.put(new Character('\u2194'), "&harr;");
        coCharToEntity.put(new Character('\u2665'), "&hearts;");
        coCharToEntity.put(new Character('\u2026'), "&hellip;");
        coCharToEntity.put(new Character('\u00CD'), "&Iacute;");
        coCharToEntity.put(new Character('\u00ED'), "&iacute;");
        coCharToEntity.put(new Character('\u00CE'), "&Icirc;");
        coCharToEntity.put(new Character('\u00EE'), "&icirc;");
        coCharToEntity.put(new Character('\u00A1'), "&iexcl;");
        coCharToEntity.put(new Character('\u00CC'), "&Igrave;");
        coCharToEntity.put(new Character('\u00EC'), "&igrave;");
        coCharToEntity.put(new Character('\u2111'), "&image;");
        coCharToEntity.put(new Character('\u221E'), "&infin;");
        coCharToEntity.put(new Character('\u222B'), "&int;");
        coCharToEntity.put(new Character('\u0399'), "&Iota;");
        coCharToEntity.put(new Character('\u03B9'), "&iota;");
        coCharToEntity.put(new Character('\u00BF'), "&iquest;");
        coCharToEntity.put(new Character('\u2208'), "&isin;");
        coCharToEntity.put(new Character('\u00CF'), "&Iuml;");
        coCharToEntity.put(new Character('\u00EF'), "&iuml;");
        coCharToEntity.put(new Character('\u039A'), "&Kappa;");
        coCharToEntity.put(new Character('\u03BA'), "&kappa;");
        coCharToEntity.put(new Character('\u039B'), "&Lambda;");
        coCharToEntity.put(new Character('\u03BB'), "&lambda;");
        coCharToEntity.put(new Character('\u2329'), "&lang;");
        coCharToEntity.put(new Character('\u00AB'), "&laquo;");
        coCharToEntity.put(new Character('\u21D0'), "&lArr;");
        coCharToEntity.put(new Character('\u2190'), "&larr;");
        coCharToEntity.put(new Character('\u2308'), "&lceil;");
        coCharToEntity.put(new Character('\u201C'), "&ldquo;");
        coCharToEntity.put(new Character('\u2264'), "&le;");
        coCharToEntity.put(new Character('\u230A'), "&lfloor;");
        coCharToEntity.put(new Character('\u2217'), "&lowast;");
        coCharToEntity.put(new Character('\u25CA'), "&loz;");
        coCharToEntity.put(new Character('\u2039'), "&lsaquo;");
        coCharToEntity.put(new Character('\u2018'), "&lsquo;");
        coCharToEntity.put(new Character('<'), "&lt;");
        coCharToEntity.put(new Character('\u00AF'), "&macr;");
        coCharToEntity.put(new Character('\u2014'), "&mdash;");
        coCharToEntity.put(new Character('\u00B5'), "&micro;");
        coCharToEntity.put(new Character('\u00B7'), "&middot;");
        coCharToEntity.put(new Character('\u2212'), "&minus;");
        coCharToEntity.put(new Character('\u039C'), "&Mu;");
        coCharToEntity.put(new Character('\u03BC'), "&mu;");
        coCharToEntity.put(new Character('\u2207'), "&nabla;");
        coCharToEntity.put(new Character('\u2013'), "&ndash;");
        coCharToEntity.put(new Character('\u2260'), "&ne;");
        coCharToEntity.put(new Character('\u220B'), "&ni;");
        coCharToEntity.put(new Character('\u00AC'), "&not;");
        coCharToEntity.put(new Character('\u2209'), "&notin;");
        coCharToEntity.put(new Character('\u2284'), "&nsub;");
        coCharToEntity.put(new Character('\u00D1'), "&Ntilde;");
        coCharToEntity.put(new Character('\u00F1'), "&ntilde;");
        coCharToEntity.put(new Character('\u039D'), "&Nu;");
        coCharToEntity.put(new Character('\u03BD'), "&nu;");
        coCharToEntity.put(new Character('\u00D3'), "&Oacute;");
        coCharToEntity.put(new Character('\u00F3'), "&oacute;");
        coCharToEntity.put(new Character('\u00D4'), "&Ocirc;");
        coCharToEntity.put(new Character('\u00F4'), "&ocirc;");
        coCharToEntity.put(new Character('\u0152'), "&OElig;");
        coCharToEntity.put(new Character('\u0153'), "&oelig;");
        coCharToEntity.put(new Character('\u00D2'), "&Ograve;");
        coCharToEntity.put(new Character('\u00F2'), "&ograve;");
        coCharToEntity.put(new Character('\u203E'), "&oline;");
        coCharToEntity.put(new Character('\u03A9'), "&Omega;");
        coCharToEntity.put(new Character('\u03C9'), "&omega;");
        coCharToEntity.put(new Character('\u039F'), "&Omicron;");
        coCharToEntity.put(new Character('\u03BF'), "&omicron;");
        coCharToEntity.put(new Character('\u2295'), "&oplus;");
        coCharToEntity.put(new Character('\u2228'), "&or;");
        coCharToEntity.put(new Character('\u00AA'), "&ordf;");
        coCharToEntity.put(new Character('\u00BA'), "&ordm;");
        coCharToEntity.put(new Character('\u00D8'), "&Oslash;");
        coCharToEntity.put(new Character('\u00F8'), "&oslash;");
        coCharToEntity.put(new Character('\u00D5'), "&Otilde;");
        coCharToEntity.put(new Character('\u00F5'), "&otilde;");
        coCharToEntity.put(new Character('\u2297'), "&otimes;");
        coCharToEntity.put(new Character('\u00D6'), "&Ouml;");
        coCharToEntity.put(new Character('\u00F6'), "&ouml;");
        coCharToEntity.put(new Character('\u00B6'), "&para;");
        coCharToEntity.put(new Character('\u2202'), "&part;");
        coCharToEntity.put(new Character('\u2030'), "&permil;");
        coCharToEntity.put(new Character('\u22A5'), "&perp;");
        coCharToEntity.put(new Character('\u03A6'), "&Phi;");
        coCharToEntity.put(new Character('\u03C6'), "&phi;");
        coCharToEntity.put(new Character('\u03A0'), "&Pi;");
        coCharToEntity.put(new Character('\u03C0'), "&pi;");
        coCharToEntity.put(new Character('\u03D6'), "&piv;");
        coCharToEntity.put(new Character('\u00B1'), "&plusmn;");
        coCharToEntity.put(new Character('\u00A3'), "&pound;");
        coCharToEntity.put(new Character('\u2033'), "&Prime;");
        coCharToEntity.put(new Character('\u2032'), "&prime;");
        coCharToEntity.put(new Character('\u220F'), "&prod;");
        coCharToEntity.put(new Character('\u221D'), "&prop;");
        coCharToEntity.put(new Character('\u03A8'), "&Psi;");
        coCharToEntity.put(new Character('\u03C8'), "&psi;");
        coCharToEntity.put(new Character('"'), "&quot;");
        coCharToEntity.put(new Character('\u221A'), "&radic;");
        coCharToEntity.put(new Character('\u232A'), "&rang;");
        coCharToEntity.put(new Character('\u00BB'), "&raquo;");
        coCharToEntity.put(new Character('\u21D2'), "&rArr;");
        coCharToEntity.put(new Character('\u2192'), "&rarr;");
        coCharToEntity.put(new Character('\u2309'), "&rceil;");
        coCharToEntity.put(new Character('\u201D'), "&rdquo;");
        coCharToEntity.put(new Character('\u211C'), "&real;");
        coCharToEntity.put(new Character('\u00AE'), "&reg;");
        coCharToEntity.put(new Character('\u230B'), "&rfloor;");
        coCharToEntity.put(new Character('\u03A1'), "&Rho;");
        coCharToEntity.put(new Character('\u03C1'), "&rho;");
        coCharToEntity.put(new Character('\u203A'), "&rsaquo;");
        coCharToEntity.put(new Character('\u2019'), "&rsquo;");
        coCharToEntity.put(new Character('\u201A'), "&sbquo;");
        coCharToEntity.put(new Character('\u0160'), "&Scaron;");
        coCharToEntity.put(new Character('\u0161'), "&scaron;");
        coCharToEntity.put(new Character('\u22C5'), "&sdot;");
        coCharToEntity.put(new Character('\u00A7'), "&sect;");
        coCharToEntity.put(new Character('\u03A3'), "&Sigma;");
        coCharToEntity.put(new Character('\u03C3'), "&sigma;");
        coCharToEntity.put(new Character('\u03C2'), "&sigmaf;");
        coCharToEntity.put(new Character('\u223C'), "&sim;");
        coCharToEntity.put(new Character('\u2660'), "&spades;");
        coCharToEntity.put(new Character('\u2282'), "&sub;");
        coCharToEntity.put(new Character('\u2286'), "&sube;");
        coCharToEntity.put(new Character('\u2211'), "&sum;");
        coCharToEntity.put(new Character('\u2283'), "&sup;");
        coCharToEntity.put(new Character('\u00B9'), "&sup1;");
        coCharToEntity.put(new Character('\u00B2'), "&sup2;");
        coCharToEntity.put(new Character('\u00B3'), "&sup3;");
        coCharToEntity.put(new Character('\u2287'), "&supe;");
        coCharToEntity.put(new Character('\u00DF'), "&szlig;");
        coCharToEntity.put(new Character('\u03A4'), "&Tau;");
        coCharToEntity.put(new Character('\u03C4'), "&tau;");
        coCharToEntity.put(new Character('\u2234'), "&there4;");
        coCharToEntity.put(new Character('\u0398'), "&Theta;");
        coCharToEntity.put(new Character('\u03B8'), "&theta;");
        coCharToEntity.put(new Character('\u03D1'), "&thetasym;");
        coCharToEntity.put(new Character('\u2009'), "&thinsp;");
        coCharToEntity.put(new Character('\u00DE'), "&THORN;");
        coCharToEntity.put(new Character('\u00FE'), "&thorn;");
        coCharToEntity.put(new Character('\u02DC'), "&tilde;");
        coCharToEntity.put(new Character('\u00D7'), "&times;");
        coCharToEntity.put(new Character('\u2122'), "&trade;");
        coCharToEntity.put(new Character('\u00DA'), "&Uacute;");
        coCharToEntity.put(new Character('\u00FA'), "&uacute;");
        coCharToEntity.put(new Character('\u21D1'), "&uArr;");
        coCharToEntity.put(new Character('\u2191'), "&uarr;");
        coCharToEntity.put(new Character('\u00DB'), "&Ucirc;");
        coCharToEntity.put(new Character('\u00FB'), "&ucirc;");
        coCharToEntity.put(new Character('\u00D9'), "&Ugrave;");
        coCharToEntity.put(new Character('\u00F9'), "&ugrave;");
        coCharToEntity.put(new Character('\u00A8'), "&uml;");
        coCharToEntity.put(new Character('\u03D2'), "&upsih;");
        coCharToEntity.put(new Character('\u03A5'), "&Upsilon;");
        coCharToEntity.put(new Character('\u03C5'), "&upsilon;");
        coCharToEntity.put(new Character('\u00DC'), "&Uuml;");
        coCharToEntity.put(new Character('\u00FC'), "&uuml;");
        coCharToEntity.put(new Character('\u2118'), "&weierp;");
        coCharToEntity.put(new Character('\u039E'), "&Xi;");
        coCharToEntity.put(new Character('\u03BE'), "&xi;");
        coCharToEntity.put(new Character('\u00DD'), "&Yacute;");
        coCharToEntity.put(new Character('\u00FD'), "&yacute;");
        coCharToEntity.put(new Character('\u00A5'), "&yen;");
        coCharToEntity.put(new Character('\u0178'), "&Yuml;");
        coCharToEntity.put(new Character('\u00FF'), "&yuml;");
        coCharToEntity.put(new Character('\u0396'), "&Zeta;");
        coCharToEntity.put(new Character('\u03B6'), "&zeta;");
        coCharToEntity.put(new Character('\u200D'), "&zwj;");
        coCharToEntity.put(new Character('\u200C'), "&zwnj;");
        
        // Reverse the conversion table
        Map.Entry<Character, String> loEntry;
        // Every entity name becomes a key here, and the names are all distinct, so no
        // reversed entry overwrites another and HashMap iteration order does not matter. Only
        // names present as values in coCharToEntity can be decoded by name; any other name decodes
        // to '?'.
        for (Iterator<Map.Entry<Character, String>> loIterator = coCharToEntity.entrySet().iterator();
                loIterator.hasNext();) {
            loEntry = loIterator.next();
            // After this loop no method in this class writes to either table again, so both act as
            // constant tables shared by all callers.
            coEntityToChar.put(loEntry.getValue(), loEntry.getKey());
        }
        
        // Standard colors hashtable creation
        coStandardColors = new HashMap<String, Color>();
        
        // Initialization of the table
        coStandardColors.put("black", Color.black);
        // Java's named constants are used where they already hold the HTML value: lightGray is
        // 192,192,192 for "silver" and gray is 128,128,128.
        coStandardColors.put("silver", Color.lightGray);
        coStandardColors.put("gray", Color.gray);
        coStandardColors.put("white", Color.white);
        // maroon, purple, green, olive, navy and teal use half intensity, 0x80 = 128, in each
        // channel they set and 0 in the others.
        coStandardColors.put("maroon", new Color(0x80, 0x00, 0x00));
        coStandardColors.put("red", Color.red);
        coStandardColors.put("purple", new Color(0x80, 0x00, 0x80));
        // Color.magenta is 255,0,255. Below, Color.green (0,255,0) is stored for "lime" and
        // Color.cyan (0,255,255) for "aqua", while the name "green" maps to the darker 0,128,0.
        coStandardColors.put("fuchsia", Color.magenta);
        coStandardColors.put("green", new Color(0x00, 0x80, 0x00));
        coStandardColors.put("lime", Color.green);
        coStandardColors.put("olive", new Color(0x80, 0x80, 0x00));
        coStandardColors.put("yellow", Color.yellow);
        coStandardColors.put("navy", new Color(0x00, 0x00, 0x80));
        coStandardColors.put("blue", Color.blue);
        coStandardColors.put("teal", new Color(0x00, 0x80, 0x80));
        coStandardColors.put("aqua", Color.cyan);
    }
    
    /* ----------------------------------------------------------------------------------------|
       Default constructor                                                                      |
       ==========================================================================================|
      */
    
    /**
     * Default constructor
     */
    private HTMLToolkit() {
        // Private and never called within the class, so the class cannot be instantiated and every
        // member is used statically.
        super();
    }
    
    /* ----------------------------------------------------------------------------------------|
       String encoding methods                                                                  |
       ==========================================================================================|
      */
    
    /**
     * Encodes a special string to include HTML semantic entities
     * @param pSSource String The string to encode
     * @return String The encoded string
     */
    public static String encodeStringWithNamedEntities(final String pSSource) {
        // Declarations
        String loValue;
        
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        // Created only after the scan finds something to escape, so unchanged input allocates no
        // buffer and comes back as the same String instance. A null argument already fails with
        // NullPointerException at toCharArray.
        final StringBuffer lSBuffer;
        
        // Quick scroll to detect required encoding
        int liI = 0;
        // Scans for the first character needing work: one of the four markup characters or
        // anything at or above U+00A0. Control characters, the apostrophe and codes 0x7F through
        // 0x9F are below the threshold and are never escaped.
        for (; liI < lacSource.length; liI++) {
            if ((lacSource[liI] == '&') || (lacSource[liI] == '<') || (lacSource[liI] == '>')
                    || (lacSource[liI] == '"') || (lacSource[liI] >= '\u00A0')) {
                break;
            }
        }
        
        // Check the status value
        if (liI >= lacSource.length) {
            // Empty input also returns here, because liI starts at 0, which already equals the
            // length.
            return pSSource;
        }
        
        // Initialize the loop
        int liStart = 0;
        // liStart marks the first character not yet copied. Each replacement appends
        // lacSource[liStart..liI) followed by the entity, then moves liStart past the replaced
        // character. The 64 extra chars are only initial room; the StringBuffer grows if the
        // entities need more.
        lSBuffer = new StringBuffer(pSSource.length() + 64);
        
        // We have found a character that needs encoding, so let's start the true loop
        do {
            // Characters at or above U+00A0 use the named table first and fall back to a decimal
            // reference. For example, a char with code 9731 and no entry becomes "&#9731;".
            if (lacSource[liI] >= '\u00A0') {
                // Special extended case
                loValue = coCharToEntity.get(new Character(lacSource[liI]));
                // Characters missing from the table fall back to decimal. U+00A0 has no entry and
                // is written "&#160;". A character outside the Basic Multilingual Plane arrives as
                // two UTF-16 surrogates, each at or above U+00A0 and absent from the table, so
                // each half gets its own decimal reference in the range 55296 to 57343.
                if (loValue == null) {
                    lSBuffer.append(lacSource, liStart, liI - liStart).append("&#").append((int)lacSource[liI])
                            .append(';');
                }
                else {
                    // The named form wins whenever the table holds the character. For example,
                    // U+00E9 gives "&eacute;" rather than "&#233;".
                    lSBuffer.append(lacSource, liStart, liI - liStart).append(loValue);
                }
                // Set in both branches, so the replaced character itself is never copied by a
                // later run append.
                liStart = liI + 1;
            }
            else {
                // Check the obvious cases
                switch (lacSource[liI]) {
                    // The four cases match the four markup characters in the scan condition. Any
                    // other char below U+00A0 matches no case, leaves liStart alone and stays in
                    // the pending run.
                    case '&':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&amp;");
                        liStart = liI + 1;
                        break;
                    case '"':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&quot;");
                        liStart = liI + 1;
                        break;
                    case '<':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&lt;");
                        liStart = liI + 1;
                        break;
                    case '>':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&gt;");
                        liStart = liI + 1;
                        break;
                }
            }
            // Incrementing after the check means the first iteration handles the character where
            // the scan stopped. The characters before it are still pending from liStart 0 and are
            // copied by the first append.
            liI++;
        }
        while (liI < lacSource.length);
        // Flush the trailing run after the last replaced character. For example, "a<b" gives
        // "a&lt;b".
        lSBuffer.append(lacSource, liStart, liI - liStart);
        return lSBuffer.toString();
    }
    
    /**
     * Encodes a special string to include HTML decimal entities
     * @param pSSource String The string to encode
     * @return String The encoded string
     */
    public static String encodeStringWithDecimalEntities(final String pSSource) {
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        // Same scan and copy scheme as encodeStringWithNamedEntities, but every character at or
        // above U+00A0 becomes a decimal reference, e.g. code 233 gives "&#233;".
        final StringBuffer lSBuffer;
        
        // Quick scroll to detect required encoding
        int liI = 0;
        // A character added to the switch below must also be added to this condition. Otherwise,
        // input whose only special character is that one returns unchanged at the early exit.
        for (; liI < lacSource.length; liI++) {
            if ((lacSource[liI] == '&') || (lacSource[liI] == '<') || (lacSource[liI] == '>')
                    || (lacSource[liI] == '"') || (lacSource[liI] >= '\u00A0')) {
                break;
            }
        }
        
        // Check the status value
        if (liI >= lacSource.length) {
            // Returns the original instance, empty input included.
            return pSSource;
        }
        
        // Initialize the loop
        int liStart = 0;
        // A decimal reference is at most eight chars ("&#65535;"), so each escaped character can
        // grow the text by seven. The 64 spare chars therefore cover only a handful of escapes
        // before the buffer resizes.
        lSBuffer = new StringBuffer(pSSource.length() + 64);
        
        // We have found a character that needs encoding, so let's start the true loop
        do {
            // coCharToEntity is never consulted here, so the output depends only on the character
            // codes and not on the table's contents.
            if (lacSource[liI] >= '\u00A0') {
                // Special extended case
                lSBuffer.append(lacSource, liStart, liI - liStart).append("&#").append((int)lacSource[liI])
                        .append(';');
                liStart = liI + 1;
            }
            else {
                // Check the obvious cases
                switch (lacSource[liI]) {
                    // The markup characters keep their named forms in this encoder as well: '<'
                    // gives "&lt;", not "&#60;".
                    case '&':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&amp;");
                        liStart = liI + 1;
                        break;
                    case '"':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&quot;");
                        liStart = liI + 1;
                        break;
                    case '<':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&lt;");
                        liStart = liI + 1;
                        break;
                    case '>':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&gt;");
                        liStart = liI + 1;
                        break;
                }
            }
            liI++;
        }
        while (liI < lacSource.length);
        // This append is what keeps text after the last escape. For example, U+00E9 followed by
        // '!' gives "&#233;!".
        lSBuffer.append(lacSource, liStart, liI - liStart);
        return lSBuffer.toString();
    }
    
    /**
     * Encodes a special string to include HTML hexadecimal entities
     * @param pSSource String The string to encode
     * @return String The encoded string
     */
    public static String encodeStringWithHexaEntities(final String pSSource) {
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        // Same scan and copy scheme as encodeStringWithNamedEntities, but uses lowercase
        // hexadecimal with no padding, e.g. code 233 gives "&#xe9;".
        final StringBuffer lSBuffer;
        
        // Quick scroll to detect required encoding
        int liI = 0;
        // Stops at the same characters as the other two encoders, so all three return the input
        // unchanged for exactly the same strings.
        for (; liI < lacSource.length; liI++) {
            if ((lacSource[liI] == '&') || (lacSource[liI] == '<') || (lacSource[liI] == '>')
                    || (lacSource[liI] == '"') || (lacSource[liI] >= '\u00A0')) {
                break;
            }
        }
        
        // Check the status value
        if (liI >= lacSource.length) {
            return pSSource;
        }
        
        // Initialize the loop
        int liStart = 0;
        // A hex reference is at most eight chars, as in "&#xffff;", so each escape grows the text
        // by up to seven.
        lSBuffer = new StringBuffer(pSSource.length() + 64);
        
        // We have found a character that needs encoding, so let's start the true loop
        do {
            // Integer.toHexString receives the char widened to a non-negative int, so no sign
            // extension occurs. For example, U+00A0 gives "&#xa0;".
            if (lacSource[liI] >= '\u00A0') {
                // Special extended case
                lSBuffer.append(lacSource, liStart, liI - liStart).append("&#x")
                        .append(Integer.toHexString(lacSource[liI])).append(';');
                liStart = liI + 1;
            }
            else {
                // Check the obvious cases
                switch (lacSource[liI]) {
                    // Markup characters keep their named entities here too, not hex references.
                    case '&':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&amp;");
                        liStart = liI + 1;
                        break;
                    case '"':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&quot;");
                        liStart = liI + 1;
                        break;
                    case '<':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&lt;");
                        liStart = liI + 1;
                        break;
                    case '>':
                        lSBuffer.append(lacSource, liStart, liI - liStart).append("&gt;");
                        liStart = liI + 1;
                        break;
                }
            }
            liI++;
        }
        while (liI < lacSource.length);
        // The lowercase hex digits are read by the decoders' 'a'..'f' branch, so this output
        // decodes back to the original characters, surrogate halves included.
        lSBuffer.append(lacSource, liStart, liI - liStart);
        return lSBuffer.toString();
    }
    
    /* ----------------------------------------------------------------------------------------|
       String decoding methods                                                                  |
       ==========================================================================================|
      */
    
    /**
     * Decodes a special string to strip HTML tags and to remove HTML entities
     * @param pSSource String The string to decode
     * @return String The decoded string
     */
    public static String decodeStripString(final String pSSource) {
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        
        // Quick scroll to detect required decoding
        int liI = 0;
        // Finds the first '<' or '&'. If neither occurs, empty input included, the original string
        // is returned without copying.
        for (;;) {
            if (liI >= lacSource.length) {
                return pSSource;
            }
            if ((lacSource[liI] == '<') || (lacSource[liI] == '&')) {
                break;
            }
            ++liI;
        }
        
        // We have found a character that needs decoding, so let's start a new string
        final StringBuffer lSBuffer;
        int liStart = 0;
        // The capacity equals the input length because output never grows: each tag disappears and
        // each terminated reference becomes one char, so the buffer never needs to resize.
        lSBuffer = new StringBuffer(pSSource.length());
        
        // Let's start the true loop
        do {
            // liI is either the scan's first hit or the character after the previous tag or
            // entity. Plain characters are only stepped over and stay in the pending run that
            // starts at liStart.
            if (lacSource[liI] == '<') {
                // Tag case : search for the end of the tag
                lSBuffer.append(lacSource, liStart, liI - liStart);
                // '&' and '<' inside a tag are not examined; everything up to the first '>' is
                // dropped. For example, "a<b title='x&y'>c" gives "ac".
                do {
                    if (++liI >= lacSource.length) {
                        // An unclosed tag drops everything from '<' to the end. The text before it
                        // was already appended above, so "x<y" gives "x".
                        return lSBuffer.toString();
                    }
                    if (lacSource[liI] == '>') {
                        // The run restarts after '>', so neither the tag nor its closing bracket
                        // reaches the output. A '>' seen outside a tag is ordinary text and is
                        // kept.
                        liStart = liI + 1;
                        break;
                    }
                }
                while (true);
            }
            else if (lacSource[liI] == '&') {
                // Entity case : search for the end of the entity
                final int liEntity = liI;
                // The entity ends at the first ';' after '&', however far away, with no length
                // limit or character check. In "a & b; c" the key becomes "& b;", which is not in
                // the table, so the result is "a ? c".
                do {
                    if (++liI >= lacSource.length) {
                        // With no later ';', the '&' and all text after it are dropped. For
                        // example, "fish & chips" gives "fish ".
                        return lSBuffer.append(lacSource, liStart, liEntity - liStart).toString();
                    }
                    if (lacSource[liI] == ';') {
                        break;
                    }
                }
                while (true);
                
                // Search for the entity pattern
                if (lacSource[liEntity + 1] == '#') {
                    // Declarations
                    int liCode;
                    
                    // Numeric entity
                    liCode = 0;
                    // This index is in range because lacSource[liEntity + 1] was '#', not ';', so
                    // the terminator sits at liEntity + 2 or later. Only a lowercase 'x' selects
                    // hex. "&#X41;" is read as decimal, where 'X' contributes 'X' - '0' = 40, and
                    // the result is char 4041.
                    if (lacSource[liEntity + 2] == 'x') {
                        // Hexadecimal number
                        for (int liJ = liEntity + 3; liJ < liI; liJ++) {
                            // With no digits, as in "&#x;" or "&#;", neither loop runs and the
                            // char with code 0 is appended.
                            if ((lacSource[liJ] >= '0') && (lacSource[liJ] <= '9')) {
                                liCode = (liCode * 16) + (lacSource[liJ] - '0');
                                continue;
                            }
                            // Lowercase digits add their value plus 10. For example, "&#xe9;"
                            // gives 14*16 + 9 = 233.
                            if ((lacSource[liJ] >= 'a') && (lacSource[liJ] <= 'f')) {
                                liCode = (liCode * 16) + (lacSource[liJ] - 'a') + 10;
                                continue;
                            }
                            // Any character that is not 0-9 or a-f is taken as an uppercase hex
                            // digit without a check. For example, "&#x41;" gives 4*16+1 = 65.
                            liCode = (liCode * 16) + (lacSource[liJ] - 'A') + 10;
                        }
                    }
                    else {
                        // Decimal number
                        for (int liJ = liEntity + 2; liJ < liI; liJ++) {
                            // The digits are not validated. For example, "&#233;" gives
                            // 2*100+3*10+3 = 233.
                            liCode = (liCode * 10) + (lacSource[liJ] - '0');
                        }
                    }
                    // The cast keeps only the low 16 bits, so a code above 65535 wraps, e.g.
                    // "&#65601;" gives 65601 - 65536 = 65, i.e. 'A'. A long digit run also
                    // overflows the int without any error being raised.
                    lSBuffer.append(lacSource, liStart, liEntity - liStart).append((char)liCode);
                }
                else {
                    // The key spans '&' through ';' so it matches coEntityToChar's keys. Lookup is
                    // case-sensitive, so "&AMP;" is not found.
                    final Character loValue = coEntityToChar
                            .get(new String(lacSource, liEntity, liI - liEntity + 1));
                    // Either way, the whole reference from '&' through ';' is consumed. Only the
                    // replacement differs: the mapped character or '?'.
                    if (loValue != null) {
                        lSBuffer.append(lacSource, liStart, liEntity - liStart)
                                .append(loValue.charValue());
                    }
                    else {
                        lSBuffer.append(lacSource, liStart, liEntity - liStart).append('?');
                    }
                }
                // Restarts the pending run after ';', so the reference text itself is never
                // copied.
                liStart = liI + 1;
            }
            // Also steps past the '>' or ';' that ended a tag or an entity.
            ++liI;
        }
        while (liI < lacSource.length);
        // Flushes any plain text after the last tag or entity. Without this, "a&lt;b" would lose
        // its trailing "b".
        lSBuffer.append(lacSource, liStart, liI - liStart);
        return lSBuffer.toString();
    }
    
    /**
     * Decodes a special string to remove HTML entities
     * @param pSSource String The string to decode
     * @return String The decoded string
     */
    public static String decodeString(final String pSSource) {
        // Declarations
        Character loValue;
        
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        
        // Quick scroll to detect required decoding
        int liI = 0;
        // Only '&' triggers work here. '<', '>' and tag text pass through unchanged, unlike in
        // decodeStripString.
        for (;;) {
            if (liI >= lacSource.length) {
                return pSSource;
            }
            if (lacSource[liI] == '&') {
                break;
            }
            ++liI;
        }
        
        // We have found a character that needs decoding, so let's start a new string
        final StringBuffer lSBuffer;
        int liStart = 0;
        // Output is never longer than the input, since each terminated reference shrinks to one
        // character.
        lSBuffer = new StringBuffer(pSSource.length());
        
        // Let's start the true loop
        do {
            // Every other character, '<' included, just stays in the pending run.
            if (lacSource[liI] == '&') {
                // Entity case : search for the end of the entity
                final int liEntity = liI;
                do {
                    if (++liI >= lacSource.length) {
                        // An '&' with no later ';' ends decoding and drops the rest. For example,
                        // "a&b" gives "a".
                        return lSBuffer.append(lacSource, liStart, liEntity - liStart).toString();
                    }
                    if (lacSource[liI] == ';') {
                        break;
                    }
                }
                while (true);
                
                // Search for the entity pattern
                if (lacSource[liEntity + 1] == '#') {
                    // Declarations
                    int liCode;
                    
                    // Numeric entity
                    liCode = 0;
                    // The index is in range for the same reason as in decodeStripString: '#' is
                    // not ';'. Only a lowercase 'x' selects hex; "&#X..." falls into the decimal
                    // loop.
                    if (lacSource[liEntity + 2] == 'x') {
                        // Hexadecimal number
                        for (int liJ = liEntity + 3; liJ < liI; liJ++) {
                            // Digits may mix cases. For example, "&#x20AC;" gives 2, then 32, then
                            // 32*16 + 10 = 522 via the uppercase fallback, then 522*16 + 12 =
                            // 8364.
                            if ((lacSource[liJ] >= '0') && (lacSource[liJ] <= '9')) {
                                liCode = (liCode * 16) + (lacSource[liJ] - '0');
                                continue;
                            }
                            if ((lacSource[liJ] >= 'a') && (lacSource[liJ] <= 'f')) {
                                liCode = (liCode * 16) + (lacSource[liJ] - 'a') + 10;
                                continue;
                            }
                            // Any character that is not 0-9 or a-f is taken as an uppercase hex
                            // digit without a check. For example, "&#x41;" gives 65.
                            liCode = (liCode * 16) + (lacSource[liJ] - 'A') + 10;
                        }
                    }
                    else {
                        // Decimal number
                        for (int liJ = liEntity + 2; liJ < liI; liJ++) {
                            // The digits are not validated. For example, "&#233;" gives 233.
                            liCode = (liCode * 10) + (lacSource[liJ] - '0');
                        }
                    }
                    // The cast keeps only the low 16 bits, so a code above 65535 wraps, e.g.
                    // "&#65601;" gives 'A'. A long digit run overflows the int silently.
                    lSBuffer.append(lacSource, liStart, liEntity - liStart).append((char)liCode);
                }
                else {
                    // Uses the same table and key span as decodeStripString, so "&eacute;" gives
                    // U+00E9 and "&Eacute;" gives U+00C9.
                    loValue = coEntityToChar
                            .get(new String(lacSource, liEntity, liI - liEntity + 1));
                    if (loValue != null) {
                        lSBuffer.append(lacSource, liStart, liEntity - liStart)
                                .append(loValue.charValue());
                    }
                    else {
                        // Names absent from the table become '?'. For example, "&nbsp;" has no
                        // entry and decodes to '?'.
                        lSBuffer.append(lacSource, liStart, liEntity - liStart).append('?');
                    }
                }
                // Restarts the pending run after ';', so no part of the reference is copied.
                liStart = liI + 1;
            }
            // Also steps over the ';' that closed an entity.
            ++liI;
        }
        while (liI < lacSource.length);
        // Flushes the text after the last reference.
        lSBuffer.append(lacSource, liStart, liI - liStart);
        return lSBuffer.toString();
    }
    
    /* ----------------------------------------------------------------------------------------|
       Color management methods                                                                 |
       ==========================================================================================|
      */
    
    /**
     * Decodes an HTML color (when named, hexadecimal or RGB triplet)
     * @param pSColor String the color HTML string
     * @return Color the corresponding color
     * @throws ParseException if the string defines an invalid or malformed color
     */
    public static Color decodeHTMLColor(final String pSColor) throws ParseException {
        // Check the color form
        if (pSColor.startsWith("#")) {
            // Hexadecimal form
            if (pSColor.length() == 4) {
                // Short form (i.e. #RGB)
                final String lSRed = pSColor.substring(1, 2);
                // Each short digit is doubled before parsing. For example, "#f80" gives "ff", "88"
                // and "00", that is 255, 136 and 0.
                final String lSGreen = pSColor.substring(2, 3);
                final String lSBlue = pSColor.substring(3);
                // A non-hex digit such as the g in "#g00" makes Integer.parseInt throw
                // NumberFormatException. That exception is unchecked and leaves this method
                // instead of a ParseException.
                return new Color(Integer.parseInt(new StringBuilder().append(lSRed).append(lSRed).toString(),
                        16), Integer.parseInt(new StringBuilder().append(lSGreen).append(lSGreen).toString(),
                        16), Integer.parseInt(new StringBuilder().append(lSBlue).append(lSBlue).toString(),
                        16));
            }
            else if (pSColor.length() == 5) {
                // Short form with opacity (i.e. #RGBA)
                final String lSRed = pSColor.substring(1, 2);
                final String lSGreen = pSColor.substring(2, 3);
                final String lSBlue = pSColor.substring(3, 4);
                final String lSAlpha = pSColor.substring(4);
                try {
                    // The four-int Color constructor is reached by reflection: the boxed Integers
                    // from Integer.valueOf are unboxed by newInstance, and the last value is
                    // alpha, so "#f808" gives alpha 0x88 = 136. Integer.valueOf runs while the
                    // arguments are built and throws NumberFormatException, which none of the
                    // catches below handle.
                    return Color.class.getConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            .newInstance(Integer.valueOf(new StringBuilder().append(lSRed).append(lSRed).toString(), 16),
                            Integer.valueOf(new StringBuilder().append(lSGreen).append(lSGreen).toString(), 16),
                            Integer.valueOf(new StringBuilder().append(lSBlue).append(lSBlue).toString(), 16),
                            Integer.valueOf(new StringBuilder().append(lSAlpha).append(lSAlpha).toString(), 16));
                }
                catch (NoSuchMethodException leNotFound) {
                    // Each reflection failure is turned into the same ParseException at offset 0,
                    // so the message does not say which of the four exceptions occurred.
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (IllegalAccessException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (InvocationTargetException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (InstantiationException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
            }
            else if (pSColor.length() == 7) {
                // Long form (i.e. #RRGGBB)
                return new Color(Integer.parseInt(pSColor.substring(1, 3), 16),
                        Integer.parseInt(pSColor.substring(3, 5), 16), Integer.parseInt(pSColor
                        .substring(5), 16));
            }
            else if (pSColor.length() == 9) {
                // Same reflective path as #RGBA, but with two-digit pairs. For example,
                // "#ff000080" gives red 255 with alpha 128.
                try {
                    // Long form with opacity (i.e. #RRGGBBAA)
                    return Color.class.getConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            .newInstance(Integer.valueOf(pSColor.substring(1, 3), 16),
                            Integer.valueOf(pSColor.substring(3, 5), 16),
                            Integer.valueOf(pSColor.substring(5, 7), 16),
                            Integer.valueOf(pSColor.substring(7), 16));
                }
                catch (NoSuchMethodException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (IllegalAccessException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (InvocationTargetException leNotFound) {
                    // A pair such as "-1", as in "#-1ffffff", parses to -1. The constructor's
                    // IllegalArgumentException then arrives wrapped in InvocationTargetException
                    // and becomes this ParseException.
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (InstantiationException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
            }
            else {
                // Any other length after '#', such as "#12" or "#1234567", is rejected here. The
                // 7-char form above calls the three-int constructor directly, so a pair like "-1"
                // in "#-1ffff" raises IllegalArgumentException rather than a ParseException.
                throw new ParseException("Illegal string length", 0);
            }
        }
        else if (pSColor.startsWith("rgb(")) {
            // RGB triplet or percentage digits
            final String[] laSDigits = pSColor.substring(4).split(",");
            
            // Sanity check
            if (laSDigits.length != 3) {
                // split drops trailing empty strings, so "rgb(1,2," yields only two parts and
                // fails here, and a fourth value as in "rgb(1,2,3,4)" fails too.
                throw new ParseException("Syntax error", 4);
            }
            // The ')' must be the very last char of the whole string, so trailing spaces after it
            // fail this check.
            if (!laSDigits[2].endsWith(")")) {
                // The offset counts the four-char prefix and the three parts but not the two
                // commas. For example, "rgb(1,2,3" gives 4 + 1 + 1 + 1 = 7.
                throw new ParseException("Syntax error", 4 + laSDigits[0].length() + laSDigits[1].length()
                        + laSDigits[2].length());
            }
            // Trimming allows spaces around each number, so encodeCSSColor output with its ", "
            // separators parses back.
            laSDigits[0] = laSDigits[0].trim();
            laSDigits[1] = laSDigits[1].trim();
            // Drop the closing parenthesis before parsing the last component
            laSDigits[2] = laSDigits[2].substring(0, laSDigits[2].length() - 1).trim();
            
            // Convert components
            final int[] laiComponents = new int[3];
            // Components are handled one by one, so percentages and plain numbers may be mixed, as
            // in "rgb(50%, 0, 255)".
            for (int liI = 0; liI < 3; liI++) {
                // A percentage is scaled to 255 and truncated by the int cast before clamping:
                // "50%" gives 127.5, then 127; "150%" gives 382, clamped to 255; "-10%" becomes 0.
                // Malformed text throws NumberFormatException, not ParseException.
                if (laSDigits[liI].endsWith("%")) {
                    // Percentage form
                    laiComponents[liI] = Math.max(
                            0,
                            Math.min(255, (int)(255.0 * (Double.parseDouble(laSDigits[liI].substring(0,
                            laSDigits[liI].length() - 1)) / 100.0))));
                }
                else {
                    // Normal form
                    laiComponents[liI] = Math.max(0, Math.min(255, Integer.parseInt(laSDigits[liI])));
                }
            }
            // Plain values were clamped to 0..255, so "300" gives 255 and "-5" gives 0, and this
            // constructor never receives an out-of-range value. A decimal such as "1.5" is
            // rejected earlier by Integer.parseInt with NumberFormatException.
            return new Color(laiComponents[0], laiComponents[1], laiComponents[2]);
        }
        else {
            // Maybe it's a standard color
            final Color loColor = coStandardColors.get(pSColor.toLowerCase());
            // The input is lowercased and every table key is lowercase, so "Navy" and "NAVY" both
            // match. Forms such as "rgba(...)", which does not start with "rgb(", "transparent" or
            // an empty string end here as errors.
            if (loColor == null) {
                throw new ParseException("Syntax error", 0);
            }
            // Returns the instance held in the table, so every caller asking for the same name
            // gets the same object. java.awt.Color has no setters, so callers cannot change it.
            return loColor;
        }
    }
    
    /**
     * Encodes an HTML hexadecimal color string
     * @param poColor Color The color to encode
     * @return String The corresponding character string
     */
    public static String encodeHTMLHexaColor(final Color poColor) {
        // Encode each individual component
        final String lSRed = Integer.toHexString(poColor.getRed());
        // Components are 0..255, so each hex string is one or two lowercase digits, and only the
        // one-digit case needs a leading '0'.
        final String lSGreen = Integer.toHexString(poColor.getGreen());
        // For example, (255, 8, 0) gives "ff", "8" and "0" and the result "#ff0800". Alpha is not
        // written, and the seven-char result is read back by decodeHTMLColor's #RRGGBB branch.
        final String lSBlue = Integer.toHexString(poColor.getBlue());
        
        // Build the string
        return new StringBuilder().append('#')
                .append(lSRed.length() == 1 ? (new StringBuilder().append('0').append(
                lSRed).toString()) : lSRed)
                .append(lSGreen.length() == 1 ? (new StringBuilder().append('0').append(
                lSGreen).toString()) : lSGreen)
                .append(lSBlue.length() == 1 ? (new StringBuilder().append('0').append(
                lSBlue).toString()) : lSBlue).toString();
    }
    
    /**
     * Encodes an HTML CSS color string (rgb(r, g, b))
     * @param poColor Color the color to encode
     * @return String The corresponding character string
     */
    public static String encodeCSSColor(final Color poColor) {
        // Build the string
        return new StringBuilder().append("rgb(").append(poColor.getRed()).append(", ")
                .append(poColor.getGreen()).append(", ").append(poColor.getBlue()).append(")")
                .toString();
    }
}
