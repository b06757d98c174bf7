package com.brinemex.xtremefontengine;

final class FontHeader {
    
    float version;
    float fontRevision;
    long checkSumAdjustment;
    long magicNumber;
    int flags;
    int unitsPerEm;
    int[] created = new int[8];
    int[] modified = new int[8];
    short xMin;
    short yMin;
    short xMax;
    short yMax;
    int macStyle;
    int lowestRecPPEM;
    short fontDirectionHint;
    short indexToLocFormat;
    short glyphDataFormat;
    
    /**
     * Get the value of lowestRecPPEM
     *
     * @return the value of lowestRecPPEM
     */
    public int getLowestRecPPEM()
    {
        return lowestRecPPEM;
    }
    
    /**
     * Set the value of created
     *
     * @param v  Value to assign to created
     */
    public void setCreated(int[]  v)
    {
        this.created = v;
    }
    
    /**
     * Get the value of xMax
     *
     * @return the value of xMax
     */
    public short getxMax()
    {
        return xMax;
    }
    
    /**
     * Get the value of yMax
     *
     * @return the value of yMax
     */
    public short getyMax()
    {
        return yMax;
    }
    
    /**
     * Set the value of lowestRecPPEM
     *
     * @param v  Value to assign to lowestRecPPEM
     */
    public void setLowestRecPPEM(int  v)
    {
        this.lowestRecPPEM = v;
    }
    
    /**
     * Set the value of unitsPerEm
     *
     * @param v  Value to assign to unitsPerEm
     */
    public void setUnitsPerEm(int  v)
    {
        this.unitsPerEm = v;
    }
    
    /**
     * Get the value of checkSumAdjustment
     *
     * @return the value of checkSumAdjustment
     */
    public long getCheckSumAdjustment()
    {
        return checkSumAdjustment;
    }
    
    /**
     * Get the value of version
     *
     * @return the value of version
     */
    public float getVersion()
    {
        return version;
    }
    
    /**
     * Set the value of xMin
     *
     * @param v  Value to assign to xMin
     */
    public void setxMin(short  v)
    {
        this.xMin = v;
    }
    
    /**
     * Get the value of indexToLocFormat
     *
     * @return the value of indexToLocFormat
     */
    public short getIndexToLocFormat()
    {
        return indexToLocFormat;
    }
    
    /**
     * Set the value of indexToLocFormat
     *
     * @param v  Value to assign to indexToLocFormat
     */
    public void setIndexToLocFormat(short  v)
    {
        this.indexToLocFormat = v;
    }
    
    /**
     * Get the value of fontRevision
     *
     * @return the value of fontRevision
     */
    public float getFontRevision()
    {
        return fontRevision;
    }
    
    /**
     * Set the value of flags
     *
     * @param v  Value to assign to flags
     */
    public void setFlags(int  v)
    {
        this.flags = v;
    }
    
    /**
     * Get the value of unitsPerEm
     *
     * @return the value of unitsPerEm
     */
    public int getUnitsPerEm()
    {
        return unitsPerEm;
    }
    
    /**
     * Get the value of glyphDataFormat
     *
     * @return the value of glyphDataFormat
     */
    public short getGlyphDataFormat()
    {
        return glyphDataFormat;
    }
    
    /**
     * Get the value of macStyle
     *
     * @return the value of macStyle
     */
    public int getMacStyle()
    {
        return macStyle;
    }
    
    /**
     * Set the value of glyphDataFormat
     *
     * @param v  Value to assign to glyphDataFormat
     */
    public void setGlyphDataFormat(short  v)
    {
        this.glyphDataFormat = v;
    }
    
    /**
     * Get the value of modified
     *
     * @return the value of modified
     */
    public int[] getModified()
    {
        return modified;
    }
    
    /**
     * Get the value of created
     *
     * @return the value of created
     */
    public int[] getCreated()
    {
        return created;
    }
    
    /**
     * Get the value of yMin
     *
     * @return the value of yMin
     */
    public short getyMin()
    {
        return yMin;
    }
    
    /**
     * Set the value of xMax
     *
     * @param v  Value to assign to xMax
     */
    public void setxMax(short  v)
    {
        this.xMax = v;
    }
    
    /**
     * Set the value of modified
     *
     * @param v  Value to assign to modified
     */
    public void setModified(int[]  v)
    {
        this.modified = v;
    }
    
    /**
     * Get the value of flags
     *
     * @return the value of flags
     */
    public int getFlags()
    {
        return flags;
    }
    
    /**
     * Set the value of version
     *
     * @param v  Value to assign to version
     */
    public void setVersion(float  v)
    {
        this.version = v;
    }
    
    /**
     * Set the value of yMin
     *
     * @param v  Value to assign to yMin
     */
    public void setyMin(short  v)
    {
        this.yMin = v;
    }
    
    /**
     * Get the value of magicNumber
     *
     * @return the value of magicNumber
     */
    public long getMagicNumber()
    {
        return magicNumber;
    }
    
    /**
     * Set the value of magicNumber
     *
     * @param v  Value to assign to magicNumber
     */
    public void setMagicNumber(long  v)
    {
        this.magicNumber = v;
    }
    
    /**
     * Set the value of fontDirectionHint
     *
     * @param v  Value to assign to fontDirectionHint
     */
    public void setFontDirectionHint(short  v)
    {
        this.fontDirectionHint = v;
    }
    
    /**
     * Get the value of fontDirectionHint
     *
     * @return the value of fontDirectionHint
     */
    public short getFontDirectionHint()
    {
        return fontDirectionHint;
    }
    
    /**
     * Set the value of fontRevision
     *
     * @param v  Value to assign to fontRevision
     */
    public void setFontRevision(float  v)
    {
        this.fontRevision = v;
    }
    
    /**
     * Set the value of yMax
     *
     * @param v  Value to assign to yMax
     */
    public void setyMax(short  v)
    {
        this.yMax = v;
    }
    
    /**
     * Get the value of xMin
     *
     * @return the value of xMin
     */
    public short getxMin()
    {
        return xMin;
    }
    
    /**
     * Set the value of macStyle
     *
     * @param v  Value to assign to macStyle
     */
    public void setMacStyle(int  v)
    {
        this.macStyle = v;
    }
    
    /**
     * Set the value of checkSumAdjustment
     *
     * @param v  Value to assign to checkSumAdjustment
     */
    public void setCheckSumAdjustment(long  v)
    {
        this.checkSumAdjustment = v;
    }
    
    public FontHeader() {
    }
    
}
