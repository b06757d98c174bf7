/*
 * Makes a transparent component with a hand cursor for one link and places it over the page. The
 * placement comes from the annotation's rectangle, the page's crop offsets, the panel's zoom and
 * the sum of page and view rotation. A click dispatches on the action type. Go-to and named
 * actions record the view before moving and again in a later event, while URI actions only open
 * the address. Any exception during an action goes to the viewer's render error handler.
 */
package com.brinemex.pdfone;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * <p><code>LinkAnnotationView</code> is the area of a link annotation over
 * a page of the viewer; a click on it performs the link's action.</p>
 * Internal use.
 */
 // Internal use.
class LinkAnnotationView extends JComponent {

	private static final long serialVersionUID = 1L;

	private PdfViewer viewer;
	private PdfLinkAnnot annot;
	private PdfPage page;

	public LinkAnnotationView(PdfViewer viewer, PageViewPanel pagePanel, PdfLinkAnnot annot)
	throws java.io.IOException, PdfException
	{
		this.viewer = viewer;
		this.annot = annot;
		// The page is looked up once; resetBounds uses its crop offsets and rotation.
		this.page = pagePanel.document.getPage(pagePanel.pageNum);
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				performAction();
			}
		});
		resetBounds(pagePanel.getZoom(), pagePanel.getRotation(), pagePanel.getSize());
	}

	/**
	 * Places the link over the page drawn at the zoom (pixels per point) and
	 * turned clockwise by the rotation, in a page panel of the size.
	 */
	void resetBounds(double zoom, int rotation, Dimension size) {
		PdfRect rect = annot.annotRect;
		// Zero-size bounds leave the link with no area, so it cannot be clicked.
		if (rect == null) {
			setBounds(0, 0, 0, 0);
			return;
		}
		// the link on the unturned page, in pixels from its top left corner
		int x = (int) Math.round((rect.x - page.pageCropLeft) * zoom);
		int y = (int) Math.round((rect.y - page.pageCropTop) * zoom);
		int w = (int) Math.round(rect.width * zoom);
		int h = (int) Math.round(rect.height * zoom);
		// The double modulo folds any sum into 0..359. Page rotation 270 plus view rotation 180
		// gives 450, which becomes 90; a sum of -90 gives -90 % 360 = -90, and adding 360 and
		// taking the modulo again gives 270.
		int turn = ((page.rotation + rotation) % 360 + 360) % 360;
		int pageWidth = size.width, pageHeight = size.height;
		// For quarter turns the panel's sides are swapped back to those of the unturned page,
		// which the formulas below use.
		if (turn == 90 || turn == 270) {
			pageWidth = size.height;
			pageHeight = size.width;
		}
		// Take a quarter turn with an unturned page height of 800 and a link at x 100, y 50, w
		// 200, h 20. It lands at x 800-50-20=730, y 100, with width 20 and height 200.
		if (turn == 90)
			setBounds(pageHeight - y - h, x, h, w);
		else if (turn == 180)
			setBounds(pageWidth - x - w, pageHeight - y - h, w, h);
		else if (turn == 270)
			setBounds(y, pageWidth - x - w, h, w);
		else
			setBounds(x, y, w, h);
	}

	private void performAction() {
		PdfAction action = annot.action;
		if (action == null)
			return;
		try {
			switch (action.getActionType()) {
			// go-to action
			case 1:
				PdfGotoAction gotoAct = (PdfGotoAction) action;
				// A page number of 0 or less ends the click without touching the history.
				if (gotoAct.getPageNo() <= 0)
					return;
				// The view before the jump is recorded with false here; addViewLater records the
				// view after it with true.
				viewer.addCurrentViewToHistoryManager(false);
				gotoDestination(gotoAct);
				addViewLater();
				break;
			// URI action
			case 3:
				UrlOpener.openURL(((PdfURIAction) action).getUri());
				break;
			// named action
			case 13:
				viewer.addCurrentViewToHistoryManager(false);
				// Only codes 5 to 8 move; any other named action still records the view twice
				// without moving.
				switch (((PdfNamedAction) action).getNamedAction()) {
				case 5:
					viewer.nextPage();
					break;
				case 6:
					viewer.previousPage();
					break;
				case 7:
					viewer.firstPage();
					break;
				case 8:
					viewer.lastPage();
					break;
				}
				addViewLater();
				break;
			}
		} catch (Exception e) {
			viewer.sendErrorToRenderErrorHandler(e);
		}
	}

	private void gotoDestination(PdfGotoAction gotoAct) {
		int pageNum = gotoAct.getPageNo();
		// Types 0 and 1 pass the position as y, and 2 and 3 pass it as x; the cast to int drops
		// any fraction.
		switch (gotoAct.getDestinationType()) {
		case 0:
		case 1:
			viewer.setCurrentPage(pageNum, gotoAct.getDestinationType(), new Point(0, (int) gotoAct.getPos()));
			break;
		case 2:
		case 3:
			viewer.setCurrentPage(pageNum, gotoAct.getDestinationType(), new Point((int) gotoAct.getPos(), 0));
			break;
		case 4:
		case 5:
			viewer.setCurrentPage(pageNum, gotoAct.getDestinationType());
			break;
		case 6:
			viewer.setCurrentPage(pageNum, gotoAct.getRect().getRectangle2D());
			break;
		case 7:
			viewer.setCurrentPage(pageNum, new Point((int) gotoAct.getLeft(), (int) gotoAct.getTop()),
					gotoAct.getZoom() > 0 ? gotoAct.getZoom() : viewer.getZoom());
			break;
		default:
			// Other destination types only go to the page.
			viewer.setCurrentPage(pageNum);
		}
	}

	private void addViewLater() {
		// invokeLater runs after events already queued, such as any posted by the page change.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				viewer.addCurrentViewToHistoryManager(true);
			}
		});
	}
}
