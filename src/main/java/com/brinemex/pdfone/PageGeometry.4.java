package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of a page: its size, margins, crop offsets, cursor,
 * content streams, annotations and document actions.
 */
class PageGeometry extends PdfTreeNode implements Usable, Cloneable {

    PdfArray pageArray;

    protected double pageWidth, pageHeight;
    protected double cursorPosX;
    protected double cursorPosY;
    protected int measurementUnit;

    protected double pageLeftMargin;
    protected double pageRightMargin;
    protected double pageTopMargin;
    protected double pageBottomMargin;

    protected double pageCropLeft;
    protected double pageCropRight;
    protected double pageCropTop;
    protected double pageCropBottom;

    protected int underlayStreamCount;

    protected ArrayList contentList;

    protected PdfPen pen;

    protected boolean moveCursor;

    private boolean clipped;
    private boolean initialized;

    protected List closeActionList;
    protected List openActionList;

    protected PdfByteOutputStream contentStream;

    protected ArrayList annotList ;
    protected ArrayList rAnnotList;
    protected ArrayList importedAnnotList;

    protected PdfDict actionDict;

    public synchronized void addAction(int event, int actionType,
            String javascriptOrURI) throws PdfException {

        if (actionDict == null) {
            actionDict = new PdfDict(new HashMap());
        }

        Map newActionDict = new HashMap();

        switch (actionType) {
            case 3: // URI action
                newActionDict.put(new PdfName("Type"), new PdfName("Action"));
                newActionDict.put(new PdfName(""), new PdfName("URI"));
                newActionDict.put(new PdfName("URI"), new PdfString(
                        javascriptOrURI, true));
                break;
            case 4: // JavaScript action
                newActionDict.put(new PdfName("Type"), new PdfName("Action"));
                newActionDict.put(new PdfName(""), new PdfName("JavaScript"));
                newActionDict.put(new PdfName(""), new PdfString(
                        javascriptOrURI, true));
                break;
            default:
                throw new PdfException(
                        PdfMessages.getString(LoggerFactory.h("")));
        }

        switch (event) {
            case 6: // document open
                if (openActionList == null) {
                    openActionList = new ArrayList();
                }
                openActionList.add(new PdfDict(newActionDict));
                break;
            case 7: // document close
                if (closeActionList == null) {
                    closeActionList = new ArrayList();
                }
                closeActionList.add(new PdfDict(newActionDict));
        }
    }

    protected synchronized String wrapText(String str, PdfRect rect, double indentation, PdfFont font,
int unit) throws PdfException {

        String copiedString = "";
        double totalHeight = 0;
        int lastPrintableWhiteSpaceIndex = -1;
        boolean isNewLine=false;
		
        indentation = PdfMeasurement.convertToPdfUnit(unit, indentation);

        int len = str.length();

        for (int i = 0; i < len; i++) {
            isNewLine=false;

            if (totalHeight + font.getHeight() > PdfMeasurement.convertToPdfUnit(unit, rect.height)) {
                return str.substring(i);
            }

            double width = font.getWidth(str.charAt(i), 1);

            if(width > PdfMeasurement.convertToPdfUnit(unit, rect.width)) {
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
            }

            if (str.charAt(i) == ' ' || str.charAt(i) == '\t' || str.charAt(i) == '\n') {
                lastPrintableWhiteSpaceIndex = copiedString.length();
            }

            if (str.charAt(i) == '\n' || indentation + width >
                        PdfMeasurement.convertToPdfUnit(unit, rect.width)) {
                if (totalHeight + font.getHeight() <= PdfMeasurement.convertToPdfUnit(unit, rect.height)) {
		            totalHeight = totalHeight + font.getHeight();
                    isNewLine = false;

                    if (lastPrintableWhiteSpaceIndex != -1) {
                        String temp = copiedString.substring(0,
                                lastPrintableWhiteSpaceIndex);
                        // Adjusting the index as we are using a substring
                        i -= copiedString.length() - temp.length();
                    } else {
                        i--;
                    }

                    indentation = 0;
                    lastPrintableWhiteSpaceIndex = -1;
                    copiedString = "";
 					            
                } else {
                    if(lastPrintableWhiteSpaceIndex!=-1) {
                        i -= copiedString.length();
                    }
                    return str.substring(i);
                }
            } else {
                copiedString = new StringBuffer().insert(0, copiedString)
                    .append(str.charAt(i)).toString();
                indentation += width;
            }
        }

        // Nothing is left over when the last line still fits in the rectangle
        if(!isNewLine && totalHeight + font.getHeight() <= 
                PdfMeasurement.convertToPdfUnit(unit, rect.height)) {
            copiedString = "";	
        }
        return  copiedString;
    }

