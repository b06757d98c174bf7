package com.brinemex.pdfone;

/**
 * Supplies the password of an encrypted document when it is opened.
 */
public interface PdfPasswordHandler {

	/**
	 * Returns the password for the document; the handler sets the first
	 * element of the flag array when the user cancels.
	 */
	public String onPassword(PdfDocument document, boolean[] flags);
}
