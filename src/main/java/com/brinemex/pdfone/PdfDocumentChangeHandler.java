/*
 * A listener interface with two callbacks, one on load and one on close, either of which may
 * throw.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * Is told when a document is loaded and when it is closed.
 */
public interface PdfDocumentChangeHandler {

	public void onLoad() throws PdfException, IOException;

	public void onClose() throws PdfException, IOException;
}
