package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.Inflater;

import org.junit.Test;

public class PdfObjectWriteTest {

	private static String write(PdfObject o) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfWriter w = PdfWriter.memoryWriter(out);
		w.writeIndirectObject(o);
		w.dispose();
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void dictionaryWithStringNumbersArrayAndFlateStreamIsWrittenInPdfSyntax() throws Exception {
		byte[] content = "BT 12 Tf (Hello) Tj ET".getBytes(StandardCharsets.ISO_8859_1);
		PdfStream stream = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(content));
		com.brinemex.pdfone.filters.PdfFlateFilter.encode(stream, 9);
		stream.setObjectNumber(4);
		String s = write(stream);
		assertTrue(s, s.startsWith("4 0 obj\n<<"));
		int start = s.indexOf("stream\r\n") + 8, end = s.indexOf("\r\nendstream");
		byte[] data = s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
		assertTrue(s, s.contains("Length " + data.length));
		Inflater inf = new Inflater();
		inf.setInput(data);
		byte[] back = new byte[100];
		assertEquals(content.length, inf.inflate(back));
		assertTrue(s.endsWith("endstream\nendobj\n"));

		HashMap m = new HashMap();
		m.put(new PdfName("S"), new PdfString("a(b)\\c\n"));
		m.put(new PdfName("A"), new PdfArray(new double[] {1, 2.5, -0.125}));
		m.put(new PdfName("L"), new PdfLong(5000000000L));
		m.put(new PdfName("H"), new PdfString("\u0001\u00ff", true));
		m.put(new PdfName("R"), new PdfIndirectReference(4, 0));
		String d = write(new PdfDict(m));
		assertTrue(d, d.contains("(a\\(b\\)\\\\c\\n)"));
		assertTrue(d, d.contains("[ 1 2.5 -0.125]"));
		assertTrue(d, d.contains(" 5000000000"));
		assertTrue(d, d.contains("<01ff>"));
		assertTrue(d, d.contains(" 4 0"));
	}

	@Test
	public void textStringWithCharsAbove255IsWrittenAsUtf16WithByteOrderMark() throws Exception {
		String s = write(new PdfTextString("\u20ac1"));
		assertTrue(s, s.contains("(\u00fe\u00ff\u0020\u00ac\u0000\u0031)"));
		s = write(new PdfTextString("ab"));
		assertTrue(s, s.contains("(ab)"));
	}

	@Test
	public void literalAndHexStringsParse() throws Exception {
		PdfString p = (PdfString) new PdfString().parse(java.nio.CharBuffer.wrap("(a\\(b\\) \\101\\\r\nc (d))"));
		assertEquals("a(b) Ac (d)", p.getString());
		p = (PdfString) new PdfString().parse(java.nio.CharBuffer.wrap("<48 65 6C6C 6F7>"));
		assertEquals("Hellop", p.getString());
	}

	@Test
	public void numbersAreFormattedWithoutExponent() {
		assertEquals("0.33333", PdfWriter.formatNumber(1.0 / 3));
		assertEquals("12", PdfWriter.formatNumber(12.0));
		assertEquals("0", PdfWriter.formatNumber(-0.000001));
		assertEquals("0.1", PdfWriter.formatNumber(0.1f));
		assertEquals("1000000000000", PdfWriter.formatNumber(1e12));
	}
}
