/*
 * Holds one name record: platform, specific encoding and language identifiers, the name
 * identifier, length and offset values, the text and its encoding type. It stores what the setters
 * give it without checking anything.
 */
package com.brinemex.xtremefontengine;

final class NameRecord {
	int platformID;
	int specificEncodingId;
	EncodingType encoding;
	int languageId;
	int nameID;
	int length;
	/**
	 * Nothing here keeps this text consistent with length or offset; each getter returns exactly
	 * what was set.
	 */
	String data;
	int offset;
		
	public int getPlatformID() {
		return platformID;
	}
	public void setEncoding(EncodingType encoding) {
		this.encoding = encoding;
	}
	public int getNameID() {
		return nameID;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setPlatformID(int platformID) {
		this.platformID = platformID;
	}
	public int getLength() {
		return length;
	}
	public int getSpecificEncodingID() {
		return specificEncodingId;
	}
	public String getData() {
		return data;
	}
	public void setSpecificEncodingID(int specificEncodingID) {
		this.specificEncodingId = specificEncodingID;
	}
	public void setNameID(int nameID) {
		this.nameID = nameID;
	}
	public void setLanguageID(int languageID) {
		this.languageId = languageID;
	}
	public EncodingType getEncoding() {
		return encoding;
	}
	public int getLanguageID() {
		return languageId;
	}
	public int getOffset() {
		return offset;
	}
}
