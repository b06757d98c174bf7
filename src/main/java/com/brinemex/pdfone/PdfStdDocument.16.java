package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
    protected PdfDict encryptDict;
    protected PdfEncryption encrypto;
    protected int objectRun;
    protected PdfPageTree pageTree;
    private PdfEmailHandler emailHandler;
    ArrayList decompressedDocs;
    private boolean dirty;
    protected int mode;
    protected long bytesWritten;
    protected boolean isOwner;
    protected PdfReader reader;
    protected String version;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    protected int currentPage;
    protected int measurementUnit;
    PdfAutoPageCreationHandler autoPageCreationHandler;
    protected PdfPen pen;
    protected long[] offset;
    boolean compressStreams;
    private boolean printAfterSave;
    protected int compressionLevel;
    private boolean encrypted;
    protected PdfWriter writer;
    protected HashMap xObjMap;
    protected PdfBrush brush;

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
                if (cquote == -1) {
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
}
