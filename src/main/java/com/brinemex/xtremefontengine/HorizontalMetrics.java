package com.brinemex.xtremefontengine;

final class HorizontalMetrics {
    
    int advanceWidth;
    short leftSideBearing;
    
    /**
     * Get the value of advanceWidth
     *
     * @return the value of advanceWidth
     */
    public int getAdvanceWidth()
    {
        return advanceWidth;
    }
    
    /**
     * Get the value of leftSideBearing
     *
     * @return the value of leftSideBearing
     */
    public short getLeftSideBearing()
    {
        return leftSideBearing;
    }
    
    /**
     * Set the value of advanceWidth
     *
     * @param v  Value to assign to advanceWidth
     */
    public void setAdvanceWidth(int  v)
    {
        this.advanceWidth = v;
    }
    
    /**
     * Set the value of leftSideBearing
     *
     * @param v  Value to assign to leftSideBearing
     */
    public void setLeftSideBearing(short  v)
    {
        this.leftSideBearing = v;
    }
    
}
