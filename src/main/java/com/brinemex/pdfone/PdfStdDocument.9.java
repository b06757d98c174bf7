package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
    protected PdfPageCounter pageTree;    //root node of document pages
    protected PdfArray procSet;
    protected int currentPage;
    protected PdfFont defaultFont;
    protected int measurementUnit;
    protected PdfPen pen;
    protected PdfBrush brush;
    protected AcroFormHolder catalog;
    protected ObjectStream outlineStream; //stream for compressed outline data
    protected ArrayList pageIndRefNos; //list of all indirect references of pages in the document
    protected ArrayList transparentObjs; //list of all transparent objects in a document
    protected BookmarkTree bookmarkTree; //tree of all bookmarks in document
    protected PdfDict infoDict; //document information dictionary
    boolean compressStreams;
    protected PdfWriter writer;
    protected PdfReader reader;
    protected int mode;
    protected long bytesWritten;
    private boolean autoPaginate;
    private boolean emailAfterSave;
    protected int versionId;
    protected long[] offset;
    protected List newOpenActionList;
    private boolean closed;

    PdfAutoPageCreationHandler autoPageCreationHandler;

    private PdfFormFieldRenameHandler formFieldRenameHandler;

    private static final String producerName = "Example Producer (for Java) v5.0.0";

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
            parent = (PdfBookmark) bookmarkTree.rootNode;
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
                parent = (PdfBookmark) bookmarkTree.rootNode;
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
            parent = (PdfBookmark) bookmarkTree.rootNode;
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
        return doc.reader.sourceFile.getName();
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
            parent = (PdfBookmark) bookmarkTree.rootNode;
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
}
