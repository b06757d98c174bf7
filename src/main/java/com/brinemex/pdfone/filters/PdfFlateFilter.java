/*
 * Compresses and decompresses stream bytes with java.util.zip and keeps /Filter up to date through
 * PdfFilter.addFilter and takeFirst. Inflated data then passes through unpredict, which wraps the
 * bytes in a ByteSource and reads them back through a PredictorDecoder built from the decode
 * parameters.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNumber;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The Flate (zlib) filter, with the PNG and TIFF predictors of its decode parameters.
 */
public final class PdfFlateFilter {

	/**
	 * Name that encode puts in front of /Filter.
	 */
	static final PdfName FLATE_DECODE = new PdfName("FlateDecode");

	private PdfFlateFilter() {
	}

	/**
	 * Compresses the stream's bytes at the level (0 to 9) and puts FlateDecode in front of its /Filter.
	 */
	public static void encode(PdfStream s, int level) throws PdfException {
		byte[] in = s.getBytes();
		Deflater deflater = new Deflater(level);
		deflater.setInput(in);
		// finish tells the deflater that all input is present, so the loop drains the whole
		// compressed stream in 8192-byte chunks.
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length / 2 + 16);
		byte[] chunk = new byte[8192];
		while (!deflater.finished())
			out.write(chunk, 0, deflater.deflate(chunk));
		// end frees the deflater's native memory at once instead of at garbage collection.
		deflater.end();
		s.setBuffer(ByteBuffer.wrap(out.toByteArray()));
		// No parameters are passed, so a null entry is added for Flate only when a /DecodeParms
		// entry already exists.
		PdfFilter.addFilter(s, FLATE_DECODE, null);
	}

	/**
	 * Decompresses a stream whose first filter is FlateDecode and takes that filter off its /Filter entry.
	 */
	public static void decompress(PdfStream s) throws PdfException {
		// inflate uses the stream's decode parameters and takeFirst then removes the first filter,
		// so this expects FlateDecode to be that first filter.
		inflate(s, s.getDecodeParms());
		PdfFilter.takeFirst(s);
	}

	/**
	 * Inflates the stream's bytes and undoes the predictor that the decode parameters name. Data that ends early
	 * gives what could be inflated.
	 */
	static void inflate(PdfStream s, PdfObject parms) throws PdfException {
		byte[] in = s.getBytes();
		Inflater inflater = new Inflater();
		inflater.setInput(in);
		// The capacity is only a first guess of three times the input; the output grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 3 + 16);
		byte[] chunk = new byte[8192];
		try {
			// The loop ends at the end of the zlib stream, so any bytes after it are ignored.
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				// No output while the inflater wants more input means the data ended early, and a
				// preset dictionary is never supplied; in both cases the loop stops with what was
				// inflated so far.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(chunk, 0, n);
			}
		} catch (DataFormatException e) {
			// Corrupt data after some output keeps that output; only data that yields nothing
			// raises PdfException.
			if (out.size() == 0)
				throw new PdfException("Bad Flate data: " + e.getMessage());
		} finally {
			inflater.end();
		}
		byte[] data = out.toByteArray();
		// Predictors apply only when the parameters are a dictionary; anything else leaves the
		// data as inflated.
		if (parms instanceof PdfDict)
			data = unpredict(data, (PdfDict) parms);
		s.setBuffer(ByteBuffer.wrap(data));
	}

	/**
	 * Returns the key's integer when its value is a number, otherwise the default.
	 */
	private static int param(PdfDict parms, String key, int value) {
		PdfObject o = parms.getValue(new PdfName(key));
		return o instanceof PdfNumber ? ((PdfNumber) o).getInt() : value;
	}

	/**
	 * Undoes the TIFF predictor 2 or the PNG predictors (10 to 15) that the decode parameters name.
	 */
	static byte[] unpredict(byte[] data, PdfDict parms) {
		// Predictor 1 (the default) or less means no predictor; Colors, Columns and
		// BitsPerComponent default to 1, 1 and 8.
		int predictor = param(parms, "Predictor", 1);
		if (predictor < 2)
			return data;
		PredictorDecoder decoder = new PredictorDecoder(new ByteSource(data), predictor, param(parms, "Colors", 1),
			param(parms, "Columns", 1), param(parms, "BitsPerComponent", 8));
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		// Reads the decoded bytes until readChar gives -1.
		for (int c; (c = decoder.readChar()) != -1; )
			out.write(c);
		return out.toByteArray();
	}

	/**
	 * Hands inflated bytes to the predictor, which reads its input from an LZW decoder.
	 */
	private static final class ByteSource extends PdfLZWDecoder {
		private final byte[] data;
		private int pos;

		ByteSource(byte[] data) {
			super(new PdfStream());
			this.data = data;
		}

		protected int readRawChar() {
			// Serves the inflated array one byte at a time, and -1 after the last byte.
			return pos < data.length ? data[pos++] & 0xFF : -1;
		}
	}
}
