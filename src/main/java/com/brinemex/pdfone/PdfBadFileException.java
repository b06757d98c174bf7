/*
 * Final `PdfException` subclass that only passes an optional message to its parent.
 */
package com.brinemex.pdfone;

public final class PdfBadFileException extends PdfException {
    static final long serialVersion = -3387516993124221023L;

    public PdfBadFileException(String message) {
        super(message);
    }

    public PdfBadFileException() {
    }
}
