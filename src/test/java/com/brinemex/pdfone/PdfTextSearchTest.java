/*
 * Runs extraction, search, element enumeration and redaction against one three-page PDF that
 * ghostscript makes from the PostScript in PS before any test runs. Each test opens that file
 * afresh through open(), so a redaction or a search state never carries into another test.
 * Expected rectangles use y measured down from the top of an 842 pt page, derived from the
 * PostScript coordinates. streams reads a saved file back with its Flate streams inflated, so the
 * redacted content can be checked as text.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text extraction, search, page elements and redaction on a PDF that ghostscript writes (Debian package
 * ghostscript). Lines start at different x, so that ghostscript moves to them with Td rather than with the
 * ' operator, whose name the text renderers compare against a hidden string.
 */
public class PdfTextSearchTest {

	/**
	 * Written once for the whole class and deleted when the JVM exits.
	 */
	private static File pdf;

	// A4 pages; "lantern" three times in lower case (once in "lanterns"), once as "Lantern"; on page 3 the word
	// is a text run of its own (another font)
	private static final String PS = "%!PS\n<< /PageSize [595 842] >> setpagedevice\n"
			+ "/Helvetica findfont 14 scalefont setfont\n"
			+ "72 720 moveto (Page one has a lantern on the hill.) show\n"
			+ "90 700 moveto (Second line of the first page.) show\nshowpage\n"
			+ "/Helvetica findfont 14 scalefont setfont\n"
			+ "72 720 moveto (Page two: the Lantern glows; lanterns are many.) show\n"
			+ "90 700 moveto (Nothing else here.) show\n"
			+ "gsave 350 500 translate 64 64 scale 100 100 8 [100 0 0 -100 0 100] {10000 string} false 1 colorimage grestore\n"
			+ "newpath 72 600 moveto 300 600 lineto 300 500 lineto closepath stroke\nshowpage\n"
			+ "/Helvetica findfont 14 scalefont setfont\n"
			+ "72 720 moveto (Page three ends with a) show\n"
			+ "/Helvetica-Bold findfont 14 scalefont setfont 300 720 moveto (lantern.) show\nshowpage\n";

