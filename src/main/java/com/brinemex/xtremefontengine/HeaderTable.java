/*
 * Stores the values of a metrics header: ascent, descent, line gap, the maximum advance height and
 * side bearings, the caret slope and offset, four reserved values, the metric data format and the
 * count of long metrics. Each value has a getter and a setter that store it as given, with no
 * validation or cross-field checks. Every field is package-visible, so code in the same package
 * can also set values directly.
 */
package com.brinemex.xtremefontengine;

final class HeaderTable {

	/**
	 * Most fields are short, so callers must cast, and values outside -32768 to 32767 cannot be
	 * held.
	 */
	short lineGap;
	/**
	 * reserved1 to reserved4 are stored and returned like the other fields; nothing here requires
	 * them to be zero.
	 */
	short reserved2;
	short descent;
	short ascent;
	short reserved1;
	short reserved3;
	short caretSlopeRise;
	short yMaxExtent;
	short metricDataFormat;

	/**
	 * Held as a float rather than a short, so a fractional version number can be stored.
	 */
	float version;
	short minTopSideBearing;
	short reserved4;
	short caretOffset;
	short caretSlopeRun;
	short advanceHeightMax;
	/**
	 * An int, wider than the short fields, so it can hold counts above 32767.
	 */
	int numOfLongVerMetrics;
	short minBottomSideBearing;

	public int getNumOfLongVerMetrics()
	{
		return numOfLongVerMetrics;
	}

	public short getReserved2()
	{
		return reserved2;
	}

	public void setCaretSlopeRun(short caretSlopeRun)
	{
		this.caretSlopeRun = caretSlopeRun;
	}

	public short getMetricDataFormat()
	{
		return metricDataFormat;
	}

	public short getDescent()
	{
		return descent;
	}

	public void setMinBottomSideBearing(short minBottomSideBearing)
	{
		this.minBottomSideBearing = minBottomSideBearing;
	}

	public void setReserved4(short reserved4)
	{
		this.reserved4 = reserved4;
	}

	public short getAdvanceHeightMax()
	{
		return advanceHeightMax;
	}

	public void setNumOfLongVerMetrics(int numOfLongVerMetrics)
	{
		this.numOfLongVerMetrics = numOfLongVerMetrics;
	}

	public short getReserved4()
	{
		return reserved4;
	}

	public void setAscent(short ascent)
	{
		this.ascent = ascent;
	}

	public short getCaretSlopeRun()
	{
		return caretSlopeRun;
	}

	public short getMinTopSideBearing()
	{
		return minTopSideBearing;
	}

	public short getReserved1()
	{
		return reserved1;
	}

	public float getVersion()
	{
		return version;
	}

	public void setMetricDataFormat(short metricDataFormat)
	{
		this.metricDataFormat = metricDataFormat;
	}

	public void setReserved2(short reserved2)
	{
		this.reserved2 = reserved2;
	}

	public short getLineGap()
	{
		return lineGap;
	}

	public void setYMaxExtent(short yMaxExtent)
	{
		this.yMaxExtent = yMaxExtent;
	}

	public void setVersion(float version)
	{
		this.version = version;
	}

	public short getAscent()
	{
		return ascent;
	}

	public short getCaretSlopeRise()
	{
		return caretSlopeRise;
	}

	public short getCaretOffset()
	{
		return caretOffset;
	}

	public void setLineGap(short lineGap)
	{
		this.lineGap = lineGap;
	}

	public void setAdvanceHeightMax(short advanceHeightMax)
	{
		this.advanceHeightMax = advanceHeightMax;
	}

	public short getReserved3()
	{
		return reserved3;
	}

	public void setDescent(short descent)
	{
		this.descent = descent;
	}

	public short getMinBottomSideBearing()
	{
		return minBottomSideBearing;
	}

	public short getYMaxExtent()
	{
		return yMaxExtent;
	}

	public void setCaretOffset(short caretOffset)
	{
		this.caretOffset = caretOffset;
	}

	public void setReserved1(short reserved1)
	{
		this.reserved1 = reserved1;
	}

	public void setCaretSlopeRise(short caretSlopeRise)
	{
		this.caretSlopeRise = caretSlopeRise;
	}

	public void setMinTopSideBearing(short minTopSideBearing)
	{
		this.minTopSideBearing = minTopSideBearing;
	}

	public void setReserved3(short reserved3)
	{
		this.reserved3 = reserved3;
	}
}
