/*
 * An integer object for values outside int range. It is written as a space followed by the decimal
 * digits.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * A PDF integer too large for an int.
 */
public class PdfLong extends PdfObject implements PdfNumber {

	private static final long serialVersionUID = 1L;

	private long value;

	public PdfLong(long value) {
		this.value = value;
		objectType = 7;
	}

	public long getLong() {
		return value;
	}

	public double getVal() {
		return value;
	}

	public float getFloat() {
		return value;
	}

	public int getInt() {
		// Narrowing keeps only the low 32 bits, so 4294967297 gives 1.
		return (int) value;
	}

	public boolean equals(Object o) {
		// Only another PdfLong with the same value counts as equal.
		return o instanceof PdfLong && ((PdfLong) o).value == value;
	}

	public int hashCode() {
		return (int) value;
	}

	protected int write(PdfWriter writer) throws IOException {
		String s = ' ' + Long.toString(value);
		writer.getDataOutputStream().writeBytes(s);
		// The returned count includes the leading space. writeBytes writes one byte per char,
		// which is enough for digits and '-'.
		return s.length();
	}
}
