/*
 * Font entry wrapping either a FontWrapper or an AWT Font, with base encoding 0; only the AWT form
 * is set on the Graphics2D when rendered.
 */
package com.brinemex.pdfone;

import java.awt.Font;
import java.awt.Graphics2D;

class TextFontItem extends PdfFontBase {

	public void render(Graphics2D g, PageRenderer docViewer) {
		if (!isFontProcessorFont && font != null) {
			g.setFont(font);
		}
	}

	/**
	 * Gives one string per char, so "ab" becomes {"a","b"}, and a surrogate pair is split into two
	 * halves.
	 */
	protected String[] getEncodedTexForEmbFont(String text) {
		String[] texts = new String[text.length()];
		for (int count = 0; count < text.length(); count++)
			texts[count] = String.valueOf(text.charAt(count));
		return texts;
	}

	public TextFontItem(FontWrapper font) {
		this.fontProcessorFont = font;
		isFontProcessorFont = true;
		baseEncoding = 0;
	}

	public TextFontItem(Font font) {
		this.font = font;
		isFontProcessorFont = false;
		baseEncoding = 0;
	}

}
