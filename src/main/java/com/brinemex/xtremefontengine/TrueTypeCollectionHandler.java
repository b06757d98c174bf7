package com.brinemex.xtremefontengine;


import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;


/**
 * This class gives all the information for a TrueType font collection file.
 * 
 */
class TrueTypeCollectionHandler implements OpenTypeFont
{

	/** The reader. */
	private FontSource reader;

	long numOfFontsInCollection = 0;

	long[] tableOffsets;

	private Method[] propertyMethods;

	private Method[] sortedMethods;

	/** The type of font. */
	public FontType	typeOfFont;

	List<ITrueTypeFont>		fonts;

	int						selectedFontIndex	= 0;

	/**
	 * Gets the y max extent.
	 * 
	 * @return the y max extent
	 */
	public short getYMaxExtent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getYMaxExtent();
		return 0;
	}

	/**
	 * setMinMemType1.
	 * 
	 * @param minMemType1
	 *            the min mem type1
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMinMemType1(long minMemType1) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the superscript y size.
	 * 
	 * @return the superscript y size
	 */
	public short getSuperscriptYSize()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSuperscriptYSize();
		return 0;
	}

	/**
	 * Gets the b box x max.
	 * 
	 * @return the b box x max
	 */
	public short getBBox_xMax()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getBBox_xMax();
		return 0;
	}

	/**
	 * Gets the license description.
	 * 
	 * @return the license description
	 */
	public String getLicenseDescription()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getLicenseDescription();
		return null;
	}

	/**
	 * Gets the subscript y offset.
	 * 
	 * @return the subscript y offset
	 */
	public short getSubscriptYOffset()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSubscriptYOffset();
		return 0;
	}

	/**
	 * Gets the advance width x.
	 * 
	 * @param index
	 *            the index
	 * @param fontSize
	 *            the font size
	 * @return the advance width x
	 */
	public float getAdvanceWidthX(int index, int fontSize)
	{
		return 0.0f;
	}

	/**
	 * Gets the compatible full name.
	 * 
	 * @return the compatible full name
	 */
	public String getCompatibleFullName()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getCompatibleFullName();
		return null;
	}

	/**
	 * Set underline position.
	 * 
	 * @param underlinePosition
	 *            the underline position
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setUnderlinePosition(short underlinePosition) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the min bottom side bearing.
	 * 
	 * @return the min bottom side bearing
	 */
	public short getMinBottomSideBearing()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMinBottomSideBearing();
		return 0;
	}

	/**
	 * Sets the typo ascender.
	 * 
	 * @param typoAscender
	 *            the new typo ascender
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setTypoAscender(int typoAscender) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the license description.
	 * 
	 * @param licenseDescription
	 *            the new license description
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setLicenseDescription(String licenseDescription) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the bb ox.
	 * 
	 * @return the bb ox
	 */
	public int[] getBBox()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getBBox();
		return null;
	}

	/**
	 * Gets the width class.
	 * 
	 * @return the width class
	 */
	public int getWidthClass()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getWidthClass();
		return 0;
	}

	/**
	 * Sets the bb ox.
	 * 
	 * @param bb_ox
	 *            the bb_ox to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setBBox(int[] bb_ox) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the max comp contours.
	 * 
	 * @param maxCompositeContours
	 *            the maxCompositeContours to set
	 * @throws XFEException
	 */
	public void setMaxCompositeContours(int maxCompositeContours) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public short getVerticalLineGap()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVerticalLineGap();
		return 0;
	}

	public short getType()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getType();
		return 0;
	}

	/**
	 * Gets the preferred family.
	 * 
	 * @return the preferred family
	 */
	public String getPreferredFamily()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getPreferredFamily();
		return null;
	}

	/**
	 * Gets the outline for glyph id.
	 * 
	 * @param gindex
	 *            the gindex
	 * @param emSquareSize
	 *            the em square size
	 * @param dpi
	 *            the dpi
	 * 
	 * @return the outline for glyph id
	 * @throws XFEException
	 *             the XFE exception
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public GeneralPath getOutlineForGlyphID(int gindex, float emSquareSize, int dpi,
			EncodingType encodingType) throws XFEException, IOException
	{
		if (fonts != null && 0 < fonts.size()) return fonts.get(selectedFontIndex)
				.getOutlineForGlyphID(gindex, emSquareSize, dpi, encodingType);
		return null;
	}

	/**
	 * Sets the vertical caret slope rise.
	 * 
	 * @param vertcaretSloperise
	 *            the new vertical caret slope rise
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setVerticalCaretSlopeRise(short vertcaretSloperise) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the typo descender.
	 * 
	 * @return the typo descender
	 */
	public int getTypoDescender()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getTypoDescender();
		return 0;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getDescription();
		return null;
	}

	/**
	 * Gets the max zones.
	 * 
	 * @return the max zones
	 */
	public int getMaxZones()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxZones();
		return 0;
	}

	/**
	 * Gets the win ascent.
	 * 
	 * @return the win ascent
	 */
	public int getWinAscent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getWinAscent();
		return 0;
	}

	/**
	 * Gets the vertical ascent.
	 * 
	 * @return the vertical ascent
	 */
	public short getVerticalAscent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVerticalAscent();
		return 0;
	}

	/**
	 * Sets the max storage.
	 * 
	 * @param maxStorage
	 *            the max storage
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMaxStorage(int maxStorage) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the horizontal caret slope rise.
	 * 
	 * @param horlcaretSloperise
	 *            the new horizontal caret slope rise
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setHorizontalCaretSlopeRise(short horlcaretSloperise) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the b box x max.
	 * 
	 * @param bBoxxMax
	 *            the new b box x max
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setBBox_xMax(short bBoxxMax) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the license info url.
	 * 
	 * @return the license info url
	 */
	public String getLicenseInfoURL()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getLicenseInfoURL();
		return null;
	}

	/**
	 * Gets the max comp contours.
	 * 
	 * @return the max comp contours
	 */
	public int getMaxCompositeContours()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxCompositeContours();
		return 0;
	}

	/**
	 * Gets the min left side bearing.
	 * 
	 * @return the min left side bearing
	 */
	public short getMinLeftSideBearing()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMinLeftSideBearing();
		return 0;
	}

	/**
	 * Gets the b box x min.
	 * 
	 * @return the b box x min
	 */
	public short getBBox_xMin()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getBBox_xMin();
		return 0;
	}

	public ITrueTypeFont getFontAtIndex(int index)
	{
		return fonts.get(index);
	}

	/**
	 * Sets the b box x min.
	 * 
	 * @param bBoxxMin
	 *            the new b box x min
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setBBox_xMin(short bBoxxMin) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the typo line gap.
	 * 
	 * @param typoLineGap
	 *            the new typo line gap
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setTypoLineGap(int typoLineGap) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * @param superscriptYOffset
	 *            the superscriptYOffset to set
	 * @throws XFEException
	 */
	public void setSuperscriptYOffset(short superscriptYOffset) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the max points.
	 * 
	 * @return the max points
	 */
	public int getMaxPoints()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxPoints();
		return 0;
	}

	/**
	 * Sets the sample text.
	 * 
	 * @param sampleText
	 *            the new sample text
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setSampleText(String sampleText) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the designer.
	 * 
	 * @return the designer
	 */
	public String getDesigner()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getDesigner();
		return null;
	}

	/**
	 * Sets the max zones.
	 * 
	 * @param maxZones
	 *            the new max zones
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMaxZones(int maxZones) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the vertical caret offset.
	 * 
	 * @return the vertical caret offset
	 */
	public short getVerticalCaretOffset()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVerticalCaretOffset();
		return 0;
	}

	/**
	 * Gets the ascent.
	 * 
	 * @return the ascent
	 */
	public int getAscent()
	{
		return getHorizontalAscent();
	}

	/**
	 * Gets the win descent.
	 * 
	 * @return the win descent
	 */
	public int getWinDescent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getWinDescent();
		return 0;
	}

	/**
	 * Gets the max mem type42.
	 * 
	 * @return the max mem type42
	 */
	public long getMaxMemType42()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxMemType42();
		return 0;
	}

	/**
	 * Gets the glyph id.
	 * 
	 * @param charCode
	 *            the code
	 * 
	 * @return the glyph id
	 * @throws XFEException
	 *             the XFE exception
	 */
	public int getGlyphID(int charCode, EncodingType encodingType) throws XFEException
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getGlyphID(charCode, encodingType);
		return 0;

	}

	/**
	 * Sets the table count.
	 * 
	 * @param tableCount
	 *            the new table count
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setTableCount(int tableCount) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the vendor URL.
	 * 
	 * @param vendorURL
	 *            the vendorURL to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setVendorURL(String vendorURL) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the font type.
	 * 
	 * @param fontType
	 *            the fontType to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setFontType(FontType fontType) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the last char index.
	 * 
	 * @param lastCharIndex
	 *            the new last char index
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setLastCharIndex(int lastCharIndex) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the copyright notice.
	 * 
	 * @param copyRightNotice
	 *            the copyRightNotice to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setCopyrightNotice(String copyRightNotice) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the b box y max.
	 * 
	 * @param bBoxyMax
	 *            the b box y max to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setBBox_yMax(short bBoxyMax) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the last char index.
	 * 
	 * @return the last char index
	 */
	public int getLastCharIndex()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getLastCharIndex();
		return 0;
	}

	/**
	 * Gets the b box y min.
	 * 
	 * @return the b box y min
	 */
	public short getBBox_yMin()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getBBox_yMin();
		return 0;
	}

	/**
	 * Gets the max storage.
	 * 
	 * @return the max storage
	 */
	public int getMaxStorage()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxStorage();
		return 0;
	}

	/**
	 * Gets the copyright info.
	 * 
	 * @return the copyright info
	 */
	public String getCopyrightNotice()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getCopyrightNotice();
		return null;
	}

	/**
	 * Gets the subscript y size.
	 * 
	 * @return the subscript y size
	 */
	public short getSubscriptYSize()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSubscriptYSize();
		return 0;
	}

	/**
	 * Sets the unique font identifier.
	 * 
	 * @param uniqueFontId
	 *            the uniqueFontId to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setUniqueFontIdentifier(String uniqueFontId) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the advance width max.
	 * 
	 * @return the advance width max
	 */
	public short getAdvanceWidthMax()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getAdvanceWidthMax();
		return 0;
	}

	/**
	 * Sets the full font name.
	 * 
	 * @param fullFontName
	 *            the new full font name
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setFullFontName(String fullFontName) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the superscript x size.
	 * 
	 * @param superscriptXSize
	 *            the new superscript x size
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setSuperscriptXSize(short superscriptXSize) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the superscript x size.
	 * 
	 * @return the superscript x size
	 */
	public short getSuperscriptXSize()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSuperscriptXSize();
		return 0;
	}

	/**
	 * Gets the horizontal line gap.
	 * 
	 * @return the horizontal line gap
	 */
	public short getHorizontalLineGap()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getHorizontalLineGap();
		return 0;
	}

	/**
	 * Gets the manufacturer.
	 * 
	 * @return the manufacturer
	 */
	public String getManufacturer()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getManufacturer();
		return null;
	}

	/**
	 * Sets the weight class.
	 * 
	 * @param weightClass
	 *            the weight_class to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setWeightClass(int weightClass) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the type to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setType(short type) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the designer url.
	 * 
	 * @param designerURL
	 *            the designerUrl to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setDesignerURL(String designerURL) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	// Decodes a string by XOR-ing its characters, from the end, alternately with two keys.
	public static String decodeString(String String)
	{
		int s = (2 ^ 5) << 4 ^ 1 << 1;
		int l = String.length();
		char[] a = new char[l];
		for (int i = l, n = 5 << 4 ^ (3 << 2 ^ 3), m = 5 << 4 ^ 5; --i >= 0;)
		{
			a[i] = (char) (String.charAt(i) ^ m);
			if (--i < 0) break;
			a[i] = (char) (String.charAt(i) ^ n);
		}
		return new String(a);
	}

	/**
	 * Sets the max component depth.
	 * 
	 * @throws XFEException
	 */
	public void setMaxComponentDepth(int maxComponentDepth) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the trademark.
	 * 
	 * @return the trademark
	 */
	public String getTrademark()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getTrademark();
		return null;
	}

	/**
	 * Sets the font version.
	 * 
	 * @param version
	 *            the version to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setVersion(String version) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the manufacturer.
	 * 
	 * @param manufacturer
	 *            the manufacturer to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setManufacturer(String manufacturer) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the subscript x offset.
	 * 
	 * @return the subscript x offset
	 */
	public short getSubscriptXOffset()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSubscriptXOffset();
		return 0;
	}

	/**
	 * Gets the horizontal ascent.
	 * 
	 * @return the horizontal ascent
	 */
	public short getHorizontalAscent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getHorizontalAscent();
		return 0;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the new description
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setDescription(String description) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the underline thickness.
	 * 
	 * @return the underline thickness
	 */
	public short getUnderlineThickness()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getUnderlineThickness();
		return 0;
	}

	/**
	 * Sets the vertical caret offset.
	 * 
	 * @param verticalCaretOffset
	 *            the new vertical caret offset
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setVerticalCaretOffset(short verticalCaretOffset) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the license info url.
	 * 
	 * @param licenseInfoURL
	 *            the new license info url
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setLicenseInfoURL(String licenseInfoURL) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the java awt font.
	 * 
	 * @return the java awt font
	 */
	public Font getJavaAWTFont(boolean bAccessed, boolean bAlias, boolean[] bVal)
	{
		return null;
	}

	/**
	 * Gets the property count.
	 * 
	 * @return the property count
	 * @throws XFEException
	 *             the XFE exception
	 */
	public int getPropertyCount() throws XFEException
	{
		try
		{
			propertyMethods = Class.forName("").getDeclaredMethods();
		}
		catch (SecurityException e)
		{
			throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
		}
		catch (ClassNotFoundException e)
		{
			throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
		}
		List<Method> temp = new ArrayList<Method>();
		List<Method> temp1 = new ArrayList<Method>();
		temp.addAll(Arrays.asList(propertyMethods));
		Method mMethod;
		for (int index = 0; index < temp.size(); index++)
		{
			mMethod = temp.get(index);
			if (mMethod.getName().startsWith(decodeString(_Arrays.h(""))))
			{
				temp1.add(mMethod);
			}
		}
		Collections.sort(temp1, new Comparator<Object>()
		{
			public int compare(Object arg0, Object arg1)
			{
				return ((Method) arg0).getName().trim().compareTo(((Method) arg1).getName().trim());
			}
		});
		sortedMethods = new Method[temp1.size()];
		for (int index = 0; index < sortedMethods.length; index++)
		{
			sortedMethods[index] = (Method) temp1.get(index);
		}
		propertyMethods = null;
		propertyMethods = new Method[temp1.size()];

		for (int index = 0; index < temp1.size(); index++)
			propertyMethods[index] = (Method) temp1.get(index);

		return propertyMethods.length;
	}

	public void setMaxContours(int maxContours) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public int getMaxComponentDepth()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxComponentDepth();
		return 0;
	}

	public void setYMaxExtent(short yMaxExtent) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public void setAvailableTables(String[] availabeTables) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public String[] getAvailableTables()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getAvailableTables();
		return null;
	}

	/**
	 * Gets the supported encodings.
	 * 
	 * @return the supported encodings.
	 */
	public List<EncodingType> getSupportedEncodings()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSupportedEncodings();
		return null;
	}

	/**
	 * Gets the units_per_em.
	 * 
	 * @return the units_per_em
	 */
	public int getUnits_per_em()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getUnits_per_em();
		return 0;
	}

	public void setXMaxExtent(short xMaxExtent) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public void setMinBottomSideBearing(short minBottomSideBearing) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public void setAvgCharWidth(short avgCharWidth) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public double getItalicAngle()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getItalicAngle();
		return 0.0;
	}

	public GlyphData getGlyphInfo(int code)
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getGlyphInfo(code);
		return null;
	}

	public short getHorizontalDescent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getHorizontalDescent();
		return 0;
	}

	public void setWidthClass(int widthClass) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public int getWeightClass()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getWeightClass();
		return 0;
	}

	public void setVerticalDescent(short vertDescender) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public void setFixedPitch(long fixedPitch) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public void setAdvanceHeightMax(short advanceHeightMax) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public short getXMaxExtent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getXMaxExtent();
		return 0;
	}

	public GeneralPath getOutlineForGlyphName(String name, float size, int dpi,
			EncodingType encoding) throws XFEException, IOException
	{
		return null;
	}

	public void setMaxComponentElements(int maxComponentElements) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public String getFontFamilyName()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getFontFamilyName();
		return null;
	}

	public int getMaxCompositePoints()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxCompositePoints();
		return 0;
	}

	public String getPostscriptName()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getPostscriptName();
		return null;
	}

	public short getMinTopSideBearing()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMinTopSideBearing();
		return 0;
	}

	public int getMaxInstructionDefs()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxInstructionDefs();
		return 0;
	}

	public void setMinTopSideBearing(short minTopSideBearing) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public String getVersion()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVersion();
		return null;
	}

	public short getStrikeoutSize()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getStrikeoutSize();
		return 0;
	}

	public void setMinLeftSideBearing(short minLeftSideBearing) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public void setDesigner(String designer) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public void setFontFamilyName(String fontFamilyName) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public short getUnderlinePosition()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getUnderlinePosition();
		return 0;
	}

	public void setHorizontalDescent(short horizontalDescender) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public short getSubscriptXSize()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSubscriptXSize();
		return 0;
	}

	public void setUnderlineThickness(short underlineThickness) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public void setVerticalAscent(short vertAscender) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public short getHorizontalCaretSlopeRun()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getHorizontalCaretSlopeRun();
		return 0;
	}

	public String getUniqueFontIdentifier()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getUniqueFontIdentifier();
		return null;
	}

	public void close() throws IOException
	{
		fonts.get(selectedFontIndex).close();
	}

	public void setSuperscriptXOffset(short superscriptXOffset) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public int getSelectedFontIndex()
	{
		return selectedFontIndex;
	}

	public void setMinRightSideBearing(short minRightSideBearing) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public short getVerticalCaretSlopeRun()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVerticalCaretSlopeRun();
		return 0;
	}

	public void setTypoDescender(int typoDescender) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public void setMaxPoints(int maxPoints) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public void setSubscriptXSize(short subscriptXSize) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Instantiates a new TrueType collection handler.
	 */
	public TrueTypeCollectionHandler()
	{
		typeOfFont = FontType.TrueTypeCollection;
		fonts = new ArrayList<ITrueTypeFont>();
	}

	/**
	 * Gets the sample text.
	 * 
	 * @return the sample text
	 */
	public String getSampleText()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSampleText();
		return null;
	}

	/**
	 * @param selectedFontIndex
	 *            the selectedFontIndex to set
	 */
	public void setSelectedFontIndex(int selectedFontIndex)
	{
		if (selectedFontIndex >= 0 && selectedFontIndex < fonts.size()) this.selectedFontIndex = selectedFontIndex;
	}

	/**
	 * Gets the horizontal caret slope rise.
	 * 
	 * @return the horizontal caret slope rise
	 */
	public short getHorizontalCaretSlopeRise()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getHorizontalCaretSlopeRise();
		return 0;
	}

	/**
	 * Set first char index.
	 * 
	 * @param firstCharIndex
	 *            the first index to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setFirstCharIndex(int firstCharIndex) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the table count.
	 * 
	 * @return the table count
	 */
	public int getTableCount()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getTableCount();
		return 0;
	}

	/**
	 * Gets the typo ascender.
	 * 
	 * @return the typo ascender
	 */
	public int getTypoAscender()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getTypoAscender();
		return 0;
	}

	/**
	 * Sets the max mem type42.
	 * 
	 * @param maxMemType42
	 *            the new max mem type42
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMaxMemType42(long maxMemType42) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the typo line gap.
	 * 
	 * @return the typo line gap
	 */
	public int getTypoLineGap()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getTypoLineGap();
		return 0;
	}

	/**
	 * @param subYOffset
	 *            the subscriptYOffset to set
	 * @throws XFEException
	 */
	public void setSubscriptYOffset(short subYOffset) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public void setMaxCompositePoints(int maxCompositePoints) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * @throws XFEException
	 */
	public void setMaxInstructionDefs(int maxInstructionDefs) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the max mem type1.
	 * 
	 * @return the max mem type1
	 */
	public long getMaxMemType1()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxMemType1();
		return 0;
	}

	/**
	 * Get kern value pair.
	 * 
	 * @return kern value pair.
	 */
	public int getKern(int codeID_1, int codeID_2)
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getKern(codeID_1, codeID_2);
		return 0;
	}

	public int getMaxFunctionDefs()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxFunctionDefs();
		return 0;
	}

	public String getGlyphName(int gid)
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getGlyphName(gid);
		return null;
	}

	/**
	 * @return the maxTwilightPoints
	 */
	public int getMaxTwilightPoints()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxTwilightPoints();
		return 0;
	}

	/**
	 * Gets the avg char width.
	 * 
	 * @return the avg char width
	 */
	public short getAvgCharWidth()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getAvgCharWidth();
		return 0;
	}

	/**
	 * Gets the first char index.
	 * 
	 * @return the first char index
	 */
	public int getFirstCharIndex()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getFirstCharIndex();
		return 0;
	}

	/**
	 * @return the allFonts
	 */
	public List<ITrueTypeFont> getAllFonts()
	{
		return fonts;
	}

	/**
	 * Gets the font sub family name.
	 * 
	 * @return the font sub family name
	 */
	public String getFontSubFamilyName()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getFontSubFamilyName();
		return null;
	}

	/**
	 * Gets the b box y max.
	 * 
	 * @return the b box y max
	 */
	public short getBBox_yMax()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getBBox_yMax();
		return 0;
	}

	/**
	 * Gets the fixed pitch.
	 * 
	 * @return the fixed pitch
	 */
	public long getFixedPitch()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getFixedPitch();
		return 0;
	}

	/**
	 * setItalicAngle.
	 * 
	 * @param italicAngle
	 *            the italic angle
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setItalicAngle(double italicAngle) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public void setMaxSizeOfInstructions(int maxSizeOfInstructions) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public int getMaxStackElements()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxStackElements();
		return 0;
	}

	/**
	 * Gets the full font name.
	 * 
	 * @return the full font name
	 */
	public String getFullFontName()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getFullFontName();
		return null;
	}

	/**
	 * Sets the vertical line gap.
	 * 
	 * @param vertLineGap
	 *            the new vertical line gap
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setVerticalLineGap(short vertLineGap) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * @param winAscent
	 *            the winAscent to set
	 * @throws XFEException
	 */
	public void setWinAscent(int winAscent) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the compatible full name.
	 * 
	 * @param compatibleFullName
	 *            the new compatible full name
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setCompatibleFullName(String compatibleFullName) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the number of glyphs.
	 * 
	 * @return the number of glyphs
	 */
	public int getNumberOfGlyphs()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getNumberOfGlyphs();
		return 0;
	}

	/**
	 * Gets the designer url.
	 * 
	 * @return the designer url
	 */
	public String getDesignerURL()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getDesignerURL();
		return null;
	}

	/**
	 * <code>Gets the type of font.</code>.
	 * 
	 * @return the type of font
	 */
	public FontType getFontType()
	{
		return typeOfFont;
	}

	/**
	 * Gets the max component elements.
	 * 
	 * @return the max component elements
	 */
	public int getMaxComponentElements()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxComponentElements();
		return 0;
	}

	/**
	 * Gets the strikeout position.
	 * 
	 * @return the strikeout position
	 */
	public short getStrikeoutPosition()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getStrikeoutPosition();
		return 0;
	}

	/**
	 * Sets the subscript x offset.
	 * 
	 * @param subXOffset
	 *            the new subscript x offset
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setSubscriptXOffset(short subXOffset) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the min right side bearing.
	 * 
	 * @return the min right side bearing
	 */
	public short getMinRightSideBearing()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMinRightSideBearing();
		return 0;
	}

	/**
	 * Gets the num of fonts in collection.
	 * 
	 * @return the num of fonts in collection
	 */
	public long getNumOfFontsInCollection()
	{
		return numOfFontsInCollection;
	}

	/**
	 * Sets the postscript name.
	 * 
	 * @param postScriptName
	 *            the new postscript name
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setPostscriptName(String postScriptName) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the horizontal caret slope run.
	 * 
	 * @param horlcaretSlopeRun
	 *            the new horizontal caret slope run
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setHorizontalCaretSlopeRun(short horlcaretSlopeRun) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the subscript y size.
	 * 
	 * @param subYSize
	 *            the new subscript y size
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setSubscriptYSize(short subYSize) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the max stack elements.
	 * 
	 * @param maxStackElements
	 *            the maxStackElements to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMaxStackElements(int maxStackElements) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the preferred sub family.
	 * 
	 * @return the preferred sub family
	 */
	public String getPreferredSubFamily()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getPreferredSubFamily();
		return null;
	}

	/**
	 * Sets the horizontal line gap.
	 * 
	 * @param horLineGap
	 *            the new horizontal line gap
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setHorizontalLineGap(short horLineGap) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the strikeout size.
	 * 
	 * @param strikeoutSize
	 *            the new strikeout size
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setStrikeoutSize(short strikeoutSize) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * setMaxMemType1.
	 * 
	 * @param maxMemType1
	 *            the max mem type1
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMaxMemType1(long maxMemType1) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the advance width max.
	 * 
	 * @param advanceWidthMax
	 *            the new advance width max
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setAdvanceWidthMax(short advanceWidthMax) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the font sub family name.
	 * 
	 * @param subFamilyName
	 *            the new font sub family name
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setFontSubFamilyName(String subFamilyName) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Sets the number of glyphs.
	 * 
	 * @param numOfGlyphs
	 *            the new number of glyphs
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setNumberOfGlyphs(int numOfGlyphs) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the vertical caret slope run.
	 * 
	 * @param vertlcaretSlopeRun
	 *            the new vertical caret slope run
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setVerticalCaretSlopeRun(short vertlcaretSlopeRun) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the advance height max.
	 * 
	 * @return the advance height max
	 */
	public short getAdvanceHeightMax()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getAdvanceHeightMax();
		return 0;
	}

	/**
	 * Gets the superscript y offset.
	 * 
	 * @return the superscript y offset
	 */
	public short getSuperscriptYOffset()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSuperscriptYOffset();
		return 0;
	}

	/**
	 * Sets the superscript y size.
	 * 
	 * @param superYSize
	 *            the new superscript y size
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setSuperscriptYSize(short superYSize) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the win descent.
	 * 
	 * @param winDes
	 *            the new win descent
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setWinDescent(int winDes) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the vertical caret slope rise.
	 * 
	 * @return the vertical caret slope rise
	 */
	public short getVerticalCaretSlopeRise()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVerticalCaretSlopeRise();
		return 0;
	}

	/**
	 * Gets the vertical descent.
	 * 
	 * @return the vertical descent
	 */
	public short getVerticalDescent()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVerticalDescent();
		return 0;
	}

	/**
	 * Sets the num of fonts in collection.
	 * 
	 * @param numOfFontsInCollection
	 *            the new num of fonts in collection
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setNumOfFontsInCollection(long numOfFontsInCollection) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the preferred family.
	 * 
	 * @param preferredFamily
	 *            the new preferred family
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setPreferredFamily(String preferredFamily) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Gets the vendor url.
	 * 
	 * @return the vendor url
	 */
	public String getVendorURL()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getVendorURL();
		return null;
	}

	/**
	 * @throws XFEException
	 */
	public void setMaxFunctionDefs(int maxFunctionDefs) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Gets the max contours.
	 * 
	 * @return the max contours
	 */
	public int getMaxContours()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxContours();
		return 0;
	}

	/**
	 * getMinMemType1.
	 * 
	 * @return the min mem type1
	 */
	public long getMinMemType1()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMinMemType1();
		return 0;
	}

	/**
	 * @return the superscriptXOffset
	 */
	public short getSuperscriptXOffset()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getSuperscriptXOffset();
		return 0;
	}

	public byte[] getStreamforEmbedding(boolean bSubset, List arrList) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	public GeneralPath getOutlineForCharcode(int codepoint, float size, int dpi, EncodingType encoding)
			throws XFEException, IOException
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getOutlineForCharcode(codepoint, size, dpi, encoding);
		return null;
	}

	/**
	 * @param horAsc
	 * @throws XFEException
	 */
	public void setHorizontalAscent(short horAsc) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * setMaxTwilightPoints.
	 * 
	 * @param maxTwilightPoints
	 *            the max twilight points
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setMaxTwilightPoints(int maxTwilightPoints) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * @param bBoxyMin
	 * @throws XFEException
	 */
	public void setBBox_yMin(short bBoxyMin) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Sets the units_per_em.
	 * 
	 * @param units_per_Em
	 * 
	 * @throws XFEException
	 */
	public void setUnits_per_em(int units_per_Em) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * @param strikeoutPos
	 * @throws XFEException
	 */
	public void setStrikeoutPosition(short strikeoutPos) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	/**
	 * Method getGlyphIDNameMap.
	 * 
	 * @return TreeMap<Integer,String>
	 * @throws IOException
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getGlyphIDNameMap();
		return null;
	}

	/**
	 * Sets the trademark.
	 * 
	 * @param trademark
	 *            the trademark to set
	 * @throws XFEException
	 *             the XFE exception
	 */
	public void setTrademark(String trademark) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
	}

	/**
	 * Check.
	 * 
	 * @param gtStReader
	 *            the gt st reader
	 * @return true, if check
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public boolean check(FontSource gtStReader) throws IOException
	{
		reader = gtStReader;
		byte[] ttf;
		boolean checkedFont = false;
		if ((ttf = new byte[(int) reader.length()]) != null && ttf.length > 0)
		{
			reader.read(ttf, 0, ttf.length);
			reader.seek(0);
			byte[] ttfFontCollectionTag = reader.readBytes(4);
			if (ttfFontCollectionTag != null && ttfFontCollectionTag.length > 0)
			{
				final boolean otf = ttfFontCollectionTag[0] == 0x74 && ttfFontCollectionTag[1] == 0x74
						&& ttfFontCollectionTag[2] == 0x63 && ttfFontCollectionTag[3] == 0x66;// 'ttcf'
				if (otf)
				{
					checkedFont = true;
					typeOfFont = FontType.TrueTypeCollection;
					reader.readBytes(4);// for ttc version id of tag
					numOfFontsInCollection = reader.readUnsignedInt();
					// the offset table (4 bytes per font) follows the 12-byte header
					long maxFontsInFile = Math.max(0L, (reader.length() - 12) / 4);
					if (numOfFontsInCollection > maxFontsInFile)
					{
						numOfFontsInCollection = maxFontsInFile;
					}
					tableOffsets = new long[(int) numOfFontsInCollection];
					for (int i = 0; i < tableOffsets.length; i++)
					{
						tableOffsets[i] = reader.readUnsignedInt();
					}
					for (int i = 0; i < numOfFontsInCollection; i++)
					{
						ITrueTypeFont fontIns = null;
						long fontStartOffset = tableOffsets[i];
						fontStartOffset &= ~0L;
						TrueTypeHandler font = new TrueTypeHandler();
						reader.seek(0);
						if (font.check(reader, fontStartOffset))
						{
							fontIns = font;
							fonts.add(fontIns);
						}
					}
				}
			}

		}
		return checkedFont;
	}

	/**
	 * @param encodingType
	 *            the encoding type
	 * @return the glyph ID dictionary
	 */
	public TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encodingType)
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getGlyphIdDict(encodingType);
		return null;
	}

	/**
	 * @return the maxSizeOfInstructions
	 */
	public int getMaxSizeOfInstructions()
	{
		if (fonts != null) return fonts.get(selectedFontIndex).getMaxSizeOfInstructions();
		return 0;
	}

	public int getDescent()
	{
		return getHorizontalDescent();
	}

	public void setPreferredSubFamily(String preferredSubFamily) throws XFEException
	{
		throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
	}

	public FontPropertyInfo getPropertyInfo(int propertyIndex) throws XFEException
	{
		Method mPropertyMethod = propertyMethods[propertyIndex];
		FontPropertyInfo pi;
		try
		{
			pi = new FontPropertyInfo(Messages.getString(mPropertyMethod.getName().trim()),
					mPropertyMethod.getReturnType(), mPropertyMethod.invoke(this),
					PropertyDescriptions.getString(mPropertyMethod.getName().trim()));
			return pi;
		}
		catch (IllegalArgumentException e)
		{
			throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
		}
		catch (IllegalAccessException e)
		{
			throw new XFEException(ErrorMessages.getString(decodeString(_Arrays.h(""))));
		}
		catch (InvocationTargetException e)
		{
			throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
		}
	}
}
