package com.brinemex.xtremefontengine;

/**
 * Plain data structure-contains the data 'format for storing characters from 0 - 0xFFFF this data
 * structure handles those
 * 
 * 
 */
final class CmapFormat4
{
    int version;
    int length;
    /**
     * startCount, endCount, idDelta and idRangeOffset are parallel arrays. Index i in each
     * describes segment i, so all four need the same length. All array fields stay null until set.
     */
    int segCount;
    /**
     * In the cmap format 4 layout, searchRange, entrySelector and rangeShift follow from the
     * segment count. searchRange = 2 * 2^floor(log2 segCount), entrySelector = log2(searchRange /
     * 2), and rangeShift = 2 * segCount - searchRange. Example: segCount 39 gives 64, 5 and 14.
     * These fields are only stored here, so nothing keeps them consistent with segCount.
     */
    int searchRange;
    int entrySelector;
    int rangeShift;
    int format;
    int reservePad;
    /**
     * In the format 4 layout, when idRangeOffset[i] is 0, the glyph for code c is (c + idDelta[i])
     * mod 65536. Example: c 0x41 with idDelta -29 gives glyph 36.
     */
    int[] idRangeOffset;
    int[] startCount;
    /**
     * In the format 4 layout, segments are ordered by end code, and the final segment ends at
     * 0xFFFF.
     */
    int[] endCount;
    /**
     * When idRangeOffset[i] is nonzero, the glyphIdArray index is idRangeOffset[i] / 2 + (c -
     * startCount[i]) - (segCount - i). Example: segCount 4, i 1, offset 6 and c two past the start
     * give index 3 + 2 - 3 = 2. A nonzero entry found there then gets idDelta[i] added.
     */
    int[] glyphIdArray;
    int[] idDelta;

    /**
     * @return searchRange used to optimize search in fonts.
     */
    public int getSearchRange()
    {
        return searchRange;
    }

    /**
     * @return the segment count of the format 4.
     */
    public int getSegCount()
    {
        return segCount;
    }

    /**
     * @return rangeshift used to optimize search in ttf/otf files.
     */
    public int getRangeShift()
    {
        return rangeShift;
    }

    /**
     * @return startCount array of startCodes
     */
    public int[] getStartCount()
    {
        return startCount;
    }

    /**
     * sets the IDRangeOffset of the format 4.
     * 
     * @param idRangeOffset
     *            of the format 4.
     */
    public void setIdRangeOffset(int[] idRangeOffset)
    {
        this.idRangeOffset = idRangeOffset;
    }

    /**
     * @return reserve PAD.
     */
    public int getReservePad()
    {
        return reservePad;
    }

    /**
     * @return the entry selector used to optimize search in ttf files.
     */
    public int getEntrySelector()
    {
        return entrySelector;
    }

    /**
     * @param reservePad
     *            the reserve PAD.
     */
    public void setReservePad(int reservePad)
    {
        this.reservePad = reservePad;
    }

    /**
     * sets the segmentCount of the format 4 table.
     * 
     * @param segCount
     *            the segmentCount of the format 4.
     */
    public void setSegCount(int segCount)
    {
        this.segCount = segCount;
    }

    /**
     * sets the entry selector used to optimize search in ttf files.
     * 
     * @param entrySelector
     *            the entry selector used to optimize search in ttf files.
     */
    public void setEntrySelector(int entrySelector)
    {
        this.entrySelector = entrySelector;
    }

    /**
     * @return the array of IDrangeOffsets used to access the glyph idArray used for storing and
     *         accessing the range of charactors from 0-0X000FFFF
     */
    public int[] getIdRangeOffset()
    {
        return idRangeOffset;
    }

    /**
     * @param length
     *            of the Format 4 subtable in ttf/ otf files.
     */
    public void setLength(int length)
    {
        this.length = length;
    }

    /**
     * @return length of the format 4 subtable in ttf/ otf files.
     */
    public int getLength()
    {
        return length;
    }

    /**
     * @param idDelta
     *            the array of deltas used to access the glyph IDarray.
     */
    public void setIdDelta(int[] idDelta)
    {
        this.idDelta = idDelta;
    }

    /**
     * sets the endcount of the format 4.
     * 
     * @param endCount
     *            of the format 4.
     */
    public void setEndCount(int[] endCount)
    {
        this.endCount = endCount;
    }

    /**
     * sets the searchRange used to optimize search in fonts.
     * 
     * @param searchRange
     *            used to optimize search in fonts.
     */
    public void setSearchRange(int searchRange)
    {
        this.searchRange = searchRange;
    }

    /**
     * @return the glyphIDArray-the array containing the glyphs for the characters from 0-0X0000FFFF
     */
    public int[] getGlyphIdArray()
    {
        return glyphIdArray;
    }

    /**
     * sets the glyphIDArray
     * 
     * @param glyphIdArray
     *            the glyphIDArray, the array containing the glyphs for the characters from
     *            0-0X0000FFFF
     */
    public void setGlyphIdArray(int[] glyphIdArray)
    {
        this.glyphIdArray = glyphIdArray;
    }

    /**
     * @return the format of the subtable ie format 4.
     */
    public int getFormat()
    {
        return format;
    }

    /**
     * @return array of the deltas for accessing the glyphID array used for glyphs for characters
     *         from 0-0X0000FFFF.
     */
    public int[] getIdDelta()
    {
        return idDelta;
    }

    /**
     * sets the range shift.
     * 
     * @param rangeShift
     *            the range shift.
     */
    public void setRangeShift(int rangeShift)
    {
        this.rangeShift = rangeShift;
    }

    /**
     * sets the format of the subtable.
     * 
     * @param format
     *            the format of the subtable
     */
    public void setFormat(int format)
    {
        this.format = format;
    }

    /**
     * @return endCount array of endCodes.
     */
    public int[] getEndCount()
    {
        return endCount;
    }

    /**
     * @return version of the subtable.
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * @param version
     *            of the subtable.
     */
    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * sets the array of starts (starting charaters of the segment).
     * 
     * @param startCount
     *            array of starts (starting charaters of the segment) the index of the startcount
     *            can be matched with index of endcount inorder to get the start and end char of a
     *            segment.
     */
    public void setStartCount(int[] startCount)
    {
        this.startCount = startCount;
    }
}
