/*
 * Holds the constructors shared by markup annotations. Each one fills in the rectangle, subject,
 * contents, title, flags and colour, defaulting to flags 4 and black.
 */
package com.brinemex.pdfone;

import java.awt.Color;

/**
 * The base of the markup annotations, which have a subject, contents and a title.
 */
public class PdfMarkupAnnotBase extends PdfAnnot {

	PdfMarkupAnnotBase() {
	}

	PdfMarkupAnnotBase(PdfRect r, Color c) {
		this(r, null, null, null, 4, c);
	}

	PdfMarkupAnnotBase(PdfRect r, int flags) {
		this(r, null, null, null, flags, Color.BLACK);
	}

	PdfMarkupAnnotBase(PdfRect r, int flags, Color c) {
		this(r, null, null, null, flags, c);
	}

	PdfMarkupAnnotBase(PdfRect r, String subject, String contents, String title) {
		this(r, subject, contents, title, 4, Color.BLACK);
	}

	PdfMarkupAnnotBase(PdfRect r, String subject, String contents, String title, Color c) {
		this(r, subject, contents, title, 4, c);
	}

	PdfMarkupAnnotBase(PdfRect r, String subject, String contents, String title, int flags) {
		this(r, subject, contents, title, flags, Color.BLACK);
	}

	/**
	 * Every overload delegates here, passing null for missing text and 4, the PDF annotation Print
	 * flag, for missing flags.
	 */
	PdfMarkupAnnotBase(PdfRect r, String subject, String contents, String title, int flags, Color c) {
		annotRect = r;
		this.subject = subject;
		this.contents = contents;
		this.title = title;
		this.flags = flags;
		color = c;
	}
}
