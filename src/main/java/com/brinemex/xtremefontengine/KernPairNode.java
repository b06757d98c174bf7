/*
 * Groups kerning data for one node: an integer direction, a starting pair count, and five linked
 * lists of KerningPair2 entries, all held in public fields with plain accessors.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class KernPairNode
{
    public int Direction;
    public int StartKernPaircount;
    public LinkedList<KerningPair2>  KernPairList = new LinkedList<KerningPair2>();
    public LinkedList<KerningPair2> KPList = new LinkedList<KerningPair2>();
    public LinkedList<KerningPair2> KPXList = new LinkedList<KerningPair2>();
    public LinkedList<KerningPair2> KPYList = new LinkedList<KerningPair2>();
    public LinkedList<KerningPair2> KPHList = new LinkedList<KerningPair2>();

    public void setStartKernPaircount(int startKernPaircount)
    {
        StartKernPaircount = startKernPaircount;
    }

    public LinkedList<KerningPair2> getKPHList()
    {
        return KPHList;
    }

    public void setKPXList(LinkedList<KerningPair2> kPXList)
    {
        KPXList = kPXList;
    }

    /**
     * Replaces the KPXList, KPYList and KernPairList instances made by the field initializers with
     * fresh empty lists, while KPList and KPHList keep their initializer instances, so all five
     * start empty and non-null.
     */
    public KernPairNode()
    {
        KPXList = new LinkedList<KerningPair2>();
        KPYList = new LinkedList<KerningPair2>();

        KernPairList = new LinkedList<KerningPair2>();

    }
    /**
     * Returns the live list rather than a copy, so pairs that callers add change this node's
     * state.
     */
    public LinkedList<KerningPair2> getKernPairList() 
    {
        return KernPairList;
    }
    public void setKPHList(LinkedList<KerningPair2> kPHList)
    {
        KPHList = kPHList;
    }

    public void setKPList(LinkedList<KerningPair2> kPList) {
        KPList = kPList;
    }

    public LinkedList<KerningPair2> getKPYList() {
        return KPYList;
    }



    public int getDirection() {
        return Direction;
    }



    public LinkedList<KerningPair2> getKPXList() {
        return KPXList;
    }



    public void setKPYList(LinkedList<KerningPair2> kPYList) {
        KPYList = kPYList;
    }


    public void setDirection(int direction) 
    {
        Direction = direction;
    }

    public int getStartKernPaircount() {
        return StartKernPaircount;
    }

    public LinkedList<KerningPair2> getKPList()
    {
        return KPList;
    }

    /**
     * Stores the caller's list by reference with no null check, so passing null makes later
     * getKernPairList calls return null.
     */
    public void setKernPairList(LinkedList<KerningPair2> kernPairList) 
    {
        KernPairList = kernPairList;
    }
}
