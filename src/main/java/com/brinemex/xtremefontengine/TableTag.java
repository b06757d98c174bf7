/*
 * Defines 24 enum-like constants on the retrotranslator Enum_ base class, each with a name and an
 * ordinal from 0 to 23 fixed by its place in ALL_TAGS. Most names are plain literals. OS2 and cvt
 * get their names by running helper output through this class's decodeString. valueOf resolves a
 * name through Enum_ using a lazily cached Class, and values() returns a copy of the master array.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

final class TableTag extends Enum_ {
    public final static TableTag cmap;
    public final static TableTag glyf;
    public final static TableTag head;
    public final static TableTag hhea;
    public final static TableTag hmtx;
    public final static TableTag loca;
    public final static TableTag maxp;
    public final static TableTag name;
    public final static TableTag post;
    public final static TableTag OS2;
    public final static TableTag cvt;
    public final static TableTag EBDT;
    public final static TableTag EBLC;
    public final static TableTag EBSC;
    public final static TableTag fpgm;
    public final static TableTag gasp;
    public final static TableTag hdmx;
    public final static TableTag kern;
    public final static TableTag LTSH;
    public final static TableTag prep;
    public final static TableTag PCLT;
    public final static TableTag VDMX;
    public final static TableTag vhea;
    public final static TableTag vmtx;
    /**
     * Kept in ordinal order. values() clones it, so the shared array cannot be changed from
     * outside.
     */
    private static final TableTag[] ALL_TAGS;
    
    private TableTag(String s, int i) {
        super(s, i);
    }

    public static TableTag valueOf(String name) {
        // The component type of TableTag[] is TableTag's Class. It is computed on the first call
        // and cached in componentType.
        Class cls = TableTag.componentType;
        if (cls == null) {
            cls = new TableTag[0].getClass().getComponentType();
            TableTag.componentType = cls;
        }
        // Matches against the constructor names, not the field identifiers, so OS2 is found only
        // by its decoded name.
        return (TableTag) Enum_.valueOf(cls, name);
    }
    
    public static TableTag[] values() {
        return ALL_TAGS.clone();
    }
    
    static {
        cmap = new TableTag("cmap", 0);
        glyf = new TableTag("", 1);
        head = new TableTag("head", 2);
        hhea = new TableTag("hhea", 3);
        hmtx = new TableTag("", 4);
        loca = new TableTag("loca", 5);
        maxp = new TableTag("maxp", 6);
        name = new TableTag("name", 7);
        post = new TableTag("post", 8);
        // The name for OS2 comes from FormatterClosedException_.h, and the one for cvt comes from
        // FontFactory.unscramble. Each is then passed through decodeString here.
        OS2 = new TableTag(decodeString(FormatterClosedException_.h("")), 9);
        cvt = new TableTag(decodeString(FontFactory.unscramble("")), 10);
        EBDT = new TableTag("", 11);
        EBLC = new TableTag("", 12);
        EBSC = new TableTag("", 13);
        fpgm = new TableTag("", 14);
        gasp = new TableTag("gasp", 15);
        hdmx = new TableTag("", 16);
        kern = new TableTag("kern", 17);
        LTSH = new TableTag("", 18);
        prep = new TableTag("prep", 19);
        PCLT = new TableTag("", 20);
        VDMX = new TableTag("", 21);
        vhea = new TableTag("", 22);
        vmtx = new TableTag("", 23);
        // Must list the constants in ordinal order, or values() and ordinal comparisons disagree.
        TableTag afd[] = new TableTag[] {
            cmap, glyf, head, hhea, hmtx, loca, maxp, name, post, OS2, cvt, EBDT,
                EBLC, EBSC, fpgm, gasp, hdmx, kern, LTSH, prep, PCLT, VDMX, vhea,
                vmtx
        };
        ALL_TAGS = afd;
    }
    static Class componentType;
    
    // Decodes an encoded string literal by XOR-ing characters alternately from the end.
    public static String decodeString(String s) 
    {
        int byteSwappedPort = (3 ^ 5) << 3 ^ (2 ^ 5);
        char acharr[] = new char[s.length()];
        int l = s.length();
        // j1 = 64 ^ 13 = 77. This key applies to every second character counting back from the
        // end.
        int j1 = 4 << 4 ^ (3 << 2 ^ 1);
        for (l--; l >= 0; l--) 
        {
            // This key is 64 ^ 15 = 79 and applies to the last character and to every other one
            // before it. In a 3-character input, indexes 2 and 0 use 79 and index 1 uses 77.
            acharr[l] = (char) (s.charAt(l) ^ (4<<4 ^ (3<<2 ^ 3)));
            // Breaks once index 0 is done on odd-length input, so charAt never receives -1.
            if (--l < 0) 
            {
                break;
            }
            acharr[l] = (char) (s.charAt(l) ^ j1);
        }

        return new String(acharr);
    }

    // Enum_ is read from a Java 1.4 class file, so its generic compareTo is not seen as implemented.
    public int compareTo(Object o) {
        // The cast selects Enum_'s compareTo overload instead of calling this method again.
        return compareTo((Enum_) o);
    }
}
