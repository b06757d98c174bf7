/*
 * Models a URI action: prepareActionDict builds a fresh /Type /Action, /S /URI dictionary from the
 * uri field, and applyActionPropertiesFrom reads uri back from a parsed dictionary.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
 * An action that opens a URI.
 */
public class PdfURIAction extends PdfAction {

	private String uri;

	protected PdfURIAction() {
		actionType = 3;
	}

	/**
	 * Creates an action that opens the URI.
	 *
	 * @param uri the URI to open.
	 */
	public PdfURIAction(String uri) {
		this.uri = uri;
		actionType = 3;
	}

	public synchronized String getUri() {
		return uri;
	}

	protected void prepareActionDict() throws PdfException {
		HashMap m = new HashMap();
		m.put(new PdfName("Type"), new PdfName("Action"));
		m.put(new PdfName("S"), new PdfName("URI"));
		m.put(new PdfName("URI"), new PdfString(uri));
		actionDict = new PdfDict(m);
	}

	protected void applyActionPropertiesFrom(PdfStdDocument doc, PdfDict dict) throws IOException, PdfException {
		// The entry is resolved through the reader first, as it may be an indirect reference; a
		// missing or non-string value gives an empty URI.
		PdfObject o = doc.reader.resolve(dict.getValue(new PdfName("URI")));
		uri = o instanceof PdfString ? ((PdfString) o).getString() : "";
		actionType = 3;
	}
}
