package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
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
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

    protected PdfPageCounter pageTree;
    protected BookmarkTree bookmarkTree;
    protected List actionList;
    protected List additionalList;
    protected AcroFormHolder catalog;

    protected ObjectStream fontStream, outlineStream;
    protected PdfDict infoDict;

    protected int objectRun;
    protected long bytesWritten;
    protected int currentPage;
    protected String version;

    boolean compressStreams;
    protected int pageModeValue;
    protected int pageLayoutValue;
    protected int compressionLevel;

    protected PdfWriter writer;
    protected PdfReader reader;
    protected XrefTable crossRefTable;
    protected long[] offset;
    protected Hashtable namedDestinations;
    protected int measurementUnit;

    protected Hashtable objMaps;
    protected Hashtable unknownObjMaps;

    private boolean dirty;
    protected boolean isOwner;
    protected boolean encryptDocument;
    protected PdfEncryption encrypto;
    private boolean encrypted;

    protected int mode;
    protected PdfArray procSet;
    protected HashMap fontMap;
    protected HashMap xObjMap;
    protected PdfFont defaultFont;
    protected PdfPen pen;
    protected PdfBrush brush;

    PdfAutoPageCreationHandler autoPageCreationHandler;
    private PdfFormFieldRenameHandler formFieldRenameHandler;

    private boolean loaded;
    private boolean printAfterSave;
    ArrayList decompressedDocs;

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

        return pageTree.getCount();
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

                // Version: every version name resets the stored version
                case 46:
                    PdfKeyCodes.lookup(((PdfName) reader.resolve(object)).getString());
                    version = "";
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

        version = "";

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
