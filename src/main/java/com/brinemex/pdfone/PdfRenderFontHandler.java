package com.brinemex.pdfone;

/**
 * A custom handler for the fonts of the PDFs that are rendered, set with
 * {@link PdfRenderingOptions#setRenderFontHandler(PdfRenderFontHandler)}.
 */
public interface PdfRenderFontHandler {
}
