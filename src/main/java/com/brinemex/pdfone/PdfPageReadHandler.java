package com.brinemex.pdfone;

/**
 * Supplies the header, footer and margins of each page that is read.
 */
public interface PdfPageReadHandler {

	/**
	 * Returns header height, footer height, left, top, right and bottom
	 * margins, and the measurement unit of these six values.
	 */
	public double[] onPageRead(PdfDocument document, int pageNumber, double pageWidth, double pageHeight);
}
