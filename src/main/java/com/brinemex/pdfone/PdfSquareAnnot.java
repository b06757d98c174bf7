/*
 * Builds a square annotation: every constructor hands its arguments to PdfMarkupAnnotBase and then
 * sets annotType to 4096, and encode lets the base class fill annotDict before naming the subtype.
 */
package com.brinemex.pdfone;

import java.awt.Color;

/**
 * Square annotation: a rectangle drawn on the page.
 */
public class PdfSquareAnnot extends PdfMarkupAnnotBase {

	PdfSquareAnnot() {
		// Set after the super call in every constructor, so this value replaces any that the base
		// constructor stored.
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, Color color) {
		super(rect, color);
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, int flags) {
		super(rect, flags);
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, int flags, Color color) {
		super(rect, flags, color);
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title) {
		super(rect, subject, contents, title);
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title, Color color) {
		super(rect, subject, contents, title, color);
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title, int flags) {
		super(rect, subject, contents, title, flags);
		annotType = 4096;
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title, int flags, Color color) {
		super(rect, subject, contents, title, flags, color);
		annotType = 4096;
	}

	protected PdfAnnot encode(PageGeometry page) throws PdfException {
		super.encode(page);
		// Put after super.encode, so /Square is the /Subtype left in the dictionary even if the
		// base wrote one; the method returns this object.
		annotDict.getMap().put(new PdfName("Subtype"), new PdfName("Square"));
		return this;
	}
}
