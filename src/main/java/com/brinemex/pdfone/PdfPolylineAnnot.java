/*
 * Models a polyline annotation whose vertices are x, y pairs measured from the page's top left in
 * the rectangle's unit. Constructors that take vertices pass a null rectangle, so encode later
 * uses the vertex bounds as /Rect. encode flips each y and converts it to PDF units when the
 * annotation is written. applyAnnotPropertiesFrom undoes the flip when a read annotation is loaded
 * and leaves the values in points.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Polyline annotation: lines joining the vertices, given as x, y pairs.
 */
public class PdfPolylineAnnot extends PdfMarkupAnnotBase {

	/* x, y pairs, origin at the top left of the page, in the unit of the rectangle */
	double[] vertices;

	public PdfPolylineAnnot() {
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, Color c) {
		super(r, c);
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, int flags) {
		super(r, flags);
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, int flags, Color c) {
		super(r, flags, c);
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, String subject, String contents, String title) {
		super(r, subject, contents, title);
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, String subject, String contents, String title, Color c) {
		super(r, subject, contents, title, c);
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, String subject, String contents, String title, int flags) {
		super(r, subject, contents, title, flags);
		annotType = 128;
	}

	public PdfPolylineAnnot(PdfRect r, String subject, String contents, String title, int flags, Color c) {
		super(r, subject, contents, title, flags, c);
		annotType = 128;
	}

	public PdfPolylineAnnot(double[] vertices, Color c) {
		this(vertices, null, null, null, 4, c);
	}

	public PdfPolylineAnnot(double[] vertices, int flags) {
		this(vertices, null, null, null, flags, Color.BLACK);
	}

	public PdfPolylineAnnot(double[] vertices, int flags, Color c) {
		this(vertices, null, null, null, flags, c);
	}

	public PdfPolylineAnnot(double[] vertices, String subject, String contents, String title) {
		this(vertices, subject, contents, title, 4, Color.BLACK);
	}

	public PdfPolylineAnnot(double[] vertices, String subject, String contents, String title, Color c) {
		this(vertices, subject, contents, title, 4, c);
	}

	public PdfPolylineAnnot(double[] vertices, String subject, String contents, String title, int flags) {
		this(vertices, subject, contents, title, flags, Color.BLACK);
	}

	/**
	 * Every constructor that takes vertices ends here; the null rectangle passed up means /Rect
	 * comes from the vertex bounds unless a rectangle is set before encoding.
	 */
	public PdfPolylineAnnot(double[] vertices, String subject, String contents, String title, int flags, Color c) {
		super(null, subject, contents, title, flags, c);
		this.vertices = vertices;
		annotType = 128;
	}

	/* Writes the vertices in PDF space; without a rectangle, their bounds are the rectangle. */
	protected PdfAnnot encode(PageGeometry page) throws PdfException {
		super.encode(page);
		HashMap m = annotDict.getMap();
		m.put(new PdfName("Subtype"), new PdfName("PolyLine"));
		if (vertices == null)
			return this;
		// An odd count, such as 3 values, leaves an x without its y, so encoding fails rather than
		// writing a half pair.
		if (vertices.length % 2 != 0)
			throw new PdfException("The vertices must come in x, y pairs.");
		int mu = unit(page);
		double[] v = new double[vertices.length];
		double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		// Even indices are x and odd indices are y, and each y is flipped to PDF's bottom-left
		// origin; box keeps min x, min y, max x, max y. For {10, 20, 50, 80} in points on a page
		// 792 high: v = {10, 772, 50, 712} and box = {10, 712, 50, 772}.
		for (int i = 0; i < v.length; i++) {
			v[i] = PdfMeasurement.convertToPdfUnit(mu, vertices[i]);
			if (i % 2 != 0)
				v[i] = page.pageHeight - v[i];
			box[i % 2] = Math.min(box[i % 2], v[i]);
			box[2 + i % 2] = Math.max(box[2 + i % 2], v[i]);
		}
		m.put(new PdfName("Vertices"), new PdfArray(v));
		// A rectangle the caller set is kept; the bounds replace it only when it is missing or has
		// zero width or height.
		if (annotRect == null || annotRect.width == 0 || annotRect.height == 0)
			m.put(new PdfName("Rect"), new PdfArray(box));
		return this;
	}

	void applyAnnotPropertiesFrom(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.applyAnnotPropertiesFrom(dict, page);
		PdfObject o = page.originDoc.reader.resolve(dict.getValue(new PdfName("Vertices")));
		if (o instanceof PdfArray) {
			List l = ((PdfArray) o).getList();
			vertices = new double[l.size()];
			for (int i = 0; i < vertices.length; i++) {
				// Each entry is resolved because it may be an indirect number, and odd entries are
				// flipped back to a top-left origin.
				vertices[i] = ((PdfNumber) page.originDoc.reader.resolve((PdfObject) l.get(i))).getVal();
				if (i % 2 != 0)
					vertices[i] = page.pageHeight - vertices[i];
			}
			// The read values are in points, so the unit is set to match; encode converts from
			// this unit again on the next write.
			rectUnit = PdfMeasurement.MU_POINTS;
		}
	}
}
