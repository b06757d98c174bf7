package com.brinemex.xtremefontengine;

import java.util.List;

/**
 * Exposes functions and properties to access the attributes of a TrueType font.
 */
public interface ITrueTypeAttributes {

    /**
     * Returns the font version.
     *
     * @return the font version
     */
    String getVersion();

    /**
     * Returns the maximum memory usage for a Type 42 download.
     *
     * @return the maximum memory usage for a Type 42 download
     */
    long getMaxMemType42();

    /**
     * Returns the maximum component depth.
     *
     * @return the maximum component depth
     */
    int getMaxComponentDepth();

    /**
     * Returns the maximum x extent.
     *
     * @return the maximum x extent
     */
    short getXMaxExtent();

    /**
     * Returns a horizontal caret slope.
     *
     * @return the horizontal caret slope
     */
    short getHorizontalCaretSlopeRise();

    /**
     * Returns the copyright notice.
     *
     * @return the copyright notice as a string
     */
    String getCopyrightNotice();

    /**
     * Returns the description.
     *
     * @return the description as a string
     */
    String getDescription();

    /**
     * Returns the depth of the descender line.
     *
     * @return the descender line depth
     */
    int getTypoDescender();

    /**
     * Returns the index of the last character.
     *
     * @return the index of the last character
     */
    int getLastCharIndex();

    /**
     * Returns a vertical caret offset.
     *
     * @return the vertical caret offset
     */
    short getVerticalCaretOffset();

    /**
     * Returns the subscript x offset.
     *
     * @return subscript x offset
     */
    short getSubscriptXOffset();

    /**
     * Returns the supported encoding types.
     *
     * @return the supported encoding types
     */
    List<EncodingType> getSupportedEncodings();

    /**
     * Returns the number of glyphs.
     *
     * @return the number of glyphs
     */
    int getNumberOfGlyphs();

    /**
     * Returns the italic angle in degrees counter-clockwise from vertical.
     *
     * @return the italic angle
     */
    double getItalicAngle();

    /**
     * Returns the unique font identifier.
     *
     * @return the unique font identifier
     */
    String getUniqueFontIdentifier();

    /**
     * Returns the number of tables.
     *
     * @return the number of tables
     */
    int getTableCount();

    /**
     * Returns the maximum zones.
     *
     * @return the maximum zones
     */
    int getMaxZones();

    /**
     * Returns the typo ascender.
     *
     * @return the typo ascender
     */
    int getTypoAscender();

    /**
     * Returns the horizontal line gap.
     *
     * @return the horizontal line gap
     */
    short getHorizontalLineGap();

    /**
     * Returns the superscript X offset.
     *
     * @return the superscript X offset
     */
    short getSuperscriptXOffset();

    /**
     * Returns the maximum composite contours.
     *
     * @return the maximum composite contours
     */
    int getMaxCompositeContours();

    /**
     * Returns the minimum right bearing.
     *
     * @return the minimum right bearing
     */
    short getMinRightSideBearing();

    /**
     * Returns the typo line gap.
     *
     * @return the typo line gap
     */
    int getTypoLineGap();

    /**
     * Returns a weight class.
     *
     * @return a weight class
     */
    int getWeightClass();

    /**
     * Returns the post script name.
     *
     * @return the post script name
     */
    String getPostscriptName();

    /**
     * Returns the number of units per em.
     *
     * @return the number of units per em
     */
    int getUnits_per_em();

    /**
     * Returns a vertical ascent.
     *
     * @return the vertical ascent
     */
    short getVerticalAscent();

    /**
     * Returns the font manufacturer
     *
     * @return the font manufacturer
     */
    String getManufacturer();

    /**
     * Returns the maximum component elements.
     *
     * @return the maximum component elements
     */
    int getMaxComponentElements();

    short getType();

    /**
     * Returns the minimum memory usage for a Type 42 download.
     *
     * @return the minimum memory usage for a Type 42 download
     */
    long getMinMemType42();

    /**
     * Returns a sub-family of the font.
     *
     * @return the font sub-family name
     */
    String getFontSubFamilyName();

    /**
     * Returns the maximum points.
     *
     * @return the maximum points
     */
    int getMaxPoints();

    /**
     * Returns a URL for the vendor.
     *
     * @return a string containing the vendor details
     */
    String getVendorURL();

    /**
     * Returns a full compatible name.
     *
     * @return the full compatible name
     */
    String getCompatibleFullName();

    /**
     * Returns the ascent value.
     *
     * @return the ascent value
     */
    short getHorizontalAscent();

    /**
     * Returns the subscript x size.
     *
     * @return the subscript x size
     */
    short getSubscriptXSize();

    /**
     * Returns the maximum stack elements size of the font.
     *
     * @return the maximum stack elements
     */
    int getMaxStackElements();

    /**
     * Returns the font designer.
     *
     * @return the font designer
     */
    String getDesigner();

    /**
     * Returns the thickness of the underline.
     *
     * @return the underline thickness
     */
    short getUnderlineThickness();

    short getAdvanceWidthMax();

    /**
     * Returns the maximum number of instruction definitions.
     *
     * @return the maximum number of instruction definitions
     */
    int getMaxInstructionDefs();

    /**
     * Returns a preferred sub family of the font.
     *
     * @return the sub family details
     */
    String getPreferredSubFamily();

    /**
     * Returns the vertical line gap.
     *
     * @return the vertical line gap
     */
    short getVerticalLineGap();

    /**
     * Returns the URL of the license information of the current font.
     *
     * @return the license information URL
     */
    String getLicenseInfoURL();

    /**
     * Returns the maximum number of storage area locations.
     *
     * @return the maximum number of storage area locations
     */
    int getMaxStorage();

    /**
     * Returns the available tables.
     *
     * @return the available tables
     */
    String[] getAvailableTables();

    /**
     * Returns the index of the first character.
     *
     * @return the index of the first character
     */
    int getFirstCharIndex();

    /**
     * Returns the trademark of the font.
     *
     * @return the trademark details of the font
     */
    String getTrademark();

    int getWinAscent();

    short getSuperscriptYOffset();

    short getSubscriptYSize();

    short getSubscriptYOffset();

    FontType getFontType();

    long getMinMemType1();

    short getMinBottomSideBearing();

    int getMaxFunctionDefs();

    int getMaxTwilightPoints();

    String getPreferredFamily();

    short getUnderlinePosition();

    int getMaxCompositePoints();

    String getSampleText();

    int getWidthClass();

    short getBBox_yMax();

    short getYMaxExtent();

    long getMaxMemType1();

    short getMinLeftSideBearing();

    int getMaxContours();

    short getVerticalCaretSlopeRise();

    short getSuperscriptYSize();

    String getFontFamilyName();

    String getFullFontName();

    short getMinTopSideBearing();

    short getStrikeoutSize();

    short getAdvanceHeightMax();

    short getBBox_xMax();

    String getLicenseDescription();

    short getVerticalCaretSlopeRun();

    int getMaxSizeOfInstructions();

    short getVerticalDescent();

    short getStrikeoutPosition();

    int[] getBBox();

    short getAvgCharWidth();

    int getWinDescent();

    long getFixedPitch();

    short getSuperscriptXSize();

    short getBBox_yMin();

    short getHorizontalDescent();

    short getBBox_xMin();

    String getDesignerURL();
}
