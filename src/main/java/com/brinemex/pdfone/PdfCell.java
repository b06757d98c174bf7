/*
 * Three static helpers, each returning its string argument unchanged; none of them changes the
 * input.
 */
package com.brinemex.pdfone;

/**
 * Holds string decoders; the hidden strings are returned as they are.
 */
class PdfCell {

	static String h(String s) {
		return s;
	}

	static String decode(String s) {
		return s;
	}

	static String decodeString(String s) {
		return s;
	}
}
