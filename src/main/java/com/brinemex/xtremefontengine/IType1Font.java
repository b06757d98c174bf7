/*
 * Contract for a Type 1 font that tracks three companion files, AFM, PFB and PFM. Each file has a
 * path getter, a found flag and its own property count and property info, next to IFont's combined
 * getPropertyCount and getPropertyInfo. It also exposes three embed stream lengths, glyph-name
 * lookup by char code, and the PFM data through IType1PFM.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Exposes functions and properties to access the information of a Type 1 font.
 */
public interface IType1Font extends IFont {

    /**
     * Interface methods are implicitly public and abstract, so these modifiers declare nothing
     * beyond what the other methods already have.
     */
    public abstract String getAFMFilePath();

    boolean isForceBold();

    int getGlyphID(String glyphName)
            throws IOException;

    int getPFBPropertyCount();

    TreeMap<Integer, String> getGlyphIDNameMap()
            throws IOException;

    /**
     * The per-file property info getters declare no XFEException, unlike the combined
     * getPropertyInfo, so they cannot throw that checked exception.
     */
    FontPropertyInfo getAFMPropertyInfo(int index);

    String getFontName();

    String getPFBFilePath();

    boolean isAFMFound();

    String getGlyphName(int glyphID)
            throws IOException, XFEException;

    String getCopyright();

    int getUnits_per_em();

    FontPropertyInfo getPropertyInfo(int index)
            throws XFEException;

    String getPFMFilePath();

    long getEmbedStreamLength2();

    GeneralPath getOutlineForGlyphID(int glyphID, float pointSize, int startingPointX, EncodingType encodingType)
            throws IOException, XFEException;

    int getTwoArrLists(ArrayList<Float> floatList, ArrayList<String> stringList, String text)
            throws IOException, XFEException;

    int[] getFontBBox();

    String getGlyphNameForCharcode(int charCode)
            throws IOException, XFEException;

    GeneralPath getOutlineForCharcode(int charCode, float pointSize, int startingPointX, EncodingType encodingType)
            throws IOException, XFEException;

    int getAscent();

    int getPFMPropertyCount();

    FontPropertyInfo getPFMPropertyInfo(int index);

    List<EncodingType> getSupportedEncodings();

    String getFullName();

    boolean isPFBFound();

    GeneralPath getOutlineForGlyphName(String glyphName, float pointSize, int startingPointX, EncodingType encodingType)
            throws IOException, XFEException;

    IType1PFM getPFM();

    long getEmbedStreamLength1();

    boolean isPFMFound();

    int getDescent();

    int getPropertyCount()
            throws XFEException;

    FontPropertyInfo getPFBPropertyInfo(int index);

    void close()
            throws IOException;

    String getFamilyName();

    long getEmbedStreamLength3();

    Double getItalicAngle();

    int[] getBBox();

    int getAFMPropertyCount();

    /**
     * Returns a boxed Boolean, while isForceBold returns a primitive, so unboxing a null result
     * here throws NullPointerException.
     */
    Boolean getFixedPitch();

}
