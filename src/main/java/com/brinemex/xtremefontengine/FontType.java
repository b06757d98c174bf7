package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

/**
 * Represents a font type.
 *
 */
public final class FontType extends Enum_ {

    /**
     * The TrueType fonts type
     */
    public static final FontType TrueType = new FontType(decodeString(FontPropertyInfo.decodeStringB("")), 0);

    /**
     * The TrueType Collection type
     */
    public static final FontType TrueTypeCollection = new FontType(decodeString(_String.h("")), 1);

    /**
     * The Type 1 fonts type
     */
    public static final FontType Type1 = new FontType(decodeString(FontPropertyInfo.decodeStringB("")), 2);
    public static final FontType CFF = new FontType(decodeString(_String.h("")), 3);

    private static final FontType[] VALUES = {TrueType, TrueTypeCollection, Type1, CFF};

    public static FontType[] values() throws CloneNotSupportedException {
        return VALUES.clone();
    }

    public static FontType valueOf(String name) {
        return (FontType) Enum_.valueOf(FontType.class, name);
    }

    private FontType(String s, int i) {
        super(s, i);
    }

    // Decodes a string by XOR-ing its characters from the end with two alternating keys.
    public static String decodeString(String s) {
        char ac[] = new char[s.length()];
        int i = 1 << 3 ^ (3 ^ 5);
        int j = 5 << 4 ^ 1 << 1;
        for (int k = ac.length - 1; k >= 0; ) {
            ac[k] = (char) (s.charAt(k) ^ j);
            k--;
            if (k < 0) {
                break;
            }
            ac[k] = (char) (s.charAt(k) ^ i);
            k--;
        }

        return new String(ac);
    }

    // Enum_ is read from a Java 1.4 class file, so its generic compareTo is not seen as implemented.
    public int compareTo(Object o) {
        return compareTo((Enum_) o);
    }
}
