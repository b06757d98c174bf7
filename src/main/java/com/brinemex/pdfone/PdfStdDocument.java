package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Holds the state and the operations shared by PDF documents: pages, fonts,
 * actions, drawing parameters and output bookkeeping.
 */
class PdfStdDocument implements Usable, Serializable {
    private boolean loaded;
    protected PdfDict encryptDict;
    protected ObjectStream fontStream;
    protected List additionalList;
    public static final String VERSION_1_4 = "1.4";
    protected AcroFormHolder catalog;
    protected PdfEncryption encrypto;
    protected int objectRun;
    protected static final int WRITING_MODE = 1;
    protected boolean writingUnknownObjs;
    protected PageTree pageTree;
    protected ArrayList docsToDispose;
    protected Hashtable objMaps;
    private PdfObjectWriteListener objectWriteListener;
    private PdfEmailSettings emailSettings;
    protected List pdfDocumentChangeHandlerList;
    protected PdfArray procSet;
    public static final int MERGE_INCLUDE_PAGE_ACTIONS = 8;
    private boolean closed;
    protected PdfPageReadHandler onPageReadHandler;
    protected ArrayList transparentObjs;
    protected int pageLayoutValue;
    private int currentY;
    protected boolean isWritten;
    protected ObjectStream outlineStream;
    private PdfEmailHandler emailHandler;
    ArrayList decompressedDocs;
    private boolean emailAfterSave;
    PdfCustomPlaceholderHandler customPlaceholderHandler;
    protected PdfBookmarkMergeHandler pbmh;
    public static final int MERGE_INCLUDE_FORMFIELDS = 16;
    protected PdfDict addnDict;
    protected long bytesWritten;
    protected Hashtable unknownObjMaps;
    protected boolean isOwner;
    protected XRefStream crossRefStream;
    protected int mergeFlags = 0;
    public static final String VERSION_1_6 = "1.6";
    public static final int MERGE_INCLUDE_ANNOTATIONS = 1;
    protected static final int READING_MODE = 2;
    protected String version;
    protected HashMap baseFontNamesMap;
    public static final int MERGE_INCLUDE_ALL = MERGE_INCLUDE_ANNOTATIONS | PdfStdDocument.MERGE_INCLUDE_BOOKMARKS |
            PdfStdDocument.MERGE_INCLUDE_DOCUMENT_ACTIONS | MERGE_INCLUDE_PAGE_ACTIONS | MERGE_INCLUDE_FORMFIELDS;
    protected List actionList;
    protected ArrayList acroFormsToMerge = null;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    protected boolean encryptDocument;
    protected int currentPage;
    private PdfNeedFileNameHandler needFileNameHandler;
    protected Hashtable namedDestinations;
    protected BookmarkTree bookmarkTree;
    protected int measurementUnit;
    public static final int MERGE_INCLUDE_BOOKMARKS = 2;
    PdfAutoPageCreationHandler autoPageCreationHandler;
    private String producer;
    protected boolean isBookmarksRead;
    protected HashMap fontMap;
    protected PdfArray fileID;
    protected PdfPen pen;
    private boolean[] pageFlags;
    public static final String VERSION_1_7 = "1.7";
    protected boolean isNamesTreeRead;
    private static final String producerDetails = "Sample Docs Toolkit (for Java) v5.0.0";
    protected PdfPasswordHandler onPasswordHandler;
    protected PdfDict infoDict;
    protected PdfFont defaultFont;
    protected Hashtable writtenObjs;
    public static final int MERGE_INCLUDE_DOCUMENT_ACTIONS = 4;
    protected Hashtable objStreamPos;
    protected XrefTable crossRefTable;
    private String creatorName;
    protected long[] offset;
    private String documentSubject;
    protected ArrayList modifiedBookmarkDocs;
    private boolean autoPaginate;
    public static final String VERSION_1_5 = "1.5";
    volatile boolean running;
    protected Hashtable objStreamId;
    protected int pageModeValue;
    protected int versionId;
    private static final long serialVersionUID = 1L;
    private String documentAuthor;
    private int nextObjectNumber;
    protected List newOpenActionList;
    private boolean printAfterSave;
    protected int compressionLevel;
    private String creator;
    protected ArrayList pageIndRefNos;
    private boolean encrypted;
    protected HashMap xObjMap;
    protected PdfBrush brush;
    protected ArrayList unknownObjOffset;

    protected void writeHeader() throws IOException {
        if (versionId <= 4) {
            bytesWritten += writer.writeString(VERSION_1_4);
        } else {
            bytesWritten += writer.writeString(version);
        }
    }

