/*
 * Holds a tag string with a checksum, offset and length, each a long, so unsigned 32-bit values
 * fit without going negative; setters store values unchecked.
 */
package com.brinemex.xtremefontengine;

final class TableDirectoryEntry {

	String tag;
	long checkSum;
	long offset;
	long length;

	public void setCheckSum(long checkSum) {
		this.checkSum = checkSum;
	}

	public String getTag() {
		return tag;
	}

	public long getCheckSum() {
		return checkSum;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getOffset() {
		return offset;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
