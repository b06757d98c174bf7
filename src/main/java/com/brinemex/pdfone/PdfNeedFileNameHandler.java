/*
 * A callback through which a split can rewrite each output file name in the buffer.
 */
package com.brinemex.pdfone;

/**
 * May change the name of each file that a document writes when it is split.
 */
public interface PdfNeedFileNameHandler {

	public void onNeedFileName(PdfDocument document, StringBuffer fileName);
}
