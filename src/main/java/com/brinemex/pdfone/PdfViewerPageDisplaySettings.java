/*
 * Holds two static helpers that hand back the string they are given, unchanged.
 */
package com.brinemex.pdfone;

class PdfViewerPageDisplaySettings {

	/** A hidden string, returned as it is. */
	static String decodeText(String s) {
		return s;
	}

	/** A hidden string, returned as it is. */
	static String decodeString(String s) {
		return s;
	}
}
