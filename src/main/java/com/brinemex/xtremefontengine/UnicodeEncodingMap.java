/*
 * A HashMap from encoding ID to EncodingType that its constructor fills with five entries; being a
 * plain HashMap, callers can still add or replace entries after construction.
 */
package com.brinemex.xtremefontengine;

import java.util.HashMap;

import net.sf.retrotranslator.runtime.java.lang._Integer;

/**
 * Unicode encoding IDs 0 to 4. Any other ID yields null from get().
 */
class UnicodeEncodingMap extends HashMap<Integer, EncodingType> {

    final TrueTypeHandler handler;

    UnicodeEncodingMap(TrueTypeHandler truetypehandler) {
        this.handler = truetypehandler;
        // Keys are Integer, so a lookup with a Long or Short of the same value finds nothing.
        this.put(_Integer.valueOf(0), EncodingType.Unicode_1_0);
        this.put(_Integer.valueOf(1), EncodingType.Unicode_1_1);
        this.put(_Integer.valueOf(2), EncodingType.Unicode_ISO_10646_1993);
        this.put(_Integer.valueOf(3), EncodingType.Unicode_2_0_BMPonly);
        this.put(_Integer.valueOf(4), EncodingType.Unicode_2_0_Full);
    }
}
