/*
 * Builds documents with circle, square, ink, polygon, polyline and link annotations, bookmarks and
 * an open action, saves them, and checks the written objects as text through the object and ref
 * helpers of the form-field test. It also has ghostscript turn PostScript with pdfmark operators
 * into a three-page PDF, loads that, and checks that bookmarks and annotations come back with
 * their titles, colours, styles, actions and classes. The gs helper is the only step that runs an
 * outside process. Each test writes its files into its own temporary folder.
 */
package com.brinemex.pdfone;

import static com.brinemex.pdfone.PdfFormFieldTest.object;
import static com.brinemex.pdfone.PdfFormFieldTest.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Annotations, actions and bookmarks written by the library (checked in its bytes) and read from PDFs that
 * ghostscript makes with pdfmark. Many action keys (/S, /D, /F, /JS ...) are hidden strings and stay empty.
 */
public class PdfAnnotTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the pdfmark lines after a font setup and before three pages showing one, two and
	 * three, so annotation marks with no page of their own land on page one. It then converts the
	 * PostScript with ghostscript's pdfwrite device; newFile throws if this runs twice in one
	 * test, since the input name is fixed.
	 */
	private File gs(String marks) throws Exception {
		File ps = tmp.newFile("in.ps"), out = new File(tmp.getRoot(), "gs.pdf");
		Files.write(ps.toPath(), ("%!PS\n/Helvetica findfont 20 scalefont setfont\n" + marks
			+ "\n72 700 moveto (one) show showpage 72 700 moveto (two) show showpage 72 700 moveto (three) show showpage\n")
			.getBytes(StandardCharsets.ISO_8859_1));
		Process p = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite", "-sOutputFile=" + out,
			ps.getPath()).redirectErrorStream(true).start();
		// Draining the merged output before waiting keeps a full pipe from stalling ghostscript; a
		// non-zero exit fails the test.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return out;
	}

	/**
	 * Latin-1 maps each byte to one char, so binary bytes and offsets in the string match the
	 * file.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Cuts the page dictionary down to the numbers inside its Annots array and splits them at each
	 * ' 0' generation, e.g. '7 0 9 0' gives 7 and 9. It returns the first annotation object whose
	 * text holds part, and fails the test if none does.
	 */
	private static String annotWith(String pdf, String page, String part) {
		for (String n : page.replaceAll("(?s).*Annots\\[([ 0-9]*)\\].*", "$1").trim().split(" 0 ?")) {
			String a = object(pdf, Integer.parseInt(n));
			if (a.contains(part))
				return a;
		}
		throw new AssertionError(part + " not on " + page);
	}

	@Test
	public void annotationsAndLinksAreWrittenOnTheirPages() throws Exception {
		File out = new File(tmp.getRoot(), "annots.pdf");
		PdfDocument doc = new PdfDocument(PdfWriter.fileWriter(out));
		PdfPage p1 = new PdfPage(612, 792, PdfMeasurement.MU_POINTS), p2 = new PdfPage(612, 792, PdfMeasurement.MU_POINTS);
		p1.addAnnotation(new PdfCircleAnnot(new PdfRect(50, 50, 100, 60), "circle", "a circle", "me", Color.RED));
		p1.addAnnotation(new PdfSquareAnnot(new PdfRect(200, 50, 100, 60), Color.BLUE));
		p1.addAnnotation(new PdfInkAnnot(new double[][] { { 50, 200, 80, 230 } }, Color.GREEN));
		p1.addAnnotation(new PdfPolygonAnnot(new double[] { 200, 200, 300, 200, 250, 280 }, Color.ORANGE));
		p1.addAnnotation(new PdfPolylineAnnot(new double[] { 350, 200, 400, 260 }, Color.MAGENTA));
		p1.addAnnotation(new PdfLinkAnnot(new PdfRect(50, 400, 100, 20), new PdfGotoAction(2)));
		p1.addAnnotation(new PdfLinkAnnot(new PdfRect(50, 490, 100, 20), new PdfGotoAction(2, new PdfRect(50, 100, 200, 300))));
		p1.addAnnotation(new PdfInkAnnot(new PdfRect(350, 50, 100, 60), 0)); // no vertices yet
		p1.addAnnotation(new PdfLinkAnnot(new PdfRect(50, 430, 100, 20), new PdfURIAction("https://example.org/")));
		p1.addAnnotation(new PdfLinkAnnot(new PdfRect(50, 460, 100, 20), new PdfJavascriptAction("app.alert(1);")));
		doc.add(p1);
		doc.add(p2);
		// With the filter 1024 only the four link annotations of the ten added come back; the same
		// value yields just the two links of a read page in the last test.
		assertEquals(4, p1.getAllAnnotations(1024).size());
		// Sets the document's open action to a URI, checked at the end through the catalog's
		// OpenAction entry.
		doc.addAction(3, "https://example.org/open");
		doc.save(out.getPath());

		String pdf = read(out);
		// Walks from the catalog to the page tree: the first kid is page 1, and matching past the
		// first kid's reference gives page 2's object number for the destination checks.
		String pages = object(pdf, ref(pdf, "Pages"));
		String page1 = object(pdf, ref(pages, "Kids\\["));
		int page2 = ref(pages, "Kids\\[ [0-9]+ 0");
		// Rectangles are given from the top left: x 50, y 50, 100 wide and 60 tall comes out as
		// Rect[ 50 682 150 742], with the top at 792 - 50 and the bottom at 742 - 60.
		assertTrue(annotWith(pdf, page1, "SubtypeCircle"), annotWith(pdf, page1, "SubtypeCircle")
			.matches(".*Rect\\[ 50 682 150 742\\].*C\\[ 1 0 0\\].*Contents\\(a circle\\).*T\\(me\\).*Subj\\(circle\\).*"));
		assertTrue(annotWith(pdf, page1, "SubtypeSquare").contains("C[ 0 0 1]"));
		// Vertices flip the same way: y 200 and 280 on a 792-point page become 592 and 512.
		assertTrue(annotWith(pdf, page1, "SubtypePolygon").contains("Vertices[ 200 592 300 592 250 512]"));
		// The polyline's rectangle is the bounding box of its vertices: x runs from 350 to 400,
		// and y 260 and 200 flip to 532 and 592.
		assertTrue(annotWith(pdf, page1, "SubtypePolyLine").contains("Rect[ 350 532 400 592]"));
		// the go-to link points at the second page's object
		assertTrue(pdf, annotWith(pdf, page1, "A<<[ " + page2 + " 0").contains("SubtypeLink"));
		// a rectangle destination: left, bottom, right, top
		assertTrue(pdf, annotWith(pdf, page1, "A<<[ " + page2 + " 0 50 400 250 100]").contains("SubtypeLink"));
		// The ink annotation made from a bare rectangle with no vertices is still written, flipped
		// like the circle: 50 and 60 give 682 and 742.
		assertTrue(annotWith(pdf, page1, "Rect[ 350 682 450 742]").contains("TypeAnnot"));
		assertTrue(annotWith(pdf, page1, "URI(https://example.org/)").contains("SubtypeLink"));
		assertTrue(object(pdf, ref(object(pdf, ref(pdf, "Root")), "OpenAction")).contains("URI"));
	}

	@Test
	public void bookmarkTreeIsWrittenWithColoursStylesAndActions() throws Exception {
		File out = new File(tmp.getRoot(), "bm.pdf");
		PdfDocument doc = new PdfDocument(PdfWriter.fileWriter(out));
		for (int i = 0; i < 3; i++)
			doc.add(new PdfPage(612, 792, PdfMeasurement.MU_POINTS));
		// Chapter 1 is top level (null parent) and points at page 1; red becomes C[ 1 0 0] and
		// style 2 is written as F 2.
		PdfBookmark ch = doc.addBookmark("Chapter 1", null, 1, PdfDestination.FIT);
		ch.setColor(Color.RED);
		ch.setStyle(2);
		// Section 1.1 sits under Chapter 1 at page 2 with 72, 100 and a zoom of 150, written as 72
		// 100 1.5, the zoom divided by 100.
		PdfBookmark sec = doc.addBookmark("Section 1.1", ch, 2, 72, 100, 150);
		sec.setStyle(1);
		doc.addBookmark("Part 1.1.1", sec, 3, PdfDestination.FITB).setColor(Color.BLUE);
		doc.addBookmark("Web", null, "https://example.org/", 3);
		// Five bookmarks in all, so the outline root counts 5; Chapter 1 counts its two
		// descendants, Section 1.1 and Part 1.1.1.
		doc.addBookmark(5, "Next page", null);
		doc.save(out.getPath());

		String pdf = read(out);
		String outlines = object(pdf, ref(object(pdf, ref(pdf, "Root")), "Outlines"));
		assertTrue(outlines, outlines.contains("Count 5"));
		// Follows First links down three levels: chapter, section, part.
		String c = object(pdf, ref(outlines, "First")), s = object(pdf, ref(c, "First")), p = object(pdf, ref(s, "First"));
		assertTrue(c, c.contains("Title(Chapter 1)") && c.contains("C[ 1 0 0]") && c.contains("F 2") && c.contains("Count 2"));
		assertTrue(s, s.contains("Title(Section 1.1)") && s.contains("F 1") && s.contains("72 100 1.5]"));
		assertTrue(p, p.contains("Title(Part 1.1.1)") && p.contains("C[ 0 0 1]"));
		// Web is the chapter's next sibling, and the bookmark added last follows Web and must
		// carry NextPage.
		String web = object(pdf, ref(c, "Next"));
		assertTrue(web, web.contains("Title(Web)") && web.contains("URI"));
		assertTrue(object(pdf, ref(web, "Next")).contains("NextPage"));
	}

	@Test
	public void outlineMadeByGhostscriptIsWalkedAndSavedAgain() throws Exception {
		PdfDocument doc = new PdfDocument();
		// In pdfmark, Count 1 on Chapter 1 and on Section 1.1 nests the next mark under each of
		// them, so Part 1.1.1 sits two levels down and Web is top level again.
		doc.load(gs("[ /Title (Chapter 1) /Count 1 /Page 1 /View [/Fit] /C [1 0 0] /F 2 /OUT pdfmark\n"
			+ "[ /Title (Section 1.1) /Count 1 /Page 2 /View [/Fit] /C [0 0 1] /F 1 /OUT pdfmark\n"
			+ "[ /Title (Part 1.1.1) /Page 3 /View [/Fit] /F 3 /OUT pdfmark\n"
			+ "[ /Title (Web) /Action << /S /URI /URI (https://example.org/) >> /OUT pdfmark").getPath());
		// For each top-level bookmark the walk follows only first children, so it reads Chapter 1,
		// Section 1.1, Part 1.1.1, then Web. getRGB includes the alpha byte, so red shows as
		// ffff0000, and a missing colour shows as a dash.
		List walked = new ArrayList();
		for (PdfBookmark b = doc.getFirstBookmark(); b != null; b = b.getNext())
			for (PdfBookmark c = b; c != null; c = c.getFirstChild())
				walked.add(c.getTitle() + " " + (c.getColor() == null ? "-" : Integer.toHexString(c.getColor().getRGB()))
					+ " " + c.getStyle());
		assertEquals("[Chapter 1 ffff0000 2, Section 1.1 ff0000ff 1, Part 1.1.1 - 3, Web - 0]", walked.toString());
		PdfBookmark web = doc.getFirstBookmark().getNext();
		// Web's URI action comes back as a PdfURIAction holding the address given in the pdfmark.
		assertEquals("https://example.org/", ((PdfURIAction) web.getAllActions(3).get(0)).getUri());
		// a page read from the file keeps its hidden-keyed entries, which saving must not take for a field name
		File out = new File(tmp.getRoot(), "again.pdf");
		// Saving the loaded document only has to finish and leave a non-empty file.
		doc.save(out.getPath());
		assertTrue(out.length() > 0);
	}

	@Test
	public void annotationsOfAReadPageComeBackAsTheirClasses() throws Exception {
		PdfDocument doc = new PdfDocument();
		// Five ANN marks with no page of their own all go on page 1; the link with Page 2 becomes
		// a go-to action, and the one with an Action dictionary becomes a URI action.
		doc.load(gs("[ /Rect [50 600 150 650] /Subtype /Circle /C [1 0 0] /Contents (a circle) /ANN pdfmark\n"
			+ "[ /Rect [200 600 300 650] /Subtype /Square /ANN pdfmark\n"
			+ "[ /Rect [50 400 150 500] /Subtype /Polygon /Vertices [50 400 150 400 100 500] /ANN pdfmark\n"
			+ "[ /Rect [50 200 150 220] /Subtype /Link /Page 2 /View [/Fit] /ANN pdfmark\n"
			+ "[ /Rect [50 170 150 190] /Subtype /Link /Action << /S /URI /URI (https://example.org/) >> /ANN pdfmark").getPath());
		PdfPage page = doc.getPage(1);
		// -1 returns every annotation in mark order: circle, square, polygon, then the two links.
		List all = page.getAllAnnotations(-1);
		assertEquals(5, all.size());
		PdfCircleAnnot circle = (PdfCircleAnnot) all.get(0);
		// The contents and color fields are read directly; C [1 0 0] must come back equal to
		// Color.RED.
		assertEquals("a circle", circle.contents);
		assertEquals(Color.RED, circle.color);
		assertTrue(all.get(1) instanceof PdfSquareAnnot && all.get(2) instanceof PdfPolygonAnnot);
		// 1024 keeps only the two links, the go-to one first.
		List links = page.getAllAnnotations(1024);
		assertEquals(2, links.size());
		assertTrue(((PdfLinkAnnot) links.get(0)).action instanceof PdfGotoAction);
		assertEquals("https://example.org/", ((PdfURIAction) ((PdfLinkAnnot) links.get(1)).action).getUri());
	}
}
