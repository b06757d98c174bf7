/*
 * Reads lines and cross-reference-style number groups from a byte array, advancing one shared
 * position. After close drops the array, no further reads can work.
 */
package com.brinemex.pdfone;

class PdfByteReader {

	private byte[] data;
	private int position = 0;

	public void close() {
		data = null;
	}
	
	private boolean isPdfWhitespace(char ch) {
		return  (Character.isWhitespace(ch) || ch == 0);
	}

	/**
	 * Each byte is read as a character in the range 0 to 255. A run of CR and LF bytes ends the
	 * line and is consumed whole, so blank lines vanish. Returns null at the end of the data when
	 * nothing was collected.
	 */
	public String readLine() {
		StringBuilder line = new StringBuilder();
		int ch = 0;
		while (position < data.length) {
			ch = data[position++] & 0x000000FF;
			if (ch != '\n' && ch != '\r')
				line.append((char) ch);
			else {
				while (position < data.length
						&& ((data[position] & 0x000000FF) == '\n' || (data[position] & 0x000000FF) == '\r'))
					position++;
				return line.toString();
			}
		}
		return line.length() > 0 ? line.toString() : null;
	}
	
	/**
	 * Skips whitespace and lines that start with '%' (37) or 'x', then reads two digit runs. If
	 * the next non-space byte is 'n' or 'f', a third element is added: 1 for 'n', 0 for 'f'. For
	 * example, "0 65535 f" gives {0, 65535, 0}. Returns an empty array when no digit starts the
	 * token.
	 */
	public long[] getNextNumbers() {
		int ch = data[position++] & 255;
		while (ch == 37 || ch == 'x' || this.isPdfWhitespace((char)ch)) {
			if (ch == 37 || ch == 'x') {
				// skip the rest of the comment line
				do {
					ch = data[position++] & 255;
				} while (ch != 10 && ch != 13);

				while ((data[position + 1] & 255) == 10 || (data[position + 1] & 255) == 13) {
					++position;
				}
			}

			ch = data[position++] & 255;
		}

		if (Character.isDigit((char)ch)) {
			StringBuilder digits = new StringBuilder();
			String firstNumber = null;

			while (Character.isDigit((char)ch)) {
				digits.append((char)ch);
				ch = data[position++] & 255;
			}

			firstNumber = digits.toString();
			digits.delete(0, digits.length());

			while (this.isPdfWhitespace((char)ch)) {
				ch = data[position++] & 255;
			}

			while (Character.isDigit((char)ch)) {
				digits.append((char)ch);
				ch = data[position++] & 255;
			}

			String secondNumber = digits.toString();
			digits.delete(0, digits.length());

			while (this.isPdfWhitespace((char)ch)) {
				ch = data[position++] & 255;
			}

			// a trailing 'n' or 'f' marks an in-use or free entry
			if (ch != 110 && ch != 102) {
				// Steps back so that the byte ending the pair is read again by the next call.
				--position;
				long[] pair = new long[]{Long.parseLong(firstNumber), Long.parseLong(secondNumber)};
				return pair;
			} else {
				long[] entry = new long[]{Long.parseLong(firstNumber), Long.parseLong(secondNumber), (long)(ch == 110 ? 1 : 0)};
				return entry;
			}
		} else {
			return new long[0];
		}
	}

	public PdfByteReader(byte[] data) {
		this.data = data;
	}
}
