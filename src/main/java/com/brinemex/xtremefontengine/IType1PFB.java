package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Type 1 PFB font interface.
 */
public interface IType1PFB {

	/**
	 * Get the glyph name for the specified character code.
	 * 
	 * @param charcode
	 *            Character code for which the glyph name is required.
	 * @return String containing the glyph name.
	 * @throws IOException
	 *             File level I/O errors.
	 * @throws XFEException
	 *             Font engine errors.
	 */
	public String getGlyphNameForCharcode(int charcode) throws IOException,
			XFEException;

	/**
	 * Get the glyph name of a glyph in the font's glyph data table specified by
	 * the glyph ID.
	 * 
	 * @param glyphID
	 *            Glyph ID of the glyph in the font's glyph data table for which
	 *            the glyph name is required.
	 * @return String containing the glyph name.
	 * @throws IOException
	 *             File level I/O errors.
	 * @throws XFEException
	 *             Font engine errors.
	 */
	public String getGlyphName(int glyphID) throws IOException, XFEException;

	/**
	 * Get the glyph ID of a glyph in the font's glyph data table specified by
	 * the glyph name.
	 * 
	 * @param glyphName
	 *            Glyph name of the glyph in the font's glyph data table for
	 *            which the glyph ID is required.
	 * @return Integer containing the glyph ID.
	 * @throws IOException
	 *             File level I/O errors.
	 */
	public int getGlyphID(String glyphName) throws IOException;

