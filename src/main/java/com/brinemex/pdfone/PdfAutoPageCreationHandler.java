/*
 * A callback interface with one method, called with the document and the number of the page being
 * added.
 */
package com.brinemex.pdfone;

/**
 * Supplies the size and margins of each page that the document adds by
 * itself, or null for the size of the page before it.
 */
public interface PdfAutoPageCreationHandler {

	public double[] onAutoPageCreation(PdfDocument document, int pageNumber);
}
