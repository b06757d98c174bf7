/*
 * Lookup table from Microsoft-platform encoding IDs to EncodingType values, filled once in the
 * constructor. Keys 7 to 9 are absent, so get returns null for them; 1 covers the Unicode BMP and
 * 10 full Unicode.
 */
package com.brinemex.xtremefontengine;

import java.util.HashMap;

import net.sf.retrotranslator.runtime.java.lang._Integer;

class MicrosoftEncodingMap extends HashMap<Integer, EncodingType> {

    final TrueTypeHandler handler;

    MicrosoftEncodingMap(TrueTypeHandler truetypehandler) {
        this.handler = truetypehandler;
        this.put(_Integer.valueOf(0), EncodingType.Microsoft_Symbol);
        this.put(_Integer.valueOf(1), EncodingType.Microsoft_Unicode_BMPonly);
        this.put(_Integer.valueOf(2), EncodingType.Microsoft_ShiftJIS);
        this.put(_Integer.valueOf(3), EncodingType.Microsoft_PRC);
        this.put(_Integer.valueOf(4), EncodingType.Microsoft_Big5);
        this.put(_Integer.valueOf(5), EncodingType.Microsoft_Wansung);
        this.put(_Integer.valueOf(6), EncodingType.Microsoft_Johab);
        this.put(_Integer.valueOf(10), EncodingType.Microsoft_Unicode_Full);
    }
}
