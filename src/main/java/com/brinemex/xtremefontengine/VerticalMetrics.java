package com.brinemex.xtremefontengine;

final class VerticalMetrics {
    
    int advanceHeight;
    short topSideBearing;
    
    /**
     * Get the value of advanceHeight
     *
     * @return the value of advanceHeight
     */
    public int getAdvanceHeight()
    {
        return advanceHeight;
    }
    
    /**
     * Get the value of topSideBearing
     *
     * @return the value of topSideBearing
     */
    public short getTopSideBearing()
    {
        return topSideBearing;
    }
    
    /**
     * Set the value of advanceHeight
     *
     * @param v  Value to assign to advanceHeight
     */
    public void setAdvanceHeight(int  v)
    {
        this.advanceHeight = v;
    }
    
    /**
     * Set the value of topSideBearing
     *
     * @param v  Value to assign to topSideBearing
     */
    public void setTopSideBearing(short  v)
    {
        this.topSideBearing = v;
    }
    
}
