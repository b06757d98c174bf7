/*
 * Tests that files attached to a document and to a page are saved with their exact bytes, that
 * attachments in a PDF made by ghostscript and qpdf are read back, and that a file attached to a
 * loaded PDF keeps the file's existing attachment. Saved files are read as ISO-8859-1 strings,
 * objects are found with PdfFormFieldTest's object and ref helpers, and embedded pulls a file
 * specification's stream out and inflates it. qpdfPdf runs gs and then qpdf, so the last two tests
 * need both on the path.
 */
package com.brinemex.pdfone;

import static com.brinemex.pdfone.PdfFormFieldTest.object;
import static com.brinemex.pdfone.PdfFormFieldTest.ref;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.InflaterInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files attached to a document and to a page, checked in the saved bytes (the file's own keys of the file
 * specification are hidden strings), and attachments that qpdf and ghostscript make, read back.
 */
public class PdfFileAttachmentTest {

	/**
	 * Each test gets a fresh folder; newFile fails on a name already made, so qpdfPdf can run only
	 * once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Seeding the generator with n makes bytes(5000) give the same content on every call, so tests
	 * compare saved data against a fresh call.
	 */
	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/**
	 * Error output is merged and fully read before waitFor, so a chatty tool cannot block on a
	 * full pipe, and a failing tool's output becomes the assertion message.
	 */
	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	/* The bytes of the stream that the file specification's /EF /F names, inflated where they are encoded. */
	private static byte[] embedded(String pdf, String fileSpec) throws Exception {
		// The file specification must hold EF with F as the first key after it, and the stream it
		// names must be typed EmbeddedFile.
		String stream = object(pdf, ref(fileSpec, "EF<<F"));
		assertTrue(stream, stream.contains("TypeEmbeddedFile"));
		// The writer ends the keyword with CR LF, hence +8; ISO-8859-1 maps each char back to one
		// byte, so the data survives the round trip.
		int start = stream.indexOf("stream\r\n") + 8;
		byte[] raw = stream.substring(start, stream.lastIndexOf("\r\nendstream")).getBytes(StandardCharsets.ISO_8859_1);
		if (!stream.contains("FilterFlateDecode"))
			return raw;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new InflaterInputStream(new java.io.ByteArrayInputStream(raw)).transferTo(out);
		return out.toByteArray();
	}

	@Test
	public void filesAttachedToDocumentAndPageAreSavedWithTheirBytes() throws Exception {
		File f = tmp.newFile("data.bin"), out = new File(tmp.getRoot(), "out.pdf");
		Files.write(f.toPath(), bytes(5000));
		PdfDocument doc = new PdfDocument(PdfWriter.fileWriter(out));
		PdfPage page = new PdfPage(612, 792, PdfMeasurement.MU_POINTS);
		// The page attachment is built from a name and bytes; the document one is built from a
		// path, and its name in the name tree is expected to be the file's own name, data.bin.
		page.addFileAttachment(new PdfFileAttachment("note.txt", bytes(300)), new PdfRect(50, 50, 20, 20));
		doc.add(page);
		doc.addFileAttachment(new PdfFileAttachment(f.getPath()));
		doc.save(out.getPath());

		String pdf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		// The greedy prefix makes the regex capture the last Root reference in the file, which is
		// the trailer's.
		String catalog = object(pdf, Integer.parseInt(pdf.replaceAll("(?s).*Root ?([0-9]+) 0.*", "$1")));
		// Only the document-level file is in the EmbeddedFiles tree; the page's note.txt lives in
		// its annotation.
		assertTrue(catalog, catalog.contains("Names<<EmbeddedFiles<<Names[(data.bin)"));
		assertArrayEquals(bytes(5000), embedded(pdf, object(pdf, ref(catalog, "\\(data.bin\\)"))));

		// The first Pages reference leads to the page tree, and its first kid is the single page.
		String pageDict = object(pdf, ref(object(pdf, ref(pdf, "Pages")), "Kids\\["));
		String annot = object(pdf, ref(pageDict, "Annots\\["));
		assertTrue(annot, annot.contains("SubtypeFileAttachment"));
		assertArrayEquals(bytes(300), embedded(pdf, object(pdf, ref(annot, "FS"))));
	}

	/* A page with a file attachment annotation (ghostscript's pdfmark), and data.bin attached to the document by qpdf. */
	private File qpdfPdf() throws Exception {
		// The PostScript defines a stream object holding "on the page" and a file attachment
		// annotation whose EF points at it; qpdf then attaches a 4000-byte data.bin to the
		// document.
		File ps = tmp.newFile("in.ps"), in = new File(tmp.getRoot(), "in.pdf"), data = tmp.newFile("data.bin"),
			out = new File(tmp.getRoot(), "att.pdf");
		Files.write(ps.toPath(), ("%!PS\n[/_objdef {fs} /type /stream /OBJ pdfmark\n[{fs} (on the page) /PUT pdfmark\n"
			+ "[/Rect [50 600 70 620] /Subtype /FileAttachment /FS << /Type /Filespec /F (note.txt) /EF << /F {fs} >> >> /ANN pdfmark\n"
			+ "72 700 moveto 100 0 rlineto stroke showpage\n").getBytes(StandardCharsets.ISO_8859_1));
		run("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite", "-sOutputFile=" + in, ps.getPath());
		Files.write(data.toPath(), bytes(4000));
		run("qpdf", "--add-attachment", data.getPath(), "--", in.getPath(), out.getPath());
		return out;
	}

	@Test
	public void attachmentsMadeByQpdfAreReadWithTheirBytes() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.load(qpdfPdf().getPath());
		// Only the document-level attachment is listed; the annotation's file is not counted here.
		List list = doc.getFileAttachments();
		assertEquals(1, list.size());
		PdfFileAttachment a = (PdfFileAttachment) list.get(0);
		assertEquals("data.bin", a.getFileAttachmentName());
		assertArrayEquals(bytes(4000), a.getByteStream());

		// The test expects exactly one annotation for the argument 32768 and casts it to
		// PdfFileAttachmentAnnot.
		List annots = doc.getPage(1).getAllAnnotations(32768);
		assertEquals(1, annots.size());
		a = ((PdfFileAttachmentAnnot) annots.get(0)).getFileAttachment();
		assertEquals("note.txt", a.getFileAttachmentName());
		assertEquals("on the page", new String(a.getByteStream(), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void anAttachmentAddedToAReadDocumentJoinsTheAttachmentsOfTheFile() throws Exception {
		File out = new File(tmp.getRoot(), "resaved.pdf");
		PdfDocument doc = new PdfDocument();
		doc.load(qpdfPdf().getPath());
		doc.addFileAttachment(new PdfFileAttachment("added.txt", bytes(10)));
		doc.save(out.getPath());

		String pdf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		String catalog = object(pdf, Integer.parseInt(pdf.replaceAll("(?s).*Root ?([0-9]+) 0.*", "$1")));
		// The name array must hold exactly two entries, added.txt before data.bin, so the new name
		// joins the loaded array in sorted order instead of replacing it.
		assertTrue(catalog, catalog.matches("(?s).*EmbeddedFiles<<Names\\[\\(added.txt\\) [0-9]+ 0\\(data.bin\\) [0-9]+ 0\\].*"));
		assertArrayEquals(bytes(10), embedded(pdf, object(pdf, ref(catalog, "\\(added.txt\\)"))));
		assertArrayEquals(bytes(4000), embedded(pdf, object(pdf, ref(catalog, "\\(data.bin\\)"))));
	}
}
