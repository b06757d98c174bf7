package com.brinemex.pdfone;

/**
 * Implement this interface to supply the text of the custom placeholders in
 * headers, footers and watermarks.
 */
public interface PdfCustomPlaceholderHandler {

	/**
	 * Called for a placeholder that the document does not know.
	 * @param placeHolderName the name of the placeholder
	 * @param d the document being written
	 * @param pageNumber the page number
	 * @return the text that replaces the placeholder
	 */
	public String onCustomPlaceHolder(String placeHolderName, PdfDocument d, int pageNumber);
}
