/*
 * A link annotation that holds one action. encode() writes /Subtype Link, a zero border, and the
 * action's dictionary. write() then, once pages have object numbers, rebuilds a go-to action's
 * destination so it starts with a reference to the target page. Reading takes /A when it yields an
 * action, and otherwise turns a /Dest destination into a go-to action.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Link annotation: an area of the page that performs an action when clicked.
 */
public class PdfLinkAnnot extends PdfAnnot {

	PdfAction action;

	PdfLinkAnnot() {
		// 1024 is this class's bit in annotType, which PdfPage.getAllAnnotations tests with a
		// bitwise and.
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
		// The border [0 0 0] has zero width, so no frame is drawn around the link.
		m.put(new PdfName("Border"), new PdfArray(new int[] { 0, 0, 0 }));
		if (action != null) {
			action.prepareActionDict();
			m.put(new PdfName("A"), action.actionDict);
		}
		return this;
	}

	/* A go-to link gets the reference of its page now that the pages are numbered, as the document's open action does. */
	void write(PdfStdDocument doc) throws IOException, PdfException {
		// The superclass writes first. The go-to action is rebuilt afterwards, because the target
		// page's object number is known only at this point.
		super.write(doc);
		if (!(action instanceof PdfGotoAction))
			return;
		PdfGotoAction g = (PdfGotoAction) action;
		PdfPage pg = doc.pageTree.getPage(g.getPageNo());
		g.prepareActionDict();
		// The destination array is transformed for the target page, then the page reference is put
		// in front of it.
		List dest = g.transformArray(((PdfArray) g.actionDict.getValue(new PdfName(""))).getList(), pg);
		dest.add(0, new PdfIndirectReference(pg.getDict().getObjectNumber(), 0));
		g.actionDict.setValue(new PdfName(""), new PdfArray(dest));
		// This replaces the /A that encode() put in with the rebuilt dictionary.
		annotDict.getMap().put(new PdfName("A"), g.actionDict);
	}

	void applyAnnotPropertiesFrom(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.applyAnnotPropertiesFrom(dict, page);
		PdfObject a = page.originDoc.reader.resolve(dict.getValue(new PdfName("A")));
		// When /A yields an action, it is removed from additionalEntries so it is not written
		// twice: once raw and once from the action.
		if (a instanceof PdfDict && (action = PdfAction.createActionObject(page.originDoc, (PdfDict) a)) != null)
			additionalEntries.remove(new PdfName("A"));
		// a link with a destination goes to its page, as a bookmark with one does
		PdfArray dest = page.originDoc.getDestArray(page.originDoc.reader.resolve(dict.getValue(new PdfName("Dest"))));
		// /Dest is used only when /A gave no action. The destination is first processed into the
		// form that a go-to action reads.
		if (action == null && dest != null) {
			action = new PdfGotoAction();
			action.applyActionPropertiesFrom(page.originDoc, page.originDoc.processDestinationForDestEntry(dest));
		}
	}
}