	@BeforeClass
	public static void makePdf() throws Exception {
		// Plain temporary files are used because a static @BeforeClass method cannot use an
		// instance rule.
		File ps = File.createTempFile("text", ".ps");
		ps.deleteOnExit();
		Files.write(ps.toPath(), PS.getBytes(StandardCharsets.ISO_8859_1));
		pdf = File.createTempFile("text", ".pdf");
		pdf.deleteOnExit();
		// -dSAFER limits what the PostScript may do to files. gs must be on the path, and any
		// other exit code fails every test.
		Process gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER", "-sDEVICE=pdfwrite",
				"-sOutputFile=" + pdf, ps.getPath()).inheritIO().start();
		assertEquals(0, gs.waitFor());
	}

	private static PdfDocument open() throws Exception {
		return new PdfDocument(PdfReader.fileReader(pdf));
	}

	@Test
	public void extractsTheTextOfOnePageAndOfARange() throws Exception {
		PdfDocument doc = open();
		String page2 = doc.extractText(2, 2);
		assertTrue(page2, page2.matches("(?s)\\s*Page two: the Lantern glows; lanterns are many\\.\\s+Nothing else here\\.\\s*"));
		// Whitespace is collapsed because the assertion checks only the words, not how extraction
		// separates lines and pages.
		String all = doc.extractText(1, 3).replaceAll("\\s+", " ").trim();
		assertEquals("Page one has a lantern on the hill. Second line of the first page. "
				+ "Page two: the Lantern glows; lanterns are many. Nothing else here. Page three ends with a lantern.", all);
	}

	@Test
	public void searchFindsTheWordOnEachPageWithItsPosition() throws Exception {
		// Of the four occurrences (lantern, Lantern, lanterns, lantern), these options give one
		// per page, the capitalised one left out.
		List found = open().search("lantern", 0, 1, 1, 3);
		assertEquals(3, found.size());
		for (int i = 0; i < 3; i++) {
			PdfSearchElement e = (PdfSearchElement) found.get(i);
			assertEquals(i + 1, e.getPageNum());
			assertEquals("lantern", e.getMatchString());
			// on the line whose baseline is 720 pt above the foot of the page, 842 - 720 from its top
			Rectangle2D r = e.getBoundingRect();
			// The box must span the baseline region: its top above 122 and its bottom below 117,
			// measured from the top.
			assertTrue(r.toString(), r.getMinY() < 842 - 720 && r.getMaxY() > 842 - 720 - 5);
		}
		// 72 + the width of "Page one has a " in Helvetica at 14 pt (7283 / 1000 * 14)
		assertEquals(173.96, ((PdfSearchElement) found.get(0)).getBoundingRect().getX(), 0.1);
		// On page 3 the word is its own run, which starts at x 300.
		assertEquals(300, ((PdfSearchElement) found.get(2)).getBoundingRect().getX(), 0.1);
		assertEquals("Page two: the Lantern glows; lanterns are many.",
				((PdfSearchElement) found.get(1)).getLineContainingMatchString());
	}

	@Test
	public void searchOptionsMatchCaseAndWholeWordsAndThePagesAreKept() throws Exception {
		PdfDocument doc = open();
		assertEquals(4, doc.search("lantern", 0, 0, 1, 3).size());
		// Counts drop from four to three when "lanterns" stops matching, and to two when the
		// capital is also excluded.
		assertEquals(3, doc.search("lantern", 0, 2, 1, 3).size()); // not "lanterns"
		List both = doc.search("lantern", 0, 3, 1, 3);
		assertEquals(2, both.size());
		assertEquals(3, ((PdfSearchElement) both.get(1)).getPageNum());
		assertEquals(0, doc.search("zebra", 0, 0, 1, 3).size());
		// An empty pattern finds nothing rather than matching everywhere.
		assertEquals(0, doc.search("", 0, 0, 1, 3).size());
		List onPage2 = doc.search("lantern", 0, 0, 2, 2);
		assertEquals(2, onPage2.size());
		assertEquals("Lantern", ((PdfSearchElement) onPage2.get(0)).getMatchString());
		// The second argument 1 makes the text a regular expression; with the case option, L.ntern
		// matches only Lantern.
		assertEquals(1, doc.search("L.ntern", 1, 1, 1, 3).size()); // a regular expression
	}

	@Test
	public void searchGoesOnForwardAfterABackwardStepToAnotherPage() throws Exception {
		// The search starts on page 2 of the range 1 to 3; results collects every match found so
		// far.
		PdfTextSearch search = new PdfTextSearch(open(), "lantern", 0, 0, 2, 1, 3);
		PdfSearchElement first = search.findFirst(true);
		assertEquals(2, first.getPageNum());
		// Stepping back from page 2's first match crosses to page 1.
		assertEquals(1, search.findPrevious(first).getPageNum());
		// Continues from the last match found so far, wherever it lies.
		PdfSearchElement next = search.findNext((PdfSearchElement) search.results.get(search.results.size() - 1));
		assertEquals(3, next.getPageNum());
		// All four matches are held once each; changing direction repeats none of them.
		assertEquals(4, search.results.size());

		// and back again after a forward step to another page
		search = new PdfTextSearch(open(), "lantern", 0, 0, 2, 1, 3);
		first = search.findFirst(true);
		assertEquals(3, search.findNext((PdfSearchElement) search.results.get(search.results.size() - 1)).getPageNum());
		assertEquals(1, search.findPrevious(first).getPageNum());
		assertEquals(4, search.results.size());
	}

	@Test
	public void enumeratesTheTextImageAndPathElementsOfAPage() throws Exception {
		PdfDocument doc = open();
		// A null handler makes the method return the list: page 2's two lines, its image and its
		// stroked path, in drawing order.
		List elements = doc.enumPageElements(2, PdfPageElement.ELEMENT_TYPE_ALL, null);
		List types = new ArrayList();
		for (int i = 0; i < elements.size(); i++)
			types.add(Integer.valueOf(((PdfPageElement) elements.get(i)).getElementType()));
		assertEquals("[1, 1, 2, 4]", types.toString());
		List images = doc.enumPageElements(2, PdfPageElement.ELEMENT_TYPE_IMAGE, null);
		assertEquals(1, images.size());
		PdfPageImageElement image = (PdfPageImageElement) images.get(0);
		// The width counts image samples, 100, not the 64 pt drawn size.
		assertEquals(100, image.getImageWidth());
		// The image is drawn at 350,500 and scaled 64, so its top is 564, which gives y = 842 -
		// 564 = 278 from the top.
		assertEquals(new Rectangle2D.Double(350, 842 - 564, 64, 64), image.getBoundingRect());
		List texts = doc.enumPageElements(2, PdfPageElement.ELEMENT_TYPE_TEXT, null);
		assertEquals("Nothing else here.", ((PdfPageTextElement) texts.get(1)).getText());
	}

	@Test
	public void aHandlerGetsTheElementsAndCanStopEarly() throws Exception {
		final List got = new ArrayList();
		List returned = open().enumPageElements(2, PdfPageElement.ELEMENT_TYPE_ALL, new PdfEnumPageElementsHandler() {
			public void onEnumPageElements(int pageNum, int elementType, PdfPageElement element, boolean[] continueFlag) {
				got.add(element);
				// Clearing the flag after the first element stops the enumeration; with a handler
				// the method returns null.
				continueFlag[0] = false;
			}
		});
		assertNull(returned);
		assertEquals(1, got.size());
		assertEquals("Page two: the Lantern glows; lanterns are many.", ((PdfPageTextElement) got.get(0)).getText());
	}

	@Test
	public void redactedWordIsGoneFromTheSavedPageAndTheRestStays() throws Exception {
		PdfDocument doc = open();
		// A case-matching search on page 3 alone yields the bold run's lantern.
		PdfSearchElement word = (PdfSearchElement) doc.search("lantern", 0, 1, 3, 3).get(0);
		// Redacting the word's box removes it from the text of the page in memory as well.
		doc.redactRegions(3, Collections.singletonList(word.getBoundingRect()));
		assertEquals("Page three ends with a", doc.extractText(3, 3).trim());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		String content = streams(out.toByteArray());
		// The redacted run is gone, while page 3's other run and the runs on other pages remain as
		// Tj strings.
		assertFalse(content, content.contains("(lantern.)"));
		assertTrue(content, content.contains("(Page three ends with a)Tj"));
		assertTrue(content, content.contains("(Page one has a lantern on the hill.)Tj"));
		assertTrue(content, content.contains("(Page two: the Lantern glows; lanterns are many.)Tj"));
	}

	// the streams of a file the library wrote, inflated where they are Flate-encoded
	private static String streams(byte[] file) throws Exception {
		String s = new String(file, StandardCharsets.ISO_8859_1);
		StringBuilder all = new StringBuilder();
		// The data starts eight characters after each "stream\r\n".
		for (int start = s.indexOf("stream\r\n"); start >= 0; start = s.indexOf("stream\r\n", start + 1)) {
			int end = s.indexOf("\r\nendstream", start);
			byte[] data = s.substring(start + 8, end).getBytes(StandardCharsets.ISO_8859_1);
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				int n;
				// Inflates until no more output comes. Data that is not Flate throws, and its raw
				// bytes are kept instead.
				while ((n = inflater.inflate(buf)) > 0)
					plain.write(buf, 0, n);
			} catch (java.util.zip.DataFormatException e) {
				plain.reset();
				plain.write(data);
			}
			all.append(new String(plain.toByteArray(), StandardCharsets.ISO_8859_1)).append('\n');
			// Moving start to this stream's end makes the next search begin after its data.
			start = end;
		}
		return all.toString();
	}
}
