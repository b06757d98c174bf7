/*
 * Maps bytes to chars and back through two parallel static tables, with bytes[i] pairing with
 * chars[i]; both must be set before use, and each lookup scans linearly and takes the first match.
 */
package com.brinemex.pdfone.encodings;

class CodePage {
	static char[] chars;
	static byte[] bytes;

	private static int indexOfChar(char ch) {
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == ch)
				return i;
		return -1;
	}

	public static char[] getChars(byte[] b) {
		char[] cs;
		int bi;
		cs = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			bi = indexOfByte(b[i]);
			cs[i] = (char)(bi != -1 ? chars[bi] : -1);
		};
		return cs;
	}

	private static int indexOfByte(short ch) {
		for (int i = 0; i < bytes.length; i++)
			if (bytes[i] == ch)
				return i;
		return -1;
	}

	public static byte[] getBytes(String str) {
		byte[] bs;
		int ci;
		int length = str.length();
		bs = new byte[length];
		for (int i = 0; i < length; i++) {
			ci = indexOfChar(str.charAt(i));
			// An unmapped char yields byte -1.
			bs[i] = (byte)(ci != -1 ? bytes[ci] : -1);
		};
		return bs;
	}
}
