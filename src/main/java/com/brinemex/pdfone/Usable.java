package com.brinemex.pdfone;

/**
 * Marks the classes whose objects a caller uses to build a document: documents, pages, appearance streams and
 * measurements.
 */
public interface Usable {
}
