/*
 * Holds the properties shared by all annotations (rectangle, flags, colour, texts) and moves them
 * between these fields and the annotation's dictionary. createAnnot picks a subclass from
 * /Subtype, and applyAnnotPropertiesFrom fills the fields from a read dictionary. Entries this
 * class does not handle go into additionalEntries. When the annotation is written, set renumbers
 * the references held in those entries for the target document. encode then merges them into
 * annotDict and converts the top-left rectangle into PDF's bottom-left /Rect.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The base of all annotations.
 */
public class PdfAnnot implements Cloneable {

	/* the keys the annotation classes read and write themselves; the other
	 * keys of an annotation read from a file are kept as they are */
	static HashMap knownKeys = new HashMap();

	static {
		// Only the keys are used; the map works as a set, and PdfNull.DUMMY is a placeholder
		// value.
		String[] keys = { "Type", "Rect", "F", "C", "Contents", "T", "Subj", "P", "Vertices" };
		for (int i = 0; i < keys.length; i++)
			knownKeys.put(keys[i], PdfNull.DUMMY);
	}

	/* the kind as a bit code: 4 ink, 64 polygon, 128 polyline, 1024 link, 4096 square, 8192 circle, 32768 file attachment */
	int annotType;
	/**
	 * Its map is filled in place by encode; entries from earlier calls stay unless they are
	 * overwritten.
	 */
	PdfDict annotDict;
	/* the rectangle, origin at the top left of the page, in rectUnit or else in the page's unit */
	PdfRect annotRect;
	/**
	 * A negative value means the rectangle uses the page's measurement unit (see unit).
	 */
	int rectUnit = -1;
	/**
	 * Bit value 4 is the default flag set, written as /F unless a read file supplies one.
	 */
	int flags = 4;
	/**
	 * Read annotations start with no colour, since applyAnnotPropertiesFrom resets this before
	 * looking for /C.
	 */
	Color color = Color.BLACK;
	String subject, contents, title;
	/**
	 * Keys are PdfName objects and values are PdfObject objects, as read from a file and kept
	 * untouched.
	 */
	HashMap additionalEntries = new HashMap();
	/**
	 * Set only by write, which does nothing else.
	 */
	boolean written;

	PdfAnnot() {
		annotDict = new PdfDict(new HashMap());
	}

