package com.brinemex.pdfone;

/**
 * Listens to the objects that a document writes.
 */
public interface PdfObjectWriteListener {
}
