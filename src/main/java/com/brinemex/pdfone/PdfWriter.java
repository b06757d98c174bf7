/*
 * Sends PDF syntax to a buffered DataOutputStream over a file, a caller's stream or a
 * ByteArrayOutputStream, as picked by the factory methods. Objects write themselves through it.
 * writeIndirectObject records the object's number and generation before it calls obj.write, so the
 * encrypt methods called during that write work with that object's numbers. Byte counts are passed
 * back up so that callers can keep the offsets needed for cross-reference data. dispose flushes
 * and closes the output once, and formatNumber with its float forms renders reals in PDF's plain
 * decimal form.
 */
package com.brinemex.pdfone;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Writes PDF objects to a file, a stream or memory.
 */
public class PdfWriter {

	/** The output that the objects write themselves to. */
	protected DataOutputStream dataOpStream;

	/** The file written, when the writer writes to a file. */
	File file;

	/** True when the writer writes to memory, into buffer. */
	boolean inMemory;

	/**
	 * The ByteArrayOutputStream handed to memoryWriter; it is set only there.
	 */
	ByteArrayOutputStream buffer;

	/** True while the document that is written is to be encrypted. */
	boolean encryptDocument;

	/** The encryption of the strings and streams written while encryptDocument is set. */
	PdfEncryption encryptor;

	/** True when the document writes its streams without compressing them. */
	boolean skipCompression;

	/** The document that writes with this writer. */
	PdfStdDocument owner;

	/** The listener of the document's object writes, and how often it is told (in objects). */
	PdfObjectWriteListener listener;

	int currentY;

	/** The objects written, by number. */
	Hashtable writtenObjs;

	/** True once a document writes with this writer. */
	boolean inUse;

	/** Number and generation of the indirect object being written: its strings and streams are encrypted with them. */
	private int objNumber, genNumber;

	/**
	 * Creates or truncates the file at once; a FileOutputStream that cannot open the file throws
	 * before any writer exists.
	 */
	protected PdfWriter(File file) throws IOException {
		this.file = file;
		dataOpStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}

	private PdfWriter(OutputStream out) {
		dataOpStream = new DataOutputStream(new BufferedOutputStream(out));
	}

	public static PdfWriter fileWriter(String fileName) throws IOException {
		return new PdfWriter(new File(fileName));
	}

	public static PdfWriter fileWriter(File file) throws IOException {
		return new PdfWriter(file);
	}

	public static PdfWriter streamWriter(OutputStream out) {
		return new PdfWriter(out);
	}

	/**
	 * The bytes reach out only when the buffered stream flushes, so read out after dispose or a
	 * flush, not while objects are still being written.
	 */
	public static PdfWriter memoryWriter(ByteArrayOutputStream out) {
		PdfWriter w = new PdfWriter(out);
		w.inMemory = true;
		w.buffer = out;
		return w;
	}

	public DataOutputStream getDataOutputStream() {
		return dataOpStream;
	}

	public File getOutputFile() {
		return file;
	}

	/**
	 * Writes the object as an indirect object, "n g obj ... endobj", and returns the number of bytes written.
	 */
	protected int writeIndirectObject(PdfObject obj) throws IOException {
		// These must be set before obj.write runs, because the encrypt calls made during the write
		// read them.
		objNumber = obj.objNumber;
		genNumber = obj.genNumber;
		String head = obj.objNumber + " " + obj.genNumber + " obj\n";
		dataOpStream.writeBytes(head);
		// writeBytes writes one byte per char, so head.length() is its byte count; obj.write must
		// return its own count for the total to hold.
		int count = head.length() + obj.write(this);
		dataOpStream.writeBytes("\nendobj\n");
		// The 8 is the length of "\nendobj\n".
		return count + 8;
	}

	/**
	 * Writes the cross-reference stream as an indirect object, then "startxref" with its offset, and returns the
	 * number of bytes written.
	 */
	long writeStreamObject(XRefStream stream, long offset) throws IOException {
		// The offset printed after startxref is the one the caller passes in, not a position this
		// writer tracks; the flush pushes the finished file tail out of the buffer.
		long count = writeIndirectObject(stream);
		String tail = "startxref\n" + offset + "\n%%EOF\n";
		dataOpStream.writeBytes(tail);
		dataOpStream.flush();
		return count + tail.length();
	}

	/**
	 * Returns the bytes of a string or stream of the object being written, encrypted when the document is.
	 */
	byte[] encrypt(byte[] bytes) throws IOException {
		// Without an encryptor the bytes pass through even while encryptDocument is set.
		if (!encryptDocument || encryptor == null)
			return bytes;
		return encryptor.encrypt(bytes, objNumber, genNumber);
	}

	/**
	 * Returns a string of the object being written (one byte a char), encrypted when the document is.
	 */
	String encrypt(String s) throws IOException {
		if (!encryptDocument || encryptor == null)
			return s;
		// The string goes to bytes and back, so only chars 0 to 255 keep their value.
		return PdfString.fromBytes(encrypt(PdfString.toBytes(s)));
	}

	/**
	 * Writes the chars of the string, one byte each, and returns their number.
	 */
	int writeString(String s) throws IOException {
		// Chars above 255 lose their high byte here, while the returned count still matches the
		// bytes written.
		dataOpStream.writeBytes(s);
		return s.length();
	}

	/**
	 * Writes the cross-reference table and trailer, and returns the number of bytes written.
	 */
	int writeXref(XrefTable table, long offset, boolean last) throws IOException {
		return table.write(this, offset, last);
	}

	/**
	 * Flushes what is written and closes the output.
	 */
	public void dispose() throws IOException {
		// The null check makes a second dispose a no-op; after the first, getDataOutputStream
		// returns null.
		if (dataOpStream != null) {
			dataOpStream.flush();
			dataOpStream.close();
			dataOpStream = null;
		}
	}

	/**
	 * Formats a number as PDF writes reals: no exponent, at most five decimals, no trailing zeros.
	 */
	public static String formatNumber(double d) {
		// Whole values below 1e15 print with no decimal point, so 3.0 gives "3"; larger or
		// fractional values go on.
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		// NaN and infinities fail the test above and are written as "0".
		if (Double.isNaN(d) || Double.isInfinite(d))
			return "0";
		// Rounds half up to five places and drops trailing zeros: 1.234567 gives "1.23457" and
		// 2.50 gives "2.5".
		String s = BigDecimal.valueOf(d).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	public static String formatNumber(float f) {
		// Widening through Float.toString keeps the short decimal form: 0.1f gives 0.1, not the
		// 0.10000000149011612 that a direct cast gives.
		return formatNumber(Double.parseDouble(Float.toString(f)));
	}

	/**
	 * Both this method and encode give the same text as formatNumber(float).
	 */
	public static String formatFloat(float f) {
		return formatNumber(f);
	}

	public static String encode(float f) {
		return formatNumber(f);
	}
}
