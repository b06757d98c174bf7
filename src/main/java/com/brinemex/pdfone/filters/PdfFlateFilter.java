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

	static final PdfName FLATE_DECODE = new PdfName("FlateDecode");

	private PdfFlateFilter() {
	}

	/**
	 * Compresses the stream's bytes at the level (0 to 9) and puts FlateDecode in front of its /Filter.
	 */
	public static void encode(PdfStream s, int level) throws PdfException {
		byte[] in = bytes(s.getBuffer());
		Deflater deflater = new Deflater(level);
		deflater.setInput(in);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length / 2 + 16);
		byte[] chunk = new byte[8192];
		while (!deflater.finished())
			out.write(chunk, 0, deflater.deflate(chunk));
		deflater.end();
		s.setBuffer(ByteBuffer.wrap(out.toByteArray()));
		PdfFilter.addFilter(s, FLATE_DECODE, null);
	}

	/**
	 * Decompresses a stream whose first filter is FlateDecode and takes that filter off its /Filter entry.
	 */
	public static void decompress(PdfStream s) throws PdfException {
		inflate(s, s.getDecodeParms());
		PdfFilter.takeFirst(s);
	}

	/**
	 * Inflates the stream's bytes and undoes the predictor that the decode parameters name. Data that ends early
	 * gives what could be inflated.
	 */
	static void inflate(PdfStream s, PdfObject parms) throws PdfException {
		byte[] in = bytes(s.getBuffer());
		Inflater inflater = new Inflater();
		inflater.setInput(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 3 + 16);
		byte[] chunk = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(chunk, 0, n);
			}
		} catch (DataFormatException e) {
			if (out.size() == 0)
				throw new PdfException("Bad Flate data: " + e.getMessage());
		} finally {
			inflater.end();
		}
		byte[] data = out.toByteArray();
		if (parms instanceof PdfDict)
			data = unpredict(data, (PdfDict) parms);
		s.setBuffer(ByteBuffer.wrap(data));
	}

	private static int param(PdfDict parms, String key, int value) {
		PdfObject o = parms.getValue(new PdfName(key));
		return o instanceof PdfNumber ? ((PdfNumber) o).getInt() : value;
	}

	/**
	 * Undoes the TIFF predictor 2 or the PNG predictors (10 to 15, a filter type byte before each row).
	 */
	static byte[] unpredict(byte[] data, PdfDict parms) {
		int predictor = param(parms, "Predictor", 1);
		if (predictor < 2)
			return data;
		int colors = param(parms, "Colors", 1);
		int bpc = param(parms, "BitsPerComponent", 8);
		int columns = param(parms, "Columns", 1);
		int bpp = Math.max(1, (colors * bpc + 7) / 8);
		int rowLength = (colors * bpc * columns + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		if (predictor == 2) {
			for (int start = 0; start + rowLength <= data.length; start += rowLength) {
				byte[] row = new byte[rowLength];
				System.arraycopy(data, start, row, 0, rowLength);
				if (bpc == 8)
					for (int i = bpp; i < rowLength; i++)
						row[i] += row[i - bpp];
				out.write(row, 0, rowLength);
			}
			return out.toByteArray();
		}
		byte[] prior = new byte[rowLength];
		for (int start = 0; start < data.length; start += rowLength + 1) {
			int type = data[start] & 0xFF;
			byte[] row = new byte[rowLength];
			System.arraycopy(data, start + 1, row, 0, Math.min(rowLength, data.length - start - 1));
			for (int i = 0; i < rowLength; i++) {
				int left = i >= bpp ? row[i - bpp] & 0xFF : 0;
				int up = prior[i] & 0xFF;
				int upLeft = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				int add;
				switch (type) {
					case 1: add = left; break;
					case 2: add = up; break;
					case 3: add = (left + up) / 2; break;
					case 4: {
						int p = left + up - upLeft;
						int pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
						add = pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
						break;
					}
					default: add = 0;
				}
				row[i] = (byte) (row[i] + add);
			}
			out.write(row, 0, rowLength);
			prior = row;
		}
		return out.toByteArray();
	}

	static byte[] bytes(ByteBuffer b) {
		ByteBuffer d = b.duplicate();
		d.position(0);
		byte[] bytes = new byte[d.limit()];
		d.get(bytes);
		return bytes;
	}
}
