/*
 * Holds the header of one kern subtable: its version, its length, and a coverage word. The low
 * bits of the coverage word set four flags and its high byte selects the subtable format. It also
 * has slots for a format 0 or format 2 body. setCoverage is the only method that derives the flags
 * and the format from the coverage word, so callers set coverage instead of setting each flag.
 */
package com.brinemex.xtremefontengine;

final class AatSubtableHeader {

	int version;
	int length;
	boolean horizontal;
	boolean minimum;
	boolean crossStream;
	boolean override;

	byte format;
	int coverage;
	KerningTable subTableFormat0;
	PlaceholderMarker subTableFormat2;

	public void setVersion(int version) {
		this.version = version;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setOverride(boolean override) {
		this.override = override;
	}

	public void setSubTableFormat2(PlaceholderMarker subTableFormat2) {
		this.subTableFormat2 = subTableFormat2;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public PlaceholderMarker getSubTableFormat2() {
		return subTableFormat2;
	}

	/**
	 * Each bit can only set its flag to true and never clears it. If coverage is set again without
	 * a bit, that flag keeps its earlier value. For example, coverage 0x0101 sets horizontal and
	 * format 1, and leaves minimum, crossStream and override unchanged.
	 */
	public void setCoverage(int coverage) {
		this.coverage = coverage;
		if ((coverage & 1) != 0) {

			setHorizontal(true);
		}
		if ((coverage & 2) != 0) {

			setMinimum(true);
		}
		if ((coverage & 4) != 0) {

			setCrossStream(true);
		}
		if ((coverage & 8) != 0) {
			setOverride(true);
		}
		// Masks the high byte and shifts it down, so 0x0203 gives format 2 with horizontal and
		// minimum set. Because of the byte cast, high bytes from 0x80 to 0xFF are stored as
		// negative numbers.
		setFormat((byte) ((coverage & 0xFF00) >> 8));
	}

	public byte getFormat() {
		return format;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public boolean isOverride() {
		return override;
	}

	public void setFormat(byte format) {
		this.format = format;
	}

	public int getVersion() {
		return version;
	}

	public boolean isCrossStream() {
		return crossStream;
	}

	public void setSubTableFormat0(KerningTable subTableFormat0) {
		this.subTableFormat0 = subTableFormat0;
	}

	public int getLength() {
		return length;
	}

	public void setMinimum(boolean minimum) {
		this.minimum = minimum;
	}

	public int getCoverage() {
		return coverage;
	}

	public boolean isMinimum() {
		return minimum;
	}

	public KerningTable getSubTableFormat0() {
		return subTableFormat0;
	}

	public void setCrossStream(boolean crossStream) {
		this.crossStream = crossStream;
	}
}
