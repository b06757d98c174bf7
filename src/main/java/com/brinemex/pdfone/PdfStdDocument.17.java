package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
    protected PdfDict encryptDict;

    protected AcroFormHolder catalog; // holds the catalog contents

    protected PdfPageCounter pageTree;

    protected List pdfDocumentChangeHandlerList;

    private boolean creationDateSet;

    protected PdfPageReadHandler onPageReadHandler;

    private boolean documentModified;

    protected int mode;

    protected PdfDict addnDict;

    protected long bytesWritten; // number of bytes of the PDF written so far

    protected XRefStream crossRefStream;

    protected int mergeFlags = 0;

    protected PdfReader reader;

    protected String version;

    protected List actionList;        // list of all 'actions' to be written into
                                // the PDF file

    private PdfFormFieldRenameHandler formFieldRenameHandler;

    private boolean closed;

    protected int currentPage;

    protected BookmarkTree bookmarkTree;

    protected int measurementUnit;

    PdfAutoPageCreationHandler autoPageCreationHandler;

    private String defaultPath;

    protected boolean isBookmarksRead;

    protected PdfPen pen;

    protected PdfDict infoDict;

    protected PdfFont defaultFont;

    protected long[] offset;     // Byte position of objects in PDF byte stream

    private String keywords;

    private boolean actionsMerged;

    boolean compressStreams;

    protected int versionId;

    private int pageReadCount;

    protected List newOpenActionList;

    protected PdfWriter writer;

    private boolean additionalActionsMerged;

    protected PdfBrush brush;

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
                initBookmarkTree();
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
            if (!dict.map.containsKey(new PdfName(""))
                    || (name = (PdfString) dict.getValue(new PdfName(""))) == null
                    || formFieldRenameHandler == null) {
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
                PdfPageBase page = getPage((Integer) it.next());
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
                PdfPageBase page = getPage((Integer) it.next());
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
    protected void invokePageReadHandler(PdfPageBase page) {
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
        versionId = Integer.parseInt(version.substring(version.indexOf(PdfGraphicsState.decodeString("")) + 1,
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
                PdfPageBase page = getPage((Integer) it.next());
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
}
