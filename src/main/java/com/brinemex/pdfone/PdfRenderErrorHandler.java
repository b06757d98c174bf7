package com.brinemex.pdfone;

/**
 * Is told of the errors met while a page is rendered; the rendering goes on
 * with the rest of the page.
 */
public interface PdfRenderErrorHandler {

	/**
	 * Called for each error met while rendering.
	 *
	 * @param sender the viewer, printer or other object that renders the page
	 * @param error the error
	 */
	public void onRenderError(Object sender, Throwable error);
}
