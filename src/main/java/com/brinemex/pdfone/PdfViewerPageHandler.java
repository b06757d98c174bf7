package com.brinemex.pdfone;

import java.awt.Graphics;

/**
 * Is told of each page that a <code>PdfViewer</code> draws, and may draw
 * on the page before and after its contents.
 */
public interface PdfViewerPageHandler {

	/**
	 * Called before the contents of the page are drawn.
	 *
	 * @param g graphics of the page, in page units
	 * @param pageNum page number in the document
	 * @param page the page
	 * @param document the document shown by the viewer
	 */
	public void beforeRenderingOnGraphics(Graphics g, int pageNum, PdfPage page, PdfDocument document);

	/**
	 * Called after the contents of the page are drawn.
	 *
	 * @param g graphics of the page, in page units
	 * @param pageNum page number in the document
	 * @param page the page
	 * @param document the document shown by the viewer
	 */
	public void afterRenderingOnGraphics(Graphics g, int pageNum, PdfPage page, PdfDocument document);
}
