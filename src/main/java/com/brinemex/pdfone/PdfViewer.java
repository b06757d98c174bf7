/*
 * Shows a PDF document as a column, row or grid of page panels in a scroll pane, with a tool bar
 * that calls the same navigation, zoom, dpi and rotation methods an application calls. Loading
 * goes through setDocument to refresh, which builds one PageViewPanel per page; computeLayout then
 * places the panels in rows and fills pageBounds and the row arrays that all navigation, scrolling
 * and fit code reads, so it must run again after any change of pages, zoom, dpi, rotation, layout
 * or gaps. Moves made by the code set navigating and switch off the scroll model's value changes,
 * so the viewport listener does not take the page from them. Each newly shown page queues itself
 * and the next page: a daemon thread takes page numbers from renderRequests and hands
 * PageRenderJobs to a thread pool that renders into pageObjectsCache.
 */
package com.brinemex.pdfone;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Swing component that shows the pages of a PDF document, with a tool bar
 * to move through the pages, zoom, rotate and print them.
 * <p>
 * Create it with <code>new PdfViewer()</code>, add it to a window and give it
 * a document with <code>loadDocument(..)</code> or
 * <code>setDocument(PdfDocument)</code>.
 */
public class PdfViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Page layout: one page at a time. */
	public static final int LAYOUT_SINGLE_PAGE = 1;
	/** Page layout: the pages one below the other. */
	public static final int LAYOUT_CONTINUOUS = 2;
	/** Page layout: two pages side by side at a time. */
	public static final int LAYOUT_SIDE_BY_SIDE = 3;
	/** Page layout: the pages two by two, one pair below the other. */
	public static final int LAYOUT_SIDE_BY_SIDE_CONTINUOUS = 4;
	/** Page layout: all the pages in one row. */
	public static final int LAYOUT_HORIZONTAL = 5;
	/** Page layout: the pages in rows of <code>pageColumnsCustomCount</code> pages. */
	public static final int LAYOUT_CUSTOM_COLUMNS = 6;

	/** Page view: the zoom set by <code>setZoom</code>. */
	public static final int PAGEVIEW_ZOOM = 0;
	/** Page view: the zoom follows the viewer's size so that a whole page shows. */
	public static final int PAGEVIEW_FIT_PAGE = 1;
	/** Page view: the zoom follows the viewer's width so that the page width shows. */
	public static final int PAGEVIEW_FIT_WIDTH = 2;

	/** Zoom mode, applied when a document is shown: 100 percent. */
	public static final int ZOOMMODE_ACTUAL_SIZE = 1;
	/** Zoom mode, applied when a document is shown: fit page. */
	public static final int ZOOMMODE_FIT_PAGE = 2;
	/** Zoom mode, applied when a document is shown: fit width. */
	public static final int ZOOMMODE_FIT_WIDTH = 3;

	/** Zoom level: zoom in and zoom out change the zoom by 10 percent. */
	public static final int ZOOMLEVEL_STEP_10 = 20;
	/** Zoom level: zoom in and zoom out change the zoom by 25 percent. */
	public static final int ZOOMLEVEL_STEP_25 = 21;
	/** Zoom level: zoom in and zoom out change the zoom by 50 percent. */
	public static final int ZOOMLEVEL_STEP_50 = 22;

	/** Zoom percents offered by the tool bar: 50, 100, 200. */
	public static final int ZOOMPERCENT_SHORT_LIST = 30;
	/** Zoom percents offered by the tool bar: 25 to 400. */
	public static final int ZOOMPERCENT_STANDARD_LIST = 31;
	/** Zoom percents offered by the tool bar: 10 to 1600. */
	public static final int ZOOMPERCENT_LONG_LIST = 32;

	/**
	 * Pixels left around and between pages when gaps are on; also the margin by which a page or
	 * row must show before it counts as the current one.
	 */
	private static final int PAGE_GAP = 10;
	/**
	 * changeZoom clamps every zoom, in percent, to the range from MIN_ZOOM to MAX_ZOOM.
	 */
	private static final double MIN_ZOOM = 1;
	private static final double MAX_ZOOM = 6400;

	//--Read by the panels, the scroll model and the renderers
	PdfDocument document;
	/**
	 * Set true by closeDocument before the document is dropped, and false again when refresh
	 * builds new pages.
	 */
	boolean renderingCancelled;
	/**
	 * Keyed by Integer page number; synchronized because render jobs fill it on pool threads while
	 * prerender and the scheduler thread check it.
	 */
	Map pageObjectsCache = Collections.synchronizedMap(new LruCache());
	JComponent pagesPanel;
	/**
	 * Holds the scroll pane's JViewport; the code casts it back wherever it needs the view
	 * position or extent.
	 */
	JComponent viewPanel;
	/**
	 * One entry per page in page order, so page n is at index n - 1; an entry is null when its
	 * panel could not be built, and the code indexes it through a List cast.
	 */
	Collection pageList = new ArrayList();
	int layoutMode = LAYOUT_CONTINUOUS;
	/**
	 * 1-based and kept within 1 to pageList.size() while pages exist; 0 when there are none.
	 */
	int currentPage;
	BookmarkTreeBuilder pdfViewerBookmarks;
	/**
	 * Set before each load, to an empty string when no password is given.
	 */
	String internalPassword;
	// one page is rendered at a time: the renderers share the document's objects
	final Object renderLock = new Object();

	//--Settings
	private double zoom = 100;
	/**
	 * At 100 percent a point is drawn as dpi/72 pixels, so 96 gives 1.33 pixels per point.
	 */
	private int dpi = 96;
	/**
	 * Always 0, 90, 180 or 270 once setRotationAngle has normalized it.
	 */
	private int rotationAngle;
	private int pageView = PAGEVIEW_ZOOM;
	/**
	 * Read only by refresh, which turns it into a page view each time a document is shown.
	 */
	private int zoomMode = ZOOMMODE_ACTUAL_SIZE;
	private int zoomLevel = ZOOMLEVEL_STEP_25;
	private int zoomPercent = ZOOMPERCENT_STANDARD_LIST;
	private int pageColumnsCustomCount = 3;
	private boolean showPageNumberLabelOnScrolling = true;
	private boolean showPagePreviewOnScrolling;
	private boolean showCoverPageDuringSideBySide;
	private boolean showGapsBetweenPages = true;
	private boolean showPageBordersWhenNoPageGaps = true;
	private boolean pageDrawingSuppressed;
	private boolean showPercents = true;
	private boolean showZoomDialog = true;
	private boolean dpiPopupEnabled = true;
	/**
	 * These two flags only show or hide the back and forward buttons; goBack and goForward work
	 * either way.
	 */
	private boolean historicalBack = true;
	private boolean historicalForward = true;
	private boolean pageScrollerEnabled = true;
	private boolean printingEnabled = true;
	private boolean toolbarVisible = true;

	//--Handlers
	private PdfRenderErrorHandler renderErrorHandler;
	private PdfViewerChangeHandler viewerChangeHandler;
	private PdfViewerPageHandler viewerPageHandler;
	private ViewerPasswordHandler passwordHandler;
	private ViewerDocumentListener documentListener;

	//--Internal state
	private boolean ownsDocument;
	/**
	 * Created on the first print of a document, kept between prints and dropped by closeDocument.
	 */
	private PdfPrinter printer;
	private JScrollPane scrollPane;
	private PageScrollModel scrollModel;
	private NavigationHistory history = new NavigationHistory();
	private ThreadPool threadPool;
	/**
	 * FIFO of Integer page numbers waiting to be rendered; its monitor also guards each change of
	 * document, so the scheduler reads the queue and the document together.
	 */
	private final LinkedList renderRequests = new LinkedList();
	/**
	 * Started on the first prerender as a daemon thread, so it does not keep the JVM running, and
	 * reused for every later document.
	 */
	private Thread renderScheduler;
	/**
	 * True while the code moves or lays out the view; updateCurrentlyShowingPageNumber then leaves
	 * currentPage alone, as the code has already set it.
	 */
	private boolean navigating;
	private int scrolledY; // the last position scrollTo() set
	/**
	 * The page last reported to the change handler and prerendered; refresh and closeDocument
	 * reset it to 0 so the next shown page is reported even with the same number.
	 */
	private int reportedPage;

	//--Page positions, computed by computeLayout()
	private Rectangle[] pageBounds = new Rectangle[0];
	/**
	 * Indexed by page - 1; holds row numbers from 0.
	 */
	private int[] rowOfPage = new int[0];
	/**
	 * rowFirstPage holds the 1-based number of the first page in each row; rowTop and rowBottom
	 * give each row's y range in pagesPanel, gaps excluded.
	 */
	private int[] rowFirstPage = new int[0];
	private int[] rowTop = new int[0];
	private int[] rowBottom = new int[0];
	/**
	 * Number of rows that computeLayout found; 0 when there are no pages.
	 */
	private int rowCount;

	//--Tool bar
	private JToolBar toolBar;
	private JButton firstButton, previousButton, nextButton, lastButton;
	private JButton backButton, forwardButton;
	private JButton zoomOutButton, zoomInButton, zoomDialogButton;
	private JButton rotateButton, printButton;
	private JTextField pageField;
	private JLabel pageCountLabel;
	private JComboBox zoomBox, dpiBox;
	/**
	 * True while the code itself changes the tool bar's fields, so ToolBarHandler ignores the
	 * events those changes fire.
	 */
	private boolean updatingToolBar;

	/**
	 * Creates a viewer with no document.
	 */
	public PdfViewer() {
		super(new BorderLayout());
		passwordHandler = new ViewerPasswordHandler(this);
		documentListener = new ViewerDocumentListener(this);

		// A null-layout panel that places the page panels itself; it is the view the scroll pane
		// moves.
		pagesPanel = new PagesPanel();
		scrollPane = new JScrollPane(pagesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(640, 480));
		JViewport viewport = scrollPane.getViewport();
		viewPanel = viewport;
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		// The vertical bar uses PageScrollModel, built with this viewer, in place of its default
		// model; layoutPages and scrollTo switch its value changes off while they move the view.
		scrollModel = new PageScrollModel(this, bar, 0, 0, 0, 0);
		bar.setModel(scrollModel);
		bar.setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		// Every view move, by the user or the code, updates the current page and tells the change
		// handler; for moves by the code the page update returns at once because navigating is
		// set.
		viewport.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateCurrentlyShowingPageNumber();
				notifyViewChange();
			}
		});
		// A resize refits the zoom in the fit views and re-snaps the one-row layouts.
		viewport.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				viewportResized();
			}
		});
		add(scrollPane, BorderLayout.CENTER);
		createToolBar();
		add(toolBar, BorderLayout.NORTH);

		// The pool for page render jobs, created with 2 and allowed to take requests at once.
		threadPool = new ThreadPool(2);
		threadPool.setCanProcessRequests(true);
	}

	//////////////////////////////////////////////////////////////////////
	// Document

	/**
	 * Loads and shows the PDF document in the file.
	 */
	public void loadDocument(String filePath) throws IOException, PdfException {
		loadDocument(filePath, null);
	}

	/**
	 * Loads and shows the PDF document in the file, opening it with the
	 * password when it is encrypted.
	 */
	public synchronized void loadDocument(String filePath, String password) throws IOException, PdfException {
		// A null password becomes an empty string; the password handler is set before load so it
		// is in place while the document is opened. The other load overloads take the same steps.
		internalPassword = password != null ? password : "";
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(filePath);
		setLoadedDocument(pd);
	}

	/**
	 * Loads and shows the PDF document in the file.
	 */
	public void loadDocument(File file) throws IOException, PdfException {
		loadDocument(file, null);
	}

	/**
	 * Loads and shows the PDF document in the file, opening it with the
	 * password when it is encrypted.
	 */
	public synchronized void loadDocument(File file, String password) throws IOException, PdfException {
		internalPassword = password != null ? password : "";
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(file);
		setLoadedDocument(pd);
	}

	/**
	 * Loads and shows the PDF document held in the bytes.
	 */
	public synchronized void loadDocument(byte[] bytes, String password) throws IOException, PdfException {
		internalPassword = password != null ? password : "";
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(bytes);
		setLoadedDocument(pd);
	}

	private void setLoadedDocument(PdfDocument pd) throws IOException, PdfException {
		// The old document goes first, closed only if the viewer loaded it; ownsDocument is set
		// after setDocument because closeDocument clears it.
		closeDocument();
		setDocument(pd);
		ownsDocument = true;
	}

	/**
	 * Returns the document shown by the viewer, or null.
	 */
	public PdfDocument getDocument() {
		return document;
	}

	/**
	 * Shows the document. The viewer supplies its password when the
	 * document is loaded later and shows the document again whenever it
	 * is loaded.
	 */
	public void setDocument(PdfDocument d) {
		// Giving the same document again does nothing, so it is not closed and shown again.
		if (d == document)
			return;
		if (document != null) {
			try {
				// Errors from closing go to the render error handler instead of being thrown, so
				// the new document is still shown.
				closeDocument();
			} catch (Exception e) {
				sendErrorToRenderErrorHandler(e);
			}
		}
		// Assigned under the renderRequests lock so the scheduler thread reads either the old or
		// the new document together with the queue.
		synchronized (renderRequests) {
			document = d;
		}
		if (d == null)
			return;
		d.setOnPasswordHandler(passwordHandler);
		d.addPdfDocumentChangeHandler(documentListener);
		// A document not loaded yet gets the password handler and the change listener now; its
		// pages are built only when refresh runs later.
		if (d.isLoaded())
			refresh();
	}

	/**
	 * Shows the pages of the document again from the first page, with the
	 * zoom mode's zoom.
	 */
	public void refresh() {
		// Queued and running renders, the old panels and the history go first, so nothing from the
		// previous pages remains.
		stopRendering();
		removePages();
		history.clear();
		// With no loaded document the viewer lays out an empty panel and shows page 0.
		if (document == null || !document.isLoaded()) {
			currentPage = 0;
			layoutPages();
			updateToolBar();
			return;
		}
		renderingCancelled = false;
		int count = document.getPageCount();
		for (int i = 1; i <= count; i++) {
			PageViewPanel panel = null;
			try {
				// A page whose panel cannot be built is reported and stored as null, keeping page
				// n at index n - 1; the layout gives it a 612 by 792 point size.
				panel = new PageViewPanel(i, this);
				pagesPanel.add(panel);
			} catch (Exception e) {
				sendErrorToRenderErrorHandler(e);
			}
			pageList.add(panel);
		}
		try {
			// A failure to read the bookmarks is reported and leaves pdfViewerBookmarks null
			// without stopping the display.
			pdfViewerBookmarks = new BookmarkTreeBuilder(document);
		} catch (Exception e) {
			pdfViewerBookmarks = null;
			sendErrorToRenderErrorHandler(e);
		}
		currentPage = count > 0 ? 1 : 0;
		// Reset so that pageShown reports page 1 and queues it for rendering.
		reportedPage = 0;
		// The zoom mode becomes the page view; actual size sets zoom to 100 directly, without a
		// zoom change event.
		if (zoomMode == ZOOMMODE_FIT_PAGE)
			pageView = PAGEVIEW_FIT_PAGE;
		else if (zoomMode == ZOOMMODE_FIT_WIDTH)
			pageView = PAGEVIEW_FIT_WIDTH;
		else {
			pageView = PAGEVIEW_ZOOM;
			zoom = 100;
		}
		// Fit first, then visibility and layout, so pageBounds match the final zoom before
		// scrollToPage reads them.
		fitZoom();
		updatePageVisibility();
		layoutPages();
		scrollToPage(currentPage, null);
		pageShown();
		pagesPanel.repaint();
	}

	/**
	 * Stops showing the document; closes it when the viewer loaded it.
	 */
	public void closeDocument() throws IOException, PdfException {
		PdfDocument d = document;
		if (d == null)
			return;
		// Flagged before anything else so the renderers, which read it, see the cancel before the
		// pages go; document is then cleared under the lock so the scheduler drops queued pages.
		renderingCancelled = true;
		synchronized (renderRequests) {
			document = null;
		}
		stopRendering();
		removePages();
		pdfViewerBookmarks = null;
		history.clear();
		currentPage = 0;
		reportedPage = 0;
		printer = null;
		layoutPages();
		updateToolBar();
		pagesPanel.repaint();
		// The listener goes before the render resources are freed, and only a document the viewer
		// loaded is closed; one given through setDocument stays open.
		d.removePdfDocumentChangeHandler(documentListener);
		d.disposeRenderResources();
		if (ownsDocument)
			d.close();
		ownsDocument = false;
	}

	/*
	 * Drops the pages queued for background rendering, stops the pages being
	 * rendered and empties the page cache.
	 */
	private void stopRendering() {
		synchronized (renderRequests) {
			renderRequests.clear();
		}
		// The pool stops taking requests while its running workers are stopped, then takes them
		// again so later prerender calls still run.
		threadPool.setCanProcessRequests(false);
		threadPool.stopRequestRunningWorkers();
		threadPool.setCanProcessRequests(true);
		// Cleared last, so prerender queues the pages again instead of finding entries made for
		// the old state.
		pageObjectsCache.clear();
	}

	private void removePages() {
		Object[] panels = pageList.toArray();
		for (int i = 0; i < panels.length; i++) {
			// Null entries stand for panels that were never added.
			if (panels[i] != null)
				pagesPanel.remove((Component) panels[i]);
		}
		pageList.clear();
	}

	/**
	 * Prints the document through the print dialog.
	 */
	public void print() throws PdfException {
		if (document == null || !printingEnabled)
			return;
		if (printer == null) {
			printer = new PdfPrinter(document);
			printer.setPageRange("ALL"); // the only range the print settings read
		}
		printer.showPrintDialog();
	}

	//////////////////////////////////////////////////////////////////////
	// Navigation

	/**
	 * Returns the number of the page shown, starting at 1; 0 when no
	 * document is shown.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Shows the page at the top of the viewer.
	 */
	public void setCurrentPage(int page) {
		if (pageList.isEmpty())
			return;
		// Clamps the page: with 10 pages, 0 gives 1 and 99 gives 10.
		currentPage = Math.max(1, Math.min(page, pageList.size()));
		// Visibility first so the one-row layouts show the new row, then the fit zoom for the new
		// page, then the layout that scrollToPage reads.
		updatePageVisibility();
		fitZoom();
		layoutPages();
		scrollToPage(currentPage, null);
		pageShown();
	}

	/**
	 * Shows the page fitted as a destination of type 0 to 3 says: 0 and 1
	 * fit the width with <code>point.y</code> at the top, 2 and 3 fit the
	 * page with <code>point.x</code> at the left. Coordinates are in points
	 * from the top left corner of the page.
	 */
	public void setCurrentPage(int page, int fit, Point point) {
		// Other fit types keep the page view as it is.
		if (fit == 0 || fit == 1)
			changePageView(PAGEVIEW_FIT_WIDTH);
		else if (fit == 2 || fit == 3)
			changePageView(PAGEVIEW_FIT_PAGE);
		setCurrentPage(page);
		if (point != null && !pageList.isEmpty()) {
			// The point is applied after setCurrentPage, which scrolls to the page's top; width
			// fits keep the page's left edge at the left, page fits keep its top at the top.
			if (fit == 0 || fit == 1)
				scrollToPage(currentPage, new Point(0, point.y));
			else
				scrollToPage(currentPage, new Point(point.x, 0));
		}
	}

	/**
	 * Shows the page fitted as a destination of type 4 or 5 says: the whole
	 * page.
	 */
	public void setCurrentPage(int page, int fit) {
		if (fit == 4 || fit == 5)
			changePageView(PAGEVIEW_FIT_PAGE);
		setCurrentPage(page);
	}

	/**
	 * Shows the rectangle of the page, zoomed so that it fills the viewer.
	 * The rectangle is in points from the top left corner of the page.
	 */
	public void setCurrentPage(int page, Rectangle2D rect) {
		Dimension extent = ((JViewport) viewPanel).getExtentSize();
		// A zero-size rectangle or a viewer not laid out yet leaves the zoom unchanged.
		if (rect != null && rect.getWidth() > 0 && rect.getHeight() > 0 && extent.width > 0 && extent.height > 0) {
			// The zoom that makes the rectangle fill the viewer: an 800 by 600 pixel viewer at 96
			// dpi and a 400 by 300 point rectangle give 100*800/533.3 = 150 and 100*600/400 = 150,
			// so 150 percent.
			double zx = 100 * extent.width / (rect.getWidth() * dpi / 72.0);
			double zy = 100 * extent.height / (rect.getHeight() * dpi / 72.0);
			changePageView(PAGEVIEW_ZOOM);
			changeZoom(Math.min(zx, zy));
		}
		setCurrentPage(page);
		if (rect != null && !pageList.isEmpty())
			scrollToPage(currentPage, new Point((int) rect.getX(), (int) rect.getY()));
	}

	/**
	 * Shows the page at the zoom (percent) with the point at the top left
	 * corner of the viewer. The point is in points from the top left corner
	 * of the page.
	 */
	public void setCurrentPage(int page, Point point, double zoom) {
		// A zero or negative zoom, or the zoom shown now, leaves the zoom as it is.
		if (zoom > 0 && zoom != this.zoom) {
			changePageView(PAGEVIEW_ZOOM);
			changeZoom(zoom);
		}
		setCurrentPage(page);
		if (point != null && !pageList.isEmpty())
			scrollToPage(currentPage, point);
	}

	/**
	 * Shows the next page, or the next pair or row of pages.
	 */
	public void nextPage() {
		if (pageList.isEmpty())
			return;
		// Side by side and custom columns step by rows: with a cover page the rows are 1 | 2-3 |
		// 4-5, so page 2 or 3 goes to 4. The other layouts step one page.
		if (isRowStepping()) {
			int row = rowOfPage[currentPage - 1];
			if (row + 1 < rowCount)
				setCurrentPage(rowFirstPage[row + 1]);
		} else if (currentPage < pageList.size())
			setCurrentPage(currentPage + 1);
	}

	/**
	 * Shows the previous page, or the previous pair or row of pages.
	 */
	public void previousPage() {
		if (pageList.isEmpty())
			return;
		// Goes to the first page of the previous row, so page 5 in the rows above goes to 2.
		if (isRowStepping()) {
			int row = rowOfPage[currentPage - 1];
			if (row > 0)
				setCurrentPage(rowFirstPage[row - 1]);
		} else if (currentPage > 1)
			setCurrentPage(currentPage - 1);
	}

	/**
	 * Shows the first page.
	 */
	public void firstPage() {
		setCurrentPage(1);
	}

	/**
	 * Shows the last page.
	 */
	public void lastPage() {
		setCurrentPage(pageList.size());
	}

	/**
	 * Goes back to the previous view of the view history.
	 */
	public void goBack() {
		showHistoryView((PageLocation) history.getPreviousView());
	}

	/**
	 * Goes forward to the next view of the view history.
	 */
	public void goForward() {
		showHistoryView((PageLocation) history.getNextView());
	}

	private void showHistoryView(PageLocation location) {
		if (location == null)
			return;
		// Restores the stored page, position and zoom, then updates the buttons and tells the
		// handler.
		setCurrentPage(location.getPageNum(), location.getLocation(), location.zoomVal);
		historyChanged();
	}

	/**
	 * Adds the view shown now to the view history; the view history handler
	 * is told when <code>notify</code> is true.
	 */
	void addCurrentViewToHistoryManager(boolean notify) {
		// Null when no page is shown, so nothing is added.
		PageLocation location = getCurrentLocation();
		if (location == null)
			return;
		history.addView(location);
		if (notify)
			historyChanged();
	}

	private void historyChanged() {
		updateToolBar();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onViewHistoryChange(this, history.hasPreviousView(), history.hasNextView());
	}

	/**
	 * Returns the page whose row shows at the scroll value; a row of which
	 * no more than a gap's height shows does not count.
	 */
	int getCurrentlyShowingPageNumber(int scrollValue) {
		if (rowCount == 0)
			return 0;
		for (int r = 0; r < rowCount; r++) {
			// With a gap of 10, a row ending at 800 counts at scroll value 789 but not at 790,
			// where at most 10 pixels of it show.
			if (rowBottom[r] > scrollValue + PAGE_GAP)
				return rowFirstPage[r];
		}
		// Past every row the last row's first page is returned.
		return rowFirstPage[rowCount - 1];
	}

	/**
	 * Takes the current page from the scroll position in the continuous
	 * layouts and tells the change handler of a new current page.
	 */
	void updateCurrentlyShowingPageNumber() {
		// Moves made by the code are skipped, since the code set currentPage itself.
		if (pageList.isEmpty() || navigating)
			return;
		if (layoutMode == LAYOUT_HORIZONTAL) {
			int x = ((JViewport) viewPanel).getViewPosition().x;
			int page = pageBounds.length;
			// Scanning from the right, the last assignment is the leftmost page whose right edge
			// lies more than a gap past the view's left edge; if none does, the last page stays.
			for (int i = pageBounds.length - 1; i >= 0; i--)
				if (pageBounds[i].x + pageBounds[i].width > x + PAGE_GAP)
					page = i + 1;
			if (page > 0 && page <= pageList.size())
				currentPage = page;
		} else if (isContinuous()) {
			int page = getCurrentlyShowingPageNumber(((JViewport) viewPanel).getViewPosition().y);
			// Only a change of row moves currentPage, so a page chosen inside a pair or row is
			// kept while that row stays on top; the one-row layouts are not changed here.
			if (page > 0 && rowOfPage[page - 1] != rowOfPage[currentPage - 1])
				currentPage = page;
		}
		// Called in every case to refresh the tool bar; it reports only a new page.
		pageShown();
	}

	/**
	 * adjustValForSingleLayout and adjustValForSBSNonConLayout share the same rules, for a plain
	 * scroll value and for one aimed at a page.
	 */
	void adjustValForSingleLayout(int value) {
		adjustNonContinuous(value);
	}

	void adjustValForSingleLayout(int value, int pageNum) {
		showRowOf(pageNum, value);
	}

	void adjustValForSBSNonConLayout(int value) {
		adjustNonContinuous(value);
	}

	void adjustValForSBSNonConLayout(int value, int pageNum) {
		showRowOf(pageNum, value);
	}

	/*
	 * One page (or pair) at a time: the scroll value stays within the row of
	 * the current page; scrolling past its end shows the end first, then the
	 * next row; before its start the start first, then the end of the
	 * previous row.
	 */
	private void adjustNonContinuous(int value) {
		if (pageList.isEmpty())
			return;
		int row = rowOfPage[currentPage - 1];
		int top = bandTop(row);
		int last = bandLast(row);
		// scrolledY is the position the viewer last set, taken as the position shown now.
		int shown = scrolledY;
		// Example: a row whose band runs from 0 to 400; with the view at 380, a value of 420 first
		// stops at 400, and only a second step past 400 goes to the next row's top.
		if (value > last && shown < last)
			setScrollY(last);
		else if (value < top && shown > top)
			setScrollY(top);
		else if (value > last && row + 1 < rowCount) {
			currentPage = rowFirstPage[row + 1];
			updatePageVisibility();
			setScrollY(bandTop(row + 1));
		} else if (value < top && row > 0) {
			currentPage = rowFirstPage[row - 1];
			updatePageVisibility();
			setScrollY(bandLast(row - 1));
		} else
			setScrollY(Math.max(top, Math.min(value, last)));
	}

	/*
	 * Shows the row of the page; a scroll value that falls in that row
	 * keeps its place there, else the row shows from its top. Within the
	 * current row the value moves as a scroll step does.
	 */
	private void showRowOf(int pageNum, int value) {
		if (pageList.isEmpty())
			return;
		pageNum = Math.max(1, Math.min(pageNum, pageList.size()));
		// A page in the current row is handled as a plain scroll step.
		if (rowOfPage[pageNum - 1] == rowOfPage[currentPage - 1]) {
			adjustNonContinuous(value);
			return;
		}
		currentPage = pageNum;
		updatePageVisibility();
		int row = rowOfPage[currentPage - 1];
		// A value within the new row's band, from its top to one gap below the row, keeps its
		// place, capped at bandLast; any other value shows the row from its top.
		if (value >= bandTop(row) && value < rowBottom[row] + getGap())
			setScrollY(Math.min(value, bandLast(row)));
		else
			setScrollY(bandTop(row));
	}

	private int bandTop(int row) {
		// Row 0 starts at 0; other rows start one gap above their top, so a row at 1020 with a gap
		// of 10 starts at 1010.
		return row == 0 ? 0 : rowTop[row] - getGap();
	}

	private int bandLast(int row) {
		int viewHeight = ((JViewport) viewPanel).getExtentSize().height;
		// The last value that still shows the gap under the row: a row ending at 2000, gap 10,
		// view 600 high gives 1410; never below bandTop for a row shorter than the view.
		return Math.max(bandTop(row), rowBottom[row] + getGap() - viewHeight);
	}

	private void setScrollY(int y) {
		JViewport viewport = (JViewport) viewPanel;
		scrollTo(viewport.getViewPosition().x, y);
	}

	private void scrollTo(int x, int y) {
		JViewport viewport = (JViewport) viewPanel;
		Dimension view = pagesPanel.getPreferredSize();
		Dimension extent = viewport.getExtentSize();
		// Clamps to the larger of the preferred and actual panel size less the view: a 2000 pixel
		// high panel in a 600 pixel view allows y from 0 to 1400.
		x = Math.max(0, Math.min(x, Math.max(view.width, pagesPanel.getWidth()) - extent.width));
		y = Math.max(0, Math.min(y, Math.max(view.height, pagesPanel.getHeight()) - extent.height));
		// The earlier flags are saved and restored, not cleared, so a call made inside layoutPages
		// leaves them as the caller set them; finally restores them even if the move throws.
		boolean canChange = scrollModel.canDoValueChange;
		boolean wasNavigating = navigating;
		scrollModel.setCanDoValueChange(false);
		navigating = true;
		// Recorded before the move, so any code that runs during setViewPosition already sees the
		// new value.
		scrolledY = y;
		try {
			viewport.setViewPosition(new Point(x, y));
		} finally {
			navigating = wasNavigating;
			scrollModel.setCanDoValueChange(canChange);
		}
	}

	/*
	 * Scrolls the page to the top of the viewer, with the point (in points
	 * from the page's top left corner) at the top left when it is given.
	 */
	private void scrollToPage(int page, Point point) {
		if (page < 1 || page > pageBounds.length)
			return;
		Rectangle b = pageBounds[page - 1];
		JViewport viewport = (JViewport) viewPanel;
		int gap = getGap();
		int x = viewport.getViewPosition().x;
		// Continuous layouts put one gap above the page at the top; the one-row layouts use the
		// band top of its row.
		int y = isContinuous() ? b.y - gap : bandTop(rowOfPage[page - 1]);
		if (point != null) {
			double scale = getScale();
			// A point in points becomes pixels through getScale: at 150 percent and 96 dpi the
			// scale is 2, so (36, 72) lands 72 and 144 pixels from the page's corner, with no gap.
			x = b.x + (int) Math.round(point.x * scale);
			y = b.y + (int) Math.round(point.y * scale);
		} else if (b.x < x || b.x + b.width > x + viewport.getExtentSize().width)
			x = b.x - gap;
		scrollTo(x, y);
	}

	/*
	 * The view shown now: the current page and the position of the viewer's
	 * top left corner on it, in points.
	 */
	private PageLocation getCurrentLocation() {
		if (pageList.isEmpty() || currentPage < 1 || currentPage > pageBounds.length)
			return null;
		Rectangle b = pageBounds[currentPage - 1];
		Point position = ((JViewport) viewPanel).getViewPosition();
		double scale = getScale();
		// The inverse of the point mapping in scrollToPage, so scrolling to the result restores
		// this view; above or left of the page the values are negative.
		return new PageLocation(currentPage, new Point((int) Math.round((position.x - b.x) / scale),
				(int) Math.round((position.y - b.y) / scale)), zoom);
	}

	private void pageShown() {
		updateToolBar();
		// Runs once per new page: the page and the next are queued for rendering and the handler
		// is told.
		if (currentPage != reportedPage && currentPage > 0) {
			reportedPage = currentPage;
			prerender(currentPage);
			prerender(currentPage + 1);
			if (viewerChangeHandler != null)
				viewerChangeHandler.onPageChange(this, currentPage);
		}
	}

	private void notifyViewChange() {
		if (viewerChangeHandler == null)
			return;
		PageLocation location = getCurrentLocation();
		Dimension extent = ((JViewport) viewPanel).getExtentSize();
		double scale = getScale();
		int left = location != null ? location.getLocation().x : 0;
		int top = location != null ? location.getLocation().y : 0;
		viewerChangeHandler.onChange(this, currentPage, zoom, left, top);
		// Both onChange overloads are called; the second also gets the visible area in points,
		// extent divided by scale, so 800 pixels at scale 2 is 400 points.
		viewerChangeHandler.onChange(this, currentPage, zoom, left, top, (int) (extent.width / scale),
				(int) (extent.height / scale), history.hasPreviousView(), history.hasNextView(),
				document != null && document.isLoaded());
	}

	//////////////////////////////////////////////////////////////////////
	// Zoom, dpi, rotation, layout

	/**
	 * Returns the zoom in percent.
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * Sets the zoom in percent; the page view becomes PAGEVIEW_ZOOM.
	 */
	public void setZoom(double zoom) {
		// The page view turns to PAGEVIEW_ZOOM first, so a later resize or page change does not
		// refit over the chosen zoom.
		changePageView(PAGEVIEW_ZOOM);
		changeZoom(zoom);
	}

	/**
	 * Increases the zoom by the step that the zoom level gives.
	 */
	public void zoomIn() {
		setZoom(zoom + getZoomStep());
	}

	/**
	 * Decreases the zoom by the step that the zoom level gives.
	 */
	public void zoomOut() {
		// Stops at the step: with a step of 25, 100 goes to 75 and 30 goes to 25, while a zoom
		// already below 25 stays as it is.
		setZoom(Math.min(zoom, Math.max(getZoomStep(), zoom - getZoomStep())));
	}

	private int getZoomStep() {
		// Any level other than 10 or 50 steps by 25.
		return zoomLevel == ZOOMLEVEL_STEP_10 ? 10 : zoomLevel == ZOOMLEVEL_STEP_50 ? 50 : 25;
	}

	private void changeZoom(double newZoom) {
		// A zoom of 0 becomes 1 and 10000 becomes 6400; a value equal to the current zoom does
		// nothing.
		newZoom = Math.max(MIN_ZOOM, Math.min(newZoom, MAX_ZOOM));
		if (newZoom == zoom)
			return;
		// Taken before the zoom changes, so the same point of the page stays at the top left after
		// the relayout.
		PageLocation location = getCurrentLocation();
		zoom = newZoom;
		layoutPages();
		if (location != null)
			scrollToPage(location.getPageNum(), location.getLocation());
		pagesPanel.repaint();
		updateToolBar();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onZoomChange(this, zoom);
	}

	/**
	 * Returns the page view: PAGEVIEW_ZOOM, PAGEVIEW_FIT_PAGE or
	 * PAGEVIEW_FIT_WIDTH.
	 */
	public int getPageView() {
		return pageView;
	}

	/**
	 * Sets the page view: PAGEVIEW_ZOOM, PAGEVIEW_FIT_PAGE or
	 * PAGEVIEW_FIT_WIDTH.
	 */
	public void setPageView(int pageView) {
		changePageView(pageView);
		fitZoom();
	}

	private void changePageView(int newPageView) {
		// Values outside 0 to 2 are ignored, and the handler hears only of a real change.
		if (newPageView < PAGEVIEW_ZOOM || newPageView > PAGEVIEW_FIT_WIDTH || newPageView == pageView)
			return;
		pageView = newPageView;
		if (viewerChangeHandler != null)
			viewerChangeHandler.onPageViewChange(this, pageView);
	}

	/*
	 * In the fit page views, sets the zoom that fits the current page (or
	 * pair or row) into the viewer.
	 */
	private void fitZoom() {
		if (pageView == PAGEVIEW_ZOOM || pageList.isEmpty())
			return;
		Dimension extent = ((JViewport) viewPanel).getExtentSize();
		if (extent.width <= 0 || extent.height <= 0)
			return;
		// The current page's panel gives the size; a missing panel counts as 612 by 792 points,
		// and quarter turns swap width and height.
		PageViewPanel panel = (PageViewPanel) ((List) pageList).get(currentPage - 1);
		double w = panel != null ? panel.getActualPageWidth() : 612;
		double h = panel != null ? panel.getActualPageHeight() : 792;
		if (rotationAngle == 90 || rotationAngle == 270) {
			double t = w;
			w = h;
			h = t;
		}
		// The horizontal layout fits a single page here, though getColumnCount puts every page in
		// its row.
		int columns = layoutMode == LAYOUT_SIDE_BY_SIDE || layoutMode == LAYOUT_SIDE_BY_SIDE_CONTINUOUS ? 2
				: layoutMode == LAYOUT_CUSTOM_COLUMNS ? getColumnCount() : 1;
		int gap = getGap();
		double dots = dpi / 72.0;
		// Width fit: an 820 pixel view, gap 10, one column and a 612 point page at 96 dpi give
		// 100*(820-20-1)/816 = 97.9. Page fit also takes the height: a 600 pixel view and a 792
		// point page give 100*579/1056 = 54.8, the smaller.
		double fit = 100 * (extent.width - gap * (columns + 1) - 1) / (columns * w * dots);
		if (pageView == PAGEVIEW_FIT_PAGE)
			fit = Math.min(fit, 100 * (extent.height - 2 * gap - 1) / (h * dots));
		changeZoom(fit);
	}

	private void viewportResized() {
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		// A block step moves one view height, at least 1.
		bar.setBlockIncrement(Math.max(1, ((JViewport) viewPanel).getExtentSize().height));
		fitZoom();
		layoutPages();
		// The one-row layouts snap back to the top of the current row's band after a resize.
		if (!isContinuous() && !pageList.isEmpty())
			setScrollY(bandTop(rowOfPage[currentPage - 1]));
	}

	/**
	 * Returns the resolution (dots per inch) at which 100 percent zoom shows
	 * the pages.
	 */
	public int getDpi() {
		return dpi;
	}

	/**
	 * Sets the resolution (dots per inch) at which 100 percent zoom shows
	 * the pages, such as 72, 96 or 110.
	 */
	public void setDpi(int dpi) {
		if (dpi <= 0 || dpi == this.dpi)
			return;
		// As with zoom, the view's location is kept across the change.
		PageLocation location = getCurrentLocation();
		this.dpi = dpi;
		layoutPages();
		fitZoom();
		if (location != null)
			scrollToPage(location.getPageNum(), location.getLocation());
		pagesPanel.repaint();
		updateToolBar();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onDpiChange(this, dpi);
	}

	/**
	 * Returns the angle by which the pages are turned clockwise: 0, 90, 180
	 * or 270.
	 */
	public int getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * Turns the pages clockwise by the angle, a multiple of 90 degrees.
	 */
	public void setRotationAngle(int angle) {
		// Truncates to a multiple of 90 and wraps into 0 to 359: -90 gives 270, 450 gives 90, 135
		// gives 90 and -45 gives 0.
		angle = ((angle / 90 * 90) % 360 + 360) % 360;
		if (angle == rotationAngle)
			return;
		rotationAngle = angle;
		layoutPages();
		fitZoom();
		if (!pageList.isEmpty())
			scrollToPage(currentPage, null);
		pagesPanel.repaint();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onRotationChange(this, rotationAngle);
	}

	/**
	 * Returns the page layout, one of the LAYOUT_ constants.
	 */
	public int getPageLayout() {
		return layoutMode;
	}

	/**
	 * Sets the page layout, one of the LAYOUT_ constants.
	 */
	public void setPageLayout(int layout) {
		// Values outside the LAYOUT_ range, or the layout shown now, are ignored.
		if (layout < LAYOUT_SINGLE_PAGE || layout > LAYOUT_CUSTOM_COLUMNS || layout == layoutMode)
			return;
		layoutMode = layout;
		relayout();
		if (viewerChangeHandler != null)
			viewerChangeHandler.onPageLayoutChange(this, layoutMode);
	}

	/**
	 * Returns the number of pages in a row in LAYOUT_CUSTOM_COLUMNS.
	 */
	public int getPageColumnsCustomCount() {
		return pageColumnsCustomCount;
	}

	/**
	 * Sets the number of pages in a row in LAYOUT_CUSTOM_COLUMNS.
	 */
	public void setPageColumnsCustomCount(int count) {
		if (count < 1 || count == pageColumnsCustomCount)
			return;
		pageColumnsCustomCount = count;
		// Stored always, laid out again only while custom columns are shown.
		if (layoutMode == LAYOUT_CUSTOM_COLUMNS)
			relayout();
	}

	/*
	 * Lays the pages out again after a change of layout or of the gaps,
	 * keeping the current page at the top.
	 */
	private void relayout() {
		// Visibility first, because it recomputes the rows for the new layout and hides pages
		// outside the current row.
		updatePageVisibility();
		layoutPages();
		fitZoom();
		if (!pageList.isEmpty())
			scrollToPage(currentPage, null);
		pagesPanel.repaint();
	}

	//////////////////////////////////////////////////////////////////////
	// Page layout

	private boolean isContinuous() {
		// Horizontal and custom column layouts count as continuous: all their pages stay visible
		// and scroll freely.
		return layoutMode != LAYOUT_SINGLE_PAGE && layoutMode != LAYOUT_SIDE_BY_SIDE;
	}

	private boolean isRowStepping() {
		return layoutMode == LAYOUT_SIDE_BY_SIDE || layoutMode == LAYOUT_SIDE_BY_SIDE_CONTINUOUS
				|| layoutMode == LAYOUT_CUSTOM_COLUMNS;
	}

	private int getColumnCount() {
		switch (layoutMode) {
		case LAYOUT_SIDE_BY_SIDE:
		case LAYOUT_SIDE_BY_SIDE_CONTINUOUS:
			return 2;
		case LAYOUT_HORIZONTAL:
			return Math.max(1, pageList.size());
		case LAYOUT_CUSTOM_COLUMNS:
			// Custom columns never exceed the page count: 3 columns with 2 pages give 2, and no
			// pages give 1.
			return Math.max(1, Math.min(pageColumnsCustomCount, Math.max(1, pageList.size())));
		default:
			return 1;
		}
	}

	private int getGap() {
		return showGapsBetweenPages ? PAGE_GAP : 0;
	}

	private double getScale() {
		// Pixels per point: 100 percent at 96 dpi gives 1.33, 150 percent gives 2.
		return zoom / 100 * dpi / 72.0;
	}

	/*
	 * Lays the pages out now, so that the positions hold at once; the
	 * scroll model and the page tracking take no part in the moves this
	 * makes.
	 */
	private void layoutPages() {
		boolean canChange = scrollModel.canDoValueChange;
		boolean wasNavigating = navigating;
		// Scroll model and page tracking are off while the layout moves the view, and get their
		// earlier values back after.
		scrollModel.setCanDoValueChange(false);
		navigating = true;
		try {
			computeLayout(pagesPanel.getWidth());
			pagesPanel.invalidate();
			// A displayable pane is validated; before it is shown, each level is laid out directly
			// so pageBounds and the panels' bounds hold at once.
			if (scrollPane.isDisplayable())
				scrollPane.validate();
			else {
				scrollPane.doLayout();
				viewPanel.doLayout();
				pagesPanel.doLayout();
			}
		} finally {
			navigating = wasNavigating;
			scrollModel.setCanDoValueChange(canChange);
		}
	}

	/*
	 * Places the pages in rows (one page, a pair or more per row) and
	 * returns the size that they take.
	 */
	private Dimension computeLayout(int panelWidth) {
		List pages = (List) pageList;
		int count = pages.size();
		int columns = getColumnCount();
		int gap = getGap();
		// A cover page goes alone in the right column; it needs two columns and more than one
		// page.
		boolean cover = showCoverPageDuringSideBySide && columns == 2 && count > 1;
		Dimension[] sizes = new Dimension[count];
		int[] column = new int[count];
		rowOfPage = new int[count];
		// With 5 pages and a cover the rows are [1], [2,3], [4,5]; without one, [1,2], [3,4], [5].
		int r = 0, c = cover ? 1 : 0;
		for (int i = 0; i < count; i++) {
			PageViewPanel panel = (PageViewPanel) pages.get(i);
			if (panel != null)
				sizes[i] = panel.getPreferredSize();
			else {
				double scale = getScale();
				// A page without a panel takes 612 by 792 points at the current scale, swapped for
				// quarter turns.
				sizes[i] = (rotationAngle == 90 || rotationAngle == 270) ? new Dimension((int) (792 * scale), (int) (612 * scale))
						: new Dimension((int) (612 * scale), (int) (792 * scale));
			}
			column[i] = c;
			rowOfPage[i] = r;
			if (++c == columns) {
				c = 0;
				r++;
			}
		}
		// A partly filled last row (c not 0) counts as a row.
		rowCount = count == 0 ? 0 : (c == 0 ? r : r + 1);
		int[] columnWidth = new int[columns];
		int[] rowHeight = new int[rowCount];
		rowFirstPage = new int[rowCount];
		// Walking backwards leaves the smallest page number of each row in rowFirstPage.
		for (int i = count - 1; i >= 0; i--) {
			columnWidth[column[i]] = Math.max(columnWidth[column[i]], sizes[i].width);
			rowHeight[rowOfPage[i]] = Math.max(rowHeight[rowOfPage[i]], sizes[i].height);
			rowFirstPage[rowOfPage[i]] = i + 1;
		}
		// Each column starts one gap after the previous one, and the content width ends with a
		// gap.
		int contentWidth = gap;
		int[] columnX = new int[columns];
		for (int k = 0; k < columns; k++) {
			columnX[k] = contentWidth;
			contentWidth += columnWidth[k] + gap;
		}
		// When the panel is wider than the content the columns are centred; a narrower panel
		// starts them at 0.
		int offset = Math.max(0, (panelWidth - contentWidth) / 2);
		rowTop = new int[rowCount];
		rowBottom = new int[rowCount];
		int y = gap;
		for (int k = 0; k < rowCount; k++) {
			rowTop[k] = y;
			rowBottom[k] = y + rowHeight[k];
			y = rowBottom[k] + gap;
		}
		pageBounds = new Rectangle[count];
		for (int i = 0; i < count; i++) {
			int k = column[i];
			// Outside the two-column case, pages narrower than their column are centred in it.
			int x = offset + columnX[k] + (columnWidth[k] - sizes[i].width) / 2;
			if (columns == 2) // a pair meets in the middle
				x = k == 0 ? offset + columnX[0] + columnWidth[0] - sizes[i].width : offset + columnX[1];
			pageBounds[i] = new Rectangle(x, rowTop[rowOfPage[i]], sizes[i].width, sizes[i].height);
		}
		int height = y;
		// The one-row layouts need room to scroll the last row's band top to the top of the view,
		// or scrollTo would clamp short of it.
		if (!isContinuous() && rowCount > 0)
			height = Math.max(height, bandTop(rowCount - 1) + ((JViewport) viewPanel).getExtentSize().height);
		return new Dimension(contentWidth, height);
	}

	/*
	 * In the layouts that show one page or pair at a time, only the pages of
	 * the current row are visible.
	 */
	private void updatePageVisibility() {
		List pages = (List) pageList;
		// The layout is recomputed first so rowOfPage matches the current pages and layout.
		computeLayout(pagesPanel.getWidth());
		// -1 in continuous layouts, where every page stays visible.
		int currentRow = !isContinuous() && currentPage > 0 ? rowOfPage[currentPage - 1] : -1;
		for (int i = 0; i < pages.size(); i++) {
			Component panel = (Component) pages.get(i);
			if (panel != null)
				panel.setVisible(isContinuous() || rowOfPage[i] == currentRow);
		}
	}

	/*
	 * The panel that holds the pages; it places them as computeLayout()
	 * says and leaves the page number pop-ups where they are put.
	 */
	private class PagesPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		PagesPanel() {
			super(null);
			setBackground(Color.gray);
		}

		public Dimension getPreferredSize() {
			// Computing the layout here also refreshes pageBounds and the row arrays.
			return computeLayout(getWidth());
		}

		public void doLayout() {
			computeLayout(getWidth());
			List pages = (List) pageList;
			for (int i = 0; i < pages.size(); i++) {
				Component panel = (Component) pages.get(i);
				if (panel != null)
					panel.setBounds(pageBounds[i]);
			}
		}

		/**
		 * Returning false tells Swing that children may overlap, so it paints overlapping children
		 * such as the pop-ups in full.
		 */
		public boolean isOptimizedDrawingEnabled() {
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Background rendering

	/*
	 * Queues the page to be rendered in the background into the page cache.
	 */
	private void prerender(int page) {
		if (page < 1 || page > pageList.size())
			return;
		// Out-of-range and cached pages are skipped; under the lock, a cleared document or a page
		// already queued adds nothing.
		Integer key = new Integer(page);
		if (pageObjectsCache.containsKey(key))
			return;
		synchronized (renderRequests) {
			if (document == null || renderRequests.contains(key))
				return;
			renderRequests.add(key);
			// Wakes the scheduler if it waits on the empty queue.
			renderRequests.notifyAll();
			// The scheduler is started once; as a daemon it does not keep the JVM running.
			if (renderScheduler == null) {
				renderScheduler = new Thread(new Runnable() {
					public void run() {
						scheduleRenderJobs();
					}
				});
				renderScheduler.setDaemon(true);
				renderScheduler.start();
			}
		}
	}

	private void scheduleRenderJobs() {
		for (;;) {
			Integer key;
			PdfDocument doc;
			synchronized (renderRequests) {
				while (renderRequests.isEmpty()) {
					try {
						renderRequests.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				key = (Integer) renderRequests.removeFirst();
				// The document is read with the page under the lock, so a page queued before
				// closeDocument is dropped once document is null.
				doc = document;
			}
			// Checked again because the page may have been rendered since it was queued.
			if (doc == null || pageObjectsCache.containsKey(key))
				continue;
			try {
				// An interrupt ends the loop; other failures are reported and the loop goes on.
				threadPool.execute(new PageRenderJob(this, doc, key.intValue()));
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				sendErrorToRenderErrorHandler(e);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Handlers

	/**
	 * Tells the render error handler of the error.
	 */
	void sendErrorToRenderErrorHandler(Throwable error) {
		if (renderErrorHandler != null)
			renderErrorHandler.onRenderError(this, error);
	}

	/**
	 * Returns the handler told of the errors met while pages are rendered.
	 */
	public PdfRenderErrorHandler getRenderErrorHandler() {
		return renderErrorHandler;
	}

	/**
	 * Sets the handler told of the errors met while pages are rendered.
	 */
	public void setRenderErrorHandler(PdfRenderErrorHandler handler) {
		renderErrorHandler = handler;
	}

	/**
	 * Returns the handler told of changes of the view.
	 */
	public PdfViewerChangeHandler getViewerChangeHandler() {
		return viewerChangeHandler;
	}

	/**
	 * Sets the handler told of changes of the view.
	 */
	public void setViewerChangeHandler(PdfViewerChangeHandler handler) {
		viewerChangeHandler = handler;
	}

	/**
	 * Returns the handler that may draw on the pages before and after their
	 * contents.
	 */
	public PdfViewerPageHandler getViewerPageHandler() {
		return viewerPageHandler;
	}

	/**
	 * Sets the handler that may draw on the pages before and after their
	 * contents.
	 */
	public void setViewerPageHandler(PdfViewerPageHandler handler) {
		viewerPageHandler = handler;
		pagesPanel.repaint();
	}

	//////////////////////////////////////////////////////////////////////
	// Display switches

	public boolean isShowPageNumberLabelOnScrolling() {
		return showPageNumberLabelOnScrolling;
	}

	/**
	 * Shows the page number in a pop-up while the scroll bar is dragged.
	 */
	public void setShowPageNumberLabelOnScrolling(boolean show) {
		showPageNumberLabelOnScrolling = show;
	}

	public boolean isShowPagePreviewOnScrolling() {
		return showPagePreviewOnScrolling;
	}

	/**
	 * Shows a small image of the page in the pop-up while the scroll bar is
	 * dragged.
	 */
	public void setShowPagePreviewOnScrolling(boolean show) {
		showPagePreviewOnScrolling = show;
		// The scroll model's forward tracker reads the switch too, so it is passed on.
		scrollModel.forwardTracker.showPagePreviewImage = show;
	}

	public boolean isShowCoverPageDuringSideBySide() {
		return showCoverPageDuringSideBySide;
	}

	/**
	 * In the side by side layouts, shows the first page alone, on the right.
	 */
	public void setShowCoverPageDuringSideBySide(boolean show) {
		if (show == showCoverPageDuringSideBySide)
			return;
		showCoverPageDuringSideBySide = show;
		relayout();
	}

	public boolean isShowGapsBetweenPages() {
		return showGapsBetweenPages;
	}

	/**
	 * Leaves gaps between the pages.
	 */
	public void setShowGapsBetweenPages(boolean show) {
		if (show == showGapsBetweenPages)
			return;
		showGapsBetweenPages = show;
		relayout();
	}

	public boolean isShowPageBordersWhenNoPageGaps() {
		return showPageBordersWhenNoPageGaps;
	}

	/**
	 * Draws borders around the pages when there are no gaps between them.
	 */
	public void setShowPageBordersWhenNoPageGaps(boolean show) {
		showPageBordersWhenNoPageGaps = show;
		pagesPanel.repaint();
	}

	public boolean isPageDrawingSuppressed() {
		return pageDrawingSuppressed;
	}

	/**
	 * Leaves the pages blank, for instance while many settings change.
	 */
	public void setPageDrawingSuppressed(boolean suppressed) {
		pageDrawingSuppressed = suppressed;
		pagesPanel.repaint();
	}

	//////////////////////////////////////////////////////////////////////
	// Tool bar switches

	public boolean isToolbarVisible() {
		return toolbarVisible;
	}

	public void setToolbarVisible(boolean visible) {
		toolbarVisible = visible;
		toolBar.setVisible(visible);
	}

	public boolean isShowPercents() {
		return showPercents;
	}

	/**
	 * Shows the percent sign after the zoom values of the tool bar.
	 */
	public void setShowPercents(boolean show) {
		showPercents = show;
		fillZoomBox();
	}

	public boolean isShowZoomDialog() {
		return showZoomDialog;
	}

	/**
	 * Shows the tool bar button that asks for a zoom value.
	 */
	public void setShowZoomDialog(boolean show) {
		showZoomDialog = show;
		zoomDialogButton.setVisible(show);
	}

	public boolean isDpiPopupEnabled() {
		return dpiPopupEnabled;
	}

	/**
	 * Shows the tool bar list of resolutions.
	 */
	public void setDpiPopupEnabled(boolean enabled) {
		dpiPopupEnabled = enabled;
		dpiBox.setVisible(enabled);
	}

	public boolean isHistoricalBack() {
		return historicalBack;
	}

	/**
	 * Shows the tool bar button that goes back in the view history.
	 */
	public void setHistoricalBack(boolean enabled) {
		historicalBack = enabled;
		backButton.setVisible(enabled);
	}

	public boolean isHistoricalForward() {
		return historicalForward;
	}

	/**
	 * Shows the tool bar button that goes forward in the view history.
	 */
	public void setHistoricalForward(boolean enabled) {
		historicalForward = enabled;
		forwardButton.setVisible(enabled);
	}

	public boolean isPageScrollerEnabled() {
		return pageScrollerEnabled;
	}

	/**
	 * Shows the scroll bars that move through the pages.
	 */
	public void setPageScrollerEnabled(boolean enabled) {
		pageScrollerEnabled = enabled;
		// Both bars go; the pages can still be moved with the tool bar.
		scrollPane.setVerticalScrollBarPolicy(enabled ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
				: ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(enabled ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
				: ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	public boolean isPrintingEnabled() {
		return printingEnabled;
	}

	/**
	 * Allows printing from the viewer and shows its tool bar button.
	 */
	public void setPrintingEnabled(boolean enabled) {
		printingEnabled = enabled;
		printButton.setVisible(enabled);
	}

	/**
	 * Returns the zoom mode, one of the ZOOMMODE_ constants.
	 */
	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Sets the zoom mode applied when a document is shown, one of the
	 * ZOOMMODE_ constants.
	 */
	public void setZoomMode(int mode) {
		if (mode >= ZOOMMODE_ACTUAL_SIZE && mode <= ZOOMMODE_FIT_WIDTH)
			zoomMode = mode;
	}

	/**
	 * Returns the zoom level, one of the ZOOMLEVEL_ constants.
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Sets the step of zoom in and zoom out, one of the ZOOMLEVEL_ constants.
	 */
	public void setZoomLevel(int level) {
		if (level >= ZOOMLEVEL_STEP_10 && level <= ZOOMLEVEL_STEP_50)
			zoomLevel = level;
	}

	/**
	 * Returns the list of zoom percents of the tool bar, one of the
	 * ZOOMPERCENT_ constants.
	 */
	public int getZoomPercent() {
		return zoomPercent;
	}

	/**
	 * Sets the list of zoom percents of the tool bar, one of the
	 * ZOOMPERCENT_ constants.
	 */
	public void setZoomPercent(int percentList) {
		if (percentList >= ZOOMPERCENT_SHORT_LIST && percentList <= ZOOMPERCENT_LONG_LIST) {
			zoomPercent = percentList;
			fillZoomBox();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Tool bar

	private void createToolBar() {
		ToolBarHandler handler = new ToolBarHandler();
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		firstButton = addButton("|<", handler);
		previousButton = addButton("<", handler);
		pageField = new JTextField(4);
		pageField.setMaximumSize(pageField.getPreferredSize());
		pageField.addActionListener(handler);
		toolBar.add(pageField);
		pageCountLabel = new JLabel();
		toolBar.add(pageCountLabel);
		nextButton = addButton(">", handler);
		lastButton = addButton(">|", handler);
		toolBar.addSeparator();
		backButton = addButton("<<", handler);
		forwardButton = addButton(">>", handler);
		toolBar.addSeparator();
		zoomOutButton = addButton("-", handler);
		zoomBox = new JComboBox();
		zoomBox.setEditable(true);
		fillZoomBox();
		zoomBox.setMaximumSize(zoomBox.getPreferredSize());
		zoomBox.addActionListener(handler);
		toolBar.add(zoomBox);
		zoomInButton = addButton("+", handler);
		zoomDialogButton = addButton("...", handler);
		dpiBox = new JComboBox(new Object[] { new Integer(72), new Integer(96), new Integer(110) });
		dpiBox.setSelectedItem(new Integer(dpi));
		dpiBox.setMaximumSize(dpiBox.getPreferredSize());
		dpiBox.addActionListener(handler);
		toolBar.add(dpiBox);
		toolBar.addSeparator();
		rotateButton = addButton("Rotate", handler);
		printButton = addButton("Print", handler);
		updateToolBar();
	}

	private JButton addButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.setFocusable(false);
		button.addActionListener(listener);
		toolBar.add(button);
		return button;
	}

	private void fillZoomBox() {
		if (zoomBox == null)
			return;
		// The short, the long or, for any other value, the standard list of percents.
		int[] percents = zoomPercent == ZOOMPERCENT_SHORT_LIST ? new int[] { 50, 100, 200 }
				: zoomPercent == ZOOMPERCENT_LONG_LIST
						? new int[] { 10, 25, 50, 75, 100, 125, 150, 200, 300, 400, 800, 1600 }
						: new int[] { 25, 50, 75, 100, 125, 150, 200, 400 };
		// The flag keeps the events that removeAllItems and addItem fire from setting the zoom;
		// its previous value comes back after.
		boolean updating = updatingToolBar;
		updatingToolBar = true;
		zoomBox.removeAllItems();
		for (int i = 0; i < percents.length; i++)
			zoomBox.addItem(formatZoom(percents[i]));
		// The editable box can show the zoom even when it is not in the list, such as 98%.
		zoomBox.setSelectedItem(formatZoom(zoom));
		updatingToolBar = updating;
	}

	private String formatZoom(double value) {
		// Rounds to whole percents: 97.9 shows as 98%.
		return Math.round(value) + (showPercents ? "%" : "");
	}

	private void updateToolBar() {
		if (toolBar == null)
			return;
		updatingToolBar = true;
		// Loaded here means pages exist; buttons that would not move are disabled.
		boolean loaded = !pageList.isEmpty();
		pageField.setText(loaded ? String.valueOf(currentPage) : "");
		pageCountLabel.setText(loaded ? " / " + pageList.size() + " " : "");
		firstButton.setEnabled(loaded && currentPage > 1);
		previousButton.setEnabled(loaded && currentPage > 1);
		nextButton.setEnabled(loaded && currentPage < pageList.size());
		lastButton.setEnabled(loaded && currentPage < pageList.size());
		backButton.setEnabled(history.hasPreviousView());
		forwardButton.setEnabled(history.hasNextView());
		zoomBox.setSelectedItem(formatZoom(zoom));
		dpiBox.setSelectedItem(new Integer(dpi));
		printButton.setEnabled(loaded);
		updatingToolBar = false;
	}

	/*
	 * The tool bar's buttons and fields.
	 */
	private class ToolBarHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// Events fired while the code updates the fields are ignored.
			if (updatingToolBar)
				return;
			Object source = e.getSource();
			try {
				if (source == firstButton || source == lastButton || source == pageField) {
					int page = source == firstButton ? 1 : source == lastButton ? pageList.size()
							: Integer.parseInt(pageField.getText().trim());
					// The views before and after the jump both go into the history, and the
					// handler hears once, after the second.
					addCurrentViewToHistoryManager(false);
					setCurrentPage(page);
					addCurrentViewToHistoryManager(true);
				} else if (source == previousButton)
					previousPage();
				else if (source == nextButton)
					nextPage();
				else if (source == backButton)
					goBack();
				else if (source == forwardButton)
					goForward();
				else if (source == zoomInButton)
					zoomIn();
				else if (source == zoomOutButton)
					zoomOut();
				else if (source == zoomBox && zoomBox.getSelectedItem() != null)
					setZoom(parseZoom(zoomBox.getSelectedItem().toString()));
				else if (source == zoomDialogButton) {
					// Accepts "150" or "150%"; Cancel returns null and changes nothing.
					Object value = JOptionPane.showInputDialog(PdfViewer.this, "%", formatZoom(zoom));
					if (value != null)
						setZoom(parseZoom(value.toString()));
				} else if (source == dpiBox && dpiBox.getSelectedItem() != null)
					setDpi(((Integer) dpiBox.getSelectedItem()).intValue());
				else if (source == rotateButton)
					setRotationAngle(rotationAngle + 90);
				else if (source == printButton)
					print();
			} catch (NumberFormatException ex) {
				// Text that is not a number puts the fields back to the values shown.
				updateToolBar();
			} catch (PdfException ex) {
				sendErrorToRenderErrorHandler(ex);
			}
		}

		private double parseZoom(String text) {
			text = text.trim();
			// A trailing percent sign is optional: " 125 % " reads as 125.
			if (text.endsWith("%"))
				text = text.substring(0, text.length() - 1).trim();
			return Double.parseDouble(text);
		}
	}
}
