/*
 * Contract for a compact font format font: it extends IFont and adds getters for dictionary values
 * such as names, notice, blue values, stem snaps and font matrix, plus glyph-name and glyph-ID
 * lookups. Many declarations repeat IFont signatures exactly, which leaves the contract unchanged.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Exposes functions and properties to access the information of a compact font format font.
 */
public interface ICFFFont extends IFont {
    FontPropertyInfo getPropertyInfo(int index) throws XFEException;

    int[] getBBox();

    GeneralPath getOutlineForCharcode(int charCode, float pointSize, int startingPointX, EncodingType encodingType) throws IOException, XFEException;

    /**
     * The Double and Boolean getters return boxed types, so unboxing a null result into a
     * primitive throws NullPointerException.
     */
    Double getExpansionFactor();

    int getDescent();

    GeneralPath getOutlineForGlyphID(int glyphID, float pointSize, int startingPointX, EncodingType encodingType) throws IOException, XFEException;

    Double getPaintType();

    void close() throws IOException;

    Boolean getForceBold();

    String getCopyright();

    /**
     * Takes two caller-owned ArrayLists together with the text and returns an int. Both lists are
     * mutable, so an implementation can add to them.
     */
    int getTwoArrLists(ArrayList<Float> floatList, ArrayList<String> stringList, String text) throws IOException, XFEException;

    int getAscent();

    Double getBlueFuzz();

    String getFamilyName();

    Double getStrokeWidth();

    Double getBlueScale();

    String getWeight();

    Double getInitialRandomSeed();

    Double getLanguageGroup();

    Double getStdHW();

    Double getNominalWidthX();

    List<Double> getStemSnapH();

    Double getDefaultWidthX();

    GeneralPath getOutlineForGlyphName(String glyphName, float pointSize, int startingPointX, EncodingType encodingType) throws IOException, XFEException;

    /**
     * A TreeMap keeps entries sorted by key, so iteration runs in ascending glyph ID order.
     */
    TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

    List<Double> getOtherBlues();

    String getFontName();

    String getGlyphName(int glyphID) throws IOException;

    Double getUniqueID();

    String getFullName();

    /**
     * Unlike ITrueTypeFont.getGlyphID(String), this declares IOException, so callers must handle
     * it.
     */
    int getGlyphID(String glyphName) throws IOException;

    Double getBlueShift();

    List<EncodingType> getSupportedEncodings();

    Double getItalicAngle();

    List<Double> getXUID();

    int getPropertyCount() throws XFEException;

    List<Double> getFamilyBlues();

    Double getStdVW();

    int getUnits_per_em();

    Boolean isFixedPitch();

    Double getUnderlineThickness();

    List<Double> getBlueValues();

    Double getCharstringType();

    String getVersion();

    List<Double> getFontMatrix();

    List<Double> getFamilyOtherBlues();

    Double getUnderlinePosition();

    String getNotice();

    List<Double> getStemSnapV();
}
