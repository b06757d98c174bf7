package com.brinemex.xtremefontengine;

/**
 * Raw data structure of the pclt table.
 */
final class PcltTable
{
    float version;
    long fontNumber;
    int pitch;
    int xHeight;
    int style;
    int typeFamily;
    int capHeight;
    int symbolSet;
    /**
     * The three char arrays start at fixed lengths of 16, 8 and 6, matching the typeface,
     * character complement and file name fields of the PCLT table.
     */
    char[] typeFace = new char[16];
    char[] characterComplement = new char[8];
    char[] fileName = new char[6];
    /**
     * strokeWeight and widthType are held as Java char, which is an unsigned 16-bit type.
     */
    char strokeWeight;
    char widthType;
    int serifStyle;
    int reserved;

    /**
     * sets pitch
     * 
     * @param pitch
     */
    public void setPitch(int pitch)
    {
        this.pitch = pitch;
    }

    /**
     * sets version
     * 
     * @param version
     */
    public void setVersion(float version)
    {
        this.version = version;
    }

    /**
     * sets font number
     * 
     * @param fontNumber
     */
    public void setFontNumber(long fontNumber)
    {
        this.fontNumber = fontNumber;
    }

    /**
     * sets strokeWeight
     * 
     * @param strokeWeight
     */
    public void setStrokeWeight(char strokeWeight)
    {
        this.strokeWeight = strokeWeight;
    }

    /**
     * sets filename
     * 
     * @param fileName
     */
    public void setFileName(char[] fileName)
    {
        // Stores the caller's array without copying or checking its length, so the field can end
        // up with any length, including null.
        this.fileName = fileName;
    }

    /**
     * returns version.
     * 
     * @return version
     */
    public float getVersion()
    {
        return version;
    }

    /**
     * returns symbol Set
     * 
     * @return symbolSet
     */
    public int getSymbolSet()
    {
        return symbolSet;
    }

    /**
     * returns width type
     * 
     * @return widthType
     */
    public char getWidthType()
    {
        return widthType;
    }

    /**
     * sets widthtype
     * 
     * @param widthType
     */
    public void setWidthType(char widthType)
    {
        this.widthType = widthType;
    }

    /**
     * returns pitch
     * 
     * @return pitch
     */
    public int getPitch()
    {
        return pitch;
    }

    /**
     * returns stroke weight
     * 
     * @return strokeWeight
     */
    public char getStrokeWeight()
    {
        return strokeWeight;
    }

    /**
     * sets x height
     * 
     * @param xHeight
     */
    public void setxHeight(int xHeight)
    {
        this.xHeight = xHeight;
    }

    /**
     * returns filename
     * 
     * @return fileName
     */
    public char[] getFileName()
    {
        // Returns the stored array itself, so writing into it changes this table.
        return fileName;
    }

    /**
     * returns x height
     * 
     * @return xHeight
     */
    public int getxHeight()
    {
        return xHeight;
    }

    /**
     * sets style.
     * 
     * @param style
     */
    public void setStyle(int style)
    {
        this.style = style;

    }

    public void setTypeFamily(int typeFamily)
    {
        this.typeFamily = typeFamily;
    }

    /**
     * returns typefamily
     * 
     * @return typeFamily
     */
    public int getTypeFamily()
    {
        return typeFamily;
    }

    /**
     * sets capheight
     * 
     * @param capHeight
     */
    public void setCapHeight(int capHeight)
    {
        this.capHeight = capHeight;
    }
    
    /**
     * sets serif style
     * 
     * @param serifStyle
     */
    public void setSerifStyle(int serifStyle)
    {
        this.serifStyle = serifStyle;
    }

    /**
     * returns CapHeight
     * 
     * @return capHeight
     */
    public int getCapHeight()
    {
        return capHeight;
    }

    /**
     * returns style
     * 
     * @return style
     */
    public int getStyle()
    {
        return style;
    }

    /**
     * returns font number
     * 
     * @return fontNumber
     */
    public long getFontNumber()
    {
        return fontNumber;
    }

    /**
     * sets symbol set
     * 
     * @param symbolSet
     */
    public void setSymbolSet(int symbolSet)
    {
        this.symbolSet = symbolSet;
    }

    /**
     * sets typeface
     * 
     * @param typeFace
     */
    public void setTypeFace(char[] typeFace)
    {
        // Same as setFileName: the reference is stored as given, with no check against the 16-char
        // default.
        this.typeFace = typeFace;
    }

    /**
     * returns characterComplement
     * 
     * @return characterComplement
     */
    public char[] getCharacterComplement()
    {
        return characterComplement;
    }

    /**
     * sets characterComplement
     * 
     * @param characterComplement
     */
    public void setCharacterComplement(char[] characterComplement)
    {
        // The reference is stored without any length check against the 8-char default.
        this.characterComplement = characterComplement;
    }

    /**
     * Constructor
     */
    public PcltTable()
    {

    }

    /**
     * returns typeface
     * 
     * @return typeface
     */
    public char[] getTypeFace()
    {
        return typeFace;
    }

    /**
     * sets reserved
     * 
     * @param reserved
     */
    public void setReserved(int reserved)
    {
        this.reserved = reserved;
    }

    /**
     * returns SerifStyle
     * 
     * @return serifStyle
     */
    public int getSerifStyle()
    {
        return serifStyle;
    }

    /**
     * retunrs reserved
     * 
     * @return reserved
     */
    public int getReserved()
    {
        return reserved;
    }
}
