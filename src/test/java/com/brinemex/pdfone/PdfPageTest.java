/*
 * Drives PdfPage through text, fonts, shapes, images, page geometry, headers, footers and
 * watermarks, and through a ghostscript-made file that is changed and saved again, then checks the
 * saved output as text. save writes each document to a new temporary file and puts each stream's
 * inflated bytes in place of its raw data, so assertions can search drawing numbers directly. Most
 * expected y values follow from the library's top-left origin being flipped to PDF's bottom-left:
 * page height minus y, minus the font size for text or the object's height for shapes and images.
 * Tests need DejaVu fonts at a fixed path and the gs command.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;

/**
 * The page as a user drives it: text, shapes, images, geometry, headers and
 * watermarks, and a PDF made by ghostscript changed and saved. Many content
 * operators and keys are hidden strings, so the tests read the saved objects,
 * numbers, strings and inflated streams.
 */
public class PdfPageTest {

	/**
	 * Tests that load TrueType files fail unless the DejaVu fonts are installed in this directory.
	 */
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Saves the document and returns the file with its Flate streams inflated. */
	private String save(PdfDocument doc) throws Exception {
		// Each call makes a new uniquely named file, so a test may save several times.
		File f = tmp.newFile();
		doc.save(f.getPath());
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		StringBuffer sb = new StringBuffer();
		// The lookbehind keeps the tail of "endstream" from being taken as the start of a new
		// stream.
		Matcher m = Pattern.compile("(?<!end)stream\r?\n").matcher(s);
		int pos = 0;
		// pos marks where copying resumes; after each stream it points at that stream's endstream,
		// so the next search begins past the data.
		while (m.find(pos)) {
			// The data is taken to run up to the first endstream after it.
			int end = s.indexOf("endstream", m.end());
			// Copies everything from pos through the stream keyword and its line end unchanged.
			sb.append(s, pos, m.end());
			Inflater inf = new Inflater();
			inf.setInput(s.substring(m.end(), end).getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			try {
				// Stops when the stream is done or the input runs out. A stream that is not Flate
				// throws, and only what was inflated before the error, often nothing, replaces its
				// data; no test searches such data.
				while (!inf.finished() && !inf.needsInput())
					out.write(buf, 0, inf.inflate(buf));
			} catch (java.util.zip.DataFormatException e) {
				// not a Flate stream (JPEG, font program kept raw)
			}
			sb.append(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
			// Leaves endstream to be copied with the next chunk.
			pos = end;
		}
		// Appends the text after the last stream, such as the xref and trailer.
		return sb.append(s.substring(pos)).toString();
	}

	@Test
	public void textByNameAndFromTrueTypeFileAtPointInRectangleAndRotated() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = new PdfPage();
		PdfFont helvetica = PdfFont.create("Helvetica", 12, 0);
		PdfFont dejaVu = PdfFont.create(DEJAVU + "DejaVuSans.ttf", 14, 0);
		page.writeText("AtPoint", helvetica, 50.0, 60.0);
		page.writeText("ByFamilyName", PdfFont.create("DejaVu Sans Mono", 10, 0), 50.0, 80.0);
		// The text wraps inside the 150-wide box; the separate strings "(Right aligned words)" and
		// "(narrow box)" show where the lines broke.
		page.writeText("Right aligned words that wrap in a narrow box", dejaVu, new PdfRect(50, 150, 150, 100), 2);
		page.writeText("Turned", dejaVu, 300.0, 400.0, 90.0);
		doc.add(page);
		String s = save(doc);
		// top-left origin: y = 792 - 60 - font size
		assertTrue(s, s.contains("50 720  (AtPoint)"));
		assertTrue(s, s.contains("(Right aligned words)"));
		assertTrue(s, s.contains("(narrow box)"));
		// For 90 degrees the text matrix begins cos, sin, -sin, cos = 0 1 -1 0, followed by a
		// translation whose x is 300.
		assertTrue(s, Pattern.compile("0 1 -1 0 [-\\d. ]+ 300 \\d+  \\(Turned\\)").matcher(s).find());
		// Helvetica is referenced by base font name. DejaVu Sans Mono is found from its family
		// name alone, and a TrueType file is embedded as FontFile2.
		assertTrue(s, s.contains("BaseFontHelvetica"));
		assertTrue(s, s.contains("(ByFamilyName)"));
		assertTrue(s, s.contains("BaseFontDejaVuSansMono"));
		assertTrue(s, s.contains("SubtypeTrueType"));
		assertTrue(s, s.contains("FontFile2"));
		// glyf is a table inside the font program, so finding it shows the TrueType data itself
		// was written, inflated here by save.
		assertTrue(s, s.contains("glyf"));
	}

	@Test
	public void unicodeTextThroughType0WritesTwoByteGlyphIdsAndToUnicodeMap() throws Exception {
		// U+E000 is not in the font: it takes glyph 0, whose width run starts the widths array
		String text = "Gr\u00fc\u00dfe \u0416 \u03b1 \u20ac\ue000";
		// Glyph ids are computed independently below from the same font file through AWT.
		PdfDocument doc = new PdfDocument();
		PdfPage page = new PdfPage();
		// This overload takes an extra argument, 1, compared with the other fonts; the assertions
		// show it produces a Type0 font with a CIDFontType2 descendant.
		page.writeText(text, PdfFont.create(DEJAVU + "DejaVuSerif.ttf", 0, 16, 1), 50.0, 100.0);
		doc.add(page);
		String s = save(doc);
		Font awt = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSerif.ttf"));
		GlyphVector gv = awt.createGlyphVector(new FontRenderContext(null, false, false), text);
		StringBuffer hex = new StringBuffer("<");
		for (int i = 0; i < gv.getNumGlyphs(); i++)
			hex.append(String.format("%04x", gv.getGlyphCode(i)));
		assertTrue(s, s.contains(hex.append('>').toString()));
		assertTrue(s, s.contains("SubtypeType0"));
		assertTrue(s, s.contains("SubtypeCIDFontType2"));
		assertTrue(s, s.contains("<<[ 0[ 600] "));
		// The ToUnicode map lets the two-byte ids be mapped back to the original characters.
		assertTrue(s, s.contains("ToUnicode "));
		assertTrue(s, s.contains("FontFile2"));
	}

	@Test
	public void shapesWithPenColourWidthDashBrushHatchAndTransparency() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = new PdfPage();
		page.setPenColor(Color.RED);
		page.setPenWidth(3);
		page.drawLine(10, 10, 200, 10);
		page.setPenDashLength(6);
		page.setPenDashGap(3);
		page.setPenDashPhase(1);
		page.drawRect(20, 40, 100, 50);
		page.setBrushColor(Color.GREEN);
		page.drawRoundRect(300, 40, 100, 50, 10, 10, true, true);
		page.drawCircle(100, 200, 40, true, true);
		page.drawEllipse(200, 160, 300, 220, true, false);
		page.drawArc(new PdfRect(350, 160, 80, 60), 0, 90);
		page.drawBezierCurve(50, 300, 100, 250, 150, 350, 200, 300, false, true);
		page.drawPolygon(new double[] {250, 300, 350}, new double[] {350, 280, 350}, 3, true, true);
		page.drawPolyline(new double[] {400, 420, 440}, new double[] {300, 340, 300}, 3);
		PdfBrush hatch = new PdfBrush();
		hatch.brushPattern = 3;
		page.setBrush(hatch);
		page.drawRect(50, 400, 120, 80, true, true);
		page.setBrush(new PdfBrush());
		page.setBrushColor(new Color(255, 0, 0, 128));
		page.drawCircle(300, 450, 50, true, false);
		doc.add(page);
		String s = save(doc);
		// The line from (10,10) to (200,10) on a 792-high default page becomes y 782 at both ends,
		// with the numbers run together.
		assertTrue(s, s.contains("10 782200 782"));
		// The dash array is [length gap], followed by the phase.
		assertTrue(s, s.contains("[6 3] 1"));
		// Bottom-left y = 792 - 40 - 50 = 702; width and height are kept.
		assertTrue(s, s.contains("20 702 100 50"));
		// A point 40 below the circle's centre: 792 - (200 + 40) = 552.
		assertTrue(s, s.contains("100 552\n"));
		// Each Bezier y is flipped: 300 becomes 492, 250 becomes 542 and 350 becomes 442.
		assertTrue(s, s.contains("50 492\n100 542 150 442 200 492"));
		// Polygon ys 350 and 280 become 442 and 512.
		assertTrue(s, s.contains("250 442 300 512 350 442"));
		// Brush pattern 3 produces a tiling pattern, PatternType 1 in PDF.
		assertTrue(s, s.contains("PatternType 1"));
		// An alpha of 128 is written as 128/255 = 0.50196.
		assertTrue(s, s.contains("<< 0.50196"));
	}

