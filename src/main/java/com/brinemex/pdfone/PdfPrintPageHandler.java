package com.brinemex.pdfone;

import java.awt.Graphics2D;

/**
 * Is told of each page that a <code>PdfPrinter</code> prints, and may cancel the print job.
 */
public interface PdfPrintPageHandler {

	/**
	 * Called before each page is printed.
	 *
	 * @param pageIndex position of the page in the print job, starting at 1
	 * @param pageCount number of pages in the print job
	 * @return true to cancel the print job
	 */
	public boolean cancelPrinting(int pageIndex, int pageCount);

	/**
	 * Called before the page is drawn on the printer's graphics.
	 *
	 * @param g graphics of the printed page
	 * @param pageNum page number in the document
	 * @param page the page
	 */
	public void beforePrintingOnGraphics(Graphics2D g, int pageNum, PdfPage page);

	/**
	 * Called when the page is about to be drawn.
	 *
	 * @param pageIndex position of the page in the print job, starting at 1
	 * @param pageCount number of pages in the print job
	 */
	public void printingOnGraphics(int pageIndex, int pageCount);

	/**
	 * Called after the page is drawn on the printer's graphics.
	 *
	 * @param g graphics of the printed page
	 * @param pageNum page number in the document
	 * @param page the page
	 */
	public void afterPrintingOnGraphics(Graphics2D g, int pageNum, PdfPage page);
}
