/*
 * Holds a glyph count, a version number and an int array of per-device values named yPels. Setters
 * store values as given, and getyPels returns that same array, so callers share it.
 */
package com.brinemex.xtremefontengine;

final class DeviceMetrics {
    
    int numOfGlyphs;
    int version;
    int[] yPels;

    public int[] getyPels() {
        return yPels;
    }

    public void setyPels(int[] yPels) {
        this.yPels = yPels;
    }
    
    public int getNumOfGlyphs() {
        return numOfGlyphs;
    }
    
    public void setNumOfGlyphs(int numOfGlyphs) {
        this.numOfGlyphs = numOfGlyphs;
    }

    public int getVersion() {
        return version;
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
}
