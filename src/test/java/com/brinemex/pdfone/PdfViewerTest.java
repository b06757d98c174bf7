/*
 * Writes a four-page PDF object by object with a computed xref table, loads it into a PdfViewer
 * sized 800x600, and checks page navigation, zoom, rotation, page layouts, outline and link jumps,
 * history, and how render errors are reported. Every viewer call goes through onEdt, which runs
 * the job with invokeAndWait and rethrows its cause, so a failed assertion inside a lambda fails
 * the test. Colours are read by painting a single PageViewPanel into a BufferedImage. The handler
 * installed in setUp collects render errors from any thread in the synchronized errors list.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Shows a 4-page PDF written by hand (a coloured square on each page, an
 * outline, page 2 optionally damaged) in a PdfViewer laid out and painted
 * into an image, with no display. All is done on the event thread, as Swing
 * wants.
 */
public class PdfViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Color[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA };

	private PdfViewer viewer;
	private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

	private interface Job {
		void run() throws Exception;
	}

	/** Runs the job on the event thread; its failure fails the test. */
	private static void onEdt(final Job job) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						job.run();
					} catch (Exception e) {
						// Runnable.run cannot throw checked exceptions, so they are wrapped here.
						throw new RuntimeException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Unwrapping means the test sees the AssertionError or RuntimeException from the job,
			// not invokeAndWait's wrapper.
			throw e.getCause();
		}
	}

	/** Four 300x400 pages, a square of the page's colour at (50,50)-(250,250), an outline item per page. */
	private File pdf(boolean damagedPage2) throws Exception {
		// Object numbers are list position plus one: catalog 1, page tree 2, outline root 3, page
		// i at 4+2i with its content at 5+2i, and outline items at 12 to 15.
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R /Outlines 3 0 R >>");
		objs.add("<< /Type /Pages /Kids [4 0 R 6 0 R 8 0 R 10 0 R] /Count 4 >>");
		objs.add("<< /Type /Outlines /First 12 0 R /Last 15 0 R /Count 4 >>");
		for (int i = 0; i < 4; i++) {
			float[] c = COLORS[i].getRGBColorComponents(null);
			// Fills a 200x200 rectangle from (50,150) in PDF coordinates, which is
			// (50,50)-(250,250) measured from the top of a 400-point page.
			String data = c[0] + " " + c[1] + " " + c[2] + " rg 50 150 200 200 re f";
			if (damagedPage2 && i == 1)
				data = "not flate data, a damaged page";
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents " + (5 + 2 * i) + " 0 R >>");
			// The string length equals the byte count because every character is written as one
			// ISO-8859-1 byte.
			objs.add("<< /Length " + data.length() + (damagedPage2 && i == 1 ? " /Filter /FlateDecode" : "")
					+ " >>\nstream\n" + data + "\nendstream");
		}
		for (int i = 0; i < 4; i++)
			objs.add("<< /Title (Item " + (i + 1) + ") /Parent 3 0 R" + (i > 0 ? " /Prev " + (11 + i) + " 0 R" : "")
					+ (i < 3 ? " /Next " + (13 + i) + " 0 R" : "") + " /Dest [" + (4 + 2 * i) + " 0 R /Fit] >>");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			// Each entry records the object's byte offset before the object is written; every
			// entry is exactly 20 bytes, as the xref format requires.
			xref.append(String.format("%010d 00000 n \n", o.size()));
			o.write(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// The xref table starts right after the last object, and startxref points there.
		int start = o.size();
		o.write((xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		File f = tmp.newFile();
		Files.write(f.toPath(), o.toByteArray());
		return f;
	}

	@Before
	public void setUp() throws Throwable {
		onEdt(() -> {
			viewer = new PdfViewer();
			viewer.setSize(800, 600);
			viewer.setRenderErrorHandler(new PdfRenderErrorHandler() {
				public void onRenderError(Object sender, Throwable t) {
					errors.add(t);
				}
			});
		});
	}

	/** Loads the PDF; the viewer shows it once the event thread is through with the load. */
	private void show(boolean damaged) throws Throwable {
		File f = pdf(damaged);
		// The separate invokeAndWait calls let anything the load posts to the event queue run
		// before layout and fit-page.
		onEdt(() -> viewer.loadDocument(f));
		onEdt(() -> {
			viewer.doLayout();
			viewer.setPageView(PdfViewer.PAGEVIEW_FIT_PAGE);
		});
	}

	private PageViewPanel panel(int page) {
		// Panels are indexed from 0, pages from 1.
		return (PageViewPanel) ((List) viewer.pageList).get(page - 1);
	}

	/** The colour at the middle of the page's square, painted by the page's own panel. */
	private Color squareColor(int page) {
		PageViewPanel p = panel(page);
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		p.paint(g);
		g.dispose();
		// On a 300x400 page, the half width and 3/8 height land at (150,150), the centre of the
		// square that spans 50 to 250 each way.
		return new Color(img.getRGB(p.getWidth() / 2, p.getHeight() * 3 / 8));
	}

	@Test
	public void showsAndMovesThroughThePages() throws Throwable {
		show(false);
		onEdt(() -> {
			assertEquals(1, viewer.getCurrentPage());
			assertEquals(Color.RED, squareColor(1));
			viewer.nextPage();
			assertEquals(2, viewer.getCurrentPage());
			viewer.lastPage();
			viewer.updateCurrentlyShowingPageNumber(); // as the scroll position change does
			assertEquals(4, viewer.getCurrentPage());
			viewer.previousPage();
			assertEquals(3, viewer.getCurrentPage());
			viewer.firstPage();
			assertEquals(1, viewer.getCurrentPage());
			viewer.setCurrentPage(3);
			assertEquals(3, viewer.getCurrentPage());
			assertEquals(Color.BLUE, squareColor(3));
		});
		assertTrue(errors.isEmpty());
	}

	@Test
	public void zoomAndRotationResizeThePages() throws Throwable {
		show(false);
		onEdt(() -> {
			viewer.setZoom(100);
			int w = panel(1).getPreferredSize().width, h = panel(1).getPreferredSize().height;
			assertEquals(534, h); // 400 points at 96 dpi
			viewer.setZoom(50);
			// Halving the zoom halves the panel width.
			assertEquals(w / 2, panel(1).getPreferredSize().width);
			viewer.setRotationAngle(90);
			// A quarter turn swaps the sides, so at 50% the width becomes half the unrotated
			// height.
			assertEquals(h / 2, panel(1).getPreferredSize().width);
			viewer.setRotationAngle(0);
			viewer.setPageView(PdfViewer.PAGEVIEW_FIT_WIDTH);
			// Fit-width stretches a page that is 400 pixels wide at 100% across the roughly
			// 800-pixel view.
			assertTrue(viewer.getZoom() > 150);
			viewer.setZoom(10);
			viewer.zoomOut(); // below one step: stays
			// From 10%, a further zoom step is refused and the zoom keeps its value.
			assertEquals(10, viewer.getZoom(), 0);
		});
	}

	@Test
	public void sideBySideShowsTheCurrentPair() throws Throwable {
		show(false);
		onEdt(() -> {
			viewer.setCurrentPage(3);
			viewer.setPageLayout(PdfViewer.LAYOUT_SIDE_BY_SIDE);
			// Side by side shows pages in pairs 1–2 and 3–4, so with page 3 current only the
			// second pair is visible.
			assertFalse(panel(2).isVisible());
			assertTrue(panel(3).isVisible() && panel(4).isVisible());
			assertTrue(panel(3).getX() < panel(4).getX());
			viewer.previousPage();
			// Going back from the 3–4 pair jumps a whole pair, to page 1.
			assertEquals(1, viewer.getCurrentPage());
			assertTrue(panel(2).isVisible() && !panel(3).isVisible());
			// one row of pages: scrolled sideways to page 3, it becomes the current page
			viewer.setPageLayout(PdfViewer.LAYOUT_HORIZONTAL);
			((JViewport) viewer.viewPanel).setViewPosition(new Point(panel(3).getX(), 0));
			viewer.updateCurrentlyShowingPageNumber();
			assertEquals(3, viewer.getCurrentPage());
		});
	}

	@Test
	public void outlineClickMovesTheViewerAndHistoryGoesBack() throws Throwable {
		show(false);
		// an outline item's /Dest keys are hidden strings; the click is tried with a go-to action
		onEdt(() -> {
			// The third bookmark gets a go-to-page-3 action, and refresh makes the viewer pick it
			// up.
			viewer.getDocument().getFirstBookmark().getNext().getNext().addToActionList(new PdfGotoAction(3));
			viewer.refresh();
		});
		onEdt(() -> {
			PdfOutlineViewer outline = new PdfOutlineViewer();
			outline.setPdfViewer(viewer);
			outline.loadBookmarks();
			assertTrue(outline.hasBookmarks());
			JTree tree = (JTree) ((javax.swing.JScrollPane) outline.getComponent(0)).getViewport().getView();
			assertEquals(4, tree.getRowCount());
			// Row 2 is the third item, "Item 3".
			tree.setSelectionRow(2);
			outline.mouseClicked(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			assertEquals(3, viewer.getCurrentPage());
		});
		onEdt(() -> {
			// History goes back to page 1, where the viewer was before the outline jump, and
			// forward returns to page 3.
			viewer.goBack();
			assertEquals(1, viewer.getCurrentPage());
			viewer.goForward();
			assertEquals(3, viewer.getCurrentPage());
		});
	}

	@Test
	public void linkOnThePageMovesTheViewer() throws Throwable {
		show(false);
		onEdt(() -> {
			// The link covers page 1's square and targets page 4.
			viewer.getDocument().getPage(1).addAnnotation(new PdfLinkAnnot(new PdfRect(50, 50, 200, 200), new PdfGotoAction(4)));
			viewer.refresh();
			squareColor(1); // painting the page places its links
			// The link view is the panel's first child component.
			Component link = panel(1).getComponent(0);
			assertTrue(link instanceof LinkAnnotationView);
			assertTrue(link.getWidth() > 0 && link.getHeight() > 0);
			link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			assertEquals(4, viewer.getCurrentPage());
		});
	}

	@Test
	public void damagedPageGoesToTheErrorHandlerAndTheOthersShow() throws Throwable {
		show(true);
		onEdt(() -> {
			assertEquals(Color.RED, squareColor(1));
			// The damaged page paints white where its square would have been.
			assertEquals(Color.WHITE, squareColor(2));
			assertEquals(Color.BLUE, squareColor(3));
		});
		assertFalse(errors.isEmpty()); // told once by each renderer that met it
		for (Throwable t : errors)
			assertTrue(t instanceof PdfException);
	}
}