	/**
	 * annotDict is cloned through PdfDict.clone, which also clones its PdfObject values.
	 * additionalEntries gets only a new HashMap, so the values inside it are shared with the
	 * original.
	 */
	public Object clone() {
		try {
			PdfAnnot a = (PdfAnnot) super.clone();
			a.annotDict = (PdfDict) annotDict.clone();
			a.additionalEntries = (HashMap) additionalEntries.clone();
			return a;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Resets the unit to -1 so the rectangle follows the page's unit.
	 */
	public synchronized void setRect(PdfRect r) {
		annotRect = r;
		rectUnit = -1;
	}

	public synchronized void setRect(PdfRect r, int measurementUnit) {
		annotRect = r;
		rectUnit = measurementUnit;
	}

	public synchronized void setRect(double x, double y, double width, double height) {
		setRect(new PdfRect(x, y, width, height));
	}

	public synchronized void setRect(double x, double y, double width, double height, int measurementUnit) {
		setRect(new PdfRect(x, y, width, height), measurementUnit);
	}

	public synchronized void setRect(Rectangle r) {
		setRect(new PdfRect(r));
	}

	/* the measurement unit of the rectangle and the coordinates on the page */
	int unit(PageGeometry page) {
		// Example: with rectUnit -1 on a page measured in inches, the rectangle is read in inches.
		return rectUnit < 0 ? page.measurementUnit : rectUnit;
	}

	/**
	 * Puts the entries of this annotation into its dictionary for the page.
	 */
	protected PdfAnnot encode(PageGeometry page) throws PdfException {
		// The map is written to directly, so changes show in annotDict.
		HashMap m = annotDict.getMap();
		// Kept entries go in first, so the keys written below replace any kept value under the
		// same name.
		m.putAll(additionalEntries);
		m.put(new PdfName("Type"), new PdfName("Annot"));
		if (annotRect != null) {
			// Every field of the rectangle is converted to points with the same unit before the y
			// axis is flipped.
			int mu = unit(page);
			double x = PdfMeasurement.convertToPdfUnit(mu, annotRect.x);
			// The page origin is top left but PDF's is bottom left. Example: page height 792, y 72
			// points, height 100 gives top 720 and bottom 620.
			double top = page.pageHeight - PdfMeasurement.convertToPdfUnit(mu, annotRect.y);
			// The array is ordered left, bottom, right, top; with x 50 and width 200 in points
			// that is [50, 620, 250, 720].
			m.put(new PdfName("Rect"), new PdfArray(new double[] { x,
					top - PdfMeasurement.convertToPdfUnit(mu, annotRect.height),
					x + PdfMeasurement.convertToPdfUnit(mu, annotRect.width), top }));
		}
		// /F is always written, even when it holds the default of 4.
		m.put(new PdfName("F"), new PdfInteger(flags));
		// A null colour writes no /C entry at all.
		if (color != null)
			m.put(new PdfName("C"), PdfFormField.colorArray(color));
		if (contents != null)
			m.put(new PdfName("Contents"), new PdfTextString(contents));
		if (title != null)
			m.put(new PdfName("T"), new PdfTextString(title));
		if (subject != null)
			m.put(new PdfName("Subj"), new PdfTextString(subject));
		return this;
	}

	/**
	 * Makes the references that entries kept from a read file hold point to
	 * the objects of the document written.
	 */
	protected void set(PdfStdDocument src, PdfStdDocument dest) throws IOException, PdfException {
		Iterator it = additionalEntries.values().iterator();
		while (it.hasNext())
			dest.updateIndirectRefs(src, (PdfObject) it.next(), true);
	}

	void write(PdfStdDocument doc) throws IOException, PdfException {
		written = true;
	}

	/**
	 * Reads the properties of this annotation from its dictionary in a read file.
	 */
	void applyAnnotPropertiesFrom(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		// Cleared first so that an annotation without a usable /C ends up with no colour rather
		// than black.
		color = null;
		Iterator it = dict.getMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			PdfObject raw = (PdfObject) e.getValue();
			// Every value is resolved, but the raw object is kept alongside for the unknown-key
			// case.
			PdfObject val = page.originDoc.reader.resolve(raw);
			// Null or missing values are skipped, so the fields keep their defaults.
			if (val == null || val instanceof PdfNull)
				continue;
			String name = ((PdfName) e.getKey()).getString();
			// For an unknown key, a value that came from an indirect object keeps its raw
			// reference so set can renumber it later. Direct values are stored resolved. Known
			// keys that this method does not read, such as Type, P and Vertices, are neither kept
			// nor read here.
			if (!knownKeys.containsKey(name))
				additionalEntries.put(e.getKey(), val.objNumber != 0 ? raw : val);
			else if (name.equals("Rect") && val instanceof PdfArray) {
				// The rectangle is converted back to the top-left origin using the page height,
				// and is in points from then on.
				annotRect = new PdfRect((PdfArray) val, page.pageHeight);
				rectUnit = PdfMeasurement.MU_POINTS;
			} else if (name.equals("F") && val instanceof PdfNumber)
				flags = ((PdfNumber) val).getInt();
			else if (name.equals("C") && val instanceof PdfArray && !((PdfArray) val).getList().isEmpty())
				color = PdfArray.toColor((PdfArray) val);
			else if (val instanceof PdfString) {
				// Only string values reach here, and only Contents, T and Subj are stored; other
				// known keys with string values are dropped.
				String s = ((PdfString) val).getString();
				if (name.equals("Contents"))
					contents = s;
				else if (name.equals("T"))
					title = s;
				else if (name.equals("Subj"))
					subject = s;
			}
		}
	}

	/**
	 * Creates the annotation that a dictionary read from a page stands for, of
	 * the class its /Subtype gives; other kinds come back as a PdfAnnot that
	 * keeps their entries.
	 */
	static PdfAnnot createAnnot(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		// A missing or non-name /Subtype becomes the empty string and falls to the plain PdfAnnot
		// branch.
		PdfObject s = page.originDoc.reader.resolve(dict.getValue(new PdfName("Subtype")));
		String subtype = s instanceof PdfName ? ((PdfName) s).getString() : "";
		PdfAnnot annot;
		if (subtype.equals("Circle"))
			annot = new PdfCircleAnnot();
		else if (subtype.equals("Square"))
			annot = new PdfSquareAnnot();
		else if (subtype.equals("Polygon"))
			annot = new PdfPolygonAnnot();
		else if (subtype.equals("PolyLine"))
			annot = new PdfPolylineAnnot();
		else if (subtype.equals("Ink"))
			annot = new PdfInkAnnot();
		else if (subtype.equals("Link"))
			annot = new PdfLinkAnnot();
		else if (subtype.equals("FileAttachment"))
			annot = new PdfFileAttachmentAnnot();
		else
			annot = new PdfAnnot();
		// Plain PdfAnnot objects keep every unknown entry in additionalEntries, so annotations of
		// other subtypes are written back with their entries.
		annot.applyAnnotPropertiesFrom(dict, page);
		return annot;
	}
}
