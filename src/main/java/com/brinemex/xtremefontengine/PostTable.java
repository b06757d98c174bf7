/*
 * Holds values of a font's post table as plain fields, each with a getter and a setter; nothing
 * here reads or checks data, so code in the package fills it through the setters or, since the
 * fields are package-private, directly.
 */
package com.brinemex.xtremefontengine;

final class PostTable
{
    /**
     * format and italicAngle are stored as float; no conversion happens here.
     */
    float format;

    float italicAngle;

    short underlinePosition;

    short underlineThickness;

    /**
     * fixedPitch and the four memory fields are long, wide enough for any unsigned 32-bit value.
     */
    long fixedPitch;

    long minMemType42;

    long maxMemType42;

    long minMemType1;

    long maxMemType1;

    /**
     * Set on its own; nothing keeps it equal to the length of glyphNameIndex or glyphNames.
     */
    int numOfGlyphs;

    int[] glyphNameIndex;

    String[] glyphNames;

    public void setGlyphNames(final String[] glyphNames) {
        // Stores the caller's array itself, so later changes to that array show through
        // getGlyphNames.
        this.glyphNames = glyphNames;
    }

    public String[] getGlyphNames() {
        return this.glyphNames;
    }

    public void setMinMemType1(final long minMemType1) {
        this.minMemType1 = minMemType1;
    }

    public void setNumOfGlyphs(final int numOfGlyphs) {
        this.numOfGlyphs = numOfGlyphs;
    }

    public void setFixedPitch(final long fixedPitch) {
        this.fixedPitch = fixedPitch;
    }

    public void setGlyphNameIndex(final int[] glyphNameIndex) {
        // Keeps a reference to the caller's array, as setGlyphNames does.
        this.glyphNameIndex = glyphNameIndex;
    }

    public int[] getGlyphNameIndex() {
        return this.glyphNameIndex;
    }

    public short getUnderlineThickness() {
        return this.underlineThickness;
    }

    public void setMinMemType42(final long minMemType42) {
        this.minMemType42 = minMemType42;
    }

    public long getFixedPitch() {
        return this.fixedPitch;
    }

    public long getMinMemType1() {
        return this.minMemType1;
    }

    public long getMaxMemType1() {
        return this.maxMemType1;
    }

    public void setFormat(final float format) {
        this.format = format;
    }

    public float getFormat() {
        return this.format;
    }

    public short getUnderlinePosition() {
        return this.underlinePosition;
    }

    public float getItalicAngle() {
        return this.italicAngle;
    }

    public void setMaxMemType1(final long maxMemType1) {
        this.maxMemType1 = maxMemType1;
    }

    public long getMinMemType42() {
        return this.minMemType42;
    }

    public void setMaxMemType42(final long maxMemType42) {
        this.maxMemType42 = maxMemType42;
    }

    public void setUnderlinePosition(final short underlinePosition) {
        this.underlinePosition = underlinePosition;
    }

    public void setUnderlineThickness(final short underlineThickness) {
        this.underlineThickness = underlineThickness;
    }

    public long getMaxMemType42() {
        return this.maxMemType42;
    }

    public int getNumOfGlyphs() {
        return this.numOfGlyphs;
    }

    public void setItalicAngle(final float italicAngle) {
        this.italicAngle = italicAngle;
    }
}
