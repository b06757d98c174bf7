/*
 * Holds one cmap encoding subtable: its platform and encoding ids, format number, file offset, and
 * mappings in both directions. Format-specific parsed data goes into one of several slots, which
 * all start as null, and callers choose the slot by reading getFormat. Setters store references as
 * given, without copying or checks.
 */
package com.brinemex.xtremefontengine;

import java.util.TreeMap;

final class CmapSubtable {

	int format;
    int platformID;
    int encodingID;
	EncodingType encoding;
	long offset;
	/**
	 * A TreeMap, so iteration runs in ascending character code; the constructor creates it empty,
	 * so it is non-null until a caller replaces it.
	 */
	TreeMap<Integer, Integer> characterCodeToGlyphId;
	/**
	 * Stays null until setGlyphIdToCharacterCode is called.
	 */
	int[] glyphIdToCharacterCode;

	CmapSubtable2 format2;
	CmapSegment format6;
	CmapFormat4 format4;
	CmapFormat0 format0 = null;

	public CmapSegment getFormat6() {
		return format6;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public int[] getGlyphIdToCharacterCode() {
		return glyphIdToCharacterCode;
	}

	public CmapFormat0 getFormat0() {
		return this.format0;
	}

	public void setGlyphIdToCharacterCode(int[] glyphIdToCharacterCode) {
		this.glyphIdToCharacterCode = glyphIdToCharacterCode;
	}

	public int getFormat() {
		return format;
	}

	public TreeMap<Integer, Integer> getCharacterCodeToGlyphId() {
		return characterCodeToGlyphId;
	}

	public EncodingType getEncoding() {
		return encoding;
	}

	public void setFormat6(CmapSegment format6) {
		this.format6 = format6;
	}

	public void setEncoding(EncodingType encoding) {
		this.encoding = encoding;
	}

	public void setFormat0(CmapFormat0 format0) {
		this.format0 = format0;
	}

	public int getEncodingID() {
		return encodingID;
	}

	/**
	 * Starts every format slot as null and the character map empty.
	 */
	CmapSubtable() {
		format2 = null;
		format4 = null;
		format6 = null;
		characterCodeToGlyphId = new TreeMap<Integer, Integer>();
	}

	public CmapSubtable2 getFormat2() {
		return format2;
	}

	public void setFormat2(CmapSubtable2 format2) {
		this.format2 = format2;
	}

	public long getOffset() {
		return offset;
	}

	public void setCharacterCodeToGlyphId(
			TreeMap<Integer, Integer> characterCodeToGlyphId) {
		this.characterCodeToGlyphId = characterCodeToGlyphId;
	}

	public void setFormat4(CmapFormat4 format4) {
		this.format4 = format4;
	}

	public int getPlatformID() {
		return platformID;
	}

	public CmapFormat4 getFormat4() {
		return format4;
	}

	public void setPlatformID(int platformID) {
		this.platformID = platformID;
	}

	public void setEncodingID(int encodingID) {
		this.encodingID = encodingID;
	}

	public void setFormat(int format) {
		this.format = format;
	}
}
