/*
 * Keeps count entries packed in one int array of byte values, split by an offsets array of count +
 * 1 positions, and returns one entry's bytes on request; a static XOR routine turns key-encoded
 * strings back into text.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.util._Arrays;

class GlyphDataTable {
    int count;
    int[] offsets;
    int[] data;
    int size;
    
    public GlyphDataTable() {}
    
    /**
     * offsets has count + 1 slots so that entry i runs from offsets[i] to offsets[i + 1]; data
     * stays null until it is set, and getBytes needs it.
     */
    public GlyphDataTable(int count) {
        this.count = count;
        offsets = new int[count + 1];
    }
    
    /**
     * Returns the bytes for corresponding index
     * @param index
     * @return bytes for a specific index
     */
    public byte[] getBytes(int index) {        
        int len = 0;
        // Offsets are 1-based: with offsets {1, 4, 6}, index 0 copies data[0..2] and index 1
        // copies data[3..4]; each int keeps only its low 8 bits, and a falling pair of offsets
        // throws NegativeArraySizeException.
        byte[] bytes = new byte[len = (offsets[index + 1] - offsets[index])];
        for (int i = 0; i < len; ++i)
            bytes[i] = (byte) data[offsets[index] - 1 + i];
        return bytes;
    }    
  
    /**
     * Decodes a string by XOR-ing its characters, from the last one backwards,
     * with two alternating keys
     * @param strEncrypted
     * @return the decoded String
     */
    public static String decodeString(final String strEncrypted) {
        // key1 = 24 ^ 6 = 30 and key2 = 8 ^ 6 = 14.
        int key1 = (3 << 3) ^ (3 ^ 5);
        int key2 = (1 << 3) ^ (3 ^ 5);
        int nLocLen = strEncrypted.length();
        char[] chDecoded = new char[nLocLen];
        
        int iActLenDec = nLocLen - 1;
        // The last character takes key2 and the keys alternate going backwards, so for length 3,
        // indexes 2 and 0 use key2 and index 1 uses key1; empty input returns an empty string, and
        // running the result through again restores the input.
        while (iActLenDec >= 0) {
            chDecoded[iActLenDec] = (char) (strEncrypted.charAt(iActLenDec) ^ key2);
            --iActLenDec;
            if (iActLenDec < 0) {
                break;
            }
            chDecoded[iActLenDec] = (char) (strEncrypted.charAt(iActLenDec) ^ key1);
            --iActLenDec;
        }
        
        return new String(chDecoded);
    }
    
    @Override
    public String toString() {
        return new StringBuffer().insert(0, getClass().getName()).append(decodeString(WeakIdentityTable.h(""))).
                append(count).append(decodeString(FontPropertyInfo.decodeStringB(""))).append(size).
                append(decodeString(WeakIdentityTable.h(""))).append(_Arrays.toString(offsets)).
                append(decodeString(FontPropertyInfo.decodeStringB(""))).append(_Arrays.toString(data)).
                append(decodeString("")).toString();
    }
    
    public int getCount() {
        return count;
    }
}
