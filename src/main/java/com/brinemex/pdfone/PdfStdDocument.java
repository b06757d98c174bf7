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
    protected int mode;
    protected PdfBookmarkMergeHandler pbmh;
    public static final int MERGE_INCLUDE_FORMFIELDS = 16;
    protected PdfDict addnDict;
    protected long bytesWritten;
    protected Hashtable unknownObjMaps;
    protected boolean isOwner;
    protected XRefStream crossRefStream;
    protected int mergeFlags = 0;
    public static final String VERSION_1_6 = "1.6";
    protected PdfReader reader;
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
    private boolean additionalActionsMerged;
    private boolean creationDateSet;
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
    private boolean actionsMerged;
    private boolean[] pageFlags;
    public static final String VERSION_1_7 = "1.7";
    protected boolean isNamesTreeRead;
    private static final String producerDetails = "Sample Docs Toolkit (for Java) v5.0.0";
    protected PdfPasswordHandler onPasswordHandler;
    protected PdfDict infoDict;
    protected PdfFont defaultFont;
    private String defaultPath;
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
    boolean compressStreams;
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
    protected PdfWriter writer;
    protected HashMap xObjMap;
    private boolean dirty;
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

    protected ArrayList readPageStream(PageEntry pageEntry) throws IOException, PdfException {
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

            beginContent(drawLineImage);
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
        writeExtraObjects();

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

}
