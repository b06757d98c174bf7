/*
 * Holds PdfName constants for keys that more than one class writes; the private constructor keeps
 * it from being instantiated.
 */
package com.brinemex.pdfone;

/**
 * Names of dictionary keys that several classes write.
 */
final class PdfNameKeys {

	static final PdfName FIRST = new PdfName("First");

	private PdfNameKeys() {
	}
}
