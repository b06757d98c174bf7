/*
 * Holds one track-kerning record: minimum and maximum point sizes, minimum and maximum kern
 * values, a degree, an int value and a list of further entries of the same type. The fields are
 * public, so writes can bypass the setters, and every setter and getter only stores or returns a
 * field.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class TrackKernEntry
{
    public double MaxPtsize;
    public double Degree;
    public double MinKern;
    public double MaxKern;
    public double MinPtsize;
    /**
     * Starts null; setTrackKern keeps the caller's list itself, not a copy, so later changes to
     * that list show through getTrackKern.
     */
    public LinkedList<TrackKernEntry> TrackKern;
    public int ValueOfTrackKern;

    public void setMaxPtsize(final double maxPtsize) {
        this.MaxPtsize = maxPtsize;
    }

    public void setDegree(final double degree) {
        this.Degree = degree;
    }

    public void setValueOfTrackKern(final int valueOfTrackKern) {
        this.ValueOfTrackKern = valueOfTrackKern;
    }

    public double getDegree() {
        return this.Degree;
    }

    public double getMaxPtsize() {
        return this.MaxPtsize;
    }

    public void setMinKern(final double minKern) {
        this.MinKern = minKern;
    }

    public double getMinKern() {
        return this.MinKern;
    }

    public void setMaxKern(final double maxKern) {
        this.MaxKern = maxKern;
    }

    public int getValueOfTrackKern() {
        return this.ValueOfTrackKern;
    }

    public double getMinPtsize() {
        return this.MinPtsize;
    }

    public void setTrackKern(final LinkedList<TrackKernEntry> trackKern) {
        this.TrackKern = trackKern;
    }

    public double getMaxKern() {
        return this.MaxKern;
    }

    public void setMinPtsize(final double minPtsize) {
        this.MinPtsize = minPtsize;
    }

    public LinkedList<TrackKernEntry> getTrackKern() {
        return this.TrackKern;
    }
}
