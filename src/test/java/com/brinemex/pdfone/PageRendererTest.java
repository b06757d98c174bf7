/*
 * Builds one-page PDFs in memory with a hand-written cross-reference table and loads them into
 * PdfDocument. An error handler records every sender and error. Each test renders a page through
 * getPageAsImageIcon into an RGB image and checks pixels by colour within a tolerance or by
 * counting dark pixels in a box. Page coordinates run upward, so at 72 dpi on the 200x100 page a
 * point (x, y) lands at pixel (x, 100 - y). One test runs the external gs program and reads fonts
 * from the DejaVu directory.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Renders pages of PDFs written by hand (or by ghostscript) to images through
 * PdfDocument.getPageAsImageIcon and checks the pixels.
 */
public class PageRendererTest {

	/**
	 * A fresh folder per test for the PostScript input and the PDF that ghostscript writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled by the handler set in load. JUnit creates a new instance per test, so both lists
	 * start empty.
	 */
	private final List<Throwable> errors = new ArrayList<Throwable>();
	private final List<Object> senders = new ArrayList<Object>();

	private static byte[] b(String s) {
		// Every char below 256 becomes one byte, so string lengths equal byte counts and the
		// /Length values match.
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] stream(String dict, byte[] data) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(b("<< " + dict + " /Length " + data.length + " >>\nstream\n"));
		o.write(data);
		o.write(b("\nendstream"));
		return o.toByteArray();
	}

	/** A one-page PDF: catalog, pages, page (box, resources), contents, then the extra objects 5, 6 ... */
	private static byte[] pdf(String box, String resources, byte[] contents, byte[]... extra) throws Exception {
		List<byte[]> objs = new ArrayList<byte[]>();
		objs.add(b("<< /Type /Catalog /Pages 2 0 R >>"));
		objs.add(b("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"));
		objs.add(b("<< /Type /Page /Parent 2 0 R " + box + " /Contents 4 0 R /Resources << " + resources + " >> >>"));
		objs.add(contents);
		for (byte[] e : extra)
			objs.add(e);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(b("%PDF-1.4\n"));
		// Entry 0 heads the free list, and each entry is exactly 20 bytes. Each offset is the
		// output size just before its object is written.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", o.size()));
			o.write(b((i + 1) + " 0 obj\n"));
			o.write(objs.get(i));
			o.write(b("\nendobj\n"));
		}
		int start = o.size();
		// startxref points at the xref keyword; /Size counts the free entry too.
		o.write(b(xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n"));
		return o.toByteArray();
	}

	private static byte[] page(String resources, String contents, byte[]... extra) throws Exception {
		return pdf("/MediaBox [0 0 200 100]", resources, stream("", b(contents)), extra);
	}

	private PdfDocument load(byte[] pdf) throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.setRenderErrorHandler(new PdfRenderErrorHandler() {
			public void onRenderError(Object sender, Throwable error) {
				senders.add(sender);
				errors.add(error);
			}
		});
		doc.load(pdf);
		return doc;
	}

	private static BufferedImage render(PdfDocument doc, int page, int dpi, int rotation) throws Exception {
		Image img = doc.getPageAsImageIcon(page, dpi, rotation).getImage();
		// TYPE_INT_RGB gives opaque pixels, so getRGB compares colour only.
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	private static void assertColor(BufferedImage img, int x, int y, Color want) {
		Color c = new Color(img.getRGB(x, y));
		// A tolerance of less than 40 per channel absorbs anti-aliasing and JPEG loss.
		assertTrue("pixel " + x + "," + y + " is " + c + ", want " + want, Math.abs(c.getRed() - want.getRed()) < 40
				&& Math.abs(c.getGreen() - want.getGreen()) < 40 && Math.abs(c.getBlue() - want.getBlue()) < 40);
	}

	/** Number of pixels in the box that are dark (all channels below 100). */
	private static int dark(BufferedImage img, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				Color c = new Color(img.getRGB(x, y));
				if (c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100)
					n++;
			}
		return n;
	}

	/**
	 * The red rectangle spans x 10 to 70 and y 10 to 40, which is image rows 60 to 90. The dashed
	 * blue line at y 20 falls on row 80.
	 */
	private static final String SHAPES = "BT /F1 24 Tf 10 60 Td (HHH) Tj ET 1 0 0 rg 10 10 60 30 re f "
			+ "0 0 1 RG 4 w [6 6] 0 d 100 20 m 190 20 l S";

	@Test
	public void standardFontTextFillAndDashedStroke() throws Exception {
		// Blanks inside the hex string are skipped, and the odd last digit counts as followed by
		// 0. In (\1\18) the escape \1 stops at the non-octal 8, giving codes 1, 1 and the
		// character 8.
		PdfDocument doc = load(page("/Font << /F1 5 0 R >>", SHAPES + " 0 g BT /F1 24 Tf 120 60 Td [<48 4 84>] TJ 0 -40 Td (\\1\\18) Tj ET",
				b("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")));
		BufferedImage img = render(doc, 1, 72, 0);
		assertEquals(200, img.getWidth());
		assertEquals(100, img.getHeight());
		// Baseline 60 is image row 40, so the box holds the glyphs just above it.
		assertTrue("text is drawn", dark(img, 10, 22, 60, 42) > 100);
		assertTrue("hex text is drawn", dark(img, 120, 22, 170, 42) > 100);
		assertTrue("octal escapes of one and two digits are drawn", dark(img, 120, 62, 170, 82) > 50);
		assertColor(img, 40, 75, Color.RED);
		int blue = 0, white = 0;
		// Dashes of 6 on and 6 off over 90 points leave row 80 about half blue and half white.
		for (int x = 100; x < 190; x++) {
			Color c = new Color(img.getRGB(x, 80));
			if (c.getBlue() > 200 && c.getRed() < 60)
				blue++;
			else if (c.getRed() > 200 && c.getBlue() > 200)
				white++;
		}
		assertTrue("dashes: " + blue + " blue, " + white + " white", blue > 30 && white > 30);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void hexTextWithSpacesAndAnOddDigitIsRedacted() throws Exception {
		PdfDocument doc = load(page("/Font << /F1 5 0 R >>", "BT /F1 24 Tf 10 60 Td [<4 8 4 >] TJ 100 0 Td (kept) Tj ET",
				b("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")));
		// Only the second run, starting at x 110, lies outside a region 100 wide, so it alone
		// should survive extraction.
		doc.redactRegions(1, java.util.Collections.singletonList(new java.awt.geom.Rectangle2D.Double(0, 0, 100, 100)));
		assertTrue(errors.toString(), errors.isEmpty());
		assertEquals("kept", doc.extractText(1, 1).trim());
	}

	@Test
	public void type3TextShownTwiceInOneTextObjectIsFoundWhereEachRunStands() throws Exception {
		PdfDocument doc = load(page("/Font << /T3 5 0 R >>", "BT /T3 20 Tf 10 10 Td (aa) Tj (a) Tj ET",
				b("<< /Type /Font /Subtype /Type3 /FontBBox [0 0 1000 1000] /FontMatrix [0.001 0 0 0.001 0 0] "
						+ "/CharProcs << /a 6 0 R >> /Encoding << /Type /Encoding /Differences [97 /a] >> "
						+ "/FirstChar 97 /LastChar 97 /Widths [1000] >>"),
				stream("", b("1000 0 0 0 800 800 d1 0 0 800 800 re f"))));
		List found = doc.search("a", 0, 0, 1, 1);
		// FontMatrix 0.001 with width 1000 makes each glyph 20 points at size 20, so the runs span
		// 10 to 50 and 50 to 70.
		assertEquals(3, found.size());
		// each glyph is 20 points wide: the second run starts where the first ends
		assertEquals(50.0, ((PdfSearchElement) found.get(2)).getBoundingRect().getX(), 0.5);
	}

	@Test
	public void tabsAndFormFeedsSeparateOperandsAndOperators() throws Exception {
		// Tab and form feed are PDF whitespace and must split tokens as spaces do.
		PdfDocument doc = load(page("", "1\t0\t0\trg\f10 10 60 30 re\tf"));
		assertColor(render(doc, 1, 72, 0), 40, 75, Color.RED);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void sizeFollowsDpiAndRotationTurnsThePageAboutItsCentre() throws Exception {
		PdfDocument doc = load(page("", "1 0 0 rg 10 10 60 30 re f"));
		// At 144 dpi a point is 2 pixels, so the rectangle covers x 20 to 140 and rows 120 to 180.
		BufferedImage img = render(doc, 1, 144, 0);
		assertEquals(400, img.getWidth());
		assertEquals(200, img.getHeight());
		assertColor(img, 80, 150, Color.RED);
		// turned a quarter clockwise: (x, y) lands at (height - y, x)
		img = render(doc, 1, 144, 90);
		assertEquals(200, img.getWidth());
		assertEquals(400, img.getHeight());
		assertColor(img, 50, 80, Color.RED);
		assertColor(img, 150, 320, Color.WHITE);
		// A quarter turn counter-clockwise sends (x, y) to (y, width - x), so red (80, 150) moves
		// to (150, 320).
		img = render(doc, 1, 144, 270);
		assertColor(img, 150, 320, Color.RED);
		assertColor(img, 50, 80, Color.WHITE);
	}

	@Test
	public void ghostscriptPdfWithEmbeddedFontsRendersItsLaterPage() throws Exception {
		File ps = tmp.newFile("fonts.ps");
		File out = new File(tmp.getRoot(), "fonts.pdf");
		Files.write(ps.toPath(), b("%!PS\n<< /PageSize [300 100] >> setpagedevice\n"
				+ "/Helvetica findfont 20 scalefont setfont 10 40 moveto (Page one) show showpage\n"
				+ "/DejaVuSans findfont 30 scalefont setfont 10 50 moveto (TrueType) show\n"
				+ "/NimbusRoman-Bold findfont 30 scalefont setfont 10 10 moveto (Type 1C) show showpage\n"));
		// Needs gs on the path. pdfwrite writes a two-page PDF with the named fonts embedded, and
		// exit code 0 is asserted.
		Process p = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sFONTPATH=/usr/share/fonts/truetype/dejavu",
				"-sDEVICE=pdfwrite", "-o", out.getPath(), ps.getPath()).redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		PdfDocument doc = load(Files.readAllBytes(out.toPath()));
		assertEquals(2, doc.getPageCount());
		BufferedImage img = render(doc, 2, 150, 0);
		// 300 points at 150 dpi are 300*150/72 = 625 pixels.
		assertEquals(625, img.getWidth());
		// the TrueType line (base line 50) and the CFF line (base line 10), each in its own band
		assertTrue("TrueType text is drawn", dark(img, 20, 50, 300, 104) > 500);
		assertTrue("CFF text is drawn", dark(img, 20, 135, 300, 188) > 500);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void jpegAndFlateImagesAreDrawn() throws Exception {
		BufferedImage jpg = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = jpg.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 20, 20);
		g.setColor(Color.GREEN);
		g.fillRect(20, 0, 20, 20);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(jpg, "jpeg", jpeg);
		// 2x1 pixels, blue then yellow, deflated
		Deflater d = new Deflater();
		// One 8-bit RGB triple per pixel; copyOf keeps only the byte count that deflate returned.
		d.setInput(new byte[] {0, 0, (byte) 255, (byte) 255, (byte) 255, 0});
		d.finish();
		byte[] buf = new byte[100];
		byte[] flate = java.util.Arrays.copyOf(buf, d.deflate(buf));
		PdfDocument doc = load(page("/XObject << /Im1 5 0 R /Im2 6 0 R >>",
				"q 80 0 0 40 10 10 cm /Im1 Do Q q 80 0 0 40 110 10 cm /Im2 Do Q",
				stream("/Type /XObject /Subtype /Image /Width 40 /Height 20 /ColorSpace /DeviceRGB "
						+ "/BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray()),
				stream("/Type /XObject /Subtype /Image /Width 2 /Height 1 /ColorSpace /DeviceRGB "
						+ "/BitsPerComponent 8 /Filter /FlateDecode", flate)));
		// Both images are drawn 80x40 from y 10, so they fill rows 50 to 90. The JPEG halves fall
		// at x 10–50 and 50–90, and the flate pixels at 110–150 and 150–190.
		BufferedImage img = render(doc, 1, 72, 0);
		assertColor(img, 25, 70, Color.RED);
		assertColor(img, 75, 70, Color.GREEN);
		assertColor(img, 130, 70, Color.BLUE);
		assertColor(img, 170, 70, Color.YELLOW);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void bilevelAndPaddedGrayImagesPaintTheirWhiteOverTheBackground() throws Exception {
		// 2x1 pixels each, black then white: one bit per pixel, eight bits with two bytes of padding, and eight bits
		// with no colour space (gray, as the data is one byte a pixel)
		PdfDocument doc = load(page("/XObject << /Im1 5 0 R /Im2 6 0 R /Im3 7 0 R >>",
				"0 0 1 rg 0 0 200 100 re f q 80 0 0 40 10 10 cm /Im1 Do Q q 80 0 0 40 110 10 cm /Im2 Do Q"
						+ " q 80 0 0 30 10 60 cm /Im3 Do Q",
				stream("/Type /XObject /Subtype /Image /Width 2 /Height 1 /ColorSpace /DeviceGray /BitsPerComponent 1",
						new byte[] { 0x40 }),
				stream("/Type /XObject /Subtype /Image /Width 2 /Height 1 /ColorSpace /DeviceGray /BitsPerComponent 8",
						new byte[] { 0, (byte) 255, 0, 0 }),
				stream("/Type /XObject /Subtype /Image /Width 2 /Height 1 /BitsPerComponent 8", new byte[] { 0, (byte) 255 })));
		// The page is filled blue first, so white pixels must be painted, not left transparent.
		// 0x40 sets only the second of the top two bits. Im3 fills rows 10 to 40.
		BufferedImage img = render(doc, 1, 72, 0);
		assertTrue(errors.toString(), errors.isEmpty());
		assertColor(img, 25, 70, Color.BLACK);
		assertColor(img, 75, 70, Color.WHITE);
		assertColor(img, 125, 70, Color.BLACK);
		assertColor(img, 175, 70, Color.WHITE);
		assertColor(img, 25, 25, Color.BLACK);
		assertColor(img, 75, 25, Color.WHITE);
	}

	@Test
	public void indexedColourAndTilingPatternFillAndRenderAgain() throws Exception {
		byte[] pattern = stream("/Type /Pattern /PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 20 20] "
				+ "/XStep 20 /YStep 20 /Resources << >>", b("1 0 0 rg 0 0 10 10 re f 0 0 1 rg 10 10 10 10 re f"));
		// hival 1 gives a two-entry lookup; 1 sc picks the second entry, which the check at (40,
		// 50) expects to be green.
		PdfDocument doc = load(page("/ColorSpace << /CS0 [/Indexed /DeviceRGB 1 <FF000000FF00>] >> /Pattern << /P1 5 0 R >>",
				"/CS0 cs 1 sc 10 10 60 80 re f /Pattern cs /P1 scn 100 10 80 80 re f", pattern));
		BufferedImage img = render(doc, 1, 72, 0);
		assertColor(img, 40, 50, Color.GREEN);
		// A 20-point cell holds one 10-point red square and one 10-point blue square. Each colour
		// covers about a quarter of the 60x60 counted area, roughly 900 pixels.
		int red = 0, blue = 0;
		for (int y = 20; y < 80; y++)
			for (int x = 110; x < 170; x++) {
				Color c = new Color(img.getRGB(x, y));
				red += c.getRed() > 200 && c.getBlue() < 60 ? 1 : 0;
				blue += c.getBlue() > 200 && c.getRed() < 60 ? 1 : 0;
			}
		assertTrue("pattern cells: " + red + " red, " + blue + " blue", red > 500 && blue > 500);
		// the pattern's cached stream is read again from its start
		BufferedImage again = render(doc, 1, 72, 0);
		assertTrue(errors.toString(), errors.isEmpty());
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 200; x++)
				assertEquals("pixel " + x + "," + y, img.getRGB(x, y), again.getRGB(x, y));
	}

	@Test
	public void separationWithAFunctionDictionaryByReference() throws Exception {
		// The function is an indirect object, so it must be resolved; the test checks only for no
		// error and for the later blue fill.
		PdfDocument doc = load(page("/ColorSpace << /CS0 [/Separation /Spot /DeviceRGB 5 0 R] >>",
				"/CS0 cs 1 scn 10 10 60 60 re f 0 0 1 rg 110 10 60 60 re f",
				b("<< /FunctionType 2 /Domain [0 1] /C0 [1 1 1] /C1 [1 0 0] /N 1 >>")));
		BufferedImage img = render(doc, 1, 72, 0);
		assertTrue(errors.toString(), errors.isEmpty());
		assertColor(img, 140, 60, Color.BLUE);
	}

	@Test
	public void damagedOperatorReachesErrorHandlerAndTheRestOfThePageIsDrawn() throws Exception {
		// The x in place of a number fails to parse. The page goes on drawing after the handler is
		// told.
		PdfDocument doc = load(page("", "1 0 0 rg 10 10 60 60 re f 0 1 0 rg 110 x 80 80 re f 0 0 1 rg 110 10 60 60 re f"));
		BufferedImage img = render(doc, 1, 72, 0);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).toString(), errors.get(0) instanceof NumberFormatException);
		assertTrue(senders.get(0) == doc);
		assertColor(img, 40, 60, Color.RED);
		assertColor(img, 140, 60, Color.BLUE);
	}

	@Test
	public void brokenFlateContentIsReportedAndABlankPageComesBack() throws Exception {
		Deflater d = new Deflater();
		d.setInput(b("1 0 0 rg 10 10 180 80 re f 0 0 1 rg 20 20 50 50 re f"));
		d.finish();
		byte[] buf = new byte[200];
		int n = d.deflate(buf);
		// Keeps half of the deflated bytes and ends them with a NUL and text, so the stream cannot
		// inflate to its end.
		byte[] cut = java.util.Arrays.copyOf(buf, n / 2 + 8);
		System.arraycopy(b("\0garbage"), 0, cut, n / 2, 8);
		PdfDocument doc = load(pdf("/MediaBox [0 0 200 100]", "", stream("/Filter /FlateDecode", cut)));
		BufferedImage img = render(doc, 1, 72, 0);
		assertEquals(200, img.getWidth());
		assertTrue("an error is reported", !errors.isEmpty());
		// The red fill would cover the centre if drawn.
		assertColor(img, 100, 50, Color.WHITE);
	}

	@Test
	public void cropBoxCutsTheMediaBox() throws Exception {
		PdfDocument doc = load(pdf("/MediaBox [0 0 400 300] /CropBox [100 100 300 200]", "",
				stream("", b("1 0 0 rg 100 100 50 50 re f 0 0 1 rg 250 150 50 50 re f"))));
		// The image is the 200x100 crop box, with page point (100, 100) at pixel (0, 100). Red
		// becomes x 0–50, rows 50–100, and blue becomes x 150–200, rows 0–50.
		BufferedImage img = render(doc, 1, 72, 0);
		assertEquals(200, img.getWidth());
		assertEquals(100, img.getHeight());
		assertColor(img, 25, 75, Color.RED);
		assertColor(img, 175, 25, Color.BLUE);
		assertColor(img, 100, 50, Color.WHITE);
	}
}
