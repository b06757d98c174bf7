/*
 * Drives PdfPrinter end to end by running the gs command to turn a short PostScript program into a
 * three-page PDF, loading it and printing it. The printer writes each job as a PostScript file,
 * which the tests check by counting its page markers and by rasterising one page back through gs.
 * The handlers installed by printer() append to the three per-test lists, and the tests compare
 * those lists with the expected events, pages and orientation. setUp must run before any print so
 * that pdfone.print.dir points at the fresh folder where job1.ps is looked for.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Prints a 3-page PDF made by ghostscript to the PostScript stand-in printer
 * (stubs/com/brinemex/pdfone/print, registered in src/test/resources), which
 * writes each job to jobN.ps in the folder named by pdfone.print.dir.
 */
public class PdfPrinterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File out;
	private final List<String> printEvents = new ArrayList<String>();
	private final List<Integer> pagesDrawn = new ArrayList<Integer>();
	private final List<Boolean> landscape = new ArrayList<Boolean>();

	/**
	 * Output is merged and drained before waiting, so a process that writes a lot cannot stall on
	 * a full pipe; a nonzero exit code fails the test.
	 */
	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	/** Three letter pages, each with a square of its own colour: red, green, blue. */
	private File pdf() throws Exception {
		// The program sets a 612x792 page and, for each RGB triple, fills a 300-point square at
		// (100,300) and ends the page.
		File ps = tmp.newFile("in.ps"), pdf = new File(tmp.getRoot(), "in.pdf");
		Files.write(ps.toPath(), ("<< /PageSize [612 792] >> setpagedevice\n"
				+ "[[1 0 0] [0 1 0] [0 0 1]] { aload pop setrgbcolor 100 300 300 300 rectfill showpage } forall\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		run("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite", "-sOutputFile=" + pdf, ps.getPath());
		return pdf;
	}

	@Before
	public void setUp() throws Exception {
		out = tmp.newFolder("printer");
		// The property is global, but each test points it at its own new temporary folder.
		System.setProperty("pdfone.print.dir", out.getPath());
	}

	private PdfPrinter printer() {
		PdfPrinter printer = new PdfPrinter();
		printer.setPdfPrintHandler(new PdfPrintHandler() {
			public void beforePrinting(PdfPrinter p) {
				printEvents.add("before");
			}

			public void afterPrinting(PdfPrinter p) {
				printEvents.add("after");
			}
		});
		printer.setPrintPageHandler(new PdfPrintPageHandler() {
			// Returning false lets every page through.
			public boolean cancelPrinting(int pageIndex, int pageCount) {
				return false;
			}

			// A page number is appended only when it differs from the last entry, so repeated
			// calls for the same page collapse into one entry; landscape still records every call.
			public void beforePrintingOnGraphics(Graphics2D g, int pageNum, PdfPage page) {
				// the JDK draws each page twice; the page is counted once
				if (pagesDrawn.isEmpty() || pagesDrawn.get(pagesDrawn.size() - 1) != pageNum)
					pagesDrawn.add(pageNum);
				// A zero x scale in the device transform means the drawing is turned a quarter
				// turn, which the test counts as landscape.
				landscape.add(g.getTransform().getScaleX() == 0);
			}

			public void printingOnGraphics(int pageIndex, int pageCount) {
			}

			public void afterPrintingOnGraphics(Graphics2D g, int pageNum, PdfPage page) {
			}
		});
		return printer;
	}

	/**
	 * Counts the "%%Page:" comment lines, one per page in the job.
	 */
	private static int pageCount(File ps) throws Exception {
		int n = 0;
		for (String line : Files.readAllLines(ps.toPath(), StandardCharsets.ISO_8859_1))
			if (line.startsWith("%%Page:"))
				n++;
		return n;
	}

	@Test
	public void printsEachPageAndTellsTheHandlers() throws Exception {
		PdfPrinter printer = printer();
		assertEquals("Postscript output", printer.getSelectedPrinterName());
		printer.loadDocument(pdf());
		printer.print("ALL", 1); // the page range pattern is hidden: only ALL is understood
		File ps = new File(out, "job1.ps");
		assertEquals(3, pageCount(ps));
		assertEquals(List.of("before", "after"), printEvents);
		// One entry per page, in document order, despite the double drawing.
		assertEquals(List.of(1, 2, 3), pagesDrawn);
		// the second page, rendered by ghostscript, shows its green square
		File png = new File(tmp.getRoot(), "page.png");
		run("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=png16m", "-r36", "-dFirstPage=2", "-dLastPage=2",
				"-sOutputFile=" + png, ps.getPath());
		// At 36 dpi, half of 72, the pixel (125,220) lies at (250,440) points from the top left,
		// which is 352 points up from the bottom of a 792-point page and so inside the square
		// spanning 100–400 by 300–600.
		assertEquals(Color.GREEN, new Color(ImageIO.read(png).getRGB(125, 220)));
	}

	@Test
	public void oddPagesReversedInLandscape() throws Exception {
		PdfPrinter printer = printer();
		printer.loadDocument(pdf());
		printer.setSubset(PdfPrinter.SUBSET_ODD_ONLY);
		printer.setReverse(true);
		printer.autoRotateandCenter(false);
		printer.setOrientation(PdfPrinter.Orientation_LANDSCAPE);
		printer.print("ALL", 1);
		assertEquals(2, pageCount(new File(out, "job1.ps")));
		// The odd pages are 1 and 3, and reversing them prints 3 first.
		assertEquals(List.of(3, 1), pagesDrawn);
		// Two pages, each drawn twice, give four rotated draws.
		assertArrayEquals(new Boolean[] { true, true, true, true }, landscape.toArray());
	}

	@Test(expected = PdfException.class)
	public void fileThatIsNotAPdfEndsInPdfException() throws Exception {
		File f = tmp.newFile("note.pdf");
		Files.write(f.toPath(), "just some text".getBytes(StandardCharsets.ISO_8859_1));
		// The content, not the .pdf extension, decides: plain text must make the load throw
		// PdfException.
		printer().loadDocument(f);
	}
}
