package com.brinemex.xtremefontengine;

import java.util.LinkedList;

/**
 * raw data structure of nametable containing the 'format' field, nameRecords list, count and
 * offset fileds
 * 
 * 
 */
final class NameTable
{
    /**
     * Starts as an empty list rather than null. It becomes null only if setNameRecords(null) is
     * called.
     */
    LinkedList<NameRecord> nameRecords = new LinkedList<NameRecord>();

    /**
     * This count is stored on its own and never derived from nameRecords. Neither setNameRecords
     * nor the count setter updates the other, so the two can disagree.
     */
    int numOfNameRecords;
    int offset;
    int format;

    /**
     * @return the nameRecords linked list of the name table.
     */
    public LinkedList<NameRecord> getNameRecords()
    {
        // Returns the live list, so callers that add or remove records change this table directly.
        return nameRecords;
    }

    /**
     * @param nameRecords
     *            the nameRecords linked list of the name table to set.
     */
    public void setNameRecords(LinkedList<NameRecord> nameRecords)
    {
        this.nameRecords = nameRecords;
    }

    /**
     * sets the offset of the name table
     * 
     * @param offset
     *            of the name table
     */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * gets the number of name records present in the name table.
     * 
     * @return NumberOfNameRecords-number of name records
     */
    public int getNumOfNameRecords()
    {
        return numOfNameRecords;
    }

    /**
     * sets no of name records for this name table.
     * 
     * @param numOfNameRecords
     *            count indicating the number of name records present in the name table
     */
    public void setNumOfNameRecords(int numOfNameRecords)
    {
        this.numOfNameRecords = numOfNameRecords;
    }

    /**
     * gets the offset of this name table.
     * 
     * @return offset
     */
    public int getOffset()
    {
        return offset;
    }

    /**
     * Constructor
     */
    public NameTable()
    {

    }

    public int getFormat()
    {
        return format;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }
    
    
}
