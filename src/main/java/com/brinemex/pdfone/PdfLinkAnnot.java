package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
 * Link annotation: an area of the page that performs an action when clicked.
 */
public class PdfLinkAnnot extends PdfAnnot {

	PdfAction action;

	PdfLinkAnnot() {
		annotType = 1024;
	}

	/**
	 * Creates a link over the rectangle that performs the action.
	 *
	 * @param rect the rectangle of the link.
	 * @param action the action performed when the link is clicked.
	 */
	public PdfLinkAnnot(PdfRect rect, PdfAction action) {
		this();
		annotRect = rect;
		this.action = action;
	}

	protected PdfAnnot encode(PageGeometry page) throws PdfException {
		super.encode(page);
		HashMap m = annotDict.getMap();
		m.put(new PdfName("Subtype"), new PdfName("Link"));
		m.put(new PdfName("Border"), new PdfArray(new int[] { 0, 0, 0 }));
		if (action != null) {
			action.prepareActionDict();
			m.put(new PdfName("A"), action.actionDict);
		}
		return this;
	}

	void applyAnnotPropertiesFrom(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.applyAnnotPropertiesFrom(dict, page);
		PdfObject a = page.originDoc.reader.resolve(dict.getValue(new PdfName("A")));
		if (a instanceof PdfDict && (action = PdfAction.createActionObject(page.originDoc, (PdfDict) a)) != null)
			additionalEntries.remove(new PdfName("A"));
	}
}
