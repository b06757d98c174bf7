/*
 * Defines a fixed set of 48 enum-like constants on the retrotranslator Enum_ base class. Each
 * constant is created once in the static initializer, with a name produced by decodeString and an
 * ordinal from 0 to 47 that matches its declaration order. ALL_VALUES keeps them in that same
 * order. values() hands out copies of it, and valueOf finds a constant by its decoded name through
 * Enum_. decodeString depends on no state, so any class can call it at any time.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

/**
 * This enumeration lists all the supported Encoding Types.
 */
public final class EncodingType extends Enum_ {
    public final static EncodingType Unicode_1_0;
    public final static EncodingType Unicode_1_1;
    public final static EncodingType Unicode_ISO_10646_1993;
    public final static EncodingType Unicode_2_0_BMPonly;
    public final static EncodingType Unicode_2_0_Full;
    public final static EncodingType Macintosh_Roman;
    public final static EncodingType Macintosh_Japanese;
    public final static EncodingType Macintosh_Chinese_Traditional;
    public final static EncodingType Macintosh_Korean;
    public final static EncodingType Macintosh_Arabic;
    public final static EncodingType Macintosh_Hebrew;
    public final static EncodingType Macintosh_Greek;
    public final static EncodingType Macintosh_Russian;
    public final static EncodingType Macintosh_RSymbol;
    public final static EncodingType Macintosh_Devanagari;
    public final static EncodingType Macintosh_Gurmukhi;
    public final static EncodingType Macintosh_Gujarati;
    public final static EncodingType Macintosh_Oriya;
    public final static EncodingType Macintosh_Bengali;
    public final static EncodingType Macintosh_Tamil;
    public final static EncodingType Macintosh_Telugu;
    public final static EncodingType Macintosh_Kannada;
    public final static EncodingType Macintosh_Malayalam;
    public final static EncodingType Macintosh_Sinhalese;
    public final static EncodingType Macintosh_Burmese;
    public final static EncodingType Macintosh_Khmer;
    public final static EncodingType Macintosh_Thai;
    public final static EncodingType Macintosh_Laotian;
    public final static EncodingType Macintosh_Georgian;
    public final static EncodingType Macintosh_Armenian;
    public final static EncodingType Macintosh_Chinese_Simplified;
    public final static EncodingType Macintosh_Tibetan;
    public final static EncodingType Macintosh_Mongolian;
    public final static EncodingType Macintosh_Geez;
    public final static EncodingType Macintosh_Slavic;
    public final static EncodingType Macintosh_Vietnamese;
    public final static EncodingType Macintosh_Sindhi;
    public final static EncodingType Microsoft_Symbol;
    public final static EncodingType Microsoft_Unicode_BMPonly;
    public final static EncodingType Microsoft_ShiftJIS;
    public final static EncodingType Microsoft_PRC;
    public final static EncodingType Microsoft_Big5;
    public final static EncodingType Microsoft_Wansung;
    public final static EncodingType Microsoft_Johab;
    public final static EncodingType Microsoft_Unicode_Full;
    public final static EncodingType Standard;
    public final static EncodingType Expert;
    public final static EncodingType None;
    /**
     * Master list in ordinal order. values() returns clones of it, so callers cannot reorder or
     * overwrite the constants that other callers see. Its order must stay equal to the ordinals
     * passed in the static block.
     */
    private static final EncodingType[] ALL_VALUES;
    /**
     * Lazily filled cache of EncodingType's Class object, used only by valueOf. It is
     * package-visible and not volatile, so two threads may both compute it, but both get the same
     * Class.
     */
    static Class componentType;
    
    /**
     * The constructor is private, so the 48 constants built in the static block are the only
     * instances. s becomes the name that valueOf matches, and i becomes the ordinal.
     */
    private EncodingType(String s, int i) {
        super(s, i);
    }
    
    public static EncodingType[] values() throws CloneNotSupportedException {
        // Each call returns a fresh shallow copy. Editing the returned array leaves ALL_VALUES
        // intact, while its elements remain the shared constant objects.
        return ALL_VALUES.clone();
    }

