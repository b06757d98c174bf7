package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

    //--------------------------------------------------------------------------------------------
    // Data Fields
    //--------------------------------------------------------------------------------------------

	ArrayList decompressedDocs;

	private boolean dirty = false;

	protected boolean isWritten;

	protected int mode = 0;

	private boolean creationDateSet = false;

	private boolean encrypted;

	protected boolean encryptDocument;

	boolean compressStreams = true;

	protected int compressionLevel;

	protected int measurementUnit;

	protected int pageLayoutValue;

	protected int pageModeValue;

	protected PdfFont defaultFont;

	protected Hashtable objMaps;

	private String creator;

	protected BookmarkTree bookmarkTree;

	protected ArrayList modifiedBookmarkDocs;

	protected Hashtable namedDestinations;

	private boolean actionsMerged = false;

	private boolean additionalActionsMerged = false;

	protected List actionList;

	protected List additionalList;

	protected ArrayList acroFormsToMerge = null;

	private PdfFormFieldRenameHandler formFieldRenameHandler;

	/**
	 * Tells which parts of a document are merged by {@link #merge(PdfDocument)}.
	 */
	protected int mergeFlags = 0;

	/**
	 * Handler gives a chance for users to alter the bookmark tree while merge is going on.
	 */
	protected PdfBookmarkMergeHandler pbmh;

	/**
	 * This is the writer to which the document is writing to.
	 */
	protected PdfWriter writer = null;

	/**
	 * This is the reader from which the document is reading from.
	 */
	protected PdfReader reader = null;

	protected Hashtable writtenObjs;

	protected Hashtable unknownObjMaps;

	protected XrefTable crossRefTable;

	protected HashMap fontMap;

	protected HashMap xObjMap;

	protected PdfPageCounter pageTree;

	protected ObjectStream fontStream;

	protected PdfArray procSet;

	/** This will keep track of where the object had been written to the file*/
	protected long[] offset;

	/**Offsets of the objects whose numbers lie beyond the offset array.*/
	protected ArrayList unknownObjOffset;

	protected PdfDict infoDict;

	protected PdfDict encryptDict;

	/**
	*This will tell the offset of the next object in the writer.
	*/
	protected long bytesWritten;

	/**This will have the page no of the current page.*/
	protected int currentPage;

	protected PdfPen pen;

	protected PdfBrush brush;

	PdfAutoPageCreationHandler autoPageCreationHandler;

	/**This will tell the number of the next object to be written*/
	protected int objectRun;

	private String defaultPath = "";

	/**Outline stream.*/
	protected ObjectStream outlineStream;

	/**
	 * Catalog of the PDF.
	 */
	protected AcroFormHolder catalog;

	protected boolean writingUnknownObjs;

	private boolean closed;

	public PdfStdDocument(PdfWriter writer) throws PdfException {
		if(writer == null)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decode("")));//$NON-NLS-1$
		if (writer.inUse)
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		if(mode == 2)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decode("")));//$NON-NLS-1$

		this.writer =writer;
    	writer.inUse = true;

		resetState();

	}

	/**
	 * Adds an action to document open event handler.
	 * 
	 * @param actionType The type of action. Only launching an application (0) is currently supported.
	 * @param applicationToLaunch Name of the executable file.
	 * @param isPrint <code>true</code> if the print operation is to be requested from the application.
	 * @param parameterToApplication parameters to be passed to the launched application.
	 */
	public synchronized void addAction(int actionType, String applicationToLaunch, boolean isPrint, String parameterToApplication) throws IOException, PdfException{
		if(actionType != 0)
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		Map actionInfo = new HashMap();

		actionInfo.put(new PdfName(""), new PdfName(""));
		actionInfo.put(new PdfName(""), new PdfName(""));
		actionInfo.put(new PdfName(""), new PdfString(applicationToLaunch, true));

		Map applicationInfo = new HashMap();

		applicationInfo.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		if(isPrint)
			applicationInfo.put(new PdfName(""), new PdfString(PdfGraphicsState.decode(""), false));
		if(parameterToApplication != null)
			applicationInfo.put(new PdfName(""), new PdfString(parameterToApplication, false));

		actionInfo.put(new PdfName(PdfFileAttachment.decode("")), new PdfDict(applicationInfo));

		if(actionList == null)
			actionList = new ArrayList();

		actionList.add(new PdfDict(actionInfo));
	}

	/**
	*This will write all the objects pushed into the unknownObjMaps
	*/
	protected void writeUnknownObjs() throws IOException, PdfException{
		if(unknownObjMaps == null)
			return;

		Iterator it = unknownObjMaps.keySet().iterator();
		while(it.hasNext()) {
			writingUnknownObjs = true;

			Object obj = it.next();
			Hashtable subObjMap = (Hashtable)unknownObjMaps.get(obj);

			write((PdfStdDocument)obj, subObjMap);
			writingUnknownObjs = false;
		}
	}

	/**
	 * Records the current byte count as the offset of the given object number.
	 */
	void recordObjectOffset(int objectNumber) throws IOException {
		if(objectNumber < offset.length) {
			offset[objectNumber] = bytesWritten;
			return;
		}

		if(unknownObjOffset == null)
			unknownObjOffset = new ArrayList();

		int ix = objectNumber - offset.length + 1;
		while(unknownObjOffset.size()< ix)
			unknownObjOffset.add(new PdfLong(0L));

		unknownObjOffset.set(objectNumber - offset.length , new PdfLong(bytesWritten));
	}

	protected void setEncryptDict() {
		encryptDict.setObjectNumber(objectRun++);
	}

	public void setCreator(String s) {
		if(s == null)
			s = ""; //$NON-NLS-1$

		creator = s;
		infoDict.getMap().put(new PdfName(""),  new PdfTextString(creator, true));
	}

	public void drawImage(PdfImage img, double x, double y, double width, double height, boolean preserveAspectRatio) throws IOException, PdfException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		drawImage(img, x, y, width, height, Integer.toString(currentPage), img.rotation, preserveAspectRatio);
	}

	public void drawImage(PdfImage img, PdfPoint pt, double rotation) throws IOException, PdfException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		// without a scaled size, the image's own size in the current unit is used
		double width = img.scaledWidth <= 0.0F ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width) : img.scaledWidth;
		double height = img.scaledHeight <= 0.0F ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height) : img.scaledHeight;
		drawImage(img, pt.x, pt.y, width, height, Integer.toString(currentPage), rotation, false);
	}

	public synchronized void setPageMode(int value) {
		pageModeValue = value;
	}

	public void addFooterImage(String path, int position, boolean underlay, String pageRange) throws IOException, PdfException {
		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		Iterator iterator = pages.iterator();
		while(iterator.hasNext()) {
			PdfBasePage page = getPage(((Integer)iterator.next()).intValue());
			int oldUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			if(page.pageFooterHeight != 0.0)
				page.addFooterImage(PdfImage.create(path), position, underlay);
			page.measurementUnit = oldUnit;
		}
	}

	public void drawImage(PdfImage img, double x, double y, double width, double height, double rotation, boolean preserveAspectRatio, String pageRange) throws IOException, PdfException {
		int options = 34;
		drawImage(img, x, y, width, height, rotation, preserveAspectRatio, pageRange, options);
	}

	public void drawImage(PdfImage img, PdfPoint pt, double width, double height, String pageRange) throws IOException, PdfException {
		drawImage(img, pt.x, pt.y, width, height, pageRange, img.rotation, false);
	}

	public synchronized void setPenMiterLimit(int limit) {
		if(pen == null)
			pen = new PdfPen();
		pen.miterLimit = limit;
	}

	protected void finalizeDigitalSigning() throws IOException, PdfException{
	}

	public void drawImage(PdfImage img, PdfRect rect, double rotation) throws IOException, PdfException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		drawImage(img, rect.x, rect.y, rect.width, rect.height, Integer.toString(currentPage), rotation, false);
	}

	public synchronized int getMeasurementUnit() {
		return measurementUnit;
	}

	public void drawImage(String path, double x, double y, double width, double height, double rotation, boolean preserveAspectRatio, String pageRange) throws IOException, PdfException {
		int options = 34;
		drawImage(path, x, y, width, height, rotation, preserveAspectRatio, pageRange, options);
	}

	public void drawImage(String path, PdfPoint pt, double width, double height) throws IOException, PdfException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		drawImage(path, pt.x, pt.y, width, height, Integer.toString(currentPage));
	}

	/**
	 * Copies the pages of the range into a new document and saves it to the given path.
	 */
	public synchronized void extractPagesTo(String path, String pageRange, String extractAsVersion, boolean openAfterExtraction) throws IOException, PdfException {
		if(path == null || path.equals(""))
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decode("")));//$NON-NLS-1$

		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		PdfDocument extractedDoc = new PdfDocument();
		PdfName removedKey = new PdfName("");
		Iterator iterator = pages.iterator();
		while(iterator.hasNext()) {
			PdfPage page = (PdfPage)getPage(((Integer)iterator.next()).intValue()).clone();
			page.dict.entries.remove(removedKey);
			if(page.rAnnotList != null) {
				if(page.importedAnnotList == null)
					page.importedAnnotList = new ArrayList();

				PdfName annotKey = new PdfName("");
				int count = page.rAnnotList.size();
				for(int j=0; j<count; j++) {
					PdfDict annot = (PdfDict)page.originDoc.reader.resolveObject((PdfObject)page.rAnnotList.get(j));
					annot.entries.remove(annotKey);
					annot.entries.remove(removedKey);
					page.importedAnnotList.add(annot);
				}
				page.rAnnotList.clear();
			}
			extractedDoc.addPage(page);
		}

		if(!extractedDoc.objMaps.containsKey(this))
			extractedDoc.objMaps.put(this, new Hashtable());

		extractedDoc.setVersion(extractAsVersion);
		extractedDoc.setOpenAfterSave(openAfterExtraction);
		extractedDoc.save(path);
		extractedDoc.close();
	}

	/**
	 * Switches the document to reading from the given reader and resets its state.
	 */
	public synchronized void setReader(PdfReader r) throws IOException, PdfException {
		if(r == null)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decode("")));//$NON-NLS-1$
		if(mode == 1)
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		reader = r;
		mode = 2;
		isWritten = false;
		bytesWritten = 0L;
		objectRun = 1;
		catalog = null;
		crossRefTable = null;
		procSet = null;
		fontMap = null;
		xObjMap = null;
		pageTree = null;
		bookmarkTree = null;
		actionList = null;
		additionalList = null;
		namedDestinations = null;
		outlineStream = null;
		fontStream = null;
		pageModeValue = 0;
		pageLayoutValue = 1;
		encrypted = false;
		encryptDocument = false;
		measurementUnit = 1;
		compressionLevel = 9;
		setAutoPaginate(true);
		currentPage = 1;
		unknownObjOffset = null;
		unknownObjMaps = null;
		writtenObjs = null;
		objMaps = new Hashtable();
		if(writer != null)
			writer.writtenObjs = null;

		read();
	}

	/**
	 * Writes the text inside the rectangle on each page of the range.
	 * @param rotation Angle of rotation in degrees.
	 */
	public void writeText(String str, PdfRect rectangle, double rotation, double firstLinePosition, String pageRange) throws IOException, PdfException {
		Vector vec = getPages(pageRange);

		if(vec == null || vec.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decode("")));//$NON-NLS-1$

		PdfBrush tBrush = null;
		PdfPen tPen = null;
		double oriY = rectangle.y;

		int[] pages = new int[vec.size()];
		Iterator iterator = vec.iterator();
		int idx = 0;
		while(iterator.hasNext())
			pages[idx++] = ((Integer)iterator.next()).intValue();

		PdfPage page = null;
		PdfRect tmp = null;

		for(int ii=0; ii<pages.length; ii++) {
			int pageNo = pages[ii];
			page = pageTree.getPage(pageNo);

			PdfFont pdfFont = defaultFont;
			if(pdfFont == null) {
				defaultFont = PdfFont.create("", 10, 0);
				pdfFont = defaultFont;
			}

			rectangle.y = oriY;
			if(rectangle.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
				// the text does not fit, so it goes to a new page inserted after this one
				for(int j=ii; j<pages.length; j++)
					pages[j]++;

				page = getNewPdfPage(page);
				rectangle.y = 0;

				pageTree.insert(pageNo + 1, page);
				currentPage = pageNo + 1;
			}

			//using new pdf rect here in order not to affect the old one
			tmp = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

			tmp = page.updatePageSettings(tmp, measurementUnit, true);

			PdfTextFormatter formatter = (PdfTextFormatter)page.getTextFormatter().clone();
			formatter.applyRotation(rotation);
			formatter.setFirstLinePosition(firstLinePosition);

			tPen = page.pen;
			page.pen = pen==null ? new PdfPen() : (PdfPen)pen.clone();
			tBrush = page.brush;
			page.brush = brush==null ? new PdfBrush() : (PdfBrush)brush.clone();


			page.writeText(str, tmp, pdfFont, formatter, measurementUnit, true);

			page.brush = tBrush;
			page.pen = tPen;

		}
	}

	public void writeText(String str, PdfPoint pt, boolean wrap) throws PdfException, IOException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		writeText(str, pt.x, pt.y, wrap, Integer.toString(currentPage));
	}

	public void drawCircle(double x, double y, double radius, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {
		drawEllipse(x - radius, y - radius, x + radius, y + radius, isFill, isStroke, pageRange);
	}

	/**
	 * Appends the pages of the given document and, as the merge flags tell, its bookmarks,
	 * other document data and forms.
	 */
	public synchronized void merge(PdfDocument d) throws IOException, PdfException {
		if(d == null)
			return;

		if(mergeFlags == 0)
			mergeFlags = 31;

		if(mode == 1 && pageTree == null)
			pageTree = new PdfPageCounter(this);

		int pageCount = getPageCount();
		insertPagesFrom(d, PdfFileAttachment.decode(""), getPageCount());

		if((mergeFlags & 2) == 2) {
			loadBookmarks();
			d.loadBookmarks();
			if(bookmarkTree == null) {
				bookmarkTree = d.bookmarkTree;
				if(bookmarkTree != null) {
					bookmarkTree.document = this;
					shiftBookmarkPages(pageCount, (PdfBookmark)d.bookmarkTree.getRoot().getChild(0));
					if(pbmh != null && bookmarkTree != null) {
						// the merged bookmarks are moved under a bookmark supplied by the handler
						PdfBookmark mergedBookmark = new PdfBookmark();
						pbmh.onBookmarkMerge((PdfDocument)this, mergedBookmark);
						int count = bookmarkTree.root.childList.size();
						for(int j=0; j<count; j++)
							mergedBookmark.addChild((BookmarkNode)bookmarkTree.root.childList.get(j));

						bookmarkTree.root.childList = new ArrayList();
						bookmarkTree.root.addChild(mergedBookmark);
					}
				}
			}
			else if(d.bookmarkTree != null) {
				shiftBookmarkPages(pageCount, (PdfBookmark)d.bookmarkTree.getRoot().getChild(0));
				if(modifiedBookmarkDocs == null)
					modifiedBookmarkDocs = new ArrayList();
				modifiedBookmarkDocs.add(d);
				if(pbmh != null)
					bookmarkTree.appendDocument(d);
				else
					bookmarkTree.appendTree(d.bookmarkTree);
			}
		}

		if((mergeFlags & 4) == 4)
			mergeDocumentData(d);

		if((mergeFlags & 0x10) == 16 && d.catalog != null && d.catalog.acroForm != null) {
			if(acroFormsToMerge == null)
				acroFormsToMerge = new ArrayList();
			acroFormsToMerge.add(d);
		}

		mergeFlags = 0;
	}

	public void writeText(String str, PdfFont f, int alignment, PdfPoint pt, boolean wrap, String pageRange) throws IOException, PdfException {
		writeText(str, f, alignment, pt.x, pt.y, wrap, pageRange);
	}

	public void drawRect(Rectangle r, String pageRange) throws IOException, PdfException {
		drawRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), false, true, pageRange);
	}

	protected synchronized void decompress(){
		decompressedDocs = null;
		compressStreams = false;

		if(mode == 1)
			writer.uncompressed = true;
	}

	public synchronized PdfBookmark getFirstBookmark() throws IOException, PdfException {
		loadBookmarks();
		if(bookmarkTree == null)
			return null;
		return (PdfBookmark)bookmarkTree.getRoot().getChild(0);
	}

	public void drawImage(PdfImage img, PdfRect rect, String pageRange) throws IOException, PdfException {
		drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange, img.rotation, false);
	}

	protected synchronized ArrayList readPageStream(int pageNo) throws IOException, PdfException {
		if(pageTree != null && mode == 2)
			return readPageStream(getPage(pageNo));
		return null;
	}

	public void drawImage(String path, PdfRect rect, double rotation, String pageRange) throws IOException, PdfException {
		if(path == null || path.equals(""))
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		PdfImage img = PdfImage.create(path);
		drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange, rotation, false);
	}

	public synchronized void addHeaderText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition, int position, boolean underlay, String pageRange) throws IOException, PdfException {
		if(rect == null)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decode("")));//$NON-NLS-1$

		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decode("")));//$NON-NLS-1$

		Iterator iterator = pages.iterator();
		while(iterator.hasNext()) {
			PdfBasePage page = getPage(((Integer)iterator.next()).intValue());
			int oldUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			PdfPen oldPen = page.pen;
			PdfBrush oldBrush = page.brush;
			page.pen = pen;
			page.brush = brush;
			if(page.pageHeaderHeight != 0.0)
				page.addHeaderText(text, font, rect, alignment, firstLinePosition, position, underlay);
			page.measurementUnit = oldUnit;
			page.pen = oldPen;
			page.brush = oldBrush;
		}
	}

	public synchronized void setPenWidth(double width) {
		if(pen == null)
			pen = new PdfPen();
		pen.width = width;
	}

	public void writeText(String str, PdfFont f, int alignment, double x, double y) throws IOException, PdfException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		writeText(str, f, alignment, x, y, Integer.toString(currentPage));
	}

	public synchronized Color getBrushColor() {
		if(brush == null)
			brush = new PdfBrush();
		return brush.fillColor;
	}

	public void writeText(String str, PdfFont f, PdfPoint pt, double rotation, String pageRange) throws IOException, PdfException {
		writeText(str, f, pt.x, pt.y, rotation, pageRange);
	}

	public void drawLine(PdfPoint start, PdfPoint end) throws IOException, PdfException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		drawLine(start, end, Integer.toString(currentPage));
	}

	public void writeText(String str, PdfFont f) throws PdfException, IOException {
		if(pageTree == null)
			addPage(getNewPdfPage());

		writeText(str, f, Integer.toString(currentPage));
	}

	/**
	 * Pushes the fontdict into the hashmap.
	 */
	protected synchronized void addFont(String name, PdfDict font) {
		if(fontMap == null)
			fontMap = new HashMap();
		fontMap.put(new PdfName(name), font);
	}
}
