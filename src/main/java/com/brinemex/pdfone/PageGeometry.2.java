package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class PageGeometry extends PdfTreeNode implements Usable, Cloneable {
    protected double pageWidth, pageHeight;
    protected double cursorPosX;
    protected double cursorPosY;
    protected double negOffsetX;
    protected double negOffsetY;
    protected double pageTopMargin, pageBottomMargin,
        pageLeftMargin, pageRightMargin;
    protected double pageHeaderHeight, pageFooterHeight;
    protected double pageCropTop, pageCropBottom,
        pageCropLeft, pageCropRight;
    protected double cropBoxHeight, cropBoxWidth;

    protected ArrayList contentList = null;

    protected PdfByteOutputStream contentStream;

    protected boolean moveCursor = false;
    private double justifyExtraWidth;

    PdfArray pageArray;

    PdfArray mediaBox;

    protected HashMap transparentObjs;

    protected PdfPen pen;
    protected PdfBrush brush;

    protected int measurementUnit;

    // page rotation in degrees
    protected int rotation;

    // default font
    protected PdfFont font;

    protected ArrayList writeTextParamList;
    private boolean dirty;

    private boolean hasUnderlay;
    private boolean clipped;

    private boolean initialized;

    protected PdfRect updatePageSettings(PdfRect rect, int measurementUnit, boolean sizeAdjustment, boolean canStretch) {
        double width = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width),
            height = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height),
            x = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x),
            y = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y);

        if (x < 0) x = 0;
        if (y < 0) y = 0;
        y += pageTopMargin + pageHeaderHeight + pageCropTop;
        x += pageLeftMargin + pageCropLeft;

        double pWidth = pageWidth - pageRightMargin - x - pageCropRight,
            pHeight = pageHeight - pageBottomMargin - pageFooterHeight - y - pageCropBottom;

        if (sizeAdjustment) {
            if (canStretch) {
                if (width > pWidth) width = pWidth;
                if (height > pHeight) height = pHeight;
            } else if (width > pWidth || height > pHeight) {
                double ratioX = pWidth / width,
                    ratioY = pHeight / height,
                    ratio;

                if (ratioX < ratioY) {
                    ratio = ratioX;
                } else {
                    ratio = ratioY;
                }

                width *= ratio;
                height *= ratio;
            }
        }

        x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, x);
        y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, y);
        width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
        height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

        return new PdfRect(x, y, width, height);
    }

    public void drawSquare(PdfPoint p, double length, boolean isFill, boolean isStroke) throws IOException {
        drawRect(p, length, length, isFill, isStroke);
    }

    public void drawImage(PdfImage img, double x, double y, double rotation, boolean scaleToFit, boolean stretch)
        throws IOException, PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }
        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        double width = ((img.scaledWidth >= 0) ? img.getWidth():
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width()));
        double height = ((img.scaledHeight >= 0) ? img.getHeight(): PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height()));
        lRect = new PdfRect(x, y, width, height);

        if ((lRect = updatePageSettings(lRect, measurementUnit, scaleToFit, stretch)) == null) {
            return;
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

    public void drawSquare(double x, double y, double length, boolean isFill, boolean isStroke) throws IOException {
        drawRect(x, y, length, length, isFill, isStroke);
    }

    public synchronized void setPenMiterLimit(int limit) {
        if (pen == null) {
            pen = new PdfPen();
        }

        pen.miterLimit = limit;
    }

    public void drawImage(PdfImage img, PdfPoint p, double rotation)
        throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        double width = ((img.scaledWidth >= 0) ? img.getWidth():
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width()));

        double height = ((img.scaledHeight >= 0) ? img.getHeight():
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height()));

        lRect = new PdfRect(p.x, p.y, width, height);

        if ((lRect = updatePageSettings(lRect, true)) == null) {
            return;
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

    synchronized void writeTextBlock(String text, PdfRect rect, double initialCursorPos,
        PdfFont font, boolean draw) throws IOException, PdfException {
        double x, y, y0, width, height;
        PdfRect fittedRect;

        if ((fittedRect = updatePageSettings(rect, true)) == null) {
            return;
        }

        x = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.x) + negOffsetX;
        y = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.y) + negOffsetY;

        // (0, 0) is bottom left corner
        width = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.width);
        height = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.height);
        y0 = pageHeight - y - height;
        initialCursorPos = PdfMeasurement.convertToPdfUnit(measurementUnit, initialCursorPos) + negOffsetY;

        PdfByteOutputStream tmpStream = this.contentStream;
        this.contentStream = new PdfByteOutputStream();
        StringBuffer content = new StringBuffer();

        appendDefault(content);
        content.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x)).append(' ').
            append(PdfWriter.formatNumber(y0)).append(' ').
            append(PdfWriter.formatNumber(width)).append(' ').
            append(PdfWriter.formatNumber(height)).append(HuffmanTable.h("")).toString());

        this.contentStream.write(content.toString().getBytes());
        content.delete(0, content.length());

        if (draw) {
            writeTextInRect(text, font, rect);
        }

        writeText(text, font, rect.x, initialCursorPos - font.getSize());
        appendSeparator(content);

        this.contentStream.write(content.toString().getBytes());

        if (contentList == null) {
            contentList = new ArrayList();
        }
        //now that the contentStream contains the complete block of new content-stream bytes
        //create content stream objects and append it to the contentList
        ByteBuffer contentBuf = ByteBuffer.wrap(this.contentStream.getBuffer());
        contentBuf.limit(this.contentStream.size());
        contentBuf = contentBuf.slice();
        contentList.add(contentList.size(), new PdfStream(new PdfDict(new HashMap()),
            contentBuf ));

        this.contentStream = tmpStream;
    }

    public void setMediaBox(double left, double top, double width, double height, int unit) {
        left = PdfMeasurement.convertToPdfUnit(unit, left);
        top = PdfMeasurement.convertToPdfUnit(unit, top);
        width = PdfMeasurement.convertToPdfUnit(unit, width);
        height = PdfMeasurement.convertToPdfUnit(unit, height);

        List mediaBox = new ArrayList();
        mediaBox.add(new PdfFloat(left));
        mediaBox.add(new PdfFloat(top));

        if (rotation == 0 || rotation%180 == 0) {
            mediaBox.add(new PdfFloat(width));
            mediaBox.add(new PdfFloat(height));
        } else {
            mediaBox.add(new PdfFloat(height));
            mediaBox.add(new PdfFloat(width));
        }

        dict.getMap().put(new PdfName(""), new PdfArray(mediaBox));

        pageWidth = width - left;
        pageHeight = height - top;
    }

    public void writeText(String str, PdfFont f, boolean wrap) throws IOException, PdfException {
        PdfRect rect = new PdfRect(0.0, cursorPosY, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));

        if ((rect = updatePageSettings(rect, false)) == null) {
            return;
        }

        PdfTextFormatter lTextFormatter = (PdfTextFormatter)getTextFormatter().clone();
        lTextFormatter.setWrap(wrap);
        lTextFormatter.setFirstLinePosition(
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));
        moveCursor = true;
        writeText(str, rect, f, lTextFormatter, measurementUnit, true);
        moveCursor = false;
    }

    public void addFooterImage(String path, int position, boolean underlay)
        throws IOException, PdfException {
        addFooterImage(PdfImage.create(path), position, underlay);
    }

    private boolean layoutText(String text, PdfRect rect, PdfFont font, PdfTextFormatter formatter, int measurementUnit)
        throws IOException, PdfException {
        if (PlaceholderExpander.containsToken(text)) {
            PdfRect newRect = (PdfRect)rect.clone();
            PdfTextFormatter lTextFormatter =
                (PdfTextFormatter)formatter.clone();

            ArrayList placeholders = PlaceholderExpander.parseStyledText(text);
            double lx = formatter.getFirstLinePosition();
            int len = 0;

            PdfPen tmpPen = pen;
            PdfBrush tmpBrush = brush;
            for (int i = 0; i < placeholders.size(); i++) {
                Object[] objs = (Object[])placeholders.get(i);
                if (!PlaceholderExpander.containsPlaceholder(String.valueOf(objs[0]))) {
                    len++;
                } else {
                    if (writeTextParamList == null) {
                        writeTextParamList = new ArrayList();
                    }

                    PdfPen lPen = null;
                    if (pen != null) {
                        lPen = (PdfPen)pen.clone();
                    }

                    PdfBrush lBrush = null;
                    if (brush != null) {
                        lBrush = (PdfBrush)brush.clone();
                    }

                    writeTextParamList.add(new Object[] {
                        text, rect.clone(), font.clone(),
                        formatter.clone(), new PdfInteger(measurementUnit), lPen,
                        lBrush}
                    );
                    break;
                }
            }

            if (len != placeholders.size()) {
                return true;
            }
            // no segment holds a placeholder, so write them all out now

            for (int i = 0; i < placeholders.size(); i++) {
                Object[] objs = (Object[])placeholders.get(i);
                String subStr = (String)objs[0];
                PdfFont lFont = (objs[1] == null ?
                    (PdfFont)font.clone():
                    (PdfFont)objs[1]);
                hasUnderlay = true;
                writeText(subStr, newRect, lFont, lTextFormatter, measurementUnit, false);

                double wd = 0;
                if (!clipped) wd = lx;
                clipped = false;

                wd += justifyExtraWidth + lFont.getWidth(subStr, 1,
                    false);
                justifyExtraWidth = 0;

                int num = (int)(wd / PdfMeasurement.convertToPdfUnit(measurementUnit, newRect.width()));

                lx = wd % PdfMeasurement.convertToPdfUnit(measurementUnit, newRect.width());
                newRect.y += (num * lFont.getSize());
                newRect.height -= (num * lFont.getSize());

                lTextFormatter = (PdfTextFormatter)lTextFormatter.clone();
                lTextFormatter.setFirstLinePosition(lx);

                // restore pen and brush
                pen = tmpPen;
                brush = tmpBrush;
            }
            return true;
        } else {
            if (!dirty && PlaceholderExpander.containsPlaceholder(text)) {
                if (writeTextParamList == null) {
                    writeTextParamList = new ArrayList();
                }

                PdfPen lPen = null;
                if (pen != null) {
                    lPen = (PdfPen)pen.clone();
                }

                PdfBrush lBrush = null;
                if (brush != null) {
                    lBrush = (PdfBrush)brush.clone();
                }

                PdfTextFormatter lFormatter = null;
                if (formatter != null) {
                    lFormatter = (PdfTextFormatter)formatter.clone();
                }

                writeTextParamList.add(new Object[] {
                    text, rect.clone(),
                    font.clone(), lFormatter,
                    new PdfInteger(measurementUnit), lPen,
                    lBrush}
                );
                return true;
            }
        }
        return false;
    }

    public PdfBrush getBrush() {
        if (brush == null) {
            brush = new PdfBrush();
        }

        return brush;
    }

    protected void setTransparentObjs(PdfStdDocument outDoc)
        throws PdfException, IOException {
        if (transparentObjs == null) return;

        if (outDoc.transparentObjs == null) {
            outDoc.transparentObjs =
                new ArrayList();
        }

        Iterator it = transparentObjs.keySet().iterator();
        while (it.hasNext()) {
            PdfName name = (PdfName)it.next();
            PdfExtGraphicState state =
                (PdfExtGraphicState)transparentObjs.get(name);
            if (outDoc.transparentObjs.contains(state)) {
                int ind = outDoc.transparentObjs.indexOf(state);
                state.dict.objNumber =
                    ((PdfExtGraphicState)outDoc.transparentObjs.get(
                    ind)).dict.objNumber;
            } else {
                state.set(outDoc);
                outDoc.transparentObjs.add(state);
            }
        }
    }

    private PdfStream newEmptyStream(PdfStdDocument outDoc)
        throws PdfException, IOException {
        PdfStream stream = new PdfStream(
            new PdfDict(new HashMap()),
            ByteBuffer.wrap(LoggerFactory.h("").getBytes()));
        stream.setObjectNumber(outDoc.objectRun++);
        return stream;
    }

    public void writeText(String str, double x, double y, boolean wrap)
        throws IOException, PdfException {
        PdfRect rect = new PdfRect(0.0, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));


        if ((rect = updatePageSettings(rect, false)) == null) {
            return;
        }

        PdfTextFormatter lTextFormatter = (PdfTextFormatter)getTextFormatter().clone();
        lTextFormatter.setWrap(wrap);
        lTextFormatter.setFirstLinePosition(x);
        if (font == null) {
            font = PdfFont.create("", 10, 0);
        }
        PdfFont lFont = font;
        writeText(str, rect, lFont, lTextFormatter, measurementUnit, true);
    }

    public void writeText(String str, PdfFont f, double x, double y, boolean wrap)
        throws IOException, PdfException {
        PdfRect rect = new PdfRect(0.0, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));


        if ((rect = updatePageSettings(rect, false)) == null) {
            return;
        }

        PdfTextFormatter lTextFormatter = (PdfTextFormatter)getTextFormatter().clone();
        lTextFormatter.setWrap(wrap);
        lTextFormatter.setFirstLinePosition(x);

        writeText(str, rect, f, lTextFormatter, measurementUnit, true);
    }

    public void setRotation(int rotation) throws PdfException {
        switch ((360+rotation)%360) {
            case 0:
            case 180:
                if (this.rotation == 90 || this.rotation == 270) {
                    double temp = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = temp;

                    temp = cropBoxWidth;
                    cropBoxWidth = cropBoxHeight;
                    cropBoxHeight = temp;
                }
                break;
            case 90:
            case 270:
                if (this.rotation == 0 || this.rotation == 180) {
                    double temp = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = temp;

                    temp = cropBoxWidth;
                    cropBoxWidth = cropBoxHeight;
                    cropBoxHeight = temp;
                }
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }
        this.rotation = rotation;
        dict.setValue(new PdfName(""), new PdfInteger(this.rotation));
    }

    public void drawImage(PdfImage img, PdfPoint p, double width, double height, double rotation)
        throws IOException, PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        lRect = new PdfRect(p.x, p.y, width, height);

        if ((lRect = updatePageSettings(lRect, true)) == null) {
            return;
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

    public void drawImage(PdfImage img, PdfRect rect, double rotation, boolean preserveAspectRatio)
        throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        if (rect == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        if (preserveAspectRatio) {
            double ratio = img.width / rect.width;
            double height = img.height / ratio;
            lRect = new PdfRect(rect.getX(), rect.getY(), rect.width, height);
            if ((lRect = updatePageSettings(lRect, true)) == null) {
                return;
            }
        } else {
            if ((lRect = updatePageSettings(rect, true)) == null) {
                return;
            }
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

}
