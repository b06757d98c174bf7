/*
 * Holds a list of DictEntry records and finds one by its operator, given either as an operator
 * name or as a numeric code. Both lookups turn their argument into a CharStringOperator and share
 * one linear search. The entries list starts null and must be assigned before any lookup or
 * toString call.
 */
package com.brinemex.xtremefontengine;

import java.util.Iterator;
import java.util.List;

class Dict
{
    List<DictEntry> entries = null;
    
    /**
     * Scans entries in list order and returns the first whose operator equals the given one, or
     * null if none match, so later entries with a duplicate operator are never reached.
     */
    private DictEntry findEntry(CharStringOperator operator)
    {
        Iterator<DictEntry> iterator = entries.iterator();
        while (iterator.hasNext()) 
        {
            DictEntry temp = iterator.next();
            if (temp.operator.equals(operator)) 
            {
                return temp;
            }
        }
        return null;
    }
    
    public DictEntry getEntry(String operatoName)
    {
        CharStringOperator  operator = CharStringOperator.getOperator(operatoName);
        return findEntry(operator);
    }
    
    public DictEntry getEntry(int operatorCode)
    {
        // The code is wrapped in an IntArrayKey before the operator lookup, so both overloads end
        // in the same search.
        return findEntry(CharStringOperator.getOperator(new IntArrayKey(operatorCode)));
    }
    
    public String toString() 
    {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(this.getClass().getName()).append(decodeString(FontPropertyInfo.decodeStringB("")))
                .append(entries)
                .append(decodeString(""));
        return strBuffer.toString();
    }
    
    // Decodes an obfuscated string: working backwards from the end, characters
    // are XORed alternately with key2 and key1.
    public static String decodeString(String strToDecode) {
        final int key1 = (5 << 4) ^ 5;
        final int key2 = (1 << 3) ^ (3 ^ 5);
        
        char[] actual = new char[strToDecode.length()];
        
        // For a three-character input, index 2 uses key2, index 1 uses key1 and index 0 uses key2
        // again, and the output always has the input's length.
        int tempCounter = actual.length - 1;
        
        out:           while (tempCounter >= 0) {
            final int tempCounter1 = tempCounter;
            char tempChar = (char) (strToDecode.charAt(tempCounter) ^ key2);
            --tempCounter;
            actual[tempCounter1] = tempChar;
            
            if (tempCounter < 0) {
                break out;
            }
            
            final int tempCounter2 = tempCounter;
            tempChar = (char)(strToDecode.charAt(tempCounter2) ^ key1);
            --tempCounter;
            actual[tempCounter2] = tempChar;
        }
        return new String(actual);
    }
}