    protected boolean isArraysEqual(double[] arr1, double[] arr2) {
        if (arr1 == null || arr2 == null) {
		    return false;
        }
        if(arr1.length != arr2.length) {
		    return false;
        }

        for(int i=0; i < arr1.length; i++) {
            if(arr1[i] != arr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
	 * Sets the top offset of the crop box and updates the page's CropBox entry.
	 * @param cropTop The top offset of the crop box.
	 */
    public void setCropTop(double cropTop) {
        this.pageCropTop = cropTop;
        List rect = getBoxList();
        dict.getMap().put(new PdfName("CropBox"), new PdfArray(rect));
        refreshCropBox();
    }

    /**
     * Sets the pen cap style.
     *
     * @param capStyle A cap style constant.
     */
    public synchronized void setPenCapStyle(int capStyle) {
        if (pen == null) {
            pen = new PdfPen();
        }
        pen.capStyle = capStyle;
    }

    /**
     * Draws the image at the specified point of the page in its own size.
     *
     * @param path The relative or absolute path to the image.
     * @param p The top-left point of the image.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void drawImage(String path, PdfPoint p) throws IOException,
                                                                    PdfException {
        if (path == null || path.equals("")) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        PdfImage img = PdfImage.create(path);
        PdfRect rect = updatePageSettings(new PdfRect(p.x, p.y,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width()),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height())),
                false);
        if (rect == null) { return; }

        drawImage(img, rect, null, measurementUnit);
    }

    /**
     * Writes the text within the specified rectangle.
     *
     * @param str The text to be written.
     * @param f The font of text to be written.
     * @param rect The outline of the text.
     * @param alignment Alignment of the text within the rectangle.
     * @param rotation The rotation of the text.
     * @param firstLinePosition The position of the first line.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void writeText(String str, PdfFont f, PdfRect rect,
            int alignment, double rotation, double firstLinePosition) throws IOException, PdfException {
        rect = updatePageSettings(rect, true);
        if (rect == null) { return; }

        PdfTextFormatter textLayout = (PdfTextFormatter) getTextFormatter().clone();
        textLayout.setTextRotation(rotation);
        textLayout.setFirstLinePosition(firstLinePosition);
        textLayout.setAlignment(alignment);
        writeText(str, rect, f, textLayout, measurementUnit, true);
    }

    /**
     * Sets the Watermark image of the page.
     *
     * @param image The PdfImage object with the image context.
     * @param position The location of the Watermark image.
     * @param applyMargins Whether the page margins are considered when
     *        placing the image.
     * @param angle The rotation angle of the image.
     * @param underlay Watermark just below the page contents.
     *
     * @throws IOException
     * @throws PdfException
     */
    public synchronized void addWatermarkImage(PdfImage image, int position, 
            boolean applyMargins, double angle, boolean underlay) throws IOException, PdfException {

        if (!applyMargins) {
            addWatermarkImage(image, position, angle, underlay);
            return;
        }

        if (image == null) { return; }

        if (underlay) { underlayStreamCount++; }

        double leftOffset, topOffset;
        double width  = image.scaledWidth <= 0.0f ? image.width: PdfMeasurement.convertToPdfUnit(measurementUnit, image.scaledWidth);
        double height = image.scaledHeight <= 0.0f ? image.height: PdfMeasurement.convertToPdfUnit(measurementUnit, image.scaledHeight);

        leftOffset = 0;
        topOffset  = 0;

        // Horizontal position in the low bits
        switch(position & 0xf) {
            case 1: // left
                leftOffset = pageCropLeft + pageLeftMargin;
                break;
            case 2: // horizontal center
                leftOffset = (pageWidth - pageCropLeft - pageCropRight -
                            pageLeftMargin - pageRightMargin - width) / 2 + pageCropLeft + pageLeftMargin;
                break;
            case 4: // right
                leftOffset = pageWidth - pageCropRight -
                                pageRightMargin - width;
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        // Vertical position in the next bits
        switch(position & 0xf0) {
            case 16: // top
                topOffset = pageCropTop + pageTopMargin;
                break;
            case 32: // middle
                topOffset = (pageHeight - pageCropTop - pageCropBottom -
                            pageTopMargin - pageBottomMargin - height) / 2 + pageTopMargin + pageCropTop;
                break;
            case 64: // bottom
                topOffset = pageHeight - pageCropBottom - pageBottomMargin - height;
                break;
            default:
                throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        leftOffset = PdfMeasurement.convertToMeasurementUnit(measurementUnit, leftOffset);
        topOffset  = PdfMeasurement.convertToMeasurementUnit(measurementUnit, topOffset);

        PdfByteOutputStream currentContentStream = contentStream;
        contentStream = null;

        image.setRotation(angle);

        double imageWidth = image.scaledWidth <= 0.0f ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width) : image.scaledWidth;
        double imageHeight = image.scaledHeight <= 0.0f ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height) : image.scaledHeight;
        drawImage(image, new PdfRect(leftOffset, topOffset, imageWidth, imageHeight), null, measurementUnit);

        if (contentList == null) {
            contentList = new ArrayList();
        }
 
        ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
        buffer = (ByteBuffer)buffer.limit(contentStream.size());
        buffer = buffer.slice();

        contentList.add(underlay ? 0 : contentList.size(), new PdfStream(
                        new PdfDict(new HashMap()),
                        buffer));

        contentStream = currentContentStream;
    }

    /**
     * Writes the text in the remaining portion of the page, starting at
     * the current cursor position.
     * @param str The text to be written.
     * @param f The font of the text.
     * @param alignment Alignment of the text within the rectangle.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void writeText(String str, PdfFont f, int alignment) throws IOException,
                                                              PdfException {
        PdfRect rect;
        rect = new PdfRect(0, cursorPosY,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));

        rect = updatePageSettings(rect, false);
        if (rect == null) { return; }

        PdfTextFormatter textLayout = (PdfTextFormatter) getTextFormatter().clone();
        textLayout.setAlignment(alignment);
        textLayout.setFirstLinePosition(PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));

        moveCursor = true;
        writeText(str, rect, f, textLayout, measurementUnit, true);
        moveCursor = false;
    }

    private PdfRect alignRect(int hAlign, int vAlign, double width, double height,
            boolean considerMargins) throws IOException, PdfException {
        double left, top;

        left = top = 0;

        switch (hAlign) {
            case 1: // left
                if (considerMargins) {
                    left = pageCropLeft + pageLeftMargin;
                } else {
                    left = pageCropLeft;
                }
                break;
            case 2: // horizontal center
                if (considerMargins) {
                    left = (pageWidth - pageCropLeft - pageCropRight -
                            pageLeftMargin - pageRightMargin - width) / 2 + pageCropLeft + pageLeftMargin;
                } else {
                    left = (pageWidth - pageCropLeft - pageCropRight - width) / 2 + pageCropLeft;
                }
                break;
            case 4: // right
                if (considerMargins) {
                    left = pageWidth - pageCropRight -
                            pageRightMargin - width;
                } else {
                    left = pageWidth - pageCropRight - width;
                }
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        switch (vAlign) {
            case 16: // top
                if (considerMargins) {
                    top = pageCropTop + pageTopMargin;
                } else {
                    top = pageCropTop;
                }
                break;
            case 32: // middle
                if (considerMargins) {
                    top = (pageHeight - pageCropTop - pageCropBottom -
                            pageTopMargin - pageBottomMargin - height) / 2 + pageTopMargin + pageCropTop;
                } else {
                    top = (pageHeight - pageCropTop - pageCropBottom - height) / 2 + pageCropTop;
                }
                break;
            case 64: // bottom
                if (considerMargins) {
                    top = pageHeight - pageCropBottom - pageBottomMargin - height;
                } else {
                    top = pageHeight - pageCropBottom - height;
                }
                break;
            default:
                throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        left = PdfMeasurement.convertToMeasurementUnit(measurementUnit, left);
        top = PdfMeasurement.convertToMeasurementUnit(measurementUnit, top);
        width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
        height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

        return new PdfRect(left, top, width, height);
    }

    /**
     * Writes the text on the page starting at the specified position.
     *
     * @param str The text to be written.
     * @param f The font of the text.
     * @param alignment Alignment of the text within the rectangle.
     * @param x The position of the first line.
     * @param y The y-coordinate where the text would begin.
     * @throws IOException
     * @throws PdfException
     */
    public void writeText(String str, PdfFont f, int alignment
            , double x, double y) throws IOException, 
                                                               PdfException {
        PdfRect rect;
        rect = new PdfRect(0, y,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));

        rect = updatePageSettings(rect, false);
        if (rect == null) { return; }

        PdfTextFormatter textLayout = (PdfTextFormatter) getTextFormatter().clone();
        textLayout.setFirstLinePosition(x);
        textLayout.setAlignment(alignment);

        writeText(str, rect, f, textLayout, measurementUnit, true);
    }

    ArrayList getAnnotReferences(PdfStdDocument pdfStdDoc)
            throws PdfException, IOException {
        ArrayList annotArray = new ArrayList();

        if (annotList != null) {
            int ii = 0;
            int sz = annotList.size();
            while ( ii < sz) {
                annotArray.add(new PdfIndirectReference(((PdfAnnot)annotList.get(ii++))
                        .annotDict.objNumber, 0));
            }
        }
        if (rAnnotList != null) {
            annotArray.addAll(rAnnotList);
        }
        if (importedAnnotList != null) {
            int ii = 0;
            int sz = importedAnnotList.size();
            while (ii < sz) {
                annotArray.add(new PdfIndirectReference( ((PdfDict)importedAnnotList.get(ii++))
                        .objNumber, 0));
            }
        }
        return annotArray;
    }

    /**
     * Draws the image on the page.
     *
     * @param img The PdfImage object from where image will be loaded.
     * @param x The x-coordinate of the top left point of the image on the page.
     * @param y The y-coordinate of the top left point of the image on the page.
     * @param width The width of the image when it is drawn on the page.
     * @param height The height of the image when it is drawn on the page.
     * @throws IOException
     * @throws PdfException
     */
    public void drawImage(
            PdfImage img, double x, double y,
            double width, double height) throws IOException, 
            PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        PdfRect rect = updatePageSettings(new PdfRect(x, y, width, 
                                        height),
                                        true);
        if (rect == null) { return; }

        img.store();
        drawImage(img, rect, null, measurementUnit);
        img.reStore();
    }

    /**
     * Draws the image within the specified rectangle.
     *
     * @param img   The PdfImage to be drawn.
     * @param rect  The rectangle in which the image is drawn.
     * @param preserveAspectRatio Whether the height is derived from the
     *        rectangle's width and the image's aspect ratio.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void drawImage(PdfImage img, PdfRect rect,
            boolean preserveAspectRatio) throws IOException, 
            PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        if (rect == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        if (preserveAspectRatio) {
            double ratio = img.width / rect.width;
            double height = img.height / ratio;
            rect = updatePageSettings(new PdfRect(rect.getX(), rect.getY(),
                            rect.width, height), true);
        } else {
            rect = updatePageSettings(rect, true);
        }
        
        if (rect == null) { return; }

        img.store();
        drawImage(img, rect, null, measurementUnit);
        img.reStore();
    }

    public PdfPen getPen() {
        if (pen == null) {
            pen = new PdfPen();
        }
        return pen;
    }

    /**
     * Adds a header image, scaled to fit and stretched.
     * @param img The PdfImage object with the image context.
     * @param position The position of the Header image.
     * @param underlay Whether the image is placed below the page contents.
     * @throws IOException
     * @throws com.brinemex.pdfone.PdfException
     */
    public synchronized void addHeaderImage(PdfImage img, int position, boolean underlay)
            throws IOException, PdfException {
        addHeaderImage(img, position, underlay, true, true);
    }

}
