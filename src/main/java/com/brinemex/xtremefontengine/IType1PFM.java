package com.brinemex.xtremefontengine;

import java.util.Hashtable;

/**
 * Type 1 PFM font metrics interface.
 */
public interface IType1PFM {

	//////////////////////////////////////////////////////
	// PFM methods
	//

	/** Get version number of the PFM file. */
	public short getVersion();

	/** Get the size field of the PFM header. */
	public int getSize();

	/** Get the name of the device type. */
	public String getDeviceType();

	/** Get the Windows name of the font. */
	public String getWindowsName();

	/** Get the nominal point size of the font. */
	public short getPoint();

	/** Get the point size of the font. */
	public short getPointSize();

	/** Get the orientation of the font. */
	public short getOrientation();

	/** Get the master height of the font. */
	public short getMasterHeight();

	/** Get the master units of the font. */
	public short getMasterUnits();

	/** Get the minimum scale of the font. */
	public short getMinScale();

	/** Get the maximum scale of the font. */
	public short getMaxScale();

	/** Get the bits pointer field. */
	public int getBitsPointer();

	/** Get the bits offset field. */
	public int getBitsOffset();

	/** Get the reserved field. */
	public int getReserved();

	/** Get the font type field. */
	public short getType();

	/** Get the average width of the characters. */
	public short getAvgWidth();

	/** Get the maximum width of the characters. */
	public short getMaxWidth();

	/** Get the minimum width of the characters. */
	public short getMinWidth();

	/** Get the first character code defined for the font. */
	public byte getFirstChar();

	/** Get the last character code defined for the font. */
	public short getLastChar();

	/** Get the kerning table of the font. */
	public Hashtable<?, ?> getKernTable();

	/** Get the default character of the font. */
	public byte getDefaultChar();

	/** Get the character code used to define word breaks. */
	public byte getBreakChar();

	/** Get the width bytes field. */
	public short getWidthBytes();

	/** Get the offset to the device name. */
	public int getDevice();

	/** Get the offset to the face name. */
	public int getFace();

	/** Get the offset to the driver information. */
	public int getDriverInfo();

	/** Get the vertical size, in pixels, of the em unit. */
	public short getPixHeight();

	/** Get the horizontal size, in pixels, of the em unit. */
	public short getPixWidth();

	/** Get the internal leading of the font. */
	public short getInternalLeading();

	/** Get the external leading of the font. */
	public short getExternalLeading();

	/** Get the italic flag of the font. */
	public byte getItalic();

	/** Get the underline flag of the font. */
	public byte getUnderline();

	/** Get the strikeout flag of the font. */
	public byte getStrikeOut();

	/** Get the weight of the font. */
	public short getWeight();

	/** Get the character set of the font. */
	public byte getCharSet();

	/** Get the pitch and family flags of the font. */
	public byte getPitchAndFamily();

	/** Get the character width table of the font. */
	public Hashtable<?, ?> getCharWidthTable();

	/** Get the offset to the extended text metrics. */
	public int getExtMetricsOffset();

	/** Get the size of the extended text metrics. */
	public short getExtTextMetricsSize();

	/** Get the vertical resolution of the font. */
	public short getVertRes();

	/** Get the horizontal resolution of the font. */
	public short getHorizRes();

	/** Get the ascent of the font. */
	public int getAscent();

	/** Get the cap height of the font. */
	public short getCapHeight();

	/** Get the position of the underline. */
	public short getUnderlineOffset();

	/** Get the thickness of the underline. */
	public short getUnderlineWidth();

	/** Get the position of the strikeout line. */
	public short getStrikeOutOffset();

	/** Get the thickness of the strikeout line. */
	public short getStrikeOutWidth();

	/** Get the number of kerning pairs defined for the font. */
	public short getKernPairs();

	/** Get the number of kerning tracks defined for the font. */
	public short getKernTracks();

	/** Get the offset to the extent table. */
	public int getExtentTable();

	/** Get the offset to the origin table. */
	public int getOriginTable();

	/** Get the offset to the pair kerning table. */
	public int getKernPairTable();

	/** Get the offset to the track kerning table. */
	public int getTrackKernTable();

	/** Get the size fields of the extended text metrics. */
	public short getSizeFields();

	/** Get the x-height of the font. */
	public short getXHeight();

	/** Get the ascent of the lowercase characters. */
	public short getLowerCaseAscent();

	/** Get the descent of the lowercase characters. */
	public short getLowerCaseDescent();

	/** Get the slant of the font. */
	public short getSlant();

	/** Get the superscript offset of the font. */
	public short getSuperScript();

	/** Get the superscript size of the font. */
	public short getSuperScriptSize();

	/** Get the subscript offset of the font. */
	public short getSubScript();

	/** Get the subscript size of the font. */
	public short getSubScriptSize();

	/** Get the position of the upper line of a double underline. */
	public short getDoubleUpperUnderlineOffset();

	/** Get the thickness of the upper line of a double underline. */
	public short getDoubleUpperUnderlineWidth();

	/** Get the position of the lower line of a double underline. */
	public short getDoubleLowerUnderlineOffset();

	/** Get the thickness of the lower line of a double underline. */
	public short getDoubleLowerUnderlineWidth();

	/** Get font property information. */
	public FontPropertyInfo getPropertyInfo();

	/** Get the number of font properties. */
	public int getPropertyCount();

	/** Get the PostScript name of the font. */
	public String getPostscriptName();

	/** Get the copyright string of the font. */
	public String getCopyright();

}
