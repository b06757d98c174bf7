/*
 * Holds string helpers, each of which returns its argument unchanged.
 */
package com.brinemex.pdfone;

public class PdfPagePresentation {

	public static String decodeString(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	static String h(String s) {
		return s;
	}
}
