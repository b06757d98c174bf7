/*
 * Lookup table from Macintosh encoding IDs, as used in TrueType tables for platform 1, to
 * EncodingType values. The constructor fills the 32 keys 0 through 31, so get returns null for any
 * other ID, and the TrueTypeHandler passed in is only stored.
 */
package com.brinemex.xtremefontengine;

import java.util.HashMap;

import net.sf.retrotranslator.runtime.java.lang._Integer;

/**
 * Keys are Integer objects, so lookups with autoboxed int keys match the entries put here.
 */
class MacEncodingMap extends HashMap<Integer, EncodingType> {

    /**
     * Reference to the owning handler; no lookup in this class reads it.
     */
    final TrueTypeHandler handler;

    MacEncodingMap(TrueTypeHandler truetypehandler) {
        this.handler = truetypehandler;
        // Example: get(0) gives Macintosh_Roman and get(32) gives null.
        this.put(_Integer.valueOf(0), EncodingType.Macintosh_Roman);
        this.put(_Integer.valueOf(1), EncodingType.Macintosh_Japanese);
        this.put(_Integer.valueOf(2), EncodingType.Macintosh_Chinese_Traditional);
        this.put(_Integer.valueOf(3), EncodingType.Macintosh_Korean);
        this.put(_Integer.valueOf(4), EncodingType.Macintosh_Arabic);
        this.put(_Integer.valueOf(5), EncodingType.Macintosh_Hebrew);
        this.put(_Integer.valueOf(6), EncodingType.Macintosh_Greek);
        this.put(_Integer.valueOf(7), EncodingType.Macintosh_Russian);
        this.put(_Integer.valueOf(8), EncodingType.Macintosh_RSymbol);
        this.put(_Integer.valueOf(9), EncodingType.Macintosh_Devanagari);
        this.put(_Integer.valueOf(10), EncodingType.Macintosh_Gurmukhi);
        this.put(_Integer.valueOf(11), EncodingType.Macintosh_Gujarati);
        this.put(_Integer.valueOf(12), EncodingType.Macintosh_Oriya);
        this.put(_Integer.valueOf(13), EncodingType.Macintosh_Bengali);
        this.put(_Integer.valueOf(14), EncodingType.Macintosh_Tamil);
        this.put(_Integer.valueOf(15), EncodingType.Macintosh_Telugu);
        this.put(_Integer.valueOf(16), EncodingType.Macintosh_Kannada);
        this.put(_Integer.valueOf(17), EncodingType.Macintosh_Malayalam);
        this.put(_Integer.valueOf(18), EncodingType.Macintosh_Sinhalese);
        this.put(_Integer.valueOf(19), EncodingType.Macintosh_Burmese);
        this.put(_Integer.valueOf(20), EncodingType.Macintosh_Khmer);
        this.put(_Integer.valueOf(21), EncodingType.Macintosh_Thai);
        this.put(_Integer.valueOf(22), EncodingType.Macintosh_Laotian);
        this.put(_Integer.valueOf(23), EncodingType.Macintosh_Georgian);
        this.put(_Integer.valueOf(24), EncodingType.Macintosh_Armenian);
        // IDs do not follow region: simplified Chinese is 25 while traditional Chinese is 2.
        this.put(_Integer.valueOf(25), EncodingType.Macintosh_Chinese_Simplified);
        this.put(_Integer.valueOf(26), EncodingType.Macintosh_Tibetan);
        this.put(_Integer.valueOf(27), EncodingType.Macintosh_Mongolian);
        this.put(_Integer.valueOf(28), EncodingType.Macintosh_Geez);
        this.put(_Integer.valueOf(29), EncodingType.Macintosh_Slavic);
        this.put(_Integer.valueOf(30), EncodingType.Macintosh_Vietnamese);
        this.put(_Integer.valueOf(31), EncodingType.Macintosh_Sindhi);
    }
}
