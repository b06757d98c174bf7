/*
 * Plain data holder for horizontal header metrics: one float version, fifteen signed 16-bit fields
 * and an int metric count, each with a getter and setter that store or return it unchanged.
 * Nothing is validated or derived. The fields are package-visible, so code in this package may
 * also read or write them without the accessors.
 */
package com.brinemex.xtremefontengine;

final class HorizontalHeaderTable {
	float version;

	/**
	 * Every value here is a Java short, so an unsigned quantity above 32767 that a caller casts in
	 * comes back negative: (short) 40000, for example, is stored and returned as -25536.
	 */
	short ascender, descender, lineGap, reserved1, xMaxExtent, reserved2,
			reserved3, reserved4, reserved5, metricDataFormat,
			minRightSideBearing, minLeftSideBearing, advanceWidthMax,
			caretSlopeRun, caretSlopeRise;

	/**
	 * An int rather than a short, so a count up to 65535 fits without wrapping to a negative
	 * number.
	 */
	int numberOfHMetrics;

	public short getReserved4() {
		return reserved4;
	}

	public void setMinRightSideBearing(short minRightSideBearing) {
		this.minRightSideBearing = minRightSideBearing;
	}

	public short getDescender() {
		return descender;
	}

	public short getMinLeftSideBearing() {
		return minLeftSideBearing;
	}

	public void setCaretSlopeRun(short caretSlopeRun) {
		this.caretSlopeRun = caretSlopeRun;
	}

	public float getVersion() {
		return version;
	}

	public void setMetricDataFormat(short metricDataFormat) {
		this.metricDataFormat = metricDataFormat;
	}

	public void setMinLeftSideBearing(short minLeftSideBearing) {
		this.minLeftSideBearing = minLeftSideBearing;
	}

	public void setAdvanceWidthMax(short advanceWidthMax) {
		this.advanceWidthMax = advanceWidthMax;
	}

	public short getReserved5() {
		return reserved5;
	}

	public void setReserved2(short reserved2) {
		this.reserved2 = reserved2;
	}

	public void setDescender(short descender) {
		this.descender = descender;
	}

	public void setReserved3(short reserved3) {
		this.reserved3 = reserved3;
	}

	public void setReserved5(short reserved5) {
		this.reserved5 = reserved5;
	}

	public void setNumberOfHMetrics(int numberOfHMetrics) {
		this.numberOfHMetrics = numberOfHMetrics;
	}

	public short getMinRightSideBearing() {
		return minRightSideBearing;
	}

	public short getAdvanceWidthMax() {
		return advanceWidthMax;
	}

	public short getAscender() {
		return ascender;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public void setCaretSlopeRise(short caretSlopeRise) {
		this.caretSlopeRise = caretSlopeRise;
	}

	public short getReserved1() {
		return reserved1;
	}

	public short getMetricDataFormat() {
		return metricDataFormat;
	}

	public void setAscender(short ascender) {
		this.ascender = ascender;
	}

	public void setReserved4(short reserved4) {
		this.reserved4 = reserved4;
	}

	public short getReserved3() {
		return reserved3;
	}

	public short getLineGap() {
		return lineGap;
	}

	public void setLineGap(short lineGap) {
		this.lineGap = lineGap;
	}

	public int getNumberOfHMetrics() {
		return numberOfHMetrics;
	}

	public short getReserved2() {
		return reserved2;
	}

	public short getCaretSlopeRise() {
		return caretSlopeRise;
	}

	public short getxMaxExtent() {
		return xMaxExtent;
	}

	public short getCaretSlopeRun() {
		return caretSlopeRun;
	}

	public void setxMaxExtent(short xMaxExtent) {
		this.xMaxExtent = xMaxExtent;
	}

	public void setReserved1(short reserved1) {
		this.reserved1 = reserved1;
	}
}
