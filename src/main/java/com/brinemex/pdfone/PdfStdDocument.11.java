package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{
    protected int objectRun;
    protected PageTree pageTree;
    private int currentY;
    private PdfEmailHandler emailHandler;
    private boolean dirty;
    protected int mode;
    protected long bytesWritten;
    protected int mergeFlags = 0;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    protected int currentPage;
    protected int measurementUnit;
    PdfAutoPageCreationHandler autoPageCreationHandler;
    protected PdfPen pen;
    private boolean autoPaginate;
    private boolean pageFlags[];
    private static final String EMPTY_STRING = "";

    protected PdfDict infoDict; // Stores file infomation 
    protected PdfFont defaultFont;
    protected XrefTable crossRefTable;
    protected long offset[];
    boolean compressStreams;
    protected int pageModeValue;
    protected PdfWriter writer;
    protected HashMap xObjMap;
    private boolean closed;
    protected PdfBrush brush;
    protected ArrayList unknownObjOffset;

    /**
     * Draws a polygon on each page of the page range with the document's
     * pen and brush. Point i of the polygon is (xPoints[i], yPoints[i]).
     *
     * @param xPoints   Array of x coordinates
     * @param yPoints   Array of y coordinates
     * @param nPoints   Number of points
     * @param isFill    If true fills polygon with current brush.
     * @param isStroke  If true strokes polygon with current pen.
     * @param pageRange PdfPage Range
     */
    public synchronized void drawPolygon(double xPoints[], double yPoints[], int nPoints,
                                         boolean isFill, boolean isStroke,
                                         String pageRange) throws IOException, 
    PdfException
    {
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;

        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }
        Vector vPages;
        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            for (Iterator i = vPages.iterator(); i.hasNext(); )
            {
                int pageNum = ((Integer)i.next()).intValue();
                // the page receives copies of the point arrays
                double pxCopy[] = new double[xPoints.length];
                double pyCopy[] = new double[yPoints.length];
                int c = 0;
                for(c=0; c<xPoints.length; c++)
                {
                    pxCopy[c] = xPoints[c];
                }
                for(c=0; c<yPoints.length; c++)
                {
                pyCopy[c] = yPoints[c];
                }

                PdfPage p = pageTree.getPage(pageNum);

                // Modify pen and brush as per instance pen and brush
                int uom = p.measurementUnit;
                p.measurementUnit = measurementUnit;
                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : ((PdfBrush)brush.clone());

                p.drawPolygon(pxCopy, pyCopy, nPoints, isFill, isStroke);

                // Set original pen and brush to avoid interference
                p.measurementUnit = uom;
                p.brush = tempBrush;
                p.pen = tempPen;
            }
        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
    }

    /**
     * Draws a rectangle on each page of the page range. The rectangle is
     * filled with the current brush and stroked with the current pen.
     * The values are specified in the document's measurement unit.
     *
     * @param isFill    If true fills rectangle with current brush.
     * @param isStroke  If true strokes rectangle with current pen.
     * @param pageRange PdfPage Range
     */
    public synchronized void drawRect(double x, double y, double width, double height,
                                      boolean isFill, boolean isStroke, String pageRange)
    throws IOException, PdfException
    {
        PdfPen tempPen = null;
        PdfBrush tempBrush = null;
        Vector vPages;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            for (Iterator i = vPages.iterator(); i.hasNext(); )
            {
                int pageNum = ((Integer)i.next()).intValue();
                
                PdfPage p = pageTree.getPage(pageNum);

                // Modify pen and brush as per instance pen and brush
                int uom = p.measurementUnit;

                p.measurementUnit = measurementUnit;

                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                // Transformation points for rectangle
                double pointX = x;
                double pointY = y;
                double pointW = width;
                double pointH = height;

                PdfRect pdfRect = new PdfRect(pointX, pointY, pointW, pointH);

                pdfRect = p.updatePageSettings(pdfRect, true);

                pointX = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.x);
                pointY = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.y);
                pointW = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.width);
                pointH = PdfMeasurement.convertToPdfUnit(measurementUnit,
                                                         pdfRect.height);

                // PDF y-axis starts at the bottom of the page
                pointY = p.pageHeight - pointY - pointH;

                StringBuffer graphicContent = new StringBuffer();
                beginContent(graphicContent);

                graphicContent.append(p.setPenBrush(isFill, isStroke));

                if (p.prevBrush != p.brush && (isFill == true))
                {
                    p.setPattern();
                }

                if (isFill == true && p.brush.brushPattern != 7)
                {
                    graphicContent.append(p.setFillPattern());
                    graphicContent.append(
                                   new StringBuffer().append(PdfWriter.formatNumber(pointX)).append(
                            ' ').
                                   append(PdfWriter.formatNumber(pointY)).
                                   append(' ').append(PdfWriter.formatNumber(pointW)).
                                   append(
                            ' ').append(PdfWriter.formatNumber(pointH)).
                                   append(
                            PdfFileAttachment.decodeString("")).toString());
                    // the pattern fill is already done
                    isFill = false;
                }

                graphicContent.append(
                               new StringBuffer().append(PdfWriter.formatNumber(pointX)).append(
                        ' ').
                               append(PdfWriter.formatNumber(pointY)).
                               append(' ').append(PdfWriter.formatNumber(pointW)).append(
                        ' ').
                               append(PdfWriter.formatNumber(pointH)).
                               append(PdfGraphicsState.decodeString("")).
                               toString());

                if ((isFill == true) && (isStroke != true))
                {
                    graphicContent.append(
                            PdfFileAttachment.decodeString(""));
                } else if ((isFill != true) && (isStroke == true))
                {
                    graphicContent.append(
                            PdfGraphicsState.decodeString(""));
                } else if ((isFill == true) && (isStroke == true))
                {
                    graphicContent.append(
                            PdfFileAttachment.decodeString(""));
                } else
                {
                    graphicContent.append(
                            PdfGraphicsState.decodeString(""));
                }
                appendHeader(graphicContent);

                if (p.contentStream == null)
                {
                    p.contentStream = new PdfByteOutputStream();
                }
                p.contentStream.write(graphicContent.toString().
                                      getBytes());

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
                p.measurementUnit = uom;
            }
        } else
        {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                                                         decodeString(
                    "")));
        }
    }

    /**
     * Writes the supplied string with the supplied font at the supplied
     * point of the current page. If the document has no page, a new page
     * is created and added into the document.
     *
     * @param str String
     * @param f font
     * @param pt PdfPoint
     */
    public void writeText(String str, PdfFont f, PdfPoint pt)
            throws PdfException, IOException
    {

        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, f, pt, Integer.toString(currentPage));
    }

    /**
     * Writes the supplied string with the supplied font and rotation at the
     * supplied point of the current page. If the document has no page, a new
     * page is created and added into the document.
     *
     * @param str String
     * @param f font
     * @param pt PdfPoint
     * @param rotation rotation
     */
    public void writeText(String str, PdfFont f, PdfPoint pt, double rotation)
            throws IOException, PdfException
    {

        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, f, pt.x, pt.y, rotation,
                  Integer.toString(currentPage));
    }

    /** 
     * Loads the PDF document from the supplied <code>FileInputStream</code>.
     * @param fileInputStream <code>FileInputStream</code> instance
     * @see com.brinemex.pdfone.PdfReader  
     */
    public synchronized void load(FileInputStream fileInputStream) throws IOException, 
    PdfException
    {
        PdfReader reader = PdfReader.fileStreamReader(fileInputStream);
        initFromReader(reader);
        notifyLoadHandlers();
    }

    /**
     * Draws the <code>PdfImage</code> in the supplied rectangle with the
     * supplied rotation on the pages of the page range.
     *
     * @param img <code>PdfImage</code>
     * @param rect position and size of the image
     * @param rotation rotation of the image
     * @param preserveAspectRatio whether the aspect ratio is kept
     * @param pageRange page range
     */
    public void drawImage(PdfImage img, PdfRect rect,
                          double rotation, boolean preserveAspectRatio, String pageRange)
    throws IOException, PdfException
    {
        drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange, rotation,
                  preserveAspectRatio);
    }

    /**
     * Draws a rectangle on the current page. If the document has no page,
     * a new page is created and added into the document.
     *
     * @param isFill fill the rectangle with color
     * @param isStroke set the border of the rectangle
     */
    public synchronized void drawRect(double x, double y, double width, double height,
                                      boolean isFill, boolean isStroke)
    throws IOException, PdfException
    {
        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        drawRect(x, y, width, height, isFill, isStroke,
                 Integer.toString(currentPage));
    }

    /**
     * Writes the supplied string with the supplied font on the current page.
     * If the document has no page, a new page is created and added into the
     * document.
     *
     * @param str String
     * @param f font
     * @param wrap wrap boolean
     */
    public void writeText(String str, PdfFont f, boolean wrap)
            throws PdfException, IOException
    {
        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, f, wrap,
                  Integer.toString(currentPage));
    }

    /**
     * Writes the supplied string with the default font at the supplied
     * position on the pages of the page range. New pages are inserted when
     * the text does not fit.
     *
     * @param str String
     * @param x x-coordinate
     * @param y y-coordinate
     * @param wrap wrap boolean
     * @param pageRange page range string
     */
    public void writeText(String str, double x, double y, boolean wrap,
                          String pageRange)
    throws PdfException, IOException
    {
        int pageNo = 1;

        Vector vPages;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            int argointLen;
            int pagesArr[] = new int[argointLen = vPages.size()];
            int pageIndx = 0;

            // convert vector to array for faster processing
            for (Iterator i = vPages.iterator(); i.hasNext(); /*EMPTY*/)
            {
                pagesArr[pageIndx++] = ((Integer)i.next()).intValue();
            }

            PdfPen tempPen = null;
            PdfBrush tempBrush = null;

            for (int n = 0; n < argointLen; n++)
            {
                pageNo = pagesArr[n];
                if (pageTree == null)
                {
                    throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                                        decodeString("")));
                }
                PdfPage p = pageTree.getPage(pageNo);

                PdfFont f;

                if ((f = defaultFont) == null)
                {
                    defaultFont = PdfFont.create("", 10, 0);
                    f = defaultFont;
                }

                double pointY = y;
                if ((y + PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        f.getHeight()))
                       >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.pageHeight -          (p.pageTopMargin + p.pageCropTop +
                                                 p.pageHeaderHeight +
                                                 p.pageBottomMargin +
                                                 p.pageFooterHeight +
                                                 p.pageCropBottom)))
                {
                    for (int m = n; m < argointLen; m++)
                    {
                        pagesArr[m]++;
                    }
                    p = getNewPdfPage(p);
                    pointY = 0.0d;

                    pageTree.insert(pageNo + 1, p);
                    currentPage = pageNo++ + 1;
                }

                PdfRect pR = new PdfRect(x, pointY, p.pageWidth,
                                         p.pageHeight);
                pR = p.updatePageSettings(pR, measurementUnit, false);

                PdfTextFormatter tf = (PdfTextFormatter)p.getTextFormatter().clone();
                tf.setWrap(wrap);

                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                if (isAutoPaginate())
                {
                    String remText = str;
                    int pagesUsed = 1;
                    boolean firstPage = true;

                    while (remText != "")
                    {
                        p.writeText(remText, pR, f, tf, measurementUnit, true);

                        remText = p.wrapText(remText, pR, 0.0d, f,
                                             measurementUnit);

                        // after the first page, text starts at the top
                        if (firstPage == true)
                        {
                            pR = new PdfRect(x, 0.0D, p.pageWidth,
                                             p.pageHeight);
                            pR = p.updatePageSettings(pR, measurementUnit, false);
                        }

                        firstPage = false;

                        if (remText != "")
                        {
                            for (int m = n; m < argointLen; m++)
                            {
                                pagesArr[m]++;
                            }
                            pagesUsed++;

                            p = getNewPdfPage(p);
                            pageTree.insert(pageNo + 1, p);
                            currentPage = pageNo++ + 1;
                        }
                    }
                } else
                {
                    p.writeText(str, pR, f, tf, measurementUnit, true);
                }

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
            }

        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.
                                        decodeString("")));
        }
    }

    protected void setPageTree() throws PdfException, IOException
    {
        pageTree.set();
    }

    /**
     * Writes the supplied string in the supplied rectangle of the current
     * page. If the document has no page, a new page is created and added
     * into the document.
     *
     * @param str The string to be written.
     * @param rectangle Rectangle in which to draw <i>str</i>.
     * @param alignment alignment of <i>str</i>.
     * @param rotation The rotation to be applied.
     * @param firstLinePosition position of the first line
     */
    public void writeText(String str, PdfRect rectangle, int alignment,
                          double rotation, double firstLinePosition)
    throws IOException, PdfException
    {
        if (pageTree == null)
        {
            addPage(getNewPdfPage());
        }

        writeText(str, rectangle, alignment, rotation, firstLinePosition,
                  Integer.toString(currentPage));
    }

    /**
     * Enables all margins of the pages in the page range.
     *
     * @param pageRange page range string
     */
    public synchronized void enableAllMargins(String pageRange) throws PdfException
    {
        Vector pageObjects = getPageObjects(pageRange);
        int count = pageObjects.size();
        for (int n = 0; n < count; n++)
        {
            ((PageObject)pageObjects.get(n)).enableAllMargins();
        }
    }

    /**
     * Writes the supplied string with the default font at the cursor
     * position of the pages of the page range. New pages are inserted when
     * the text does not fit.
     *
     * @param str String
     * @param wrap wrap boolean
     * @param pageRange page range string
     */
    public void writeText(String str, boolean wrap,
                          String pageRange)
    throws PdfException, IOException
    {
        int argointLen;
        int pageNo = 1;
        double currentY;

        Vector vPages;
        Iterator i;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {
            // Transformation points for text
            double pointXConvert;
            int pageIndx = 0;
            int pagesArr[] = new int[vPages.size()];

            // convert vector to array for faster processing
            for (i = vPages.iterator(); i.hasNext(); /*EMPTY*/)
            {
                pagesArr[pageIndx++] = ((Integer)i.next()).intValue();
            }

            PdfPen tempPen = null;
            PdfBrush tempBrush = null;

            argointLen = pagesArr.length;

            for (int x = 0; x < argointLen; x++)
            {
                pageNo = pagesArr[x];
                PdfPage p = pageTree.getPage(pageNo);

                PdfFont f;

                if ((f = defaultFont) == null)
                {

                    defaultFont = PdfFont.create("", 10,
                                                 0);
                    f = defaultFont;

                }

                currentY = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.cursorPosY);
                pointXConvert = PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        p.cursorPosX);
                PdfTextFormatter tf = (PdfTextFormatter)p.getTextFormatter().
                                        clone();

                while ((currentY + PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        f.getHeight()))
                       >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.pageHeight -
                        (p.pageBottomMargin
                         + p.pageFooterHeight + p.pageCropBottom)))
                {

                    for (int y = x; y < argointLen; y++)
                    {
                        pagesArr[y]++;
                    }
                    p = getNewPdfPage(p);

                    currentY = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                            p.cursorPosY);
                    pointXConvert = PdfMeasurement.convertToMeasurementUnit(
                            measurementUnit, p.cursorPosX);
                    pageTree.insert(pageNo + 1, p);
                    currentPage = pageNo++ + 1;
                    tf.setFirstLinePosition(pointXConvert);
                }

                PdfRect pR = new PdfRect(0.0D, currentY, p.pageWidth,
                                         p.pageHeight);
                pR = p.updatePageSettings(pR, measurementUnit, false);

                tf.setFirstLinePosition(pointXConvert);

                tf.setWrap(wrap);
                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                if (isAutoPaginate())
                {
                    String remText = str;
                    int margin = 1;

                    boolean firstPage = true;

                    while (remText != "")
                    {
                        p.moveCursor = true;
                        p.writeText(remText, pR, f,
                                    tf, measurementUnit, true);
                        p.moveCursor = false;

                        double firstLineX = PdfMeasurement.convertToPdfUnit(
                                measurementUnit, pointXConvert);

                        // wrapText returns the text that did not fit on the page
                        remText = p.wrapText(remText, pR, firstLineX, f,                           measurementUnit);

                        // From now onwards, all pRs for pages will be the same,
                        // excluding the first one where y changes.
                        if (firstPage == true)
                        {
                            pR = new PdfRect(0.0D, 0.0D, p.pageWidth,
                                             p.pageHeight);
                            pR = p.updatePageSettings(pR, measurementUnit, false);
                        }

                        firstPage = false;

                        if (remText != "")
                        {

                            for (int y = x; y < argointLen; y++)
                            {
                                pagesArr[y]++;
                            }
                            margin++;

                            p = getNewPdfPage(p);
                            pageTree.insert(pageNo + 1,
                                            p);
                            currentPage = pageNo++ + 1;
                            pointXConvert = PdfMeasurement.convertToMeasurementUnit(
                                    measurementUnit, p.cursorPosX);

                            tf.setFirstLinePosition(0.0d);

                        }
                    }
                } else
                {
                    p.moveCursor = true;

                    p.writeText(str, pR, f,
                                tf, measurementUnit, true);

                    p.moveCursor = false;

                }

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
            }

        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.
                                        decodeString("")));
        }

    }

    /**
     * Holds the <code>PdfImage</code> in a map that is used by a page to
     * identify the <code>PdfImage</code>
     *
     * @param id an ID for the <code>PdfImage</code>
     * @param img <code>PdfImage</code>
     */
    protected synchronized void addImage(PdfInteger id, PdfImage img)
    {
        if (xObjMap == null)
        {
            xObjMap = new HashMap();
        }
        xObjMap.put(id, img);
    }

    /**
     * Merges the PDF document at the supplied path into this document.
     * @param path path of the PDF document
     * @param mergeOptions merge flags, from 1 to 31
     */
    public void merge(String path, int mergeOptions) throws IOException, PdfException
    {

        if (path == null || path.equals(""))
        {
            return;
        }

        if (mergeOptions < 1 || mergeOptions > 31)
        {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                    decodeString(""))
                                   + 31);
        }

        mergeFlags = mergeOptions;

        PdfDocument pdf = new PdfDocument();

        pdf.load(path);

        addToDisposeList(pdf);

        merge(pdf);
    }

    /**
     * Sets the modified date of the document. A null date removes it.
     *
     * @param date modified date
     */
    public synchronized void setModifiedDate(Date date)
    {
        closed = true;
        if (date == null) {
            infoDict.getMap().remove(new PdfName(""));
        } else {
            infoDict.getMap().put(new PdfName(""),
                                  new PdfString(PdfDateUtil.formatDateLiteral(date)));
        }
    }

    /**
     * Returns the flag used to determine whether the <code>PdfDocument</code> is auto-paginated or not.
     *
     * @return true if <code>PdfDocument</code> is auto-paginated else false.
     */
    public boolean isAutoPaginate()
    {
        return autoPaginate;
    }

    /**
     * Writes the supplied string with font <i>f</i> in the supplied
     * <i>rectangle</i> on the pages of the page range, with the supplied
     * alignment and rotation.
     *
     * @param str      The string to be written.
     * @param f        font with which to write <i>str</i>
     * @param rectangle <code>PdfRect</code> object
     * @param alignment alignment of <i>str</i>
     * @param rotation The rotation to be applied.
     * @param firstLinePosition position of the first line
     * @param pageRange page range string
     * @param positionOfRotation the position around which the text is rotated
     */
    public void writeText(String str, PdfFont f, PdfRect rectangle, int alignment,
                          double rotation,
                          double firstLinePosition, String pageRange,
                          int positionOfRotation)
    throws IOException, PdfException
    {
        int argointLen;
        int pageNo = 1;
        double currentY;

        Vector vPages;
        Iterator i;

        // vPages can be null, if page range string is wrongly specified.
        if ((vPages = getPages(pageRange)) != null && !vPages.isEmpty())
        {

            if (f == null)
            {
                throw new PdfException(PdfMessages.getString(PdfGraphicsState.
                                        decodeString("")));
            }
            int pageIndx = 0;
            int pagesArr[] = new int[vPages.size()];

            // convert vector to array for faster processing
            for (i = vPages.iterator(); i.hasNext(); /*EMPTY*/)
            {
                pagesArr[pageIndx++] = ((Integer)i.next()).intValue();
            }

            PdfPen tempPen = null;
            PdfBrush tempBrush = null;
            currentY = rectangle.y;

            argointLen = pagesArr.length;

            for (int x = 0; x < argointLen; x++)
            {
                pageNo = pagesArr[x];
                PdfPage p = pageTree.getPage(pageNo);

                rectangle.y = currentY;

                if ((rectangle.y + PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit,
                        f.getHeight()))
                       >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        p.pageHeight -          (p.pageTopMargin + p.pageCropTop +
                                                 p.pageHeaderHeight +
                                                 p.pageBottomMargin +
                                                 p.pageFooterHeight +
                                                 p.pageCropBottom)))
                {

                    for (int y = x; y < argointLen; y++)
                    {
                        pagesArr[y]++;
                    }
                    p = getNewPdfPage(p);
                    rectangle.y = 0.0d;

                    pageTree.insert(pageNo + 1, p);
                    currentPage = pageNo++ + 1;
                }

                PdfRect pR = new PdfRect(rectangle.x, rectangle.y, rectangle.width,
                                         rectangle.height);

                pR = p.updatePageSettings(pR, measurementUnit, true);

                PdfTextFormatter formatter = (PdfTextFormatter)p.
                                             getTextFormatter().
                                             clone();

                formatter.setFirstLinePosition(firstLinePosition);

                formatter.applyRotation(rotation);
                formatter.setAlignment(alignment);
                formatter.setRotationPivot(positionOfRotation);

                // Modify pen and brush as per instance pen and brush
                tempPen = p.pen;
                p.pen = (pen == null) ? (new PdfPen()) : ((PdfPen)pen.clone());
                tempBrush = p.brush;
                p.brush = (brush == null) ? (new PdfBrush()) : (
                          (PdfBrush)brush.clone());

                p.writeText(str, pR, f, formatter, measurementUnit,
                            true);

                // Set original pen and brush to avoid interference
                p.brush = tempBrush;
                p.pen = tempPen;
            }

        } else
        {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.
                                        decodeString("")));
        }

    }

    public void setEmailHandler(PdfEmailHandler pdfEmailHandler)
    {
        emailHandler = pdfEmailHandler;
    }

    protected void writeCrossRefTable(int size) throws IOException
    {
        if (unknownObjOffset != null)
        {
            // append the offsets of the unknown objects after the known ones
            long allOffsets[] = new long[objectRun];
            System.arraycopy(offset, 0, allOffsets, 0, offset.length);
            int next = offset.length;
            int count = unknownObjOffset.size();
            for (int n = 0; n < count; n++)
            {
                allOffsets[next++] = ((PdfLong)unknownObjOffset.get(n)).getLong();
            }
            offset = allOffsets;
        }
        crossRefTable = new XrefTable(offset);
        setTrailerDict(size);
        bytesWritten += (long)writer.writeXref(crossRefTable, bytesWritten, mode == 2);
    }

    public void drawImage(String path, double x, double y, double width,
                          double height, double rotation, String pageRange)
    throws IOException, PdfException
    {
        int imageOptions = 34;
        drawImage(path, x, y, width, height, rotation, pageRange, imageOptions);
    }

    /**
     * Writes the supplied string with font <i>f</i> and the supplied
     * alignment at the supplied point on the pages of the page range.
     *
     * @param str      The string to be written.
     * @param f        font with which to write <i>str</i>
     * @param alignment alignment of <i>str</i>
     * @param pt       position of <i>str</i>
     * @param pageRange page range string
     */
    public void writeText(String str, PdfFont f, int alignment, PdfPoint pt,
            String pageRange) throws IOException, PdfException {
        writeText(str, f, alignment, pt.x, pt.y, pageRange);
    }

    public synchronized int getPageMode()
    {
         return pageModeValue;
    }

}
