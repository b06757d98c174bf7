package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PageGeometry extends PageNode implements Usable, Cloneable {
    private boolean initialized;
    PdfArray pageArray;
    protected PdfByteOutputStream contentStream;
    protected ArrayList cmContents;
    protected PdfBrush brush;
    protected PdfPen pen;
    protected PdfBrush prevBrush;
    private PdfStream leadingStream, pageStream;
    protected int underlayStreamCount;
    protected PdfDict xObjDict, xObjIndRefDict;
    protected boolean moveCursor;
    protected double cursorPosX, cursorPosY;
    protected double pageWidth, pageHeight;
    protected double pageHeaderHeight;
    protected int measurementUnit;
    protected PdfTextFormatter tf;
    protected double negOffsetX, negOffsetY, pageCropLeft, pageCropTop, pageCropRight, pageCropBottom;
    // amount of rotation applied to the page content when it is written
    protected int rotation;
    protected ArrayList contentList;
    protected ArrayList rContentList, patternList;
    protected PdfDict actionDict;
    protected ArrayList textParamList;
    protected PdfFont font;
    protected ArrayList importedAnnotList;
    protected PdfCustomPlaceholderHandler cph;
    private boolean clipped;
    private boolean hasUnderlay;


    protected synchronized void write(PdfStdDocument docToWrite) throws IOException, PdfException {
        if(deleted) return;
        if (originDoc == null)
            originDoc = docToWrite;
        ArrayList rContentArr = new ArrayList(), usableStreams = null;
        if (rContentList != null) {
            int i = 0;
            ArrayList rContents = new ArrayList();
            for (; i < rContentList.size(); i++) {
                if (rContentList.get(i) instanceof PdfStream) {
                    PdfStream usableStream = (PdfStream)rContentList.get(i);
                    if (usableStreams == null)
                        usableStreams = new ArrayList();
                    usableStreams.add(usableStream);
                    rContents.add(new PdfIndirectReference(usableStream.getObjectNumber(), 0));
                } else {
                    rContents.add(rContentList.get(i));
                    docToWrite.updateIndirectRefs(originDoc, (PdfObject)rContentList.get(i), true);
                }
            }
            rContentArr.addAll(rContents);
        }
        HashMap res = new HashMap();
        res.put(PROCSET, new PdfIndirectReference(docToWrite.procSet.getObjectNumber(), 0));
        if (patternList != null) {
            HashMap wPattern = new HashMap();
            for (int i = 0, size = patternList.size(); i < size; i++) {
                PdfStream stream = (PdfStream)patternList.get(i);
                if (stream != null) {
                    PdfInteger pType = (PdfInteger)stream.getDictionary().getMap()
                            .get(new PdfName(LoggerFactory.h("")));
                    if (pType != null) {
                        int patternType = pType.getInt();
                        stream.getDictionary().getMap().remove(new PdfName(HuffmanTable.h("")));
                        switch (patternType) {
                        case 1:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(), 0));
                            break;
                        case 2:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 3:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 4:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 5:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 6:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        default:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                        }
                    }
                }
            }
            res.put(new PdfName("Pattern"), new PdfDict(wPattern));
            HashMap cs = new HashMap();
            ArrayList a = new ArrayList();
            a.add(new PdfName("Pattern"));
            a.add(new PdfName("DeviceRGB"));
            cs.put(new PdfName(""), new PdfArray(a));
            res.put(new PdfName("ColorSpace"), new PdfDict(cs));
            writePatterns(docToWrite);
        }
        writeResources(docToWrite, res);
        dict.getMap().put(RESOURCES, new PdfDict(res));
        if (actionDict != null)
            dict.getMap().put(new PdfName("AA"), new PdfIndirectReference(actionDict.getObjectNumber(), 0));
        ArrayList annRefArr;
        if ((annRefArr = getAnnotReferences(docToWrite)) != null && !annRefArr.isEmpty())
            dict.getMap().put(ANNOTS, new PdfArray(annRefArr));
        else
            dict.getMap().remove(ANNOTS);
        dict.getMap().put(PARENT, new PdfIndirectReference(parent.getDict().getObjectNumber(), 0));
        if (contentList != null) {
            if (rotation != 0)
                applyRotation();  // related to rotation to whole page content
            if (rContentList != null) {
                contentList.add(underlayStreamCount, leadingStream);
                underlayStreamCount++;
                contentList.add(underlayStreamCount, pageStream);
            }
            ArrayList contents = new ArrayList();
            if (cmContents != null && cmContents.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    PdfStream cmStream = (PdfStream)cmContents.get(i);
                    docToWrite.decompressedDocs = PdfFilter.encode(
                            cmStream, docToWrite.decompressedDocs, docToWrite.compressStreams,
                            docToWrite.compressionLevel);

                    int lastRun = cmStream.getObjectNumber();
                    docToWrite.offset[lastRun] = docToWrite.bytesWritten;
                    docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(cmStream);

                    if (i == 0)
                        contents.add(0, new PdfIndirectReference(lastRun, 0));
                    else
                        contents.add(new PdfIndirectReference(lastRun, 0));
                }
            }
            Iterator iterator = contentList.iterator();
            while (iterator.hasNext()) {
                PdfStream pdfStream = (PdfStream)iterator.next();
                if (!pdfStream.streamDict.getMap().containsKey(new PdfName("Filter")))
                    docToWrite.decompressedDocs = PdfFilter.encode(pdfStream,
                            docToWrite.decompressedDocs, docToWrite.compressStreams,
                            docToWrite.compressionLevel);

                int lastRun = pdfStream.getObjectNumber();
                docToWrite.offset[lastRun] = docToWrite.bytesWritten;
                docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(pdfStream);

                contents.add(new PdfIndirectReference(lastRun, 0));
            }
            if (rContentList != null) {
                int index = underlayStreamCount;
                Iterator iterator1 = rContentArr.iterator();
                while (iterator1.hasNext())
                    contents.add(index++, iterator1.next());
            }
            dict.getMap().put(CONTENTS, new PdfArray(contents));
        } else if (rContentList != null) {
            if (cmContents != null && cmContents.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    PdfStream cmStream = (PdfStream)cmContents.get(i);
                    docToWrite.decompressedDocs = PdfFilter.encode(
                            cmStream, docToWrite.decompressedDocs, docToWrite.compressStreams,
                            docToWrite.compressionLevel);

                    int lastRun = cmStream.getObjectNumber();
                    docToWrite.offset[lastRun] = docToWrite.bytesWritten;
                    docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(cmStream);

                    if (i == 0)
                        rContentArr.add(0, new PdfIndirectReference(lastRun, 0));
                    else
                        rContentArr.add(new PdfIndirectReference(lastRun, 0));
                }
            }
            dict.getMap().put(CONTENTS, new PdfArray(rContentArr));
        }
        if (usableStreams != null) {
            PdfStream usableStream = null;
            for (int i = 0; i < usableStreams.size(); i++) {
                usableStream = (PdfStream)usableStreams.get(i);
                docToWrite.decompressedDocs = PdfFilter.encode(
                        usableStream, docToWrite.decompressedDocs, docToWrite.compressStreams,
                        docToWrite.compressionLevel);
                docToWrite.offset[usableStream.getObjectNumber()] = docToWrite.bytesWritten;
                docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(usableStream);
            }
        }
        int tmp;
        docToWrite.offset[tmp = dict.getObjectNumber()] = docToWrite.bytesWritten;
        docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(dict);
        writeActions(docToWrite);
        writeAnnotations(docToWrite);
        if (importedAnnotList != null)
            writeImportedAnnotations(docToWrite);
        contentList = null;
    }

    public synchronized void drawEllipse(PdfPoint offset, PdfPoint extent, boolean addFill,
            boolean addStroke) throws IOException {
        this.drawEllipse(offset.x, offset.y, extent.x, extent.y, addFill, addStroke);
    }

    public void setCph(PdfCustomPlaceholderHandler cph) {
        this.cph = cph;
    }

    List getBoxList() {
        List boxes = new ArrayList();
        switch (rotation) {
            case 90 : {
                boxes.add(new PdfFloat(pageCropTop));
                boxes.add(new PdfFloat(pageCropLeft));
                boxes.add(new PdfFloat(pageHeight - pageCropBottom));
                boxes.add(new PdfFloat(pageWidth - pageCropRight));
                break;
            }
            case 180 : {
                boxes.add(new PdfFloat(pageCropRight));
                boxes.add(new PdfFloat(pageCropTop));
                boxes.add(new PdfFloat(pageWidth - pageCropLeft));
                boxes.add(new PdfFloat(pageHeight - pageCropBottom));
                break;
            }
            case 270 : {
                boxes.add(new PdfFloat(pageCropBottom));
                boxes.add(new PdfFloat(pageCropRight));
                boxes.add(new PdfFloat(pageHeight - pageCropTop));
                boxes.add(new PdfFloat(pageWidth - pageCropLeft));
                break;
            }
            default : {
                boxes.add(new PdfFloat(pageCropLeft));
                boxes.add(new PdfFloat(pageCropBottom));
                boxes.add(new PdfFloat(pageWidth - pageCropRight));
                boxes.add(new PdfFloat(pageHeight - pageCropTop));
            }
        }
        return boxes;
    }

    public synchronized void drawLine(double fromX, double fromY, double toX, double toY) throws IOException {
        PdfPoint point = this.updatePageSettings(new PdfPoint(fromX, fromY));
        double r_fromX = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x);
        double r_fromY = PdfMeasurement.convertToPdfUnit(measurementUnit, point.y);
        r_fromY = pageHeight - r_fromY;
        StringBuffer strBuf;
        this.appendDefault(strBuf = new StringBuffer());
        strBuf.append(this.setPenBrush(false, true));
        strBuf.append(new StringBuffer().insert(0,
                                                PdfWriter.formatNumber(r_fromX + negOffsetX)).append(' ').append(
                PdfWriter.formatNumber(r_fromY + negOffsetY)).append(LoggerFactory.h("")).toString());
        strBuf.append(this.drawInternalLine(toX, toY));
        strBuf.append(HuffmanTable.h(""));
        if (contentStream == null)
            contentStream = new PdfByteOutputStream();
        this.appendSeparator(strBuf);
        contentStream.write(strBuf.toString().getBytes());
    }

    public void writeText(String text, int align) throws IOException, PdfException {
        PdfRect textArea = new PdfRect(0,
                                       cursorPosY,
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                       pageWidth),
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                               pageHeight -
                                                                               PdfMeasurement.
                                                                               convertToPdfUnit(
                        measurementUnit,
                        cursorPosY)));
        if ((textArea = this.updatePageSettings(textArea, false)) == null)
            return;
        PdfTextFormatter formatter = (PdfTextFormatter)this.getTextFormatter().clone();
        formatter.setAlignment(align);
        formatter.setFirstLinePosition(
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));
        if (font == null)
            font = PdfFont.create("Arial", 10, 0);
        moveCursor = true;
        writeText(text, textArea, font, formatter, measurementUnit, true);
        moveCursor = false;
    }

    public void drawRect(Rectangle rectangle) throws IOException {
        this.drawRect((double)rectangle.getX(), (double)rectangle.getY(),
                      (double)rectangle.getWidth(), (double)rectangle.getHeight(),
                      false, true);
    }

    public synchronized void setTextFormatter(PdfTextFormatter tf) {
        this.tf = tf;
    }

    public double getCropTop(int unit) {
        return PdfMeasurement.convertToMeasurementUnit(unit, pageCropTop);
    }

    public void writeText(String text, PdfFont font, int alignment, double firstLinePosition,
            double cursorY, boolean wrap) throws IOException, PdfException {
        PdfRect textArea = new PdfRect(0,
                                       cursorY,
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                       pageWidth),
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                               pageHeight -
                                                                               PdfMeasurement.
                                                                               convertToPdfUnit(
                        measurementUnit,
                        cursorY)));
        if ((textArea = this.updatePageSettings(textArea, false)) == null)
            return;
        PdfTextFormatter formatter = (PdfTextFormatter)this.getTextFormatter().clone();
        formatter.setWrap(wrap);
        formatter.setFirstLinePosition(firstLinePosition);
        formatter.setAlignment(alignment);
        writeText(text, textArea, font, formatter, measurementUnit, true);
    }

    public synchronized void addWatermarkText(String watermarkText, PdfFont font, int position,
            double angle, boolean underlay)
            throws IOException, PdfException {
        if (watermarkText != null && !watermarkText.equals("")) {
            font = font == null ? PdfFont.create("Arial", 10, 0) : font;
            if (underlay)
                underlayStreamCount++;
            PdfRect rect = null;
            PdfPen txtPen = null;
            if (pen != null)
                txtPen = (PdfPen)pen.clone();
            PdfBrush txtBrush = null;
            if (brush != null)
                txtBrush = (PdfBrush)brush.clone();
            boolean isVisible = true;
            int alignment = 1, firstLinePosition = 0;
            Object[] inputs = new Object[] {watermarkText, font.clone(), rect, new Integer(alignment),
                                           new Integer(firstLinePosition), new Integer(position),
                                           new Double(angle),
                                           new Boolean(isVisible), new Boolean(underlay), txtPen, txtBrush,
                                           new String(LoggerFactory.h(""))};
            if (textParamList == null)
                textParamList = new ArrayList();
            textParamList.add(inputs);
        }
    }

    public synchronized void drawRoundRect(double offsetX, double offsetY, double extentX,
            double extentY, double addCurveAtX, double addCurveAtY, boolean addFill,
            boolean addStroke) throws IOException {
        PdfRect point = (PdfRect)this.updatePageSettings(new PdfRect(offsetX, offsetY, extentX,
                extentY), true);
        if (point == null)
            return;
        double r_offsetX = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x) +
                           negOffsetX, r_offsetY = PdfMeasurement.convertToPdfUnit(
                measurementUnit, point.y + addCurveAtY) + negOffsetY;
        StringBuffer strBuf;
        this.appendDefault(strBuf = new StringBuffer());
        strBuf.append(this.setPenBrush(addFill, addStroke));
        if (prevBrush != brush && addFill && brush.brushPattern != 7)
            this.setPattern();
        if (addFill && brush.brushPattern != 7) {
            strBuf.append(this.setFillPattern());
            strBuf.append(new StringBuffer().insert(0, PdfWriter.formatNumber(r_offsetX)).append(' ').append(
                    PdfWriter.formatNumber(pageHeight - r_offsetY)).toString());
            strBuf.append(HuffmanTable.h(""));
            strBuf.append(this.drawInternalLine(offsetX, offsetY + extentY - addCurveAtY));
            strBuf.append(this.drawInternalArc(offsetX, offsetY + extentY - addCurveAtY * 2,
                                               addCurveAtX * 2, addCurveAtY * 2, 180, 90));
            strBuf.append(this.drawInternalLine(offsetX + extentX - addCurveAtX, offsetY + extentY));
            strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                               offsetY + extentY - addCurveAtY * 2,
                                               addCurveAtX * 2, addCurveAtY * 2, 270, 90));
            strBuf.append(this.drawInternalLine(offsetX + extentX, offsetY + addCurveAtY));
            strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                               offsetY, addCurveAtX * 2, addCurveAtY * 2, 0, 90));
            strBuf.append(this.drawInternalLine(offsetX + addCurveAtX, offsetY));
            strBuf.append(this.drawInternalArc(offsetX, offsetY, addCurveAtX * 2, addCurveAtY * 2,
                                               90, 90));
            strBuf.append(LoggerFactory.h(""));
            addFill = false;
        }
        strBuf.append(new StringBuffer().insert(0, PdfWriter.formatNumber(r_offsetX)).append(' ').append(
                PdfWriter.formatNumber(pageHeight - r_offsetY)).toString());
        strBuf.append(HuffmanTable.h(""));
        strBuf.append(this.drawInternalLine(offsetX, offsetY + extentY - addCurveAtY));
        strBuf.append(this.drawInternalArc(offsetX, offsetY + extentY - addCurveAtY * 2,
                                           addCurveAtX * 2, addCurveAtY * 2, 180, 90));
        strBuf.append(this.drawInternalLine(offsetX + extentX - addCurveAtX, offsetY + extentY));
        strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                           offsetY + extentY - addCurveAtY * 2,
                                           addCurveAtX * 2, addCurveAtY * 2, 270, 90));
        strBuf.append(this.drawInternalLine(offsetX + extentX, offsetY + addCurveAtY));
        strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                           offsetY, addCurveAtX * 2, addCurveAtY * 2, 0, 90));
        strBuf.append(this.drawInternalLine(offsetX + addCurveAtX, offsetY));
        strBuf.append(this.drawInternalArc(offsetX, offsetY, addCurveAtX * 2, addCurveAtY * 2, 90,
                                           90));
        if (addFill && !addStroke)
            strBuf.append(LoggerFactory.h(""));
        else if (!addFill && addStroke)
            strBuf.append(HuffmanTable.h(""));
        else if (addFill && addStroke)
            strBuf.append(LoggerFactory.h(""));
        else
            strBuf.append(HuffmanTable.h(""));
        this.appendSeparator(strBuf);
        if (contentStream == null)
            contentStream = new PdfByteOutputStream();
        contentStream.write(strBuf.toString().getBytes());
    }

    private void appendSeparator(StringBuffer buffer) {
        buffer.append(LoggerFactory.h(""));
    }

    public synchronized void addFooterText(String watermarkText, PdfFont font,
            PdfRect boundingRect, int alignment, int firstLinePosition, int position, boolean underlay) throws
            IOException, PdfException {
        if (watermarkText == null || watermarkText.equals(""))
            return;
        if (boundingRect == null)
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        font = font == null ? PdfFont.create("Arial", 10, 0) : font;
        if (underlay)
            underlayStreamCount++;
        double width = boundingRect.width, height = boundingRect.height;
        if (width > pageWidth)
            width = pageWidth;
        if (height > pageHeaderHeight)
            height = pageHeaderHeight;
        // low nibble: horizontal placement, high nibble: vertical placement
        int horAlign = position & 0xF;
        int vertAlign = position & 0xF0;
        boundingRect = this.getFooterRect(horAlign, vertAlign, width, height);
        double angle = 0;
        boolean isVisible = true;
        PdfPen txtPen = null;
        if (pen != null)
            txtPen = (PdfPen)pen.clone();
        PdfBrush txtBrush = null;
        if (brush != null)
            txtBrush = (PdfBrush)brush.clone();
        Object[] inputs = new Object[] {watermarkText, font.clone(), boundingRect.clone(), new Integer(alignment),
                                       new Integer(firstLinePosition),
                                       new Integer(position), new Double(angle),
                                       new Boolean(isVisible), new Boolean(underlay), txtPen, txtBrush,
                                       new String(LoggerFactory.h(""))};
        if (textParamList == null)
            textParamList = new ArrayList();
        textParamList.add(inputs);
    }

    protected void setXObjDict(PdfStdDocument doc) {
        Map imgMap = xObjDict.getMap(), indRefMap = xObjIndRefDict.getMap(),
            xObjMap = doc.xObjMap;
        PdfObject obj = null;
        Iterator keys = imgMap.keySet().iterator();
        while (keys.hasNext()) {
            PdfObject key = (PdfObject)keys.next();
            PdfImage img = (PdfImage) imgMap.get(key);
            if (xObjMap != null)
                obj = (PdfObject)xObjMap.get(key);
            int objectNumber;
            if (obj != null)
                objectNumber = ((PdfImage)obj).getObjectNumber();
            else {
                if (img.smask != null) {
                    PdfStream smask = img.smask;
                    smask.setObjectNumber(doc.objectRun++);
                }
                if (img.colorSpace instanceof PdfArray) {
                    PdfArray array = (PdfArray)img.colorSpace;
                    PdfStream clutStream = (PdfStream)array.getList().get(3);
                    clutStream.setObjectNumber(doc.objectRun++);
                }
                img.setObjectNumber(doc.objectRun++);
                doc.addImage((PdfInteger)key, img);
                objectNumber = img.getObjectNumber();
            }
            PdfName refName = ((PdfName)xObjIndRefDict.getValue(key));
            indRefMap.put(
                    new PdfName(refName.getString()),
                    new PdfIndirectReference(objectNumber, 0));
        }
    }

    protected static final PdfName ANNOTS, PROCSET, RESOURCES;
    protected static final PdfName CONTENTS = new PdfName("Contents");
}