	@Test
	public void sameTransparencyOnTwoPagesIsWrittenAsOneExtGState() throws Exception {
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < 2; i++) {
			PdfPage page = new PdfPage();
			// Alpha 64 is 64/255 = 0.25098 on both pages.
			page.setBrushColor(new Color(0, 0, 255, 64));
			page.drawRect(10, 10, 50, 50, true, false);
			doc.add(page);
		}
		String s = save(doc);
		// The first and last index of the alpha are equal, so it is written once.
		assertEquals(s, s.indexOf("<< 0.25098"), s.lastIndexOf("<< 0.25098"));
		// Both pages' resources must reference the same graphics-state object number.
		Matcher m = Pattern.compile("Resources<<<<0 (\\d+) 0>>").matcher(s);
		assertTrue(s, m.find());
		String first = m.group(1);
		assertTrue(s, m.find());
		assertEquals(first, m.group(1));
	}

	@Test
	public void jpegPngAndBufferedImageAreDrawnScaledAndRotated() throws Exception {
		BufferedImage rgb = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		File jpg = tmp.newFile("in.jpg"), png = tmp.newFile("in.png");
		ImageIO.write(rgb, "jpg", jpg);
		BufferedImage argb = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		ImageIO.write(argb, "png", png);
		PdfDocument doc = new PdfDocument();
		PdfPage page = new PdfPage();
		page.drawImage(PdfImage.create(jpg.getPath()), 150.0, 50.0, 120.0, 90.0);
		page.drawImage(png.getPath(), 50.0, 250.0, 100.0, 50.0);
		page.drawImage(PdfImage.create(new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY)), 50.0, 400.0, 90.0);
		// The palette runs 0, 17, ... 255 in red and green with no blue; the 4-bit model has 16
		// entries, of which index 3 is transparent.
		byte[] ramp = new byte[16];
		for (int i = 0; i < 16; i++)
			ramp[i] = (byte) (i * 17);
		// two pixels a byte, index 3 transparent: the mask follows the pixels, not the bytes
		BufferedImage packed = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY,
				new java.awt.image.IndexColorModel(4, 16, ramp, ramp, new byte[16], 3));
		// Only pixel (1,0) gets the transparent index; pixel (0,0) stays 0.
		packed.getRaster().setSample(1, 0, 0, 3);
		PdfImage palette = PdfImage.create(packed);
		// One mask byte per pixel, 8 × 8 = 64, although the pixels pack two to a byte. Pixel 0 is
		// opaque (0xFF reads as -1) and pixel 1 is transparent (0).
		assertEquals(64, palette.smask.getBuffer().limit());
		assertEquals(-1, palette.smask.getBuffer().get(0));
		assertEquals(0, palette.smask.getBuffer().get(1));
		page.drawImage(palette, 50.0, 500.0, 90.0);
		doc.add(page);
		String s = save(doc);
		// the hidden number separators run the image matrices together
		assertTrue(s, s.contains("1200090150652/"));
		// 100 0 0 50 50 492, where 492 = 792 - 250 - 50.
		assertTrue(s, s.contains("100005050492/"));
		// 0 16 -16 0 66 376: the 16×16 image turned a quarter, shifted right by its size to 66,
		// with y = 792 - 400 - 16 = 376.
		assertTrue(s, s.contains("016-16066376/"));
		// The JPEG is embedded unchanged: DCTDecode filter and a length equal to the file size.
		assertTrue(s, s.contains("FilterDCTDecodeLength " + jpg.length()));
		assertTrue(s, s.contains("ColorSpaceDeviceRGBHeight 10SubtypeImageWidth 20"));
		assertTrue(s, s.contains("ColorSpaceDeviceGrayHeight 16SubtypeImageWidth 16"));
		// a 16-colour palette: the indexed space's highest index is 15 (the /Indexed name is hidden)
		assertTrue(s, s.contains("ColorSpace[DeviceRGB 15 "));
	}

	@Test
	public void paperSizesMarginsUnitsCropBoxAndRotation() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfFont f = PdfFont.create("Helvetica", 10, 0);
		// Margins of 20 mm become 56.6928 pt; the text y is 841.68 - 56.6928 - 10 = 774.9872.
		PdfPage a4 = new PdfPage(2, 0, 0, 20, 20, 20, 20, PdfMeasurement.MU_MM);
		a4.writeText("InsideMargins", f, 0.0, 0.0);
		doc.add(a4);
		PdfPage letter = new PdfPage(0, 0, 0, 0, 0, 0, 0, PdfMeasurement.MU_INCHES);
		// Half an inch on each side is 36 pt, giving 36 36 576 756 on a 612×792 page.
		letter.setCropBox(0.5, 0.5, 0.5, 0.5, PdfMeasurement.MU_INCHES);
		letter.setRotation(90);
		// After a 90-degree turn, width reports the page's long side.
		assertEquals(792, letter.getWidth(), 0);
		letter.drawLine(0, 0, 1, 1);
		doc.add(letter);
		PdfPage custom = new PdfPage(300, 400, PdfMeasurement.MU_POINTS);
		custom.setRotation(180);
		custom.drawLine(0, 0, 10, 10);
		doc.add(custom);
		// Size code 7 gives 612 × 1008, as the last assertion shows.
		PdfPage legal = new PdfPage(7, 0, 0, 0, 0, 0, 0, PdfMeasurement.MU_POINTS);
		legal.setRotation(270);
		legal.drawLine(0, 0, 10, 10);
		doc.add(legal);
		String s = save(doc);
		assertTrue(s, s.contains("MediaBox[ 0 0 595.44 841.68]"));
		assertTrue(s, s.contains("56.6928 774.9872  (InsideMargins)"));
		assertTrue(s, s.contains("CropBox[ 36 36 576 756]"));
		// the hidden number separators run the rotation matrices together
		assertTrue(s, s.contains("0.01.0-1.0-0.0612.00.0"));
		// -1 0 0 -1 300 400 turns the 300×400 page by 180 degrees and moves it by its full size.
		assertTrue(s, s.contains("-1.00.00.0-1.0300.0400.0"));
		// -0 -1 1 0 0 1008 turns the legal page by 270 degrees and moves it by its 1008 height.
		assertTrue(s, s.contains("-0.0-1.01.00.00.01008.0"));
		assertTrue(s, s.contains("MediaBox[ 0 0 612 1008]"));
	}

	@Test
	public void rotationOtherThanQuarterTurnsIsRejected() {
		try {
			// 45 is not a multiple of 90, so a PdfException must be thrown before fail is reached.
			new PdfPage().setRotation(45);
			fail();
		} catch (PdfException expected) {
		}
	}

	@Test
	public void headersFootersAndWatermarksOfTextAndImage() throws Exception {
		File logo = tmp.newFile("logo.png");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
		PdfDocument doc = new PdfDocument();
		PdfFont f = PdfFont.create("Helvetica", 10, 0);
		PdfPage page = new PdfPage(612, 792, 50, 40, 36, 36, 36, 36, PdfMeasurement.MU_POINTS);
		page.addHeaderImage(logo.getPath(), PdfPage.HP_LEFT | PdfPage.VP_TOP, false);
		page.addFooterText("FooterText", f, PdfPage.HP_RIGHT | PdfPage.VP_BOTTOM, false);
		page.addFooterText("Boxed", f, new PdfRect(0, 0, 100, 45), 1, 0, PdfPage.HP_LEFT | PdfPage.VP_BOTTOM, false);
		page.addWatermarkText("Mark", PdfFont.create("Helvetica", 40, 0), PdfPage.HP_MIDDLE | PdfPage.VP_CENTRE, 90.0, true);
		page.addWatermarkImage(logo.getPath(), PdfPage.HP_RIGHT | PdfPage.VP_TOP, 0, false);
		doc.add(page);
		// Added to the document after the page, and still expected in the saved output.
		doc.addHeaderText("DocHeader", f, PdfPage.HP_LEFT | PdfPage.VP_TOP, false, "ALL");
		String s = save(doc);
		// 30 0 0 20 36 736: the header logo at the left margin, with y = 792 - 36 - 20.
		assertTrue(s, s.contains("30002036736/"));
		// 30 0 0 20 582 772: the watermark logo flush with the top right corner, 612 - 30 and 792
		// - 20, ignoring the margins.
		assertTrue(s, s.contains("300020582772/"));
		// Helvetica widths of "FooterText" sum to 4835, which is 48.35 pt at size 10, so x = 612 -
		// 36 - 48.35 = 527.65.
		assertTrue(s, s.contains("527.65 38.33333  (FooterText)"));
		assertTrue(s, s.contains("(DocHeader)"));
		// a footer box taller than the footer (40) is cut to it, and its text starts below the footer's top
		assertTrue(s, s.contains(" 36 66  (Boxed)"));
		// the watermark's angle turns its text
		assertTrue(s, Pattern.compile("0 1 -1 0 [-\\d. ]+  \\(Mark\\)").matcher(s).find());
	}

	@Test
	public void pdfFromGhostscriptKeepsItsContentAndGetsNewText() throws Exception {
		File ps = tmp.newFile("in.ps"), pdf = tmp.newFile("in.pdf");
		Files.write(ps.toPath(), ("%!PS\n/Helvetica findfont 20 scalefont setfont\n72 700 moveto (OldContent) show\n"
				+ "showpage\n").getBytes(StandardCharsets.ISO_8859_1));
		// ghostscript converts the PostScript to PDF and must exit with 0.
		Process p = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite",
				"-sOutputFile=" + pdf.getPath(), ps.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		PdfDocument doc = new PdfDocument();
		doc.load(pdf.getPath());
		PdfPage page = doc.getPage(1);
		// Text is added to a page of the loaded document in place.
		page.writeText("NewText", PdfFont.create("Helvetica", 14, 0), 72.0, 150.0);
		String s = save(doc);
		assertTrue(s, s.contains("(OldContent)"));
		// 678 = 842 - 150 - 14, since the page ghostscript wrote is 842 pt tall.
		assertTrue(s, s.contains("72 678  (NewText)"));
		// The page's Contents becomes an array of four stream references, and the original content
		// survives, as the OldContent check shows.
		Matcher m = Pattern.compile("Contents\\[( \\d+ 0){4}\\]").matcher(s);
		assertTrue(s, m.find());
	}
}
