package com.brinemex.pdfone.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.Deflater;

import org.junit.Test;

public class PdfFilterTest {

	private static PdfStream stream(PdfObject filter, PdfObject parms, byte[] data) {
		HashMap m = new HashMap();
		m.put(new PdfName("Filter"), filter);
		if (parms != null)
			m.put(new PdfName("DecodeParms"), parms);
		return new PdfStream(new PdfDict(m), ByteBuffer.wrap(data));
	}

	private static String decode(PdfStream s) throws Exception {
		PdfFilter.decompress(s);
		ByteBuffer b = s.getBuffer().duplicate();
		b.position(0);
		byte[] out = new byte[b.limit()];
		b.get(out);
		return new String(out, StandardCharsets.ISO_8859_1);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void eachFilterDecodesDataThatAnotherEncoderWrote() throws Exception {
		// encoded by Python's base64.a85encode, by hand after the PDF Reference's examples, and by java.util.zip
		assertEquals("Hello, PDF filters! 0123456789",
			decode(stream(new PdfName("ASCII85Decode"), null, ascii("87cURD_*#-6q/;2Bl%m&EcWBH0JP==1c70M3&p~>"))));
		assertEquals("Hello", decode(stream(new PdfName("ASCIIHexDecode"), null, ascii("48656C6C6F>"))));
		assertEquals("Hello", decode(stream(new PdfName("ASCIIHexDecode"), null, ascii("48 65 6C\n6C 6F>"))));
		assertEquals("abcxxxx", decode(stream(new PdfName("RunLengthDecode"), null,
			new byte[] {2, 'a', 'b', 'c', (byte) 253, 'x', (byte) 128})));
		assertEquals("-----A---B", decode(stream(new PdfName("LZWDecode"), null,
			new byte[] {(byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01})));
	}

	@Test
	public void filterChainWithPngPredictorIsUndoneInOrder() throws Exception {
		// two rows of 3 bytes, PNG "Up" (2) and "Sub" (1) rows, deflated, then hex-encoded
		byte[] predicted = {2, 10, 20, 30, 1, 5, 1, 1};
		Deflater d = new Deflater();
		d.setInput(predicted);
		d.finish();
		byte[] buf = new byte[100];
		byte[] flate = Arrays.copyOf(buf, d.deflate(buf));
		StringBuffer hex = new StringBuffer();
		for (byte b : flate)
			hex.append(String.format("%02x", b & 0xFF));
		ArrayList filters = new ArrayList();
		filters.add(new PdfName("ASCIIHexDecode"));
		filters.add(new PdfName("FlateDecode"));
		HashMap p = new HashMap();
		p.put(new PdfName("Predictor"), new PdfInteger(12));
		p.put(new PdfName("Columns"), new PdfInteger(3));
		ArrayList parms = new ArrayList();
		parms.add(new com.brinemex.pdfone.PdfNull());
		parms.add(new PdfDict(p));
		PdfStream s = stream(new PdfArray(filters), new PdfArray(parms), ascii(hex + ">"));
		assertEquals("\n\u0014\u001e\u0005\u0006\u0007", decode(s));
		assertNull(s.getFilters());
	}

	@Test
	public void lzwWithTiffPredictorAddsEachByteToTheOneBefore() throws Exception {
		HashMap p = new HashMap();
		p.put(new PdfName("Predictor"), new PdfInteger(2));
		p.put(new PdfName("Columns"), new PdfInteger(10));
		byte[] sums = new byte[10];
		String raw = "-----A---B";
		for (int i = 0, sum = 0; i < 10; i++)
			sums[i] = (byte) (sum += raw.charAt(i));
		assertEquals(new String(sums, StandardCharsets.ISO_8859_1), decode(stream(new PdfName("LZWDecode"), new PdfDict(p),
			new byte[] {(byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01})));
	}

	private static String flateWithTiffPredictor(int bits, int columns, byte[] data) throws Exception {
		HashMap p = new HashMap();
		p.put(new PdfName("Predictor"), new PdfInteger(2));
		p.put(new PdfName("BitsPerComponent"), new PdfInteger(bits));
		p.put(new PdfName("Columns"), new PdfInteger(columns));
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		byte[] buf = new byte[100];
		return decode(stream(new PdfName("FlateDecode"), new PdfDict(p), Arrays.copyOf(buf, d.deflate(buf))));
	}

	@Test(timeout = 20000)
	public void flateWithTiffPredictorOfFewerThanEightBits() throws Exception {
		// one-bit samples, eight to a row, two rows: the decode ends with the last row
		assertEquals(2, flateWithTiffPredictor(1, 8, new byte[] { (byte) 0x80, 0x40 }).length());
		// four-bit samples, four to a row: each adds the one before it, up to the row's last
		assertEquals("\u0012\u0034", flateWithTiffPredictor(4, 4, new byte[] { 0x11, 0x11 }));
	}

	@Test
	public void imageFiltersAreLeftForTheImageDecoders() throws Exception {
		PdfStream s = stream(new PdfName("DCTDecode"), null, new byte[] {1, 2});
		assertEquals("\u0001\u0002", decode(s));
		assertEquals(new PdfName("DCTDecode"), s.getFilters());
	}

	@Test
	public void encodeAppliesCompressionAndTheChosenFiltersThatDecodeBack() throws Exception {
		PdfStream s = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(ascii("q 1 0 0 1 0 0 cm Q")));
		ArrayList codes = new ArrayList();
		codes.add(new PdfInteger(4));
		PdfFilter.encode(s, codes, true, 6);
		assertEquals(2, ((PdfArray) s.getFilters()).getList().size());
		assertEquals("q 1 0 0 1 0 0 cm Q", decode(s));
		// LZW: six codes, the last string and the end code fill nine bytes exactly; bytes from 128 up are codes too
		s = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(ascii("ABC\u00c9EFG")));
		codes.set(0, new PdfInteger(3));
		PdfFilter.encode(s, codes, false, 6);
		assertEquals(9, s.getBuffer().limit());
		assertEquals("ABC\u00c9EFG", decode(s));
	}

	private static String bits(int code, int width) {
		String b = Integer.toBinaryString(code);
		while (b.length() < width)
			b = "0" + b;
		return b;
	}

	@Test
	public void lzwDecodeGoesBackToNineBitCodesAfterAClearCode() throws Exception {
		// 300 single-byte codes (from the 255th on, ten bits wide), the clear code, then x, y and z in nine bits
		StringBuilder codes = new StringBuilder(), want = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			want.append((char) ('a' + i % 26));
			codes.append(bits('a' + i % 26, i < 254 ? 9 : 10));
		}
		codes.append(bits(256, 10)).append(bits('x', 9)).append(bits('y', 9)).append(bits('z', 9)).append(bits(257, 9));
		while (codes.length() % 8 != 0)
			codes.append('0');
		byte[] data = new byte[codes.length() / 8];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(codes.substring(i * 8, i * 8 + 8), 2);
		ByteBuffer out = PdfLZWFilter.decode(ByteBuffer.wrap(data));
		byte[] text = new byte[out.limit()];
		out.get(text);
		assertEquals(want.append("xyz").toString(), new String(text, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void corruptAscii85EndsInBadFileException() throws Exception {
		try {
			decode(stream(new PdfName("ASCII85Decode"), null, ascii("87cU\u007fRD~>")));
			fail();
		} catch (PdfBadFileException expected) {
		}
	}
}
