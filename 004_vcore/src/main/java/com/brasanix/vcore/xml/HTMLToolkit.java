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
        coEntityToChar = new HashMap<String, Character>();
        
        // Named HTML entities (sorted by name)
        coCharToEntity.put(new Character('\''), "&apos;");
        coCharToEntity.put(new Character('\ufffd'), "&Aacute;");
        coCharToEntity.put(new Character('\ufffd'), "&aacute;");
        coCharToEntity.put(new Character('\ufffd'), "&Acirc;");
        coCharToEntity.put(new Character('\ufffd'), "&acirc;");
        coCharToEntity.put(new Character('\ufffd'), "&acute;");
        coCharToEntity.put(new Character('\ufffd'), "&AElig;");
        coCharToEntity.put(new Character('\ufffd'), "&aelig;");
        coCharToEntity.put(new Character('\ufffd'), "&Agrave;");
        coCharToEntity.put(new Character('\ufffd'), "&agrave;");
        coCharToEntity.put(new Character('?'), "&alefsym;");
        coCharToEntity.put(new Character('?'), "&Alpha;");
        coCharToEntity.put(new Character('?'), "&alpha;");
        // Entries below U+00A0 ('&', '<', '>', '"' and the apostrophe) are never looked up by the
        // encoders, which handle those characters in their switch or leave them alone. These
        // entries serve decoding by name only.
        coCharToEntity.put(new Character('&'), "&amp;");
        coCharToEntity.put(new Character('?'), "&and;");
        coCharToEntity.put(new Character('?'), "&ang;");
        coCharToEntity.put(new Character('\ufffd'), "&Aring;");
        coCharToEntity.put(new Character('\ufffd'), "&aring;");
        coCharToEntity.put(new Character('?'), "&asymp;");
        coCharToEntity.put(new Character('\ufffd'), "&Atilde;");
        coCharToEntity.put(new Character('\ufffd'), "&atilde;");
        coCharToEntity.put(new Character('\ufffd'), "&Auml;");
        coCharToEntity.put(new Character('\ufffd'), "&auml;");
        coCharToEntity.put(new Character('\ufffd'), "&bdquo;");
        coCharToEntity.put(new Character('?'), "&Beta;");
        coCharToEntity.put(new Character('?'), "&beta;");
        coCharToEntity.put(new Character('\ufffd'), "&brvbar;");
        coCharToEntity.put(new Character('\ufffd'), "&bull;");
        coCharToEntity.put(new Character('?'), "&cap;");
        coCharToEntity.put(new Character('\ufffd'), "&Ccedil;");
        coCharToEntity.put(new Character('\ufffd'), "&ccedil;");
        coCharToEntity.put(new Character('\ufffd'), "&cedil;");
        coCharToEntity.put(new Character('\ufffd'), "&cent;");
        coCharToEntity.put(new Character('?'), "&Chi;");
        coCharToEntity.put(new Character('?'), "&chi;");
        coCharToEntity.put(new Character('\ufffd'), "&circ;");
        coCharToEntity.put(new Character('?'), "&clubs;");
        coCharToEntity.put(new Character('?'), "&cong;");
        coCharToEntity.put(new Character('\ufffd'), "&copy;");
        coCharToEntity.put(new Character('?'), "&crarr;");
        coCharToEntity.put(new Character('?'), "&cup;");
        coCharToEntity.put(new Character('\ufffd'), "&curren;");
        coCharToEntity.put(new Character('\ufffd'), "&Dagger;");
        coCharToEntity.put(new Character('\ufffd'), "&dagger;");
        coCharToEntity.put(new Character('?'), "&dArr;");
        coCharToEntity.put(new Character('?'), "&darr;");
        coCharToEntity.put(new Character('\ufffd'), "&deg;");
        coCharToEntity.put(new Character('?'), "&Delta;");
        coCharToEntity.put(new Character('?'), "&delta;");
        coCharToEntity.put(new Character('?'), "&diams;");
        coCharToEntity.put(new Character('\ufffd'), "&divide;");
        coCharToEntity.put(new Character('\ufffd'), "&Eacute;");
        coCharToEntity.put(new Character('\ufffd'), "&eacute;");
        coCharToEntity.put(new Character('\ufffd'), "&Ecirc;");
        coCharToEntity.put(new Character('\ufffd'), "&ecirc;");
        coCharToEntity.put(new Character('\ufffd'), "&Egrave;");
        coCharToEntity.put(new Character('\ufffd'), "&egrave;");
        coCharToEntity.put(new Character('?'), "&empty;");
        coCharToEntity.put(new Character('?'), "&emsp;");
        coCharToEntity.put(new Character('?'), "&ensp;");
        coCharToEntity.put(new Character('?'), "&Epsilon;");
        coCharToEntity.put(new Character('?'), "&epsilon;");
        coCharToEntity.put(new Character('?'), "&equiv;");
        coCharToEntity.put(new Character('?'), "&Eta;");
        coCharToEntity.put(new Character('?'), "&eta;");
        coCharToEntity.put(new Character('\ufffd'), "&ETH;");
        coCharToEntity.put(new Character('\ufffd'), "&eth;");
        coCharToEntity.put(new Character('\ufffd'), "&Euml;");
        coCharToEntity.put(new Character('\ufffd'), "&euml;");
        coCharToEntity.put(new Character('\ufffd'), "&euro;");
        coCharToEntity.put(new Character('?'), "&exist;");
        coCharToEntity.put(new Character('\ufffd'), "&fnof;");
        coCharToEntity.put(new Character('?'), "&forall;");
        coCharToEntity.put(new Character('\ufffd'), "&frac12;");
        coCharToEntity.put(new Character('\ufffd'), "&frac14;");
        coCharToEntity.put(new Character('\ufffd'), "&frac34;");
        coCharToEntity.put(new Character('?'), "&frasl;");
        coCharToEntity.put(new Character('?'), "&Gamma;");
        coCharToEntity.put(new Character('?'), "&gamma;");
        coCharToEntity.put(new Character('?'), "&ge;");
        coCharToEntity.put(new Character('>'), "&gt;");
        coCharToEntity.put(new Character('?'), "&hArr;");
        coCharToEntity.put(new Character('?'), "&harr;");
        coCharToEntity.put(new Character('?'), "&hearts;");
        coCharToEntity.put(new Character('\ufffd'), "&hellip;");
        coCharToEntity.put(new Character('\ufffd'), "&Iacute;");
        coCharToEntity.put(new Character('\ufffd'), "&iacute;");
        coCharToEntity.put(new Character('\ufffd'), "&Icirc;");
        coCharToEntity.put(new Character('\ufffd'), "&icirc;");
        coCharToEntity.put(new Character('\ufffd'), "&iexcl;");
        coCharToEntity.put(new Character('\ufffd'), "&Igrave;");
        coCharToEntity.put(new Character('\ufffd'), "&igrave;");
        coCharToEntity.put(new Character('?'), "&image;");
        coCharToEntity.put(new Character('?'), "&infin;");
        coCharToEntity.put(new Character('?'), "&int;");
        coCharToEntity.put(new Character('?'), "&Iota;");
        coCharToEntity.put(new Character('?'), "&iota;");
        coCharToEntity.put(new Character('\ufffd'), "&iquest;");
        coCharToEntity.put(new Character('?'), "&isin;");
        coCharToEntity.put(new Character('\ufffd'), "&Iuml;");
        coCharToEntity.put(new Character('\ufffd'), "&iuml;");
        coCharToEntity.put(new Character('?'), "&Kappa;");
        coCharToEntity.put(new Character('?'), "&kappa;");
        coCharToEntity.put(new Character('?'), "&Lambda;");
        coCharToEntity.put(new Character('?'), "&lambda;");
        coCharToEntity.put(new Character('?'), "&lang;");
        coCharToEntity.put(new Character('\ufffd'), "&laquo;");
        coCharToEntity.put(new Character('?'), "&lArr;");
        coCharToEntity.put(new Character('?'), "&larr;");
        coCharToEntity.put(new Character('?'), "&lceil;");
        coCharToEntity.put(new Character('\ufffd'), "&ldquo;");
        coCharToEntity.put(new Character('?'), "&le;");
        coCharToEntity.put(new Character('?'), "&lfloor;");
        coCharToEntity.put(new Character('?'), "&lowast;");
        coCharToEntity.put(new Character('?'), "&loz;");
        coCharToEntity.put(new Character('\ufffd'), "&lsaquo;");
        coCharToEntity.put(new Character('\ufffd'), "&lsquo;");
        coCharToEntity.put(new Character('<'), "&lt;");
        coCharToEntity.put(new Character('\ufffd'), "&macr;");
        coCharToEntity.put(new Character('\ufffd'), "&mdash;");
        coCharToEntity.put(new Character('\ufffd'), "&micro;");
        coCharToEntity.put(new Character('\ufffd'), "&middot;");
        coCharToEntity.put(new Character('?'), "&minus;");
        coCharToEntity.put(new Character('?'), "&Mu;");
        coCharToEntity.put(new Character('?'), "&mu;");
        coCharToEntity.put(new Character('?'), "&nabla;");
        coCharToEntity.put(new Character('\ufffd'), "&ndash;");
        coCharToEntity.put(new Character('?'), "&ne;");
        coCharToEntity.put(new Character('?'), "&ni;");
        coCharToEntity.put(new Character('\ufffd'), "&not;");
        coCharToEntity.put(new Character('?'), "&notin;");
        coCharToEntity.put(new Character('?'), "&nsub;");
        coCharToEntity.put(new Character('\ufffd'), "&Ntilde;");
        coCharToEntity.put(new Character('\ufffd'), "&ntilde;");
        coCharToEntity.put(new Character('?'), "&Nu;");
        coCharToEntity.put(new Character('?'), "&nu;");
        coCharToEntity.put(new Character('\ufffd'), "&Oacute;");
        coCharToEntity.put(new Character('\ufffd'), "&oacute;");
        coCharToEntity.put(new Character('\ufffd'), "&Ocirc;");
        coCharToEntity.put(new Character('\ufffd'), "&ocirc;");
        coCharToEntity.put(new Character('\ufffd'), "&OElig;");
        coCharToEntity.put(new Character('\ufffd'), "&oelig;");
        coCharToEntity.put(new Character('\ufffd'), "&Ograve;");
        coCharToEntity.put(new Character('\ufffd'), "&ograve;");
        coCharToEntity.put(new Character('?'), "&oline;");
        coCharToEntity.put(new Character('?'), "&Omega;");
        coCharToEntity.put(new Character('?'), "&omega;");
        coCharToEntity.put(new Character('?'), "&Omicron;");
        coCharToEntity.put(new Character('?'), "&omicron;");
        coCharToEntity.put(new Character('?'), "&oplus;");
        coCharToEntity.put(new Character('?'), "&or;");
        coCharToEntity.put(new Character('\ufffd'), "&ordf;");
        coCharToEntity.put(new Character('\ufffd'), "&ordm;");
        coCharToEntity.put(new Character('\ufffd'), "&Oslash;");
        coCharToEntity.put(new Character('\ufffd'), "&oslash;");
        coCharToEntity.put(new Character('\ufffd'), "&Otilde;");
        coCharToEntity.put(new Character('\ufffd'), "&otilde;");
        coCharToEntity.put(new Character('?'), "&otimes;");
        coCharToEntity.put(new Character('\ufffd'), "&Ouml;");
        coCharToEntity.put(new Character('\ufffd'), "&ouml;");
        coCharToEntity.put(new Character('\ufffd'), "&para;");
        coCharToEntity.put(new Character('?'), "&part;");
        coCharToEntity.put(new Character('\ufffd'), "&permil;");
        coCharToEntity.put(new Character('?'), "&perp;");
        coCharToEntity.put(new Character('?'), "&Phi;");
        coCharToEntity.put(new Character('?'), "&phi;");
        coCharToEntity.put(new Character('?'), "&Pi;");
        coCharToEntity.put(new Character('?'), "&pi;");
        coCharToEntity.put(new Character('?'), "&piv;");
        coCharToEntity.put(new Character('\ufffd'), "&plusmn;");
        coCharToEntity.put(new Character('\ufffd'), "&pound;");
        coCharToEntity.put(new Character('?'), "&Prime;");
        coCharToEntity.put(new Character('?'), "&prime;");
        coCharToEntity.put(new Character('?'), "&prod;");
        coCharToEntity.put(new Character('?'), "&prop;");
        coCharToEntity.put(new Character('?'), "&Psi;");
        coCharToEntity.put(new Character('?'), "&psi;");
        coCharToEntity.put(new Character('"'), "&quot;");
        coCharToEntity.put(new Character('?'), "&radic;");
        coCharToEntity.put(new Character('?'), "&rang;");
        coCharToEntity.put(new Character('\ufffd'), "&raquo;");
        coCharToEntity.put(new Character('?'), "&rArr;");
        coCharToEntity.put(new Character('?'), "&rarr;");
        coCharToEntity.put(new Character('?'), "&rceil;");
        coCharToEntity.put(new Character('\ufffd'), "&rdquo;");
        coCharToEntity.put(new Character('?'), "&real;");
        coCharToEntity.put(new Character('\ufffd'), "&reg;");
        coCharToEntity.put(new Character('?'), "&rfloor;");
        coCharToEntity.put(new Character('?'), "&Rho;");
        coCharToEntity.put(new Character('?'), "&rho;");
        coCharToEntity.put(new Character('\ufffd'), "&rsaquo;");
        coCharToEntity.put(new Character('\ufffd'), "&rsquo;");
        coCharToEntity.put(new Character('\ufffd'), "&sbquo;");
        coCharToEntity.put(new Character('\ufffd'), "&Scaron;");
        coCharToEntity.put(new Character('\ufffd'), "&scaron;");
        coCharToEntity.put(new Character('?'), "&sdot;");
        coCharToEntity.put(new Character('\ufffd'), "&sect;");
        coCharToEntity.put(new Character('?'), "&Sigma;");
        coCharToEntity.put(new Character('?'), "&sigma;");
        coCharToEntity.put(new Character('?'), "&sigmaf;");
        coCharToEntity.put(new Character('?'), "&sim;");
        coCharToEntity.put(new Character('?'), "&spades;");
        coCharToEntity.put(new Character('?'), "&sub;");
        coCharToEntity.put(new Character('?'), "&sube;");
        coCharToEntity.put(new Character('?'), "&sum;");
        coCharToEntity.put(new Character('?'), "&sup;");
        coCharToEntity.put(new Character('\ufffd'), "&sup1;");
        coCharToEntity.put(new Character('\ufffd'), "&sup2;");
        coCharToEntity.put(new Character('\ufffd'), "&sup3;");
        coCharToEntity.put(new Character('?'), "&supe;");
        coCharToEntity.put(new Character('\ufffd'), "&szlig;");
        coCharToEntity.put(new Character('?'), "&Tau;");
        coCharToEntity.put(new Character('?'), "&tau;");
        coCharToEntity.put(new Character('?'), "&there4;");
        coCharToEntity.put(new Character('?'), "&Theta;");
        coCharToEntity.put(new Character('?'), "&theta;");
        coCharToEntity.put(new Character('?'), "&thetasym;");
        coCharToEntity.put(new Character('?'), "&thinsp;");
        coCharToEntity.put(new Character('\ufffd'), "&THORN;");
        coCharToEntity.put(new Character('\ufffd'), "&thorn;");
        coCharToEntity.put(new Character('\ufffd'), "&tilde;");
        coCharToEntity.put(new Character('\ufffd'), "&times;");
        coCharToEntity.put(new Character('\ufffd'), "&trade;");
        coCharToEntity.put(new Character('\ufffd'), "&Uacute;");
        coCharToEntity.put(new Character('\ufffd'), "&uacute;");
        coCharToEntity.put(new Character('?'), "&uArr;");
        coCharToEntity.put(new Character('?'), "&uarr;");
        coCharToEntity.put(new Character('\ufffd'), "&Ucirc;");
        coCharToEntity.put(new Character('\ufffd'), "&ucirc;");
        coCharToEntity.put(new Character('\ufffd'), "&Ugrave;");
        coCharToEntity.put(new Character('\ufffd'), "&ugrave;");
        coCharToEntity.put(new Character('\ufffd'), "&uml;");
        coCharToEntity.put(new Character('?'), "&upsih;");
        coCharToEntity.put(new Character('?'), "&Upsilon;");
        coCharToEntity.put(new Character('?'), "&upsilon;");
        coCharToEntity.put(new Character('\ufffd'), "&Uuml;");
        coCharToEntity.put(new Character('\ufffd'), "&uuml;");
        coCharToEntity.put(new Character('?'), "&weierp;");
        coCharToEntity.put(new Character('?'), "&Xi;");
        coCharToEntity.put(new Character('?'), "&xi;");
        coCharToEntity.put(new Character('\ufffd'), "&Yacute;");
        coCharToEntity.put(new Character('\ufffd'), "&yacute;");
        coCharToEntity.put(new Character('\ufffd'), "&yen;");
        coCharToEntity.put(new Character('\ufffd'), "&Yuml;");
        coCharToEntity.put(new Character('\ufffd'), "&yuml;");
        coCharToEntity.put(new Character('?'), "&Zeta;");
        coCharToEntity.put(new Character('?'), "&zeta;");
        coCharToEntity.put(new Character('\u200D'), "&zwj;");
        coCharToEntity.put(new Character('\u200C'), "&zwnj;");
        
        // Reverse the conversion table
        Map.Entry<Character, String> loEntry;
        // Every surviving entity name becomes a key here, and the names are all distinct, so no
        // reversed entry overwrites another and HashMap iteration order does not matter. Only
        // names present as values in coCharToEntity can be decoded by name; any other name decodes
        // to '?'.
        for (Iterator<Map.Entry<Character, String>> loIterator = coCharToEntity.entrySet().iterator();
                loIterator.hasNext();) {
            loEntry = loIterator.next();
            coEntityToChar.put(loEntry.getValue(), loEntry.getKey());
        }
        
        // Standard colors hashtable creation
        coStandardColors = new HashMap<String, Color>();
        
        // Initialization of the table
        coStandardColors.put("black", Color.black);
        // Lookup lowercases the input, so every key here must be lowercase. AWT's lightGray is
        // (192, 192, 192).
        coStandardColors.put("silver", Color.lightGray);
        coStandardColors.put("gray", Color.gray);
        coStandardColors.put("white", Color.white);
        // 0x80 is 128, half intensity, for the darker standard colors.
        coStandardColors.put("maroon", new Color(0x80, 0x00, 0x00));
        coStandardColors.put("red", Color.red);
        coStandardColors.put("purple", new Color(0x80, 0x00, 0x80));
        coStandardColors.put("fuchsia", Color.magenta);
        coStandardColors.put("green", new Color(0x00, 0x80, 0x00));
        // AWT's green is (0, 255, 0), hence "lime"; "green" above is the half-intensity 0x80
        // value.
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
        // Private, so the class is used only through its static members.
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
        Object loValue;
        
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        // A null source throws NullPointerException. Only '&', '<', '>', '"' and characters at or
        // above U+00A0 are encoded; the apostrophe and every other character below U+00A0 is
        // copied as is.
        final StringBuffer lSBuffer;
        
        // Quick scroll to detect required encoding
        int liI = 0;
        // This pre-scan stops at the first character needing encoding. The main loop starts from
        // there, so the clean prefix is copied once as part of the first pending run.
        for (; liI < lacSource.length; liI++) {
            if ((lacSource[liI] == '&') || (lacSource[liI] == '<') || (lacSource[liI] == '>')
                    || (lacSource[liI] == '"') || (lacSource[liI] >= '\u00A0')) {
                break;
            }
        }
        
        // Check the status value
        if (liI >= lacSource.length) {
            // Nothing to encode, so the same instance is returned and no buffer is allocated.
            return pSSource;
        }
        
        // Initialize the loop
        int liStart = 0;
        // The extra 64 characters are headroom for entity expansion; the buffer grows past that if
        // needed.
        lSBuffer = new StringBuffer(pSSource.length() + 64);
        
        // We have found a character that needs encoding, so let's start the true loop
        do {
            // Characters at or above U+00A0 use the named table first and fall back to a decimal
            // reference. For example, a char with code 9731 and no entry becomes "&#9731;".
            if (lacSource[liI] >= '\u00A0') {
                // Special extended case
                loValue = coCharToEntity.get(new Character(lacSource[liI]));
                if (loValue == null) {
                    // Flush the pending run [liStart, liI) before the replacement so the original
                    // order is kept.
                    lSBuffer.append(lacSource, liStart, liI - liStart).append("&#").append((int)lacSource[liI])
                            .append(';');
                }
                else {
                    lSBuffer.append(lacSource, liStart, liI - liStart).append((String)loValue);
                }
                // Move the start of the pending run past the replaced character so it is not
                // copied a second time.
                liStart = liI + 1;
            }
            else {
                // Check the obvious cases
                switch (lacSource[liI]) {
                    // Characters below U+00A0 that match no case are left in the pending run and
                    // copied later in bulk.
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
            // The do-while is safe because the pre-scan left liI inside the array.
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
        for (; liI < lacSource.length; liI++) {
            if ((lacSource[liI] == '&') || (lacSource[liI] == '<') || (lacSource[liI] == '>')
                    || (lacSource[liI] == '"') || (lacSource[liI] >= '\u00A0')) {
                break;
            }
        }
        
        // Check the status value
        if (liI >= lacSource.length) {
            // Nothing to encode, so the same instance is returned.
            return pSSource;
        }
        
        // Initialize the loop
        int liStart = 0;
        lSBuffer = new StringBuffer(pSSource.length() + 64);
        
        // We have found a character that needs encoding, so let's start the true loop
        do {
            if (lacSource[liI] >= '\u00A0') {
                // Special extended case
                lSBuffer.append(lacSource, liStart, liI - liStart).append("&#").append((int)lacSource[liI])
                        .append(';');
                liStart = liI + 1;
            }
            else {
                // Check the obvious cases
                switch (lacSource[liI]) {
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
        // Flush the trailing run after the last replaced character.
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
        for (; liI < lacSource.length; liI++) {
            if ((lacSource[liI] == '&') || (lacSource[liI] == '<') || (lacSource[liI] == '>')
                    || (lacSource[liI] == '"') || (lacSource[liI] >= '\u00A0')) {
                break;
            }
        }
        
        // Check the status value
        if (liI >= lacSource.length) {
            // Nothing to encode, so the same instance is returned.
            return pSSource;
        }
        
        // Initialize the loop
        int liStart = 0;
        lSBuffer = new StringBuffer(pSSource.length() + 64);
        
        // We have found a character that needs encoding, so let's start the true loop
        do {
            if (lacSource[liI] >= '\u00A0') {
                // Special extended case
                lSBuffer.append(lacSource, liStart, liI - liStart).append("&#x")
                        .append(Integer.toHexString(lacSource[liI])).append(';');
                liStart = liI + 1;
            }
            else {
                // Check the obvious cases
                switch (lacSource[liI]) {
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
        // Flush the trailing run after the last replaced character.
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
        // Strips tags and decodes entities in one pass. A null source throws NullPointerException.
        // If the source has no '<' or '&', the same string instance is returned.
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
        // Output is never longer than the input: each tag is removed, and each entity of at least
        // two characters ("&;") becomes a single character. So this capacity never needs to grow.
        lSBuffer = new StringBuffer(pSSource.length());
        
        // Let's start the true loop
        do {
            // Flush the pending plain text first, because the tag characters that follow are
            // discarded.
            if (lacSource[liI] == '<') {
                // Tag case : search for the end of the tag
                lSBuffer.append(lacSource, liStart, liI - liStart);
                // The first '>' ends the tag, whatever quoting the tag contains. If no '>'
                // follows, the rest of the string is dropped and only the text before '<' is
                // returned.
                do {
                    if (++liI >= lacSource.length) {
                        return lSBuffer.toString();
                    }
                    if (lacSource[liI] == '>') {
                        // Resume copying after the '>'. The tag's own characters are never
                        // appended.
                        liStart = liI + 1;
                        break;
                    }
                }
                while (true);
            }
            else if (lacSource[liI] == '&') {
                // Entity case : search for the end of the entity
                final int liEntity = liI;
                // The entity runs to the next ';' wherever it is, even across spaces, so "a & b;
                // c" treats "& b;" as one entity and it decodes to '?'. If there is no ';' at all,
                // everything from the '&' to the end is dropped and the text decoded so far is
                // returned.
                do {
                    if (++liI >= lacSource.length) {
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
                    // Only a lowercase 'x' after "&#" selects hexadecimal. For "&#;" this index is
                    // the ';' itself, so the decimal branch runs with no digits and yields code 0.
                    if (lacSource[liEntity + 2] == 'x') {
                        // Hexadecimal number
                        for (int liJ = liEntity + 3; liJ < liI; liJ++) {
                            if ((lacSource[liJ] >= '0') && (lacSource[liJ] <= '9')) {
                                liCode = (liCode * 16) + (lacSource[liJ] - '0');
                                continue;
                            }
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
                    final Object loValue = coEntityToChar
                            .get(new String(lacSource, liEntity, liI - liEntity + 1));
                    if (loValue != null) {
                        lSBuffer.append(lacSource, liStart, liEntity - liStart)
                                .append(((Character)loValue).charValue());
                    }
                    else {
                        // An unknown entity name is replaced by a single '?'; its text is not
                        // kept.
                        lSBuffer.append(lacSource, liStart, liEntity - liStart).append('?');
                    }
                }
                // Skip past the ';' so the entity text is not copied again. The ++liI below then
                // moves on to the next character.
                liStart = liI + 1;
            }
            ++liI;
        }
        while (liI < lacSource.length);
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
        Object loValue;
        
        // Extract the characters
        final char[] lacSource = pSSource.toCharArray();
        
        // Quick scroll to detect required decoding
        int liI = 0;
        // Decodes entities only; tags and '<' pass through unchanged. A null source throws
        // NullPointerException. If the source has no '&', the same string instance is returned.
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
        // Output is never longer than the input, because each entity of at least two characters is
        // replaced by one character.
        lSBuffer = new StringBuffer(pSSource.length());
        
        // Let's start the true loop
        do {
            if (lacSource[liI] == '&') {
                // Entity case : search for the end of the entity
                final int liEntity = liI;
                // The entity runs to the next ';' wherever it is, so "a & b; c" treats "& b;" as
                // one entity and it decodes to '?'. If there is no ';' at all, everything from the
                // '&' to the end is dropped.
                do {
                    if (++liI >= lacSource.length) {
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
                    // Only a lowercase 'x' after "&#" selects hexadecimal. For "&#;" this index is
                    // the ';', so the decimal branch runs with no digits and yields code 0.
                    if (lacSource[liEntity + 2] == 'x') {
                        // Hexadecimal number
                        for (int liJ = liEntity + 3; liJ < liI; liJ++) {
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
                    loValue = coEntityToChar
                            .get(new String(lacSource, liEntity, liI - liEntity + 1));
                    if (loValue != null) {
                        lSBuffer.append(lacSource, liStart, liEntity - liStart)
                                .append(((Character)loValue).charValue());
                    }
                    else {
                        // An unknown entity name is replaced by a single '?'; its text is not
                        // kept.
                        lSBuffer.append(lacSource, liStart, liEntity - liStart).append('?');
                    }
                }
                // Skip past the ';' so the entity text is not copied again.
                liStart = liI + 1;
            }
            ++liI;
        }
        while (liI < lacSource.length);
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
                final String lSGreen = pSColor.substring(2, 3);
                final String lSBlue = pSColor.substring(3);
                // Each digit is doubled before parsing, e.g. "#f80" gives ff, 88, 00, i.e. (255,
                // 136, 0). A non-hex digit throws NumberFormatException, not ParseException.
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
                // The alpha digit is doubled like the others, e.g. "#f808" gives alpha 0x88 = 136.
                final String lSAlpha = pSColor.substring(4);
                // The four-int Color constructor is reached reflectively. Every reflective
                // failure, including the constructor rejecting a component, is reported as the
                // same ParseException at offset 0.
                try {
                    return Color.class.getConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            .newInstance(Integer.valueOf(new StringBuilder().append(lSRed).append(lSRed).toString(), 16),
                            Integer.valueOf(new StringBuilder().append(lSGreen).append(lSGreen).toString(), 16),
                            Integer.valueOf(new StringBuilder().append(lSBlue).append(lSBlue).toString(), 16),
                            Integer.valueOf(new StringBuilder().append(lSAlpha).append(lSAlpha).toString(), 16));
                }
                catch (NoSuchMethodException leNotFound) {
                    // Offset 0 is reported whatever the cause, so the position carries no detail.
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
                // Alpha comes last, e.g. "#ff800080" gives (255, 128, 0, 128). Values are parsed
                // with Integer.valueOf, so a non-hex pair throws NumberFormatException before the
                // reflective call.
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
                    throw new ParseException("Illegal string syntax", 0);
                }
                catch (InstantiationException leNotFound) {
                    throw new ParseException("Illegal string syntax", 0);
                }
            }
            else {
                // Any other length after '#' is rejected, including "#" alone.
                throw new ParseException("Illegal string length", 0);
            }
        }
        else if (pSColor.startsWith("rgb(")) {
            // RGB triplet or percentage digits
            final String[] laSDigits = pSColor.substring(4).split(",");
            
            // Sanity check
            if (laSDigits.length != 3) {
                // Exactly three comma-separated parts are required, so an alpha component is
                // rejected. Offset 4 is just past "rgb(". The prefix match is case-sensitive and
                // allows no space before '('.
                throw new ParseException("Syntax error", 4);
            }
            if (!laSDigits[2].endsWith(")")) {
                throw new ParseException("Syntax error", 4 + laSDigits[0].length() + laSDigits[1].length()
                        + laSDigits[2].length());
            }
            // Spaces around each component are allowed.
            laSDigits[0] = laSDigits[0].trim();
            laSDigits[1] = laSDigits[1].trim();
            // Drop the closing parenthesis before parsing the last component
            laSDigits[2] = laSDigits[2].substring(0, laSDigits[2].length() - 1).trim();
            
            // Convert components
            final int[] laiComponents = new int[3];
            for (int liI = 0; liI < 3; liI++) {
                // A percentage scales 0-100 to 0-255, truncates and clamps, e.g. "50%" gives
                // (int)127.5 = 127 and "120%" gives 255.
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
            // Plain integers are clamped too, e.g. "300" gives 255 and "-5" gives 0. A non-numeric
            // part throws NumberFormatException.
            return new Color(laiComponents[0], laiComponents[1], laiComponents[2]);
        }
        else {
            // Maybe it's a standard color
            final Color loColor = coStandardColors.get(pSColor.toLowerCase());
            // Names are matched after lowercasing, so "Navy" works; an unknown name fails with
            // offset 0.
            if (loColor == null) {
                throw new ParseException("Syntax error", 0);
            }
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
        // Each component is 0-255 and gives one or two lowercase hex digits. A single digit is
        // padded with '0', e.g. (255, 8, 0) gives "#ff0800". Alpha is not written.
        final String lSGreen = Integer.toHexString(poColor.getGreen());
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
