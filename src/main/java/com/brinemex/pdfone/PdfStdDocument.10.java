package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{
	protected int measurementUnit;
	protected PdfReader reader;
	protected PdfWriter writer;
	protected Hashtable objMaps;
	protected String version;
	protected PageTree pageTree;
	protected BookmarkTree bookmarkTree;
	protected DocumentCatalog catalog;
	protected PdfDict addnDict;
	// 1 when writing through a PdfWriter, 2 when loaded from a reader
	protected int mode;
	protected Hashtable writtenObjs;
	protected long bytesWritten;
	protected int objectRun;
	protected boolean writingUnknownObjs;
	boolean compressStreams;
	private PdfEmailHandler emailHandler;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	protected PdfDict infoDict;
	//
	protected int currentPage;
	protected boolean isWritten;
	private boolean dirty;
	//
	protected PdfBrush brush;
	protected PdfPen pen;
	//
	protected boolean isNamesTreeRead;
	protected boolean isBookmarksRead;
	volatile boolean running;
	//
	private static final String producerName = ""; //$NON-NLS-1$
	//
	PdfCustomPlaceholderHandler customPlaceholderHandler;

	synchronized void addPage(PdfPage page) throws PdfException {
		if (page == null)
			return;
		if (pageTree == null)
			pageTree = new PageTree(this);
		if (mode == 1)
			pageTree.insert(page);
		else if (mode == 2) {
			if (pageTree.getPageCount() == 0) {
				pageTree = new PageTree(this);
				pageTree.insert(page);
			} else {
				pageTree.insert(pageTree.getPageCount()+1, page);
			}
		}
		if (customPlaceholderHandler != null)
			if (page.cph == null)
				page.cph = customPlaceholderHandler;
	}

	public void merge(String path) throws IOException, PdfException {
		if (path == null || path.equals(""))
			return;
		PdfDocument doc = new PdfDocument();
		doc.load(path);
		addToDisposeList(doc);
		merge(doc);
	}
	
	public void writeText(String str, PdfFont f, int alignment, double x, double y, boolean wrap) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(str, f, alignment, x, y, wrap, "" + currentPage);
	}

	public synchronized void addHeaderImage(PdfImage img, int position, boolean underlay, String pageRange) throws IOException, PdfException {
		Vector pageNos = getPages(pageRange);
		if (pageNos == null || pageNos.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString(""))); //$NON-NLS-1$
		for (Iterator it = pageNos.iterator(); it.hasNext();) {
			Integer pageNo= (Integer) it.next();
			PageGeometry pageGeom = getPage(pageNo.intValue());
			int prevUnit = pageGeom.measurementUnit;
			pageGeom.measurementUnit = measurementUnit;
			if (pageGeom.pageHeaderHeight != (double) 0) 
				pageGeom.addHeaderImage(img, position, underlay);
			pageGeom.measurementUnit = prevUnit;
		}
	}
	
	public void drawImage(PdfImage img, double x, double y, double width, double height, double rotation) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		drawImage(img, x, y, width, height, "" + currentPage, rotation, false); //$NON-NLS-1$
	}
	
	public void writeText(String str, PdfFont f, int alignment, PdfPoint pt) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(str, f, alignment, pt.x, pt.y, "" + currentPage); //$NON-NLS-1$
	}
	
	public void drawImage(PdfImage img, PdfPoint pt, String pageRange) throws IOException, PdfException {
		drawImage(img, pt.x, pt.y, pageRange);
	}

	public synchronized void setPenDashGap(double gap) {
		if (pen == null)
			pen = new PdfPen();
		pen.dashGap = gap;
	}

	protected void mergeResources(PdfDict bufferRes, PdfDict mainRes, PdfDocument newDoc) throws IOException, PdfException {
		PdfName name;
		Map map1 = bufferRes.getMap(), map2 = mainRes.getMap();
		for (Iterator it = map1.keySet().iterator(); it.hasNext();) {
			name = (PdfName) it.next();
			if (name.getString().equals("")) //$NON-NLS-1$
				continue;			
			PdfDict buffer = (PdfDict) newDoc.reader.resolve((PdfObject) map1.get(name));
			if (map2.containsKey(name)) {
				PdfDict main = (PdfDict) reader.resolve((PdfObject) map2.get(name));
				for (Iterator iter = buffer.getMap().keySet().iterator(); iter.hasNext();) {
					PdfName bName = (PdfName) iter.next();
					if (!main.getMap().containsKey(bName))
						main.getMap().put(bName, buffer.getMap().get(bName));
				}
			} else {
				map2.put(name, buffer);
			}
		}
	}

	public String getXMLMetadata() throws IOException, PdfException {
		if (catalog == null)
			return ""; //$NON-NLS-1$
		PdfObject obj = catalog.catalogDict.getValue(new PdfName(""));
		obj = reader.resolve(obj);
		try {
			return Charset.forName(PdfGraphicsState.decodeString("")).decode(((PdfStream) obj).streamBuffer).toString(); //$NON-NLS-1$
		} catch (ClassCastException e) {
			throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeString("")));		 //$NON-NLS-1$
		}
	}

	public synchronized void addFooterText(String text, PdfFont font, int position, boolean underlay, String pageRange) throws IOException, PdfException {
		Vector pageNos = getPages(pageRange);
		if (pageNos == null || pageNos.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString(""))); //$NON-NLS-1$
		for (Iterator it = pageNos.iterator(); it.hasNext();) {
			Integer pageNo= (Integer) it.next();
			PageGeometry pageGeom = getPage(pageNo.intValue());
			int prevUnit = pageGeom.measurementUnit;
			pageGeom.measurementUnit = measurementUnit;
			PdfPen prevPen = pageGeom.pen;
			PdfBrush prevBrush = pageGeom.brush;
			pageGeom.pen = pen;
			pageGeom.brush = brush;
			if (pageGeom.pageFooterHeight != (double) 0) 
				pageGeom.addFooterText(text, font, position, underlay);
			pageGeom.measurementUnit = prevUnit;
			pageGeom.pen = prevPen;
			pageGeom.brush = prevBrush;
		}
	}

	public synchronized void setPenCapStyle(int capStyle) {
		if (pen == null)
			pen = new PdfPen();
		pen.capStyle = capStyle;
	}

	public void drawImage(PdfImage img, double x, double y, boolean scaleToFit, boolean stretch, String pageRange) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		double tempWidth = PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width);
		double tempHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height);
		drawImage(img, x, y, tempWidth, tempHeight, pageRange, 0, scaleToFit, stretch);
	}

	public synchronized void load(byte[] byteArray) throws IOException, PdfException {
		PdfReader reader = PdfReader.memoryReader(byteArray);
		initFromReader(reader);
		notifyLoadHandlers();
	}

	public synchronized void setWriter(PdfWriter w) throws PdfException {
		if (w == null)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString(""))); //$NON-NLS-1$
		if (w.inUse)
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString(""))); //$NON-NLS-1$
		if (mode == 2)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString(""))); //$NON-NLS-1$
		objMaps = new Hashtable();
		this.writer = w;
		w.inUse = true;
		mode = 1;
		isWritten = false;
	}
	
	public void writeText(String str, PdfPoint pt, double rotation, String pageRange) throws IOException, PdfException {
		writeText(str, pt.x, pt.y, rotation, pageRange);
	}
	
	protected void setAddnAction() {
		addnDict.setObjectNumber(objectRun++);
	}
	
	public void drawSquare(double x, double y, double length) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		drawSquare(x, y, length, "" + currentPage); //$NON-NLS-1$
	}
	
	protected void readInfoDict() throws IOException, PdfException {
		if (mode != 2) 
			return;
		try {
			infoDict = (PdfDict) reader.resolve(reader.trailer);
			if (infoDict == null) return;
			PdfName key;
			PdfObject value, resolvedValue;
			for (Iterator it = infoDict.dictMap.keySet().iterator(); it.hasNext();) {
				key = (PdfName) it.next();
				value = infoDict.getValue(key);
				resolvedValue = reader.resolve(value);
				infoDict.dictMap.put(key, resolvedValue);
			}
		} catch (ClassCastException e) {
		}
	}
	
	public void writeText(String str, PdfFont f, PdfRect rectangle, double rotation, double firstLinePosition) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(str, f, rectangle, rotation, firstLinePosition, "" + currentPage); //$NON-NLS-1$
	}
	
	public void writeText(String str, PdfPoint pt, String pageRange) throws PdfException, IOException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(str, pt.x, pt.y, pageRange);
	}
	
	public void writeText(String str, PdfFont f, PdfRect rectangle, int alignment, String pageRange) throws IOException, PdfException {
		Vector pageNos = getPages(pageRange);
		if (pageNos == null || pageNos.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString(""))); //$NON-NLS-1$
		if (f == null)
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString(""))); //$NON-NLS-1$
		int count = pageNos.size();
		int[] pages = new int[count];
		int k = 0;
		for (Iterator it = pageNos.iterator(); it.hasNext();) {
			pages[k++] = ((Integer)it.next()).intValue();
		}
		int i = 0;
		PdfPage insertedPage;
		PdfRect innerRect;
		int pageInd = 1;
		PdfPage page;
		PdfPen tempPen = null;
		PdfBrush tempBrush = null;
		double y = rectangle.y;
		while (i < count) {
			pageInd = pages[i];
			page = pageTree.getPage(pageInd);
			rectangle.y = y;
			double minBlockHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight());
			double lastUndrawableYCord = PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
					page.pageHeight
					- (page.pageTopMargin
					+ page.pageCropTop
					+ page.pageHeaderHeight
					+ page.pageBottomMargin
					+ page.pageFooterHeight
					+ page.pageCropBottom));
			// the block does not fit on this page, so continue it on a new page
			if (rectangle.y + minBlockHeight >= lastUndrawableYCord) {
				for (int l = i; l < count; l++) 
					pages[l] = pages[l] + 1;
				insertedPage = getNewPdfPage(page);
				page = insertedPage;
				rectangle.y = 0;
				pageTree.insert(pageInd+1, insertedPage);
				pageInd++;
				currentPage = pageInd;
			}
			innerRect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			innerRect = page.updatePageSettings(innerRect, measurementUnit, true);
			PdfTextFormatter textFormatter = page.getTextFormatter();
			textFormatter = (PdfTextFormatter) textFormatter.clone();
			textFormatter.setAlignment(alignment);
			tempPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			tempBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			if (isAutoPaginate()) {
				String tempStr = str, remStr;
				boolean newPageAdded = false;
				while (tempStr != "") { //$NON-NLS-1$
					boolean isFirstTry = true;
					page.writeText(tempStr, innerRect, f, textFormatter, measurementUnit, true);
					remStr = page.wrapText(tempStr, innerRect, textFormatter.getFirstLinePosition(), f, measurementUnit); 
					if (isFirstTry) {
						textFormatter.setFirstLinePosition(0);
						isFirstTry = false;
					}
					if (remStr != "") { //$NON-NLS-1$
						for (int l = i; l < count; l++) 
							pages[l] = pages[l] + 1;
						newPageAdded = true;
						page = getNewPdfPage(page);
						pageTree.insert(pageInd+1, page);
						pageInd++;
						currentPage = pageInd;
					}
					tempStr = remStr;
				} 
			} else
				page.writeText(str, innerRect, f, textFormatter, measurementUnit, true);
			i++;
			page.brush = tempBrush;
			page.pen = tempPen;
		}
	}
	
	public void writeText(String str, PdfFont f, double x, double y, double rotation) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(str, f, x, y, rotation, "" + currentPage); //$NON-NLS-1$
	}
	
	protected void loadBookmarks() throws IOException, PdfException {
		if (!isNamesTreeRead)
			loadNamesTree();
		if (!isBookmarksRead) {
			readBookmarks();
			isBookmarksRead = true;
		}
	}
	
	public void drawImage(String path, double x, double y, double width, double height, double rotation) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		drawImage(path, x, y, width, height, rotation, "" + currentPage); //$NON-NLS-1$
	}
	
	protected synchronized int getNewObjNo(PdfStdDocument doc, int objNo) throws PdfException, IOException {
		if (doc == null) {
			doc = this;
			if (objMaps != null && objMaps.get(doc) == null)
				objMaps.put(doc, new Hashtable());
		}
		if (objMaps.get(doc) == null)
			objMaps.put(doc, new Hashtable());
		
		int result = 0;
		Hashtable map = ((Hashtable)objMaps.get(doc));
		PdfInteger key = new PdfInteger(objNo);
		if (map.get(key) != null)
			result = ((PdfInteger)map.get(key)).getInt();
		
		if (result == 0) {
			result = objectRun++;
			addToObjMaps(doc, objNo, result);
			if (writingUnknownObjs) {
				int objNo2 = getNewObjNo(doc, objNo);
				PdfInteger key2 = new PdfInteger(objNo2);
				if (!writtenObjs.containsKey(key2))
				{
					PdfObject obj = doc.reader.loadObject(objNo);
					updateIndirectRefs(doc, obj, false);
					obj.objNumber = objNo2;
					recordObjectOffset(obj.objNumber);
					bytesWritten += writer.writeIndirectObject(obj);
				}
			}
		}
		return result;
	}
	public void writeText(String str, double x, double y) throws PdfException, IOException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(str, x, y, "" + currentPage); //$NON-NLS-1$
	}
	public synchronized void setVersion(String version) {
		this.version = version;
	}
	
	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, int pageNo, double left, double top, double zoom) throws PdfException, IOException {
		if (pageTree == null || pageNo > pageTree.getPageCount() || pageNo <= 0)
			return null;
		if (bookmarkTree == null)
			ensureBookmarkTree();
		if (parent == null)
			parent = (PdfBookmark) bookmarkTree.root;
		PdfBookmark child = new PdfBookmark(title, pageNo);

		PdfArray array = null;
		ArrayList list = new ArrayList();
		PdfDict dict;
		PdfName firstEntry = new PdfName("");
		list.add(firstEntry);
		list.add(new PdfFloat((float) left));
		list.add(new PdfFloat((float) top));
		if (zoom <= 0)
			list.add(new PdfNull());
		else
			list.add(new PdfFloat((float) (zoom/100))); 
		Map map = new HashMap();
		PdfName key1 = new PdfName(""), value1 = new PdfName(""); //$NON-NLS-1$ //$NON-NLS-2$
		PdfName key2 = new PdfName(""), value2 = new PdfName(""); //$NON-NLS-1$ //$NON-NLS-2$
		PdfName key3 = new PdfName("");
		array = new PdfArray(list);
		map.put(key1, value1);
		map.put(key2, value2);
		map.put(key3, array);
		dict = new PdfDict(map);
		child.addToActionList(dict);
		parent.addChild(child);
		return child;
	}

	public void drawImage(PdfImage img, double x, double y) throws IOException, PdfException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		drawImage(img, x, y, "" + currentPage); //$NON-NLS-1$
	}

	protected void buildBookmarkTree(PdfDict currentBookmark, PdfBookmark parentBookmark) throws IOException, PdfException {
		if (mode != 2)
			return;
		try {
			PdfString title			= (PdfString)reader.resolve(currentBookmark.getValue(PdfBookmark.TITLE));
			PdfObject action 		= currentBookmark.getValue(PdfBookmark.ACTION);
			PdfObject dest 			= currentBookmark.getValue(PdfBookmark.DEST);
			PdfObject next 			= currentBookmark.getValue(PdfBookmark.NEXT);
			PdfObject first 		= currentBookmark.getValue(BookmarkTree.FIRST);
			PdfBookmark bookmark	= new PdfBookmark(title);
			bookmark.originDoc = this;
			if (action == null) {
				PdfObject resolvedDest = reader.resolve(dest);
				PdfArray destArray = getDestArray(resolvedDest);
				if (destArray != null) {
					PdfDict destDict = processDestinationForDestEntry(destArray);
					PdfAction pdfAction = PdfAction.createActionObject(this, destDict);
					if (pdfAction != null) {
						// action type 1 is a go-to action
						if (pdfAction.getActionType() == 1) {						
							bookmark.removeAllActions(1);
							bookmark.pageNo = ((PdfGotoAction)pdfAction).getPageNo();
						}
						bookmark.addToActionList(pdfAction);
					} else
						bookmark.addToActionList(destDict);
				}
			} else {
				do {
					PdfObject resolvedAction = reader.resolve(action);
					PdfObject obj = ((PdfDict)resolvedAction).getValue(new PdfName("")); //$NON-NLS-1$
					PdfObject destObj = reader.resolve(obj);
					PdfArray destArray = getDestArray(destObj);
					if (destArray != null)
						((PdfDict)resolvedAction).setValue(new PdfName(""), destArray); //$NON-NLS-1$
					PdfAction pdfAction = PdfAction.createActionObject(this, (PdfDict)resolvedAction);
					if (pdfAction != null) {
						if (pdfAction.getActionType() == 1) {
							bookmark.removeAllActions(1);
							bookmark.pageNo = ((PdfGotoAction)pdfAction).getPageNo();
						}
						bookmark.addToActionList(pdfAction);
					} else
						bookmark.addToActionList((PdfDict) resolvedAction);
					action = ((PdfDict)resolvedAction).getValue(PdfBookmark.NEXT);
				} while (action != null);
			}
			PdfObject styleFlags = currentBookmark.getValue(BookmarkTree.FLAGS);
			if (styleFlags != null) {
				PdfObject tempObj = reader.resolve(styleFlags);
				int flags = ((PdfInteger)tempObj).getInt();
				bookmark.setStyle(flags);
			}
			PdfObject color = currentBookmark.getValue(BookmarkTree.COLOR);
			if (color != null) {
				PdfObject obj = reader.resolve(color);
				PdfArray colorArray = (PdfArray) obj;
				List colorList = colorArray.getList();
				double red = 0, green = 0, blue = 0;
				PdfObject _red, _green, _blue;
				_red = (PdfObject) colorList.get(0);
				if (_red instanceof PdfNumber)
					red = ((PdfNumber)_red).getVal();
				_green = (PdfObject) colorList.get(1);
				if (_green instanceof PdfNumber)
					green = ((PdfNumber)_green).getVal();
				_blue = (PdfObject) colorList.get(2);
				if (_blue instanceof PdfNumber)
					blue = ((PdfNumber)_blue).getVal();
				bookmark.setColor(new Color((float)red, (float)green, (float)blue));
			}
			PdfBookmark topElement = (PdfBookmark) (bookmarkTree == null ? null : bookmarkTree.getCurrent());
			attachBookmark(bookmark, parentBookmark == null ? topElement : parentBookmark);
			currentBookmark = null;
			PdfDict nextBookmark;
			while (!PdfNull.isNull(next)) {
				nextBookmark = (PdfDict) reader.resolve(next);
				next = processNextBookmark(nextBookmark, parentBookmark);
			}
			if (first == null)
				return;
			PdfDict firstChild = (PdfDict) reader.resolve(first);
			buildBookmarkTree(firstChild, bookmark);
		} catch (ClassCastException e) {
			throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString(""))); //$NON-NLS-1$
		}
	}
}
