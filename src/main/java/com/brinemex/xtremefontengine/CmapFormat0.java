package com.brinemex.xtremefontengine;

/**
 * Plain data structure-contains ONLY the data 'format of the cmap for storing
 * characters from 0 - 0xFF nothing beyond this can be stored in this datastructure 
 *
 */
final class CmapFormat0
{
    int version;
    int length;
    int format;
    /**
     * One entry per character code 0 to 255. Java bytes are signed, so glyph ids above 127 read
     * back negative and need masking with 0xFF. Example: glyph 200 is stored as -56, and -56 &
     * 0xFF gives 200.
     */
    byte[] glyphIdArray = new byte[256];
    
   
    /**
     * sets the format of the subtable. 
     * @param format the format of the subtable 
     */
    public void setFormat(int format)
    {
        this.format = format;
    }

    /**
     * @return the glyphIDArray-the array containing the glyph ID Arrays
     */
    public byte[] getGlyphIdArray()
    {
        return glyphIdArray;
    }

    /**
     * @return version of the subtable. 
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * @param version of the subtable.
     */
    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * sets the glyphIDArray
     * @param glyphIdArray the array containing the glyphs 
     *  for the characters from 0-0X000000FF
     */
    public void setGlyphIdArray(byte[] glyphIdArray)
    {
        // Replaces the array reference without a length check, so a shorter array can throw
        // ArrayIndexOutOfBoundsException when indexed by a code up to 255.
        this.glyphIdArray = glyphIdArray;
    }

    
    /**
     * @return the length-the length of the subTable 
     */
    public int getLength()
    {
        return length;
    }

    /**
     * @return Returns the format of the subtable ie format 0.
     */
    public int getFormat()
    {
        return format;
    }

    /**
     * sets the lenght of the sub table.
     * @param length the lenght of the subtable.
     */
    public void setLength(int length)
    {
        this.length = length;
    }

    /**
     * Sole constructor
     */
    public CmapFormat0()
    {
        
    }
}
