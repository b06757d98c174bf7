package com.brinemex.pdfone;

/**
 * Is told when a click on a bookmark of a <code>PdfOutlineViewer</code>
 * has performed the bookmark's action on the viewer.
 */
public interface PdfOutlineActionHandler {

	/**
	 * Called after the viewer has performed the action of a bookmark.
	 */
	public void notifyOutlineAction();
}
