/*
 * Holds one cmap subtable's version, length, format, first code, entry count and glyph id array.
 * The accessors do no checking, so entryCount and the array length can disagree.
 */
package com.brinemex.xtremefontengine;

final class CmapSegment {
	int version;
	int entryCount;
	int length;
	int format;
	int firstCode;
	/**
	 * The setter stores the caller's array reference as given, and the getter returns that same
	 * reference.
	 */
	int[] glyphIdArray;

	public void setGlyphIdArray(int[] glyphIdArray) {
		this.glyphIdArray = glyphIdArray;
	}

	public int getFirstCode() {
		return firstCode;
	}

	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getLength() {
		return length;
	}

	public int getFormat() {
		return format;
	}

	public int[] getGlyphIdArray() {
		return glyphIdArray;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getVersion() {
		return version;
	}

	public void setFirstCode(int firstCode) {
		this.firstCode = firstCode;
	}

	public int getEntryCount() {
		return entryCount;
	}
}
