/*
 * Contract for a TrueType font that joins the general IFont operations with the
 * ITrueTypeAttributes metric and name getters. Most members repeat a signature from one of those
 * parents. The ones it adds are glyph lookups by name, by char code under an encoding, and through
 * a per-encoding integer map, plus glyph names, kerning between two glyphs, the horizontal caret
 * run and access to GlyphData records. Where both parents declare the same method, such as getBBox
 * or getSupportedEncodings, the signatures match, so one implementation satisfies both.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * Exposes functions and properties to access the information of a TrueType font.
 */
public interface ITrueTypeFont
        extends IFont, ITrueTypeAttributes {
    short getHorizontalLineGap();

    String getManufacturer();

    short getBBox_yMax();

    long getMinMemType1();

    int getUnits_per_em();

    short getSubscriptXSize();

    int getPropertyCount() throws XFEException;

    String getLicenseDescription();

    short getYMaxExtent();

    int getFirstCharIndex();

    short getVerticalAscent();

    String getPreferredFamily();

    short getSuperscriptXOffset();

    String getUniqueFontIdentifier();

    String getCompatibleFullName();

    int getMaxStorage();

    short getVerticalCaretSlopeRun();

    int getMaxCompositeContours();

    List<EncodingType> getSupportedEncodings();

    short getStrikeoutSize();

    int getKern(int firstGlyph, int secondGlyph);

    short getAdvanceWidthMax();

    short getBBox_xMin();

    String[] getAvailableTables();

    long getMaxMemType42();

    int getMaxInstructionDefs();

    int getMaxContours();

    int getMaxStackElements();

    int[] getBBox();

    String getSampleText();

    short getVerticalDescent();

    int getWinDescent();

    short getXMaxExtent();

    int getMaxPoints();

    double getItalicAngle();

    short getVerticalCaretOffset();

    int getWinAscent();

    int getWidthClass();

    short getVerticalLineGap();

    int getMaxZones();

    String getPostscriptName();

    short getHorizontalDescent();

    GeneralPath getOutlineForGlyphName(String glyphName, float pointSize, int startingPointX, EncodingType encodingType) throws IOException,
            XFEException;

    String getDesignerURL();

    short getSuperscriptYOffset();

    short getAvgCharWidth();

    /**
     * The result is a TreeMap, so its integer keys iterate in ascending order. A separate map is
     * requested for each EncodingType.
     */
    TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encodingType);

    /**
     * Declares no checked exception, unlike getGlyphID(int, EncodingType), which can throw
     * XFEException. An implementation therefore cannot report a failure here through a checked
     * exception, and the same holds for getGlyphName(int).
     */
    int getGlyphID(String glyphName);

    long getFixedPitch();

    String getPreferredSubFamily();

    short getUnderlinePosition();

    int getTypoDescender();

    String getCopyrightNotice();

    int getMaxCompositePoints();

    short getStrikeoutPosition();

    /**
     * Returns a GlyphData, the holder that can carry the path alongside bounds, contour count,
     * name and composite flag, rather than the bare GeneralPath that the getOutlineFor methods
     * return.
     */
    GlyphData getShapeForGlyphIndex(int glyphIndex, float pointSize, int startingPointX) throws IOException, XFEException;

    int getMaxSizeOfInstructions();

    short getMinRightSideBearing();

    int getWeightClass();

    short getSuperscriptXSize();

    int getMaxComponentElements();

    short getBBox_yMin();

    String getFontFamilyName();

    float getAdvanceWidthX(int width, int pointSize);

    void close() throws IOException;

    String getTrademark();

    int getTypoAscender();

    long getMaxMemType1();

    int getLastCharIndex();

    short getHorizontalCaretSlopeRise();

    /**
     * Declared only here, because ITrueTypeAttributes has just the rise, so code typed as
     * ITrueTypeAttributes cannot reach it.
     */
    short getHorizontalCaretSlopeRun();

    String getDesigner();

    short getVerticalCaretSlopeRise();

    short getSubscriptYSize();

    short getType();

    short getAdvanceHeightMax();

    short getMinTopSideBearing();

    String getVendorURL();

    short getMinBottomSideBearing();

    short getUnderlineThickness();

    short getMinLeftSideBearing();

    short getSubscriptYOffset();

    String getGlyphName(int glyphID);

    int getNumberOfGlyphs();

    GeneralPath getOutlineForGlyphID(int glyphID, float pointSize, int startingPointX, EncodingType encodingType) throws IOException,
            XFEException;

    int getGlyphID(int charCode, EncodingType encodingType) throws XFEException;

    String getDescription();

    short getSuperscriptYSize();

    short getBBox_xMax();

    String getFontSubFamilyName();

    short getSubscriptXOffset();

    GeneralPath getOutlineForCharcode(int charCode, float pointSize, int startingPointX, EncodingType encodingType) throws IOException,
            XFEException;

    FontType getFontType();

    int getMaxFunctionDefs();

    int getMaxComponentDepth();

    short getHorizontalAscent();

    String getVersion();

    FontPropertyInfo getPropertyInfo(int index) throws XFEException;

    int getTableCount();

    String getLicenseInfoURL();

    String getFullFontName();

    /**
     * Takes only a glyph index, with no point size or starting x as getShapeForGlyphIndex has.
     */
    GlyphData getGlyphInfo(int glyphIndex);

    int getMaxTwilightPoints();

    int getTypoLineGap();
}
