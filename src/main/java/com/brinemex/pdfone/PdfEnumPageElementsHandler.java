package com.brinemex.pdfone;

/**
 * Is given the elements of a page (text, images, paths...) one by one as they
 * are read.
 */
public interface PdfEnumPageElementsHandler {

	/**
	 * Called for each page element. Setting <code>continueFlag[0]</code> to
	 * false stops the enumeration.
	 */
	public void onEnumPageElements(int pageNum, int elementType, PdfPageElement element, boolean[] continueFlag);
}
