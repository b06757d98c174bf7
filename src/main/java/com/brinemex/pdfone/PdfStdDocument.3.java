package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

	protected int currentPage;
	private int currentY;
	protected int mode;
	protected int measurementUnit;
	protected PageTree pageTree;
	protected BookmarkTree bookmarkTree;
	protected Hashtable objMaps;
	protected List pdfDocumentChangeHandlerList;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	boolean modified;
	private boolean dirty;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	protected PdfPen pen;
	protected PdfBrush brush;
	protected PdfReader reader;
	protected PdfPasswordHandler onPasswordHandler;
	private PdfEmailHandler emailHandler;
	private PdfEmailSettings emailSettings;
	private boolean closed;
	volatile boolean running;
	ArrayList decompressedDocs;
	
	protected int mergeFlags = 0;

	PdfCustomPlaceholderHandler customPlaceholderHandler;

	protected synchronized void drawImage(PdfImage image, double imageLeft, double imageTop, double fitWidth, double fitHeight, String pageRangeString, double imageRotationAngle, boolean keepAspectRatio, int rotationPosition) throws IOException, PdfException {
		double writeLeft, writeTop;
		double top = 0, left = 0;
		double remainingHeight;
		boolean previousAutoPage;
		int measurementUnitOfPage;
		int count;
		Vector pages;
		int pageNumber;
		
		image.store();
		image.setRotation(imageRotationAngle);
		image.setPositionOfRotation(rotationPosition);
		pages = getPages(pageRangeString);
		if(pageTree == null) {
		    addPage(getNewPdfPage());
		}
		if(pages == null || pages.size() == 0)
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		} 
		
		count = pages.size();
		int pagesList[] = new int[count];
		int index = 0;
		for(Iterator iter = pages.iterator(); iter.hasNext();) {
			pagesList[index++] = ((Integer)iter.next()).intValue();
		}

		if(image == null) {
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		
		image.scaledWidth = (float) fitWidth;
		
		if(keepAspectRatio) {
		    double aspectRatio;
		    aspectRatio = image.width/fitWidth;
		    image.scaledHeight = (float)(image.height/aspectRatio);
		}
		else
		{
		    image.scaledHeight = (float) fitHeight;
		}
		previousAutoPage = isAutoPaginate();
		if(image.rotation != 0) setAutoPaginate(false);
		
		for(int k=0; k<count; k++) {
			pageNumber = pagesList[k];
			PdfPage currentPage = pageTree.getPage(pageNumber);
			measurementUnitOfPage = currentPage.measurementUnit;
			currentPage.measurementUnit = measurementUnit;
			writeLeft = imageLeft + PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageLeftMargin + currentPage.pageCropLeft);
			writeTop = imageTop + PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight);
			// Move to following pages while the top position lies below the writable area
			while(writeTop > PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageHeight - (currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight))) {
				currentPage = getNewPdfPage(currentPage);
				writeTop = writeTop - (currentPage.pageHeight - (currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight));
			}
			PdfRect clipRect = new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight);
			
			if(image.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageWidth-(currentPage.pageLeftMargin + currentPage.pageCropLeft + currentPage.pageRightMargin + currentPage.pageCropRight)) - imageLeft)
				clipRect.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageWidth-(currentPage.pageLeftMargin + currentPage.pageCropLeft + currentPage.pageRightMargin + currentPage.pageCropRight)) - imageLeft;
			else
				clipRect.width = image.scaledWidth;
			
			clipRect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageHeight - (currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight)) - imageTop;
			if(isAutoPaginate()) {
				currentPage.drawImage(image, new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight),
				        new PdfRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height), measurementUnit);
				remainingHeight = image.scaledHeight - clipRect.height;
				clipRect.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight);
				writeTop = clipRect.y - clipRect.height;
				while(remainingHeight > 0) {
					currentPage.measurementUnit = measurementUnitOfPage;
					if(pageNumber < pageTree.getPageCount()) {
						currentPage = pageTree.getPage(pageNumber + 1);
					}
					else {
						for(int m = k; m < count; m++) {
							pagesList[m]++;
						}
						currentPage = getNewPdfPage(currentPage);
						pageTree.insert(pageNumber++ + 1, currentPage);
					}
					measurementUnitOfPage = currentPage.measurementUnit;
					currentPage.measurementUnit = measurementUnit;
					clipRect.height = remainingHeight;
					if(clipRect.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, currentPage.pageHeight - (currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight)))
					  clipRect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageHeight-(currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight));
					
					currentPage.drawImage(image, new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight),
					        new PdfRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height), measurementUnit);
					
					remainingHeight -= clipRect.height;
					writeTop -= clipRect.height;
				}
			}
			else{
				if(image.rotation != 0)
					{
						currentPage.drawImage(image, new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight), null, measurementUnit);
					}
					else
					{
						currentPage.drawImage(image, new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight),
					        clipRect, measurementUnit);
					}
			}
			
			currentPage.measurementUnit = measurementUnitOfPage;
			}
		this.currentPage = pagesList[pagesList.length-1];
		setAutoPaginate(previousAutoPage);
		image.reStore();
	}

	public void setCph(PdfCustomPlaceholderHandler cph) throws PdfException {
		customPlaceholderHandler = cph;
		int pageCount;
		if((pageCount = getPageCount()) == 0) {
			return;
		}
		for(int i = 1; i <= pageCount; i++) {
			PdfPage page;
			if((page = pageTree.getPageWithoutPageRead(i)) != null && page.cph == null) {
				page.cph = cph;
			}
		}
	}
	
	protected PdfDict processDestination(PdfArray a ) {
		HashMap dict = new HashMap() ;
		dict.put(new PdfName("Type"), new PdfName("Action"));
		dict.put(new PdfName(""), a);
		Object temp0 = ((ArrayList)a.getList()).iterator().next();
		if ( temp0 instanceof PdfInteger) {
			dict.put(new PdfName(""), new PdfName(""));
		}
		else if(temp0 instanceof PdfIndirectReference) {
			dict.put(new PdfName(""), new PdfName(""));
		}
		return new PdfDict(dict) ;
	}

	public PdfEmailSettings getEmailSettings() throws PdfEmailException{
		if(emailSettings == null){
			emailSettings = new PdfEmailSettings();
		}
		return emailSettings;
	}
	
	public synchronized void drawPolygon(double[] xPoints, double[] yPoints, int nPoints, boolean isFill, boolean isStroke) throws IOException, PdfException {
		if(pageTree == null) {
		    addPage(getNewPdfPage());
		}
		drawPolygon(xPoints, yPoints, nPoints, isFill, isStroke, Integer.toString(currentPage));
	}

	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, String javascriptOrURI, int actionType) throws PdfException, IOException {
		if(bookmarkTree == null) {
			ensureBookmarkTree();
		}
		if(parent == null) {
			parent = (PdfBookmark)bookmarkTree.root;
		}
		PdfBookmark bookmark2 = new PdfBookmark(title);
		HashMap destinationDict = new HashMap();
	
		switch(actionType) {
			case 3: // URI action
			{
				destinationDict.put(new PdfName("Type"), new PdfName("Action"));
				destinationDict.put(new PdfName(""), new PdfName("URI"));
				destinationDict.put(new PdfName("URI"), new PdfString(javascriptOrURI, true));
				break;
			}
			case 4: // JavaScript action
			{
				destinationDict.put(new PdfName("Type"), new PdfName("Action"));
				destinationDict.put(new PdfName(""), new PdfName("JavaScript"));
				destinationDict.put(new PdfName(""), new PdfString(javascriptOrURI, true));
				break;
			}
			default:
				throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		bookmark2.addToActionList(new PdfDict(destinationDict));
        parent.addChild(bookmark2);
		return bookmark2;
	}

	public synchronized void drawPolyline(double[] xPoints, double[] yPoints, int nPoints, String pageRange) throws IOException, PdfException {
		PdfPen savedPen = null;
		PdfBrush savedBrush = null;
		Vector pages;
		if((pages = getPages(pageRange)) == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		for(Iterator iter = pages.iterator(); iter.hasNext();) {
			int pageNumber = ((Integer)iter.next()).intValue();
			double[] xCopy = new double[xPoints.length];
			double[] yCopy = new double[yPoints.length];
			for(int i = 0; i < xPoints.length; i++) {
				xCopy[i] = xPoints[i];
			}
			for(int i = 0; i < yPoints.length; i++) {
				yCopy[i] = yPoints[i];
			}
			PdfPage page = pageTree.getPage(pageNumber);
			int savedUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			savedPen = page.pen;
			page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
			savedBrush = page.brush;
			page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
			page.drawPolyline(xCopy, yCopy, nPoints);
			page.measurementUnit = savedUnit;
			page.brush = savedBrush;
			page.pen = savedPen;
		}
	}

	public void drawSquare(double x, double y, double length, boolean isFill, boolean isStroke) throws IOException, PdfException {
		if(pageTree == null) {
		    addPage(getNewPdfPage());
		}
		drawSquare(x, y, length, isFill, isStroke, Integer.toString(currentPage));
	}

	public void writeText(String str, PdfFont f, String pageRange) throws PdfException, IOException {
		int pageNumber = 1;
		double cursorX = 0.0;
		Vector pages;
		if((pages = getPages(pageRange)) == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		if(f == null) {
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		int count = pages.size();
		int pagesList[] = new int[count];
		int index = 0;
		for(Iterator iter = pages.iterator(); iter.hasNext();) {
			pagesList[index++] = ((Integer)iter.next()).intValue();
		}
		PdfBrush savedBrush = null;
		for(int k = 0; k < count; k++) {
			pageNumber = pagesList[k];
			PdfPage page = pageTree.getPage(pageNumber);
			double cursorY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.cursorPosY);
			cursorX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.cursorPosX);
			PdfTextFormatter formatter = (PdfTextFormatter)page.getTextFormatter().clone();
			// Start on a new page while one line of text does not fit above the footer
			while(cursorY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())
					>= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
				for(int m = k; m < count; m++) {
					pagesList[m]++;
				}
				page = getNewPdfPage(page);
				cursorY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.cursorPosY);
				cursorX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.cursorPosX);
				pageTree.insert(pageNumber + 1, page);
				currentPage = pageNumber++ + 1;
				formatter.setFirstLinePosition(cursorX);
			}
			PdfRect textRect = new PdfRect(0.0, cursorY, page.pageWidth, page.pageHeight);
			textRect = page.updatePageSettings(textRect, measurementUnit, false);
			formatter.setFirstLinePosition(cursorX);
			PdfPen savedPen = page.pen;
			page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
			savedBrush = page.brush;
			page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
			if(isAutoPaginate()) {
				String remainingText = str;
				boolean firstPass = true;
				while(remainingText != "") {
					page.moveCursor = true;
					page.writeText(remainingText, textRect, f, formatter, measurementUnit, true);
					page.moveCursor = false;
					double firstLinePosition = PdfMeasurement.convertToPdfUnit(measurementUnit, cursorX);
					remainingText = page.wrapText(remainingText, textRect, firstLinePosition, f, measurementUnit);
					if(firstPass) {
						textRect = new PdfRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						textRect = page.updatePageSettings(textRect, measurementUnit, false);
					}
					firstPass = false;
					if(remainingText != "") {
						for(int m = k; m < count; m++) {
							pagesList[m]++;
						}
						page = getNewPdfPage(page);
						pageTree.insert(pageNumber + 1, page);
						currentPage = pageNumber++ + 1;
						cursorX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.cursorPosX);
						formatter.setFirstLinePosition(0.0);
					}
				}
			}
			else {
				page.moveCursor = true;
				page.writeText(str, textRect, f, formatter, measurementUnit, true);
				page.moveCursor = false;
			}
			page.brush = savedBrush;
			page.pen = savedPen;
		}
	}

	public synchronized void insertPagesFrom(PdfStdDocument d, String pageRange, int insertAfterPage) throws IOException, PdfException {
		Vector pages;
		if((pages = d.getPages(pageRange)) == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		if(mode == 1 && pageTree == null) {
			pageTree = new PageTree(this);
		}
		int pageCount = pageTree.getPageCount();
		if(insertAfterPage > pageCount || insertAfterPage < 0) {
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		boolean retainPageEntry = (mergeFlags & 8) == 8;
		boolean retainAnnotations = (mergeFlags & 1) == 1;
		boolean retainFormFields = (mergeFlags & 0x10) == 16;
		PdfName widgetName = new PdfName("Widget");
		PdfName pageEntryKey = new PdfName("");
		PdfName annotEntryKey = new PdfName("");
		for(Iterator iter = pages.iterator(); iter.hasNext();) {
			PageNode page = (PageNode)d.getPage((Integer)iter.next()).clone();
			if(!retainPageEntry) {
				page.dict.dictMap.remove(pageEntryKey);
			}
			if(page.rAnnotList != null && page.rAnnotList.size() != 0 && (!retainAnnotations || !retainFormFields)) {
				int annotIndex = 0;
				int annotCount = page.rAnnotList.size();
				// Annotations that are not retained move from rAnnotList to importedAnnotList
				while(annotIndex < annotCount) {
					if(page.importedAnnotList == null) {
						page.importedAnnotList = new ArrayList();
					}
					PdfObject annot = page.originDoc.reader.resolveObject((PdfObject)page.rAnnotList.get(annotIndex));
					if(!(annot instanceof PdfDict)) {
						annotIndex++;
						continue;
					}
					PdfDict annotDict = (PdfDict)annot;
					if(annotDict.dictMap.containsValue(widgetName)) {
						if(retainFormFields) {
							annotIndex++;
							continue;
						}
						annotDict.dictMap.remove(pageEntryKey);
						page.importedAnnotList.add(annotDict);
						annotCount--;
						page.rAnnotList.remove(annotIndex);
						continue;
					}
					if(retainAnnotations) {
						annotIndex++;
						continue;
					}
					annotDict.dictMap.remove(annotEntryKey);
					page.importedAnnotList.add(annotDict);
					annotCount--;
					page.rAnnotList.remove(annotIndex);
				}
			}
			if(page.originDoc == null) {
				page.originDoc = d;
			}
			if(!objMaps.containsKey(d)) {
				objMaps.put(d, new Hashtable());
			}
			if(mode == 1) {
				pageTree.insert(page);
				continue;
			}
			if(mode == 2) {
				insertAfterPage++;
				pageTree.insert(insertAfterPage, page);
			}
		}
	}
	
    /**
	 * Draws an image within the specified rectangle on the specified pages of the document
	 *
	 * @param img Object of type PdfImage specifying the image
	 * @param rect Position and size of the image
	 * @param rotation Rotation angle of the image
	 * @param pageRange Specifies the range of pages on which the image should be drawn
	 * @throws IOException
	 * @throws PdfException This exception will be thrown if image parameters are improper
	 */
	public void drawImage(PdfImage img, PdfRect rect, double rotation, String pageRange) throws IOException, PdfException {
		drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange, rotation, false);
	}
	
	/**
	 * Draws the image in the specified file within the specified rectangle on the specified pages of the document
	 *
	 * @param path Path of the image file
	 * @param rect Position and size of the image
	 * @param pageRange Specifies the range of pages on which the image should be drawn
	 * @throws IOException
	 * @throws PdfException This exception will be thrown if path is null or an empty string
	 */
	public void drawImage(String path, PdfRect rect, String pageRange) throws IOException, PdfException {
		if(path == null || path.equals("")) {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		PdfImage image = PdfImage.create(path);
		drawImage(image, rect.x, rect.y, rect.width, rect.height, pageRange, image.rotation, false);
	}

	 
	/**
	 * Sets the value of onPasswordHandler abstract object
	 * @param onPasswordHandler
	 */
	public void setOnPasswordHandler(PdfPasswordHandler onPasswordHandler) {
		this.onPasswordHandler = onPasswordHandler;
	}
	
 	protected void loadNamesTree() throws IOException, PdfException {
 		if(!isNamesTreeRead){
				readNames();
				isNamesTreeRead =  true;
		}
	}

 	protected boolean isNamesTreeRead;

	/**
	 * Loads a PDF document from the specified file name
	 * 
	 * @param strFilePath Full path name of the pdf file including the filename
	 * @throws IOException
	 * @throws PdfException
	 */
	public synchronized void load(String strFilePath) throws IOException, PdfException{
			PdfReader reader = PdfReader.fileReader(strFilePath);

			readDocument(reader);
			notifyLoadHandlers();
	}

	/**
	 * Removes a PDF document change handler from the list
	 *
	 * @param pdfDocumentChangeHandler Object of type PdfDocumentChangeHandler specifying the PDF document change handler to be removed
	 * @return true for successful removal, false for unsuccessful removal.
	 */
	public boolean removePdfDocumentChangeHandler(PdfDocumentChangeHandler pdfDocumentChangeHandler){
		if(pdfDocumentChangeHandlerList != null) {
			return pdfDocumentChangeHandlerList.remove(pdfDocumentChangeHandler);
		}
		else {
			return false;
		}	
	}
	
	public synchronized void addToFiltersList(int filter){
		if(decompressedDocs == null){
			decompressedDocs = new ArrayList();
		}
		decompressedDocs.add(new PdfInteger(filter));
	}
	
	public void drawRect(PdfRect r)throws IOException, PdfException {
		if(pageTree == null) {
		    addPage(getNewPdfPage());
		}
		drawRect(r,Integer.toString(currentPage));
	}
}
