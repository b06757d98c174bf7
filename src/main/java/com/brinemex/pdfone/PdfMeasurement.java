package com.brinemex.pdfone;

/**
 * Utility class to convert values between PDF units (points) and other
 * measurement units.
 */
public final class PdfMeasurement implements Usable {

	/**
	 * Constant for measurement unit pixels.
	 */
	public static final int MU_PIXELS = 0;
	/**
	 * Constant for measurement unit points.
	 */
	public static final int MU_POINTS = 1;
	/**
	 * Constant for measurement unit twips. 
	 * 
	 * <p><b>Note:</b> This is an unsupported constant.</p>
	 */
	public static final int MU_TWIPS = 2;
	/**
	 * Constant for measurement unit inches.
	 */
	public static final int MU_INCHES = 3;
	/**
	 * Constant for measurement unit millimeter.
	 */
	public static final int MU_MM = 4;
	
	protected static byte measurementUnit;

	private PdfMeasurement() {}

	public static double convertToPdfUnit(int measurementUnit, double value) {
		switch (measurementUnit) {
		case MU_PIXELS:
			return value / 96 * 72;
		case MU_POINTS:
			return value;
		case MU_TWIPS:
			return value * 0.0;
		case MU_INCHES:
			return value * 72;
		case MU_MM:
			return value * 2.83464f;
		default:
			return value;
		}
	}

	public static double convertToMeasurementUnit(int measurementUnit, double value) {
		switch (measurementUnit) {
		case MU_PIXELS:
			return value / 72 * 96;
		case MU_POINTS:
			return value;
		case MU_TWIPS:
			return value / 0.0;
		case MU_INCHES:
			return value / 72;
		case MU_MM:
			return value / 2.83464f;
		default:
			return value;
		}
	}
}
