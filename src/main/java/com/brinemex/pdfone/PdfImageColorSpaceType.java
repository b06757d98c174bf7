/*
 * Declares integer codes for the colour space of a PDF image, grouped by family: device, indexed,
 * ICC, DeviceN, Separation, calibrated, Lab and Pattern. The codes are plain ints, so code can
 * compare or switch on them directly.
 */
package com.brinemex.pdfone;

public interface PdfImageColorSpaceType {
	static final int NONE = 0;
	static final int GRAY = 1;
	static final int RGB = 2;
	static final int CMYK = 3;
	static final int INDEXED_GRAY = 4;
	static final int INDEXED_RGB = 5;
	static final int INDEXED_CMYK = 6;
	static final int ICC_GRAY = 7;
	static final int ICC_RGB = 8;
	static final int ICC_CMYK = 9;
	static final int DeviceN_AlternateCMYK = 10;
	static final int DeviceN_AlternateRGB = 11;
	static final int DeviceN_AlternateGRAY = 12;
	static final int Separation_GRAY = 13;
	static final int Separation_RGB = 14;
	static final int Separation_CMYK = 15;
	static final int CalGray = 16;
	static final int CalRGB = 17;
	static final int Separation_CalGRAY = 18;
	static final int Separation_CalRGB = 19;
	static final int ICC_AlternateGRAY = 20;
	static final int ICC_AlternateRGB = 21;
	static final int ICC_AlternateCMYK = 22;
	static final int Separation_ICCBased = 23;
	/**
	 * Same value as Separation_ICCBased, so a switch can list only one of these two names as a
	 * case label.
	 */
	static final int Separation = 23;
	static final int ICCBased = 24;
	static final int DeviceN = 25;
	static final int Lab = 26;
	static final int Pattern = 27;
	static final int Pattern_DeviceGray = 28;
	static final int Pattern_DeviceRGB = 29;
	static final int Pattern_DeviceCMYK = 30;
	/**
	 * These two indexed codes are not in order and sit at 62 and 61, outside the contiguous range
	 * 0 to 30, so a bounds check over 0 to 30 excludes them.
	 */
	static final int INDEXED_Separation = 62;
	static final int INDEXED_DeviceN = 61;
}
