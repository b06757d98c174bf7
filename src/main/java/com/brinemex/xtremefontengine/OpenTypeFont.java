package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * Font giving access to information stored in the various tables of the font file.
 */
interface OpenTypeFont extends IFont {

	int getMaxZones();

	String getFontSubFamilyName();

	String getCompatibleFullName();

	String getPostscriptName();

	String getDesigner();

	short getMinLeftSideBearing();

	String getFontFamilyName();

	String getFullFontName();

	short getXMaxExtent();

	String getDesignerURL();

	List<EncodingType> getSupportedEncodings();

	String getPreferredFamily();

	FontPropertyInfo getPropertyInfo(int index) throws XFEException;

	short getHorizontalCaretSlopeRise();

	short getVerticalCaretSlopeRise();

	int getMaxComponentDepth();

	String getVendorURL();

	short getMinTopSideBearing();

	short getAvgCharWidth();

	int getUnits_per_em();

	short getHorizontalDescent();

	int getMaxStorage();

	int getMaxStackElements();

	int getFirstCharIndex();

	int getMaxSizeOfInstructions();

	long getMaxMemType42();

	long getMaxMemType1();

	short getHorizontalLineGap();

	short getMinBottomSideBearing();

	long getMinMemType1();

	double getItalicAngle();

	int getMaxPoints();

	short getVerticalCaretSlopeRun();

	int getPropertyCount() throws XFEException;

	int getTableCount();

	short getVerticalAscent();

	GlyphData getGlyphInfo(int glyphID);

	String getLicenseDescription();

	short getSubscriptXOffset();

	short getStrikeoutSize();

	short getSubscriptXSize();

	FontType getFontType();

	TreeMap<Integer, Integer> getGlyphIdDict(EncodingType enc);

	short getUnderlinePosition();

	short getBBox_yMin();

	String getGlyphName(int glyphID);

	String getLicenseInfoURL();

	short getBBox_xMin();

	int getWeightClass();

	short getUnderlineThickness();

	int getWinAscent();

	int getWinDescent();

	int getNumberOfGlyphs();

	short getType();

	short getBBox_xMax();

	String getTrademark();

	String getCopyrightNotice();

	String getManufacturer();

	String getSampleText();

	short getStrikeoutPosition();

	int getTypoLineGap();

	int getTypoAscender();

	short getAdvanceHeightMax();

	int getMaxCompositeContours();

	short getSuperscriptYOffset();

	int getBBox()[];

	String getDescription();

	int getLastCharIndex();

	int getMaxContours();

	short getVerticalDescent();

	short getHorizontalAscent();

	int getSelectedFontIndex();

	short getYMaxExtent();

	long getFixedPitch();

	int getMaxCompositePoints();

	String getPreferredSubFamily();

	ITrueTypeFont getFontAtIndex(int index);

	int getMaxFunctionDefs();

	short getVerticalLineGap();

	long getNumOfFontsInCollection();

	short getMinRightSideBearing();

	short getSuperscriptXSize();

	int getWidthClass();

	/**
	 * Returns the glyph ID mapped to the specified character code of the specified encoding type.
	 * 
	 * @param charCode
	 *            the character code for which the corresponding glyph ID is required
	 * @param encodingType
	 *            the encoding type to which the character code belongs to
	 * @return the glyph ID for the specified character code
	 * @throws XFEException
	 *             if the glyph ID cannot be determined
	 */
	int getGlyphID(int charCode, EncodingType encodingType) throws XFEException;

	short getSuperscriptYSize();

	String getVersion();

	/**
	 * Returns the names of the tables available in the font file.
	 * 
	 * @return an array of table names
	 */
	String[] getAvailableTables();

	String getUniqueFontIdentifier();

	short getSubscriptYSize();

	short getSubscriptYOffset();

	void close() throws IOException;

	short getSuperscriptXOffset();

	int getTypoDescender();

	int getMaxTwilightPoints();

	short getBBox_yMax();

	short getVerticalCaretOffset();

	/**
	 * Returns the fonts contained in this font file.
	 * 
	 * @return a list of the contained fonts
	 */
	public List<ITrueTypeFont> getAllFonts();
	
	GeneralPath getOutlineForCharcode(int charCode, float pointSize, int codePage, EncodingType encodingType) throws XFEException, IOException;
	
	GeneralPath getOutlineForGlyphName(String glyphName, float pointSize, int codePage, EncodingType encodingType) throws XFEException, IOException;
	
	GeneralPath getOutlineForGlyphID(int glyphID, float pointSize, int codePage, EncodingType encodingType) throws XFEException, IOException;

	int getMaxComponentElements();
	int getMaxInstructionDefs();
	int getKern(int LeftGlyph, int RightGlyph);
	short getAdvanceWidthMax();
}
