/*
 * Builds a PDF form XObject by drawing on a private page object. Each drawing method sets the pen,
 * brush or formatter on `page` and forwards the call, and the page collects operators in its
 * content stream. Later, `set` either renumbers an imported stream and updates its references, or
 * assigns a new object number. In the second case it also builds the Type/Subtype/BBox/Matrix
 * dictionary from `bounds` and `rotation`, points the stream buffer at the page's content bytes
 * and adds the page's resources. Drawing must come before `set`, since only content written by
 * then is included.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PdfAppearanceStream extends PdfStream implements Usable {
    /**
     * Rotation in degrees; `set` emits a Matrix entry for 0, 90, 180 and 270 only.
     */
    int rotation = 0;
    /**
     * Copied into the page's `encodeAllChars` just for the length of each `writeText` call.
     */
    boolean transparent;
    PageGeometry page;
    /**
     * When true, `set` only renumbers this stream and updates references, keeping its existing
     * dictionary and buffer.
     */
    boolean imported;
    /**
     * Form size in the page's measurement unit; null after the dictionary/buffer constructor, in
     * which case `set` writes no BBox or Matrix.
     */
    PdfRect bounds;

    public PdfAppearanceStream(PdfRect boundingBox) {
        this(boundingBox, 1);
    }

    /**
     * The page is sized to the box in the given unit. `bounds` keeps a clone, so later edits to
     * the caller's rectangle don't change the form's BBox.
     */
    public PdfAppearanceStream(PdfRect boundingBox, int measurementUnit) {
        this.page = new PdfPage(boundingBox.width, boundingBox.height, measurementUnit);
        this.bounds = (PdfRect) boundingBox.clone();
    }

    /**
     * Leaves `bounds` null and gives a blank page, so the size-based methods such as
     * `drawImage(PdfImage)` need `bounds` set before use.
     */
    PdfAppearanceStream(PdfDict dict, ByteBuffer b) {
        super(dict, b);
        this.page = new PdfPage();
    }

    /**
     * `set` calls this last with the dictionary it has built.
     */
    void setStreamDict(PdfDict sdict) {
        this.streamDict = sdict;
    }

    /**
     * Stretches the image over the whole form, from the origin to the bounds size, in the page's
     * unit.
     */
    public synchronized void drawImage(PdfImage img) throws IOException, PdfException {
        page.drawImage(img, new PdfRect(0, 0, bounds.width, bounds.height), null, page.measurementUnit);
    }

    public synchronized void drawImage(PdfImage img, PdfRect destRect) throws IOException, PdfException {
        page.drawImage(img, destRect, null, page.measurementUnit);
    }

    /**
     * Text is laid out in a rectangle starting at `point`, as wide as the page, and as tall as
     * what is left below `point.y`. For example, a page height of 200 PDF units with `point.y`
     * converting to 50 gives a height of 150 units, converted back to the page unit. The brush
     * colour comes from the font, and the previous brush and formatter are restored afterwards. If
     * `page.writeText` throws, the state set here is left in place.
     */
    public synchronized void writeText(String text, PdfFont pdfFont, PdfPoint point, PdfTextFormatter formatter) throws IOException, PdfException {
        PdfBrush prevBrush = page.getBrush();
        page.brush.fillColor = pdfFont.getColor();

        PdfTextFormatter prevFormatter = page.getTextFormatter();
        page.setTextFormatter(formatter);

        ((PageGeometry) page).encodeAllChars = transparent;
        PdfRect textRect = new PdfRect(point.x, point.y
                , PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, page.pageWidth)
                , PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, page.pageHeight - PdfMeasurement.convertToPdfUnit(page.measurementUnit, point.y)));
        page.writeText(text, textRect, pdfFont, formatter, page.measurementUnit, true);
        ((PageGeometry) page).encodeAllChars = false;

        page.setTextFormatter(prevFormatter);
        page.brush = prevBrush;
    }

    /**
     * Same steps as the point-based overload, but uses the caller's rectangle unchanged.
     */
    public synchronized void writeText(String text, PdfFont pdfFont, PdfRect drawingRect, PdfTextFormatter formatter) throws IOException, PdfException {
        PdfBrush prevBrush = page.getBrush();
        page.brush.fillColor = pdfFont.getColor();

        PdfTextFormatter prevFormatter = page.getTextFormatter();
        page.setTextFormatter(formatter);

        ((PageGeometry) page).encodeAllChars = transparent;
        page.writeText(text, drawingRect, pdfFont, formatter, page.measurementUnit, true);
        ((PageGeometry) page).encodeAllChars = false;

        page.setTextFormatter(prevFormatter);
        page.brush = prevBrush;
    }

    /**
     * The rectangle is read in the given unit rather than the page's, and the page's formatter is
     * not replaced; `formatter` is only passed to this call.
     */
    public synchronized void writeText(String text, PdfFont pdfFont, PdfRect drawingRect, PdfTextFormatter formatter, int measurementUnit) throws IOException, PdfException {
        PdfBrush prevBrush = page.getBrush();
        page.brush.fillColor = pdfFont.getColor();
        ((PageGeometry) page).encodeAllChars = transparent;
        page.writeText(text, drawingRect, pdfFont, formatter, measurementUnit, true);
        ((PageGeometry) page).encodeAllChars = false;
        page.brush = prevBrush;
    }

    public synchronized void drawLine(PdfPoint p1, PdfPoint p2, PdfPen pen) throws IOException {
        page.setPen(pen);
        page.drawLine(p1, p2);
    }

    /**
     * A null brush turns fill off and a null pen turns stroke off; the page's pen and brush stay
     * set to these values after the call.
     */
    public synchronized void drawRect(PdfRect rect, PdfPen pen, PdfBrush brush) throws IOException {
        page.pen = pen;
        page.brush = brush;
        page.drawRect(rect.x, rect.y, rect.width, rect.height, brush != null, pen != null);
    }

    public synchronized void drawCircle(PdfPoint centre, double radius, PdfPen pen, PdfBrush brush) throws IOException {
        page.pen = pen;
        page.brush = brush;
        page.drawCircle(centre, radius, brush != null, pen != null);
    }

    public synchronized void drawEllipse(PdfPoint topLeft, PdfPoint bottomRight, PdfPen pen, PdfBrush brush) throws IOException {
        page.setPen(pen);
        page.brush = brush;
        page.drawEllipse(topLeft, bottomRight, brush != null, pen != null);
    }

    /**
     * Only the first `n_points` entries of each coordinate array are drawn.
     */
    public synchronized void drawPolygon(double[] x_points, double[] y_points, int n_points, PdfPen pen, PdfBrush brush) throws IOException, PdfException {
        page.pen = pen;
        page.brush = brush;
        page.drawPolygon(x_points, y_points, n_points, brush != null, pen != null);
    }

    public synchronized void drawPolyline(double[] x_points, double[] y_points, int n_points, PdfPen pen) throws IOException, PdfException {
        page.pen = pen;
        page.drawPolyline(x_points, y_points, n_points);
    }

    /**
     * Called when the document is written. Fonts and XObjects are registered with `stdDoc` only
     * when the page has used them. A new object number is taken by post-incrementing `objectRun`.
     */
    protected void set(PdfStdDocument stdDoc) throws IOException, PdfException {
        double delta_x;
        double y2;
        if (imported == true) {
            this.setObjectNumber(stdDoc.getNewObjNo(stdDoc, originalObjNo));
            stdDoc.updateIndirectRefs(stdDoc, this.getDictionary());
            return;
        }
        if (page.fontDict != null) {
            page.setFontDict(stdDoc);
        }
        if (page.xObjDict != null) {
            page.setXObjDict(stdDoc);
        }
        this.setObjectNumber(stdDoc.objectRun++);
        HashMap map = new HashMap();
        map.put(new PdfName("Type"), new PdfName("XObject"));
        map.put(new PdfName("Subtype"), new PdfName("Form"));
        // BBox is the bounds converted to PDF units with its origin at 0,0.
        if (bounds != null) {
            delta_x = PdfMeasurement.convertToPdfUnit(page.measurementUnit, bounds.width);
            y2 = PdfMeasurement.convertToPdfUnit(page.measurementUnit, bounds.height);
            map.put(new PdfName("BBox"), new PdfArray(new double[]{0, 0, delta_x, y2}));
            // Form matrix for the stream's rotation; other angles get no matrix
            double[] arr = null;
            switch (rotation) {
                case 0:
                    double[] dArr = new double[6];
                    arr = dArr;
                    dArr[0] = 1;
                    arr[1] = 0;
                    arr[2] = 0;
                    arr[3] = 1;
                    arr[4] = 0;
                    arr[5] = 0;
                    break;
                // For bounds of 100 by 50 PDF units, the matrix is [0 1 -1 0 50 0]. This maps
                // (0,0) to (50,0) and (100,50) to (0,100), turning the box a quarter turn while
                // keeping it in positive coordinates.
                case 90:
                    double[] dArr2 = new double[6];
                    arr = dArr2;
                    dArr2[0] = 0;
                    arr[1] = 1;
                    arr[2] = -1;
                    arr[3] = 0;
                    arr[4] = y2;
                    arr[5] = 0;
                    break;
                // Maps (x,y) to (width−x, height−y), so the box stays over the same area upside
                // down.
                case 180:
                    double[] dArr3 = new double[6];
                    arr = dArr3;
                    dArr3[0] = -1;
                    arr[1] = 0;
                    arr[2] = 0;
                    arr[3] = -1;
                    arr[4] = delta_x;
                    arr[5] = y2;
                    break;
                // Maps (x,y) to (y, width−x); with 100 by 50, (100,50) goes to (50,0).
                case 270:
                    double[] dArr4 = new double[6];
                    arr = dArr4;
                    dArr4[0] = 0;
                    arr[1] = -1;
                    arr[2] = 1;
                    arr[3] = 0;
                    arr[4] = 0;
                    arr[5] = delta_x;
                    break;
            }
            if (arr != null) {
                map.put(new PdfName("Matrix"), new PdfArray(arr));
            }
        }
        // Wraps the page's byte array without copying, limits it to the bytes written, then
        // slices, so the stream covers exactly the content so far. With no content it gets an
        // empty buffer.
        if (page.contentStream != null) {
            this.setBuffer(((ByteBuffer) ByteBuffer.wrap(page.contentStream.getBuffer()).limit(page.contentStream.size())).slice());
        } else {
            this.setBuffer(ByteBuffer.allocate(0));
        }
        HashMap dictMap = new HashMap();
        // The page sets up its transparency objects for the document before writing its resources
        // into `dictMap`.
        page.setTransparentObjs(stdDoc);
        page.writeResources(stdDoc, dictMap);
        map.put(new PdfName("Resources"), new PdfDict(dictMap));
        setStreamDict(new PdfDict(map));
    }

    /**
     * Draws a rectangle with the page's pen and brush, then appends a second rectangle inset by
     * the pen width on each side. A width of 100 with pen width 2 gives an inset box at x+2 with
     * width 96. Returns without writing anything when `updatePageSettings` yields null.
     */
    synchronized void writeRectContent(PdfRect rect, PdfPen pen, PdfBrush brush) throws IOException {
        page.pen = pen;
        page.brush = brush;
        double x1 = rect.x;
        double y1 = rect.y;
        double w = rect.width;
        double h = rect.height;
        boolean fill_ = brush != null;
        boolean stroke_ = pen != null;
        if ((rect = page.updatePageSettings(new PdfRect(x1, y1, w, h), true)) == null) {
            return;
        }
        // Converts to PDF units and adds the page's negative offsets; `x2` holds the converted top
        // coordinate.
        x1 = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rect.x) + page.negOffsetX;
        double x2 = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rect.y) + page.negOffsetY;
        w = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rect.width);
        h = PdfMeasurement.convertToPdfUnit(page.measurementUnit, rect.height);
        // Flips to PDF bottom-up space: page height 200, top 30 and h 50 give y1 = 120.
        y1 = (page.pageHeight - x2) - h;
        StringBuffer sb = new StringBuffer();
        sb.append(PdfFilter.decodeString(""));
        sb.append(page.setPenBrush(fill_, stroke_));
        // A pattern is set up only when a non-null brush differs from the page's previous brush.
        if (!(page.prevBrush == brush || brush == null)) {
            page.setPattern();
        }
        // For a brush whose pattern isn't 7, the fill pattern and rectangle are written here and
        // `fill_` is cleared, so the operator choice below treats the shape as not filled.
        if (fill_ && brush.brushPattern != 7) {
            sb.append(page.setFillPattern());
            sb.append(new StringBuffer().append(PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(y1)).append(' ').append(PdfWriter.formatNumber(w)).append(' ').append(PdfWriter.formatNumber(h)).append(PdfExtGraphicState.decodeXorString("")).toString());
            fill_ = false;
        }
        sb.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(y1)).append(' ').append(PdfWriter.formatNumber(w)).append(' ').append(PdfWriter.formatNumber(h)).append(PdfFilter.decodeString("")).toString());
        if (fill_ && !stroke_) {
            sb.append(PdfExtGraphicState.decodeXorString(""));
        } else if (!fill_ && stroke_) {
            sb.append(PdfFilter.decodeString(""));
        } else if (fill_ && stroke_) {
            sb.append(PdfExtGraphicState.decodeXorString(""));
        } else {
            sb.append(PdfFilter.decodeString(""));
        }
        // Inner rectangle inset by the pen width
        sb.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x1 + (stroke_ ? pen.width : 0.0d))).append(' ').append(PdfWriter.formatNumber(y1 + (stroke_ ? pen.width : 0.0d))).append(' ').append(PdfWriter.formatNumber(w - (stroke_ ? 2.0d * pen.width : 0.0d))).append(' ').append(PdfWriter.formatNumber(h - (stroke_ ? 2.0d * pen.width : 0.0d))).append(PdfExtGraphicState.decodeXorString("")).toString());
        // The content stream is created on first use, and its bytes use the platform default
        // charset.
        if (page.contentStream == null) {
            page.contentStream = new PdfByteOutputStream();
        }
        page.contentStream.write(sb.toString().getBytes());
    }

    /**
     * Deep-copies the page and bounds, so drawing on the clone leaves the original's content
     * stream untouched.
     */
    public Object clone() {
        PdfAppearanceStream as = (PdfAppearanceStream) super.clone();
        as.page = (PageGeometry) this.page.clone();
        as.bounds = this.bounds != null ? (PdfRect) this.bounds.clone() : null;
        return as;
    }
}
