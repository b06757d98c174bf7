/*
 * Writes text strings as literal strings: getAsNoramlString turns the text into the bytes to
 * write, one per char, and write encrypts, escapes and wraps them.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * A PDF text string: text that is written either in single bytes or, for Unicode text, as UTF-16BE behind a byte
 * order mark.
 */
public class PdfTextString extends PdfString {

	private static final long serialVersionUID = 1L;

	/** True when the text is written as UTF-16BE whatever chars it holds. */
	boolean unicode;

	public PdfTextString(String text) {
		this(text, false);
	}

	/**
	 * @param text the text
	 * @param unicode true to write the text as UTF-16BE, as any text with a char above 255 is written
	 */
	public PdfTextString(String text, boolean unicode) {
		super(text, false);
		stringType = 12;
		this.unicode = unicode;
	}

	/**
	 * Returns the bytes of the string as they are written, one char a byte.
	 */
	public String getAsNoramlString() {
		// Single bytes unless the unicode flag is set or some char is above 255; then every char
		// takes two bytes behind FE FF, so "AΩ" becomes FE FF 00 41 03 A9.
		boolean wide = unicode;
		for (int i = 0; !wide && i < value.length(); i++)
			wide = value.charAt(i) > 255;
		if (!wide)
			return value;
		StringBuffer sb = new StringBuffer(value.length() * 2 + 2).append((char) 0xFE).append((char) 0xFF);
		for (int i = 0; i < value.length(); i++)
			sb.append((char) (value.charAt(i) >> 8)).append((char) (value.charAt(i) & 0xFF));
		return sb.toString();
	}

	protected int write(PdfWriter writer) throws IOException {
		String s = toLiteral(escape(writer.encrypt(getAsNoramlString())));
		writer.getDataOutputStream().write(toBytes(s));
		return s.length();
	}
}
