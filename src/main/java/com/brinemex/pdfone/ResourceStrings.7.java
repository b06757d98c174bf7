package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResourceStrings extends PdfTreeNode implements Usable, Cloneable{
    static ArrayList inheritableKeys;

    protected PdfDict actionDict;
    protected List openActionList;
    protected List closeActionList;
    protected double pageWidth;
    protected double pageHeight;
    protected HashMap rResources;
    protected PdfByteOutputStream contentStream;
    protected ArrayList contentList;
    protected ArrayList textParamList;
    protected int measurementUnit;
    protected PdfPen pen;
    PdfArray pageArray;
    protected PdfBrush brush;
    protected PdfTextFormatter tf;
    protected PdfFont font;
    protected double currentX, currentY; 
    protected double negOffsetX, negOffsetY;
    protected double pageLeftMargin, pageTopMargin, pageRightMargin, pageBottomMargin;
    protected double pageHeaderHeight;
    protected double pageCropLeft, pageCropRight, pageCropTop, pageCropBottom;
    protected double cropBoxWidth, cropBoxHeight;
    protected int underlayStreamCount;
    private boolean initialized;

    protected static final PdfName XOBJ;

    public void drawImage(PdfImage img, PdfRect rect) throws IOException, PdfException { 
        if(img == null)
            throw new PdfException (PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
        if(rect == null)
            throw new PdfException (PdfMessages.getString(HuffmanTable.h(""))); //$NON-NLS-1$
        if((rect = updatePageSettings(rect, true))==null) //respect margins.
            return;
        img.store();
        drawImage(img, rect, null, measurementUnit);
        img.reStore();
    }

    /**
     * Adds an application launch action to the current page's additional actions.
     * The action is implemented as a PDF dictionary that launches
     * <code>applicationToLaunch</code> when the event occurs.
     *
     * @param event
     *            the event that initiates the action: 6 when the page is opened,
     *            7 when the page is closed
     * @param actionType
     *            the type of the action; only 0 (application launch) is supported
     * @param applicationToLaunch
     *            the application to launch
     * @param isPrint
     *            whether the launch is meant for printing
     * @throws PdfException
     *            if the action type is not supported
     */
    public synchronized void addAction(int event, int actionType, 
            String applicationToLaunch, boolean isPrint) throws PdfException{
        if(actionDict == null)
            actionDict = new PdfDict(new HashMap());
        Map internalMap = new HashMap();
        switch(actionType){
            case 0: //application launch action
                PdfName typeKey = new PdfName("Type");

                internalMap.put(typeKey, new PdfName("Action"));
                internalMap.put(new PdfName(""), new PdfName("Launch"));
                internalMap.put(new PdfName(""), new PdfString(applicationToLaunch, true));
                
                Map map2 = new HashMap();
                map2.put(new PdfName(""), new PdfString(applicationToLaunch, true));
                if(isPrint)
                    map2.put(new PdfName(""), new PdfString(LoggerFactory.h(""), false));
                internalMap.put(new PdfName(HuffmanTable.h("")), new PdfDict(map2));
                switch(event){
                    case 6: //page opened
                        if(openActionList == null){
                            openActionList = new ArrayList();
                        }
                        openActionList.add(new PdfDict(internalMap));
                        break;
                    case 7: //page closed
                        if(closeActionList == null){
                            closeActionList = new ArrayList();
                        }
                        closeActionList.add(new PdfDict(internalMap));
                        break;
                } 
                break;
            default:
                throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
        }
    }

    public void drawSquare(double x, double y, double length) throws IOException {
        drawRect(x, y, length, length, false, true);
    }

    public void drawImage(PdfImage img, double x, double y, double width, double height,
                          double rotation, boolean preserveAspectRatio,
                          int positionOfRotation) throws IOException, PdfException {
        if(img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h(""))); //$NON-NLS-1$
        }
        PdfRect rect = null;
        img.store();
        img.setRotation(rotation);
        if(preserveAspectRatio) {
            double widthRatio = img.width / width;
            height = img.height / widthRatio;
            rect =  updatePageSettings(
                new PdfRect(x, y, width, height), true);
        } else {
            rect = updatePageSettings(new PdfRect(x, y, width, height), true);
        }
        if(rect == null) {
            return;
        }
        drawImage(img, rect, null, measurementUnit);
        img.reStore();
    }

    boolean isXObjectNameFree(String name) throws IOException, PdfException {
        boolean isFree = true;
        //get the Xobject reference
        PdfObject objXobjRef = (PdfObject) rResources.get(XOBJ);
        PdfObject objXobjDict = null;
        
        if(objXobjRef != null) {
            objXobjDict = originDoc.reader.resolveObject(objXobjRef);
            if(((PdfDict)objXobjDict).getMap().containsKey(new PdfName(name))) {
                isFree = false;
            }
        }
        return isFree;
    }

    protected synchronized void writeText(String text, PdfFont font, PdfRect rect, boolean toFirstPage, boolean toAllPages) throws IOException, PdfException {
        PdfRect boundingBoxRespectingMargins;
        if((boundingBoxRespectingMargins = updatePageSettings(new PdfRect(0, rect.y, 
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth), 
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(
                        measurementUnit, rect.y))), true)) == null){
            return;
        }
        PdfTextFormatter tf = (PdfTextFormatter) getTextFormatter().clone();
        tf.setFirstLinePosition(rect.x);
        writeText(text, boundingBoxRespectingMargins, font, tf, measurementUnit, true, rect, toFirstPage, toAllPages);
    }

    //recomputes the crop box size from the page size and the crop margins
    private void finishPage(){
        cropBoxWidth = pageWidth - (pageCropLeft + pageCropRight);
        cropBoxHeight = pageHeight - (pageCropTop + pageCropBottom);
    }

    /**
     * Initializes the page with default parameters: page size = 612x792 points, margins = 0.
     */
    protected ResourceStrings(){
        this(612, 792, 0, 0, 0, 0, 0, 0, 1);
    }

    public synchronized void setMeasurementUnit(int mu) {
        this.measurementUnit = mu;
    }

    /**
     * Writes text on the page - in the set measurement unit and respecting the margins.
     * If no font has been set, Arial of size 10 is used.
     *
     * @param str The text to be written on the page.
     * @param rect The bounding box of the text expressed in the same unit as that of the measurement unit.
     *
     * @throws IOException If any Input/Output exception occurs.
     *
     * @throws PdfException If an error occurs while writing the text.
     */
    public void writeText(String str, PdfRect rect)throws IOException, PdfException {
        if((rect = updatePageSettings(rect, true)) == null) //respect margins.
            return;
        PdfFont textFont;
        if((textFont = font) == null) {
            font = PdfFont.create("Arial", 10, 0); //$NON-NLS-1$
            textFont = font;
        }
        writeText(str, rect,textFont, tf, measurementUnit, true);
    }

    public synchronized void drawBezierCurve(PdfPoint start, PdfPoint control, PdfPoint end, boolean isFill, boolean isStroke) throws IOException {
        drawBezierCurve(start.x, start.y, control.x, control.y, end.x, end.y, isFill, isStroke);
    }

    public void setCropRight(double cropRight){
        pageCropRight = cropRight;
        List list = getBoxList();
        PdfName cropBox = new PdfName("CropBox");
        dict.getMap().put(cropBox, new PdfArray(list));
        finishPage();
    }

    public void drawSquare(PdfPoint p, double length) throws IOException{
        drawRect(p, length, length, false, true);
    }

    public synchronized void drawPolyline(double[] xPoints, 
            double[] yPoints, int nPoints) throws IOException, PdfException {
        if(nPoints > xPoints.length || nPoints > yPoints.length)
            throw new PdfException 
                (PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
        //updatePageSettings to respect margins
        PdfPoint point;
        for(int i=0;i<nPoints;i++){
            point = updatePageSettings(new PdfPoint(xPoints[i], yPoints[i]));
            xPoints[i] = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x) + negOffsetX;
            yPoints[i] = PdfMeasurement.convertToPdfUnit(measurementUnit, point.y) + negOffsetY;
        }

        StringBuffer strBuff;
        strBuff = new StringBuffer();
        appendDefault(strBuff);

        strBuff.append(setPenBrush(false, true));
        strBuff.append(PdfWriter.formatNumber(xPoints[0])).append(' ').append(PdfWriter.formatNumber(
                pageHeight - yPoints[0])).append(HuffmanTable.h(""));
        for(int i=1;i<nPoints;i++){
            strBuff.append(PdfWriter.formatNumber(xPoints[i])).append(' ').append(PdfWriter.formatNumber(
                    pageHeight - yPoints[i])).append(LoggerFactory.h("")); //$NON-NLS-1$
        }
        strBuff.append(HuffmanTable.h("")); //$NON-NLS-1$

        //update current drawing position
        currentX = xPoints[nPoints-1];
        currentY = yPoints[nPoints-1];

        appendSeparator(strBuff);

        if(null == contentStream)
            contentStream = new PdfByteOutputStream();
        contentStream.write(strBuff.toString().getBytes());
    }

    /**
     * Gets the measurement unit used within the page.
     * 
     * @return Returns the <b>int</b> that indicates the measurement unit used
     *         within the page.
     */
    public synchronized int getMeasurementUnit() {
        return this.measurementUnit;
    }

    public synchronized void addWatermarkText(String text, PdfFont font, PdfRect rect, int alignment, 
            int firstLinePosition, int position, double angle, boolean underlay) throws IOException, PdfException {
        if(text == null || text.equals("")) {
            return; 
        }
        if(rect == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
        }
        if(font == null) {
            font = PdfFont.create("Arial", 10, 0); //$NON-NLS-1$
        }
        if(underlay) {
            this.underlayStreamCount++;
        }
        PdfPen pen = null;
        PdfBrush brush = null;
        if(this.pen != null) {
            pen = (PdfPen)this.pen.clone();
        }
        if(this.brush != null) {
            brush = (PdfBrush)this.brush.clone();
        }
        Object[] textParam = new Object[] {            
            text, font.clone(), rect.clone(), new Integer(alignment),
            new Integer(firstLinePosition), new Integer(position),
            new Double(angle), new Boolean(true),  
            new Boolean(underlay), pen, brush, new String(HuffmanTable.h("")) //$NON-NLS-1$
        };
        if(this.textParamList == null) {            
            textParamList = new ArrayList();
        }
        textParamList.add(textParam);        
    }

    //Assumptions: point is in measurement unit, in negPDF origin
    PdfPoint toMeasurementPoint(PdfPoint point, int measurementUnit){
        double x = 
            PdfMeasurement.convertToPdfUnit(measurementUnit, point.x);
        double y = 
            PdfMeasurement.convertToPdfUnit(measurementUnit, point.y);

        //1-get the coordinates of the top-left origin in PDF units
        x += (pageLeftMargin + pageCropLeft + negOffsetX);
        y += (pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY);

        //2-points to the measurement unit from PDF units
        return new PdfPoint(
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, x), 
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, y));
    }

    public synchronized void addHeaderImage(PdfImage img, int position,
        boolean underlay, boolean scaleToFit, boolean stretch) 
        throws IOException, PdfException {
        
        final int	ALIGNMENT_LEFT = 0x0001,
                    ALIGNMENT_HORIZONTAL_CENTER = 0x0002,
                    ALIGNMENT_RIGHT = 0x0004,
                    ALIGNMENT_TOP = 0x0010,
                    ALIGNMENT_VERTICAL_CENTER = 0x0020,
                    ALIGNMENT_BOTTOM = 0x0040;
        
        if(img == null) {
            return;
        }
        if(underlay) {
            this.underlayStreamCount++;
        }
        final double headerFooterWidth = 
            pageWidth - this.pageLeftMargin - this.pageRightMargin - 
            pageCropLeft - pageCropRight; 
        final double headerHeight = this.pageHeaderHeight;
        double width = (img.scaledWidth <= 0) ? img.width 
                : PdfMeasurement.convertToPdfUnit
                (this.measurementUnit, img.scaledWidth);
        double height = (img.scaledHeight <= 0) ? img.height
                : PdfMeasurement.convertToPdfUnit
                (this.measurementUnit, img.scaledHeight);
        //scale if necessary
        //keep current w & h
        double origImgWidth = img.width;
        double origImgHeight = img.height;
        double origImgScaledWidth = img.scaledWidth;
        double origImgScaledHeight = img.scaledHeight;
        //set scaledwidth
        img.scaledWidth = (float)Math.min(width, headerFooterWidth);
        width = img.getWidth();
        //set scaledheight
        img.scaledHeight = 
            (float) Math.min(height, headerHeight);
        height = img.getHeight();
        double x = 0.0, y = 0.0;
        int horizontalAlignment = position & 0x000f;
        int verticalAlignment = position & 0x00f0;
        switch(horizontalAlignment){
            case ALIGNMENT_LEFT:
                x = pageLeftMargin + pageCropLeft;
                break;
            case ALIGNMENT_HORIZONTAL_CENTER:
                x = (headerFooterWidth - width) / 2
                        + pageCropLeft + pageLeftMargin;
                break;
            case ALIGNMENT_RIGHT:
                x = pageWidth - pageRightMargin - pageCropRight 
                        - width;
                break;
            default:
                throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
        }
        switch(verticalAlignment){
            case ALIGNMENT_TOP:
                y = pageTopMargin + pageCropTop;
                break;
            case ALIGNMENT_VERTICAL_CENTER:
                y = pageTopMargin + pageCropTop + 
                        (headerHeight - height) / 2.0;
                break;
            case ALIGNMENT_BOTTOM:
                y = pageTopMargin + pageHeaderHeight + pageCropTop
                     - height;
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h(""))); //$NON-NLS-1$
        }
        //(x, y) - boundingBox of target area, wrt (0, 0) -> top left corner of page (PDF origin)
        //save the current content stream
        PdfByteOutputStream savedContentStream = this.contentStream;
        contentStream = null;
        PdfRect cropRect = null;
        if(scaleToFit){
            if(stretch){
                width = img.scaledWidth;
                height = img.scaledHeight;
            }else{
                //find the scale that fits both the width and the height
                double widthRatio = headerFooterWidth / img.width;
                double heightRatio = headerHeight / img.height;
                double ratio;
                if(widthRatio >= heightRatio)
                    ratio = heightRatio;
                else
                    ratio = widthRatio;
                width = ratio * img.width;
                height = ratio * img.height;

                //Redo alignment
                horizontalAlignment = position & 0x000f;
                verticalAlignment = position & 0x00f0;
                switch(horizontalAlignment){
                    case ALIGNMENT_LEFT:
                        x = pageLeftMargin + pageCropLeft;
                        break;
                    case ALIGNMENT_HORIZONTAL_CENTER:
                        x = (headerFooterWidth - width) / 2
                                + pageCropLeft + pageLeftMargin;
                        break;
                    case ALIGNMENT_RIGHT:
                        x = pageWidth - pageRightMargin - pageCropRight 
                                - width;
                        break;
                    default:
                        throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
                }
                switch(verticalAlignment){
                    case ALIGNMENT_TOP:
                        y = pageTopMargin + pageCropTop;
                        break;
                    case ALIGNMENT_VERTICAL_CENTER:
                        y = pageTopMargin + pageCropTop + 
                                (headerHeight - height) / 2.0;
                        break;
                    case ALIGNMENT_BOTTOM:
                        y = pageTopMargin + pageHeaderHeight + pageCropTop
                             - height;
                        break;
                    default:
                        throw new PdfException(PdfMessages.getString(HuffmanTable.h(""))); //$NON-NLS-1$
                }
            }
        }else{
            //draw at the image's natural size
            width = img.width;
            height = img.height;
            //set clipRect properties = area in header that works as a window
            cropRect = new PdfRect(x, y, img.scaledWidth, 
                    img.scaledHeight);
        }		
        drawImage(img, new PdfRect(x, y, width, height), cropRect,
                    1); 
        if(null == this.contentList)
            contentList = new ArrayList();
        ByteBuffer buff = ByteBuffer.wrap(contentStream.getBuffer());
        buff = ((ByteBuffer)buff.limit(contentStream.size())).slice();	
        PdfStream cs = underlay? new PdfStream(new PdfDict(new HashMap()), buff):
            new PdfStream(new PdfDict(new HashMap()), buff);
        //when underlay == true add to the begining of the list, all watermark streams will come after this header image stream
        contentList.add(underlay?0:contentList.size(), cs);
        //restore img & contentStream
        this.contentStream = savedContentStream;
        img.width = (float)origImgWidth;
        img.height = (float)origImgHeight;
        img.scaledHeight = (float)origImgScaledHeight;
        img.scaledWidth = (float)origImgScaledWidth;
    }

    public synchronized void addFooterImage(PdfImage img, int position, 
                                            boolean underlay) 
                                            throws IOException, PdfException {
        addFooterImage(img, position, underlay, true, true);
    }

    protected PdfRect updatePageSettings(PdfRect rect, boolean keepMargins){
        return updatePageSettings(rect, measurementUnit, keepMargins);
    }

    private void applyFontDictionary(PdfDict pageFontDict,  
                                        PdfFont font, int toLoad) throws PdfException, IOException{

        int firstChar, lastChar, startIndex;
        if(toLoad == 0){

            if(pageFontDict.map.get(new PdfName("FirstChar")) != null){ //$NON-NLS-1$
                firstChar = ((PdfNumber)pageFontDict.map.get(new PdfName("FirstChar"))).getInt(); //$NON-NLS-1$
                startIndex = (font.getFirstChar());
                if(firstChar < startIndex)
                    startIndex = firstChar;
                font.setFirstChar(startIndex);
            }

            if(pageFontDict.map.get(new PdfName("LastChar")) != null){ //$NON-NLS-1$
                lastChar = ((PdfNumber)pageFontDict.map.get(new PdfName("LastChar"))).getInt(); //$NON-NLS-1$
                startIndex = (font.getLastChar());
                if(lastChar > startIndex)
                    startIndex = lastChar;
                font.setLastChar(startIndex);
            }
            
            PdfArray widths;
            if((widths  = (PdfArray)pageFontDict.map.get(new PdfName("Widths"))) != null){ //$NON-NLS-1$
                int[] widthArray = new int[widths.getList().size()];
                for(int i=0;i<widths.getList().size();i++){
                    widthArray[i] = (((PdfNumber)(widths.getList()).
                            get(i)).getInt());
                }
                font.updateGlyphList();
            }

        }else if(toLoad == 1){

            PdfStream cMap = null;
            PdfDict descendantFontDict = null;

            PdfObject toUnicode = (PdfObject)
                    pageFontDict.map.get(new PdfName("ToUnicode")); //$NON-NLS-1$
            if(null != toUnicode){

                while(toUnicode instanceof PdfIndirectReference){
                    toUnicode = originDoc.reader.resolveObject(
                            toUnicode);
                }

                if(null != toUnicode && (toUnicode instanceof PdfStream)){
                    cMap = (PdfStream)toUnicode;

                    if(cMap.streamDict.map.containsKey(new PdfName("Filter"))){ //$NON-NLS-1$

                        PdfFilter.decompress(cMap);
                    }
                }
            }

            PdfObject descendantFont = (PdfObject) 
                    pageFontDict.map.get(new PdfName("DescendantFonts")); //$NON-NLS-1$

            if(null != descendantFont && (descendantFont instanceof PdfArray)){

                PdfArray dfArray = (PdfArray)descendantFont;

                for(int i=0;i<dfArray.getList().size();i++){

                    PdfObject dfEntry = (PdfObject) (dfArray.getList().
                            get(i));
                    while(dfEntry instanceof PdfIndirectReference){
                        dfEntry = originDoc.reader.resolveObject(
                                dfEntry);
                    }

                    if(null != dfEntry && (dfEntry instanceof PdfDict)){
                        descendantFontDict = (PdfDict)dfEntry;
                    }
                }
            }

            if(null != cMap && null != descendantFontDict){

                font.updateGlyphList(cMap, descendantFontDict);
            }
        }
    }

    public void drawImage(String path, PdfPoint p, 
            double rotation)throws IOException, PdfException { 
        if(path == null || path.equals(""))
            throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
        //1. create an image from the specified file.
        PdfImage img = PdfImage.create(path);
        img.setRotation(rotation);
        PdfRect rect = null;
        //2. draw the image
        if((rect = updatePageSettings(new PdfRect(p.x, p.y, PdfMeasurement.convertToMeasurementUnit(
                        measurementUnit, img.width()), PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
                                img.height())), true)) == null)
            return; //respect margins.

        drawImage(img, rect, null, measurementUnit);
    }

    /** 
     * Returns the size of the bottom margin.
     * 
     * @return A <b>double</b> that indicates the size of the bottom margin.
     */
    public double getBottomMargin() {
        return this.pageBottomMargin;
    }

    public void drawImage(PdfImage img, PdfPoint p)
                                                       throws IOException, PdfException {
        if(img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h(""))); //$NON-NLS-1$
        }
        double width, height;
        PdfRect rect; 
        width = (img.scaledWidth >= 0) ? img.getWidth() :
            PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, 
                    img.width());
        height = (img.scaledHeight >= 0) ? img.getHeight() :
            PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, 
                    img.height());
        if((rect = updatePageSettings(new PdfRect(p.x, p.y, width, 
                    height), true)) == null){
            return;
        }
        img.store();
        drawImage(img, rect, null, measurementUnit);	
        img.reStore();
    }

    private void inheritAttributes() throws IOException, PdfException{
        PdfName key;
        PdfObject value;

        Map pageDict = dict.getMap();
        for(int i=0, len = inheritableKeys.size(); i<len; i++){
            key = (PdfName)inheritableKeys.get(i);
            if(!pageDict.containsKey(key)){
                if(null != (value = getInheritedObject(parent, key))){
                    pageDict.put(key, value);
                }
            }
        }
    }

}
