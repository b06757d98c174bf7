/*
 * A text field that keeps its text in textValue, which is never null, plus an optional maximum
 * length. Loading copies the superclass value and a /MaxLen that may be inherited. Writing puts /V
 * and /MaxLen into the field dictionary and rebuilds the appearance, cut to the maximum length and
 * masked for password fields.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

/**
 * The class that creates and manages the text form field in a PDF document.
 */
public class PdfFormTextField extends PdfFormField {

	/**
	 * These are the Multiline and Password bits of the field flags, bits 13 and 14 in PDF's
	 * one-based numbering.
	 */
	static final int FLAG_MULTILINE = 1 << 12, FLAG_PASSWORD = 1 << 13;

	String textValue = "";
	/* the maximum length of the text (/MaxLen); 0 = none */
	int maxLength;

	PdfFormTextField() {
		fieldKind = 2;
	}

	/**
	 * Constructs a text field with the given rectangle and name.
	 *
	 * @param rect Rectangle area of the text field.
	 * @param name Name of the text field.
	 */
	public PdfFormTextField(PdfRect rect, String name) {
		super(2, rect, name, null, null, 0, Color.BLACK, Color.WHITE);
	}

	public String getValue() {
		return textValue;
	}

	public synchronized void setValue(String value) {
		// null is stored as an empty string, so set() never writes a null /V.
		textValue = value == null ? "" : value;
	}

	boolean isMultiline() {
		// -1 means the flags are unset; since -1 has every bit on, it is excluded first, or every
		// flag would test as set.
		return flags != -1 && (flags & FLAG_MULTILINE) != 0;
	}

	boolean isPasswordField() {
		return flags != -1 && (flags & FLAG_PASSWORD) != 0;
	}

	void setAppearanceFromDict(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.setAppearanceFromDict(dict, page);
		// The text takes the value the superclass read.
		textValue = value;
		// inherited() may take /MaxLen from a parent field. A value that is not a number leaves
		// maxLength unchanged.
		PdfObject o = inherited(dict, "MaxLen");
		if (o instanceof PdfNumber)
			maxLength = ((PdfNumber) o).getInt();
	}

	/* Writes the value and builds the appearance that shows it. */
	protected void set(PageGeometry page, PdfStdDocument doc) throws IOException, PdfException {
		HashMap m = fieldDict.getMap();
		m.put(new PdfName("V"), new PdfString(textValue));
		if (maxLength > 0)
			m.put(new PdfName("MaxLen"), new PdfInteger(maxLength));
		if (cachedAppearance == null && fieldSize != null) {
			// Only the shown text is cut. With maxLength 5, "abcdefg" shows "abcde", while /V
			// still holds all seven characters.
			String shown = maxLength > 0 && textValue.length() > maxLength ? textValue.substring(0, maxLength) : textValue;
			if (isPasswordField())
				shown = shown.replaceAll(".", "*");
			normalAppearance = textAppearance(page, shown, isMultiline());
		}
		super.set(page, doc);
	}
}