    public void writeText(String text, PdfFont font, PdfRect rectangle) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, font, rectangle, Integer.toString(currentPage));
    }

    public synchronized void setPrintAfterSave(boolean printAfterSave) {
        this.printAfterSave = printAfterSave;
    }

    protected ArrayList readPageStream(PageGeometry pageEntry) throws IOException, PdfException {
        ArrayList contentReferenceList = null;

        if (pageTree != null) {
            if (mode == READING_MODE) {
                PdfObject contentsObj = pageEntry.dict.getValue(new PdfName("Contents"));
                contentsObj = reader.resolveObject(contentsObj);

                try {
                    if (contentsObj != null && !(contentsObj instanceof PdfNull)) {
                        contentReferenceList = new ArrayList();
                        PdfArray contentsArray;

                        if (contentsObj instanceof PdfArray) {
                            contentsArray = (PdfArray) contentsObj;
                            List contents = (List) contentsArray.getList();
                            Iterator i = contents.iterator();

                            while (i.hasNext()) {
                                PdfObject pdfObject = (PdfObject) i.next();
                                PdfObject objStream = reader.resolveObject(pdfObject);
                                PdfIndirectReference content = new PdfIndirectReference(objStream.objNumber, 0);
                                content.originalObjNo = objStream.objNumber;

                                contentReferenceList.add(content);
                            }
                        } else if (contentsObj instanceof PdfStream) {
                            PdfIndirectReference content = new PdfIndirectReference(contentsObj.objNumber, 0);
                            content.originalObjNo = contentsObj.objNumber;
                            contentReferenceList.add(content);
                        } else {
                            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
                        }
                    }

                } catch (ClassCastException cce) {
                    throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
                }
            }
        }

        return contentReferenceList;
    }

    public synchronized void removePageLabelsRoot() {
        if (catalog != null && catalog.catalogDict != null) {
            catalog.catalogDict.dictMap.remove(new PdfName("PageLabels"));
        }
    }

    public synchronized PdfBookmark addBookmark(int namedAction, String text, PdfBookmark parent) throws IOException, PdfException {
        if (bookmarkTree == null) {
            ensureBookmarkTree();
        }

        if (parent == null) {
            parent = (PdfBookmark) bookmarkTree.root;
        }

        PdfBookmark bookmark = new PdfBookmark(text);
        HashMap dictMap = new HashMap();
        dictMap.put(new PdfName(""), new PdfName("Named"));

        // Named viewer action for the bookmark
        switch (namedAction) {
            case 5:
                dictMap.put(new PdfName(""), new PdfName("NextPage"));
                break;
            case 6:
                dictMap.put(new PdfName(""), new PdfName("PrevPage"));
                break;
            case 7:
                dictMap.put(new PdfName(""), new PdfName("FirstPage"));
                break;
            case 8:
                dictMap.put(new PdfName(""), new PdfName("LastPage"));
                break;
            case 9:
                dictMap.put(new PdfName(""), new PdfName("Open"));
                break;
            case 10:
                dictMap.put(new PdfName(""), new PdfName("Print"));
                break;
            case 11:
                dictMap.put(new PdfName(""), new PdfName("Find"));
                break;
            case 12:
                dictMap.put(new PdfName(""), new PdfName("AcroSrch:Query"));
                break;
            default:
                break;
        }

        bookmark.addToActionList(new PdfDict(dictMap));
        parent.addChild(bookmark);

        return bookmark;
    }

    protected void setBookmarks() throws IOException, PdfException {
        bookmarkTree.prepare(bookmarkTree.root);
        // Above version 1.4 the outlines get their own object stream
        if (versionId > 4) {
            outlineStream = new ObjectStream();
            outlineStream.stream.setObjectNumber(objectRun++);
        }
    }

    public void setProducer(String producerName) {
        this.producer = new String(producerName);
    }

    public void writeText(String text, double x, double y, String pages) throws PdfException, IOException {
        int pageNum = 1;

        Vector pageVector = getPages(pages);
        PdfPage readPage;
        PdfRect rect;
        PdfFont writeFont;

        if (pageVector == null || pageVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }

        int[] pageNumbers = new int[pageVector.size()];
        int i = 0;

        for (Iterator pageIter = pageVector.iterator(); pageIter.hasNext(); i++) {
            pageNumbers[i] = ((Integer) pageIter.next()).intValue();
        }

        PdfBrush actualBrush = null;
        PdfPen actualPen = null;

        for (int index = 0; index < pageNumbers.length; index++) {
            pageNum = pageNumbers[index];

            if (pageTree == null) {
                throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            }

            readPage = pageTree.getPage(pageNum);
            writeFont = defaultFont;

            if (writeFont == null) {
                defaultFont = PdfFont.create("Arial", 10, 0);
                writeFont = defaultFont;
            }

            double lastY = y;

            if (y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, writeFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                                                        readPage.pageHeight - (readPage.pageTopMargin + readPage.pageCropTop +
                                                                                                                               readPage.pageHeaderHeight + readPage.pageBottomMargin + readPage.pageFooterHeight + readPage.pageCropBottom))) {
                // The remaining target pages move down behind the inserted page
                for (int k = index; k < pageNumbers.length; k++) {
                    pageNumbers[k]++;
                }
                readPage = getNewPdfPage(readPage);

                lastY = 0;
                pageTree.insert(pageNum + 1, readPage);
                currentPage = pageNum + 1;
                pageNum++;
            }

            rect = new PdfRect(x, lastY, readPage.pageWidth, readPage.pageHeight);
            rect = readPage.updatePageSettings(rect, measurementUnit, false);

            PdfTextFormatter pdfTextFormatter = readPage.getTextFormatter();
            actualPen = readPage.pen;
            readPage.pen = (pen != null) ? (PdfPen) pen.clone() : new PdfPen();
            actualBrush = readPage.brush;
            readPage.brush = (brush != null) ? (PdfBrush) brush.clone() : new PdfBrush();

            if (isAutoPaginate()) {
                String breakText = text;

                boolean isFirstTime = true;

                // Text that does not fit goes on to newly inserted pages
                while (breakText != "") {
                    readPage.writeText(breakText, rect, writeFont, pdfTextFormatter, measurementUnit, true);

                    breakText = readPage.wrapText(breakText, rect, 0.0, writeFont, measurementUnit);

                    if (isFirstTime) {
                        rect = new PdfRect(x, 0, readPage.pageWidth, readPage.pageHeight);
                        rect = readPage.updatePageSettings(rect, measurementUnit, false);
                    }
                    isFirstTime = false;
                    if (breakText == "") {
                        break;
                    }

                    for (int k = index; k < pageNumbers.length; k++) {
                        pageNumbers[k]++;
                    }

                    readPage = getNewPdfPage(readPage);
                    pageTree.insert(pageNum + 1, readPage);
                    currentPage = pageNum + 1;
                    pageNum++;
                }
            } else {
                readPage.writeText(text, rect, writeFont, pdfTextFormatter, measurementUnit, true);
            }

            readPage.brush = actualBrush;
            readPage.pen = actualPen;
        }
    }

    public synchronized void removeBookmarkRoot() {
        this.isNamesTreeRead = true;
        this.isBookmarksRead = true;
        this.bookmarkTree = null;

        if (this.pageModeValue == 1) {
            this.pageModeValue = 0;
        }
    }

    public void writeText(String text, PdfFont font, double x, double y, boolean hasWrapping, String pages) throws IOException,
        PdfException {
        int pageNum = 1;

        Vector pageVector = getPages(pages);

        if (pageVector == null || pageVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }

        if (font == null) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }

        int[] pageNumbers = new int[pageVector.size()];
        int i = 0;

        for (Iterator pageIter = pageVector.iterator(); pageIter.hasNext(); i++) {
            pageNumbers[i] = ((Integer) pageIter.next()).intValue();
        }

        PdfRect rect;

        PdfBrush actualBrush = null;
        PdfPen actualPen = null;

        for (int index = 0; index < pageNumbers.length; index++) {
            pageNum = pageNumbers[index];

            if (pageTree == null) {
                throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
            }

            PdfPage readPage = pageTree.getPage(pageNum);
            double lastY = y;

            if (y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, font.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                                                        readPage.pageHeight - (readPage.pageTopMargin + readPage.pageCropTop +
                                                                                                                               readPage.pageHeaderHeight + readPage.pageBottomMargin + readPage.pageFooterHeight + readPage.pageCropBottom))) {
                // The remaining target pages move down behind the inserted page
                for (int k = index; k < pageNumbers.length; k++) {
                    pageNumbers[k]++;
                }
                readPage = getNewPdfPage(readPage);

                lastY = 0;
                pageTree.insert(pageNum + 1, readPage);
                currentPage = pageNum + 1;
                pageNum++;
            }

            rect = new PdfRect(x, lastY, readPage.pageWidth, readPage.pageHeight);

            rect = readPage.updatePageSettings(rect, measurementUnit, false);
            PdfTextFormatter pdfTextFormatter = (PdfTextFormatter) readPage.getTextFormatter().clone();
            pdfTextFormatter.setWrap(hasWrapping);
            actualPen = readPage.pen;
            readPage.pen = (pen != null) ? (PdfPen) pen.clone() : new PdfPen();
            actualBrush = readPage.brush;
            readPage.brush = (brush != null) ? (PdfBrush) brush.clone() : new PdfBrush();

            if (isAutoPaginate()) {
                String breakText = text;
                boolean isFirstTime = true;

                // Text that does not fit goes on to newly inserted pages
                while (breakText != "") {
                    readPage.writeText(breakText, rect, font, pdfTextFormatter, measurementUnit, true);
                    breakText = readPage.wrapText(breakText, rect, 0.0, font, measurementUnit);
                    if (isFirstTime) {
                        rect = new PdfRect(x, 0, readPage.pageWidth, readPage.pageHeight);
                        rect = readPage.updatePageSettings(rect, measurementUnit, false);
                    }
                    isFirstTime = false;
                    if (breakText == "") {
                        break;
                    }
                    for (int k = index; k < pageNumbers.length; k++) {
                        pageNumbers[k]++;
                    }
                    readPage = getNewPdfPage(readPage);
                    pageTree.insert(pageNum + 1, readPage);
                    currentPage = pageNum + 1;
                    pageNum++;
                }
            } else {
                readPage.writeText(text, rect, font, pdfTextFormatter, measurementUnit, true);
            }

            readPage.brush = actualBrush;
            readPage.pen = actualPen;
        }
    }

    public void drawImage(PdfImage image, double x, double y, double width, double height, double rotation,
        boolean preserveAspectRatio) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawImage(image, x, y, width, height, Integer.toString(currentPage), rotation, preserveAspectRatio);
    }

    public synchronized void drawLine(double startX, double startY, double endX, double endY, String pages)
            throws IOException, PdfException {
        int pageNum = 1;
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;

        Vector pageVector = getPages(pages);

        PdfPage readPage;

        if (pageVector == null || pageVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }

        for (Iterator pageIter = pageVector.iterator(); pageIter.hasNext();) {
            pageNum = ((Integer) pageIter.next()).intValue();
            readPage = pageTree.getPage(pageNum);
            int tempMeasurementUnit = readPage.measurementUnit;
            readPage.measurementUnit = measurementUnit;

            tempPen = readPage.pen;
            readPage.pen = (pen != null) ? (PdfPen) pen.clone() : null;
            tempBrush = readPage.brush;
            readPage.brush = (brush != null) ? (PdfBrush) brush.clone() : null;

            PdfPoint startPoint = readPage.updatePageSettings(new PdfPoint(startX, startY));

            double convertedStartX = PdfMeasurement.convertToPdfUnit(measurementUnit, startPoint.x);
            double convertedStartY = PdfMeasurement.convertToPdfUnit(measurementUnit, startPoint.y);
            // PDF y coordinates grow upwards from the bottom of the page
            convertedStartY = readPage.pageHeight - convertedStartY;

            StringBuffer drawLineImage = new StringBuffer();

            appendFixedString(drawLineImage);
            drawLineImage.append(readPage.setPenBrush(false, true));

            StringBuffer moveToBuffer = new StringBuffer();
            moveToBuffer.append(PdfWriter.formatNumber(convertedStartX)).append(' ');
            moveToBuffer.append(PdfWriter.formatNumber(convertedStartY));
            moveToBuffer.append(PdfFileAttachment.decodeString(""));
            drawLineImage.append(moveToBuffer.toString());

            drawLineImage.append(readPage.drawInternalLine(endX, endY));
            drawLineImage.append(PdfGraphicsState.decodeString(""));

            appendHeader(drawLineImage);

            if (readPage.contentStream == null) {
                readPage.contentStream = new PdfByteOutputStream();
            }
            readPage.contentStream.write(drawLineImage.toString().getBytes());
            readPage.measurementUnit = tempMeasurementUnit;
            readPage.brush = tempBrush;
            readPage.pen = tempPen;
        }
    }

    public void writeText(String text, double x, double y, double rotation, String pages) throws IOException,
        PdfException {
        int pageNum = 1;

        Vector pageVector = getPages(pages);
        PdfFont writeFont;

        if (pageVector == null || pageVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }

        int[] pageNumbers = new int[pageVector.size()];
        int i = 0;

        for (Iterator pageIter = pageVector.iterator(); pageIter.hasNext(); i++) {
            pageNumbers[i] = ((Integer) pageIter.next()).intValue();
        }

        PdfPen actualPen = null;
        PdfBrush actualBrush = null;

        for (int index = 0; index < pageNumbers.length; index++) {
            pageNum = pageNumbers[index];

            if (pageTree == null) {
                throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            }

            PdfPage readPage = pageTree.getPage(pageNum);

            writeFont = defaultFont;
            if (writeFont == null) {
                defaultFont = PdfFont.create("Arial", 10, 0);
                writeFont = defaultFont;
            }

            double lastY = y;

            if (y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, writeFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                                                        readPage.pageHeight - (readPage.pageTopMargin + readPage.pageCropTop +
                                                                                                                               readPage.pageHeaderHeight + readPage.pageBottomMargin + readPage.pageFooterHeight + readPage.pageCropBottom))) {
                // The remaining target pages move down behind the inserted page
                for (int k = index; k < pageNumbers.length; k++) {
                    pageNumbers[k]++;
                }

                readPage = getNewPdfPage(readPage);

                lastY = 0;
                pageTree.insert(pageNum + 1, readPage);
                currentPage = pageNum + 1;
                pageNum++;
            }

            double textWidth = writeFont.getWidth(text, 1);
            double textHeight = writeFont.getHeight();
            PdfRect rect = new PdfRect(x, lastY, textWidth, textHeight);

            rect = readPage.updatePageSettings(rect, measurementUnit, false);

            PdfTextFormatter pdfTextFormatter = (PdfTextFormatter) readPage.getTextFormatter().clone();
            pdfTextFormatter.setRotation(rotation);
            actualPen = readPage.pen;
            readPage.pen = (pen != null) ? (PdfPen) pen.clone() : new PdfPen();
            actualBrush = readPage.brush;
            readPage.brush = (brush != null) ? (PdfBrush) brush.clone() : new PdfBrush();

            int temporaryMeasuringUnit = measurementUnit;
            readPage.writeText(text, rect, writeFont, pdfTextFormatter, temporaryMeasuringUnit, true);

            readPage.brush = actualBrush;
            readPage.pen = actualPen;
        }
    }

    protected synchronized void writeObjects() throws IOException, PdfException {
        writeHeader();
        writeCatalog();

        writeDocInfo();
        writeAction();
        writeTransparentObjects();

        if (pageTree != null) {
            writePages();
            writeProcSet();
            if (fontMap != null) {
                writeFonts();
            }

            if (xObjMap != null) {
                writeImages();
            }
        }

        if (bookmarkTree != null) {
            writeBookmarks();
        }

        if (versionId > 4) {
            writeObjectStreams();
        }

        if (encryptDict != null) {
            writeEncryt();
        }
    }

	public void drawImage(PdfImage img, PdfRect rect, double rotation, boolean preserveAspectRatio) throws IOException, PdfException {
	    if(pageTree == null) addPage(getNewPdfPage());
	    drawImage(img, rect.x, rect.y, rect.width, rect.height, Integer.toString(currentPage), rotation, preserveAspectRatio);
    }

	public void writeText(String str, Point pt, int alignment, String pageRange) throws PdfException, IOException{
	    writeText(str, pt.x, pt.y, alignment, pageRange);
    }

	//Helper method to collect action list
    private ArrayList collectOpenActions(PdfStdDocument doc) throws IOException, PdfException{
		Map docCatalog = doc.catalog.catalogDict.getMap();
		ArrayList catalogOpenActionList = new ArrayList();
		PdfName nextActionDictKey = new PdfName("Next");
		PdfObject next = null, openActionVal;

		openActionVal = doc.reader.resolve((PdfObject)docCatalog.get(new PdfName("OpenAction")));
		
		if(openActionVal instanceof PdfDict){
			Map openActionDict = new HashMap(((PdfDict) openActionVal).getMap()); 
			
			while(true){
				next = (PdfObject) openActionDict.remove(nextActionDictKey);
				catalogOpenActionList.add(new PdfDict((HashMap) openActionDict));
				
				if(next == null) break;
				
				openActionDict = new HashMap(((PdfDict) doc.reader.resolve(next)).getMap());
			}
		}
		else
		if(openActionVal instanceof PdfArray){
			PdfArray openDstArray = (PdfArray) openActionVal;
			HashMap actionDictEntries;
			
			actionDictEntries = new HashMap();			
			actionDictEntries.put(new PdfName("Type"), new PdfName("Action"));
			actionDictEntries.put(new PdfName(""), new PdfName(""));
			actionDictEntries.put(new PdfName(""), openDstArray);
			
			PdfDict actionDict = new PdfDict(actionDictEntries);
			updateIndirectRefs(doc, actionDict, true);
			
			catalogOpenActionList.add(actionDict);
		}

		return catalogOpenActionList;
	}

	protected void readBookmarks() throws IOException, PdfException {
		if(mode != 2)
			return;

		PdfName key = new PdfName("Outlines");
		PdfObject pdfObj = catalog.getDict().getValue(key);
		if( pdfObj == null )
			return;
		
		try {
			pdfObj = reader.resolve(pdfObj);
			if(pdfObj instanceof PdfNull) {
				catalog.getDict().entries.put(key, pdfObj);
				return;
			}
			
			pdfObj = ((PdfDict)pdfObj).getValue(new PdfName("First"));
			if(pdfObj == null)
				return;
			pdfObj = reader.resolve(pdfObj);
			buildBookmarkTree((PdfDict)pdfObj, null);
		} catch( ClassCastException cce ) {
			return;
		}
	}
	
	public void writeText(String str, PdfRect rectangle, int alignment, String pageRange) throws PdfException, IOException {

        Vector pageVector = null;
        int[] iArr = null;
        int pageCnt = 0;
        boolean xStr = false;  //For text wrapping
        
        if ((( pageVector = getPages(pageRange)) == null) || pageVector.isEmpty()) {
        	throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        
        iArr = new int [pageCnt = pageVector.size()];
        int i=0;
        for(Iterator iterator = pageVector.iterator(); iterator.hasNext();){
        	iArr[i++] = ((Integer)iterator.next()).intValue();
        }
        
        PdfFont tempFont = null;
        PdfPen tempSavedPen = null;
        PdfBrush tempSavedBrush = null;
        double origY = rectangle.y;
        PdfTextFormatter tempTF = null;
        for (int pageIndex=0; pageIndex<pageCnt; pageIndex++) {
            int pageNo = iArr[pageIndex];
            PdfPage page;
			page = pageTree.getPage(pageNo);
             
            tempFont = defaultFont;
            if( tempFont == null ) {
            	tempFont = defaultFont = PdfFont.create("Arial", 10, 0);
            }
            
            rectangle.y = origY;
            if( rectangle.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, tempFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight+page.pageCropBottom)) ) {
            	for(int k=pageIndex; k<pageCnt; k++ )
            		iArr[k]++;
            	page = getNewPdfPage(page);
            	rectangle.y = 0;
            	pageTree.insert(pageNo+1, page);
            	currentPage = ++pageNo;
            }
            
            PdfRect wrappedRect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            
            wrappedRect = page.updatePageSettings(wrappedRect, measurementUnit, true);
            tempTF = (PdfTextFormatter)page.getTextFormatter().clone();
            tempTF.setAlignment(alignment);
            
            tempSavedPen = page.pen;
            page.pen = pen == null? new PdfPen(): (PdfPen)pen.clone();
            tempSavedBrush = page.brush;
            page.brush = brush == null? new PdfBrush(): (PdfBrush)brush.clone();
            
            if(!isAutoPaginate()){
                
                page.writeText(str, wrappedRect, tempFont, tempTF, measurementUnit, true);

            }else{
                
                String strTemp = str;
                int x = 1;
                for (xStr = true; strTemp != ""; x++) {                	
                	page.writeText(strTemp, wrappedRect, tempFont, tempTF, measurementUnit, true);                    

                	strTemp = page.wrapText(strTemp, wrappedRect, tempTF.getFirstLinePosition(), tempFont, measurementUnit);
                	if(xStr) {
                		tempTF.setFirstLinePosition(0);
                		xStr = false;
                	}

                	if(strTemp!=""){
                		//shift the remaining page numbers
                		for(int k=pageIndex; k<pageCnt; k++ )
                			iArr[k]++;
                		page = getNewPdfPage(page);
                		pageTree.insert(pageNo+1, page);
                		currentPage = ++pageNo;
					}
                }                    
            }
            //Restoring original settings
            page.brush = tempSavedBrush;
            page.pen = tempSavedPen;
        }
    }
	
	public synchronized void drawEllipse(double x1, double y1, double x2, double y2, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {
        PdfPen tempSavedPen = null;
        PdfBrush tempSavedBrush = null;
        
    	Vector iPageTypeVector = null;

        if(pageTree == null) addPage(getNewPdfPage());
        
        if ((( iPageTypeVector = getPages(pageRange)) == null) || iPageTypeVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        
        for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
        	int pageNo = ((Integer)iterator.next()).intValue();
        	
        	PdfPage page = pageTree.getPage(pageNo);

        	int tempMeasurementUnit = page.measurementUnit;
        	page.measurementUnit = measurementUnit;
        	
        	tempSavedPen = page.pen;
        	page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
        	tempSavedBrush = page.brush;
        	page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
        	
        	page.drawEllipse(x1, y1, x2, y2, isFill, isStroke);
        	
        	page.measurementUnit = tempMeasurementUnit;
        	page.brush = tempSavedBrush;
        	page.pen = tempSavedPen;
        }
    }
	
	public String getAuthor() {
		Object str;
		Map infoMap = infoDict.getMap();
		if( (str = infoMap.get( new PdfName("Author") ) ) == null ) {
			return "";
		}
		
		if(str instanceof PdfTextString)
			return ((PdfTextString)str).getString();
		else
			return ((PdfString)str).getString();
	}
	
	public void addWatermarkImage(String path, int position, double angle,
    		boolean underlay, String pageRange) throws IOException, PdfException {
    	
		Vector iPageTypeVector = null;
        int pageNo;

        if (((iPageTypeVector = getPages(pageRange)) == null) || iPageTypeVector.isEmpty()) {
           throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        
        for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
        	pageNo = ((Integer)iterator.next()).intValue();
	        PdfPage page = getPage(pageNo);

	        int tempMeasurementUnit = page.measurementUnit;
	        page.measurementUnit = measurementUnit;
	        
	        page.addWatermarkImage(PdfImage.create(path), position, angle, underlay);
	        
	        page.measurementUnit = tempMeasurementUnit;
        }
    }
    
    protected synchronized void drawImage(PdfImage img, double x, double y, double width, double height, String pageRange, double scaleCoeff, boolean tileFlag, boolean preserveAspectRatio) throws IOException, PdfException {
        Vector iPageTypeVector = null;
        int[] iArr = null;
        PdfPage page;
        int pageCnt = 0, pageNo = 0;

        double yAxis;
        
        img.store();
        img.setRotation(scaleCoeff);
        
        iPageTypeVector = getPages(pageRange);
        
        if(pageTree == null) addPage(getNewPdfPage());
        
        if ((iPageTypeVector == null) || iPageTypeVector.size() == 0) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        } else {
            iArr = new int [pageCnt=iPageTypeVector.size()];
            int i=0;
            for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
            	iArr[i++] = ((Integer)iterator.next()).intValue();
            }
        }

        if (img != null) {
        	
        	img.scaledWidth = (float)width;
        	img.scaledHeight = (float)height;
        	
        	boolean prevAutoPaginate = isAutoPaginate();
        	if(img.rotation != 0)
        		setAutoPaginate(false);
        	
        	for (int pageIndex=0; pageIndex<pageCnt; pageIndex++) {
               pageNo = iArr[pageIndex];

               page = pageTree.getPage(pageNo);
               int savedPageMeasurementUnit = page.measurementUnit;
               page.measurementUnit = measurementUnit;
               
               yAxis = y;
               
               double xAxis;
               xAxis = x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageLeftMargin + page.pageCropLeft);
               
               for(yAxis += PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
                   yAxis > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
            		   yAxis -= page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))
               {
                  page.measurementUnit = savedPageMeasurementUnit;
                  if (pageNo < pageTree.getPageCount()) {
                      page = pageTree.getPage(++pageNo);
                  } else {
                      page = new PdfPage( page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, 1);
                      pageTree.insert(++pageNo, page);
                  }
                  savedPageMeasurementUnit = page.measurementUnit;
                  page.measurementUnit = measurementUnit;
               }

               PdfRect rect = new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight);
               if (img.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - x) {
                  rect.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - x;
               } else {
                  rect.width = img.scaledWidth;
               }

               rect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight)) - (yAxis - PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight));
               scaleCoeff = img.scaledHeight;

               if(isAutoPaginate() && !tileFlag) {
                  page.drawImage(img, new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight), new PdfRect(rect.x, rect.y, rect.width, rect.height), measurementUnit);

                  scaleCoeff -= rect.height;
                  rect.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
                  yAxis = rect.y - rect.height;

                  while(scaleCoeff > 0.0D) {
                     page.measurementUnit = savedPageMeasurementUnit;
                     if (pageNo < pageTree.getPageCount()) {
                        ++pageNo;
                        page = pageTree.getPage(pageNo);
                     } else {
                        for (int k=pageIndex; k<pageCnt; k++)
                        	iArr[k]++;
                        page = new PdfPage( page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, 1);
                        pageTree.insert(++pageNo, page);
                     }
                     
                     savedPageMeasurementUnit = page.measurementUnit;
                     page.measurementUnit = measurementUnit;
                     
                     rect.height = scaleCoeff;
                     if(rect.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight)) ) {
                    	 rect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
                     }

                     page.drawImage(img, new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight), new PdfRect(rect.x, rect.y, rect.width, rect.height), measurementUnit);

                     scaleCoeff -= rect.height;
                     yAxis -= rect.height;
                  }
               } else if( img.rotation != 0)
            	   page.drawImage(img, new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight), null, measurementUnit);
               else {
                  int tempSavedPageMeasurementUnit = page.measurementUnit;
                  page.measurementUnit = measurementUnit;
                  page.drawImage(img, x, y, tileFlag, preserveAspectRatio);
                  page.measurementUnit = tempSavedPageMeasurementUnit;
               }
               
               page.measurementUnit = savedPageMeasurementUnit;
               
            }
        	
        	currentPage = iArr[iArr.length-1];
        	setAutoPaginate(prevAutoPaginate);
        	img.reStore();
        } else {
        	throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        
    }
    
    public synchronized void drawBezierCurve(double startX, double startY, double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2, double endX, double endY, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {

        Vector iPageTypeVector = null;
        PdfPen tempSavedPen = null;
        PdfBrush tempSavedBrush = null;

        if(pageTree == null) addPage( getNewPdfPage() );
        
        if ((( iPageTypeVector = getPages(pageRange)) == null) || iPageTypeVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }

        int pageNo;
        for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
        	pageNo = ((Integer)iterator.next()).intValue();
            PdfPage page = pageTree.getPage(pageNo);

            int tempMeasurementUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;
            
            tempSavedPen = page.pen;
            page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
            tempSavedBrush = page.brush;
            page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
            
            PdfPoint pdfPoint = new PdfPoint(startX, startY);
            pdfPoint = page.updatePageSettings(pdfPoint);
            double xPos = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)pdfPoint.x);
            double yPos = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)pdfPoint.y);

            StringBuffer content = new StringBuffer();
            content.append(page.setPenBrush(isFill, isStroke));
            content.append(PdfWriter.formatNumber(xPos));
            content.append(' ');
            content.append(PdfWriter.formatNumber(page.pageHeight - yPos));

            content.append(PdfFileAttachment.decodeXorString(""));
            content.append(page.drawInternalBezier(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY));

            if(isFill && !isStroke)
               content.append(PdfGraphicsState.decodeString(""));
            else if(!isFill && isStroke)
               content.append(PdfFileAttachment.decodeXorString(""));
            else if(isFill && isStroke)
               content.append(PdfGraphicsState.decodeString(""));

            if(page.contentStream == null) page.contentStream = new PdfByteOutputStream();
            page.contentStream.write(content.toString().getBytes());
            //refreshing currentX and currentY values
            page.currentX = endX;
            page.currentY = endY;

            page.measurementUnit = tempMeasurementUnit;
            page.brush = tempSavedBrush;
            page.pen = tempSavedPen;
        }
    }
    
    /**
     * Specifies the page layout of the document.
     *
     * @param value the page layout value
     */
    public synchronized void setPageLayout(int value) {
     pageLayoutValue = value;
    }
    
    public void drawSquare(double x, double y, double length, String pageRange) throws IOException, PdfException { 
       drawRect(x, y, length, length, false, true, pageRange);
    }
    
    /**
     * Registers a listener for PDF object writes.
     *
     * @param pdfObjectWriteListener A PdfObjectWriteListener instance.
     * @param writeProgressNotifyRate The value stored along with the listener.
     */
    public void setPdfObjectWriteListener(PdfObjectWriteListener pdfObjectWriteListener, int writeProgressNotifyRate) {
       this.objectWriteListener = pdfObjectWriteListener;
       this.currentY = writeProgressNotifyRate;
    }

	// Overloaded convenience functions
	public void writeText(String str, PdfPoint pt, boolean wrap, String pageRange) throws PdfException, IOException {
		if(pageTree == null) addPage( getNewPdfPage() );
		writeText(str, pt.x, pt.y, wrap, pageRange);
	}
	
	protected void processNamesTreeNode(PdfObject obj, boolean isKids) throws IOException, PdfException{
		if(!(obj instanceof PdfArray))
			throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));

		PdfObject key, value;
		ArrayList namesArray = (ArrayList)((PdfArray)obj).getList();
		
		try{
			if(isKids){
				for(Iterator iter = namesArray.iterator(); iter.hasNext(); ){
					PdfDict node = (PdfDict)reader.resolve((PdfObject)iter.next());

					value = node.getValue(new PdfName("Kids"));
					if(value != null)
						processNamesTreeNode(reader.resolve(value), true);
					
					value = node.getValue(new PdfName("Names"));
					if(value != null)
						processNamesTreeNode(reader.resolve(value), false);
				} 
			}else{
				for(Iterator iter = namesArray.iterator(); iter.hasNext(); ){
					key = (PdfObject)iter.next();
					value = (PdfObject)iter.next();
					key = reader.resolve(key);
					if(key != null && value != null)
						namedDestinations.put(key, value);
				}
			}
		}catch( ClassCastException cce ){
			throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	boolean modified;
	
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
				currentPage.measurementUnit = measurementUnitOfPage;
				if(pageNumber < pageTree.getPageCount()) {
					currentPage = pageTree.getPage(++pageNumber);
				}
				else {
					currentPage = getNewPdfPage(currentPage);
					pageTree.insert(++pageNumber, currentPage);
				}
				measurementUnitOfPage = currentPage.measurementUnit;
				currentPage.measurementUnit = measurementUnit;
				writeTop = writeTop - (currentPage.pageHeight - (currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight));
			}
			PdfRect clipRect = new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight);
			
			if(image.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageWidth-(currentPage.pageLeftMargin + currentPage.pageCropLeft + currentPage.pageRightMargin + currentPage.pageCropRight)) - imageLeft)
				clipRect.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageWidth-(currentPage.pageLeftMargin + currentPage.pageCropLeft + currentPage.pageRightMargin + currentPage.pageCropRight)) - imageLeft;
			else
				clipRect.width = image.scaledWidth;
			
			clipRect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageHeight - (currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight + currentPage.pageBottomMargin + currentPage.pageCropBottom + currentPage.pageFooterHeight)) - (writeTop - PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight));
			if(isAutoPaginate()) {
				currentPage.drawImage(image, new PdfRect(writeLeft, writeTop, image.scaledWidth, image.scaledHeight),
				        new PdfRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height), measurementUnit);
				remainingHeight = image.scaledHeight - clipRect.height;
				clipRect.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit,  currentPage.pageTopMargin + currentPage.pageCropTop + currentPage.pageHeaderHeight);
				writeTop = clipRect.y - clipRect.height;
				while(remainingHeight > 0) {
					currentPage.measurementUnit = measurementUnitOfPage;
					if(pageNumber < pageTree.getPageCount()) {
						currentPage = pageTree.getPage(++pageNumber);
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
			PdfPage page = (PdfPage)d.getPage((Integer)iter.next()).clone();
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
				pageTree.insert(++insertAfterPage, page);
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

	/**
	 * Loads a PDF document from the specified file name
	 * 
	 * @param strFilePath Full path name of the pdf file including the filename
	 * @throws IOException
	 * @throws PdfException
	 */
	public synchronized void load(String strFilePath) throws IOException, PdfException{
			PdfReader reader = PdfReader.fileReader(strFilePath);

			initFromReader(reader);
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

	public void drawImage(String path, double positionX, double positionY,
			double rotationAngle) throws IOException, PdfException
	{
		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}
		drawImage(path, positionX, positionY, rotationAngle,
				Integer.toString(currentPage));
	}

	private void addToDisposeList(PdfDocument inputPdf) {
		if(docsToDispose == null)
			docsToDispose = new ArrayList();
		docsToDispose.add(inputPdf);
	}

	public void drawImage(String path, double positionX, double positionY,
			double imageWidth, double imageHeight) throws IOException,
		PdfException
	{
		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}
		drawImage(path, positionX, positionY, imageWidth, imageHeight, 
			Integer.toString(currentPage));
	}

	public void writeText(String text, PdfRect location, int alignment) 
			throws PdfException, IOException 
	{
		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}
		writeText(text, location, alignment, Integer.toString(currentPage));		
	}

	protected PdfPage getNewPdfPage(PdfPage pgNew) throws PdfException
	{
		PdfPage newPdfPage;

		if(autoPageCreationHandler != null)
		{
			double[] info = autoPageCreationHandler.onAutoPageCreation(
					(PdfDocument)this, currentPage + 1);

			if(info == null)
				newPdfPage = new PdfPage(pgNew.pageWidth, pgNew.pageHeight,
						pgNew.pageHeaderHeight, pgNew.pageFooterHeight,
						pgNew.pageLeftMargin, pgNew.pageTopMargin,
						pgNew.pageRightMargin, pgNew.pageBottomMargin, 1);
			else
			{
				if(info.length != 10)
					throw new PdfException(PdfMessages.getString(
							PdfGraphicsState.decodeString("")));
				int id = (int)info[0];

				// 8 selects a custom page size given by width and height
				if(id == 8)
				{
					if(info[1] <= 0 || info[2] <= 0)
						throw new PdfException(PdfMessages.getString(
								PdfFileAttachment.decodeXorString("")));
					newPdfPage = new PdfPage(info[1], info[2], info[3], 
							info[4], info[5], info[6], info[7], info[8], 
							(int)info[9]);
				}
				else
					newPdfPage = new PdfPage(id, info[3], info[4], info[5], 
							info[6], info[7], info[8], (int)info[9]);
			}
		}
		else
			newPdfPage = new PdfPage(pgNew.pageWidth, pgNew.pageHeight,
					pgNew.pageHeaderHeight, pgNew.pageFooterHeight,
					pgNew.pageLeftMargin, pgNew.pageTopMargin,
					pgNew.pageRightMargin, pgNew.pageBottomMargin, 1);

		return newPdfPage;
	}

	protected void setCatalog() throws IOException, PdfException
	{
		if(catalog == null)
		{
			catalog = new AcroFormHolder(new PdfDict(new HashMap()));
		}

		Map docMap = catalog.catalogDict.getMap();
		docMap.put(new PdfName("Type"), new PdfName("Catalog"));

		if(pageTree!=null)
		{
			docMap.put(new PdfName("Pages"), new PdfIndirectReference(
				pageTree.getRootNode().getDict().getObjectNumber(), 0));
		}

		if(!actionsMerged
				&& catalog.catalogDict.dictMap.containsKey(new PdfName("OpenAction"))
				&& this.actionList!=null)
		{
			PdfObject obj = (PdfObject)catalog.catalogDict.dictMap
					.get(new PdfName("OpenAction"));
			if(obj instanceof PdfIndirectReference)
			{
				actionList.addAll(collectOpenActions(this));
			}
			else if(obj instanceof PdfArray)
			{
				PdfArray arr = (PdfArray) obj;

				PdfDict actionDict = new PdfDict(new HashMap());
				actionDict.dictMap.put(new PdfName("Type"), new PdfName("Action"));
				actionDict.dictMap.put(new PdfName(""), new PdfName(""));
				actionDict.dictMap.put(new PdfName(""), new PdfArray(arr.getList()));
				updateIndirectRefs(null, actionDict, true);
				actionList.add(actionDict);
			}
		}

		if(newOpenActionList != null)
		{
			if(actionList == null)
				actionList = new ArrayList();

			PdfDict actionDict = null;
			for(int i=0, len=newOpenActionList.size(); i<len; i++)
			{
				PdfGotoAction action;
				Object actnObj = newOpenActionList.get(i);
				if(actnObj instanceof PdfGotoAction)
				{
					action = (PdfGotoAction)actnObj;
					PdfPage pg = pageTree.getPage(action.getPageNo());
					int pageObjNo = pg.getDict().getObjectNumber();
					PdfArray array;
					action.prepareActionDict();

					array = (PdfArray)action.actionDict.getValue(new PdfName(""));
					List arrList = action.transformArray(array.getList(), pg);
					arrList.add(0, new PdfIndirectReference(pageObjNo, 0));
					action.actionDict.setValue(new PdfName(""), new PdfArray(
							arrList));
					actionDict = action.actionDict;
				}
				actionList.add(actionDict);
			}
		}

		//write actions (as Indirect references)
		if(actionList!=null)
		{
			for(int i=actionList.size()-1; i>=0; i--)
			{
				PdfDict actionDict = (PdfDict)actionList.get(i);
				if(i != actionList.size()-1)//has next
				{
					actionDict.getMap().put(new PdfName("Next"),
							new PdfIndirectReference(objectRun - 1, 0));
				}
				actionDict.setObjectNumber(objectRun++);
			}
			docMap.put(new PdfName("OpenAction"), new PdfIndirectReference(
					objectRun - 1, 0));
			catalog.objectMap.remove(new PdfName("OpenAction"));
		}

		if(!additionalActionsMerged
				&& catalog.catalogDict.dictMap.containsKey(new PdfName("AA"))
				&& addnDict!=null)
		{

			PdfDict exCatAAction = (PdfDict)(reader.resolveObject((PdfObject)catalog
					.catalogDict.getMap().get(new PdfName("AA"))));
			mergeDictEntries(exCatAAction, addnDict);
		}

		if(addnDict!=null)
		{
			docMap.put(new PdfName("AA"), new PdfIndirectReference(
					addnDict.getObjectNumber(), 0));
			catalog.objectMap.remove(new PdfName("AA"));
		}
		if(bookmarkTree != null)
			docMap.put(new PdfName("Outlines"), 
				new PdfIndirectReference(bookmarkTree.getOutlinesNode()
						.getDict().getObjectNumber(), 0));

		catalog.updateReferences(this);

		PdfDict catalogDict = new PdfDict(docMap);
		catalogDict.setObjectNumber(objectRun++);
		catalog = new AcroFormHolder(catalogDict);
	}

	public void drawImage(PdfImage img, double offsetX, double offsetY,
			double width, double height, boolean keepAspectRatio, String pageRange)
					throws IOException, PdfException
	{
		drawImage(img, offsetX, offsetY, width, height, pageRange, img.rotation,
				keepAspectRatio);
	}

	protected void resetOnClose() throws IOException, PdfException
	{
		writer = null;
		reader = null;
		//re-init
		mode					=	1;
		objMaps					= new Hashtable();
		bytesWritten			= 0L;
		isWritten				= false;

		objectRun = 1;
		catalog					= null;

		crossRefTable			= null;
		procSet					= null;
		fontMap 				= null;
		xObjMap 				= null;
		pageTree				= null;
		pageIndRefNos = new ArrayList();

		bookmarkTree			= null;
		isBookmarksRead			= false;
		isNamesTreeRead			= false;
		actionList				= null;
		newOpenActionList		= null;
		additionalList			= null;
		namedDestinations		= null;
		outlineStream			= null;
		fontStream				= null;
		pageModeValue			= 0;
		pageLayoutValue			= 1;
		dirty					= false;
		printAfterSave			= false;

		encryptDocument			= false;
		encrypted				= false;
		encrypto=null;

		//measurement parameters resetting
		measurementUnit			= 1;

		compressionLevel		= Deflater.BEST_COMPRESSION;
		version					= "1.5";
		creationDateSet			= false;

		closed 					= false;
		setAutoPaginate(true);
		currentPage				= 1;

		isOwner					= true;

		defaultFont				= PdfFont.create("Arial", 10, 0);
		if(baseFontNamesMap!=null)
		{
			Iterator it = baseFontNamesMap.keySet().iterator();
			while(it.hasNext())
			{
				Object obj = it.next();
				if( obj instanceof PdfFont)
					((PdfFont)obj).dispose();
			}
			baseFontNamesMap.clear();
			baseFontNamesMap = null;
		}
	}

	public void setOnPageReadHandler(PdfPageReadHandler pageReadHandler)
	{
		onPageReadHandler = pageReadHandler;
	}

	private void ensureBookmarkTree() throws IOException, PdfException {
		loadBookmarks();
		if(bookmarkTree == null)
			bookmarkTree = new BookmarkTree(this);
	}

	public void drawImage(String fileName, PdfPoint position,
			double boundingWidth, double boundingHeight, double rotationAngle)
			throws IOException, PdfException
	{
		if(pageTree==null)
		{
			addPage(getNewPdfPage());
		}

		drawImage(fileName, position.x, position.y, boundingWidth,
				boundingHeight, rotationAngle, Integer.toString(currentPage));
	}
	public synchronized long save(File fileOut) throws IOException, PdfException
	{
		if(reader!=null)
		{
			reader.setOutFile(fileOut);
		}
		else
		{
			writer = PdfWriter.fileWriter(fileOut);
		}

		return writeDocument();
	}

	public synchronized void drawArc(PdfRect rect, double startAngle, double arcAngle,
			String pageRange) throws IOException, PdfException
	{
		PdfPen prevPen = null;
		PdfBrush prevBrush = null;

		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}

		Vector pagesList = getPages(pageRange);
		if((pagesList==null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));

		Iterator iter = pagesList.iterator();

		while(iter.hasNext()){
			int pageIndex = (Integer)(iter.next());

			PdfPage pg = pageTree.getPage(pageIndex);
			int pgCanvasMU = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;

			prevPen = pg.pen;
			pg.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();

			prevBrush = pg.brush;
			pg.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();

			pg.drawArc(new PdfRect(rect.x, rect.y, rect.width, rect.height),
					startAngle, arcAngle);
			
			pg.measurementUnit = pgCanvasMU;

			pg.brush = prevBrush;
			pg.pen = prevPen;
		}
	}

	public void drawImage(PdfImage img, double offsetX, double offsetY,
			double width, double height, double imgRotationAngle, String pageRange)
			throws IOException, PdfException
	{
		int prevMatrixVal = 2|32;
		drawImage(img, offsetX, offsetY, width, height, imgRotationAngle, pageRange,
				prevMatrixVal);
	}

	public void writeText(String text, PdfFont font, PdfPoint location, boolean wrap)
			throws IOException, PdfException
	{
		if(pageTree==null)
		{
			addPage(getNewPdfPage());
		}

		writeText(text, font, location.x, location.y, wrap, 
				Integer.toString(currentPage));
	}

	private void markPagesWithColors() throws IOException, PdfException {	
		Vector pagesList = getPages(PdfFileAttachment.decodeXorString(""));
		if(pagesList  == null){
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));
		}
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		float[] colorComponents = {0.0f, 0.0f, 0.0f, 1.0f};		
		Color invisibleColor = new Color(cs, colorComponents, 1.0f);

		PdfFont fontRed = PdfFont.create("Arial", 2 , 35, 0);
		fontRed.setColor(Color.RED);

		PdfFont fontBlue = PdfFont.create("Arial", 2 , 22, 0);
		fontBlue.setColor(Color.BLUE);		

		Iterator it = pagesList.iterator();		
		while(it.hasNext()){
			PageGeometry pg = getPage((Integer)it.next());

			Color penColor = null;
			Color brushColor = null;

			if(pg.pen != null && pg.pen.strokeColor != null) {
				penColor =	pg.pen.strokeColor;
				pg.setPenColor(invisibleColor);
			}

			if(pg.brush != null && pg.brush.fillColor != null) {
				brushColor = pg.brush.fillColor;
				pg.setBrushColor(invisibleColor);
			}

			addTrialWatermark(pg, fontRed, fontBlue);

			if(penColor != null)
				pg.setPenColor(penColor);
			if(brushColor != null)
				pg.setBrushColor(brushColor);						  
		}		
	}
	public void setCropBox(PdfRect crop, String pageRange)
			throws PdfException, IOException
	{
		if(crop==null)
		{
			throw new PdfException(PdfMessages.getString(
					PdfFileAttachment.decodeXorString("")));
		}

		Vector pagesList = getPages(pageRange);
		if((pagesList == null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));

		Iterator it = pagesList.iterator();

		while(it.hasNext())
		{
			getPage((Integer)it.next()).setCropBox(crop);
		}
	}
	public synchronized PdfBookmark addBookmark(String name, PdfBookmark parent,
			int pageNo) throws PdfException, IOException
	{
		if(pageTree == null || pageNo > pageTree.getPageCount() || pageNo<=0)
			return null;
		if(bookmarkTree == null)
			ensureBookmarkTree();

		if(parent == null)
			parent = (PdfBookmark)bookmarkTree.root;

		PdfBookmark bm= new PdfBookmark(name, pageNo);

		ArrayList pInfoList = new ArrayList();
		pInfoList.add(new PdfName(""));

		HashMap docMap;
		docMap = new HashMap();

		docMap.put(new PdfName("Type"), new PdfName("Action"));
		docMap.put(new PdfName(""), new PdfName(""));
		docMap.put(new PdfName(""), new PdfArray(pInfoList));

		PdfDict action = new PdfDict(docMap);
		bm.addToActionList(action);

		parent.addChild(bm);

		return bm;
	}

	public synchronized void addWatermarkText(String text, PdfFont font,
			int watermarkingStyle, boolean isAffectedByMuGs, double angle,
			boolean isBehindPageContent, String pageRange)
			throws IOException, PdfException
	{
		Vector pagesList = getPages(pageRange);
		if((pagesList==null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString
					(PdfFileAttachment.decodeXorString("")));

		Iterator it = pagesList.iterator();
		while(it.hasNext()){
			PageGeometry pdfPage = getPage((Integer)it.next());
			int pgCanvasMU = pdfPage.measurementUnit;
			pdfPage.measurementUnit = measurementUnit;

			PdfPen prevPen = pdfPage.pen;
			PdfBrush prevBrush = pdfPage.brush;

			pdfPage.pen = pen;
			pdfPage.brush = brush;

			pdfPage.addWatermarkText(text, font, watermarkingStyle, angle, 
				isBehindPageContent);

			pdfPage.measurementUnit = pgCanvasMU;

			pdfPage.pen = prevPen;
			pdfPage.brush = prevBrush;
		}
	}

	public void writeText(String text, PdfRect textBoxLocation, String pageRange)
			throws PdfException, IOException
	{
		Vector pagesList = getPages(pageRange);
		if((pagesList==null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));

		final int sz = pagesList.size();
		final int[] pagesArray = new int[sz];

		Iterator it = pagesList.iterator();
		int i = 0;
		while(it.hasNext())
			pagesArray[i++] = (Integer)it.next();

		PdfPen prevPen = null;
		PdfBrush prevBrush = null;
		double origTopPoint = textBoxLocation.y;

		for(i=0; i<sz; i++)
		{
			int pageIndex = pagesArray[i], writeFromPage = pageIndex;

			PdfPage pg = pageTree.getPage(pageIndex);
			PdfFont font;

			//if no default font, set to Arial-10
			font = defaultFont;
			if(font == null)
			{
				defaultFont = font = PdfFont.create("Arial", 10, 0);
			}

			//to check after widow/orphan+line/page break
			textBoxLocation.y = origTopPoint;
			if(textBoxLocation.y+PdfMeasurement.convertToMeasurementUnit(
					measurementUnit, font.getHeight()) >= 
					PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
					(pg.pageHeight - (pg.pageTopMargin + 
					pg.pageCropTop + pg.pageHeaderHeight + 
					pg.pageBottomMargin + pg.pageFooterHeight + 
					pg.pageCropBottom))))
			{
				//so +1; and give shift it the rest of the pages
				for(int j=i; j<pagesArray.length; j++)
					pagesArray[j]++;

				pg = getNewPdfPage(pg);
				textBoxLocation.y = 0;
				pageTree.insert(writeFromPage+1, pg);
				currentPage = ++writeFromPage;
			}

			PdfRect textArea = new PdfRect(textBoxLocation.x, textBoxLocation.y,
					textBoxLocation.width, textBoxLocation.height);
			textArea = pg.updatePageSettings(textArea, measurementUnit, true);

			PdfTextFormatter tf = (PdfTextFormatter)pg.getTextFormatter().clone();

			prevPen = pg.pen;
			pg.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();

			prevBrush = pg.brush;
			pg.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();

			//Implementing autopagination
			if(isAutoPaginate())
			{
				String retVal = text;
				int pageCount=1;

				while(retVal!="")
				{
					boolean updatePage = true;
					pg.writeText(retVal, textArea, font, tf, measurementUnit, 
							updatePage);
					retVal = pg.wrapText(retVal, textArea, 
							tf.getFirstLinePosition(), font, measurementUnit);
					if(updatePage)
						tf.setFirstLinePosition(0);
					updatePage = false;
					if(retVal != "")
					{
						for(int j=i; j<pagesArray.length; j++)
							pagesArray[j]++;
						pageCount++;
						pg = getNewPdfPage(pg);
						pageTree.insert(writeFromPage+1, pg);
						currentPage = ++writeFromPage;
					}
				}
			}
			else
				pg.writeText(text, textArea, font, tf, measurementUnit, true);
			pg.brush = prevBrush;
			pg.pen = prevPen;
		}
	}
	private void mergeDictEntries(PdfDict docDict, PdfDict addnDict) 
			throws IOException, PdfException 
	{
		Map docMap, addnMap;
		docMap = docDict.getMap();
		addnMap = addnDict.getMap();
		Iterator it = docMap.keySet().iterator();
		while(it.hasNext())
		{
			PdfName name = (PdfName)it.next();
			PdfDict dict = (PdfDict)docMap.get(name);
			if(!addnMap.containsKey(name))
				addnMap.put(name, dict);
		}
	}
	public void setOnBookmarkMerge(
			PdfBookmarkMergeHandler bookmarkMergeHandler) 
	{
		pbmh = bookmarkMergeHandler;
	}

	public synchronized void appendPagesFrom(PdfDocument sourcePdf, String pageRange) 
			throws IOException, PdfException
	{
		if (mode == 1)
		{
			if(pageTree == null)
			{
				pageTree = new PageTree(this);
			}
		}
		insertPagesFrom(sourcePdf, pageRange, pageTree.getPageCount());
	}
	protected void prepareForDigitalSigning() throws IOException, PdfException
	{}


	protected void writeCrossReferenceStream(int rootDictIndex) throws IOException,
			PdfException {
		int i, unknownCount, index;
		long unknownOffset;
		long[] offsets;
		PdfInteger pdfInteger;
		PdfByteOutputStream pdfByteOutputStream;
		DataOutputStream dataOutputStream;
		//
		crossRefTable = (this.mode == 2) ? this.reader.xrefTable
				: (new XrefTable(this.offset));
		//
		this.crossRefStream.setObjectNumber(this.objectRun);
		this.objectRun++;
		//
		if ((this.unknownObjOffset != null)) {
			offsets = new long[this.objectRun];
			System.arraycopy(this.offset, 0, offsets, 0, this.offset.length);
			i = 0;
			index = this.offset.length;
			unknownCount = this.unknownObjOffset.size();
			for (; i < unknownCount; i++) {
				unknownOffset = ((PdfLong) this.unknownObjOffset.get(i)).getLong();
				offsets[index] = unknownOffset;
				index++;
			}
			this.offset = offsets;
		} else {
			offsets = new long[this.objectRun];
			System.arraycopy(this.offset, 0, offsets, 0, this.offset.length);
			this.offset = offsets;
		}
		this.offset[this.objectRun - 1] = this.bytesWritten;
		//
		long[] arr = new long[objectRun];
		System.arraycopy(offset, 0, arr, 0, offset.length);
		Arrays.sort(arr);
		long maxOffset = arr[arr.length - 1];
		// number of bytes needed to hold the largest offset
		int offsetWidth;
		if (maxOffset < Math.pow(2, 8)) {
			offsetWidth = 1;
		} else if (maxOffset < Math.pow(2, 16)) {
			offsetWidth = 2;
		} else if (maxOffset < Math.pow(2, 32)) {
			offsetWidth = 4;
		} else {
			offsetWidth = 8;
		}
		int generationWidth = 2; // width of the third field of each entry
		crossRefStream.indexArray = new int[] { 1, offsetWidth, generationWidth };
		pdfByteOutputStream = crossRefStream.buffer;
		dataOutputStream = new DataOutputStream(pdfByteOutputStream);
		dataOutputStream.writeByte(0);
		// entry for object 0, the head of the free list
		if (offsetWidth == 1) {
			dataOutputStream.writeByte(0);
		} else if (offsetWidth == 2) {
			dataOutputStream.writeShort(0);
		} else if (offsetWidth == 4) {
			dataOutputStream.writeInt(0);
		} else if (offsetWidth == 8) {
			dataOutputStream.writeLong(0);
		}
		dataOutputStream.writeShort(-1);
		//
		if (offsetWidth == 1) {
			i = 1;
			while (i < objectRun) {
				pdfInteger = new PdfInteger(i);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeByte(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeByte((int) offset[i]);
					dataOutputStream.writeShort(0);
				}
				i++;
			}
		} else if (offsetWidth == 2) {
			i = 1;
			while (i < objectRun) {
				pdfInteger = new PdfInteger(i);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeShort(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeShort((int) offset[i]);
					dataOutputStream.writeShort(0);
				}
				i++;
			}
		} else if (offsetWidth == 4) {
			i = 1;
			while (i < objectRun) {
				pdfInteger = new PdfInteger(i);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeInt(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeInt((int) offset[i]);
					dataOutputStream.writeShort(0);
				}
				i++;
			}
		} else if (offsetWidth == 8) {
			i = 1;
			while (i < objectRun) {
				pdfInteger = new PdfInteger(i);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeLong(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeLong((int) offset[i]);
					dataOutputStream.writeShort(0);
				}
				i++;
			}
		}
		setTrailerDict(rootDictIndex);
		this.crossRefStream.streamDict = this.crossRefTable.trailer;
		this.crossRefStream.finishStream();
		this.bytesWritten += (long) this.writer
				.writeStreamObject(this.crossRefStream, this.bytesWritten);
		dataOutputStream.flush();
		dataOutputStream.close();
	}

	public void writeText(String str, PdfFont font, PdfRect rectangle,
			int alignment) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		writeText(str, font, rectangle, alignment, Integer.toString(currentPage));
	}

	private void initFromReader(PdfReader reader1) throws IOException,
			PdfException {
		this.reader = reader1;
		this.mode = 2;
		this.loaded = true;
		this.running = false;
		this.objMaps = new Hashtable();
		this.bytesWritten = 0;
		this.objectRun = 1;
		this.catalog = null;
		this.crossRefTable = null;
		this.procSet = null;
		this.fontMap = null;
		this.xObjMap = null;
		this.pageTree = null;
		this.pageIndRefNos = new ArrayList();
		this.bookmarkTree = null;
		this.actionList = null;
		this.additionalList = null;
		this.namedDestinations = null;
		this.outlineStream = null;
		this.fontStream = null;
		this.pageModeValue = 0;
		this.pageLayoutValue = 1;
		this.dirty = false;
		this.printAfterSave = false;
		this.encryptDocument = false;
		this.encrypted = false;
		this.encrypto = null;
		this.measurementUnit = 1;
		this.compressionLevel = 9;
		this.version = "";
		setAutoPaginate(true);
		currentPage = 1;
		this.isOwner = true;
		this.defaultFont = PdfFont.create("", 10, 0);
		read();
	}

	public synchronized void setOpenAfterSave(boolean flag) {
		this.dirty = flag;
	}

	public synchronized void addAction(int actionType, int pageNo)
			throws IOException, PdfException {
		PdfGotoAction pdfAction;

		if (actionType == 1) {
			pdfAction = new PdfGotoAction(pageNo);
		} else {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		if (newOpenActionList == null) {
			newOpenActionList = new ArrayList();
		}
		newOpenActionList.add(pdfAction);
	}

	public void drawImage(PdfImage img, PdfRect rect)
			throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		this.drawImage(img, rect, Integer.toString(currentPage));
	}

	public void drawImage(PdfImage img, double x, double y,
			double width, double height) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		double rotation = img.rotation;
		this.drawImage(img, x, y, width, height,
				Integer.toString(currentPage), rotation, false);
	}

	public void drawImage(String path, double x, double y,
			double width, double height, boolean scaled, String pageRange)
			throws IOException, PdfException {
		PdfImage image;
		double rotation;

		if ((path == null) || (path.equals(""))) {
			throw new PdfException(PdfMessages
					.getString(PdfGraphicsState.decodeString("")));
		}
		image = PdfImage.create(path);
		rotation = image.rotation;
		this.drawImage(image, x, y, width, height, pageRange,
				rotation, scaled);
	}

	public synchronized void drawRoundRect(double x, double y,
			double width, double height, double arcWidth, double arcHeight,
			boolean isFill, boolean isStroke, String pageRange) throws IOException,
			PdfException {
		PdfPage page;
		PdfBrush brush;
		PdfPen pen;
		int unit, pageNo;
		Vector vector;
		Iterator iterator;

		vector = null;
		pen = null;
		brush = null;
		if (((vector = getPages(pageRange)) == null) || (vector.isEmpty())) {
			throw new PdfException(PdfMessages
					.getString(PdfFileAttachment.decodeXorString("")));
		}
		iterator = vector.iterator();
		while (iterator.hasNext()) {
			pageNo = ((Integer) iterator.next()).intValue();
			page = this.pageTree.getPage(pageNo);
			unit = page.measurementUnit;
			page.measurementUnit = this.measurementUnit;
			pen = page.pen;
			page.pen = (this.pen != null) ? (PdfPen) this.pen.clone()
					: new PdfPen();
			brush = page.brush;
			page.brush = (this.brush != null) ? (PdfBrush) this.brush
					.clone() : new PdfBrush();
			page.drawRoundRect(x, y, width, height,
					arcWidth, arcHeight, isFill, isStroke);
			page.measurementUnit = unit;
			page.brush = brush;
			page.pen = pen;
		}
	}

	public void addHeaderImage(String path, int position, boolean underlay,
			String pageRange) throws IOException, PdfException {
		PageGeometry pageGeometry;
		Vector vector;
		Iterator iterator;
		int pageNo, unit;

		vector = getPages(pageRange);
		if ((vector == null) || (vector.isEmpty())) {
			throw new PdfException(PdfMessages
					.getString(PdfGraphicsState.decodeString("")));
		}
		iterator = vector.iterator();
		while (iterator.hasNext()) {
			pageNo = ((Integer) iterator.next()).intValue();
			pageGeometry = this.getPage(pageNo);
			unit = pageGeometry.measurementUnit;
			pageGeometry.measurementUnit = this.measurementUnit;
			if (pageGeometry.pageHeaderHeight != 0)
				pageGeometry.addHeaderImage(PdfImage.create(path), position,
						underlay);
			pageGeometry.measurementUnit = unit;
		}
	}

	protected PdfObject processNextBookmark(PdfDict bookmarkDict,
			PdfBookmark parentBookMark) throws IOException, PdfException {
		PdfDict actionDict;
		PdfObject titleObj, styleObj, firstObj, lastObj, dest, itemObj;

		if (mode != 2)
			return null;

		try {
			titleObj = (PdfString) reader.resolveObject(bookmarkDict
					.getValue(PdfBookmark.TITLE));
			firstObj = bookmarkDict.getValue(PdfBookmark.ACTION);
			dest = bookmarkDict.getValue(PdfBookmark.DEST);
			itemObj = bookmarkDict.getValue(PdfBookmark.NEXT);
			lastObj = bookmarkDict.getValue(BookmarkTree.FIRST);
			PdfBookmark pdfBookmark;
			pdfBookmark = new PdfBookmark((PdfString) titleObj);
			pdfBookmark.originDoc = this;
			//
			if (firstObj == null) {
				PdfArray destArray = getDestArray(reader.resolveObject(dest));
				if (destArray != null) {
					PdfDict destDict = processDestinationForDestEntry(destArray);
					PdfAction action = null;
					action = PdfAction.createActionObject(this, destDict);
					if (action != null) {
						if (action.getActionType() == 1) {
							pdfBookmark.removeAllActions(1);
							pdfBookmark
									.pageNo = ((PdfGotoAction) action).getPageNo();
						}
						pdfBookmark.addToActionList(action);
					} else {
						pdfBookmark.addToActionList(destDict);
					}
				}
			} else {
				do {
					actionDict = (PdfDict) reader.resolveObject(firstObj);
					dest = actionDict.getValue(new PdfName(""));
					PdfArray pageIndRef = getDestArray(reader.resolveObject(dest));
					if (pageIndRef != null) {
						actionDict.setValue(new PdfName(""), pageIndRef);
					}
					PdfAction action = null;
					action = PdfAction.createActionObject(this, actionDict);
					if (action != null) {
						if (action.getActionType() == 1) {
							pdfBookmark.removeAllActions(1);
							pdfBookmark
									.pageNo = ((PdfGotoAction) action).getPageNo();
						}
						pdfBookmark.addToActionList(action);
					} else {
						pdfBookmark.addToActionList(actionDict);
					}
				} while ((firstObj = actionDict.getValue(PdfBookmark.NEXT)) != null);
			}

			//
			if ((styleObj = bookmarkDict.getValue(BookmarkTree.STYLE)) != null)
				pdfBookmark.setStyle(((PdfInteger) reader.resolveObject(styleObj)).getInt());

			//
			if ((styleObj = bookmarkDict.getValue(BookmarkTree.COLOR)) != null) {
				PdfArray styleArr = (PdfArray) reader.resolveObject(styleObj);
				List liste = styleArr.getList();
				float r, g, b;
				r = g = b = 0.0f;
				PdfObject pdfobj;
				pdfobj = (PdfObject) liste.get(0);
				if (pdfobj instanceof PdfNumber) {
					r = (float) ((PdfNumber) pdfobj).getVal();
				}
				pdfobj = (PdfObject) liste.get(1);
				if (pdfobj instanceof PdfNumber) {
					g = (float) ((PdfNumber) pdfobj).getVal();
				}
				pdfobj = (PdfObject) liste.get(2);
				if (pdfobj instanceof PdfNumber) {
					b = (float) ((PdfNumber) pdfobj).getVal();
				}
				pdfBookmark.setColor(new Color(r, g, b));
			}
			//
			PdfBookmark rootBookmark = null;
			if (bookmarkTree != null) {
				rootBookmark = (PdfBookmark) bookmarkTree.getRootBookmark();
			}
			attachBookmark(pdfBookmark, (parentBookMark == null) ? rootBookmark
					: parentBookMark);
			//
			if (!PdfNull.isNull(itemObj)) {
				itemObj = reader.resolveObject(itemObj);
			}
			if (lastObj != null) {
				lastObj = reader.resolveObject(lastObj);
				buildBookmarkTree((PdfDict) lastObj, pdfBookmark);
			}
		} catch (ClassCastException ce) {
			throw new PdfBadFileException(PdfMessages
					.getString(PdfFileAttachment.decodeXorString("")));
		}
		return itemObj;
	}

	public void writeText(String str, PdfFont font, PdfRect rectangle,
			int alignment, double rotation, double firstLinePosition) throws IOException,
			PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		writeText(str, font, rectangle, alignment, rotation, firstLinePosition,
				Integer.toString(currentPage));
	}

	private void resetWriteState() throws PdfException {
		this.objectRun = 1;
		this.bytesWritten = 0;
		this.isWritten = true;
		this.fontMap = null;
		this.xObjMap = null;
		objMaps = new Hashtable();
		unknownObjOffset = null;
		unknownObjMaps = null;
		writtenObjs = null;
		this.compressStreams = true;
		//
		pageTree.reset(pageTree.root);
		if (writer != null)
			writer.writtenObjs = null;
	}

	public synchronized PdfBookmark addBookmark(String title,
			PdfBookmark parent, int pageNo, PdfRect rectangle)
			throws PdfException, IOException {
		return addBookmark(title, parent, pageNo, rectangle.x, rectangle.height, rectangle.width,rectangle.y);
	}

	public String getCreator() {
		Object object;
		object = infoDict.getMap().get(new PdfName(""));
		if (object == null)
			return "";
		if (object instanceof PdfTextString)
			return ((PdfTextString) object).getString();
		return ((PdfString) object).getString();
	}

	public void drawRect(PdfRect rect, String str) throws IOException,
			PdfException {
		this.drawRect(rect.getX(), rect.getY(), rect.width, rect.height, false, true,
				str);
	}

	public void writeText(String str, PdfFont font, double x,
			double y, boolean wrap) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			addPage(page);
		}
		writeText(str, font, x, y, wrap,
				Integer.toString(currentPage));
	}

	public synchronized void extractPagesTo(String path, String pageRange)
			throws IOException, PdfException {
		extractPagesTo(path, pageRange, "", false);
	}

	public synchronized long save(OutputStream out) throws IOException,
			PdfException {
		if (reader != null)
			reader.setOutputStream(out);
		else
			writer = PdfWriter.streamWriter(out);
		return writeDocument();
	}

	protected void writeEncryt() throws IOException {
		PdfName pdfName;
		PdfObject pdfObj;

		writer.encryptDocument = false;
		pdfName = new PdfName("");
		pdfObj = encryptDict.getValue(pdfName);
		if (pdfObj instanceof PdfLong) {
			pdfObj = new PdfInteger(((PdfLong) pdfObj).getInt());
			encryptDict.setValue(pdfName, pdfObj);
		}
		offset[encryptDict.getObjectNumber()] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(encryptDict);
		writer.encryptDocument = true;
	}

	HashMap getAcroFormMap() throws PdfException, IOException {
		return null;
	}

	protected void readEncryptDict() throws IOException, PdfException {
		if (mode != 2)
			return;
		if (reader.encryptRef == null)
			return;
		encryptDict = (PdfDict) reader.resolveObject(reader.encryptRef);
		if (!(encryptDict instanceof PdfDict))
			throw new PdfBadFileException(PdfMessages
					.getString(PdfGraphicsState.decodeString("")));
		reader.encryptRef = encryptDict;
		encrypted = true;
	}

	public void setCropBox(double cropLeft, double cropTop, double cropRight,
			double cropBottom, int unit, String pageRange) throws PdfException,
			IOException {
		Vector vector;
		Iterator iterator;
		int pageNo;

		vector = getPages(pageRange);
		if ((vector == null) || (vector.isEmpty()))
			throw new PdfException(PdfMessages
					.getString(PdfFileAttachment.decodeXorString("")));

		iterator = null;
		iterator = vector.iterator();
		while (iterator.hasNext()) {
			pageNo = ((Integer) iterator.next()).intValue();
			getPage(pageNo).setCropBox(cropLeft, cropTop, cropRight, cropBottom,
					unit);
		}
	}

	public String getTitle() {
		Object object;
		object = infoDict.getMap().get(new PdfName(""));
		if (object == null)
			return "";
		if (object instanceof PdfTextString)
			return ((PdfTextString) object).getString();
		return ((PdfString) object).getString();
	}

	private void appendHeader(StringBuffer strBuffer) {
		strBuffer.append(PdfGraphicsState.decodeString(""));
	}

	public void drawImage(PdfImage img, double x, double y,
			double rotation) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		double width, height;

		width = (img.scaledWidth <= 0) ? PdfMeasurement
				.convertToMeasurementUnit(measurementUnit, img.width)
				: img.scaledWidth;
		height = (img.scaledHeight <= 0) ? PdfMeasurement
				.convertToMeasurementUnit(measurementUnit, img.height)
				: img.scaledHeight;
		this.drawImage(img, x, y, width, height, Integer
				.toString(currentPage), rotation, false);
	}

	public synchronized void setPenColor(Color color) {
		if (pen == null)
			pen = new PdfPen();
		pen.strokeColor = color;
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected void setObjMaps() {
		if (this.objMaps.isEmpty())
			return;
		Iterator iterator1;
		Hashtable hashtable;

		iterator1 = null;
		iterator1 = this.objMaps.keySet().iterator();
		while (iterator1.hasNext()) {
			hashtable = (Hashtable) this.objMaps.get(iterator1.next());
			set(hashtable);
		}
	}

    private static final String producerName = ""; //$NON-NLS-1$
    
	private void mergeCatalog(PdfDocument newDoc) throws IOException, PdfException
    {
    	if (newDoc.catalog == null) return;
    	Map map1 = null;
    	if (catalog != null)
        	map1 = catalog.catalogDict.getMap();
    	Map map2 = newDoc.catalog.catalogDict.getMap();
    	
    	PdfName k = new PdfName("");
    	PdfName aaK = new PdfName("");

		if (map2.containsKey(k))
    	{
    		if (actionList == null)
    			actionList = new ArrayList(); 
    		if (!actionsMerged && map1 != null && map1.containsKey(k))
    		{
    			//add existing actions to actionList
    			PdfObject temp = (PdfObject)map1.get(k);
    			if (temp instanceof PdfIndirectReference)
    			{
    				//in-direct action object
    				ArrayList tempList = collectOpenActions(this);
    				actionList.addAll(tempList);
    			}
    			else if (temp instanceof PdfArray)
    			{
    				//action array
    				//build first then add
	    			PdfDict actionD = new PdfDict(new HashMap()); 
    				actionD.entries.put(new PdfName(""), new PdfName(""));
    				actionD.entries.put(new PdfName(""), new PdfName(""));
    				actionD.entries.put(new PdfName(""), 
    					new PdfArray(((PdfArray)temp).getList()));

    				updateIndirectRefs(null, actionD, true);
    				actionList.add(actionD);
    			}
    			actionsMerged = true;
    		}
    		PdfObject temp = (PdfObject)map2.get(k);
			if (temp instanceof PdfIndirectReference)
			{
				ArrayList tempList = collectOpenActions(newDoc);
				actionList.addAll(tempList);
			}
			else if (temp instanceof PdfArray)
			{
    			PdfDict actionD = new PdfDict(new HashMap()); 
				actionD.entries.put(new PdfName(""), new PdfName(""));
				actionD.entries.put(new PdfName(""), new PdfName(""));
				actionD.entries.put(new PdfName(""), 
					new PdfArray(((PdfArray)temp).getList()));
				
				updateIndirectRefs(newDoc, actionD, true);
				actionList.add(actionD);
			}
    	}
    	if (map2.containsKey(aaK))
    	{
    		PdfDict actionD = (PdfDict)newDoc.reader.resolveObject((PdfObject)(map2.get(aaK)));
			if ( !additionalActionsMerged && map1 != null && map1.containsKey(aaK))
    		{
				PdfDict tempActionD = (PdfDict)reader.resolveObject((PdfObject)(map1.get(aaK)));
				if (addnDict != null)
					mergeDictEntries(tempActionD, addnDict);
				else
				{
					addnDict = new PdfDict(new HashMap(tempActionD.getMap()));
				}
				additionalActionsMerged = true;
    		}
    		if (addnDict == null)
    		{
				addnDict = new PdfDict(new HashMap(actionD.getMap()));
    		}
			else
			{
				mergeDictEntries(actionD, addnDict);
			}
    	}
    }
    
	/**
	 * Adds a watermark image to the pages specified of this PdfDocument.
	 * <BR>
	 * @param image the <CODE>PdfImage</CODE> to be added as watermark
	 * @param position watermark position
	 * @param applyPageMargins when this parameter is set true the page margin values will affect the position of the watermark.
	 * @param angle the rotation angle of the watermark
	 * @param underlay whether the watermark is placed under the page content
	 * @param pageRange specifies pages to be included, or "ALL" for all pages
	 * @throws PdfException if the page range selects no page.
	 * @throws IOException if underlying IO exceptions occur.
	 **/
	public synchronized void addWatermarkImage(PdfImage image, int position,
		boolean applyPageMargins, double angle, boolean underlay, String pageRange)
	throws IOException, PdfException
	{
		Vector tempPageList = null;
		if ( (tempPageList = getPages(pageRange)) == null 
			|| tempPageList.isEmpty() )
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		Iterator listIter = tempPageList.iterator();

		 while (listIter.hasNext())
		 {
		 	PageGeometry pg = getPage((Integer)listIter.next());
		 	int tempMeasurementUnit = pg.measurementUnit;
		 	pg.measurementUnit = measurementUnit;
		 	pg.addWatermarkImage(image, position, applyPageMargins, angle, underlay);
		 	pg.measurementUnit = tempMeasurementUnit;
		 }
	}


	/**
	 * Creates a new page, sized by the auto page creation handler when one is set.
	 **/
	protected PdfPage getNewPdfPage() throws PdfException
	{
		PdfPage newPage = null;
		if (autoPageCreationHandler != null)
		{
			double[] point = null;
			if (pageTree != null && pageTree.getPageCount() != 0)
				point = autoPageCreationHandler.onAutoPageCreation((PdfDocument)this, currentPage+1);
			else
				point = autoPageCreationHandler.onAutoPageCreation((PdfDocument)this, currentPage);
			if (point != null)
			{
				if (point.length != 10)
					throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
				
				//custom page size
				if ((int)point[0] == 8)
				{
					if(point[1] <= 0 || point[2] <= 0)
					{
						throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
					}
					newPage = new PdfPage(point[1], point[2], point[3], point[4],
						point[5], point[6], point[7], point[8], (int)point[9]);
				}
				else
				{
					newPage = new PdfPage((int)point[0], point[3], point[4],
						point[5], point[6], point[7], point[8], (int)point[9]);
				}
			}
			else
			{
				newPage = new PdfPage();
			}
		}
		else
		{
			newPage = new PdfPage();
		}
		return newPage;
	}

	public void drawImage(PdfImage img, PdfPoint pt, double width, double height
				) throws IOException, PdfException
    {
    	if (pageTree == null) 
			addPage(getNewPdfPage());
        drawImage(img, pt.x, pt.y, width, height, Integer.toString(currentPage), img.rotation, false);
    }

    public synchronized PdfReader getReader()
    {
		return reader;
	}
  /**
   * Adds an object of class PdfDocumentChangeHandler as a listener to this PdfDocument.
   * <br>
   * @param pdfDocumentChangeHandler the PdfDocumentChangeHandler to be added to this PdfDocument list
   **/
	public void addPdfDocumentChangeHandler(PdfDocumentChangeHandler pdfDocumentChangeHandler)
	{
		if (pdfDocumentChangeHandlerList == null)
		{
			pdfDocumentChangeHandlerList = new ArrayList();
		}
		pdfDocumentChangeHandlerList.add(pdfDocumentChangeHandler);
	}


	/**
	 * Insert the pages specified by the page range of the PdfDocument 
	 * specified by the path at the end of this PdfDocument.
	 * <BR>
	 * @param path complete path to the PdfDocument from which the <BR>
	 * pages are inserted 
	 * @param pageRange specifies pages to be included, or "ALL" for all pages
	 * @throws IOException if underlying IO exceptions occur.
	 * @throws PdfException if any document specific error occurs
	 **/
	public synchronized void appendPagesFrom(
		String path
		, String pageRange)
	throws IOException, PdfException
	{
		if (this.mode == 1 && pageTree == null)
		{
				pageTree = new PageTree(this);
		}
		PdfDocument docToInsert = new PdfDocument();
		docToInsert.load(path);
		addToDisposeList(docToInsert);
		int pageNo = pageTree.getPageCount();
		PdfDocument doc = docToInsert;
		insertPagesFrom(doc, pageRange, pageNo);
	}


	/**
	 * Sets the <code>PdfDocument</CODE> creation date.
     *
     * @param date required document creation date. If set to null, removes the document creation date.
	 */
	public synchronized void setCreationDate(Date date)
	{
		creationDateSet = true;
		if (date == null) 
		{
			infoDict.getMap().remove(new PdfName(""));
		}
		else
		{
			infoDict.getMap().put(
				new PdfName(""),
				new PdfString(PdfDateUtil.formatDateLiteral(date)));
		}
	}
	

    /**
     * Updates the reference of the objects contained in the specified PdfObject.
     */
	protected void updateIndirectRefs(PdfStdDocument doc, 
		PdfObject obj, boolean updateOldReferences)
	throws PdfException, IOException
	{
		if (obj == null)
			return;
		switch (obj.objectType)
		{
			case 1: //array
				List tempAList = ((PdfArray)obj).getList();
				int count1 = tempAList.size();
				Object temp1;
				for (int i = 0; i < count1; i++)
				{
					if ((temp1 = (PdfObject)(tempAList.get(i))) == null)
						continue;
					switch (((PdfObject)temp1).objectType)
					{
						case 1:
						case 3:
						case 5:
						case 10:
							updateIndirectRefs(doc, (PdfObject)(tempAList.get(i)), updateOldReferences);
					}
				}
				return;
			case 3: //dictionary
				Map thisMap = ((PdfDict)obj).getMap();
				for (Iterator iter = thisMap.keySet().iterator(); iter.hasNext();)
				{
					PdfObject key = (PdfObject)iter.next(), val;
					if ((val = (PdfObject)thisMap.get(key)) == null)
						continue;
					switch (val.objectType)
					{
						case 1:
						case 3:
						case 5:
						case 10:
							updateIndirectRefs(doc, (PdfObject)thisMap.get(key), updateOldReferences);
					}
				}
				return;
			case 10: //stream
				PdfDict thisDict = ((PdfStream)obj).streamDict;
				thisDict.entries.remove(new PdfName(""));
				updateIndirectRefs(doc, thisDict, updateOldReferences);
				return;
			case 5: //indirect reference
				if (updateOldReferences)
					addToUnknownObjPool(doc, obj.originalObjNo);
				if (obj.originalObjNo == 0)
					return;
				obj.objNumber = getNewObjNo(doc, obj.originalObjNo);
				return;
		}
	}

	/**
	 * Gets the page numbers specified by the page range.
	 * <BR>
	 * @param pageRange specifies pages, or "ALL" for all pages
	 * @return a Vector of <CODE>Integer</CODE> page numbers, or null if the range is null or empty
	 **/
	protected Vector getPages(String pageRange) throws PdfException
	{
		if (pageRange == null || pageRange == "")
			return null;
		pageRange = pageRange.trim();
		Matcher matcher = Pattern.compile(PdfGraphicsState.decodeString(""))
			.matcher(pageRange.subSequence(0, pageRange.length()));
		Vector pageList = new Vector();
		int pageCount = pageTree != null ? pageTree.getPageCount() : 0;
		if (pageRange.toUpperCase().equals(PdfFileAttachment.decodeXorString("")))
		{
			//every second page, starting at page 1
			for (int i = 1; i <= pageCount; i += 2)
				pageList.add(new Integer(i));
		}
		else if (pageRange.toUpperCase().equals(PdfGraphicsState.decodeString("")))
		{
			//every second page, starting at page 2
			for (int i = 2; i <= pageCount; i += 2)
				pageList.add(new Integer(i));
		}
		else if (pageRange.toUpperCase().equals("ALL"))
		{
			for (int i = 1; i <= pageCount; i++)
				pageList.add(new Integer(i));
		}
		else
		{
			while (matcher.find())
			{
				Integer from = matcher.group(1) != null ? new Integer(1)
					: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(4)))
					: matcher.group(6) != null ? new Integer(Integer.parseInt(matcher.group(7)))
					: matcher.group(8) != null ? new Integer(Integer.parseInt(matcher.group(8)))
					: matcher.group(9) != null ? new Integer(1) : null;
				Integer to = matcher.group(1) != null ? new Integer(Integer.parseInt(matcher.group(2)))
					: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(5)))
					: matcher.group(6) != null ? new Integer(pageCount)
					: matcher.group(9) != null ? new Integer(pageCount) : null;
				int start = from != null ? Math.abs(from.intValue()) : 0;
				int end = to != null ? Math.abs(to.intValue()) : 0;
				//reversed ranges are read in ascending order
				if (end < start && end != 0)
				{
					int tmp = start;
					start = end;
					end = tmp;
				}
				do
				{
					if (start != 0)
					{
						Integer pageNo = new Integer(start);
						if (!pageList.contains(pageNo) && pageNo.intValue() <= pageCount)
							pageList.add(pageNo);
					}
				}
				while (++start <= end);
			}
		}
		return pageList;
	}

	public void writeText(String str, PdfFont f, PdfPoint pt, String pageRange) throws PdfException, IOException
	{
		writeText(str, f, pt.x, pt.y, pageRange);
	}

	public void drawImage(
		PdfImage img, PdfPoint pt, double width, double height
		, double rotation, String pageRange) throws IOException, PdfException
	{
		drawImage(img, pt.x, pt.y, width, height, pageRange, rotation, false);
	}

	public synchronized void disableAllMargins(String pageRange) throws PdfException
	{
		Vector pageList = getPageObjects(pageRange);
		int i = 0;
		int count = pageList.size();
		while (i < count)
		{
			((PageGeometry)pageList.get(i++)).disableAllMargins();
		}
	}

	private void shiftBookmarkPages(int toshift, PdfBookmark bookmark) throws PdfException
    {
    	if (bookmark == null)
    		return;
    	int i = 0;
    	List actions = bookmark.getAllActions(1);
		int count = actions.size();
		while (i < count)
		{
			PdfGotoAction tempAction = (PdfGotoAction)actions.get(i++);
			tempAction.setPageNo(tempAction.getPageNo()+toshift);
		}
		shiftBookmarkPages(toshift, bookmark.getFirstChild());
		PdfBookmark next = bookmark.getNext();
		if (bookmark != next)
			shiftBookmarkPages(toshift, next);
    }

	public synchronized long write() throws IOException, PdfException
	{
		if (isWritten)
			return 0;
		if (mode == 2)
		{
			if( reader.getOutFilePath() != null && !reader.getOutFilePath().trim().equals("") )//$NON-NLS-1$
			{
				writer = PdfWriter.fileWriter(new File(reader.getOutFilePath()));
			}
			else if(reader.getOutputStream() != null) 
			{
				writer = PdfWriter.streamWriter(reader.getOutputStream());
			}
			else 
			{	
				throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
			}	 
		}

		if (mode == 2)
		{
			writer.skipCompression = !compressStreams;
			if (reader.encryptRef == null)
			{
				if (encrypto != null)
				{
					writer.encryptor = encrypto;
					writer.encryptDocument = true;
				}
			}
			else
			{
				if (encrypted)
				{
					if (encrypto == null)
					{
						writer.encryptDocument = true;
						if (reader.encryption.getLevel() == 2)
						{
							PdfEncryption enc = new PdfEncryption();
							if (isOwner)
							{
								enc.setOwnerPwd(reader.encryption.decryptAES128bit.passwordProvidedByUser);
							}
							else
							{
								enc.setUserPwd(reader.encryption.decryptAES128bit.passwordProvidedByUser);
							}
							enc.setLevel(1);
							setEncrypt(enc, false);
							writer.encryptor = enc;
						}
						else
							writer.encryptor = reader.encryption;
					}
					else
					{
						writer.encryptDocument = true;
						writer.encryptor = encrypto;
					}
				}
				else
				{
					writer.encryptDocument = false;
					writer.encryptor = null;
				}
			}
		}
		writtenObjs = new Hashtable();
		writer.writtenObjs = writtenObjs;


        if (mode == 1 && (pageTree == null || pageTree.getPageCount() == 0))
				addPage(getNewPdfPage());
		if (!PDFOne.isLicensed() || PDFOne.isTrialMode())
		{
		    markPagesWithColors();
		}

   		setObjects();

        offset = new long[objectRun];
        offset[0] = 0L;

        if (versionId > 4)
        {
	        objStreamId = new Hashtable();
	        objStreamPos = new Hashtable();
        }

    	writeObjects();
        writeUnknownObjs();

       	//Cross reference stream for newer versions, table otherwise
        if (versionId > 4)
        {
	        writer.encryptDocument = false;
			writer.skipCompression = false;
			writeCrossReferenceStream(catalog.getObjectNumber());
		}
        else
        {
			writeCrossRefTable(catalog.getObjectNumber());
        }

		   if (writer != null && mode == 2)
		   {
			writer.dispose();
   		   }

		if (dirty)
		{
			File file = writer.getOutputFile();
			if (file != null)
			{
				String osName = System.getProperty(PdfGraphicsState.decodeString(""));
				String[] cmdArray = null;
				if (osName.equals(PdfFileAttachment.decodeXorString("")) 
					|| osName.equals(PdfGraphicsState.decodeString(""))
					|| osName.equals(PdfFileAttachment.decodeXorString(""))
					|| osName.equals(PdfGraphicsState.decodeString(""))
				)
				{
					Runtime rt = Runtime.getRuntime();
					cmdArray = new String[]{PdfFileAttachment.decodeXorString(""),
                                                PdfGraphicsState.decodeString(""),
					new StringBuffer().insert(0, PdfFileAttachment.decodeXorString("")).append(file.getAbsolutePath()).toString()};
					rt.exec(cmdArray);
				}
				else if (osName.equals(PdfGraphicsState.decodeString("")) || osName.equals(PdfFileAttachment.decodeXorString("")))
				{
					Runtime rt = Runtime.getRuntime();
					cmdArray = new String[]{PdfGraphicsState.decodeString(""), PdfFileAttachment.decodeXorString(""),
					new StringBuffer().insert(0, PdfGraphicsState.decodeString("")).append(file.getAbsolutePath()).toString()};
					rt.exec(cmdArray);
				}
			}

		}
		if (printAfterSave)
		{
			File file = writer.getOutputFile();
			if (file != null)
			{
				String osName = System.getProperty(PdfFileAttachment.decodeXorString(""));
				if (osName.equals(PdfGraphicsState.decodeString("")) 
					|| osName.equals(PdfFileAttachment.decodeXorString(""))
					|| osName.equals(PdfGraphicsState.decodeString(""))
					|| osName.equals(PdfFileAttachment.decodeXorString(""))
				)
				{
					Runtime rt = Runtime.getRuntime();
					String cmd = new StringBuffer().insert(0, PdfGraphicsState.decodeString("")).append(file.getAbsolutePath()).toString();
					rt.exec(cmd);
				}
				else if (osName.equals(PdfFileAttachment.decodeXorString("")) ||  osName.equals(PdfGraphicsState.decodeString("")))
				{
					Runtime rt = Runtime.getRuntime();
					String cmd = new StringBuffer().insert(0, PdfFileAttachment.decodeXorString("")).append(file.getAbsolutePath()).toString();
					rt.exec(cmd);
				}
			}

		}

		if (modifiedBookmarkDocs != null)
    	{
    		int count = modifiedBookmarkDocs.size();
    		PdfDocument doc;
    		for (int i = 0; i<count; i++)
    		{
    			if ((doc = (PdfDocument)modifiedBookmarkDocs.get(i)).reader != null)
    				doc.loadBookmarks();
    		}
    		modifiedBookmarkDocs.clear();
    		modifiedBookmarkDocs = null;
    	}

		if (docsToDispose != null)
    	{
    		int count = docsToDispose.size();
    		PdfDocument doc = null;
    		for (int i = 0; i<count; i++)
    		{
    			if ((doc = (PdfDocument)docsToDispose.get(i)).reader != null)
    			{
    				doc.reader.dispose();    				    				
    			}
    			doc = null;
    		}
    		docsToDispose.clear();
    		docsToDispose = null;

    	}
        
        long written = bytesWritten;
        resetWriteState();
		
		//Reset the merge flags for the next write
		actionsMerged = false;
		additionalActionsMerged = false;
		return written;
	}
	
	/**
	 * Sets the document title in the document information dictionary.
	 * If title is specified as null, then it is considered an empty string.
	 * <BR>
	 * @param s the document title
     */
	public void setTitle(String s)
	{
		if (s == null)
			s = ""; //$NON-NLS-1$
		documentSubject = s;
		infoDict.getMap().put(
				new PdfName(""),
				new PdfTextString(documentSubject, true));
	}
		
	public void writeText(String str, int alignment, boolean wrap) throws PdfException, IOException
	{
		//If no page exists yet, create one (through the auto page creation handler, if set)
		if (pageTree == null) 
			addPage(getNewPdfPage());
		writeText(str, alignment, wrap, Integer.toString(currentPage)); 
	}

	/**
	 * Writes the trial notice and the sub text, rotated, along the left and
	 * the right edges of the given page.
	 */
	private void addTrialWatermark(PageGeometry pageGeom, PdfFont mainf, PdfFont subf) throws IOException, PdfException
	{
		String s2,s3;

		s2 = s3 = "";
		
		int fontOffset = 3, pad = 15;
		
		PdfGraphicsState.decodeString("");
		PdfFileAttachment.decodeXorString("");
		
		String s = "This document was created using Example Toolkit Java Trial";
		String s1 = "";
		int sz = 5;
		
		//main font settings
		mainf.setSize(35);
		mainf.setColor(Color.RED);
		
		//sub font
		subf.setSize(22);
		subf.setColor(Color.BLUE);
	
		int orig = pageGeom.measurementUnit;
		pageGeom.setMeasurementUnit(measurementUnit);
		
		double pw = pageGeom.pageWidth - pageGeom.pageCropLeft - pageGeom.pageCropRight, y = pageGeom.pageHeight - pageGeom.pageCropTop - pageGeom.pageCropBottom;
		double wd, ho, fh, x;

		wd = mainf.getWidth(s, 1);
		//shrink the main font until the text fits the page height
		ho = wd;
		while (ho > y){
			mainf.setSize(mainf.getSize() - 2);
			ho = mainf.getWidth(s, 1);
		}
		wd = ho;
		fh = mainf.getHeight();

		subf.setSize(Math.max(mainf.getSize() - sz, 3));
		double w2 = subf.getWidth(s1, 1);
		double h2 = subf.getHeight();

		PdfTextFormatter txtFormatter = new PdfTextFormatter();
		
		//left side, bottom to top
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, -wd / 2.0 + pw / 8.0 + pageGeom.pageCropLeft);
		ho = PdfMeasurement.convertToMeasurementUnit(measurementUnit, (y - fh) / 2.0 + pageGeom.pageCropTop);
		PdfRect rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, wd), PdfMeasurement.convertToMeasurementUnit(measurementUnit, fh));
		
		txtFormatter.setRotation(90.0);
		pageGeom.writeText(s, rec, mainf, txtFormatter, measurementUnit, true);
		
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, -w2 / 2.0 + pw / 8.0 + fh + pageGeom.pageCropLeft);
		rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, w2), PdfMeasurement.convertToMeasurementUnit(measurementUnit, h2));
		
		txtFormatter.setRotation(90.0);
		pageGeom.writeText(s1, rec, subf, txtFormatter, measurementUnit, true);
		
		//right side, top to bottom
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageGeom.pageWidth - pageGeom.pageCropRight - wd / 2.0 - pw / 8.0);
		rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, wd), PdfMeasurement.convertToMeasurementUnit(measurementUnit, fh));
		
		txtFormatter.setRotation(-90.0);
		pageGeom.writeText(s, rec, mainf, txtFormatter, measurementUnit, true);
		
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageGeom.pageWidth - pageGeom.pageCropRight - w2 / 2.0 - pw / 8.0 - fh);
		rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, w2), PdfMeasurement.convertToMeasurementUnit(measurementUnit, h2));
		
		txtFormatter.setRotation(-90.0);
		pageGeom.writeText(s1, rec, subf, txtFormatter, measurementUnit, true);	
		
		pageGeom.measurementUnit = orig; //restore
	
	}

	/**
	 * Sets the crop box of the pages specified by <i>pageRange</i>.
	 *
	 * @param cropLeft - the left edge of the crop box.
	 * @param cropTop - the top edge of the crop box.
	 * @param cropRight - the right edge of the crop box.
	 * @param cropBottom - the bottom edge of the crop box.
	 * @param pageRange - a page or a range of pages.
	 * @throws PdfException if the page range selects no page.
	 */
	public void setCropBox(double cropLeft, double cropTop, double cropRight, double cropBottom, String pageRange)
	throws PdfException, IOException {

		Vector p;

        if((p = getPages(pageRange)) == null || p.isEmpty())
				throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
	
        Iterator itr;
		for(itr = p.iterator();itr.hasNext();) {
			getPage((Integer)itr.next()).
					setCropBox(cropLeft, cropTop, cropRight, cropBottom);
		}
	}
	
	protected PdfArray getDestArray(PdfObject dest) throws IOException, PdfException {
	
		PdfArray destPage = null;
		if(dest instanceof PdfArray) { //explicit destination
			destPage = (PdfArray) dest;
		}
		else if(dest instanceof PdfString) { //named destination
			if(namedDestinations == null) { 
				loadNamesTree();
				if(namedDestinations == null) {
					ArrayList a = new ArrayList();
					a.add(null);
					a.add(null);
					destPage = new PdfArray(a);
					return destPage;
				}			
			}
			
			if(!namedDestinations.containsKey(dest)) {
				ArrayList a = new ArrayList();
				a.add(null);
				a.add(null);
				destPage = new PdfArray(a);
				return destPage;
			}
			
			dest = (PdfObject)namedDestinations.get(dest);
			dest = reader.resolveObject(dest);
			
			//the destination may be wrapped in a dictionary
			if(dest instanceof PdfDict) {
				PdfObject d = ((PdfDict) dest).getValue(new PdfName(""));
				dest = ((PdfDict) dest).getValue(new PdfName("Dest"));
				dest =  (d == null) ? reader.resolveObject(dest) : reader.resolveObject(d);
			}
			
			if(dest instanceof PdfNull) {PdfArray p = null; return p;}
			
			if(dest instanceof PdfArray)
				destPage = (PdfArray) dest;
			else 
				throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		return destPage;
	}
	
	/**
	 * Creates a PdfEncryption instance if it wasn't created yet and returns it.
	 * @return the instance of PdfEncryption
	 */
	public synchronized PdfEncryption getEncryptor()	{
		if(encrypto == null)
			encrypto = new PdfEncryption();	
		return encrypto;
	}
	
	protected void writeFonts() throws IOException, PdfException {
		PdfName desf = new PdfName("DescendantFonts");
		for(Iterator k = fontMap.keySet().iterator(); k.hasNext(); ) {
			PdfObject po = (PdfObject)k.next();
			PdfDict f = (PdfDict)fontMap.get(po);
			
			PdfDict cidfont = (PdfDict) f.getValue(desf);
			if(cidfont != null) {
				ArrayList v = new ArrayList();
				v.add(new PdfIndirectReference(cidfont.objNumber, 0));				
				f.getMap().put(desf, new PdfArray(v));
				
				PdfName e = new PdfName("Rubicon_Embedded");
				PdfObject embedded = cidfont.getValue(e); 
				if(embedded != null) {
					decompressedDocs = PdfFilter.encode((PdfStream) embedded, decompressedDocs, compressStreams, compressionLevel);
					offset[embedded.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(embedded);
					cidfont.map.remove(e);
				}
				
				PdfObject o;
				if((o = cidfont.getValue(PdfFont.FONT_DESCRIPTOR)) != null) 
				{
					cidfont.getMap().put(PdfFont.FONT_DESCRIPTOR, new PdfIndirectReference(o.objNumber, o.genNumber));
					offset[o.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(o);
				}

				offset[cidfont.objNumber] = bytesWritten;
				bytesWritten += writer.writeIndirectObject(cidfont);
				
				PdfName n = new PdfName("ToUnicode");
				if((o = f.getValue(n)) != null)					
				{
					decompressedDocs = PdfFilter.encode((PdfStream) o, decompressedDocs, compressStreams, compressionLevel);
					offset[o.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(o);
					f.map.put(n, new PdfIndirectReference(o.objNumber, 0));
				}
			} else {
				//simple font
				PdfObject o;
				if((o = f.getValue(PdfFont.FONT_DESCRIPTOR)) != null) 
				{
					f.getMap().put(PdfFont.FONT_DESCRIPTOR, new PdfIndirectReference(o.objNumber, o.genNumber));
					offset[o.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(o);
				}	
				PdfName e = new PdfName("Rubicon_Embedded");
				PdfObject embedded;
				if((embedded = f.getValue(e)) != null)
				{
					decompressedDocs = PdfFilter.encode((PdfStream) embedded, decompressedDocs, compressStreams, compressionLevel);
					offset[embedded.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(embedded);
					f.map.remove(e);
				}
			}
			
			offset[f.getObjectNumber()] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(f);
		}
	}
	
	/**
	 * Sets how joined lines should look.
	 * @param joinStyle join style
	 */
	public synchronized void setPenJoinStyle(int joinStyle) {
		if(pen == null) 
			pen = new PdfPen();
		pen.joinStyle = joinStyle;
	}
	
	/**
	* Gets the current compression level.
	*/
	public synchronized int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * Draws a rectangle on the current page, adding a page if the document has none.
	 * 
	 * @param r - the rectangle to draw.
	 * @throws IOException
	 * @throws PdfException
	 */
	public void drawRect(Rectangle r) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		drawRect(r, Integer.toString(currentPage));
	}
	
	/**
	 * Returns the date and time the document was most recently modified.
	 * If the modification date is unspecified, it returns <code>null</code>.
	 * 
	 * @return the date the document was modified
	 */
	public Date getModifiedDate() {
		Object o;
		if((o = infoDict.getMap().get(new PdfName("ModDate"))) == null)
			return null;
		String m = null;
		if(o instanceof PdfTextString) 
			m = ((PdfTextString)o).getString();
		else 
			m = ((PdfString)o).getString();
		return this.parseDate(m);
	}
	
	/**
	 * Writes text at the given point on the current page, adding a page if the
	 * document has none.
	 * @param str - the text to write
	 * @param pt - a PdfPoint object specifying the starting position.
	 * @param alignment - the text alignment.
	 * @param wrap - if true text will wrap around, otherwise it will run off the page.
	 * @throws IOException
	 * @throws PdfException
	 */
	public void writeText(String str, PdfPoint pt, int alignment, boolean wrap) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		writeText(str, pt.x, pt.y, alignment, wrap, Integer.toString(currentPage));
	}

	/**
	 * Splits the PDF document in to several smaller files. The optional
	 * PdfNeedFileNameHandler may change the name of each file before it is written.
	 * @see com.brinemex.pdfone.PdfNeedFileNameHandler
	 * @see #extractPagesTo
	 * @param pages each file gets this number of pages, except the last one,
	 * which gets the remaining pages.
	 * @throws IOException - If the new file can't be created
	 * @throws PdfException - If the page range that is being extracted is invalid.
	 */
	public void split(int pages) throws IOException, PdfException {
		int PgCount = 0, s = 0, e = 0, pgSz = pages;
		String pgRng;
		StringBuffer fileName;
		PgCount = getPageCount();
		int remPgs = PgCount;
		if(PgCount > 0 && pages > 0) {
			for(int i = s = e = 1; i <= PgCount; i = s = e) {  
				pgRng = new StringBuffer().insert(0, String.valueOf(s)).append(PdfGraphicsState.decodeString("")).toString();
				if(remPgs < pgSz)
					s = e = s + (remPgs - 1);
				else s = e = s + (pgSz - 1);
				remPgs = PgCount - e;
				pgRng = new StringBuffer().insert(0, pgRng).append(String.valueOf(e++)).toString();
				fileName = new StringBuffer((new StringBuffer().insert(0,pgRng).append(PdfFileAttachment.decodeXorString("")).toString()));
				if(needFileNameHandler != null)
					needFileNameHandler.onNeedFileName((PdfDocument) this, fileName);
				extractPagesTo(fileName.toString(), pgRng);
			}
		}
	}
	
	/**
	 * Draws an image at the given point on the current page, adding a page if
	 * the document has none.
	 *
	 * @param img - a PdfImage object
	 * @param pt - a PdfPoint object specifying the position of the image.
	 * @param width - the width of the image.
	 * @param height - the height of the image.
	 * @param rotation - the rotation angle.
	 * @throws IOException is thrown if there is a file handling error.
	 * @throws PdfException is thrown if invalid arguments are passed or there is an error processing the image.
	 */
	public void drawImage(PdfImage img,PdfPoint pt, double width, double height, double rotation ) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		drawImage(img, pt.x, pt.y, width, height, Integer.toString(currentPage), rotation, false);
	}
	
	/**
	 * Adds the image file to the point specified on the current page.
	 * @param path - the full path of the image.
	 * @param pt - a PdfPoint object.
	 * @throws IOException
	 * @throws PdfException
	 */
	public void drawImage(String path, PdfPoint pt) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		drawImage(path, pt.x, pt.y, Integer.toString(currentPage));
	}
	
	/**
	 * Writes text on the specified pages at the current cursor position and
	 * advances the cursor. New pages are inserted when the text does not fit.
	 * 
	 * @param str - the string to write to the page.
	 * @param alignment - the text alignment.
	 * @param wrap - if true will wrap text continuation on the next line.
	 * @param pageRange - a string specifying the pages on which text needs to be written.
	 * @throws PdfException
	 * @throws IOException
	 */
	public void writeText(String str, int alignment, boolean wrap, String pageRange) throws PdfException, IOException
	{
        Vector v;
		if((v = getPages(pageRange)) == null || v.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		
		int n = v.size();
		int[] pgRng = new int[n];
		
		int i = 0; 
        Iterator j;
        for(j = v.iterator(); j.hasNext(); )
			pgRng[i++] = ((Integer)j.next()).intValue();
		
		int page = 1;
		int r = 0, j2;
		double txtPosX, txtPosY;
        PdfPage pg = null, tmppg = null;
		PdfFont font;
		PdfRect rect;
		PdfTextFormatter pf;
		for(int w=r=0;r<n;r=++w) {
			page = pgRng[r];
			pg = pageTree.getPage(page);
			
			//set default font
			if((font = this.defaultFont) == null) {
				defaultFont = PdfFont.create("Arial", 10, 0);
				font = defaultFont;
			}
			//text starts at the page cursor
			txtPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosY);
			txtPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
			
			pf = (PdfTextFormatter) pg.getTextFormatter().clone();
			
			//no room left for a line on this page
			while((txtPosY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, font.getHeight())) >= 
			(PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.pageHeight -	(pg.pageBottomMargin +
					pg.pageFooterHeight + pg.pageCropBottom)))){
				
				//to add page need to adjust remaining page numbers
				for(j2=w;j2<n;++j2)
					pgRng[j2]++;
				tmppg = getNewPdfPage(pg);
				txtPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, tmppg.cursorPosY);
				txtPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, tmppg.cursorPosX);
				
				pageTree.insert(page+1, tmppg);
				currentPage = ++page;
				pg = tmppg;
				pf.setFirstLinePosition(txtPosX);				
			}
			
			rect = new PdfRect(0, txtPosY, pg.pageWidth, pg.pageHeight);
			
			rect = pg.updatePageSettings(rect, measurementUnit, false);	
						
			pf.setFirstLinePosition(txtPosX);			
			
			pf.setWrap(wrap);
			pf.setAlignment(alignment);
			
			//page uses the document's pen and brush while writing
			PdfBrush savedBrush = pg.brush;
			PdfPen savedPen = pg.pen;
			pg.pen = (pen != null ? (PdfPen) pen.clone() : new PdfPen()); 
			pg.brush = (brush != null ? (PdfBrush) brush.clone() : new PdfBrush()); 
			if(isAutoPaginate())
			{
				String strText = str;
				int newPageTimes = 1;
				int firstTime = 1;
				while(strText != "")
				{
					pg.moveCursor = true;
					pg.writeText(strText, rect, font, pf, measurementUnit, true);
					pg.moveCursor = false;
					double pdfPosX = PdfMeasurement.convertToPdfUnit(measurementUnit, txtPosX);
					strText = pg.wrapText(strText, rect, pdfPosX, font, measurementUnit);
					
					if(firstTime == 1){
						rect = new PdfRect(0, 0, pg.pageWidth, pg.pageHeight);
						rect = pg.updatePageSettings(rect, measurementUnit, false);
					}
					firstTime = 0;
					if(strText != "")
					{
						for(j2=w;j2<n;++j2)
							pgRng[j2]++;
						newPageTimes++;
						tmppg = getNewPdfPage(pg);
						pageTree.insert(page+1, tmppg);
						currentPage = ++page;
						pg = tmppg;
						txtPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
						pf.setFirstLinePosition(0);
					}
				}
			}
			else{
				pg.moveCursor = true;

				pg.writeText(str, rect, font, pf, measurementUnit, true);
				pg.moveCursor = false;
			}			
			pg.brush = savedBrush;
			pg.pen = savedPen;
		}
		
	}
	
	
	/**
	 * Returns the email settings, creating them on first use.
	 * @return the current email settings. 
	 * @exception PdfEmailException 
	 */
	public PdfEmailSettings getEmailSettings(int emailSettingsType) throws PdfEmailException
	{
		if(emailSettings == null){
			emailSettings = new PdfEmailSettings(emailSettingsType);
		}
		return emailSettings;
	}
	
	/**
	 * Adds a document action.
	 * @param actionType - 3 for a URI action or 4 for a JavaScript action.
	 * @param javascriptOrURI - the URI string for a URI action or the script otherwise.
	 */
	public synchronized void addAction(int actionType, String javascriptOrURI) throws IOException, PdfException {
		if(actionType == 3) {
			Map m = new HashMap();
			m.put(new PdfName("Type"), new PdfName(("Action")));
			m.put(new PdfName(""), new PdfName("URI"));
			m.put(new PdfName("URI"), new PdfString(javascriptOrURI, true));
			if(actionList == null) {
				actionList = new ArrayList();
			}
			actionList.add(new PdfDict(m));
		}
		else if (actionType == 4) {
			Map m = new HashMap();
			m.put(new PdfName("Type"), new PdfName(("Action")));
			m.put(new PdfName(""), new PdfName("JavaScript"));
			m.put(new PdfName(""), new PdfString(javascriptOrURI, true));
			if(actionList == null) {
				actionList = new ArrayList();
			}
			actionList.add(new PdfDict(m));
		}
		else throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));		
	}
	/**
	 * Adds a JavaScript action for a document event.
	 * @param event - the event, 1 to 5
	 * @param actionType - must be 4 (JavaScript)
	 * @param javascript - the script
	 */
	public synchronized void addAction(int event, int actionType, String javascript)
		throws IOException, PdfException	{
		Map m = new HashMap();
		
		if(actionType == 4) {
			m.put(new PdfName("Type"), new PdfName(("Action")));
			m.put(new PdfName(""), new PdfName("JavaScript"));
			m.put(new PdfName(""), new PdfString(javascript, true));

			if(additionalList == null) {
				additionalList = new ArrayList();
			}
			additionalList.add(new PdfDict(m));
			if(addnDict == null)
				addnDict = new PdfDict(new HashMap());
			switch(event) {
			case 1:
				do {
					if(0 == 0) {
						addnDict.getMap().put(new PdfName(PdfGraphicsState.decodeString("")), 
								new PdfDict(m));
						break;
					}
				}while(false);
				break;
			case 2:
				addnDict.getMap().put(new PdfName(PdfGraphicsState.decodeString("")), 
						new PdfDict(m));
				break;
			case 3:
				addnDict.getMap().put(new PdfName(""), new PdfDict(m));
				break;
			case 4:
				addnDict.getMap().put(new PdfName(PdfFileAttachment.decodeXorString("")), 
						new PdfDict(m));
				break;
			case 5:
				addnDict.getMap().put(new PdfName(""), new PdfDict(m));
				break;
				default:
					throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
			}			
		}
		else throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
	}
	/**
	 * Extracts the given page range to a new file. The optional
	 * PdfNeedFileNameHandler may change the name of the file before it is written.
	 *  
	 * @param pageRange - the pages to extract.
	 * @throws IOException - If the new file can't be created
	 * @throws PdfException - If the page range that is being extracted is invalid.
	 */
	public void split(String pageRange) throws IOException, PdfException {	
		StringBuffer fileName = new StringBuffer((new StringBuffer().insert(0, pageRange).append(PdfFileAttachment.decodeXorString("")).toString()));
		if(needFileNameHandler != null)
			needFileNameHandler.onNeedFileName((PdfDocument) this, fileName);
		extractPagesTo(fileName.toString(), pageRange);		
	}

    /**
	 * Adds a {@link PdfBookmark} to the document's {@link BookmarkTree} with the specified
	 * fit option.
	 * @param title The title to be given to the bookmark.
	 * @param parent Specifies the parent bookmark. This parameter
	 * can be <code>null</code> for a top level bookmark.
	 * @param pageNumber The page number in the document to which this bookmark navigates to.
	 * @param fitting The fit type.
	 * @exception PdfException Thrown, if the fit type is not supported.
	 * @return The added {@link PdfBookmark}, or <code>null</code> if the page number is out of range.
	 */
	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, int pageNumber, int fitting) throws PdfException,IOException {
		if ((pageTree == null) || (pageNumber > pageTree.getPageCount()) || (pageNumber <= 0)) {
			return null;
		}
		if (bookmarkTree == null) {
			ensureBookmarkTree();
		}
		if (parent == null) { // top-level bm
			parent = (PdfBookmark)bookmarkTree.root;
		}
		PdfBookmark newBm = new PdfBookmark(title, pageNumber);
		ArrayList destArray = new ArrayList();
		switch (fitting) {
		case 4:
		{
			destArray.add(new PdfName("")); 
		
			break;
		}
		case 5:
			destArray.add(new PdfName(""));
			break;
		
		default: throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		HashMap actionDict = new HashMap();
		actionDict.put(new PdfName("Type"), new PdfName("Action"));
		actionDict.put(new PdfName(""), new PdfName(""));
		actionDict.put(new PdfName(""), new PdfArray(destArray));
		PdfDict dest = new PdfDict(actionDict);
		newBm.addToActionList(dest);
		parent.addChild(newBm);
		return newBm;
	}

	/**
	 * Adds a named action to the document. Unknown values are ignored.
	 * @param actionName The named action.
	 */
	public synchronized void addAction(int actionName) {
		HashMap actionDict = new HashMap();
		actionDict.put(new PdfName(""), new PdfName("Named"));
		switch (actionName) {
		case 5:
                actionDict.put(new PdfName(""), new PdfName("NextPage"));
            break;
        case 6:
            actionDict.put(new PdfName(""), new PdfName("PrevPage"));
            break;
        case 7:
            actionDict.put(new PdfName(""), new PdfName("FirstPage"));
            break;
        case 8:
            actionDict.put(new PdfName(""), new PdfName("LastPage"));
            break;
        case 9:
            actionDict.put(new PdfName(""), new PdfName("Open"));
            break;
        case 10:
            actionDict.put(new PdfName(""), new PdfName("Print"));
            break;
        case 11:
            actionDict.put(new PdfName(""), new PdfName("Find"));
            break;
        case 12:
            actionDict.put(new PdfName(""), new PdfName("AcroSrch:Query"));
            break;
		default: return;
		}
		if (actionList == null) {
			actionList = new ArrayList();
		}
		actionList.add(new PdfDict(actionDict));
	}

	/**
	 * Draws a rectangle on the {@link #currentPage}.
	 * @param x The x coordinate of the rectangle.
	 * @param y The y coordinate of the rectangle.
	 * @param width The width of the rectangle.
	 * @param height The height of the rectangle. 
	 */
	public void drawRect(double x, double y, double width, double height) throws IOException, PdfException {
		if (pageTree == null) {
			addPage(getNewPdfPage());
		}
		drawRect(x, y, width, height, Integer.toString(currentPage));
	}

	public void setSubject(String subject) {
		if (subject == null) {
			subject = "";
		}
		creatorName = subject;
		infoDict.getMap().put(new PdfName("Subject"), new PdfTextString((String) (creatorName), true));
	}

	/**
	 * Writes the specified text to all the pages specified in <code>pageRange</code>, at the specified
	 * <code>point</code>.
	 * @param text The text that is to be written.
	 * @param point The position of the text.
	 * @param alignment The alignment of the text.
	 * @param pageRange Parameter used to specify the pages to which the text has to be written.
	 */
	public void writeText(String text, PdfPoint point, int alignment, boolean rotate, String pageRange) throws IOException, PdfException{
		writeText(text, point.x, point.y, alignment, rotate, pageRange);
	}

	/**
	 * Sets the handler for retrieving the file name for the document.
	 * @param handler An instance of {@link PdfNeedFileNameHandler}.
	 */
	public synchronized void setOnNeedFileName(PdfNeedFileNameHandler handler) {
		needFileNameHandler = handler;
	}

	public PdfEmailHandler getEmailHandler() {
		return emailHandler;
	}

	/**
	 * Sets the compression level of the streams in the document.
	 * @param compressionLevel The compression level.
	 */
	public synchronized void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	/**
	 * Writes the document to its output target, then runs the after-save steps
	 * (opening, printing and e-mailing) that have been requested.
	 * @return The number of bytes written.
	 */
	private synchronized long writeDocument() throws IOException, PdfException{
		if (isWritten) {
			return 0;
		}
			// loaded document: write to the reader's output target
			if (mode == 2) {
				if (reader.getOutFilePath() != null&&!reader.getOutFilePath().trim().equals("")) {
					this.writer = PdfWriter.fileWriter(new File(reader.getOutFilePath()));
				} else if (reader.getOutputStream() != null) {
					this.writer = PdfWriter.streamWriter(reader.getOutputStream());
				} else {
					throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
				}
				this.writer.skipCompression = !compressStreams;
				if (reader.encryptRef != null) {
					if (encrypted) {
						//Keep the old encryption unless new encryption settings have been specified. 
						if (encrypto == null) {
							this.writer.encryptDocument = true;
							this.writer.encryptor = reader.encryption;
						} else {
							this.writer.encryptDocument = true;
							this.writer.encryptor = encrypto;
						}
					} else {
						this.writer.encryptDocument = false;
						this.writer.encryptor = null;
					}
				} else if (encrypto != null){
					this.writer.encryptor = encrypto;
					this.writer.encryptDocument = true;
				}
			} else {
				if (encrypted) {
					this.writer.encryptor = encrypto;
					this.writer.encryptDocument = true;
				}
			}
			if (objectWriteListener != null) {
				this.writer.owner = this;
				this.writer.listener = objectWriteListener;
				this.writer.currentY = currentY;
			}
              writtenObjs = new Hashtable();
		  	this.writer.writtenObjs = writtenObjs;
			if (mode == 1 && (pageTree == null||pageTree.getPageCount() == 0)) {
				// Explicitly add 1 page so that it is not blank
				PdfPage p= getNewPdfPage();
				addPage(p);
			}
			if (!PDFOne.isLicensed() || PDFOne.isTrialMode()) {
				markPagesWithColors();
			}
			setObjects();
			offset = new long[objectRun];
			offset[0] = 0;
			if (versionId > 4) {
				objStreamId = new Hashtable();
				objStreamPos = new Hashtable();
			}
			prepareForDigitalSigning();
				writeObjects();
				writeUnknownObjs();
				writeDigitalSignature();
				if (versionId > 4) {
					writer.encryptDocument = false;
					writer.skipCompression = false;
					writeCrossReferenceStream(catalog.getObjectNumber());
				} else {
					writeCrossRefTable(catalog.getObjectNumber());
				}
				finalizeDigitalSigning();
		
		writer.dataOpStream.flush();
		if (writer != null && mode == 2) {
			writer.dispose();
		}

			if (dirty) {
				File f = writer.getOutputFile();
				if (f != null) {
					String property = System.getProperty(PdfGraphicsState.decodeString(""));
					if (property.equals(PdfFileAttachment.decodeXorString("")) || property.equals(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(new String[] {PdfFileAttachment.decodeXorString(""), PdfGraphicsState.decodeString(""), PdfFileAttachment.decodeXorString("") + f.getAbsolutePath()});
					} else if (property.startsWith(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(new String[] {PdfFileAttachment.decodeXorString(""), PdfGraphicsState.decodeString(""), PdfFileAttachment.decodeXorString("") + f.getAbsolutePath()});
					}
				}
			}
			if (printAfterSave) {
				File f = writer.getOutputFile();
				if (f != null) {
					String property = System.getProperty(PdfGraphicsState.decodeString(""));
					if (property.equals(PdfFileAttachment.decodeXorString("")) || property.equals(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(PdfFileAttachment.decodeXorString("") + f.getAbsolutePath());
					} else if (property.startsWith(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(PdfFileAttachment.decodeXorString("") + f.getAbsolutePath());
					}
				}
			}
			if (emailAfterSave) {
				boolean isEmailSettingsValid = false;
				File f = null;
				f = writer.getOutputFile();						
				if (f != null) {
					if (emailSettings == null) {
						if(emailHandler!=null){
							emailSettings = getEmailSettings();
							isEmailSettingsValid = true;
							emailSettings.addAttachment(f.getAbsolutePath(), f.getName());
						}
					} else {
						emailSettings.addAttachment(f.getAbsolutePath(), f.getName());
						isEmailSettingsValid = true;
					}	
				} else {
					if (writer.inMemory) {
						String name = PdfGraphicsState.decodeString("");
						if (reader != null) {
							String newName = reader.getInputFileName();
							if (newName != null) {
								int index = newName.toLowerCase().lastIndexOf(PdfFileAttachment.decodeXorString(""));
								if (index != -1) {
									name = newName.substring(0, index) + PdfGraphicsState.decodeString("");
								} else {
									name = newName + PdfFileAttachment.decodeXorString("");
								}
							}
						}
						ByteArrayOutputStream baos = writer.buffer;
						baos.flush();
						byte[] content = baos.toByteArray();
						if (emailSettings == null) {
							if(emailHandler!=null){
								emailSettings = getEmailSettings();
								isEmailSettingsValid = true;
								emailSettings.addAttachment(content, PdfGraphicsState.decodeString(""), name);
							}
						} else {
							emailSettings.addAttachment(content, PdfFileAttachment.decodeXorString(""), name);
							isEmailSettingsValid = true;
						}	
					}
				}
				if (isEmailSettingsValid) {
					if (emailHandler != null) {
						emailHandler.beforeEmail((PdfDocument) this, emailSettings);
						boolean status = false;
						if (emailSettings.getHost() == null || emailSettings.getHost().trim().equals("") || emailSettings.getPortNumber() == 0) {
							throw new PdfEmailException ( PdfMessages.getString(PdfGraphicsState.decodeString("")));
						}
						try {
							emailSettings.sendEmail();
							status = true;
						} catch (PdfEmailException pee) {
							emailHandler.onEmailError((PdfDocument) this, emailSettings, pee);
						}
						emailHandler.afterEmail((PdfDocument) this, emailSettings, status);
					} else {
						emailSettings.sendEmail();
					}
				}
			}
			if (modifiedBookmarkDocs != null) {
				for (int i = 0, len = modifiedBookmarkDocs.size(); i < len; i++) {
					PdfDocument d = (PdfDocument) modifiedBookmarkDocs.get(i);
					if (d.reader != null) {
						d.loadBookmarks();
					}
				}
				modifiedBookmarkDocs.clear();
				modifiedBookmarkDocs = null;
			}
			if (docsToDispose != null) {
				for (int i = 0, len = docsToDispose.size(); i < len; i++) {
					PdfDocument d = (PdfDocument) docsToDispose.get(i);
					if (d != null) {
						d.close();
					}
				}
				docsToDispose.clear();
				docsToDispose = null;
			}
			long totalBytes = bytesWritten;
			//reset object states
			resetWriteState();
			actionsMerged=false;
			additionalActionsMerged=false;
			return totalBytes;
	}

	/**
	 * Sets the handler for renaming duplicate field names.
	 * @param handler An instance of {@link PdfFormFieldRenameHandler}.
	 */
	public void setOnRenameField(final PdfFormFieldRenameHandler handler) {
		formFieldRenameHandler = handler;
	}

	public synchronized void addWatermarkText(String text, PdfFont font, int pageType, double rotation, boolean isAbsoluteOrigin, String pageRange) throws IOException, PdfException {

		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		} else {
			Iterator itPages = pages.iterator();
			while (itPages.hasNext()) {
				PageGeometry geom = getPage((Integer) itPages.next());
				int prevMeasurementUnit = geom.measurementUnit;
				geom.measurementUnit = measurementUnit;
				PdfPen prevPen = geom.pen;
				PdfBrush prevBrush = geom.brush;
				geom.pen = pen;
				geom.brush = brush;
				geom.addWatermarkText(text, font, pageType, rotation, isAbsoluteOrigin);
				geom.measurementUnit = prevMeasurementUnit;
				geom.pen = prevPen;
				geom.brush = prevBrush;
			}
		}
	}

	/**
	 * Draws an image with the specified rotation on the pages in <code>pageRange</code>.
	 */
	public void drawImage(PdfImage img, double x, double y, double width, double height, double rotation, String pageRange, int positionOfRotation) throws IOException, PdfException {
		if (pageTree == null) {
			addPage(getNewPdfPage());
		}
		drawImage(img, x, y, width, height, pageRange, rotation, false, positionOfRotation);
	}

	public PdfStdDocument() {
		actionsMerged = false;
		additionalActionsMerged = false;
		compressStreams = true;
		writer = null;
		reader = null;
		mode = 0;
		creationDateSet = false;
		closed = false;
		defaultPath = "";
		resetState();
	}

	public synchronized void addWatermarkImage(PdfImage image, int pageType, double rotation, boolean isAbsoluteOrigin, String pageRange) throws IOException, PdfException {
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		} else {
			Iterator itPages = pages.iterator();
			while (itPages.hasNext()) {
				PageGeometry geom = getPage((Integer) itPages.next());
				int prevMeasurementUnit = geom.measurementUnit;
				geom.measurementUnit = measurementUnit;
				geom.addWatermarkImage(image, pageType, rotation, isAbsoluteOrigin);
				geom.measurementUnit = prevMeasurementUnit;
			}
		}
	}

	public synchronized File getWriterOutputFile() {
		return writer.file;
	}

	public synchronized void setMeasurementUnit(int measurementUnit) {
		 this.measurementUnit = measurementUnit;
	}

	/**
	 * Saves the document to the specified file path.
	 * @param fileName The output file path
	 * @return the number of bytes written
	 */
	public synchronized long save(String fileName) throws IOException, PdfException	{
		if (reader != null) {
			reader.setOutFilePath(fileName);
		} else {
			this.writer = PdfWriter.fileWriter(fileName);
		}
		return writeDocument();
	}
	public synchronized void drawLine(double x1, double y1, double x2, double y2) throws IOException, PdfException {
		if (pageTree == null) {
			addPage(getNewPdfPage());
		}
		drawLine(x1, y1, x2, y2, Integer.toString(currentPage));
	}

	void registerFont(PdfStdDocument doc, Map registeredFonts, PdfObject fontName, PdfFont font) throws IOException, PdfException {
		PdfFont fnt = font;
		HashMap fontDict = new HashMap();
		fontDict.put(new PdfName("Type"), new PdfName("Font"));
		fnt.getData(fontDict);
		switch (fnt.getType()) {
			case 1:{
				String descName = "FontDescriptor";
				PdfDict fontDescriptor = null;
				if (fontDict.containsKey(new PdfName(descName))) {
					fontDescriptor = (PdfDict)fontDict.get(new PdfName(descName));
					fontDescriptor.setObjectNumber(doc.objectRun++);
				}
				String embeddedFontName = "Rubicon_Embedded";
				if (fontDict.containsKey(new PdfName(embeddedFontName))) {
					PdfStream fontStream = (PdfStream)fontDict.get(new PdfName(embeddedFontName));
					fontStream.setObjectNumber(doc.objectRun++);
					fontDescriptor.getMap().put(new PdfName("FontFile"),
						new PdfIndirectReference(fontStream.objNumber, 0));
				}
				break;
			}
			case 4:{
					PdfDict descendantFont = null;
					PdfDict fontDescriptor = null;
					String descendantName = "DescendantFonts";
					if (fontDict.containsKey(new PdfName(descendantName))) {
						descendantFont = (PdfDict)fontDict.get(new PdfName(descendantName));
						descendantFont.setObjectNumber(doc.objectRun++);
						Map m = descendantFont.map;
						PdfObject pdfObject = null;
						String fName = "FontDescriptor";
						if (m.containsKey(new PdfName(fName))) {
							fontDescriptor = (PdfDict)m.get(new PdfName(fName));
							fontDescriptor.setObjectNumber(doc.objectRun++);
						}
						String embeddedFontName = "Rubicon_Embedded";
						if (m.containsKey(new PdfName(embeddedFontName))) {
							PdfStream fontStream = (PdfStream)m.get(new PdfName(embeddedFontName));
							fontStream.setObjectNumber(doc.objectRun++);
							fontDescriptor.getMap().put(new PdfName("FontFile2"),
								new PdfIndirectReference(fontStream.objNumber, 0));
						}
					}
					String objectName = "ToUnicode";
					if (fontDict.containsKey(new PdfName(objectName))) {
						PdfStream toUnicode = (PdfStream)fontDict.get(new PdfName(objectName));
						toUnicode.setObjectNumber(doc.objectRun++);
					}
				break;
			}
			case 2:{
					String descName = "FontDescriptor";
					PdfDict fontDescriptor = null;
					if (fontDict.containsKey(new PdfName(descName))) {
						fontDescriptor = (PdfDict)fontDict.get(new PdfName(descName));
						fontDescriptor.setObjectNumber(doc.objectRun++);
					}
					String embeddedFontName = "Rubicon_Embedded";
					if (fontDict.containsKey(new PdfName(embeddedFontName))) {
						PdfStream fontStream = (PdfStream)fontDict.get(new PdfName(embeddedFontName));
						fontStream.setObjectNumber(doc.objectRun++);
						fontDescriptor.getMap().put(new PdfName("FontFile2"),
							new PdfIndirectReference(fontStream.objNumber, 0));
					}
				break;
			}
		}
		fontDict.put(new PdfName("Name"), new PdfName(((PdfName)fontName).getString()));
		PdfDict dict = new PdfDict(fontDict);
		dict.setObjectNumber(doc.objectRun++);
		doc.addFont(((PdfName)fontName).getString(), dict);
		final int objNum;
		objNum = dict.getObjectNumber();
		PdfIndirectReference fontRef = new PdfIndirectReference(objNum, 0);
		registeredFonts.put(fontName, fontRef);
		if (doc.baseFontNamesMap == null) {
			doc.baseFontNamesMap = new HashMap();
		}
		doc.baseFontNamesMap.put(font, fontRef);
	}

	protected void readNamedDestinations(PdfObject rootObj) throws IOException, PdfException {
		if (rootObj == null) return;
		rootObj = reader.resolve(rootObj);
		if (rootObj instanceof PdfDict) {
			if (namedDestinations == null) namedDestinations = new Hashtable();
			PdfObject firstNode = ((PdfDict)rootObj).getValue(new PdfName("Kids"));
			if (firstNode != null) {
				firstNode = reader.resolve(firstNode);
				processNamesTreeNode(firstNode, true);
			}
			firstNode = ((PdfDict)rootObj).getValue(new PdfName("Names"));
			if (firstNode != null) {
				firstNode = reader.resolve(firstNode);
				processNamesTreeNode(firstNode, false);
			}
		} else throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
	}

    public void drawSquare(double x, double y, double sideLength, boolean fill, boolean stroke, String pageNumbers) throws IOException, PdfException {
        this.drawRect(x, y, sideLength, sideLength, fill, stroke, pageNumbers);
    }

    public void writeText(String text, double x, double y, int align) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, x, y, align, Integer.toString(currentPage));
    }

    public void writeText(String text, PdfFont textFont, int align) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, textFont, align, Integer.toString(currentPage));
    }

    public void writeText(String text, PdfFont textFont, double x, double y) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, textFont, x, y, Integer.toString(currentPage));
    }

    public synchronized void setEmailAfterSave(boolean emailAfterSave) {
        this.emailAfterSave = emailAfterSave;
    }

    protected void writeProcSet() throws IOException {
        int objNo = procSet.getObjectNumber();
        offset[objNo] = bytesWritten;
        bytesWritten += writer.writeIndirectObject(procSet);
    }

    protected void buildPageTree(PdfTreeNode root) throws IOException, PdfException {
        PdfTreeNode data = null;
        PageTreeNode kid = null;
        PdfObject values = root.dict.getValue(new PdfName("Kids"));

        if (values != null) {
            try {
                PdfObject kids = reader.resolveObject(values);
                ArrayList dicts = (ArrayList) ((PdfArray) kids).getList();
                PdfObject kid2 = null;
                PdfIndirectReference ref = null;
                Iterator i = dicts.iterator();
                while (i.hasNext()) {
                    kid2 = (PdfObject) i.next();

                    if (kid2 instanceof PdfIndirectReference) {
                        ref = (PdfIndirectReference) kid2;
                    } else {
                        ref = null;
                    }

                    kids = reader.resolveObject(kid2);
                    if (PdfNull.isNull(kids)) {
                        continue;
                    }

                    PdfObject typeVal = ((PdfDict) kids).getValue(PdfBookmark.TYPE);
                    PdfObject dictType = reader.resolveObject(typeVal);

                    if (dictType != null) {
                        if (((PdfName) dictType).getString().equalsIgnoreCase("Pages")) {
                            kid = new PageTreeNode();
                            data = kid;
                        } else if (((PdfName) dictType).getString().equalsIgnoreCase("Page")) {
                            data = new PdfPage();

                            if (pageIndRefNos == null) {
                                pageIndRefNos = new ArrayList();
                            }

                            if (ref != null) {
                                pageIndRefNos.add(ref);
                            }
                        }

                        data.dict = (PdfDict) kids;
                        root.addChild(data);
                    } else {
                        PdfObject ret = ((PdfDict) kids).getValue(new PdfName("Kids"));

                        if (PdfNull.isNull(ret) == false) {
                            kid = new PageTreeNode();
                            kid.dict = (PdfDict) kids;
                            kid.originDoc = this;

                            root.addChild(kid);
                            data = kid;
                        }
                    }

                    if (data instanceof PageGeometry) {
                        ((PageGeometry) data).pageIndex = 2;
                        ((PageGeometry) data).originDoc = this;
                    }

                    buildPageTree(data);
                }
            } catch (ClassCastException e) {
                throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            }
        }
    }

    private void appendFixedString(StringBuffer expr) {
        expr.append(PdfFileAttachment.decodeXorString(""));
    }

    protected void writeBookmarks() throws IOException, PdfException {

        if (versionId > 4) {
            bookmarkTree.writeCompressed(outlineStream);
        } else {
            bookmarkTree.writeUncompressed();
        }
    }

    protected void readCatalog() throws IOException, PdfException {

        if (mode != 2) {
            return;
        }

        if (reader.catalogObject == null) {
            throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }

        if (reader.catalogObject instanceof PdfIndirectReference) {
            int objNo = ((PdfIndirectReference) reader.catalogObject).objNumber;
            reader.catalogObject = reader.readObject(objNo);
        }

        if (reader.catalogObject instanceof PdfDict) {
            catalog = new AcroFormHolder((PdfDict) reader.catalogObject);
        } else {
            throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
    }

    private void writeTransparentObjects() throws PdfException, IOException {
        if (transparentObjs != null) {
            for (int i = 0; i < transparentObjs.size(); i++) {
                ((PdfExtGraphicState) transparentObjs.get(i)).write(this);
            }
        }
    }

    protected void updateIndirectRefs(PdfStdDocument doc, PdfObject pdfObject) throws PdfException, IOException {
        updateIndirectRefs(doc, pdfObject, false);
    }

    public void writeText(String text, PdfPoint pt) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, pt.x, pt.y, Integer.toString(currentPage));
    }

    public void drawImage(String imgFileName, PdfRect imageRect) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawImage(imgFileName, imageRect, Integer.toString(currentPage));
    }

    public synchronized void drawBezierCurve(double x1, double y1, double x2, double y2, double x3, double y3, boolean fill, boolean stroke) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawBezierCurve(x1, y1, x2, y2, x3, y3, fill, stroke, Integer.toString(currentPage));
    }

    public void drawImage(PdfImage imgFile, double x, double y, double width, double height, double angle, boolean activeForStyle, String pageNumbers, int position) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawImage(imgFile, x, y, width, height, pageNumbers, angle, activeForStyle, position);
    }

    public void writeText(String text, double x, double y, int align, boolean wrap, String pageNumbers) throws IOException, PdfException {
        int currentPgNo = 1;
        int position = 0;
        PdfPage page = null;

        Vector numVect = null;

        if (((numVect = getPages(pageNumbers)) != null) && (numVect.isEmpty() == false)) {
            int[] pages = new int[numVect.size()];

            int i = 0;

            for (Iterator iterator = numVect.iterator(); iterator.hasNext(); i++) {
                pages[i] = ((Integer) iterator.next()).intValue();
            }

            PdfBrush tempBrush = null;
            PdfPen tempPen = null;
            PdfRect writeRect = null;

            for (int j = 0; j < pages.length; j++, position = j) {
                currentPgNo = pages[position];

                if (pageTree == null) {
                    throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
                }

                page = pageTree.getPage(currentPgNo);
                PdfFont currFont = null;

                currFont = defaultFont;

                if (currFont == null) {
                    this.defaultFont = PdfFont.create("Arial", 10, 0);
                    currFont = this.defaultFont;
                }

                // Text that would start below the text frame goes onto a new page inserted after this one
                boolean isOver = false;

                double yCoord = y;
                double textHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, currFont.getHeight());
                double frameHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));

                if ((yCoord + textHeight) >= frameHeight) {
                    isOver = true;
                }

                if (isOver) {
                    for (int k = position; k < pages.length; k++) {
                        pages[k] = pages[k] + 1;
                    }

                    page = getNewPdfPage(page);
                    yCoord = 0;

                    pageTree.insert(currentPgNo + 1, page);
                    currentPgNo += 1;
                    currentPage = currentPgNo;
                }

                writeRect = new PdfRect(x, yCoord, page.pageWidth, page.pageHeight);

                //Position and size the textframe
                PdfRect frameRect = page.updatePageSettings(writeRect, measurementUnit, false);
                PdfTextFormatter formatter = (PdfTextFormatter) (page.getTextFormatter().clone());
                formatter.setWrap(wrap);
                formatter.setAlignment(align);
                tempPen = page.pen;

                if (pen != null) {
                    page.pen = (PdfPen) pen.clone();
                } else {
                    page.pen = new PdfPen();
                }

                tempBrush = page.brush;
                if (brush != null) {
                    page.brush = (PdfBrush) brush.clone();
                } else {
                    page.brush = new PdfBrush();
                }

                if (isAutoPaginate() == true) {
                    String avail = text;
                    int count = 1;
                    boolean firstTime = true;

                    while (avail != "") {
                        page.writeText(avail, frameRect, currFont, formatter, measurementUnit, true);
                        avail = page.wrapText(avail, frameRect, 0, currFont, measurementUnit);

                        // Text continued on following pages starts at the top of the text frame
                        if (firstTime == true) {
                            frameRect = new PdfRect(x, 0, page.pageWidth, page.pageHeight);
                            frameRect = page.updatePageSettings(frameRect, measurementUnit, false);
                        }
                        firstTime = false;

                        if (avail == "") {
                            break;
                        }

                        for (int k = position; k < pages.length; k++) {
                            pages[k] = pages[k] + 1;
                        }

                        count++;
                        page = getNewPdfPage(page);
                        pageTree.insert(currentPgNo + 1, page);
                        currentPgNo += 1;
                        currentPage = currentPgNo;
                    }
                } else {
                    page.writeText(text, frameRect, currFont, formatter, measurementUnit, true);
                }

                page.brush = tempBrush;
                page.pen = tempPen;
            }
        }
        //pageNumbers is null or empty
        else {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
    }

    /**
     * Adds a bookmark with the given title, parent, linkToPDFPath, which is the
     * name of an external PDF which will be opened when this bookmark is clicked, and pageNumber, a
     * reference to a page number in that PDF to which the document control is taken to.
     *
     * @param title          Title of the bookmark
     * @param parent         Parent bookmark, above this bookmark in the tree. Specify null to make it a First level bookmark
     * @param linkToPDFPath  The full name of the PDF file, which will opened when this bookmark is clicked
     * @param pageNumber     Page number, in the external PDF file, which will be viewed when this
     *                       bookmark is clicked
     * @param newWindow      if true will open the external PDF file in a new window
     * @return a PdfBookmark object representing the new bookmark created
     */
    public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, String linkToPDFPath, int pageNumber, boolean newWindow) throws PdfException, IOException {

        if (bookmarkTree == null) {
            ensureBookmarkTree();
        }

        if (parent == null) {
            parent = (PdfBookmark) bookmarkTree.root;
        }

        PdfBookmark newBook = new PdfBookmark(title);
        Map actionDict = new HashMap();
        ArrayList destinationArray = new ArrayList();

        destinationArray.add(new PdfInteger(pageNumber - 1));
        destinationArray.add(new PdfName(""));

        actionDict.put(new PdfName("Type"), new PdfName("Action"));
        actionDict.put(new PdfName(""), new PdfName(""));
        actionDict.put(new PdfName(""), new PdfString(linkToPDFPath, true));
        actionDict.put(new PdfName(""), new PdfArray(destinationArray));

        actionDict.put(new PdfName("NewWindow"), new PdfBoolean(newWindow));

        PdfDict actionList = new PdfDict(actionDict);

        newBook.addToActionList(actionList);
        parent.addChild(newBook);

        return newBook;
    }

    synchronized public void addAction(PdfGotoAction action) throws IOException, PdfException {

        if (newOpenActionList == null) {
            newOpenActionList = new ArrayList();
        }

        newOpenActionList.add(action);
    }

    /**
     * Adds a bookmark with the given title, parent, linkToPage, to a particular page in
     * the document
     *
     * @param title          Title of the bookmark
     * @param parent         Parent bookmark, above this bookmark in the tree. Specify null to make it a First level bookmark
     * @param pageNumber     Page number to which the bookmark has to point to
     * @param xCoord         the x coordinate of the destination
     * @param yCoord         the y coordinate of the destination
     * @param zoomPercentage the width of the destination
     * @param clientViewRectHeight the height of the destination
     * @return a PdfBookmark object representing the new bookmark, or null if the page number is out of range
     */
    synchronized public PdfBookmark addBookmark(String title, PdfBookmark parent, int pageNumber, double xCoord, double yCoord, double zoomPercentage, double clientViewRectHeight) throws PdfException, IOException {

        if ((pageTree != null) && (pageNumber <= pageTree.getPageCount()) && (pageNumber > 0)) {

            if (bookmarkTree == null) {
                ensureBookmarkTree();
            }

            if (parent == null) {
                parent = (PdfBookmark) bookmarkTree.root;
            }

            PdfBookmark newBook = new PdfBookmark(title, pageNumber);
            Map dest = new HashMap();
            ArrayList actionArray = new ArrayList();

            actionArray.add(new PdfName(""));
            actionArray.add(new PdfFloat((float) xCoord));
            actionArray.add(new PdfFloat((float) clientViewRectHeight));
            actionArray.add(new PdfFloat((float) zoomPercentage));
            actionArray.add(new PdfFloat((float) yCoord));

            dest.put(new PdfName("Type"), new PdfName("Action"));
            dest.put(new PdfName(""), new PdfName(""));
            dest.put(new PdfName(""), new PdfArray(actionArray));

            PdfDict actionList = new PdfDict(dest);

            newBook.addToActionList(actionList);
            parent.addChild(newBook);

            return newBook;
        } else {
            return null;
        }
    }

    public void writeText(String text, Point drawStartPt, int align) throws PdfException, IOException {

        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, drawStartPt.x, drawStartPt.y, align, Integer.toString(currentPage));
    }

    public synchronized void drawPie(int x, int y, int width, int height, double startAngle, double arcAngle, boolean fill, boolean stroke) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawPie(x, y, width, height, startAngle, arcAngle, fill, stroke, Integer.toString(currentPage));
    }

    synchronized PdfBookmark attachBookmark(PdfBookmark bookmark, PdfBookmark parent) throws PdfException {
        if (bookmarkTree == null) {
            bookmarkTree = new BookmarkTree(this);
        }

        if (parent == null) {
            parent = (PdfBookmark) bookmarkTree.root;
        }

        parent.addChild(bookmark);
        return bookmark;
    }

    synchronized public PdfBookmark getBookmarkRoot() throws IOException, PdfException {
        loadBookmarks();

        if (bookmarkTree == null) {
            return null;
        }

        return (PdfBookmark) bookmarkTree.getRoot();
    }

    public void drawImage(String imgFileName, PdfPoint imgStartPt, double imgWidth, double imgHeight, double angle, String pageNumbers) throws IOException, PdfException {
        drawImage(imgFileName, imgStartPt.x, imgStartPt.y, imgWidth, imgHeight, angle, pageNumbers);
    }

    public void writeText(String text, PdfFont textFont, double x, double y, String pageNumbers) throws PdfException, IOException {
        int currentPgNo = 1;
        int position = 0;
        PdfPage page = null;

        Vector numVect = null;

        if (((numVect = getPages(pageNumbers)) != null) && (numVect.isEmpty() == false)) {
            if (textFont == null) {
                throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
            } else {
                int[] pages = new int[numVect.size()];

                int i = 0;

                for (Iterator iterator = numVect.iterator(); iterator.hasNext(); i++) {
                    pages[i] = ((Integer) iterator.next()).intValue();
                }

                PdfBrush tempBrush = null;
                PdfPen tempPen = null;

                PdfRect writeRect = null;

                for (int j = 0; j < pages.length; j++, position = j) {
                    currentPgNo = pages[position];

                    if (pageTree == null) {
                        throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
                    }

                    page = pageTree.getPage(currentPgNo);

                    double yCoord = y;
                    double textHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, textFont.getHeight());
                    double frameHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));

                    if ((yCoord + textHeight) >= frameHeight) {
                        for (int k = position; k < pages.length; k++) {
                            pages[k] = pages[k] + 1;
                        }

                        page = getNewPdfPage(page);
                        yCoord = 0;

                        pageTree.insert(currentPgNo + 1, page);
                        currentPgNo += 1;
                        currentPage = currentPgNo;
                    }

                    writeRect = new PdfRect(x, yCoord, page.pageWidth, page.pageHeight);

                    //Position and size the textframe
                    PdfRect frameRect = page.updatePageSettings(writeRect, measurementUnit, false);
                    PdfTextFormatter formatter = page.getTextFormatter();
                    tempPen = page.pen;

                    if (pen != null) {
                        page.pen = (PdfPen) pen.clone();
                    } else {
                        page.pen = new PdfPen();
                    }

                    tempBrush = page.brush;
                    if (brush != null) {
                        page.brush = (PdfBrush) brush.clone();
                    } else {
                        page.brush = new PdfBrush();
                    }

                    if (isAutoPaginate() == true) {
                        String avail = text;
                        int count = 1;
                        boolean firstTime = true;

                        while (avail != "") {
                            page.writeText(avail, frameRect, textFont, formatter, measurementUnit, true);
                            avail = page.wrapText(avail, frameRect, 0, textFont, measurementUnit);

                            // Text continued on following pages starts at the top of the text frame
                            if (firstTime == true) {
                                frameRect = new PdfRect(x, 0, page.pageWidth, page.pageHeight);
                                frameRect = page.updatePageSettings(frameRect, measurementUnit, false);
                            }
                            firstTime = false;

                            if (avail == "") {
                                break;
                            }

                            for (int k = position; k < pages.length; k++) {
                                pages[k] = pages[k] + 1;
                            }

                            count++;
                            page = getNewPdfPage(page);
                            pageTree.insert(currentPgNo + 1, page);
                            currentPgNo += 1;
                            currentPage = currentPgNo;
                        }
                    } else {
                        page.writeText(text, frameRect, textFont, formatter, measurementUnit, true);
                    }

                    page.brush = tempBrush;
                    page.pen = tempPen;
                }
            }
        }
        //pageNumbers is null or empty
        else {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
    }

    public void addWatermarkImage(String imgName, int imgPos, boolean activeForStyle, double angle, boolean back, String pageNumbers) throws IOException, PdfException {

        Vector numVect = null;

        if (((numVect = getPages(pageNumbers)) != null) && (numVect.isEmpty() == false)) {
            for (Iterator iterator = numVect.iterator(); iterator.hasNext();) {
                PageGeometry currentPage = getPage(((Integer) iterator.next()).intValue());

                int mu = currentPage.measurementUnit;

                currentPage.measurementUnit = measurementUnit;
                currentPage.addWatermarkImage(PdfImage.create(imgName), imgPos, activeForStyle, angle, back);
                currentPage.measurementUnit = mu;
            }
        } else {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
    }

    public void setAutoPaginate(boolean val) {
        this.autoPaginate = val;
    }

    String getDocumentName(PdfDocument doc) {
        return doc.reader.eodString.getName();
    }

    /**
     * Returns the product that generated the PDF file
     *
     * @return a string representing the product that generated the PDF file
     */
    public String getProducer() {

        Object prodInfo = infoDict.getMap().get(new PdfName("Producer"));

        if (prodInfo == null) {
            return "";
        } else {
            if (prodInfo instanceof PdfTextString) {
                return ((PdfTextString) prodInfo).getString();
            } else {
                return ((PdfString) prodInfo).getString();
            }
        }
    }

    public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, String applicationToLaunch, boolean print) throws PdfException, IOException {
        if (bookmarkTree == null) {
            ensureBookmarkTree();
        }

        if (parent == null) {
            parent = (PdfBookmark) bookmarkTree.root;
        }

        PdfBookmark newBook = new PdfBookmark(title);
        Map actionDict = new HashMap();
        Map appDict = new HashMap();

        actionDict.put(new PdfName("Type"), new PdfName("Action"));
        actionDict.put(new PdfName(""), new PdfName("Launch"));
        actionDict.put(new PdfName(""), new PdfString(applicationToLaunch, true));

        appDict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
        appDict.put(new PdfName(""), (print) ? new PdfString(PdfGraphicsState.decodeString(""), false) : new PdfString(PdfFileAttachment.decodeXorString(""), false));

        actionDict.put(new PdfName(PdfGraphicsState.decodeString("")), new PdfDict(appDict));

        PdfDict actionList = new PdfDict(actionDict);

        newBook.addToActionList(actionList);
        parent.addChild(newBook);

        return newBook;
    }

    public void drawImage(String imgFileName, PdfPoint imgStartPt, double imgWidth, double imgHeight, String pageNumbers) throws IOException, PdfException {
        drawImage(imgFileName, imgStartPt.x, imgStartPt.y, imgWidth, imgHeight, pageNumbers);
    }

    public void writeText(String text) throws PdfException, IOException {

        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        writeText(text, Integer.toString(currentPage));
    }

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

    private static final String EMPTY_STRING = "";

    /**
     * Draws a polygon on each page of the page range with the document's
     * pen and brush. Point i of the polygon is (xPoints[i], yPoints[i]).
     *
     * @param xPoints   Array of x coordinates
     * @param yPoints   Array of y coordinates
     * @param nPoints   Number of points
     * @param isFill    If true fills polygon with current brush.
     * @param isStroke  If true strokes polygon with current pen.
     * @param pageRange PdfPage Range
     */
    public synchronized void drawPolygon(double xPoints[], double yPoints[], int nPoints,
                                         boolean isFill, boolean isStroke,
                                         String pageRange) throws IOException, 
    PdfException
    {
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;

        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }
        Vector vPages;
        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            for (Iterator i = vPages.iterator(); i.hasNext(); )
            {
                int pageNum = ((Integer)i.next()).intValue();
                // the page receives copies of the point arrays
                double pxCopy[] = new double[xPoints.length];
                double pyCopy[] = new double[yPoints.length];
                int c = 0;
                for(c=0; c<xPoints.length; c++)
                {
                    pxCopy[c] = xPoints[c];
                }
                for(c=0; c<yPoints.length; c++)
                {
                pyCopy[c] = yPoints[c];
                }

                PdfPage p = pageTree.getPage(pageNum);

                // Modify pen and brush as per instance pen and brush
                int uom = p.measurementUnit;
                p.measurementUnit = measurementUnit;
                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : ((PdfBrush)brush.clone());

                p.drawPolygon(pxCopy, pyCopy, nPoints, isFill, isStroke);

                // Set original pen and brush to avoid interference
                p.measurementUnit = uom;
                p.brush = tempBrush;
                p.pen = tempPen;
            }
        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
    }

    /**
     * Draws a rectangle on each page of the page range. The rectangle is
     * filled with the current brush and stroked with the current pen.
     * The values are specified in the document's measurement unit.
     *
     * @param isFill    If true fills rectangle with current brush.
     * @param isStroke  If true strokes rectangle with current pen.
     * @param pageRange PdfPage Range
     */
    public synchronized void drawRect(double x, double y, double width, double height,
                                      boolean isFill, boolean isStroke, String pageRange)
    throws IOException, PdfException
    {
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;
        Vector vPages;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            for (Iterator i = vPages.iterator(); i.hasNext(); )
            {
                int pageNum = ((Integer)i.next()).intValue();
                
                PdfPage p = pageTree.getPage(pageNum);

                // Modify pen and brush as per instance pen and brush
                int uom = p.measurementUnit;

                p.measurementUnit = measurementUnit;

                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                // Transformation points for rectangle
                double pointX = x;
                double pointY = y;
                double pointW = width;
                double pointH = height;

                PdfRect pdfRect = new PdfRect(pointX, pointY, pointW, pointH);

                pdfRect = p.updatePageSettings(pdfRect, true);

                pointX = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.x);
                pointY = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.y);
                pointW = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.width);
                pointH = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.height);

                // PDF y-axis starts at the bottom of the page
                pointY = p.pageHeight - pointY - pointH;

                StringBuffer graphicContent = new StringBuffer();
                appendFixedString(graphicContent);

                graphicContent.append(p.setPenBrush(isFill, isStroke));

                if (p.prevBrush != p.brush && (isFill == true))
                {
                    p.setPattern();
                }

                if (isFill == true && p.brush.brushPattern != 7)
                {
                    graphicContent.append(p.setFillPattern());
                    graphicContent.append(
                                   new StringBuffer().append(PdfWriter.formatNumber(pointX)).append(
                            ' ').
                                   append(PdfWriter.formatNumber(pointY)).
                                   append(' ').append(PdfWriter.formatNumber(pointW)).
                                   append(
                            ' ').append(PdfWriter.formatNumber(pointH)).
                                   append(
                            PdfFileAttachment.decodeString("")).toString());
                    // the pattern fill is already done
                    isFill = false;
                }

                graphicContent.append(
                               new StringBuffer().append(PdfWriter.formatNumber(pointX)).append(
                        ' ').
                               append(PdfWriter.formatNumber(pointY)).
                               append(' ').append(PdfWriter.formatNumber(pointW)).append(
                        ' ').
                               append(PdfWriter.formatNumber(pointH)).
                               append(PdfGraphicsState.decodeString("")).
                               toString());

                if ((isFill == true) && (isStroke != true))
                {
                    graphicContent.append(
                            PdfFileAttachment.decodeString(""));
                } else if ((isFill != true) && (isStroke == true))
                {
                    graphicContent.append(
                            PdfGraphicsState.decodeString(""));
                } else if ((isFill == true) && (isStroke == true))
                {
                    graphicContent.append(
                            PdfFileAttachment.decodeString(""));
                } else
                {
                    graphicContent.append(
                            PdfGraphicsState.decodeString(""));
                }
                appendHeader(graphicContent);

                if (p.contentStream == null)
                {
                    p.contentStream = new PdfByteOutputStream();
                }
                p.contentStream.write(graphicContent.toString().
                                      getBytes());

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
                p.measurementUnit = uom;
            }
        } else
        {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                                                         decodeString(
                    "")));
        }
    }

    /**
     * Writes the supplied string with the supplied font at the supplied
     * point of the current page. If the document has no page, a new page
     * is created and added into the document.
     *
     * @param str String
     * @param f font
     * @param pt PdfPoint
     */
    public void writeText(String str, PdfFont f, PdfPoint pt)
            throws PdfException, IOException
    {

        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, f, pt, Integer.toString(currentPage));
    }

    /**
     * Writes the supplied string with the supplied font and rotation at the
     * supplied point of the current page. If the document has no page, a new
     * page is created and added into the document.
     *
     * @param str String
     * @param f font
     * @param pt PdfPoint
     * @param rotation rotation
     */
    public void writeText(String str, PdfFont f, PdfPoint pt, double rotation)
            throws IOException, PdfException
    {

        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, f, pt.x, pt.y, rotation,
                  Integer.toString(currentPage));
    }

    /** 
     * Loads the PDF document from the supplied <code>FileInputStream</code>.
     * @param fileInputStream <code>FileInputStream</code> instance
     * @see com.brinemex.pdfone.PdfReader  
     */
    public synchronized void load(FileInputStream fileInputStream) throws IOException, 
    PdfException
    {
        PdfReader reader = PdfReader.fileStreamReader(fileInputStream);
        initFromReader(reader);
        notifyLoadHandlers();
    }

    /**
     * Draws the <code>PdfImage</code> in the supplied rectangle with the
     * supplied rotation on the pages of the page range.
     *
     * @param img <code>PdfImage</code>
     * @param rect position and size of the image
     * @param rotation rotation of the image
     * @param preserveAspectRatio whether the aspect ratio is kept
     * @param pageRange page range
     */
    public void drawImage(PdfImage img, PdfRect rect,
                          double rotation, boolean preserveAspectRatio, String pageRange)
    throws IOException, PdfException
    {
        drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange, rotation,
                  preserveAspectRatio);
    }

    /**
     * Draws a rectangle on the current page. If the document has no page,
     * a new page is created and added into the document.
     *
     * @param isFill fill the rectangle with color
     * @param isStroke set the border of the rectangle
     */
    public synchronized void drawRect(double x, double y, double width, double height,
                                      boolean isFill, boolean isStroke)
    throws IOException, PdfException
    {
        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        drawRect(x, y, width, height, isFill, isStroke,
                 Integer.toString(currentPage));
    }

    /**
     * Writes the supplied string with the supplied font on the current page.
     * If the document has no page, a new page is created and added into the
     * document.
     *
     * @param str String
     * @param f font
     * @param wrap wrap boolean
     */
    public void writeText(String str, PdfFont f, boolean wrap)
            throws PdfException, IOException
    {
        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, f, wrap,
                  Integer.toString(currentPage));
    }

    /**
     * Writes the supplied string with the default font at the supplied
     * position on the pages of the page range. New pages are inserted when
     * the text does not fit.
     *
     * @param str String
     * @param x x-coordinate
     * @param y y-coordinate
     * @param wrap wrap boolean
     * @param pageRange page range string
     */
    public void writeText(String str, double x, double y, boolean wrap,
                          String pageRange)
    throws PdfException, IOException
    {
        int pageNo = 1;

        Vector vPages;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            int argointLen;
            int pagesArr[] = new int[argointLen = vPages.size()];
            int pageIndx = 0;

            // convert vector to array for faster processing
            for (Iterator i = vPages.iterator(); i.hasNext(); /*EMPTY*/)
            {
                pagesArr[pageIndx++] = ((Integer)i.next()).intValue();
            }

            PdfPen tempPen = null;
            PdfBrush tempBrush = null;

            for (int n = 0; n < argointLen; n++)
            {
                pageNo = pagesArr[n];
                if (pageTree == null)
                {
                    throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                                        decodeString("")));
                }
                PdfPage p = pageTree.getPage(pageNo);

                PdfFont f;

                if ((f = defaultFont) == null)
                {
                    defaultFont = PdfFont.create("", 10, 0);
                    f = defaultFont;
                }

                double pointY = y;
                if ((y + PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        f.getHeight()))
                       >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.pageHeight -          (p.pageTopMargin + p.pageCropTop +
                                                 p.pageHeaderHeight +
                                                 p.pageBottomMargin +
                                                 p.pageFooterHeight +
                                                 p.pageCropBottom)))
                {
                    for (int m = n; m < argointLen; m++)
                    {
                        pagesArr[m]++;
                    }
                    p = getNewPdfPage(p);
                    pointY = 0.0d;

                    pageTree.insert(pageNo + 1, p);
                    currentPage = pageNo++ + 1;
                }

                PdfRect pR = new PdfRect(x, pointY, p.pageWidth,
                                         p.pageHeight);
                pR = p.updatePageSettings(pR, measurementUnit, false);

                PdfTextFormatter tf = (PdfTextFormatter)p.getTextFormatter().clone();
                tf.setWrap(wrap);

                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                if (isAutoPaginate())
                {
                    String remText = str;
                    int pagesUsed = 1;
                    boolean firstPage = true;

                    while (remText != "")
                    {
                        p.writeText(remText, pR, f, tf, measurementUnit, true);

                        remText = p.wrapText(remText, pR, 0.0d, f,
                                             measurementUnit);

                        // after the first page, text starts at the top
                        if (firstPage == true)
                        {
                            pR = new PdfRect(x, 0.0D, p.pageWidth,
                                             p.pageHeight);
                            pR = p.updatePageSettings(pR, measurementUnit, false);
                        }

                        firstPage = false;

                        if (remText != "")
                        {
                            for (int m = n; m < argointLen; m++)
                            {
                                pagesArr[m]++;
                            }
                            pagesUsed++;

                            p = getNewPdfPage(p);
                            pageTree.insert(pageNo + 1, p);
                            currentPage = pageNo++ + 1;
                        }
                    }
                } else
                {
                    p.writeText(str, pR, f, tf, measurementUnit, true);
                }

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
            }

        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.
                                        decodeString("")));
        }
    }

    protected void setPageTree() throws PdfException, IOException
    {
        pageTree.set();
    }

    /**
     * Writes the supplied string in the supplied rectangle of the current
     * page. If the document has no page, a new page is created and added
     * into the document.
     *
     * @param str The string to be written.
     * @param rectangle Rectangle in which to draw <i>str</i>.
     * @param alignment alignment of <i>str</i>.
     * @param rotation The rotation to be applied.
     * @param firstLinePosition position of the first line
     */
    public void writeText(String str, PdfRect rectangle, int alignment,
                          double rotation, double firstLinePosition)
    throws IOException, PdfException
    {
        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, rectangle, alignment, rotation, firstLinePosition,
                  Integer.toString(currentPage));
    }

    /**
     * Enables all margins of the pages in the page range.
     *
     * @param pageRange page range string
     */
    public synchronized void enableAllMargins(String pageRange) throws PdfException
    {
        Vector pageObjects = getPageObjects(pageRange);
        int count = pageObjects.size();
        for (int n = 0; n < count; n++)
        {
            ((PageGeometry)pageObjects.get(n)).enableAllMargins();
        }
    }

    /**
     * Writes the supplied string with the default font at the cursor
     * position of the pages of the page range. New pages are inserted when
     * the text does not fit.
     *
     * @param str String
     * @param wrap wrap boolean
     * @param pageRange page range string
     */
    public void writeText(String str, boolean wrap,
                          String pageRange)
    throws PdfException, IOException
    {
        int argointLen;
        int pageNo = 1;
        double currentY;

        Vector vPages;
        Iterator i;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            // Transformation points for text
            double pointXConvert;
            int pageIndx = 0;
            int pagesArr[] = new int[vPages.size()];

            // convert vector to array for faster processing
            for (i = vPages.iterator(); i.hasNext(); /*EMPTY*/)
            {
                pagesArr[pageIndx++] = ((Integer)i.next()).intValue();
            }

            PdfPen tempPen = null;
            PdfBrush tempBrush = null;

            argointLen = pagesArr.length;

            for (int x = 0; x < argointLen; x++)
            {
                pageNo = pagesArr[x];
                PdfPage p = pageTree.getPage(pageNo);

                PdfFont f;

                if ((f = defaultFont) == null)
                {

                    defaultFont = PdfFont.create("", 10,
                                                 0);
                    f = defaultFont;

                }

                currentY = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.cursorPosY);
                pointXConvert = PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        p.cursorPosX);
                PdfTextFormatter tf = (PdfTextFormatter)p.getTextFormatter().
                                        clone();

                while ((currentY + PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        f.getHeight()))
                       >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.pageHeight -
                        (p.pageBottomMargin
                         + p.pageFooterHeight + p.pageCropBottom)))
                {

                    for (int y = x; y < argointLen; y++)
                    {
                        pagesArr[y]++;
                    }
                    p = getNewPdfPage(p);

                    currentY = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                            p.cursorPosY);
                    pointXConvert = PdfMeasurement.convertToMeasurementUnit(
                            measurementUnit, p.cursorPosX);
                    pageTree.insert(pageNo + 1, p);
                    currentPage = pageNo++ + 1;
                    tf.setFirstLinePosition(pointXConvert);
                }

                PdfRect pR = new PdfRect(0.0D, currentY, p.pageWidth,
                                         p.pageHeight);
                pR = p.updatePageSettings(pR, measurementUnit, false);

                tf.setFirstLinePosition(pointXConvert);

                tf.setWrap(wrap);
                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                if (isAutoPaginate())
                {
                    String remText = str;
                    int margin = 1;

                    boolean firstPage = true;

                    while (remText != "")
                    {
                        p.moveCursor = true;
                        p.writeText(remText, pR, f,
                                    tf, measurementUnit, true);
                        p.moveCursor = false;

                        double firstLineX = PdfMeasurement.convertToPdfUnit(
                                measurementUnit, pointXConvert);

                        // wrapText returns the text that did not fit on the page
                        remText = p.wrapText(remText, pR, firstLineX, f,                           measurementUnit);

                        // From now onwards, all pRs for pages will be the same,
                        // excluding the first one where y changes.
                        if (firstPage == true)
                        {
                            pR = new PdfRect(0.0D, 0.0D, p.pageWidth,
                                             p.pageHeight);
                            pR = p.updatePageSettings(pR, measurementUnit, false);
                        }

                        firstPage = false;

                        if (remText != "")
                        {

                            for (int y = x; y < argointLen; y++)
                            {
                                pagesArr[y]++;
                            }
                            margin++;

                            p = getNewPdfPage(p);
                            pageTree.insert(pageNo + 1,
                                            p);
                            currentPage = pageNo++ + 1;
                            pointXConvert = PdfMeasurement.convertToMeasurementUnit(
                                    measurementUnit, p.cursorPosX);

                            tf.setFirstLinePosition(0.0d);

                        }
                    }
                } else
                {
                    p.moveCursor = true;

                    p.writeText(str, pR, f,
                                tf, measurementUnit, true);

                    p.moveCursor = false;

                }

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
            }

        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.
                                        decodeString("")));
        }

    }

    /**
     * Holds the <code>PdfImage</code> in a map that is used by a page to
     * identify the <code>PdfImage</code>
     *
     * @param id an ID for the <code>PdfImage</code>
     * @param img <code>PdfImage</code>
     */
    protected synchronized void addImage(PdfInteger id, PdfImage img)
    {
        if (xObjMap == null)
        {
            xObjMap = new HashMap();
        }
        xObjMap.put(id, img);
    }

    /**
     * Merges the PDF document at the supplied path into this document.
     * @param path path of the PDF document
     * @param mergeOptions merge flags, from 1 to 31
     */
    public void merge(String path, int mergeOptions) throws IOException, PdfException
    {

        if (path == null || path.equals(""))
        {
            return;
        }

        if (mergeOptions < 1 || mergeOptions > 31)
        {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                    decodeString(""))
                                   + 31);
        }

        mergeFlags = mergeOptions;

        PdfDocument pdf = new PdfDocument();

        pdf.load(path);

        addToDisposeList(pdf);

        merge(pdf);
    }

    /**
     * Sets the modified date of the document. A null date removes it.
     *
     * @param date modified date
     */
    public synchronized void setModifiedDate(Date date)
    {
        closed = true;
        if (date == null) {
            infoDict.getMap().remove(new PdfName(""));
        } else {
            infoDict.getMap().put(new PdfName(""),
                                  new PdfString(PdfDateUtil.formatDateLiteral(date)));
        }
    }

    /**
     * Returns the flag used to determine whether the <code>PdfDocument</code> is auto-paginated or not.
     *
     * @return true if <code>PdfDocument</code> is auto-paginated else false.
     */
    public boolean isAutoPaginate()
    {
        return autoPaginate;
    }

    /**
     * Writes the supplied string with font <i>f</i> in the supplied
     * <i>rectangle</i> on the pages of the page range, with the supplied
     * alignment and rotation.
     *
     * @param str      The string to be written.
     * @param f        font with which to write <i>str</i>
     * @param rectangle <code>PdfRect</code> object
     * @param alignment alignment of <i>str</i>
     * @param rotation The rotation to be applied.
     * @param firstLinePosition position of the first line
     * @param pageRange page range string
     * @param positionOfRotation the position around which the text is rotated
     */
    public void writeText(String str, PdfFont f, PdfRect rectangle, int alignment,
                          double rotation,
                          double firstLinePosition, String pageRange,
                          int positionOfRotation)
    throws IOException, PdfException
    {
        int argointLen;
        int pageNo = 1;
        double currentY;

        Vector vPages;
        Iterator i;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {

            if (f == null)
            {
                throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                                        decodeString("")));
            }
            int pageIndx = 0;
            int pagesArr[] = new int[vPages.size()];

            // convert vector to array for faster processing
            for (i = vPages.iterator(); i.hasNext(); /*EMPTY*/)
            {
                pagesArr[pageIndx++] = ((Integer)i.next()).intValue();
            }

            PdfPen tempPen = null;
            PdfBrush tempBrush = null;
            currentY = rectangle.y;

            argointLen = pagesArr.length;

            for (int x = 0; x < argointLen; x++)
            {
                pageNo = pagesArr[x];
                PdfPage p = pageTree.getPage(pageNo);

                rectangle.y = currentY;

                if ((rectangle.y + PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        f.getHeight()))
                       >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.pageHeight -          (p.pageTopMargin + p.pageCropTop +
                                                 p.pageHeaderHeight +
                                                 p.pageBottomMargin +
                                                 p.pageFooterHeight +
                                                 p.pageCropBottom)))
                {

                    for (int y = x; y < argointLen; y++)
                    {
                        pagesArr[y]++;
                    }
                    p = getNewPdfPage(p);
                    rectangle.y = 0.0d;

                    pageTree.insert(pageNo + 1, p);
                    currentPage = pageNo++ + 1;
                }

                PdfRect pR = new PdfRect(rectangle.x, rectangle.y, rectangle.width,
                                         rectangle.height);

                pR = p.updatePageSettings(pR, measurementUnit, true);

                PdfTextFormatter formatter = (PdfTextFormatter)p.
                                             getTextFormatter().
                                             clone();

                formatter.setFirstLinePosition(firstLinePosition);

                formatter.applyRotation(rotation);
                formatter.setAlignment(alignment);
                formatter.setRotationPivot(positionOfRotation);

                // Modify pen and brush as per instance pen and brush
                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                p.writeText(str, pR, f, formatter, measurementUnit,
                            true);

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
            }

        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.
                                        decodeString("")));
        }

    }

    public void setEmailHandler(PdfEmailHandler pdfEmailHandler)
    {
        emailHandler = pdfEmailHandler;
    }

    protected void writeCrossRefTable(int size) throws IOException
    {
        if (unknownObjOffset != null)
        {
            // append the offsets of the unknown objects after the known ones
            long allOffsets[] = new long[objectRun];
            System.arraycopy(offset, 0, allOffsets, 0, offset.length);
            int next = offset.length;
            int count = unknownObjOffset.size();
            for (int n = 0; n < count; n++)
            {
                allOffsets[next++] = ((PdfLong)unknownObjOffset.get(n)).getLong();
            }
            offset = allOffsets;
        }
        crossRefTable = new XrefTable(offset);
        setTrailerDict(size);
        bytesWritten += (long)writer.writeXref(crossRefTable, bytesWritten, mode == 2);
    }

    public void drawImage(String path, double x, double y, double width,
                          double height, double rotation, String pageRange)
    throws IOException, PdfException
    {
        int imageOptions = 34;
        drawImage(path, x, y, width, height, rotation, pageRange, imageOptions);
    }

    /**
     * Writes the supplied string with font <i>f</i> and the supplied
     * alignment at the supplied point on the pages of the page range.
     *
     * @param str      The string to be written.
     * @param f        font with which to write <i>str</i>
     * @param alignment alignment of <i>str</i>
     * @param pt       position of <i>str</i>
     * @param pageRange page range string
     */
    public void writeText(String str, PdfFont f, int alignment, PdfPoint pt,
            String pageRange) throws IOException, PdfException {
        writeText(str, f, alignment, pt.x, pt.y, pageRange);
    }

    public synchronized int getPageMode()
    {
         return pageModeValue;
    }

	public synchronized void setPenDashPhase(double phase) {
		if (this.pen == null)
			this.pen = new PdfPen();
		this.pen.dashPhase = phase;
	}
	
	public synchronized int getPageLayout() {
		return this.pageLayoutValue;
	}

	protected Vector getPageObjects(String pageRange) throws PdfException{
		PdfPage pageObject = null;
		Vector pages = getPages(pageRange);
		Vector newPages = new Vector();

		for (Iterator i = pages.iterator(); i.hasNext();) {
			int pageNum = (Integer) i.next();
			pageObject = pageTree.getPageWithoutPageRead(pageNum);
			newPages.add(pageObject);
		}
		if (newPages.size() != 0)
			return newPages;
		else
			return null;
	}

	public void writeText(String str, PdfFont f, double x, double y,
			double rotation, String pageRange) throws IOException, PdfException {
		int positionOfRotation = 34;
		writeText(str, f, x, y, rotation, pageRange, positionOfRotation);
	}

	public void writeText(String str, PdfRect rectangle, double rotation,
			double firstLinePosition) throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.writeText(str, rectangle, rotation, firstLinePosition,
				Integer.toString(currentPage));
	}

	public synchronized void merge(List docList, int mergeOptions) throws IOException, PdfException{		
		if ((mergeOptions >= 1 && mergeOptions <= 31)) {
			this.mergeFlags = mergeOptions;
			merge(docList);
		}
		else
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString(""))
					+ 31);
	}
	
	public String getSubject(){
		Object obj;
		return ((obj = infoDict.getMap().get(new PdfName("Subject"))) == null ? 
				"" :
				( (obj instanceof PdfTextString) ? ((PdfTextString)obj).getString() : ((PdfString)obj).getString()));
	}

	public void writeText(String str, PdfFont f, int alignment,
			boolean wrap, String pageRange)
			throws PdfException, IOException {
		PdfRect textRect;
		int pageNum = 1;
		double cursorPosX = 0.0;
		double cursorPosY = 0.0;
		double origPos;
		Vector pages;
		Iterator i;

		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			if (f == null)
				throw new PdfException(
						PdfMessages.getString(PdfFileAttachment.decodeString("")));
			int[] innerPageNumbers = new int[pages.size()];
			int k = 0;
			
			for (i=pages.iterator(); i.hasNext();) 
				innerPageNumbers[k++] = (Integer)i.next();
			
			int j = 0;

			PdfPen origPen = null;
			PdfBrush origBrush = null;
			
			for (; j < innerPageNumbers.length; j++) {
				pageNum = innerPageNumbers[j] ;
				PdfPage page = pageTree.getPage(pageNum);
				
				cursorPosY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosY); 
				cursorPosX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosX);
				
				PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone(); 
				double adjustedFont = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, f.getHeight());
				
				while(true){
					double maxPageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
					if (cursorPosY+adjustedFont>= maxPageHeight) {
						// a new page is inserted, so the remaining target pages move back by one
						for (int k2 = j; k2 < innerPageNumbers.length; k2++) {
							innerPageNumbers[k2]++;
						}
						page = getNewPdfPage(page);
						cursorPosY = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosY);
						cursorPosX = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosX);
						pageTree.insert(pageNum + 1, page);
						currentPage = ++pageNum;
						formatter.setFirstLinePosition(cursorPosX);
					} else {
						break;
					}
				}
							
				textRect = new PdfRect(0.0, cursorPosY, page.pageWidth,
						page.pageHeight);
				textRect = page.updatePageSettings(textRect,
						this.measurementUnit, false);
				formatter.setFirstLinePosition(cursorPosX);
				formatter.setWrap(wrap);
				formatter.setAlignment(alignment);
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();
				
				if (isAutoPaginate()) {
					String paragraph = str;
					boolean firstRun = true;
					int iterations = 1;
					while (!(paragraph == "")) {
						page.moveCursor = true;
						page.writeText(paragraph, textRect, f,
								formatter, this.measurementUnit, true);
						page.moveCursor = false;
						origPos = PdfMeasurement.convertToPdfUnit(this.measurementUnit,
								cursorPosX);
						paragraph = page.wrapText(paragraph, textRect, origPos,
								f, this.measurementUnit);
						if (firstRun) {
							textRect = new PdfRect(0.0, 0.0, page.pageWidth,
									page.pageHeight);
							textRect = page.updatePageSettings(textRect, this.measurementUnit, false);
						}
						firstRun = false;
						if (!(paragraph == "")) {
							int k2 = j;
							while (k2 < innerPageNumbers.length) {
								innerPageNumbers[k2] += 1;
								k2++;
							}
							iterations++;
							page = getNewPdfPage(page);
							pageTree.insert(pageNum + 1, page);
							currentPage = ++pageNum;
							cursorPosX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, page.cursorPosX);
							formatter.setFirstLinePosition(0.0);
						}
					}
				} else {
					page.moveCursor = true;
					page.writeText(str, textRect, f, formatter,
							this.measurementUnit, true);
					page.moveCursor = false;
				}
				
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	public synchronized void drawPie(double x, double y, double width,
			double height, double startAngle, double arcAngle, boolean isFill,
			boolean isStroke, String pageRange) throws IOException, PdfException {
		Iterator i;
		Vector pages;
		PdfPen origPen = null;
		PdfBrush origBrush = null;
		
		if (pageTree == null) {
			this.addPage(getNewPdfPage());
		}
		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			for (i=pages.iterator();i.hasNext();) {
				int pageNum = (Integer)i.next();
				PdfPage page = pageTree.getPage(pageNum);
				int savedMeasurementUnit = page.measurementUnit;
				page.measurementUnit = this.measurementUnit;
								
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();
				page.drawPie(x, y, width, height, startAngle, arcAngle, isFill,
						isStroke);
				
				page.measurementUnit = savedMeasurementUnit;
												
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	protected void setDocInfo() {
		Map infoMap;
		if (mode == 1) {
			infoMap = (Map) infoDict.getMap();
			if(!this.creationDateSet)
				infoMap.put(new PdfName("CreationDate"), new PdfString(
							PdfDateUtil.currentDateLiteral()));
			if(!this.closed)
				infoMap.put(new PdfName("ModDate"),
						new PdfString(PdfDateUtil
								.currentDateLiteral()));
			infoMap.put(new PdfName("Producer"),
					new PdfString(producerName));
		}
		else if (mode == 2) {
			infoMap = (Map) infoDict.getMap();
			if(!this.closed)
				infoMap.put(new PdfName("ModDate"),
						new PdfString(PdfDateUtil.currentDateLiteral()));
			infoMap.put(new PdfName("Producer"), new PdfString(producerName));
		}
		
		infoDict.setObjectNumber(objectRun++);
	}

	public void drawImage(String path, double x, double y,
			double rotation, String pageRange) throws IOException,
			PdfException {
		if (path == null || path.equals(""))
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString("")));

		PdfImage image = PdfImage.create(path);
		double width = (double)PdfMeasurement.convertToMeasurementUnit(
				this.measurementUnit, image.width);
		double height = (double)PdfMeasurement.convertToMeasurementUnit(
				this.measurementUnit, image.height);
		this.drawImage(image, x, y, width, height, pageRange, rotation,
				false);
	}

	public void setCropBox(PdfRect rect, int unit,
			String pageRange) throws PdfException, IOException {
		Vector pages;
		
		if (rect == null)
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			for (Iterator i=pages.iterator(); i.hasNext();) {
				int page = (Integer)i.next();
				getPage(page).setCropBox(rect, unit);
			}
		} else
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString("")));

	}

	
	public void writeText(String str, PdfFont f, int alignment,
			String pageRange) throws PdfException, IOException {
		PdfRect textRect;
		int pageNum = 1;
		double cursorPosX = 0.0;
		double cursorPosY = 0.0;
		Vector pages;
		Iterator i;

		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			if (f == null)
				throw new PdfException(
						PdfMessages.getString(PdfFileAttachment.decodeString("")));
			int[] innerPageNumbers = new int[pages.size()];
			int k = 0;
			
			for (i=pages.iterator(); i.hasNext();) 
				innerPageNumbers[k++] = (Integer)i.next();
			
			int j = 0;

			PdfPen origPen = null;
			PdfBrush origBrush = null;
			
			for (; j < innerPageNumbers.length; j++) {
				pageNum = innerPageNumbers[j] ;
				PdfPage page = pageTree.getPage(pageNum);

				cursorPosY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosY);
				cursorPosX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosX);
				
				PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone();
				double adjustedFont = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, f.getHeight());
				
				while(true){
					double maxPageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
					if (cursorPosY+adjustedFont>= maxPageHeight) {
						// a new page is inserted, so the remaining target pages move back by one
						for (int k2 = j; k2 < innerPageNumbers.length; k2++) {
							innerPageNumbers[k2]++;
						}
						page = getNewPdfPage(page);
						cursorPosY = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosY);
						cursorPosX = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosX);
						pageTree.insert(pageNum + 1, page);
						currentPage = ++pageNum;
						formatter.setFirstLinePosition(cursorPosX);
					} else {
						break;
					}
				}
							
				textRect = new PdfRect(0.0, cursorPosY, page.pageWidth,
						page.pageHeight);
				textRect = page.updatePageSettings(textRect,
						this.measurementUnit, false);
				formatter.setFirstLinePosition(cursorPosX);
				formatter.setAlignment(alignment);
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();
				
				if (isAutoPaginate()) {
					boolean firstRun = true;
					int iterations = 1;
					while (!(str == "")) {
						page.moveCursor = true;
						page.writeText(str, textRect, f, formatter,
								this.measurementUnit, true);
						page.moveCursor = false;
						double origPos = PdfMeasurement.convertToPdfUnit(
								this.measurementUnit, cursorPosX);
						str = page.wrapText(str, textRect, origPos, f, this.measurementUnit);
						if (firstRun) {
							textRect = new PdfRect(0.0, 0.0, page.pageWidth,
									page.pageHeight);
							textRect = page.updatePageSettings(textRect, this.measurementUnit, false);
						}
						firstRun = false;
						if (!(str == "")) {
							int k2 = j;
							while (k2 < innerPageNumbers.length) {
								innerPageNumbers[k2] += 1;
								k2++;
							}
							iterations++;
							page = getNewPdfPage(page);
							pageTree.insert(pageNum + 1, page);
							currentPage = ++pageNum;
							cursorPosX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, page.cursorPosX);
							formatter.setFirstLinePosition(0.0);
						}
					}
				} else {
					page.moveCursor = true;
					page.writeText(str, textRect, f, formatter,
							this.measurementUnit, true);
					page.moveCursor = false;
				}
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	public void drawImage(String path, double x, double y, double width,
			double height, double rotation, boolean preserveAspectRatio,
			String pageRange, int positionOfRotation) throws IOException, PdfException {
		if (path == null || path.equals(""))
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		PdfImage image = PdfImage.create(path);
		this.drawImage(image, x, y, width, height, pageRange, rotation,
				preserveAspectRatio, positionOfRotation);
	}

	public void writeText(String str, int alignment, String pageRange) throws PdfException, IOException {
		PdfFont font;
		PdfPage page;
		int pageNum = 1;
		double cursorPosX = 0.0;
		double cursorPosY = 0.0;
		double origPos;
		Vector pages;
		Iterator i;

		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			int[] innerPageNumbers = new int[pages.size()];
			int k = 0;
			
			for (i=pages.iterator(); i.hasNext();) 
				innerPageNumbers[k++] = (Integer)i.next();
			
			int j = 0;

			PdfPen origPen = null;
			PdfBrush origBrush = null;
			
			for (; j < innerPageNumbers.length; j++) {
				pageNum = innerPageNumbers[j] ;
				page = pageTree.getPage(pageNum);
				
				font = defaultFont;
				if (font == null) {
					defaultFont = PdfFont.create("Arial", 10, 0);
					font = defaultFont;
				}

				PdfRect textRect;
				cursorPosY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosY);
				cursorPosX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosX);
				
				PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone();
				double adjustedFont = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, font.getHeight());
				
				while(true){
					double maxPageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
					if (cursorPosY+adjustedFont>= maxPageHeight) {
						// a new page is inserted, so the remaining target pages move back by one
						for (int k2 = j; k2 < innerPageNumbers.length; k2++) {
							innerPageNumbers[k2]++;
						}
						page = getNewPdfPage(page);
						cursorPosY = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosY);
						cursorPosX = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosX);
						pageTree.insert(pageNum + 1, page);
						currentPage = ++pageNum;
						formatter.setFirstLinePosition(cursorPosX);
					} else {
						break;
					}
				}
							
				textRect = new PdfRect(0.0, cursorPosY, page.pageWidth,
						page.pageHeight);
				textRect = page.updatePageSettings(textRect,
						this.measurementUnit, false);
				formatter.setFirstLinePosition(cursorPosX);
				formatter.setAlignment(alignment);
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();

				if (isAutoPaginate()) {
					boolean firstRun = true;
					int iterations = 1;
					while (!(str == "")) {
						page.moveCursor = true;
						page.writeText(str, textRect, font, formatter,
								this.measurementUnit, true);
						page.moveCursor = false;
						origPos = PdfMeasurement.convertToPdfUnit(
								this.measurementUnit, cursorPosX);
						str = page.wrapText(str, textRect, origPos, font, this.measurementUnit);
						if (firstRun) {
							textRect = new PdfRect(0.0, 0.0, page.pageWidth,
									page.pageHeight);
							textRect = page.updatePageSettings(textRect, this.measurementUnit, false);
						}
						firstRun = false;
						if (!(str == "")) {
							int k2 = j;
							while (k2 < innerPageNumbers.length) {
								innerPageNumbers[k2] += 1;
								k2++;
							}
							iterations++;
							page = getNewPdfPage(page);
							pageTree.insert(pageNum + 1, page);
							currentPage = ++pageNum;
							cursorPosX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, page.cursorPosX);
							formatter.setFirstLinePosition(0.0);
						}
					}
				} else {
					page.moveCursor = true;
					page.writeText(str, textRect, font, formatter,
							this.measurementUnit, true);
					page.moveCursor = false;
				}
				
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
	}
	
	public void drawImage(PdfImage img, PdfPoint pt)
			throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.drawImage(img, pt.x, pt.y, Integer.toString(currentPage));
	}

	public void drawImage(String path, PdfPoint pt,
			double rotation) throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.drawImage(path, pt.x, pt.y, rotation,
				Integer.toString(currentPage));
	}

	public void writeText(String str, PdfFont f, int alignment,
			PdfPoint pt, boolean wrap)
			throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.writeText(str, f, alignment, pt.x, pt.y,
				wrap, Integer.toString(currentPage));
	}

	public void drawImage(String path, double x, double y) throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.drawImage(path, x, y, Integer.toString(currentPage));
	}
	
	public synchronized String getInputFilePath() {
		if (this.isLoaded())
			return this.reader.getInputFilepath();
		return null;
	}

	public void writeText(String str, PdfFont f, PdfRect rectangle, int alignment,
			double rotation, double firstLinePosition, String pageRange)
			throws IOException, PdfException {
		int positionOfRotation = 34;
		writeText(str, f, rectangle, alignment, rotation, firstLinePosition,
				pageRange, positionOfRotation);
	}
	
	public synchronized void insertPagesFrom(String path,
			String pageRange, int insertAfterPage)
			throws IOException, PdfException {
		PdfDocument document = new PdfDocument();
		PdfDocument docu = document;
		docu.load(path);
		addToDisposeList(docu);
		insertPagesFrom(docu, pageRange, insertAfterPage);
		
	}
	
	public void setAutoPageCreationHandler(PdfAutoPageCreationHandler autoPageCreationHandler) {
		this.autoPageCreationHandler = autoPageCreationHandler;
	}

	protected void setMode()
	{
		switch (this.pageModeValue)
		{
			case 0:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseNone"));
			break;
			case 1:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOutlines"));
			break;
			case 2:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseThumbs"));
			break;
			case 3:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("FullScreen"));
			break;
			case 4:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOC"));
			break;
			case 5:
				catalog.getDict().getMap().put(new PdfName("PageMode"),
				        new PdfName("UseAttachments"));
			break;
			default:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseNone"));
		}
	}

	
	protected void writePages() throws IOException, PdfException
	{
		pageTree.write(pageTree.root);
	}

	
	protected void readPageDicts() throws IOException, PdfException
	{
		if (mode != 2)
		{
			return;
		}
		PdfObject pages = catalog.getDict().getValue(new PdfName("Pages"));
		if (pages == null)
		{
			return;
		}
		if (!((pages = reader.resolve(pages)) instanceof PdfDict))
		{
			throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		synchronized (this)
		{
			if (pageTree == null)
			{
				pageTree = new PageTree(this);
				pageTree.root = new PageTreeNode();
				pageTree.root.dict = (PdfDict) pages;
			}
		}

		buildPageTree(pageTree.root);
		pageTree.resolveKids();
	}

	
	public void writeText(String str, double x, double y, int alignment,
	                      boolean wrap) throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		writeText(str, x, y, alignment, wrap, Integer.toString(currentPage));
	}

	
	public void writeText(String str, String pageRange)
	        throws PdfException, IOException
	{
		int currRangePage = 1;
		double currXValue = 0.0;
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
		int totalPages = pages.size();
		int[] arrayOfPages = new int[totalPages];
		int index = 0;
		Iterator iterateoverPages = pages.iterator();
		while (iterateoverPages.hasNext())
		{
			arrayOfPages[index++] = (((Integer) iterateoverPages.next())).intValue();
		}
		PdfPage page = null;
		PdfFont fontToDraw = null;
		PdfBrush origBrush = null;
		index = 0;
		while (index < totalPages)
		{
			currRangePage = (int) arrayOfPages[index];
			page = pageTree.getPage(currRangePage);
			fontToDraw = defaultFont;
			if (fontToDraw == null)
			{
				defaultFont = PdfFont.create("Arial", 10, 0);
				fontToDraw = defaultFont;
			}
			double yValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
			                                                        page.cursorPosY);
			currXValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
			                                                     page.cursorPosX);
			PdfTextFormatter textFormater = (PdfTextFormatter) page.getTextFormatter().clone();
			while (yValue + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
			                                                        fontToDraw.getHeight()) >= PdfMeasurement.
			       convertToMeasurementUnit(measurementUnit, page.pageHeight
			                                - (page.pageBottomMargin + page.pageFooterHeight
			                                   + page.pageCropBottom)))
			{
				// increment page nos
				for (int i = index; i < totalPages; ++i)
				{
					++arrayOfPages[i];
				}
				page = getNewPdfPage(page);
				yValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
				                                                 page.cursorPosY);
				currXValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
				                                                     page.cursorPosX);
				pageTree.insert(currRangePage + 1, page);
				currentPage = ++currRangePage;
				textFormater.setFirstLinePosition(currXValue);
			}
			PdfRect roi = new PdfRect(0.0, yValue, page.pageWidth,
			                          page.pageHeight);
			roi =
			    page.updatePageSettings(roi, measurementUnit, false);
			textFormater.setFirstLinePosition(currXValue);
			PdfPen origPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			origBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			if (isAutoPaginate())
			{
				boolean firstIteration = true;
				int numOfBlocks = 1;
				String strRemaining = str;
				while (strRemaining != "")
				{
					page.moveCursor = true;
					page.writeText(strRemaining, roi, fontToDraw, textFormater, measurementUnit, true);
					page.moveCursor = false;
					strRemaining = page.wrapText(strRemaining, roi, PdfMeasurement.convertToPdfUnit(measurementUnit, currXValue),
					                             fontToDraw, measurementUnit);
					if (firstIteration)
					{
						roi = new PdfRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						roi = page.updatePageSettings(roi, measurementUnit, false);
					}
					firstIteration = false;
                    if (strRemaining != "")
					{
						for (int i = index; i < totalPages; ++i)
						{
							++arrayOfPages[i];
						}
						numOfBlocks++;
						page = getNewPdfPage(page);
						pageTree.insert(currRangePage + 1, page);
						currentPage = ++currRangePage;
						currXValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						                                                     page.cursorPosX);
						textFormater.setFirstLinePosition(0.0);
					}
				}
			}
			else
			{
				page.moveCursor = true;
				page.writeText(str, roi, fontToDraw, textFormater, measurementUnit, true);
				page.moveCursor = false;
			}

			index++;

			page.brush = origBrush;
			page.pen = origPen;
		}
	}

	
	public void drawImage(PdfImage img, PdfPoint pt, double rotation,
	                      String pageRange) throws IOException, PdfException
	{
		double width = img.scaledWidth <= 0 ? PdfMeasurement.
		               convertToMeasurementUnit(measurementUnit, img.width) : img.scaledWidth;
		double height = img.scaledHeight <= 0 ? PdfMeasurement.
		                convertToMeasurementUnit(measurementUnit, img.height) : img.scaledHeight;
		drawImage(img, pt.x, pt.y, width, height, pageRange,
		          rotation, false);
	}

	
	protected void writeCatalog() throws IOException
	{
		int objectNumber = catalog.getObjectNumber();
		offset[objectNumber] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(catalog);
	}

	
	public synchronized void drawPolyline(double[] xPoints, double[] yPoints,
	                                      int nPoints)
	        throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		drawPolyline(xPoints, yPoints, nPoints, Integer.toString(currentPage));
	}

	
	public void writeText(String str, PdfFont f, double x, double y, double rotation,
	                      String pageRange, int positionOfRotation) throws IOException, PdfException
	{
		int currRangePage = 1;

		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		if (f == null)
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}

		int totalPages = pages.size();
		int[] arrayOfPages = new int[totalPages];
		int index = 0;
		Iterator iterateoverPages = pages.iterator();
		while (iterateoverPages.hasNext())
		{
			arrayOfPages[index++] = (((Integer) iterateoverPages.next())).intValue();
		}

		PdfPage page = null;
		PdfPen origPen = null;
		PdfBrush origBrush = null;
		double yValue = 0.0;

		index = 0;
		while (index < totalPages)
		{
			currRangePage = arrayOfPages[index];
			if (pageTree == null)
			{
				throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
			}
			page = pageTree.getPage(currRangePage);
			yValue = y;
			if (y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
			                                                f.getHeight()) >= PdfMeasurement.
			        convertToMeasurementUnit(this.measurementUnit, page.pageHeight
			                                 - (page.pageTopMargin + page.pageCropTop
			                                    + page.pageHeaderHeight + page.pageBottomMargin
			                                    + page.pageFooterHeight + page.pageCropBottom)))
			{
				for (int i = index; i < totalPages; ++i)
				{
					++arrayOfPages[i];
				}
				page = getNewPdfPage(page);
				yValue = 0;
				pageTree.insert(currRangePage + 1, page);
				currentPage = ++currRangePage;
			}

			double width = f.getWidth(str, 1);
			double height = f.getHeight();
			PdfRect roi = new PdfRect(x, yValue, width, height);
			roi = page.updatePageSettings(roi, this.measurementUnit, false);

			PdfTextFormatter textFormater = (PdfTextFormatter) page.getTextFormatter().clone();
			textFormater.setRotation(rotation);
			textFormater.setRotationPosition(positionOfRotation);

			origPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			origBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();

			index++;
			page.writeText(str, roi, f, textFormater, this.measurementUnit, true);

			page.brush = origBrush;
			page.pen = origPen;
		}
	}

	
	public synchronized void add(PdfPage p, boolean setAsCurrentPage)
	        throws PdfException
	{
		if (p != null)
		{
			addPage(p);
			if (setAsCurrentPage)
			{
				currentPage = pageTree.getPageCount();
			}
		}
	}

	
	public void writeText(String str, PdfFont f, PdfPoint pt,
	                      boolean wrap, String pageRange)
	        throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		writeText(str, f, pt.x, pt.y, wrap, pageRange);
	}

	
	public void drawImage(PdfImage img, PdfRect rect,
	                      boolean preserveAspectRatio, String pageRange)
	        throws IOException, PdfException
	{
		drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange,
		          img.rotation, preserveAspectRatio);
	}

	
	protected void read() throws IOException, PdfException
	{
		if (mode != 2)
		{
			return;
		}
		reader.readHeader();
		reader.readingStructure = true;
		reader.readXrefSections(reader.findStartXref());
		reader.readTrailerDict();
		readEncryptDict();
		reader.readingStructure = false;

		if (onPasswordHandler == null)
		{
			onPasswordHandler = reader.onPasswordHandler;
		}
		if (onPasswordHandler != null && reader.encryptRef != null)
		{
			try
			{
				// try the empty password first
				verifyPassword("");
				encryptDocument = true;
			}
			catch (Exception e)
			{
				pageFlags = new boolean[1];
				verifyPassword(onPasswordHandler.onPassword((PdfDocument) this, pageFlags));
				encryptDocument = true;
			}
		}
		else if (reader.encryptRef != null)
		{
			// only the empty password can be tried here; a wrong one throws
			verifyPassword("");
			encryptDocument = true;
		}
		readCatalog();
		readInfoDict();
		readPageDicts();
		version = reader.readPDFVersion();
		parseCatalog();
		if (reader.hasCompressedXref)
		{
			float ver = Float.parseFloat(version);
			if (ver < 1.5)
			{
				version = "1.5";//upgrade it
			}
		}
		if (infoDict == null)
		{
			HashMap map = new HashMap();
			infoDict = new PdfDict(map);
		}
	}

	
	public void drawImage(PdfImage img, double x, double y,
	                      boolean scaleToFit, boolean stretch)
	        throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		double width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width);
		double height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height);
		drawImage(img, x, y, width, height, Integer.toString(currentPage), 0.0, scaleToFit,
		          stretch);
	}

	
	public void writeText(String str, PdfFont f, int alignment, double x,
	                      double y, String pageRange)
	        throws IOException, PdfException
	{
		int currRangePage = 1;

		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
		if (f == null)
		{
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}

		int totalPages = pages.size();
		int[] arrayOfPages = new int[totalPages];
		int index = 0;
		Iterator iterateoverPages = pages.iterator();
		while (iterateoverPages.hasNext())
		{
			arrayOfPages[index++] = (Integer) iterateoverPages.next();
		}

		PdfPage page = null;
		PdfPen origPen = null;
		PdfBrush origBrush = null;
		double yValue = 0.0;

		for (index = 0; index < totalPages; index++)
		{
			currRangePage = arrayOfPages[index];
			if (pageTree == null)
			{
				throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
			}
			page = pageTree.getPage(currRangePage);
			yValue = y;
			if (y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
			                                                f.getHeight()) >= PdfMeasurement.
			        convertToMeasurementUnit(this.measurementUnit, page.pageHeight
			                                 - (page.pageTopMargin + page.pageCropTop
			                                    + page.pageHeaderHeight + page.pageBottomMargin
			                                    + page.pageFooterHeight + page.pageCropBottom)))
			{
				// increment page nos
				for (int i = index; i < totalPages; ++i)
				{
					++arrayOfPages[i];
				}
				page = getNewPdfPage(page);
				yValue = 0;
				pageTree.insert(currRangePage + 1, page);
				currentPage = ++currRangePage;
			}

			PdfRect roi = new PdfRect(0.0, yValue, page.pageWidth,
			                          page.pageHeight);
			roi =
			    page.updatePageSettings(roi, measurementUnit, false);
			PdfTextFormatter textFormater = (PdfTextFormatter) page.getTextFormatter().clone();
			textFormater.setAlignment(alignment);
			textFormater.setFirstLinePosition(x);

			origPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			origBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			if (isAutoPaginate())
			{
				boolean firstIteration = true;
				int numOfBlocks = 1;
				String strRemaining = str;
				while (strRemaining != "")
				{
					page.writeText(strRemaining, roi, f, textFormater, measurementUnit, true);
					strRemaining = page.wrapText(strRemaining, roi, 0.0, f,
					                             measurementUnit);
					if (firstIteration)
					{
						roi = new PdfRect(x, 0, page.pageWidth, page.pageHeight);
						roi = page.updatePageSettings(roi, measurementUnit, false);
					}
					firstIteration = false;
					if (strRemaining != "")
					{
						// increment page nos
						for (int i = index; i < totalPages; ++i)
						{
							++arrayOfPages[i];
						}
						numOfBlocks++;
						page = getNewPdfPage(page);
						pageTree.insert(currRangePage + 1, page);
						currentPage = ++currRangePage;
					}
				}
			}
			else
			{
				page.writeText(str, roi, f, textFormater,
				               measurementUnit, true);
			}

			page.brush = origBrush;
			page.pen = origPen;
		}
	}

	
	protected void setTrailerDict(int rootDictIndex)
	{
		int encrypt = -1;
		if (encryptDict != null)
		{
			encrypt = encryptDict.getObjectNumber();
		}
		ArrayList idArray = new ArrayList();
		if (mode == 2)
		{
			if (encrypto != null)
			{
				fileID = new PdfArray(encrypto.getFileID());
			}
			else
			{
				String id = PdfString.fromBytes(PdfEncryption.createDocumentId());
				idArray.add(reader.originalFileId != null ? new PdfString(reader.originalFileId, true)
				            : new PdfString(id, true));
				idArray.add(new PdfString(id, true));
				fileID = new PdfArray(idArray);
			}
		}
		else if (mode == 1)
		{
			if (!encryptDocument)
			{
				String id = PdfString.fromBytes(PdfEncryption.createDocumentId());
				idArray.add(new PdfString(id, true));
				idArray.add(new PdfString(id, true));
				fileID = new PdfArray(idArray);
			}
			else
			{
				fileID = new PdfArray(encrypto.getFileID());
			}
		}
		if (rootDictIndex != -1)
		{
			crossRefTable.set(objectRun, catalog.getObjectNumber(), infoDict.getObjectNumber(),
			                  encrypt, fileID);
		}
		else
		{
			crossRefTable.set(objectRun, rootDictIndex, infoDict.getObjectNumber(), encrypt, fileID);
		}
	}

	
	public synchronized boolean isEmailAfterSave()
	{
		return emailAfterSave;
	}

	
	public synchronized void addWatermarkText(String text, PdfFont font,
	                                          PdfRect rect,
	                                          int alignment,
	                                          int firstLinePosition,
	                                          int position,
	                                          double angle, boolean underlay,
	                                          String pageRange)
	        throws IOException, PdfException
	{
		if (rect == null)
		{
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		Vector vct = getPages(pageRange);
		if (vct == null || vct.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
		Iterator itr = vct.iterator();
		while (itr.hasNext())
		{
			int pgeNumber = ((Integer) itr.next()).intValue();
			PageGeometry pageImpl = getPage(pgeNumber);
			int msrmntUnit = pageImpl.measurementUnit;
			pageImpl.measurementUnit = measurementUnit;
			PdfPen origPen = pageImpl.pen;
			PdfBrush origBrush = pageImpl.brush;
			pageImpl.pen = pen;
			pageImpl.brush = brush;
			pageImpl.addWatermarkText(text, font, rect, alignment,
			                          firstLinePosition, position, angle, underlay);
			pageImpl.measurementUnit = msrmntUnit;
			pageImpl.pen = origPen;
			pageImpl.brush = origBrush;
		}
	}

	
	protected PdfDict processDestinationForDestEntry(PdfArray arr)
	{
		HashMap map = new HashMap<>();
		map.put((new PdfName("Type")), (new PdfName("Action")));
		map.put(new PdfName(""),
		        new PdfName(""));
		map.put(new PdfName(""), arr);
		PdfDict action = new PdfDict(map);
		return action;
	}

	
	public synchronized PdfBookmark addBookmark(String title,
	                                            PdfBookmark parent,
	                                            int pageNo,
	                                            Rectangle rect)
	        throws PdfException, IOException
	{
		return addBookmark(title, parent, pageNo,
		                   rect.x, rect.height, rect.width,
		                   rect.y);
	}

    private boolean initialized;
    private boolean disposed;
    private String filePath;

    protected void write(PdfStdDocument doc, Hashtable writtyn) throws IOException, PdfException {
        if(writtyn == null || doc.mode != 2)
            return;
        PdfObject temp = null;
        Iterator iter = writtyn.keySet().iterator();
        PdfInteger key;
        while(iter.hasNext()) {
            key = (PdfInteger)iter.next();
            if(key.getInt() == 0) {
                continue;
            } else if(writtenObjs.get(new PdfInteger(getNewObjNo(doc, key.getInt()))) != null) {
                continue;
            }
            temp = doc.reader.readObject(key.getInt());
            updateIndirectRefs(doc, temp);
            addToObjMaps(doc, temp.originalObjNo, getNewObjNo(doc, temp.originalObjNo));
            temp.objNumber = getNewObjNo(doc, temp.originalObjNo);
            if(temp.objNumber > 0) {
                invokeRenameField(temp);
                recordObjectOffset(temp.objNumber);
                bytesWritten += writer.writeIndirectObject(temp);
            }
        }
    }

    protected void addToObjMaps(PdfStdDocument doc, int originalObjNo, int newObjNo) {
        if(originalObjNo == 0)
            return;
        doc = (doc == null)? this: doc;
        if(objMaps.get(doc) == null) {
            objMaps.put(doc, new Hashtable<PdfInteger, PdfInteger>());
        }
        ((Hashtable)objMaps.get(doc)).put(new PdfInteger(originalObjNo), new PdfInteger(newObjNo));
    }

    protected synchronized void drawImage(PdfImage image, double xAxis, double yAxis,
        double width, double height, String pageNumbers, double rotation, boolean scaled
    ) throws IOException, PdfException {
        drawImage(image, xAxis, yAxis, width, height, pageNumbers, rotation, scaled,
            34
        );
    }

    public void drawImage(PdfImage image, double xAxis, double yAxis, String pageNumbers
    ) throws IOException, PdfException {
        if(image == null)
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        double width = ((float)image.scaledWidth <= 0)?
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, (double)image.width) :
            image.scaledWidth;
        double height = ((float)image.scaledHeight <= 0)?
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, (double)image.height) :
            image.scaledHeight;

        drawImage(image, xAxis, yAxis, width, height, pageNumbers, image.rotation, false);
    }

    /**
     * Draws an image.
     * @param path fully-qualified file name of the image.
     * @param xAxis X position of the image.
     * @param yAxis Y position of the image.
     * @param width width of the image.
     * @param height height of the image.
     * @param rotation rotation of the image.
     * @param pageNumbers the page numbers on which the image is drawn.
     * @param positionOfRotation position of the rotation.
     */
    public void drawImage(String path, double xAxis, double yAxis, double width,
      double height, double rotation, String pageNumbers, int positionOfRotation
    ) throws IOException, PdfException {
        if(path == null || path.equals(""))
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));

        PdfImage image = PdfImage.create(path);

        drawImage(image, xAxis, yAxis, width, height, pageNumbers, rotation, false,
            positionOfRotation);
    }

    protected void setLayout() {
        switch(pageLayoutValue) {
            case 0:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("SinglePage"));
                break;
            case 1:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("OneColumn"));
                break;
            case 2:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoColumnLeft"));
                break;
            case 3:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoColumnRight"));
                break;
            case 4:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoPageLeft"));
                break;
            case 5:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoPageRight"));
                break;
            default:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("OneColumn"));
                break;
        }
    }

    /**
     * <p>
     * Writes a text on the current page using the specified font. A page is
     * added first if the document has no pages yet.</p>
     *
     * @param text String to be drawn.
     * @param font PdfFont used for drawing.
     * @param alignment Indicates the horizontal alignment for the text.
     * @param jump whether the text is wrapped.
     */
    public void writeText(String text, PdfFont font, int alignment, boolean jump
    ) throws PdfException, IOException {
        if(pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeText(text, font, alignment, jump, Integer.toString(currentPage));
    }

    protected void setProcSet() {
        if(procSet == null) {
            ArrayList list = new ArrayList();
            list.add(new PdfName("PDF"));
            list.add(new PdfName("Text"));
            list.add(new PdfName("ImageC"));
            list.add(new PdfName("ImageI"));
            list.add(new PdfName("ImageB"));
            procSet = new PdfArray(list);
        }
        procSet.setObjectNumber(objectRun++);
    }

    /**
    * <p>
    * Returns PdfPage object of the specified page number.</p>
    *
    * @param pageNo page number of the required page.
    */
    public synchronized PdfPage getPage(int pageNo) throws PdfException, IOException {
        return pageTree.getPage(pageNo);
    }

    protected void verifyPassword(String pwd) throws IOException, PdfException {
        if(pwd == null) return;
        if(reader.userPassword == null) reader.userPassword = "";
        try {
            PdfInteger revision = (PdfInteger)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            if(revision.getInt() == 4) {
                PdfEncryption encrypto = new PdfEncryption();
                encrypto.verifyPasswordUsingAES128Bit(this, pwd);
                return;
            }
            PdfString ownerStr = (PdfString)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            byte[] oKey = PdfString.toBytes(ownerStr.getString());
            PdfString userStr = (PdfString)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            byte[] uKey = PdfString.toBytes(userStr.getString());
            PdfObject keyParam = reader.resolveObject(encryptDict.getValue(new PdfName("")));
            PdfInteger rev = (PdfInteger)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            PdfObject temp = reader.resolveObject(encryptDict.getValue(new PdfName("Length")));
            if(temp == null)
                temp = new PdfInteger(40);
            byte[] userPwd = PdfString.toBytes(reader.userPassword);
            byte[] ownerPwd = PdfString.toBytes(pwd);
            PdfEncryption encrypto = new PdfEncryption();
            if(keyParam instanceof PdfInteger) {
                encrypto.setupByUserPassword(userPwd, ownerPwd, oKey,
                    ((PdfInteger)keyParam).getInt(), rev.getInt() == 3);
            } else if(keyParam instanceof PdfLong) {
                encrypto.setupByUserPassword(userPwd, ownerPwd, oKey,
                    ((PdfLong)keyParam).getInt(), rev.getInt() == 3);
            }
            if(!prefixEquals(uKey, encrypto.userKey, (rev.getInt() == 3)? 16 : 32)) {
                if(keyParam instanceof PdfInteger) {
                    encrypto.setupByOwnerPassword(userPwd, ownerPwd, uKey, oKey,
                        ((PdfInteger)keyParam).getInt(), rev.getInt() == 3);
                } else if(keyParam instanceof PdfLong) {
                    encrypto.setupByOwnerPassword(userPwd, ownerPwd, uKey, oKey,
                        ((PdfLong)keyParam).getInt(), rev.getInt() == 3);
                }
                if(!prefixEquals(uKey, encrypto.userKey, (rev.getInt() == 3)? 16 : 32))
                    throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            } else {
                isOwner = false;
            }
            byte[] userK = PdfString.toBytes(userStr.getString());
            byte[] ownerK = PdfString.toBytes(ownerStr.getString());
            encrypto.setLevel((((PdfInteger)temp).getInt() > 40)? 1 : 0);
            reader.encryption = encrypto;
        } catch(ClassCastException e) {
            throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
    }

    protected void setEncrypt(PdfEncryption pdfEncrypto, boolean checkIsOwner
    ) throws PdfException {
        String userPwd = pdfEncrypto.getUserPwd();
        String ownerPwd = pdfEncrypto.getOwnerPwd();
        int encryptionLevel = pdfEncrypto.getLevel();
        int permissions = pdfEncrypto.getPermissions();
        encryptDocument = true;
        Hashtable keys = new Hashtable();
        PdfName filterName = new PdfName("Filter");
        PdfName filterValue = new PdfName(PdfGraphicsState.decodeString(""));
        PdfName versionKey = new PdfName("");
        PdfName revisionKey = new PdfName("");
        PdfName length = new PdfName("Length");
        PdfName ownerName = new PdfName("");
        PdfName userName = new PdfName("");
        keys.put(filterName, filterValue);
        byte[] userArray = PdfString.toBytes(userPwd);
        byte[] ownerArray = PdfString.toBytes(ownerPwd);
        loop:
        while(true) {
            switch(encryptionLevel) {
                case 0:
                    keys.put(versionKey, new PdfInteger(1));
                    keys.put(revisionKey, new PdfInteger(2));
                    keys.put(length, new PdfInteger(40));
                    pdfEncrypto.setupAllKeys(userArray, ownerArray, permissions, false);
                    ownerPwd = PdfString.fromBytes(pdfEncrypto.ownerKey);
                    userPwd = PdfString.fromBytes(pdfEncrypto.userKey);
                    break loop;
                case 1:
                    keys.put(versionKey, new PdfInteger(2));
                    keys.put(revisionKey, new PdfInteger(3));
                    keys.put(length, new PdfInteger(128));
                    pdfEncrypto.setupAllKeys(userArray, ownerArray, permissions, true);
                    ownerPwd = PdfString.fromBytes(pdfEncrypto.ownerKey);
                    userPwd = PdfString.fromBytes(pdfEncrypto.userKey);
                    break loop;
                case 2:
                    Hashtable cfilter = new Hashtable();
                    cfilter.put(new PdfName("Length"), new PdfInteger(16));
                    cfilter.put(new PdfName("AuthEvent"), new PdfName(PdfFileAttachment.decodeString("")));
                    cfilter.put(new PdfName(""), new PdfName(PdfGraphicsState.decodeString("")));
                    Hashtable filter = new Hashtable();
                    filter.put(new PdfName(PdfFileAttachment.decodeString("")), new PdfDict(cfilter));
                    keys.put(versionKey, new PdfInteger(4));
                    keys.put(revisionKey, new PdfInteger(4));
                    keys.put(length, new PdfInteger(128));
                    keys.put(new PdfName(""), new PdfDict(filter));
                    keys.put(new PdfName("StrF"), new PdfName(PdfGraphicsState.decodeString("")));
                    keys.put(new PdfName(""), new PdfName(PdfFileAttachment.decodeString("")));
                    pdfEncrypto.setupAllKeysForAES128Bit(userArray, ownerArray,
                        permissions, true);
                    ownerPwd = PdfString.fromBytes(pdfEncrypto.ownerKey);
                    userPwd = PdfString.fromBytes(pdfEncrypto.userKey);
            }
            break;
        }
        keys.put(ownerName, new PdfString(ownerPwd, true));
        keys.put(userName, new PdfString(userPwd, true));
        keys.put(new PdfName(""), new PdfInteger(permissions));
        encryptDict = new PdfDict(keys);
        if(mode == 1) {
            return;
        }
        if(checkIsOwner && !isOwner) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        encrypto = pdfEncrypto;
    }

    /**
    * <p>
    * Merges all the pages in the PDF document. The newly added page
    * numbers starts from the total number of pages of existing document.</p>
    */
    public synchronized void merge(List docList) throws IOException, PdfException {
        if(docList == null) return;
        // no flags set: merge everything
        if(mergeFlags == 0)
            mergeFlags = 31;
        Object inputPdf;
        PdfDocument pdfInput = null;
        try {
            boolean doMergeBookmarks = ((mergeFlags & 2) == 2);
            boolean doMergeCatalog = ((mergeFlags & 4) == 4);
            boolean doMergeAcroForm = ((mergeFlags & 16) == 16);
            loadBookmarks();
            if(doMergeBookmarks && pbmh != null && bookmarkTree != null) {
                PdfBookmark mergeTarget = new PdfBookmark();
                pbmh.onBookmarkMerge((PdfDocument)this, mergeTarget);
                ArrayList children = bookmarkTree.root.childList;
                for(int i = 0, k = children.size(); i < k; ++i)
                    mergeTarget.addChild((PdfTreeNode)children.get(i));
                bookmarkTree.root.childList = new ArrayList();
                bookmarkTree.root.addChild(mergeTarget);
            }
            if(this.mode == 1 && pageTree == null) {
                pageTree = new PageTree(this);
            }
            for(Iterator i = docList.iterator(); i.hasNext(); ) {
                inputPdf = i.next();
                if(inputPdf instanceof String) {
                    pdfInput = new PdfDocument();
                    ((PdfDocument)pdfInput).load((String)inputPdf);
                    addToDisposeList(pdfInput);
                } else if(inputPdf instanceof File) {
                    pdfInput = new PdfDocument();
                    pdfInput.load((File)inputPdf);
                    addToDisposeList(pdfInput);
                } else if(inputPdf instanceof FileInputStream) {
                    pdfInput = new PdfDocument();
                    pdfInput.load((FileInputStream)inputPdf);
                } else if(inputPdf instanceof byte []) {
                    pdfInput = new PdfDocument();
                    pdfInput.load((byte [])inputPdf);
                    addToDisposeList(pdfInput);
                } else if(!(inputPdf instanceof PdfDocument)) {
                    throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
                } else {
                    pdfInput = (PdfDocument)inputPdf;
                }
                int beforePageCount = getPageCount();
                insertPagesFrom(pdfInput, PdfGraphicsState.decodeString(""), getPageCount());
                if(doMergeBookmarks) {
                    pdfInput.loadBookmarks();
                    if(bookmarkTree == null) {
                        if(pdfInput.bookmarkTree != null && beforePageCount > 0) {
                            shiftBookmarkPages(beforePageCount, (PdfBookmark)
                                pdfInput.bookmarkTree.getRoot().getChild(0));
                            if(modifiedBookmarkDocs == null) {
                                modifiedBookmarkDocs = new ArrayList();
                            }
                            modifiedBookmarkDocs.add(pdfInput);
                        }
                        bookmarkTree = pdfInput.bookmarkTree;
                        if(bookmarkTree != null) {
                            bookmarkTree.owner = this;
                            if(pbmh != null && bookmarkTree != null) {
                                PdfBookmark mergeTarget = new PdfBookmark();
                                pbmh.onBookmarkMerge((PdfDocument)this, mergeTarget);
                                ArrayList children = bookmarkTree.root.childList;
                                for(int n = 0, k = children.size(); n < k; ++n)
                                    mergeTarget.addChild((PdfTreeNode)children.get(n));
                                bookmarkTree.root.childList = new ArrayList();
                                bookmarkTree.root.addChild(mergeTarget);
                            }
                        }
                    } else if(pdfInput.bookmarkTree != null) {
                        shiftBookmarkPages(beforePageCount, (PdfBookmark)
                            pdfInput.bookmarkTree.getRoot().getChild(0));
                        if(modifiedBookmarkDocs == null) {
                            modifiedBookmarkDocs = new ArrayList();
                        }
                        modifiedBookmarkDocs.add(pdfInput);
                        if(pbmh != null) {
                            bookmarkTree.mergeFrom(pdfInput);
                        } else {
                             bookmarkTree.mergeFrom(pdfInput.bookmarkTree);
                        }
                    }
                }
                if(doMergeCatalog) {
                    mergeCatalog(pdfInput);
                }
                if(doMergeAcroForm) {
                    if(pdfInput.catalog != null && pdfInput.catalog.acroFormDict != null) {
                        if(acroFormsToMerge == null) {
                            acroFormsToMerge = new ArrayList();
                        }
                        acroFormsToMerge.add(pdfInput);
                    }
                }
            }
        } catch(ClassCastException e) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
        mergeFlags = 0;
    }

    public void writeText(String text, PdfRect rect, int alignment,
        double rotation, double section, String pageNumbers) throws IOException, PdfException {
        Vector pages = null;
        if((pages = getPages(pageNumbers)) == null || pages.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        int len = pages.size();
        int[] p = new int[len];
        int i = 0;
        PdfPage temp = null;
        for(Iterator iter = pages.iterator(); iter.hasNext(); ++i)
            p[i] = ((Integer)iter.next()).intValue();
        PdfBrush brushTemp = null;
        PdfPen penTemp = null;
        double dblOri = rect.y;
        for(int j = 0, currPage = 1; j < len; ++j) {
            currPage = p[j];
            temp = pageTree.getPage(currPage);
            PdfFont textFont = (defaultFont == null)?
                (defaultFont = PdfFont.create("Arial", 10, 0)): defaultFont;
            rect.y = dblOri;
            if(rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    (double)textFont.getHeight()
                ) >=
                PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    temp.pageHeight - (temp.pageTopMargin + temp.pageCropTop +
                    temp.pageHeaderHeight + temp.pageBottomMargin +
                    temp.pageFooterHeight + temp.pageCropBottom))) {
                // No room left on this page: shift the remaining target pages
                // and continue on a newly inserted page
                for(int fillLoop = j; fillLoop < len; ++fillLoop) {
                    ++p[fillLoop];
                }
                temp = getNewPdfPage(temp);
                rect.y = 0;
                pageTree.insert(currPage + 1, temp);
                currPage += 1;
                currentPage = currPage;
            }
            PdfRect rectTemp = new PdfRect(rect.x, rect.y, rect.width, rect.height);
            rectTemp = temp.updatePageSettings(rectTemp, measurementUnit, true);
            PdfTextFormatter formatter = (PdfTextFormatter)temp.getTextFormatter().clone();
            formatter.setRotation(rotation);
            formatter.setFirstLinePosition(section);
            formatter.setAlignment(alignment);
            penTemp = temp.pen;
            temp.pen = (pen != null)? (PdfPen)pen.clone(): new PdfPen();
            brushTemp = temp.brush;
            temp.brush = (brush != null)? (PdfBrush)brush.clone(): new PdfBrush();
            temp.writeText(text, rectTemp, textFont, formatter, measurementUnit, true);
            temp.brush = brushTemp;
            temp.pen = penTemp;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Data Fields
    //--------------------------------------------------------------------------------------------

	private boolean dirty = false;

	protected int mode = 0;

	private boolean creationDateSet = false;

	boolean compressStreams = true;

	private boolean actionsMerged = false;

	private boolean additionalActionsMerged = false;

	/**
	 * This is the writer to which the document is writing to.
	 */
	protected PdfWriter writer = null;

	/**
	 * This is the reader from which the document is reading from.
	 */
	protected PdfReader reader = null;

	private String defaultPath = "";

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
			PageGeometry page = getPage(((Integer)iterator.next()).intValue());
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
			pageTree = new PageTree(this);

		int pageCount = getPageCount();
		insertPagesFrom(d, PdfFileAttachment.decode(""), getPageCount());

		if((mergeFlags & 2) == 2) {
			loadBookmarks();
			d.loadBookmarks();
			if(bookmarkTree == null) {
				bookmarkTree = d.bookmarkTree;
				if(bookmarkTree != null) {
					bookmarkTree.owner = this;
					shiftBookmarkPages(pageCount, (PdfBookmark)d.bookmarkTree.getRoot().getChild(0));
					if(pbmh != null && bookmarkTree != null) {
						// the merged bookmarks are moved under a bookmark supplied by the handler
						PdfBookmark mergedBookmark = new PdfBookmark();
						pbmh.onBookmarkMerge((PdfDocument)this, mergedBookmark);
						int count = bookmarkTree.root.childList.size();
						for(int j=0; j<count; j++)
							mergedBookmark.addChild((PdfTreeNode)bookmarkTree.root.childList.get(j));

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
			mergeCatalog(d);

		if((mergeFlags & 0x10) == 16 && d.catalog != null && d.catalog.acroFormDict != null) {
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
			writer.skipCompression = true;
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
			PageGeometry page = getPage(((Integer)iterator.next()).intValue());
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

    public synchronized boolean isEncrypted() {
        if (this.encryptDict != null) {
            return true;
        }
        return false;
    }

    // Gives every entry that is still mapped to object number 0 a fresh object number.
    protected void set(Hashtable tbl) {
        if (tbl == null) {
            return;
        }
        ArrayList list = new ArrayList();
        Iterator iterator = tbl.keySet().iterator();
        while (iterator.hasNext()) {
            PdfInteger entry = (PdfInteger) iterator.next();
            if (((PdfInteger) tbl.get(entry)).getInt() == 0) {
                list.add(entry);
            }
        }
        int int_size = list.size();
        for (int idx = 0; idx < int_size; idx++) {
            PdfInteger idx2 = (PdfInteger) list.get(idx);
            tbl.put(idx2, new PdfInteger(this.objectRun));
            this.objectRun++;
        }
    }

    public void writeText(String str, PdfFont f, int alignment, double x, double y, boolean wrap, String pageRange) throws IOException, PdfException {
        Vector documentPages = getPages(pageRange);
        if (documentPages == null || documentPages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        if (f == null) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        int totalPages = documentPages.size();
        int[] arr = new int[totalPages];
        int arrIndex = 0;
        Iterator iterator = documentPages.iterator();
        while (iterator.hasNext()) {
            int i;
            Iterator iterator1 = iterator;
            int page = ((Integer) iterator.next()).intValue();
            arrIndex = (i = arrIndex) + 1;
            arr[i] = page;
            iterator = iterator1;
        }
        int pageNum = 1;
        PdfPen currentPen = null;
        PdfBrush curBrush = null;
        int docPgNum2 = 0;
        while (docPgNum2 < totalPages) {
            int pno = arr[docPgNum2];
            pageNum = pno;
            if (this.pageTree == null) {
                throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            }
            PdfPage page2 = this.pageTree.getPage(pageNum);
            double startY = y;
            if (startY + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, f.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page2.pageHeight - (page2.pageTopMargin + page2.pageCropTop + page2.pageHeaderHeight + page2.pageBottomMargin + page2.pageFooterHeight + page2.pageCropBottom))) {
                // the remaining target pages move back by the page inserted here
                for (int j = docPgNum2; j < totalPages; j++) {
                    int i2 = j;
                    arr[i2] = arr[i2] + 1;
                }
                page2 = getNewPdfPage(page2);
                pageNum++;
                startY = 0.0d;
                this.pageTree.insert(pageNum, page2);
                this.currentPage = pageNum;
            }
            PdfRect cropBox = new PdfRect(x, startY, page2.pageWidth, page2.pageHeight);
            PdfRect rect = page2.updatePageSettings(cropBox, this.measurementUnit, false);
            PdfTextFormatter tf = (PdfTextFormatter) page2.getTextFormatter().clone();
            tf.setWrap(wrap);
            tf.setAlignment(alignment);
            currentPen = page2.pen;
            page2.pen = this.pen != null ? (PdfPen) this.pen.clone() : new PdfPen();
            curBrush = page2.brush;
            page2.brush = this.brush != null ? (PdfBrush) this.brush.clone() : new PdfBrush();
            if (isAutoPaginate()) {
                boolean firstRun = true;
                String text = str;
                int lineCount = 1;
                while (text != "") {
                    page2.writeText(text, rect, f, tf, this.measurementUnit, true);
                    text = page2.wrapText(text, rect, 0.0d, f, this.measurementUnit);
                    if (firstRun) {
                        PdfRect cropBox2 = new PdfRect(x, 0.0d, page2.pageWidth, page2.pageHeight);
                        rect = page2.updatePageSettings(cropBox2, this.measurementUnit, false);
                    }
                    firstRun = false;
                    if (text != "") {
                        for (int j2 = docPgNum2; j2 < totalPages; j2++) {
                            int i3 = j2;
                            arr[i3] = arr[i3] + 1;
                        }
                        lineCount++;
                        page2 = getNewPdfPage(page2);
                        pageNum++;
                        this.pageTree.insert(pageNum, page2);
                        this.currentPage = pageNum;
                    }
                }
            } else {
                page2.writeText(str, rect, f, tf, this.measurementUnit, true);
            }
            docPgNum2++;
            page2.brush = curBrush;
            page2.pen = currentPen;
        }
    }

    public synchronized void drawBezierCurve(double startX, double startY, double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2, double endX, double endY, boolean isFill, boolean isStroke) throws IOException, PdfException {
        if (this.pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawBezierCurve(startX, startY, ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY, isFill, isStroke, Integer.toString(this.currentPage));
    }

    public synchronized void drawBezierCurve(double startX, double startY, double ctrlX, double ctrlY, double endX, double endY, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {
        PdfPen currentPen = null;
        PdfBrush curBrush = null;
        if (this.pageTree == null) {
            addPage(getNewPdfPage());
        }
        Vector documentPages = getPages(pageRange);
        if (documentPages == null || documentPages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        Iterator iterator = documentPages.iterator();
        while (iterator.hasNext()) {
            int pageNum = ((Integer) iterator.next()).intValue();
            PdfPage page = this.pageTree.getPage(pageNum);
            int pageUnit = page.measurementUnit;
            page.measurementUnit = this.measurementUnit;
            currentPen = page.pen;
            page.pen = this.pen != null ? (PdfPen) this.pen.clone() : new PdfPen();
            curBrush = page.brush;
            page.brush = this.brush != null ? (PdfBrush) this.brush.clone() : new PdfBrush();
            PdfPoint start = page.updatePageSettings(new PdfPoint(startX, startY));
            PdfPoint end = page.updatePageSettings(new PdfPoint(endX, endY));
            PdfPoint ctrl = page.updatePageSettings(new PdfPoint(ctrlX, ctrlY));
            double x1 = PdfMeasurement.convertToPdfUnit(this.measurementUnit, (float) start.x);
            double y1 = PdfMeasurement.convertToPdfUnit(this.measurementUnit, (float) start.y);
            double x2 = PdfMeasurement.convertToPdfUnit(this.measurementUnit, (float) end.x);
            double y2 = PdfMeasurement.convertToPdfUnit(this.measurementUnit, (float) end.y);
            double cx = PdfMeasurement.convertToPdfUnit(this.measurementUnit, (float) ctrl.x);
            double cy = PdfMeasurement.convertToPdfUnit(this.measurementUnit, (float) ctrl.y);
            // PDF user space has its origin at the bottom of the page
            y1 = page.pageHeight - y1;
            y2 = page.pageHeight - y2;
            cy = page.pageHeight - cy;
            StringBuffer content = new StringBuffer();
            content.append(page.setPenBrush(isFill, isStroke));
            content.append(new StringBuffer().append(' ').append(PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(y1)).toString());
            content.append(PdfFileAttachment.decodeXorString(""));
            content.append(new StringBuffer().append(' ').append(PdfWriter.formatNumber(cx)).append(' ').append(PdfWriter.formatNumber(cy)).toString());
            content.append(new StringBuffer().append(' ').append(PdfWriter.formatNumber(x2)).append(' ').append(PdfWriter.formatNumber(y2)).toString());
            content.append(PdfGraphicsState.decodeString(""));
            if (isFill && !isStroke) {
                content.append(PdfFileAttachment.decodeXorString(""));
            } else if (!isFill && isStroke) {
                content.append(PdfGraphicsState.decodeString(""));
            } else if (isFill && isStroke) {
                content.append(PdfFileAttachment.decodeXorString(""));
            }
            if (page.contentStream == null) {
                page.contentStream = new PdfByteOutputStream();
            }
            page.contentStream.write(content.toString().getBytes());
            page.currentX = x2;
            page.currentY = y2;
            page.measurementUnit = pageUnit;
            page.brush = curBrush;
            page.pen = currentPen;
        }
    }

    public synchronized void setEncryptor(PdfEncryption encrypto) throws PdfException {
        if (encrypto == null) {
            if (this.mode == 2 && !this.isOwner) {
                throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
            }
            this.encrypto = null;
            this.encryptDict = null;
            this.encrypted = false;
            return;
        }
        this.encrypto = encrypto;
        setEncrypt(this.encrypto, true);
        this.encrypted = true;
    }

    public synchronized String getInputFileName() {
        if (isLoaded()) {
            return this.reader.getInputFileName();
        }
        return null;
    }

    private Date parseDate(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        String tempStr = str.substring(2);
        StringBuffer buff = new StringBuffer();
        if (tempStr.indexOf("") != -1) {
            int iprev = -1;
            int i = 0;
            while (true) {
                int i2 = i;
                int cquote = tempStr.indexOf("", i2);
                if (cquote == -1 || cquote < i2) {
                    break;
                }
                buff.append(tempStr.substring(i2, cquote));
                i = cquote + 1;
            }
        } else {
            buff = buff.append(tempStr.toString());
        }
        if (buff.indexOf(PdfFileAttachment.decodeXorString("")) != -1) {
            String replaced = buff.toString().replace('Z', '+');
            buff.delete(0, buff.length());
            buff.append(replaced.toString());
        } else if (buff.indexOf(PdfGraphicsState.decodeString("")) == -1 && buff.indexOf(PdfFileAttachment.decodeXorString("")) == -1) {
            buff.append(PdfGraphicsState.decodeString(""));
        }
        if (buff.toString().endsWith(PdfFileAttachment.decodeXorString(""))) {
            buff.append(PdfDateUtil.currentDateString());
        }
        try {
            return PdfDateUtil.parseDate(buff.toString());
        } catch (ParseException parseException) {
            return null;
        }
    }

    public synchronized boolean isOpenAfterSave() {
        return this.dirty;
    }

    public synchronized void setPenDashLength(double length) {
        if (this.pen == null) {
            this.pen = new PdfPen();
        }
        this.pen.dashLength = length;
    }

    public void close() throws IOException, PdfException {
        if (this.writer != null) {
            this.writer.dispose();
        }
        if (this.reader != null) {
            this.reader.dispose();
        }
        resetOnClose();
    }

    public void drawImage(PdfImage img, double x, double y, double rotation, String pageRange) throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        double width = img.scaledWidth <= 0.0d ? PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, img.width) : img.scaledWidth;
        double height = img.scaledHeight <= 0.0d ? PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, img.height) : img.scaledHeight;
        drawImage(img, x, y, width, height, pageRange, rotation, false);
    }

    public void writeText(String str, PdfFont f, boolean wrap, String pageRange) throws PdfException, IOException {
        Vector documentPages = getPages(pageRange);
        if (documentPages == null || documentPages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        if (f == null) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        int totalPages = documentPages.size();
        int[] intArrPageNos = new int[totalPages];
        int indexCounter = 0;
        Iterator iterator = documentPages.iterator();
        while (iterator.hasNext()) {
            int i;
            Iterator iterator1 = iterator;
            int page = ((Integer) iterator.next()).intValue();
            indexCounter = (i = indexCounter) + 1;
            intArrPageNos[i] = page;
            iterator = iterator1;
        }
        int docPgNum = 1;
        double startX = 0.0d;
        PdfPen currentPen = null;
        PdfBrush curBrush = null;
        int docPgNum2 = 0;
        while (docPgNum2 < totalPages) {
            int docPgNum3 = intArrPageNos[docPgNum2];
            docPgNum = docPgNum3;
            PdfPage page = this.pageTree.getPage(docPgNum);
            double startY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosY);
            startX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
            PdfTextFormatter tf = (PdfTextFormatter) page.getTextFormatter().clone();
            double y = startY;
            while (y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, f.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                for (int j = docPgNum2; j < totalPages; j++) {
                    int i = j;
                    intArrPageNos[i] = intArrPageNos[i] + 1;
                }
                page = getNewPdfPage(page);
                startY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosY);
                startX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
                this.pageTree.insert(docPgNum + 1, page);
                docPgNum++;
                this.currentPage = docPgNum;
                y = startY;
                tf.setFirstLinePosition(startX);
            }
            PdfRect cropBox = new PdfRect(0.0d, startY, page.pageWidth, page.pageHeight);
            PdfRect rect = page.updatePageSettings(cropBox, this.measurementUnit, false);
            tf.setFirstLinePosition(startX);
            tf.setWrap(wrap);
            currentPen = page.pen;
            page.pen = this.pen != null ? (PdfPen) this.pen.clone() : new PdfPen();
            curBrush = page.brush;
            page.brush = this.brush != null ? (PdfBrush) this.brush.clone() : new PdfBrush();
            if (isAutoPaginate()) {
                boolean firstRun = true;
                String text = str;
                int lineCount = 1;
                while (text != "") {
                    page.moveCursor = true;
                    page.writeText(text, rect, f, tf, this.measurementUnit, true);
                    page.moveCursor = false;
                    double offset = PdfMeasurement.convertToPdfUnit(this.measurementUnit, startX);
                    text = page.wrapText(text, rect, offset, f, this.measurementUnit);
                    if (firstRun) {
                        PdfRect cropBox2 = new PdfRect(0.0d, 0.0d, page.pageWidth, page.pageHeight);
                        rect = page.updatePageSettings(cropBox2, this.measurementUnit, false);
                    }
                    firstRun = false;
                    if (text != "") {
                        for (int j2 = docPgNum2; j2 < totalPages; j2++) {
                            int i2 = j2;
                            intArrPageNos[i2] = intArrPageNos[i2] + 1;
                        }
                        lineCount++;
                        page = getNewPdfPage(page);
                        docPgNum++;
                        this.pageTree.insert(docPgNum, page);
                        this.currentPage = docPgNum;
                        startX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
                        tf.setFirstLinePosition(0.0d);
                    }
                }
            } else {
                page.moveCursor = true;
                page.writeText(str, rect, f, tf, this.measurementUnit, true);
                page.moveCursor = false;
            }
            docPgNum2++;
            page.brush = curBrush;
            page.pen = currentPen;
        }
    }

    public synchronized PdfWriter getWriter() {
        return this.writer;
    }

    protected void writeDigitalSignature() throws IOException, PdfException {
    }

    public synchronized Color getPenColor() {
        if (this.pen == null) {
            this.pen = new PdfPen();
        }
        return this.pen.strokeColor;
    }

    public void drawImage(PdfImage img, double x, double y, double width, double height, String pageRange) throws IOException, PdfException {
        drawImage(img, x, y, width, height, pageRange, img.rotation, false);
    }

    protected void writeImages() throws IOException, PdfException {
        Set<PdfObject> xObjMapKeySet = (Set<PdfObject>) this.xObjMap.keySet();
        for (PdfObject objName : xObjMapKeySet) {
            PdfObject obj = (PdfObject) this.xObjMap.get(objName);
            if (obj instanceof PdfImage) {
                PdfImage img = (PdfImage) obj;
                if (img.smask != null) {
                    PdfStream smask = img.smask;
                    int offsetPointer = smask.getObjectNumber();
                    PdfIndirectReference ref = new PdfIndirectReference(offsetPointer, 0);
                    img.streamDict.entries.put(new PdfName(PdfGraphicsState.decodeString("")), ref);
                    this.offset[offsetPointer] = this.bytesWritten;
                    this.decompressedDocs = PdfFilter.encode(smask, this.decompressedDocs, this.compressStreams, this.compressionLevel);
                    this.bytesWritten += this.writer.writeIndirectObject(smask);
                }
                PdfObject colorSpace = img.colorSpace;
                if (colorSpace instanceof PdfArray) {
                    List arrColorSpace = ((PdfArray) colorSpace).getList();
                    PdfStream colorLookUpTable = (PdfStream) arrColorSpace.get(3);
                    int offsetPointer2 = colorLookUpTable.getObjectNumber();
                    PdfIndirectReference ref2 = new PdfIndirectReference(offsetPointer2, 0);
                    arrColorSpace.set(3, ref2);
                    this.offset[offsetPointer2] = this.bytesWritten;
                    this.decompressedDocs = PdfFilter.encode(colorLookUpTable, this.decompressedDocs, this.compressStreams, this.compressionLevel);
                    this.bytesWritten += this.writer.writeIndirectObject(colorLookUpTable);
                }
                int offsetPointer3 = img.getObjectNumber();
                this.offset[offsetPointer3] = this.bytesWritten;
                if (!(obj instanceof PdfXObjectImage)) {
                    PdfImage img2 = (PdfImage) obj;
                    this.decompressedDocs = PdfFilter.encode(img2, this.decompressedDocs, this.compressStreams, this.compressionLevel);
                }
                int objectLength = this.writer.writeIndirectObject(obj);
                this.bytesWritten += objectLength;
            }
        }
    }

    public synchronized String getVersion() {
        return this.version;
    }

    public void deletePages(String pageRange) throws PdfException {
        Vector documentPages = getPageObjects(pageRange);
        if (documentPages == null) {
            return;
        }
        int l = 0;
        int pageCount = documentPages.size();
        for (int i = l; i < pageCount; i = l) {
            PdfPage currentPage = (PdfPage) documentPages.get(l);
            currentPage.deleted = true;
            this.pageTree.refreshCount();
            PdfDict pageDict = currentPage.dict;
            l++;
            addToObjMaps(this, pageDict.objNumber, -1);
        }
    }

    public void writeText(String str, PdfFont f, PdfRect rectangle, double rotation, double firstLinePosition, String pageRange) throws IOException, PdfException {
        writeText(str, f, rectangle, rotation, firstLinePosition, pageRange, 34);
    }

    public synchronized boolean isPrintAfterSave() {
        return this.printAfterSave;
    }

    public synchronized void addPageBreak() throws PdfException, IOException {
        if (this.pageTree == null || this.pageTree.getPageCount() == 0) {
            PdfPage page = getNewPdfPage();
            add(page, true);
            page = getNewPdfPage();
            add(page, true);
            return;
        }
        if (this.currentPage + 1 <= this.pageTree.getPageCount()) {
            this.currentPage++;
        } else if (this.currentPage <= this.pageTree.getPageCount()) {
            PdfPage page2 = this.pageTree.getPage(this.currentPage);
            if (page2 != null) {
                PdfPage page3 = getNewPdfPage(page2);
                add(page3, true);
            } else {
                PdfPage page4 = getNewPdfPage();
                add(page4, true);
            }
        } else {
            PdfPage page5 = getNewPdfPage();
            add(page5, true);
        }
    }

    private boolean documentModified;

    private String keywords;

    private int pageReadCount;

    /**
     * Adds a bookmark pointing to the given page under the given parent
     * bookmark, or under the root of the bookmark tree if the parent is null.
     *
     * @return the new bookmark, or <code>null</code> if the page does not exist
     */
    public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, int pageNo, double pos, int fit)
            throws PdfException, IOException {
        if (pageTree != null && pageNo <= pageTree.getPageCount() && pageNo > 0) {
            if (bookmarkTree == null) {
                ensureBookmarkTree();
            }
            if (parent == null) {
                parent = (PdfBookmark) bookmarkTree.root;
            }
            PdfBookmark bookmark = new PdfBookmark(title, pageNo);
            ArrayList destination = new ArrayList();
            switch (fit) {
                case 0:
                    destination.add(new PdfName(""));
                    break;
                case 1:
                    destination.add(new PdfName(""));
                    break;
                case 2:
                    destination.add(new PdfName(""));
                    break;
                case 3:
                    destination.add(new PdfName(""));
                    break;
                default:
                    throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            }
            destination.add(new PdfFloat((float) pos));
            HashMap actionMap = new HashMap();
            actionMap.put(new PdfName(""), new PdfName(""));
            actionMap.put(new PdfName(""), new PdfName(""));
            actionMap.put(new PdfName(""), new PdfArray(destination));
            bookmark.addToActionList(new PdfDict(actionMap));
            parent.addChild(bookmark);
            return bookmark;
        }
        return null;
    }

    public void writeText(String str, int alignment) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeText(str, alignment, Integer.toString(currentPage));
    }

    public synchronized void addAction(int actionType, int pageNum, float x, float y, float zoomPercentage)
            throws IOException, PdfException {
        if (actionType == 1) {
            PdfGotoAction action = new PdfGotoAction(pageNum, x, y, zoomPercentage);
            if (newOpenActionList == null) {
                newOpenActionList = new ArrayList();
            }
            newOpenActionList.add(action);
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
    }

    public void writeText(String str, PdfFont f, PdfRect rectangle, double rotation, double firstLinePosition,
            String pageRange, int positionOfRotation) throws IOException, PdfException {
        int pageNo = 1;
        Vector pages;
        if ((pages = getPages(pageRange)) == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        if (f == null) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
        int pageCount = pages.size();
        int[] pageNumbers = new int[pageCount];
        int index = 0;
        Iterator it = pages.iterator();
        while (it.hasNext()) {
            pageNumbers[index++] = ((Integer) it.next()).intValue();
        }
        PdfPen oldPen;
        PdfBrush oldBrush;
        double startY = rectangle.y;
        for (int i = 0; i < pageCount; i++) {
            pageNo = pageNumbers[i];
            PdfPage page = pageTree.getPage(pageNo);
            rectangle.y = startY;
            // no room left for a line of text: continue on a new page inserted after this one
            if (rectangle.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())
                    >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
                    + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                for (int j = i; j < pageCount; j++) {
                    pageNumbers[j]++;
                }
                page = getNewPdfPage(page);
                rectangle.y = 0.0;
                pageTree.insert(pageNo + 1, page);
                currentPage = pageNo++ + 1;
            }
            PdfRect pageRect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            pageRect = page.updatePageSettings(pageRect, measurementUnit, true);
            PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone();
            formatter.setFirstLinePosition(firstLinePosition);
            formatter.setRotation(rotation);
            formatter.setPositionOfRotation(positionOfRotation);
            oldPen = page.pen;
            page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
            page.writeText(str, pageRect, f, formatter, measurementUnit, true);
            page.brush = oldBrush;
            page.pen = oldPen;
        }
    }

    public void setKeywords(String s) {
        if (s == null) {
            s = "";
        }
        keywords = s;
        infoDict.getMap().put(new PdfName(""), new PdfTextString(keywords, true));
    }

    public Date getCreationDate() {
        Object value;
        if ((value = infoDict.getMap().get(new PdfName(""))) == null) {
            return null;
        }
        String dateString = ((PdfString) value).getString();
        return parseDate(dateString);
    }

    public synchronized void merge(PdfDocument d, int mergeOptions) throws IOException, PdfException {
        if (mergeOptions >= 1 && mergeOptions <= 31) {
            mergeFlags = mergeOptions;
            merge(d);
            return;
        }
        throw new PdfException(new StringBuffer()
                .insert(0, PdfMessages.getString(PdfGraphicsState.decodeString("")))
                .append(31).toString());
    }

    private void notifyLoadHandlers() throws PdfException, IOException {

        if(pdfDocumentChangeHandlerList != null) {
	        int i = 0;
	        int size = pdfDocumentChangeHandlerList.size();
	        while(i < size) {
	            PdfDocumentChangeHandler pdfDocumentChangeHandler =
	                (PdfDocumentChangeHandler)pdfDocumentChangeHandlerList.get(i);
	            if(pdfDocumentChangeHandler != null)
	                pdfDocumentChangeHandler.onLoad();
	            i++;
	        }
        }
    }

    public void writeText(String str, boolean wrap) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeText(str, wrap, Integer.toString(currentPage));
    }

    /**
     * Lets the form field rename handler rename the given field.
     */
    protected void invokeRenameField(PdfObject field) throws PdfException {
        try {
            if (!(field instanceof PdfDict)) {
                return;
            }
            PdfDict dict = (PdfDict) field;
            PdfString name;
            if (formFieldRenameHandler == null || !dict.map.containsKey(new PdfName(""))
                    || (name = (PdfString) dict.getValue(new PdfName(""))) == null) {
                return;
            }
            String oldName = name.getString();
            boolean[] renamed = {false};
            StringBuffer newName = new StringBuffer();
            formFieldRenameHandler.onRenameField((PdfDocument) this, oldName, newName, renamed);
            if (!renamed[0]) {
                return;
            }
            dict.map.put(new PdfName(""), new PdfString(newName.toString()));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
    }

    public void drawImage(String path, PdfRect rect, double rotation) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawImage(path, rect, rotation, Integer.toString(currentPage));
    }

    public void drawCircle(double x, double y, double radius, boolean isFill, boolean isStroke)
            throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawCircle(x, y, radius, isFill, isStroke, Integer.toString(currentPage));
    }

    /**
     * Loads an existing PDF document from a file.
     */
    public synchronized void load(File inFile) throws IOException, PdfException {
        PdfReader pdfReader = PdfReader.fileReader(inFile);
        initFromReader(pdfReader);
        notifyLoadHandlers();
    }

    public synchronized void drawRoundRect(double x, double y, double width, double height, double arcWidth,
            double arcHeight, boolean isFill, boolean isStroke) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawRoundRect(x, y, width, height, arcWidth, arcHeight, isFill, isStroke, Integer.toString(currentPage));
    }

    public void drawImage(String path, double x, double y, double width, double height, String pageRange)
            throws IOException, PdfException {
        if (path != null && !path.equals("")) {
            PdfImage image = PdfImage.create(path);
            drawImage(image, x, y, width, height, pageRange, image.rotation, false);
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
    }

    public void writeText(String str, double x, double y, boolean wrap) throws PdfException, IOException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeText(str, x, y, wrap, Integer.toString(currentPage));
    }

    public synchronized void addHeaderText(String text, PdfFont font, int position, boolean underlay, String pageRange)
            throws IOException, PdfException {
        Vector pages;
        if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
            Iterator it = pages.iterator();
            while (it.hasNext()) {
                PageGeometry page = getPage((Integer) it.next());
                int oldMeasurementUnit = page.measurementUnit;
                page.measurementUnit = measurementUnit;
                PdfPen oldPen = page.pen;
                PdfBrush oldBrush = page.brush;
                page.pen = pen;
                page.brush = brush;
                if (page.pageHeaderHeight != 0.0) {
                    page.addHeaderText(text, font, position, underlay);
                }
                page.measurementUnit = oldMeasurementUnit;
                page.pen = oldPen;
                page.brush = oldBrush;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
    }

    public void writeText(String str, PdfPoint pt, double rotation) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeText(str, pt.x, pt.y, rotation, Integer.toString(currentPage));
    }

    public void drawImage(String path, PdfPoint pt, String pageRange) throws IOException, PdfException {
        drawImage(path, pt.x, pt.y, pageRange);
    }

    public synchronized void addFooterImage(PdfImage img, int position, boolean underlay, String pageRange)
            throws IOException, PdfException {
        Vector pages;
        if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
            Iterator it = pages.iterator();
            while (it.hasNext()) {
                PageGeometry page = getPage((Integer) it.next());
                int oldMeasurementUnit = page.measurementUnit;
                page.measurementUnit = measurementUnit;
                if (page.pageFooterHeight != 0.0) {
                    page.addFooterImage(img, position, underlay);
                }
                page.measurementUnit = oldMeasurementUnit;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
    }

    protected void readNames() throws IOException, PdfException {
        if(mode != 2)
            return;
        
        PdfObject namesRef;
        PdfObject namesDict;

        PdfName key = new PdfName("");
        if((namesRef = catalog.getDict().getValue(key)) == null
        			|| namesRef instanceof PdfNull)
			return;
        	
        // read the names Dict
        if((namesDict = reader.resolve(namesRef)) instanceof PdfDict)
        {
        	PdfObject destsRef;
            if((destsRef = ((PdfDict) namesDict).getValue(new PdfName("")))
            			!= null)
            {
            	readNamedDestinations(destsRef);
            }
        }
        else
        	throw new PdfBadFileException(PdfMessages.getString(
				 PdfFileAttachment.decodeString("")));
    }

    /**
     * Draws a stroked, unfilled rectangle on the given pages.
     *
     * @param x        x-coordinate
     * @param y        y-coordinate
     * @param width    rectangle width
     * @param height   rectangle height
     * @param pageRange    Integers or Range of integers denoting the pages to add new rectangle
     */
    public void drawRect(double x, double y, double width, double height, String pageRange)
                    throws IOException, PdfException {
        drawRect(x, y, width, height, false, true, pageRange);
    }

    /**
     * Sets the font to use for drawing.
     *
     * @param f font to use
     *
     * @throws PdfException  if the font is null
     */
    public void setFont(PdfFont f) throws PdfException {
        if(f == null)
            throw new PdfException(PdfMessages.getString( PdfGraphicsState.decodeString("")));
        defaultFont = f;
    }

    /**
     * Draws a line whose end points are the given 2 points.
     *
     * @param startPt   line start point
     * @param endPt     line end point
     * @param pageRange Integers or Range of integers denoting the pages to add new line
     */
    public void drawLine(PdfPoint startPt, PdfPoint endPt, String pageRange)
                    throws IOException, PdfException {
        drawLine(startPt.getX(), startPt.getY(), endPt.getX(), endPt.getY(), pageRange);
    }

    /**
     * Loads an existing PDF document from a stream.
     *
     * @param is PDF input stream object
     */
    public synchronized void load(InputStream is) throws IOException, PdfException {
        PdfReader pdfReader = PdfReader.fileStreamReader(is);
        initFromReader(pdfReader);
        notifyLoadHandlers();
    }

    protected void writeAction() throws IOException {
        if (actionList != null) {
            int size = actionList.size();
            for (int i = 0; i < size; i++) {
                PdfDict dict = (PdfDict) actionList.get(i);
                offset[dict.getObjectNumber()] = bytesWritten;
                bytesWritten += (long) writer.writeIndirectObject(dict);
            }
        }
        if (addnDict != null) {
            offset[addnDict.getObjectNumber()] = bytesWritten;
            bytesWritten += (long) writer.writeIndirectObject(addnDict);
        }
    }

    /**
     * Applies the header, footer and margin values returned by the page read
     * handler to the page; the seventh value is their measurement unit.
     */
    protected void invokePageReadHandler(PageGeometry page) {
        double[] settings = onPageReadHandler.onPageRead((PdfDocument) this, ++pageReadCount,
                page.pageWidth, page.pageHeight);
        int unit = (int) settings[6];
        page.pageHeaderHeight = PdfMeasurement.convertToPdfUnit(unit, settings[0]);
        page.pageFooterHeight = PdfMeasurement.convertToPdfUnit(unit, settings[1]);
        page.pageLeftMargin = PdfMeasurement.convertToPdfUnit(unit, settings[2]);
        page.pageTopMargin = PdfMeasurement.convertToPdfUnit(unit, settings[3]);
        page.pageRightMargin = PdfMeasurement.convertToPdfUnit(unit, settings[4]);
        page.pageBottomMargin = PdfMeasurement.convertToPdfUnit(unit, settings[5]);
    }

    public synchronized void setBrushColor(Color c) {
        if (brush == null) {
            brush = new PdfBrush();
        }
        brush.fillColor = c;
    }

    public void drawImage(String path, double x, double y, String pageRange) throws IOException, PdfException {
        if (path != null && !path.equals("")) {
            PdfImage image = PdfImage.create(path);
            double width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width);
            double height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height);
            drawImage(image, x, y, width, height, pageRange, image.rotation, false);
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
    }

    protected synchronized void setObjects() throws IOException, PdfException {
        versionId = Integer.parseInt(version.substring(version.indexOf(VERSION_1_4.charAt(1)) + 1,
                version.length()));
        if (pageTree != null) {
            setPageTree();
            setProcSet();
        }
        setObjMaps();
        PdfBookmark rootBookmark = bookmarkTree != null ? (PdfBookmark) bookmarkTree.getRoot() : null;
        // a bookmark tree without any bookmark is not written
        if (rootBookmark != null && rootBookmark.getChildList().size() == 0) {
            bookmarkTree = null;
        }
        if (bookmarkTree != null) {
            setBookmarks();
        } else if (mode == 2 && !isBookmarksRead) {
            PdfName name = new PdfName("");
            updateIndirectRefs(this, catalog.getDict().getValue(name), true);
        }
        if (addnDict != null) {
            setAddnAction();
        }
        setCatalog();
        setMode();
        setLayout();
        setDocInfo();
        if (encryptDict != null) {
            setEncryptDict();
        }
        if (versionId > 4) {
            crossRefStream = new XRefStream();
        }
    }

    public PdfStdDocument(PdfReader reader) throws IOException, PdfException {
        creationDateSet = false;
        closed = false;
        compressStreams = true;
        writer = null;
        this.reader = null;
        mode = 0;
        actionsMerged = false;
        additionalActionsMerged = false;
        defaultPath = "";
        if (reader == null) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
        if (mode == 1) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        initFromReader(reader);
    }

    public synchronized void drawArc(PdfRect rect, double startAngle, double arcAngle) throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawArc(rect, startAngle, arcAngle, Integer.toString(currentPage));
    }

    public synchronized void drawEllipse(double x1, double y1, double x2, double y2, boolean isFill, boolean isStroke)
            throws IOException, PdfException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawEllipse(x1, y1, x2, y2, isFill, isStroke, Integer.toString(currentPage));
    }

    public synchronized void addFooterText(String text, PdfFont font, PdfRect rect, int alignment,
            int firstLinePosition, int position, boolean underlay, String pageRange) throws IOException, PdfException {
        if (rect == null) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
        Vector pages;
        if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
            Iterator it = pages.iterator();
            while (it.hasNext()) {
                PageGeometry page = getPage((Integer) it.next());
                int oldMeasurementUnit = page.measurementUnit;
                page.measurementUnit = measurementUnit;
                PdfPen oldPen = page.pen;
                PdfBrush oldBrush = page.brush;
                page.pen = pen;
                page.brush = brush;
                if (page.pageFooterHeight != 0.0) {
                    page.addFooterText(text, font, rect, alignment, firstLinePosition, position, underlay);
                }
                page.measurementUnit = oldMeasurementUnit;
                page.pen = oldPen;
                page.brush = oldBrush;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
    }

    private String author;



    public void writeText(String inString, double x, double y, int alignment, String pageNumbers) throws PdfException, IOException{

        // Get the pages on which text will be written
        Vector accessiblePages = getPages(pageNumbers);

        // Throw if pages for writing were not found
        if(accessiblePages == null || accessiblePages.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));

        // Copy the pages from Vector into local array
        int arrSize = accessiblePages.size();
        int[] pageArr = new int[arrSize];
        int j = 0;
        for (Iterator i = accessiblePages.iterator(); i.hasNext();)
            pageArr[j++] = ((Integer) i.next()).intValue();

        // Temporary variables
        PdfPage pdfPage;
        int currentPage = 1;
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;
        double tempYPosition;

        // Draw the text on each page specified
        for(int i = 0; i < arrSize; i++){

            j = i;

            // Get the page to write the text
            currentPage = pageArr[i];
            if(pageTree == null)
                throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            pdfPage = pageTree.getPage(currentPage);

            // If no font is set, default will be taken
            PdfFont textFont = defaultFont;
            if(textFont == null){
                defaultFont = PdfFont.create("Arial", 10, 0);
                textFont = defaultFont;
            }

            // Initialize the temporary 'y'-position with the given 'y'-position
            tempYPosition = y;
            // If the 'y'-position + text height goes beyond available height, then create a page
            if(y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, textFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(
                    measurementUnit, (pdfPage.pageHeight - (pdfPage.pageTopMargin + pdfPage.pageCropTop + pdfPage.pageHeaderHeight +
                    + pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))){

                // Update the array of pages to reflect the new page
                for (j = i; j < arrSize; j++)
                    pageArr[j]++;

                pdfPage = getNewPdfPage(pdfPage);
                tempYPosition = 0;
                pageTree.insert(currentPage + 1, pdfPage);
                this.currentPage = ++currentPage;
            }

            // Reset the values of 'pdfRect' to given coordinates
            PdfRect pdfRect = new PdfRect(x, tempYPosition, pdfPage.pageWidth, pdfPage.pageHeight);

            // Change the coordinates of 'pdfRect' to reflect the PDF coordinate system
            pdfRect = pdfPage.updatePageSettings(pdfRect, measurementUnit, false);

            // Set the alignment
            PdfTextFormatter alignmentFormatter = (PdfTextFormatter)pdfPage.getTextFormatter().clone();
            alignmentFormatter.setAlignment(alignment);

            // Save the pen and brush of the pages before setting new pen and brush onto them
            tempPen = pdfPage.pen;
            pdfPage.pen=(pen != null ? (PdfPen)pen.clone() : new PdfPen());
            tempBrush = pdfPage.brush;
            pdfPage.brush=(brush != null ? (PdfBrush)brush.clone() : new PdfBrush());

            // If auto-paginate is ON, create new pages for the text overflow part
            if(this.isAutoPaginate()){
                String overFlowPart = inString;
                boolean firstOverFlow = true;
                // Write the text and wrap overflow text onto a new page
                while(overFlowPart != ""){
                    pdfPage.writeText(overFlowPart, pdfRect, textFont, alignmentFormatter, measurementUnit, true);

                    overFlowPart = pdfPage.wrapText(overFlowPart, pdfRect, 0, textFont, measurementUnit);

                    // From next page onwards, position in pdfRect has to be set to 0,0
                    if(firstOverFlow){
                        pdfRect = new PdfRect(x, 0, pdfPage.pageWidth, pdfPage.pageHeight);

                        // Change the coordinates of 'pdfRect' to reflect the PDF coordinate system
                        pdfRect = pdfPage.updatePageSettings(pdfRect, measurementUnit, false);
                    }
                    firstOverFlow = false;

                    // If there is an overflow text, then create a new page and its settings
                    if(overFlowPart != ""){
                        // Update the array of pages to reflect the new page
                        for (j = i; j < arrSize; j++)
                            pageArr[j]++;

                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(currentPage + 1, pdfPage);
                        this.currentPage = ++currentPage;
                    }
                }
            } else
                // Write the text on the page. If auto-paginate flag is off, then clip the text outside the page
                pdfPage.writeText(inString, pdfRect, textFont, alignmentFormatter, measurementUnit, true);

            pdfPage.pen = tempPen;
            pdfPage.brush = tempBrush;

        }
    }

    public void drawImage(String path, PdfPoint pt, double rotation,  String pageRange) throws IOException, PdfException {
        this.drawImage(path, pt.x, pt.y, rotation, pageRange);
    }

    public synchronized int getPageCount() {

        if (pageTree == null)
            return 0;

        return pageTree.getPageCount();
    }

    public String getKeywords() {

        Object obj = infoDict.getMap().get(new PdfName("Keywords"));

        return obj == null ? "" : obj instanceof PdfTextString ? ((PdfTextString) obj).getString()
                                                               : ((PdfString) obj).getString();
    }

    public void writeText(String inString, PdfFont textFont, PdfRect pdfRect, String pageNumbers) throws PdfException, IOException{
        // Get the pages on which text will be written
        Vector accessiblePages = getPages(pageNumbers);

        // Throw if pages for writing were not found
        if(accessiblePages == null || accessiblePages.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));

        // Check for un-initialized font
        if(textFont == null)
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));

        // Copy the pages from Vector into local array
        int arrSize = accessiblePages.size();
        int[] pageArr = new int[arrSize];
        int j = 0;
        for (Iterator i = accessiblePages.iterator(); i.hasNext();)
            pageArr[j++] = ((Integer) i.next()).intValue();

        // Temporary variables
        PdfPage pdfPage;
        int currentPage = 1;
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;
        double yPosition = pdfRect.y; // The yPos into pdfRect should not be reset

        // Draw the text on each page specified
        for(int i = 0; i < arrSize; i++){

            j = i;

            // Get the page to write the text
            currentPage = pageArr[i];
            pdfPage = pageTree.getPage(currentPage);

            pdfRect.y = yPosition;

            // If the 'y'-position + text height goes beyond available height, then create a page
            if(pdfRect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, textFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(
                    measurementUnit, (pdfPage.pageHeight - (pdfPage.pageTopMargin + pdfPage.pageCropTop + pdfPage.pageHeaderHeight +
                    + pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))){

                // Update the array of pages to reflect the new page
                for (j = i; j < arrSize; j++)
                    pageArr[j]++;

                pdfPage = getNewPdfPage(pdfPage);
                pdfRect.y = 0;
                pageTree.insert(currentPage + 1, pdfPage);
                this.currentPage = ++currentPage;
            }

            // Reset the values of 'pdfRect' to given coordinates
            PdfRect newPdfRect = new PdfRect(pdfRect.x, pdfRect.y, pdfRect.width, pdfRect.height);

            // Change the coordinates of 'pdfRect' to reflect the PDF coordinate system
            newPdfRect = pdfPage.updatePageSettings(newPdfRect, measurementUnit, true);

            // Copy the page's text formatter
            PdfTextFormatter textFormatter = (PdfTextFormatter)pdfPage.getTextFormatter().clone();

            // Save the pen and brush of the pages before setting new pen and brush onto them
            tempPen = pdfPage.pen;
            pdfPage.pen=(pen != null ? (PdfPen)pen.clone() : new PdfPen());
            tempBrush = pdfPage.brush;
            pdfPage.brush=(brush != null ? (PdfBrush)brush.clone() : new PdfBrush());

            // If auto-paginate is ON, create new pages for the text overflow part
            if(this.isAutoPaginate()){
                String overFlowPart = inString;
                boolean firstOverFlow = true;
                // Write the text and wrap overflow text onto a new page
                while(overFlowPart != ""){
                    pdfPage.writeText(overFlowPart, newPdfRect, textFont, textFormatter, measurementUnit, true);

                    overFlowPart = pdfPage.wrapText(overFlowPart, newPdfRect, textFormatter.getFirstLinePosition(), textFont, measurementUnit);

                    if(firstOverFlow)
                        textFormatter.setFirstLinePosition(0.00);
                    firstOverFlow = false; //After first, rest of the overflowed parts must start from left margin

                    // If there is an overflow text, then create a new page and its settings
                    if(overFlowPart != ""){
                        // Update the array of pages to reflect the new page
                        for (j = i; j < arrSize; j++)
                            pageArr[j]++;

                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(currentPage + 1, pdfPage);
                        this.currentPage = ++currentPage;
                    }
                }
            } else
                // Write the text on the page. If auto-paginate flag is off, then clip the text outside the page
                pdfPage.writeText(inString, newPdfRect, textFont, textFormatter, measurementUnit, true);

            pdfPage.pen = tempPen;
            pdfPage.brush = tempBrush;

        }
    }

    protected void writeObjectStreams() throws IOException, PdfException {

        if (outlineStream != null) {
            decompressedDocs = PdfFilter.encode(outlineStream.stream, decompressedDocs,
                    compressStreams, compressionLevel);
            int objectNum = outlineStream.stream.getObjectNumber();
            offset[objectNum] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(outlineStream.stream);
        }

        if (fontStream != null) {
            decompressedDocs = PdfFilter.encode(fontStream.stream, decompressedDocs,
                    compressStreams, compressionLevel);
            int objectNum = fontStream.stream.getObjectNumber();
            offset[objectNum] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(fontStream.stream);
        }
    }

    private static boolean prefixEquals(byte[] bytesA, byte[] bytesB, int prefixLen) {

        for (int i = 0; i < prefixLen; i++) {
            if (bytesA[i] != bytesB[i])
                return false;
        }
        return true;
    }

    // Catalog entries for version, page mode, page layout and AcroForm become
    // document settings; other entries that are not reserved are kept in the catalog
    protected void parseCatalog() throws IOException, PdfException {

        if (mode != 2 || catalog == null)
            return;

        Map catalogMap = catalog.getDict().getMap();
        for (Iterator itCat = catalogMap.keySet().iterator(); itCat.hasNext();) {

            PdfName objName = (PdfName) itCat.next();

            PdfObject objRef = (PdfObject) catalogMap.get(objName);

            PdfObject object;
            try {
                object = reader.resolve(objRef);
            } catch (PdfException pe) {
                // Metadata is resolved again without the resolve guard
                if (pe.getMessage().indexOf(PdfFileAttachment.decodeString("")) != -1 && objName.getString().equals("Metadata")) {

                    PdfObject resolveGuard = reader.resolveGuard;
                    reader.resolveGuard = null;

                    object = reader.resolve(objRef);

                    reader.resolveGuard = resolveGuard;
                } else
                    throw pe;
            }

            if (PdfNull.isNull(object))
                continue;

            String objNameStr = objName.getString();
            switch (PdfKeyCodes.lookup(objNameStr)) {

                // Version: the catalog's version name replaces the header's
                case 46:
                    version = ((PdfName) reader.resolve(object)).getString();
                    break;

                // Page mode
                case 47:
                    {
                        switch (PdfKeyCodes.lookup(((PdfName) reader.resolve(object)).getString())) {

                            case 56:
                                pageModeValue = 1;
                                break;

                            case 57:
                                pageModeValue = 2;
                                break;

                            case 58:
                                pageModeValue = 3;
                                break;

                            case 59:
                                pageModeValue = 4;
                                break;

                            case 60:
                                pageModeValue = 5;
                                break;

                            default:
                                pageModeValue = 0;
                                break;
                        }
                    }
                    break;

                // Page layout
                case 48:
                    {
                        switch (PdfKeyCodes.lookup(((PdfName) reader.resolve(object)).getString())) {

                            case 61:
                                pageLayoutValue = 0;
                                break;

                            case 62:
                                pageLayoutValue = 5;
                                break;

                            case 63:
                                pageLayoutValue = 2;
                                break;

                            case 64:
                                pageLayoutValue = 3;
                                break;

                            case 65:
                                pageLayoutValue = 4;
                                break;

                            default:
                                pageLayoutValue = 1;
                                break;
                        }
                    }
                    break;

                // AcroForm
                case 49:
                    if (object instanceof PdfDict)
                        catalog.acroFormDict = (PdfDict) object;
                    break;

                default:
                    // Check the key against a map of reserved keys
                    if (!AcroFormHolder.reservedKeys.containsKey(objNameStr))
                        catalog.objectMap.put(objName,
                                              // direct objects should not have reference
                                              object.objNumber == 0 ? object : objRef);
                    break;
            }
		}
	}

    public synchronized void add(PdfPage page) throws PdfException {
        addPage(page);
    }

    private void resetState() {

        objMaps = new Hashtable();

        mode = 1;
        loaded = false;
        bytesWritten = 0;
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
        dirty = false;

        printAfterSave = false;
        encryptDocument = false;
        encrypted = false;
        encrypto = null;
        measurementUnit = 1;
        compressionLevel = java.util.zip.Deflater.BEST_COMPRESSION;

        version = VERSION_1_4;

        infoDict = new PdfDict(new HashMap());

        setAutoPaginate(true);
        currentPage = 1;
        isOwner = true;

        try {
            defaultFont = PdfFont.create("Arial", 10, 0);
        } catch (Exception e) {
            defaultFont = null;
        }
    }

    public PdfFont getFont() {
        return defaultFont;
    }

    public void writeText(String inString, PdfRect pdfRect) throws PdfException, IOException {
        // If no pages were added, add a default page
        if (pageTree == null)
            addPage(getNewPdfPage());

        // Add the text to pages specified by 'currentPage'
        writeText(inString, pdfRect, Integer.toString(currentPage));
    }

    public void setAuthor(String author) {

        if (author == null)
            author = "";

        this.author = author;
        infoDict.getMap().put( new PdfName("Author"), new PdfTextString(this.author, true));
    }

    protected void addToUnknownObjPool(PdfStdDocument unkObjDoc, int refNum) {

        if (unknownObjMaps == null)
            unknownObjMaps = new Hashtable();

        if (unkObjDoc == null)
            unkObjDoc = this;

        if (unknownObjMaps.get(unkObjDoc) == null)
            unknownObjMaps.put(unkObjDoc, new Hashtable());

        ((Hashtable) unknownObjMaps.get(unkObjDoc)).put(new PdfInteger(refNum), PdfInteger.DUMMY);
    }

    public void writeText(String inString, double x, double y, double angle) throws IOException, PdfException {
        // If no pages were added, add a default page
        if (pageTree == null)
            addPage(getNewPdfPage());

        // Add the text to pages specified in 'currentPage'
        writeText(inString, x, y, angle, Integer.toString(currentPage));
    }

    protected void writeDocInfo() throws IOException {
        int objNumber = infoDict.getObjectNumber();
        offset[objNumber] = bytesWritten;
        bytesWritten += writer.writeIndirectObject(infoDict);
    }
}
