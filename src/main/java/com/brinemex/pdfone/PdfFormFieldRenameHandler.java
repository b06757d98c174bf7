/*
 * A callback that lets a merge rename a form field. The handler edits newName and sets renamed[0]
 * to true when it does.
 */
package com.brinemex.pdfone;

/**
 * May give a form field of a merged document a new name; the handler sets
 * the first element of the flag array when it does.
 */
public interface PdfFormFieldRenameHandler {

	public void onRenameField(PdfDocument document, String oldName, StringBuffer newName, boolean[] renamed);
}
