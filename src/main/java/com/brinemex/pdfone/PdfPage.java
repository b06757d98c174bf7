/*
 * A page that also tracks its form fields and gathers annotations of two kinds: ones added in code
 * (annotList) and ones read from the source file (rAnnotList). getAllAnnotations filters both
 * kinds by an annotType bit mask. The form field queries first make a PdfProDocument read its
 * fields, and writing annotations adds widget references through the same document type.
 */
package com.brinemex.pdfone;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfPage extends PageGeometry {

	// the form fields whose widgets are on this page
	ArrayList formFields = new ArrayList();

	public PdfPage() {
		super();
	}

	public PdfPage(double width, double height, double headerHeight, double footerHeight,
			double leftMargin, double topMargin, double rightMargin, double bottomMargin,
			int measurementUnit) {
		super(width, height, headerHeight, footerHeight, leftMargin, topMargin,
				rightMargin, bottomMargin, measurementUnit);
	}

	public PdfPage(int pageSize, double headerHeight, double footerHeight,
			double leftMargin, double topMargin, double rightMargin, double bottomMargin,
			int measurementUnit) {
		super(pageSize, headerHeight, footerHeight, leftMargin, topMargin,
				rightMargin, bottomMargin, measurementUnit);
	}

	public PdfPage(double width, double height, int measurementUnit) {
		// A page of the given size with no header, footer or margins.
		super(width, height, 0, 0, 0, 0, 0, 0, measurementUnit);
	}

	public List getAllAnnotations(int type) throws IOException, PdfException {
		List list = new ArrayList();
		// annotList is null on a page that never had an annotation added; that counts as zero.
		int annotCount = annotList == null ? 0 : annotList.size();
		for (int i = 0; i < annotCount; i++) {
			PdfAnnot annot = (PdfAnnot) annotList.get(i);
			// type is a mask, so 1024 combined with other bits returns links together with those
			// types.
			if ((annot.annotType & type) != 0)
				list.add(annot);
		}
		// the annotations of the file, which the page writes back as they were read
		for (int i = 0; rAnnotList != null && i < rAnnotList.size(); i++) {
			PdfObject o = originDoc.reader.resolve((PdfObject) rAnnotList.get(i));
			// Each call builds new annotation objects for the file's entries, so the results are
			// fresh instances every time. Entries that do not resolve to a dictionary are skipped.
			PdfAnnot annot = o instanceof PdfDict ? PdfAnnot.createAnnot((PdfDict) o, this) : null;
			if (annot != null && (annot.annotType & type) != 0)
				list.add(annot);
		}
		return list;
	}

	/**
	 * Attaches the file to this page as a file attachment annotation over the rectangle.
	 */
	public void addFileAttachment(PdfFileAttachment attachment, PdfRect rect) throws PdfException {
		addAnnotation(new PdfFileAttachmentAnnot(rect, attachment));
	}

	/**
	 * Returns the form fields on this page.
	 */
	public List getAllFormFields() throws IOException, PdfException {
		// Reading the fields fills formFields before the copy is taken. The returned list is a
		// copy, so changing it does not change the page.
		if (originDoc instanceof PdfProDocument)
			((PdfProDocument) originDoc).readFormFields();
		return new ArrayList(formFields);
	}

	ArrayList getAnnotReferences(PdfStdDocument doc) throws PdfException, IOException {
		ArrayList refs = super.getAnnotReferences(doc);
		// Widget references of form fields are appended to the page's own annotation references
		// when the target is a PdfProDocument.
		if (doc instanceof PdfProDocument)
			((PdfProDocument) doc).addWidgetReferences(this, refs);
		return refs;
	}
}
