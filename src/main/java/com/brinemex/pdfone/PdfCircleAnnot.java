package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

/**
 * Circle annotation specifies circle drawing or element.
 **/
public class PdfCircleAnnot extends PdfSquareAnnot {

	/**
	 * Constructs a circle annotation with the specified bounding rectangle,
	 * subject, contents and title.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param subject the subject of the annotation.
	 * @param contents the contents of the annotation.
	 * @param title the title of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, String subject, String contents, String title) throws IOException,
			PdfException {
		super(rect, subject, contents, title);
		annotType = 8192;
	}

	/**
	 * Constructs a circle annotation with the specified bounding rectangle
	 * and flags.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param flags the flags of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, int flags) throws IOException, PdfException {
		super(rect, flags);
		annotType = 8192;
	}

	/**
	 * Constructs a circle annotation with the specified bounding rectangle,
	 * subject, contents, title, flags and border color.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param subject the subject of the annotation.
	 * @param contents the contents of the annotation.
	 * @param title the title of the annotation.
	 * @param flags the flags of the annotation.
	 * @param borderColor the color of the border of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, String subject, String contents, String title, int flags, Color borderColor)
			throws IOException, PdfException {
		super(rect, subject, contents, title, flags, borderColor);
		annotType = 8192;
	}

	/**
	 * Clones this <code>PdfCircleAnnot</code> object.
	 *
	 * @return cloned <code>PdfCircleAnnot</code>.
	 */
	public Object clone() {
		PdfCircleAnnot p = (PdfCircleAnnot) super.clone();
		return p;
	}

	/**
	 * Constructs a default circle annotation.
	 */
	public PdfCircleAnnot() {
		annotType = 8192;
	}

	/**
	 * Constructs a circle annotation with the specified bounding rectangle
	 * and color.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param color the color of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, Color color) throws IOException, PdfException {
		super(rect, color);
		annotType = 8192;
	}

	/**
	 * Constructs a circle annotation with the specified bounding rectangle,
	 * flags and color.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param flags the flags of the annotation.
	 * @param color the color of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, int flags, Color color) throws IOException, PdfException {
		super(rect, flags, color);
		annotType = 8192;
	}

	/**
	 * Constructs a circle annotation with the specified bounding rectangle,
	 * subject, contents, title and color.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param subject the subject of the annotation.
	 * @param contents the contents of the annotation.
	 * @param title the title of the annotation.
	 * @param color the color of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, String subject, String contents, String title, Color color) throws IOException,
			PdfException {
		super(rect, subject, contents, title, color);
		annotType = 8192;
	}

	/**
	 * Constructs a circle annotation with the specified bounding rectangle,
	 * subject, contents, title and flags.
	 *
	 * @param rect the rectangle that bounds the annotation.
	 * @param subject the subject of the annotation.
	 * @param contents the contents of the annotation.
	 * @param title the title of the annotation.
	 * @param flags the flags of the annotation.
	 * @throws IOException if an I/O error occurs.
	 * @throws PdfException if a PDF error occurs.
	 */
	public PdfCircleAnnot(PdfRect rect, String subject, String contents, String title, int flags)
			throws IOException, PdfException {
		super(rect, subject, contents, title, flags);
		annotType = 8192;
	}

	protected PdfAnnot encode(PageGeometry pageGeometry) throws PdfException {
		super.encode(pageGeometry);

		// Subtype
		((HashMap) annotDict.getMap()).put(new PdfName("Subtype"), new PdfName("Circle"));
		return this;
	}

}
