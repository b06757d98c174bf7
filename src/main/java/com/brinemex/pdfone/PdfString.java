/*
 * Holds a PDF string as a Java String with one byte per char and converts it both ways: parse
 * reads the literal or hexadecimal form, and write emits the form that the hex flag picks after
 * writer.encrypt. The static helpers carry the conversions: toBytes and fromBytes map chars to
 * bytes, fromHex and toHex handle hex digits, and escape with toLiteral builds the literal form
 * that parse reads back.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;

/**
 * The PDF string object, written as a literal string in parentheses or as a hexadecimal string in angle brackets.
 * Each char of the string holds one byte.
 */
public class PdfString extends PdfObject {

	private static final long serialVersionUID = 1L;

	/** 11 for a byte string, 12 for a text string. */
	int stringType = 11;

	String value;

	/** True when the string is written in hexadecimal form. */
	boolean hex;

	public PdfString() {
		this("", false);
	}

	public PdfString(String value) {
		this(value, false);
	}

	public PdfString(String value, boolean hex) {
		this.value = value;
		this.hex = hex;
		objectType = 11;
	}

	public String getString() {
		return value;
	}

	/**
	 * Only the text is compared, so a hex and a literal string with the same chars, or a
	 * PdfTextString, can be equal; hashCode follows the same rule.
	 */
	public boolean equals(Object o) {
		return o instanceof PdfString && value.equals(((PdfString) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	protected int write(PdfWriter writer) throws IOException {
		String s = hex ? toHexString(toHex(writer.encrypt(value))) : toLiteral(escape(writer.encrypt(value)));
		DataOutputStream dos = writer.getDataOutputStream();
		dos.write(toBytes(s));
		// toBytes writes one byte per char, so the char count is the byte count.
		return s.length();
	}

	/**
	 * Parses a literal string "(...)" or a hexadecimal string "<...>" that the buffer holds.
	 */
	PdfObject parse(CharBuffer buffer) throws PdfException {
		String s = buffer.toString().trim();
		if (s.startsWith("<")) {
			int end = s.indexOf('>');
			// The digits run to the first '>' or, without one, to the end; anything after that '>'
			// is ignored.
			return new PdfString(fromHex(s.substring(1, end < 0 ? s.length() : end)), true);
		}
		if (!s.startsWith("("))
			throw new PdfBadFileException("A string must start with ( or <");
		StringBuffer sb = new StringBuffer();
		// level counts unescaped '(' so a balanced inner pair, as in (a(b)c), stays in the text;
		// the ')' met at level 0 ends the string.
		int level = 0;
		int i = 1;
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '\\') {
				if (i >= s.length())
					break;
				c = s.charAt(i++);
				switch (c) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					// A backslash before an end of line joins the lines: the CR, LF or CRLF is
					// dropped.
					case '\r':
						if (i < s.length() && s.charAt(i) == '\n')
							i++;
						break;
					case '\n':
						break;
					default:
						// Up to three octal digits make one byte, masked to 8 bits: \101 gives
						// 'A', and \0053 gives char 5 followed by '3'.
						if (c >= '0' && c <= '7') {
							int code = c - '0';
							for (int n = 0; n < 2 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7'; n++)
								code = code * 8 + (s.charAt(i++) - '0');
							sb.append((char) (code & 0xFF));
						} else {
							sb.append(c);
						}
				}
			} else if (c == '(') {
				level++;
				sb.append(c);
			} else if (c == ')') {
				if (level-- == 0)
					break;
				sb.append(c);
			} else if (c == '\r') {
				// an end of line in a literal string stands for a line feed
				if (i < s.length() && s.charAt(i) == '\n')
					i++;
				sb.append('\n');
			} else {
				sb.append(c);
			}
		}
		return new PdfString(sb.toString(), false);
	}

	static String fromHex(String hexDigits) {
		StringBuffer sb = new StringBuffer();
		int high = -1;
		for (int i = 0; i < hexDigits.length(); i++) {
			// Chars that are not hex digits, such as spaces, are skipped; a lone final digit is
			// padded with 0, so "414" gives 'A' then '@'.
			int d = Character.digit(hexDigits.charAt(i), 16);
			if (d < 0)
				continue;
			if (high < 0) {
				high = d;
			} else {
				sb.append((char) (high << 4 | d));
				high = -1;
			}
		}
		if (high >= 0)
			sb.append((char) (high << 4));
		return sb.toString();
	}

	/**
	 * Returns the low byte of each char of the string.
	 */
	public static byte[] toBytes(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}

	/**
	 * Returns a string that holds each byte in one char.
	 */
	public static String fromBytes(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++)
			c[i] = (char) (b[i] & 0xFF);
		return new String(c);
	}

	/**
	 * Returns the hexadecimal digits (such as the glyph codes a font gives) as a hexadecimal string in angle brackets.
	 */
	public static String toHexString(String hexDigits) {
		return '<' + hexDigits + '>';
	}

	/**
	 * Returns two hexadecimal digits for each char (byte) of the string.
	 */
	static String toHex(String s) {
		StringBuffer sb = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			int b = s.charAt(i) & 0xFF;
			// Character.forDigit gives lower-case digits, so 'J' (0x4A) becomes "4a".
			sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * Escapes backslashes, parentheses and line ends so that the string can stand in a literal string.
	 */
	public static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '(': sb.append("\\("); break;
				case ')': sb.append("\\)"); break;
				// CR and LF are escaped because parse turns a bare CR or CRLF into LF; escaped,
				// both survive a round trip.
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an escaped string as a literal string in parentheses.
	 */
	public static String toLiteral(String escaped) {
		return '(' + escaped + ')';
	}
}
