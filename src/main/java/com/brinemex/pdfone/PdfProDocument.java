package com.brinemex.pdfone;

import java.io.IOException;

/**
 * A document with the settings of form field appearances and the signature
 * that the document carries.
 */
public class PdfProDocument extends PdfStdDocument {
	private static final long serialVersionUID = 1L;

	// the signature that a signature field of the document was filled with
	PdfSignature signature;

	// true: the viewer draws form fields from their values, not from their appearance streams
	private boolean overrideFieldAppearanceStreams;

	public PdfProDocument() {
		super();
	}

	public PdfProDocument(PdfWriter writer) throws PdfException {
		super(writer);
	}

	public PdfProDocument(PdfReader reader) throws IOException, PdfException {
		super(reader);
	}

	public synchronized void setOverrideFieldAppearanceStreams(boolean overrideFieldAppearanceStreams) {
		this.overrideFieldAppearanceStreams = overrideFieldAppearanceStreams;
	}

	public boolean isOverrideFieldAppearanceStreams() {
		return overrideFieldAppearanceStreams;
	}
}
