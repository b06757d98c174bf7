/*
 * Represents a PDF stream as a dictionary plus a ByteBuffer whose bytes run from 0 to its limit,
 * with the filter settings read from the dictionary or from the parsed decodeParms. write
 * serializes the dictionary, the stream keyword, the bytes after writer.encrypt and endstream,
 * storing the written size as /Length first.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The PDF stream object: a dictionary and the bytes that follow it.
 */
public class PdfStream extends PdfObject {

	private static final long serialVersionUID = 1L;

	static final PdfName LENGTH = new PdfName("Length");
	static final PdfName FILTER = new PdfName("Filter");
	static final PdfName DECODE_PARMS = new PdfName("DecodeParms");

	/** The stream dictionary. */
	PdfDict streamDict;

	/** The bytes of the stream, from 0 to the limit. */
	transient ByteBuffer streamBuffer;

	/** The decode parameters of the stream's filters, if the parser found any. */
	PdfObject decodeParms;

	public PdfStream() {
		this(new PdfDict(new HashMap()), ByteBuffer.allocate(0));
	}

	public PdfStream(PdfDict streamDict, ByteBuffer streamBuffer) {
		this.streamDict = streamDict;
		this.streamBuffer = streamBuffer;
		objectType = 10;
	}

	public ByteBuffer getBuffer() {
		return streamBuffer;
	}

	public void setBuffer(ByteBuffer buffer) {
		streamBuffer = buffer;
	}

	public PdfDict getDictionary() {
		return streamDict;
	}

	/**
	 * Returns the decode parameters of the stream's first filter, or null.
	 */
	public PdfDict getDecodeParms() {
		// The parsed decodeParms field wins over the /DecodeParms entry; an array gives only its
		// first element, and an empty array or any non-dictionary value gives null.
		PdfObject parms = decodeParms != null ? decodeParms : streamDict.getValue(DECODE_PARMS);
		if (parms instanceof PdfArray) {
			parms = ((PdfArray) parms).getList().isEmpty() ? null : (PdfObject) ((PdfArray) parms).getList().get(0);
		}
		return parms instanceof PdfDict ? (PdfDict) parms : null;
	}

	/**
	 * Returns the stream's /Filter entry (a name or an array of names), or null when the stream is not encoded.
	 */
	public PdfObject getFilters() {
		return streamDict.getValue(FILTER);
	}

	/**
	 * Decodes the stream's bytes through the filters that it names.
	 */
	public void decompress() throws IOException, PdfException {
		PdfFilter.decompress(this);
	}

	/**
	 * Returns the stream's bytes, from 0 to the limit of its buffer.
	 */
	public byte[] getBytes() {
		// A duplicate is read so the caller's buffer keeps its position; the copy starts at 0
		// whatever that position is.
		ByteBuffer b = streamBuffer.duplicate();
		b.position(0);
		byte[] bytes = new byte[b.limit()];
		b.get(bytes);
		return bytes;
	}

	public Object clone() {
		PdfStream copy = (PdfStream) super.clone();
		copy.streamDict = (PdfDict) streamDict.clone();
		// getBytes makes a new array, so the copy's buffer shares no bytes with this one.
		copy.streamBuffer = ByteBuffer.wrap(getBytes());
		return copy;
	}

	protected int write(PdfWriter writer) throws IOException {
		byte[] bytes = writer.encrypt(getBytes());
		// /Length holds the size after encryption and is set before the dictionary is written, so
		// it matches the bytes that follow.
		streamDict.getMap().put(LENGTH, new PdfInteger(bytes.length));
		int count = streamDict.write(writer);
		DataOutputStream dos = writer.getDataOutputStream();
		dos.writeBytes("\nstream\r\n");
		dos.write(bytes);
		dos.writeBytes("\r\nendstream");
		// 9 and 11 are the lengths of the two keyword strings around the bytes, so the total
		// counts every byte this call wrote.
		return count + 9 + bytes.length + 11;
	}
}
