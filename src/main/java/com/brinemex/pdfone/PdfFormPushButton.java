/*
 * A push button field whose only content is its caption. Loading copies the caption from
 * normalCaption; writing copies it back and, when needed, builds an appearance that shows it.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;

/**
 * The class that creates and manages the push button form field in a PDF document.
 */
public class PdfFormPushButton extends PdfFormField {

	String caption;

	PdfFormPushButton() {
		fieldKind = 1;
	}

	/**
	 * Constructs a push button with the given rectangle, name and caption.
	 *
	 * @param rect Rectangle area of the push button.
	 * @param name Name of the push button.
	 * @param caption Caption shown on the push button.
	 */
	public PdfFormPushButton(PdfRect rect, String name, String caption) {
		// 0x10000 is bit 17 of the field flags, which PDF defines as the push-button flag. The
		// border is black on a light grey background, and alignment 1 is set after the superclass
		// constructor runs.
		super(1, rect, name, null, null, 0x10000, Color.BLACK, Color.LIGHT_GRAY);
		this.caption = caption;
		alignment = 1;
	}

	void setAppearanceFromDict(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.setAppearanceFromDict(dict, page);
		// On load, the caption is the normal caption the superclass read.
		caption = normalCaption;
	}

	/* Puts the caption into /MK and builds the appearance that shows it. */
	protected void set(PageGeometry page, PdfStdDocument doc) throws IOException, PdfException {
		normalCaption = caption;
		// An appearance is built only when none is cached, fieldMode is not 2, and the field has a
		// size. A null caption is drawn as an empty string.
		if (cachedAppearance == null && fieldMode != 2 && fieldSize != null)
			normalAppearance = textAppearance(page, caption == null ? "" : caption, false);
		super.set(page, doc);
	}
}
