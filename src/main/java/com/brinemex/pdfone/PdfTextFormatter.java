package com.brinemex.pdfone;

/**
 * How text is laid out on a page.
 */
public class PdfTextFormatter implements Cloneable {

	/** A hidden string, returned as it is. */
	static String decode(String s) {
		return s;
	}
}
