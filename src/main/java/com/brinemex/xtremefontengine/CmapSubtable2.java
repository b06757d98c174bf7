/*
 * Holds the parts of a format 2 character map sub-table: the format, length and version values,
 * the 256 sub-header keys, the list of sub-headers and the glyph index array. It only stores what
 * it is given and performs no lookups itself.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

/**
 * Cmap sub-table of format 2, holding the sub-header keys, the sub-headers and the glyph index array.
 */	
 final class CmapSubtable2{
	int format;
	int length; 	int version;
	
	/**
	 * Holds one key for each possible high byte of a character code, 0 through 255.
	 * setSubHeaderKeys replaces this array with the caller's array without checking its length.
	 */
	int[] subHeaderKeys = new int[256];
	List<SubHeader> subHeaders;
	int[] glyphIndexArray;
	
	public void setGlyphIndexArray(int[] glyphIndexArray) {
		this.glyphIndexArray = glyphIndexArray;
	}
	public List<SubHeader> getSubHeaders() {
		return subHeaders;
	}
	public int getVersion() {
		return version;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setSubHeaderKeys(int[] subHeaderKeys) {
		this.subHeaderKeys = subHeaderKeys;
	}
	public int[] getGlyphIndexArray() {
		return glyphIndexArray;
	}
	public int getFormat() {
		return format;
	}
	public void setSubHeaders(List<SubHeader> subHeaders) {
		this.subHeaders = subHeaders;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setFormat(int format) {
		this.format = format;
	}
	public int getLength() {
		return length;
	}
	/**
	 * Starts with an empty sub-header list, so callers can add to getSubHeaders() right away.
	 * glyphIndexArray stays null until setGlyphIndexArray is called.
	 */
	public CmapSubtable2() {
		this.subHeaders = new LinkedList<SubHeader>();
	}
	public int[] getSubHeaderKeys() {
		return subHeaderKeys;
	}
	
}
