/*
 * Builds a cross-reference stream. readField decodes fixed-width big-endian fields from a
 * ByteBuffer. finishStream turns the bytes written to buffer into a Flate-compressed stream tagged
 * Type XRef, with indexArray stored under indexKey.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFlateFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

final class XRefStream extends PdfStream {

	static final PdfName typeKey = new PdfName("Type");
	static final PdfName xrefValue  = new PdfName("XRef");
	static final PdfName indexKey = new PdfName("");
	PdfByteOutputStream buffer = new PdfByteOutputStream();
	int[] indexArray;

	XRefStream(PdfDict streamDict, ByteBuffer streamBuffer) throws IOException {
		super (streamDict, streamBuffer);
	}

	// Reads a big-endian unsigned field of the given byte width
	static int readField(int offset, ByteBuffer buffer) {
		// A width of zero or less reads nothing and yields 0, and a width above 4 reads nothing
		// and yields -1. For example, width 2 over bytes 0x01 0x02 gives 258.
		if (offset <= 0)
			return 0;
		switch (offset) {
		case 1:
			return (0x00FF & buffer.get());
		case 2:
			return (0x0000FFFF & ((0x0000FF00 & (buffer.get() << 8)) | 0x000000FF & buffer.get()));
		case 3:
			return (0x00FFFFFF & ((0x00FF0000 & (buffer.get() << 16)) | (0x0000FF00 & buffer.get() << 8) | 0x000000FF & buffer.get()));
		case 4:
			// With width 4, a first byte of 0x80 or above gives a negative int, since the full
			// mask keeps the sign bit.
			return (0xFFFFFFFF & ((0xFF000000 & buffer.get() << 24) | (0x00FF0000 & buffer.get() << 16) | (0x0000FF00 & buffer.get() << 8) | 0x000000FF & buffer.get()));
		}
		return -1;
	}

	XRefStream() throws IOException {
	}

	synchronized void finishStream() throws PdfException {
		streamDict.getMap().put(typeKey, xrefValue);
		streamDict.getMap().put(indexKey, new PdfArray(indexArray));
		// The wrap is limited to size() so only bytes actually written count, and slice() starts
		// the view at position 0 for the encoder.
		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(buffer.getBuffer()).limit(buffer.size())).slice();
		PdfFlateFilter.encode(this, Deflater.BEST_COMPRESSION);
	}
}
