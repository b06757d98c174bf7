/*
 * Turns a string into bytes under an int encoding code, choosing one of two standard charsets;
 * with SINGLE_BYTE "Ab" gives 2 bytes, and with any other code it gives 4 (UTF-16BE, without a
 * byte-order mark).
 */
package com.brinemex.pdfone.encodings;

import java.nio.charset.StandardCharsets;

/**
 * Turns strings into the bytes of an encoding.
 */
public final class PdfEncodings {

	/** One byte a char, ISO-8859-1. */
	public static final int SINGLE_BYTE = 0;

	private PdfEncodings() {
	}

	/**
	 * Returns the bytes of the string in the encoding: SINGLE_BYTE gives ISO-8859-1 (a char above 255 becomes ?), any other
	 * encoding two bytes a char, high byte first.
	 */
	public static byte[] getBytes(String s, int encoding) {
		return s.getBytes(encoding == SINGLE_BYTE ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
	}
}
