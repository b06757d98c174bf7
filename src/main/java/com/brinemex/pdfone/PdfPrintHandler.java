package com.brinemex.pdfone;

/**
 * Is told when a <code>PdfPrinter</code> starts and ends a print job.
 */
public interface PdfPrintHandler {

	/**
	 * Called before the pages of the document are sent to the printer.
	 *
	 * @param printer the printer that prints the document
	 */
	public void beforePrinting(PdfPrinter printer);

	/**
	 * Called after the pages of the document have been sent to the printer.
	 *
	 * @param printer the printer that printed the document
	 */
	public void afterPrinting(PdfPrinter printer);
}
