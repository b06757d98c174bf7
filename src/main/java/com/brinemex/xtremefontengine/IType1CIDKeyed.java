/*
 * Contract for a CID-keyed Type 1 font: names, notice, metrics, glyph-ID and glyph-name lookups
 * and outline getters. It does not extend IFont, although close, getPropertyCount, getPropertyInfo
 * and the three getOutlineFor methods carry IFont's exact signatures. An implementation is
 * therefore not an IFont unless its class declares both.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1CIDKeyed {

    String getNotice();

    int[] getBBox();

    String getFullName();

    String getFontName();

    String getGlyphName(int glyphID) throws IOException;

    /**
     * The Double and Boolean getters return boxed values, so unboxing a null result throws
     * NullPointerException.
     */
    Double getStrokeWidth();

    Double getUnderlinePosition();

    List<EncodingType> getSupportedEncodings();

    String getCopyright();

    int getUnits_per_em();

    Boolean isFixedPitch();

    int getPropertyCount() throws XFEException;

    int getNumberOfGlyphs();

    Double getUniqueID();

    Double getCharstringType();

    /**
     * Same signature as ICFFFont.getTwoArrLists, and the caller supplies both ArrayLists.
     */
    int getTwoArrLists(ArrayList<Float> floatList, ArrayList<String> stringList, String text) throws IOException,
            XFEException;

    int getDescent();

    GeneralPath getOutlineForGlyphID(int glyphID, float pointSize, int startingPointX, EncodingType encodingType) throws IOException,
            XFEException;

    Double getPaintType();

    int getAscent();

    GeneralPath getOutlineForCharcode(int charCode, float pointSize, int startingPointX, EncodingType encodingType) throws IOException,
            XFEException;

    String getVersion();

    /**
     * Being a TreeMap, the returned map iterates glyph IDs in ascending order.
     */
    TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

    String getFamilyName();

    Double getItalicAngle();

    void close() throws IOException;

    FontPropertyInfo getPropertyInfo(int index) throws XFEException;

    GeneralPath getOutlineForGlyphName(String glyphName, float pointSize, int startingPointX, EncodingType encodingType) throws IOException,
            XFEException;

    List<Double> getFontMatrix();

    Double getUnderlineThickness();

    int getGlyphID(String glyphName) throws IOException;

    String getWeight();

    List<Double> getXUID();
}