	/**
	 * Get the glyph IDs and glyph names of all the glyphs present in the glyph
	 * data table.
	 * 
	 * @return Map containing glyph IDs as the keys, and their corresponding
	 *         glyph names as the values.
	 * @throws IOException
	 *             File level I/O errors.
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	/**
	 * Get the outline of the glyph with the specified name.
	 * 
	 * @param glyphName
	 *            Name of the glyph.
	 * @param fontsize
	 *            Point size of the font.
	 * @param type
	 *            Type of conversion of the outline.
	 * @param encType
	 *            Encoding to use.
	 * @return Outline of the glyph as a GeneralPath.
	 * @throws IOException
	 *             File level I/O errors.
	 * @throws XFEException
	 *             Font engine errors.
	 */
	public GeneralPath getOutlineForGlyphName(String glyphName, float fontsize,
			int type, EncodingType encType) throws IOException, XFEException;

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontsize,
			int type, EncodingType encType) throws IOException, XFEException;

	public GeneralPath getOutlineForCharcode(int charcode, float fontsize,
			int type, EncodingType encType) throws IOException, XFEException;

	/**
	 * Gets the number of glyphs in the font.
	 * 
	 * @return Number of glyphs in the font.
	 */
	public int getNumberOfGlyphs();

	/**
	 * Gets the number of font properties available for the currently loaded
	 * font.
	 * 
	 * @return The number of properties available for the loaded font.
	 * @throws XFEException
	 *             Font engine errors.
	 */
	public int getPropertyCount() throws XFEException;

	/**
	 * Get the specified font property's name and data.
	 * 
	 * @param propertyIndex
	 *            The property index.
	 * @return {@link com.brinemex.xtremefontengine.FontPropertyInfo
	 *         FontPropertyInfo}
	 * @throws XFEException
	 *             Font engine errors.
	 */
	public FontPropertyInfo getPropertyInfo(int propertyIndex)
			throws XFEException;

	/**
	 * Get a stream (byte[]) containing the file data of currently loaded font
	 * file, that can be embedded in PDF files. The stream can contain either
	 * only those glyphs that are required by a document or all the glyphs
	 * available in the original font file.
	 * 
	 * @param isStreamSubset
	 *            Specifies whether the stream must contain only the data for
	 *            usedGlyphData or all glyph data available in the original font
	 *            file.
	 * @param usedGlyphData
	 *            Names of the glyphs used.
	 * 
	 * @return The data of the embeddable font stream.
	 * @throws XFEException
	 *             Font engine errors.
	 * @throws IOException
	 *             File level I/O errors.
	 */
	public byte[] getStreamforEmbedding(boolean isStreamSubset,
			List<String> usedGlyphData) throws IOException, XFEException;

	/**
	 * Get the encodings supported by the font.
	 * 
	 * @return List of EncodingType
	 */
	public List<EncodingType> getSupportedEncodings();

	/**
	 * Get the PostScript name of the font.
	 * 
	 * @return String containing the font's name.
	 */
	public String getFontName();

	/**
	 * Get the name of the font family (i.e. Times, Garamond).
	 * 
	 * @return String containing the font's family name.
	 */
	public String getFamilyName();

	/**
	 * Get the full human-readable name of the font (i.e. Times Bold).
	 * 
	 * @return String containing the font's full name.
	 */
	public String getFullName();

	/**
	 * Get the design weight of the font (i.e. Demi, Roman, Bold).
	 * 
	 * @return String containing the font's design weight.
	 */
	public String getWeight();

	/**
	 * Get the italic angle of the font.
	 * 
	 * @return Double containing the angle.
	 */
	public Double getItalicAngle();

	/**
	 * Determines if the font is fixed pitch.
	 * 
	 * @return True if the font is fixed pitch.
	 */
	public Boolean getFixedPitch();

	/**
	 * Get the position of the underline.
	 * 
	 * @return Double containing the underline position.
	 */
	public Double getUnderlinePosition();

	/**
	 * Get the thickness of the underline.
	 * 
	 * @return Double containing the underline thickness.
	 */
	public Double getUnderlineThickness();

	/**
	 * Get the unique ID of the font.
	 * 
	 * @return Integer containing the unique ID.
	 */
	public Integer getUniqueID();

	/**
	 * Get the array of four integers &lt;lower left x, lower left y, upper
	 * right x, upper right y&gt; giving the bounding box of the font.
	 * 
	 * @return int array containing the bounding box of the font.
	 */
	public int[] getBBox();

	/**
	 * Get the maximum height above the baseline for the characters in the
	 * font.
	 * 
	 * @return int containing the height.
	 */
	public int getAscent();

	/**
	 * Get the maximum depth below the baseline for the characters in the font.
	 * 
	 * @return int containing the depth.
	 */
	public int getDescent();

	//////////////////////////////////////////////////////
	// PFB specific methods
	//

	/**
	 * Get the notice of the font.
	 * 
	 * @return String containing the notice.
	 */
	public String getNotice();

	/**
	 * Get the copyright string of the font.
	 * 
	 * @return String containing the copyright string.
	 */
	public String getCopyright();

	/**
	 * Get the version of the font.
	 * 
	 * @return String containing the version.
	 */
	public String getVersion();

	/**
	 * Get the font matrix, used to convert CharString coordinate space to
	 * glyph space.
	 * 
	 * @return Double[] containing the matrix.
	 */
	public Double[] getFontMatrix();

	/**
	 * Get the number of units per em for glyph units.
	 * 
	 * @return int containing the number of units per em.
	 */
	public int getUnits_per_em();

	/**
	 * Get the font type of the PFB file.
	 * 
	 * @return Integer containing the font type for PFB.
	 */
	public Integer getFontTypeForPFB();

	/**
	 * Get the standard horizontal stem width.
	 * 
	 * @return Double[] containing the width.
	 */
	public Double[] getStdHW();

	/**
	 * Get the standard vertical stem width.
	 * 
	 * @return Double[] containing the width.
	 */
	public Double[] getStdVW();

	/**
	 * Get the stroke width of the font.
	 * 
	 * @return Double containing the width.
	 */
	public Double getStrokeWidth();

	/**
	 * Fills the lists with the widths and the character codes of the font's
	 * characters.
	 * 
	 * @param widths
	 *            List to receive the widths of the characters.
	 * @param charCodes
	 *            List to receive the character codes.
	 * @param encoding
	 *            Encoding to use.
	 * @return Result value.
	 */
	public int getTwoArrLists(ArrayList<Float> widths, ArrayList<String> charCodes, String encoding)
			throws IOException, XFEException;

	/** Gets the BlueValues entry of the Private dictionary. */
	public Double[] getBlueValues();

	/** Gets the OtherBlues entry of the Private dictionary. */
	public Double[] getOtherBlues();

	/** Gets the FamilyBlues entry of the Private dictionary. */
	public Double[] getFamilyBlues();

	/** Gets the FamilyOtherBlues entry of the Private dictionary. */
	public Double[] getFamilyOtherBlues();

	/** Gets the BlueScale entry of the Private dictionary. */
	public Double getBlueScale();

	public Double getBlueShift();

	/** Gets the BlueFuzz entry of the Private dictionary. */
	public Integer getBlueFuzz();

	/** Gets the StemSnapH entry of the Private dictionary. */
	public Double[] getStemSnapH();

	/** Gets the StemSnapV entry of the Private dictionary. */
	public Double[] getStemSnapV();

	public Integer getLenIV();

	public Double[] getMinFeature();

	public Integer getPassword();

	public Boolean getForceBold();

	public Integer getLanguageGroup();

	public Boolean getRndStemUp();

	/** Get the paint type used for the font. */
	public Integer getPaintType();

	public long getEmbedStreamLength1();

	public long getEmbedStreamLength2();

	public long getEmbedStreamLength3();

	public void close() throws IOException;
}
