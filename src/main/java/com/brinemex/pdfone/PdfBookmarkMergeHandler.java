/*
 * A callback interface with one method, given the document and the target bookmark of a merge.
 */
package com.brinemex.pdfone;

/**
 * Is given the bookmark under which the bookmarks of a merged document are
 * placed, so that it can set its title and destination.
 */
public interface PdfBookmarkMergeHandler {

	public void onBookmarkMerge(PdfDocument document, PdfBookmark target);
}