    public static EncodingType valueOf(String name) {
        // The component type of an EncodingType[] is EncodingType's own Class. It is looked up on
        // the first call and reused from componentType afterwards.
        Class cls = componentType;
        if (cls == null) {
            cls = new EncodingType[0].getClass().getComponentType();
            componentType = cls;
        }
        // Matching is against the names given to the constructor, which come from decodeString,
        // not against Java field identifiers such as Macintosh_Roman.
        return (EncodingType) Enum_.valueOf(cls, name);
    }
    
    static {
        // Name sources alternate: even ordinals take WeakIdentityTable.h output and odd ordinals
        // take FontPropertyInfo.decodeStringB output. Each result then passes through
        // decodeString. The second argument must equal the constant's index in ALL_VALUES.
        Unicode_1_0           = new EncodingType(decodeString(WeakIdentityTable.h("")), 0);
        Unicode_1_1           = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 1);
        Unicode_ISO_10646_1993= new EncodingType(decodeString(WeakIdentityTable.h("")), 2);
        Unicode_2_0_BMPonly   = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 3);
        Unicode_2_0_Full      = new EncodingType(decodeString(WeakIdentityTable.h("")), 4);
        Macintosh_Roman       = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 5);
        Macintosh_Japanese    = new EncodingType(decodeString(WeakIdentityTable.h("")), 6);
        Macintosh_Chinese_Traditional = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 7);
        Macintosh_Korean      = new EncodingType(decodeString(WeakIdentityTable.h("")), 8);
        Macintosh_Arabic      = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 9);
        Macintosh_Hebrew      = new EncodingType(decodeString(WeakIdentityTable.h("")), 10);
        Macintosh_Greek       = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 11);
        Macintosh_Russian     = new EncodingType(decodeString(WeakIdentityTable.h("")), 12);
        Macintosh_RSymbol     = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 13);
        Macintosh_Devanagari  = new EncodingType(decodeString(WeakIdentityTable.h("")), 14);
        Macintosh_Gurmukhi    = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 15);
        Macintosh_Gujarati    = new EncodingType(decodeString(WeakIdentityTable.h("")), 16);
        Macintosh_Oriya       = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 17);
        Macintosh_Bengali     = new EncodingType(decodeString(WeakIdentityTable.h("")), 18);
        Macintosh_Tamil       = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 19);
        Macintosh_Telugu      = new EncodingType(decodeString(WeakIdentityTable.h("")), 20);
        Macintosh_Kannada     = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 21);
        Macintosh_Malayalam   = new EncodingType(decodeString(WeakIdentityTable.h("")), 22);
        Macintosh_Sinhalese   = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 23);
        Macintosh_Burmese     = new EncodingType(decodeString(WeakIdentityTable.h("")), 24);
        Macintosh_Khmer       = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 25);
        Macintosh_Thai        = new EncodingType(decodeString(WeakIdentityTable.h("")), 26);
        Macintosh_Laotian     = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 27);
        Macintosh_Georgian    = new EncodingType(decodeString(WeakIdentityTable.h("")), 28);
        Macintosh_Armenian    = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 29);
        Macintosh_Chinese_Simplified = new EncodingType(decodeString(WeakIdentityTable.h("")), 30);
        Macintosh_Tibetan     = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 31);
        Macintosh_Mongolian   = new EncodingType(decodeString(WeakIdentityTable.h("")), 32);
        Macintosh_Geez        = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 33);
        Macintosh_Slavic      = new EncodingType(decodeString(WeakIdentityTable.h("")), 34);
        Macintosh_Vietnamese  = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 35);
        Macintosh_Sindhi      = new EncodingType(decodeString(WeakIdentityTable.h("")), 36);
        Microsoft_Symbol      = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 37);
        Microsoft_Unicode_BMPonly = new EncodingType(decodeString(WeakIdentityTable.h("")), 38);
        Microsoft_ShiftJIS    = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 39);
        Microsoft_PRC         = new EncodingType(decodeString(WeakIdentityTable.h("")), 40);
        Microsoft_Big5        = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 41);
        Microsoft_Wansung     = new EncodingType(decodeString(WeakIdentityTable.h("")), 42);
        Microsoft_Johab       = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 43);
        Microsoft_Unicode_Full= new EncodingType(decodeString(WeakIdentityTable.h("")), 44);
        Standard              = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 45);
        Expert                = new EncodingType(decodeString(WeakIdentityTable.h("")), 46);
        None                  = new EncodingType(decodeString(FontPropertyInfo.decodeStringB("")), 47);
        // The array order must match the ordinals assigned above. A new constant would take
        // ordinal 48 and be appended at the end here, so existing ordinals and comparisons stay
        // unchanged.
        EncodingType[] aenum = new EncodingType[] { Unicode_1_0, Unicode_1_1, Unicode_ISO_10646_1993, Unicode_2_0_BMPonly,
                                                    Unicode_2_0_Full, Macintosh_Roman, Macintosh_Japanese, Macintosh_Chinese_Traditional, Macintosh_Korean,
                                                    Macintosh_Arabic, Macintosh_Hebrew, Macintosh_Greek, Macintosh_Russian, Macintosh_RSymbol,
                                                    Macintosh_Devanagari, Macintosh_Gurmukhi, Macintosh_Gujarati, Macintosh_Oriya, Macintosh_Bengali,
                                                    Macintosh_Tamil, Macintosh_Telugu, Macintosh_Kannada, Macintosh_Malayalam, Macintosh_Sinhalese,
                                                    Macintosh_Burmese, Macintosh_Khmer, Macintosh_Thai, Macintosh_Laotian, Macintosh_Georgian,
                                                    Macintosh_Armenian, Macintosh_Chinese_Simplified, Macintosh_Tibetan, Macintosh_Mongolian, Macintosh_Geez,
                                                    Macintosh_Slavic, Macintosh_Vietnamese, Macintosh_Sindhi, Microsoft_Symbol, Microsoft_Unicode_BMPonly,
                                                    Microsoft_ShiftJIS, Microsoft_PRC, Microsoft_Big5, Microsoft_Wansung, Microsoft_Johab,
                                                    Microsoft_Unicode_Full, Standard, Expert, None
                                                  };
        // ALL_VALUES is assigned only after every constant exists, so values() never sees a null
        // slot once class initialization has finished.
        ALL_VALUES = aenum;
    }

    // Decodes an encoded string literal by XOR-ing characters alternately from the end.
    public static String decodeString(String s) {
        int byteSwappedPort = 2 << 3 ^ (3 ^ 5);
        // The output buffer has the input's length, because each character maps to exactly one
        // output character at the same index.
        char acharr[] = new char[s.length()];
        int l = s.length();
        // j1 = 64 ^ 8 = 72. This is the key for every second character counting back from the last
        // one. The last character, the third from last and so on use key 2.
        int j1 = 4 << 4 ^ (4 << 1);
        // Handles two characters per pass, starting at the last index. For a 5-character input,
        // index 4 gets ^2, 3 gets ^72, 2 gets ^2, 1 gets ^72 and 0 gets ^2. For a 4-character
        // input, index 0 gets ^72, so the key at index 0 depends on whether the length is odd or
        // even.
        for (l--; l >= 0; l--) {
            // XOR with a fixed per-position key is its own inverse. Running this method on its own
            // output restores the original string.
            acharr[l] = (char) (s.charAt(l) ^ 2);
            // On odd-length input, the loop stops here once index 0 has taken key 2, so charAt is
            // never called with -1.
            if (--l < 0) {
                break;
            }
            acharr[l] = (char) (s.charAt(l) ^ j1);
        }

        // The result always has the same length as s, and no character is dropped or merged.
        return new String(acharr);
    }
    

    // Enum_ is read from a Java 1.4 class file, so its generic compareTo is not seen as implemented.
    public int compareTo(Object o) {
        // The cast makes the call pick the compareTo overload that takes Enum_, not this Object
        // one. Without the cast, the call would come back here without end. An argument that is
        // not an Enum_ throws ClassCastException.
        return compareTo((Enum_) o);
    }
}
