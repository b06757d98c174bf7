/*
 * Names six integer page mode codes, numbered 0 to 5.
 */
package com.brinemex.pdfone;

public interface PdfPageMode {

	int USENONE = 0;

	int USEOUTLINES = 1;

	int USETHUMBS = 2;

	int FULLSCREEN = 3;

	int USEOC = 4;

	int USEATTACHMENTS = 5;
}
