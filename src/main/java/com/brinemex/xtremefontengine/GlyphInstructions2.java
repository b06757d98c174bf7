package com.brinemex.xtremefontengine;

final class GlyphInstructions2 {
    
    int instructions[];
    
    /**
     * Get the value of instructions
     *
     * @return the value of instructions
     */
    public int[] getInstructions()
    {
        return instructions;
    }
    
    /**
     * Set the value of instructions
     *
     * @param v  Value to assign to instructions
     */
    public void setInstructions(int[]  v)
    {
        this.instructions = v;
    }
    
}
