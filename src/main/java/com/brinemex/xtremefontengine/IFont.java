package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * Exposes functions and properties to access the information of a font.
 */
public interface IFont {

    /**
     * Checks the font and returns true if it is valid.
     *
     * @param fontSource The font source used to check
     *
     * @return a boolean showing whether the font is valid or not
     * @throws IOException
     */
    boolean check(FontSource fontSource)
            throws IOException;

    /**
     * Returns the number of metadata properties.
     *
     * @return the number of metadata properties
     * @throws XFEException
     */
    int getPropertyCount() throws XFEException;

    /**
     * Returns the number of glyphs.
     *
     * @return the number of glyphs
     */
    int getNumberOfGlyphs();

    /**
     * Closes the input stream and releases the system resources associated with the stream.
     *
     * @throws IOException
     */
    void close() throws IOException;

    /**
     * Returns the outline of the glyph for the specified charcode.
     *
     * @param charCode The character code of the glyph
     * @param pointSize The point size of the font
     * @param startingPointX The starting point X of the glyph
     * @param encType The encoding type for the specified font
     *
     * @return a GeneralPath set with the specified glyph at
     * the given point and size
     * @throws IOException
     * @throws XFEException
     */
    GeneralPath getOutlineForCharcode(int charCode, float pointSize, int startingPointX, EncodingType encType)
            throws IOException, XFEException;

    /**
     * Returns the bounding box of all the glyphs.
     *
     * @return an int array that represents the bounding box
     */
    int[] getBBox();

    /**
     * Returns the outline of the glyph with the specified name.
     *
     * @param glyphName The name of the glyph
     * @param pointSize The size of the font
     * @param startingPointX The starting point X of the glyph
     * @param encType The encoding type for the specified font
     *
     * @return a GeneralPath set with the specified glyph at
     * the given point and size
     * @throws IOException
     * @throws XFEException
     */
    GeneralPath getOutlineForGlyphName(String glyphName, float pointSize, int startingPointX, EncodingType encType)
            throws IOException, XFEException;

    /**
     * Returns the font stream to be embedded in the output file.
     *
     * @param isSubsetting A boolean that specifies whether to embed the subset
     * @param glyphIndices The indices of the subset glyphs
     *
     * @return a byte array that represents the embedding stream
     * @throws IOException
     * @throws XFEException
     */
    byte[] getStreamforEmbedding(boolean isSubsetting, List<String> glyphIndices)
            throws IOException, XFEException;

    /**
     * Returns the horizontal advance width of the glyph.
     *
     * @param width The glyph width
     * @param pointSize The point size of the font
     *
     * @return a float that represents the horizontal advance width of the glyph
     */
    float getAdvanceWidthX(int width, int pointSize);

    /**
     * Returns the unscaled ascent value.
     *
     * @return the ascent value
     */
    int getAscent();

    /**
     * Returns the property information of the font property at the given index.
     *
     * @param propName The index of the font property
     *
     * @return a FontPropertyInfo showing the font property information
     * @throws XFEException
     */
    FontPropertyInfo getPropertyInfo(int propName)
            throws XFEException;

    /**
     * Returns the unscaled descent value.
     *
     * @return the descent value
     */
    int getDescent();

    /**
     * Returns the glyphID-glyphName dictionary.
     *
     * @return a TreeMap of glyphID-glyphName pair
     * @throws IOException
     */
    TreeMap<Integer, String> getGlyphIDNameMap()
            throws IOException;

    /**
     * Returns the font type.
     *
     * @return a FontType showing the font type
     */
    FontType getFontType();

    /**
     * Returns the outline of the glyph with the specified glyphID.
     *
     * @param glyphID The unique ID of the glyph
     * @param pointSize The size of the font
     * @param startingPointX The starting point X of the glyph
     * @param encType The encoding type for the specified font
     *
     * @return a GeneralPath set with the specified glyph at
     * the given point and size
     * @throws IOException
     * @throws XFEException
     */
    GeneralPath getOutlineForGlyphID(int glyphID, float pointSize, int startingPointX, EncodingType encType)
            throws IOException, XFEException;

    /**
     * Returns the units per em value.
     *
     * @return unit per em value
     */
    int getUnits_per_em();

    /**
     * Returns a list of supported encoding types, which are used to access a particular font information.
     *
     * @return a list of supported encoding types
     */

    List<EncodingType> getSupportedEncodings();

    /**
     * Returns the java.awt.Font value of the current font.
     *
     * @param isBold A boolean describing the boldness of the current font
     * @param isItalic A boolean describing the italic angle of the current font
     * @param isGSUBInUse A boolean value set by the class internally
     *
     * @return a java.awt.Font value
     * @throws IOException
     * @throws XFEException
     */
    Font getJavaAWTFont(boolean isBold, boolean isItalic, boolean isGSUBInUse[])
            throws IOException, XFEException;
}
