package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class PageGeometry extends PdfTreeNode implements Usable, Cloneable {
    HashMap resourceMap;

    protected int colorspace = 0;

    protected int measurementUnit;
    int pageIndex;
    private PdfStream pageStream;
    private PdfStream leadingStream;
    protected ArrayList rContentList;
    PdfArray mediaBox;
    protected double negOffsetX;
    protected double negOffsetY;
    protected double pageWidth;
    protected double pageHeight;
    protected double pageRightMargin;
    protected double pageCropRight;
    protected int rotation;
    protected PdfPen pen;
    protected PdfBrush brush;
    protected PdfDict fontDict;
    protected PdfDict xObjDict;
    protected PdfDict actionDict;
    PdfArray pageArray;
    protected List closeActionList;
    protected PdfFont font;
    protected PdfCustomPlaceholderHandler cph;
    protected PdfByteOutputStream contentStream;
    protected PdfByteOutputStream pageRotationStartStream;
    protected PdfByteOutputStream pageRotationEndStream;
    protected ArrayList patternList;
    protected ArrayList rAnnotList;
    protected ArrayList contentList;
    protected ArrayList cmContents;
    protected ArrayList importedAnnotList;
    protected ArrayList textParamList;
    protected ArrayList writeTextParamList;
    protected int underlayStreamCount;
    private double justifyExtraWidth;
    private boolean clipped;
    private boolean dirty;
    private boolean hasUnderlay;
    private boolean pageFlag;
    protected boolean isPageRead;

    protected synchronized void set(PdfStdDocument doc)
        throws IOException, PdfException {
        if(deleted)
            return;
        if (originDoc == null)
            originDoc = doc;

        if (pageIndex == 2 && !isPageRead) {
            read(originDoc);
            isPageRead = true;
        }

        if (writeTextParamList != null) {
            dirty = true;
            for(int i=0; i < writeTextParamList.size(); i++) {
                PdfPen tempPen = pen;
                PdfBrush tempBrush = brush;

                Object[] o = (Object[])writeTextParamList.get(i);
                String str = (String) o[0];
                PdfRect r = (PdfRect) o[1];
                PdfFont f = (PdfFont)o[2];
                PdfTextFormatter t = (PdfTextFormatter)o[3];
                PdfInteger posStr = (PdfInteger)o[4];
                PdfPen pn = (PdfPen)o[5];
                PdfBrush pb = (PdfBrush)o[6];
                pen = pn;
                brush = pb;

                // Styled text
                if (PlaceholderExpander.containsToken(str)) {
                    PdfTextFormatter tTemp = (PdfTextFormatter)t.clone();
                    PdfRect rTemp = (PdfRect)r.clone();

                    List sTextList = PlaceholderExpander.parseStyledText(str);

                    int lineNum = 0;
                    double lastTokenEndX = tTemp.getFirstLinePosition();

                    for (int j = 0; j < sTextList.size(); j++) {
                        String textTemp = (String)((Object[])sTextList.get(j))[0];
                        PdfFont fontTemp = null;
                        if (((Object[])sTextList.get(j))[1] != null) {
                            fontTemp = (PdfFont)((Object[])sTextList.get(j))[1];
                            rTemp.y += (lineNum * fontTemp.getSize());
                            rTemp.height -= (lineNum * fontTemp.getSize());
                        } else {
                            fontTemp = f;
                            rTemp.y += (lineNum * fontTemp.getSize());
                            rTemp.height -= (lineNum * fontTemp.getSize());
                        }

                        if (PlaceholderExpander.containsPlaceholder(textTemp)) {
                            textTemp = PlaceholderExpander.expandPlaceholders(textTemp, doc, cph);
                        }
                        hasUnderlay = true;

                        writeText(textTemp, rTemp, fontTemp,
                            tTemp, posStr.getInt(), false);

                        if(clipped)
                            lastTokenEndX = justifyExtraWidth + fontTemp.getWidth(textTemp, 1, false);
                        else
                            lastTokenEndX = justifyExtraWidth + fontTemp.getWidth(textTemp, 1, false) +
                                lastTokenEndX;
                        clipped = false;
                        justifyExtraWidth = 0D;

                        lineNum = (int) (lastTokenEndX/(PdfMeasurement.convertToPdfUnit(posStr.getInt(), rTemp.width())));
                        lastTokenEndX = lastTokenEndX % (PdfMeasurement.convertToPdfUnit(posStr.getInt(), rTemp.width()));
                        tTemp = (PdfTextFormatter)tTemp.clone();
                        tTemp.setFirstLinePosition(lastTokenEndX);
                        pen = tempPen;
                        brush = tempBrush;
                    }
                } else {
                    writeText(PlaceholderExpander.expandPlaceholders(str, doc, cph), r, f,
                        t, posStr.getInt(), false);
                    pen = tempPen;
                    brush = tempBrush;
                }
            }
        }

        if (textParamList != null) {
            for(int i=0; i < textParamList.size(); i++) {
                Object[] o = (Object[])textParamList.get(i);
                String sTemp = String.valueOf(o[0]);
                PdfFont fhf = (PdfFont)o[1];

                PdfRect rect = (PdfRect)o[2];
                int hAlign = ((Integer)o[3]).intValue();
                int indentation = ((Integer)o[4]).intValue();
                int anchor = -1;
                if (o[5] != null) {
                    anchor = ((Integer)o[5]).intValue();
                }
                double lineSpacing = ((Double)o[6]).doubleValue();
                boolean scaleLengths = ((Boolean)o[7]).booleanValue();
                boolean underlay = ((Boolean)o[8]).booleanValue();
                PdfPen tempPen = pen;
                PdfBrush tempBrush = brush;
                PdfPen pn = (PdfPen)o[9];
                PdfBrush pb = (PdfBrush)o[10];
                String anchorRel = String.valueOf(o[11]);

                PdfTextFormatter t = new PdfTextFormatter();
                t.setAlignment(hAlign);
                t.applyLineSpacing(lineSpacing);
                t.setFirstLinePosition(indentation);

                PdfByteOutputStream store = contentStream;
                contentStream = new PdfByteOutputStream();
                pen = pn;
                brush = pb;

                // Styled text
                if (PlaceholderExpander.containsToken(sTemp)) {
                    PdfRect rTemp = (PdfRect)rect.clone();
                    PdfTextFormatter tTemp = (PdfTextFormatter)t.clone();
                    PdfFont fTemp = (PdfFont)fhf.clone();

                    List sTextList = PlaceholderExpander.parseStyledText(sTemp);

                    for (int j = 0; j < sTextList.size(); j++) {
                        String textTemp = (String)((Object[])sTextList.get(j))[0];
                        PdfFont fontTemp = null;
                        if (((Object[])sTextList.get(j))[1] != null) {
                            fontTemp = (PdfFont)((Object[])sTextList.get(j))[1];
                        } else {
                            fontTemp = (PdfFont)fTemp.clone();
                        }
                        if (PlaceholderExpander.containsPlaceholder(textTemp)) {
                            textTemp = PlaceholderExpander.expandPlaceholders(textTemp, doc, cph);
                        }

                        if (anchor != -1) {
                            int ha = anchor & 15;
                            int va = anchor & 240;
                            double width, height;
                            if (rect == null) {
                                width = fontTemp.getWidth(textTemp, 1);
                                height = fontTemp.getHeight();
                                rect = computeAlignedRect(ha, va, width, height);
                                rTemp = (PdfRect)rect.clone();
                            } else {
                                width = rect.width();
                                height = rect.height();
                            }

                            if (anchorRel.equalsIgnoreCase(HuffmanTable.h(""))) {
                                rTemp = alignRect(ha, va, width, height, scaleLengths);
                            } else if (anchorRel.equalsIgnoreCase(LoggerFactory.h(""))) {
                                rTemp = computeRotatedRect(ha, va, width, height);
                            } else if (anchorRel.equalsIgnoreCase(HuffmanTable.h(""))) {
                                rTemp = getFooterRect(ha, va, width, height);
                            }
                        }

                        writeText(textTemp, rTemp, fTemp,
                                tTemp, measurementUnit, false);

                        double x = tTemp.getFirstLinePosition();
                        // Latter part of the calculation is for position at end of print
                        x = fontTemp.getWidth(textTemp, 1, false) + x;
                        int lineNum = (int) (x/(PdfMeasurement.convertToPdfUnit(measurementUnit, rTemp.width())));
                        x = x % (PdfMeasurement.convertToPdfUnit(measurementUnit, rTemp.width()));
                        rTemp.y += (lineNum * fontTemp.getSize());
                        rTemp.height -= (lineNum * fontTemp.getSize());
                        tTemp.setFirstLinePosition(x);
                        pen = tempPen;
                        brush = tempBrush;
                    }
                } else {
                    String expandedText = PlaceholderExpander.expandPlaceholders(sTemp, doc, cph);
                    if (anchor != -1) {
                        int ha = anchor & 15;
                        int va = anchor & 240;
                        double width, height;
                        if (rect == null) {
                            width = fhf.getWidth(expandedText, 1);
                            height = fhf.getHeight();
                            if (width > pageWidth) {
                                height += (width/ pageWidth) * fhf.getHeight();
                                width = pageWidth;
                                t.setWrap(true);
                            }
                            rect = computeAlignedRect(ha, va, width, height);
                        } else {
                            width = rect.width();
                            height = rect.height();
                        }

                        if (anchorRel.equalsIgnoreCase(LoggerFactory.h(""))) {
                            rect = alignRect(ha, va, width, height, scaleLengths);
                        } else if (anchorRel.equalsIgnoreCase(HuffmanTable.h(""))) {
                            rect = computeRotatedRect(ha, va, width, height);
                        } else if (anchorRel.equalsIgnoreCase(LoggerFactory.h(""))) {
                            rect = getFooterRect(ha, va, width, height);
                        }
                    }
                    writeText(expandedText, rect, fhf, t, measurementUnit, false);
                    pen = tempPen;
                    brush = tempBrush;
                }
                if (contentList == null) {
                    contentList = new ArrayList();
                }
                ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
                buffer = (ByteBuffer) buffer.limit(contentStream.size());
                buffer = buffer.slice();
                PdfStream stream = new PdfStream(
                        new PdfDict(new HashMap()), buffer);
                contentList.add(underlay ? 0: contentList.size(), stream);
                contentStream = store;
            }
        }

        if (rAnnotList != null) {
            for (int i = 0, size = rAnnotList.size(); i < size; i++) {
                PdfObject annot = (PdfObject) rAnnotList.get(i);
                doc.updateIndirectRefs(originDoc, annot, true);
            }
        }

        if (rotation != 0) {
            StringBuffer start = new StringBuffer();
            pageRotationStartStream = new PdfByteOutputStream();
            pageRotationEndStream = new PdfByteOutputStream();

            int realRotation = rotation % 360;
            AffineTransform af = new AffineTransform(1.0f, 0f, 0f, 1.0f, 0f, 0f);

            if ((realRotation % 270) == 0) {
                af.rotate(Math.toRadians(realRotation),
                        ((pageWidth / 2) + negOffsetX),
                        ((pageWidth / 2) + negOffsetY));
            } else if ((realRotation % 180) == 0) {
                af.rotate(Math.toRadians(realRotation),
                        ((pageWidth / 2) + negOffsetX),
                        ((pageHeight / 2) + negOffsetY));
            } else {
                af.rotate(Math.toRadians(realRotation),
                        ((pageHeight / 2) + negOffsetX),
                        ((pageHeight / 2) + negOffsetY));
            }

            start.append(HuffmanTable.h(""));
            double[] coords = new double[6];

            af.getMatrix(coords);
            for (int i = 0; i < coords.length; ) {
                start.append(coords[i++] + LoggerFactory.h(""));
            }

            start.append(HuffmanTable.h(""));
            pageRotationStartStream.write(start.toString().getBytes());
            pageRotationEndStream.write(LoggerFactory.h("").getBytes());
        }

        if (contentStream != null) {
            if (contentList == null) {
                contentList = new ArrayList();
            }

            ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
            buffer = (ByteBuffer) buffer.limit(contentStream.size());
            buffer = buffer.slice();
            PdfStream stream = new PdfStream(
                    new PdfDict(new HashMap()), buffer);
            contentList.add(underlayStreamCount, stream);
        }

        writeOpenActions(doc);
        assignActionNumbers(doc);
        numberPageObjects(doc);
        if(importedAnnotList != null)
            renumberImportedAnnots(doc);

        if (patternList != null) {
            for (int i = 0; i < patternList.size(); i++) {
                PdfStream pattern = (PdfStream) patternList.get(i);
                pattern.setObjectNumber(doc.objectRun++);
            }
        }
        if(actionDict != null) {
            actionDict.setObjectNumber(doc.objectRun++);
        }

        if(contentList != null) {
            Iterator it = contentList.iterator();
            while(it.hasNext()){
                PdfStream pstream = (PdfStream)it.next();
                pstream.setObjectNumber(doc.objectRun++);
            }
        }

        if (cmContents != null) {
            Iterator it = cmContents.iterator();
            while(it.hasNext()){
                PdfStream pstream = (PdfStream)it.next();
                pstream.setObjectNumber(doc.objectRun++);
            }
        }

        if(rContentList != null && contentList != null) {
            leadingStream = newEmptyStream(doc);
            pageStream = createPageStream(doc);
        }
        setTransparentObjs(doc);
        if (fontDict != null) {
            setFontDict(doc);
        }
        if (xObjDict != null) {
            setXObjDict(doc);
        }
        updateExtraRefs(doc);
    }

    public void drawImage(PdfImage img, PdfPoint p, double width, double height)
        throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        PdfRect r = new PdfRect(p.x, p.y, width, height);
        if ((r = updatePageSettings(r, true)) == null) {
            return;
        }
        img.store();
        drawImage(img, r, null, measurementUnit);
        img.reStore();
    }

    /**
     * gets the first inherited object from the parent PdfTreeNode.
     */
    private PdfObject getInheritedObject(PdfTreeNode parentNode, PdfName key) throws IOException, PdfException {
        PdfObject obj = null;
        if (parentNode != null) {
            if ((obj = originDoc.reader.resolveObject(parentNode.dict.getValue(key))) == null) {
                obj = getInheritedObject(parentNode.parent, key);
            }
        }

        return obj;
    }

    public void setPen(PdfPen p) {
        if (p != null) {
            pen = p;
        }
    }

    private ByteBuffer concatBuffers(ByteBuffer buf1, ByteBuffer buf2, boolean reversed) {
        ByteBuffer buf;
        buf2 = (ByteBuffer) buf2.position(0);
        buf1 = (ByteBuffer) buf1.position(0);

        buf = ByteBuffer.allocate(buf2.capacity() + buf1.capacity());
        if (reversed == true) {
            buf.put(buf1).put(buf2);
        } else {
            buf.put(buf2).put(buf1);
        }
        return buf;
    }

    public void setColorSpace(int colorSpace) throws PdfException {
        if (colorSpace >= 0 && colorSpace <= 1) {
            this.colorspace = colorSpace;
        } else {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
    }

    public synchronized void setPenDashLength(double d) {
        if (pen == null) {
            pen = new PdfPen();
        }
        pen.dashLength = d;
    }

    public synchronized void addHeaderText(String str,
                                           PdfFont font_,
                                           int posStr,
                                           boolean underlay) throws IOException,
                                                                    PdfException {

        if (str == null || str.equals("")) {
            return;
        }

        if (font_ == null) {
            font_ = PdfFont.create("", 10, 0);
        }

        if (underlay) underlayStreamCount++;
        PdfRect area = null;
        double lineSpacing = 0d;
        boolean scaleLengths = true;
        PdfPen pn = null;
        if (pen != null) pn = (PdfPen)pen.clone();
        PdfBrush pb = null;
        if (brush != null) pb = (PdfBrush)brush.clone();

        Object[] values = new Object[] {
                 str,
                 font_.clone(),
                 area,
                 new Integer(1),
                 new Integer(0),
                 new Integer(posStr),
                 new Double(lineSpacing),
                 new Boolean(scaleLengths),
                 new Boolean(underlay),
                 pn,
                 pb,
                 new String(HuffmanTable.h(""))
        };
        if (textParamList == null) {
            textParamList = new ArrayList();
        }
        textParamList.add(values);
    }

    public void drawImage(PdfImage img, double x, double y, double width, double height,
                double angle, int posOfRotation) throws IOException, PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
        img.store();
        img.setRotation(angle);

        PdfRect r = new PdfRect(x, y, width, height);
        if ((r = this.updatePageSettings(r, true)) == null) {
            return;
        }
        drawImage(img, r, null, measurementUnit);
        img.reStore();
    }

    public PdfRect getMediaBox() {
        PdfRect mb = null;
        if (dict == null) {
            return null;
        }
        PdfObject obj = dict.getValue(new PdfName(""));
        if (obj != null) {
            PdfArray source = (PdfArray) obj;
            double[] values = readRegionBox(source);
            if (values != null && values.length == 4) {
                mb = new PdfRect(values[0], values[1], values[2], values[3]);
            }
        }
        return mb;
    }

    public double getCropRight(int unit) {
        return PdfMeasurement.convertToMeasurementUnit(unit, pageCropRight);
    }

    public void writeText(String str, double x, double y, int alignment)
        throws IOException, PdfException {

        PdfRect r = new PdfRect(0, y,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));
        if ((r = updatePageSettings(r, false)) == null)
            return;

        PdfTextFormatter t = (PdfTextFormatter) getTextFormatter().clone();
        t.setFirstLinePosition(x);
        t.setAlignment(alignment);

        if (font == null) {
            font = PdfFont.create("", 10, 0);
        }
        writeText(str, r, font, t, measurementUnit, true);
    }

    void assignActionNumbers(PdfStdDocument doc) {
        Object nextObj = null;
        if (closeActionList == null) {
            return;
        }

        resourceMap.remove(new PdfName(""));
        // Chain the close actions from last to first, each pointing at the one numbered before it
        for (int i = closeActionList.size() - 1; i >= 0; i--) {
            PdfDict actDict = (PdfDict) closeActionList.get(i);
            if (i != closeActionList.size() - 1) {
                actDict.getMap().put(new PdfName(""), new PdfIndirectReference(doc.objectRun - 1, 0));
            }
            actDict.setObjectNumber(doc.objectRun++);
        }
        actionDict.getMap().put(new PdfName(""), new PdfIndirectReference(doc.objectRun - 1, 0));
    }

    public void drawRect(PdfRect r) throws IOException {
        drawRect(r.getX(), r.getY(), r.width, r.height, false, true);
    }

    public double getRightMargin() {
        return pageRightMargin;
    }
}
