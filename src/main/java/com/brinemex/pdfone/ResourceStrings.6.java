package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ResourceStrings extends PdfTreeNode implements Usable, Cloneable {

    protected PdfDict actionDict;
    protected List openActionList;
    protected List closeActionList;
    protected ArrayList textParamList;
    private boolean clipped;
    private boolean hasUnderlay;
    protected int underlayStreamCount;
    HashMap resourceMap;
    protected PdfByteOutputStream contentStream;
    protected HashMap rResources;
    PdfArray pageArray;
    protected PdfDict fontIndRefDict;

    protected PdfDict fontDict;
    private boolean initialized;

    protected int rotation;
    protected int measurementUnit;
    protected PdfBrush brush;
    protected PdfPen pen;

    protected double pageCropLeft;
    protected double pageCropBottom;
    protected double pageCropTop;
    protected double pageCropRight;

    protected double pageWidth;
    protected double pageHeight;

    protected double pageLeftMargin;
    protected double pageRightMargin;
    protected double pageTopMargin;
    protected double pageBottomMargin;
    protected double pageHeaderHeight;
    protected double pageFooterHeight;

    protected double pagePrevLeftMargin;
    protected double pagePrevRightMargin;
    protected double pagePrevTopMargin;
    protected double pagePrevBottomMargin;
    protected double pagePrevHeaderHeight;
    protected double pagePrevFooterHeight;

    protected PdfBrush prevBrush;
    protected double negOffsetX;
    protected double negOffsetY;

    public synchronized void addFooterText(String text, PdfFont font,
            int position, boolean underlay) throws IOException, PdfException {
        
        if (text == null || text.equals(""))
            return;
        if (font == null) {
            font = PdfFont.create("Arial", 10, 0);
        }
        
        int alignment = 1;
        String subtype = new String(LoggerFactory.h(""));
        double indent = 0;
        PdfRect rect = null;
        int firstLinePosition = 0;
        boolean wrap = true;
        
        if (underlay) {
            underlayStreamCount++; 
        }
        
        Object[] rec = new Object[12];
        rec[0] = text;
        rec[1] = (PdfFont)font.clone();
        rec[2] = rect; 
        rec[3] = new Integer(alignment);
        rec[4] = new Integer(firstLinePosition);
        rec[5] = new Integer(position);
        rec[6] = new Double(indent);
        rec[7] = new Boolean(wrap);
        rec[8] = new Boolean(underlay);
        rec[9] = pen == null ? null : (PdfPen) pen.clone();
        rec[10] = brush == null ? null : (PdfBrush) brush.clone();
        rec[11] = subtype;       
        if (textParamList == null)
                textParamList = new ArrayList();
        textParamList.add(rec);
        
    }

    public void drawImage(PdfImage img, double x, double y, double rotation)
            throws IOException, PdfException {
        PdfRect rect;
        double imageWidth;
        double imageHeight;
        
        if (img == null)
            throw new PdfException(PdfMessages
                    .getString(HuffmanTable.h("")));

        img.store();
        img.setRotation(rotation);
        if (img.scaledWidth >= 0)
            imageWidth = img.getWidth();
        else
            imageWidth = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    img.width());
        if (img.scaledHeight >= 0)
            imageHeight = img.getHeight();
        else
            imageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    img.height());

        rect = new PdfRect(x, y, imageWidth, imageHeight);

       
        if((rect = updatePageSettings(rect, true)) == null)
            return;
        drawImage(img, rect, null, measurementUnit);
        
        img.reStore();
    }
    
    public void drawImage(PdfImage img, double x, double y, double width,
            double height, double rotation) throws IOException, PdfException {
        int positionOfRotation = 34;
        drawImage(img, x, y, width, height, rotation, positionOfRotation);
    }

    public void drawImage(String path, double x, double y,
            double rotation) throws IOException, PdfException {

        PdfImage image;
        PdfRect rect;

        if (path == null || path.equals(""))
            throw new PdfException(PdfMessages
                    .getString(LoggerFactory.h("")));
        image = PdfImage.create(path);
        image.setRotation(rotation);
        rect = new PdfRect(x, y, PdfMeasurement.convertToMeasurementUnit(
                measurementUnit, image.width()),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height()));

        if((rect = updatePageSettings(rect, true)) == null)
            return;
        drawImage(image, rect, null, measurementUnit);
    }

    public void drawImage(String path, double x, double y,
            double width, double height, boolean preserveAspectRatio,
            int positionOfRotation) throws IOException, PdfException {

        PdfImage image;
        PdfRect rect;
        if (path == null || path.equals(""))
            throw new PdfException(PdfMessages
                    .getString(LoggerFactory.h("")));
        image = PdfImage.create(path);
        image.setPositionOfRotation(positionOfRotation);
        if (preserveAspectRatio) {
            double ratio = image.width / width;
            double ph = image.height / ratio;
            rect = new PdfRect(x, y, width, ph);
            if((rect = updatePageSettings(rect, false)) == null)
                return;
            drawImage(image, rect, null, measurementUnit);

        } else {
            rect = new PdfRect(x, y, width, height);
            if((rect = updatePageSettings(rect, false)) == null)
                return;
            drawImage(image, rect, null, measurementUnit);
        }
    }
    

    public synchronized void addHeaderText(String text, PdfFont font, PdfRect rect,
            int alignment, int firstLinePosition, int position,
            boolean underlay) throws IOException, PdfException {
        
        if (text == null || text.equals(""))
            return;
        if (rect == null)
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        if (font == null) {
            font = PdfFont.create("Arial", 10, 0);
        }
        double hRectW = rect.width;
        double hRectH = rect.height;
        if(hRectW > pageWidth)
            hRectW = pageWidth;
        if(hRectH > pageHeaderHeight)
            hRectH = pageHeaderHeight;

        if (underlay) {
            underlayStreamCount++;
        }

        int countH = position & 0x0F;
        int countV = position & 0xF0;
        rect = getHeaderRect(countH, countV, hRectW, hRectH);

        Object[] rec = new Object[12];
        rec[0] = text;
        rec[1] = (PdfFont)font.clone();
        rec[2] = (PdfRect)rect.clone();
        rec[3] = new Integer(alignment);
        rec[4] = new Integer(firstLinePosition);
        rec[5] = new Integer(position);
        rec[6] = new Double(0);
        rec[7] = new Boolean(true);
        rec[8] = new Boolean(underlay);
        rec[9] = pen == null ? null : (PdfPen) pen.clone();
        rec[10] = brush == null ? null : (PdfBrush) brush.clone();
        rec[11] = new String(HuffmanTable.h(""));

        if (textParamList == null)
            textParamList = new ArrayList();
        textParamList.add(rec);

    }
    


    public void writeText(String str, PdfFont f, int alignment,
            PdfPoint p, boolean wrap) throws IOException,
            PdfException {

        PdfRect rect = new PdfRect(0, p.y, PdfMeasurement
                .convertToMeasurementUnit(measurementUnit, pageWidth), PdfMeasurement
                .convertToMeasurementUnit(measurementUnit, pageHeight
                        - PdfMeasurement.convertToPdfUnit(measurementUnit,
                                p.y)));

        
        if((rect = updatePageSettings(rect, false)) == null)
            return;
        
        PdfTextFormatter tf = getTextFormatter();
        tf = (PdfTextFormatter)tf.clone();
        tf.setWrap(wrap);
        tf.setFirstLinePosition(p.x);
        tf.setAlignment(alignment);
        writeText(str, rect, f, tf, measurementUnit, true);
    }

    
    public synchronized void drawRect(double x, double y, double width, double height,
            boolean isFill, boolean isStroke) throws IOException {
        PdfRect rect;
        rect= new PdfRect(x, y, width, height);
        
        if((rect = updatePageSettings(rect, true)) == null)
            return;

        x = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x) + negOffsetX;
        y = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y) + negOffsetY;
        width = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width);
        height = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height);
        y = pageHeight - y - height;
        StringBuffer result = new StringBuffer();
        writePrefix(result);

        result.append(setPenBrush(isFill, isStroke));
        if (prevBrush != brush) {
            if (isFill && brush.brushPattern != 7)
                setPattern();
        }
        if (isFill && brush.brushPattern != 7) {
            result.append(setFillPattern());
            /* Path building operator */
            result.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x))
                    .append(' ').append(PdfWriter.formatNumber(y)).append(' ').append(
                        PdfWriter.formatNumber(width)).append(' ').append(
                            PdfWriter.formatNumber(height)).append(LoggerFactory.h("")).toString());
            isFill = false;
        }
        /* Path building operator */
        result.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x)).append(' ')
                .append(PdfWriter.formatNumber(y)).append(' ').append(
                        PdfWriter.formatNumber(width)).append(' ').append(
                                PdfWriter.formatNumber(height)).append(HuffmanTable.h("")).toString());
        if (isFill && !isStroke) { // Path painting operator
            result.append(LoggerFactory.h(""));
        } else if (!isFill && isStroke) {
            result.append(HuffmanTable.h(""));
        } else if (isFill && isStroke) {
            result.append(LoggerFactory.h(""));
        } else
            result.append(HuffmanTable.h(""));

        appendSeparator(result);
        if (contentStream == null)
            contentStream = new PdfByteOutputStream();
        contentStream.write(result.toString().getBytes());
    }


    public synchronized void setPenDashPhase(double phase) {
        if (pen == null) {
            pen = new PdfPen();
        }
        pen.dashPhase = phase;
    }

    public void setCropBox(double cropLeft, double cropTop, double cropRight,
            double cropBottom, int unit) {
        pageCropLeft = PdfMeasurement.convertToPdfUnit(unit, cropLeft);
        pageCropBottom = PdfMeasurement.convertToPdfUnit(unit, cropBottom);
        pageCropRight = PdfMeasurement.convertToPdfUnit(unit, cropRight);
        pageCropTop = PdfMeasurement.convertToPdfUnit(unit, cropTop);

        List list = getBoxList();
        dict.getMap().put(new PdfName("CropBox"), new PdfArray(list));
        finishPage();
    }

    public void setCropBox(PdfRect rect, int unit) throws PdfException {
        if (rect == null)
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

        double left = PdfMeasurement.convertToPdfUnit(unit, rect.x);
        double top = PdfMeasurement.convertToPdfUnit(unit, rect.y);
        double width = PdfMeasurement.convertToPdfUnit(unit, rect.width);
        double height = PdfMeasurement.convertToPdfUnit(unit, rect.height);

        pageCropLeft = left;
        pageCropTop = top;
        pageCropRight = pageWidth - (left + width);
        pageCropBottom = pageHeight - (top + height);

        List list = getBoxList();
        dict.getMap().put(new PdfName("CropBox"), new PdfArray(list));
        finishPage();
    }

    public void setCropBox(PdfRect rect) throws PdfException {
        if (rect == null)
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

        pageCropLeft = rect.x;
        pageCropTop = rect.y;
        pageCropRight = pageWidth - (rect.x + rect.width);
        pageCropBottom = pageHeight - (rect.y + rect.height);

        List list = getBoxList();
        dict.getMap().put(new PdfName("CropBox"), new PdfArray(list));
        finishPage();
    }

    
    /**
     * Numbers the open actions from last to first, chaining each one to the
     * action numbered before it through its Next entry.
     */
    void writeOpenActions(PdfStdDocument document) {
        if (openActionList == null)
            return;
        resourceMap.remove(new PdfName("AA"));

        int count = openActionList.size();
        PdfDict dict;

        for (int i = count - 1; i >= 0; i--) {
            dict = (PdfDict) openActionList.get(i);
            if (i != count - 1) {
                dict.getMap().put(new PdfName("Next"), 
                        new PdfIndirectReference(document.objectRun - 1, 0));
            }
            dict.setObjectNumber(document.objectRun++);
        }
        actionDict.getMap().put(new PdfName(""), 
                new PdfIndirectReference(document.objectRun - 1, 0));
    }

        
    void writeActions(PdfStdDocument document) throws IOException {
        PdfDict dict;
        int i, count;

        if (actionDict == null)
            return;

        if (openActionList != null) {
            for (i = 0, count = openActionList.size(); i < count; i++) {
                dict = (PdfDict) openActionList.get(i);
                int objectNumber = dict.getObjectNumber();
                document.offset[objectNumber] = document.bytesWritten;
                document.bytesWritten += document.writer
                        .writeIndirectObject(dict);

            }
        }

        if (closeActionList != null) {
            for (i = 0, count = closeActionList.size(); i < count; i++) {
                dict = (PdfDict) closeActionList.get(i);
                int objectNumber = dict.getObjectNumber();
                document.offset[objectNumber] = document.bytesWritten;
                document.bytesWritten += document.writer
                        .writeIndirectObject(dict);

            }
        }

        int objectNumber = actionDict.getObjectNumber();
        document.offset[objectNumber] = document.bytesWritten;
        document.bytesWritten += document.writer.writeIndirectObject(actionDict);

    }
    
    
    public void setMediaBox(PdfRect rect, int unit)
            throws PdfException {
        if (rect == null)
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

        double left = PdfMeasurement.convertToPdfUnit(unit, rect.x);
        double bottom = PdfMeasurement.convertToPdfUnit(unit, rect.y);
        double right = PdfMeasurement.convertToPdfUnit(unit, rect.width);
        double top = PdfMeasurement.convertToPdfUnit(unit, rect.height);

        List list = new ArrayList();
        list.add(new PdfFloat(left));
        list.add(new PdfFloat(bottom));
        if (rotation == 0 || rotation % 180 == 0) {
            list.add(new PdfFloat(right));
            list.add(new PdfFloat(top));
        } else {
            list.add(new PdfFloat(top));
            list.add(new PdfFloat(right));
        }
        dict.getMap().put(new PdfName("MediaBox"), 
                new PdfArray(list));

        pageWidth = right - left;
        pageHeight = top - bottom;
    }
    
    public synchronized void disableAllMargins() {
        if (!initialized)
            return;
        pagePrevLeftMargin = pageLeftMargin;
        pagePrevTopMargin = pageTopMargin;
        pagePrevRightMargin = pageRightMargin;
        pagePrevBottomMargin = pageBottomMargin;
        pagePrevHeaderHeight = pageHeaderHeight;
        pagePrevFooterHeight = pageFooterHeight;

        pageLeftMargin = 0;
        pageTopMargin = 0;
        pageRightMargin = 0;
        pageBottomMargin = 0;
        pageHeaderHeight = 0;
        pageFooterHeight = 0;

        initialized = false;
    }
    
   
    /**
     * Looks for a font of the same type and base name among the origin
     * document's font resources. When its encoding matches, that resource
     * name is taken over for the font; otherwise a resource name that is not
     * yet in use is derived from the given one.
     */
    private String getFontResourceName(PdfFont font, String target)
    throws IOException, PdfException {
        
        String baseFontName = null;
        String subType = "";
        PdfObject obj = (PdfObject) rResources.get(new PdfName("Font"));
        
        if (obj == null)
            return target;
        
        while (!(obj instanceof PdfDict)) {
            obj = originDoc.reader.resolveObject(obj); 
        }
        if (obj == null)
            return target;
        
        if (obj instanceof PdfDict) {
            PdfDict basePdfDict = (PdfDict)obj;
            if (basePdfDict == null)
                return target;
            else {
                baseFontName = font.getBaseFontName();
            }
            
            int index = baseFontName.indexOf(LoggerFactory.h("")) + 1;
            String wFontName = baseFontName.substring(index, baseFontName.length());
            
            int fontType = font.getType();
            if (fontType == 1) {
                subType = "Type1";
            } else if (fontType == 2) {
                subType = "TrueType";
            } else if (fontType == 3) {
                subType = "Type0";
            } else if (fontType == 5) {
                subType = "CIDFontType1";
            } else if (fontType == 4) {
                subType = "CIDFontType2";
            }
            
            PdfDict resFontDict;
            HashMap dict = ( HashMap)basePdfDict.entries;
            PdfName resFontName;
            
            Iterator iterator = dict.keySet().iterator();
            while (iterator.hasNext()) {
                resFontName = (PdfName) iterator.next();
                PdfObject resFontObj = (PdfObject) dict.get(resFontName);
                
                if (originDoc == null)
                    continue;
                resFontDict = (PdfDict) originDoc.reader.resolveObject(resFontObj);
                
                String resSubtypeStr = ((PdfName) resFontDict.entries
                        .get(new PdfName("Subtype")))
                        .getString();
                if (resSubtypeStr.equals(HuffmanTable.h(""))
                        || !subType.equalsIgnoreCase(resSubtypeStr))
                    continue;
                
                String resFontNameStr = ((PdfName)resFontDict.entries
                        .get(new PdfName("BaseFont")))
                        .getString();
                index = resFontNameStr.indexOf(LoggerFactory.h("")) + 1;
                
                resFontNameStr = resFontNameStr.substring(index, resFontNameStr
                        .length());
                
                if (resFontNameStr.equals(wFontName)) {
                    int encodingType = getEncodingType(resFontDict);

                    if (encodingType == font.getEncoding()) {
                        applyFontDictionary(resFontDict, font,
                                encodingType);
                        iterator.remove();
                        fontDict.entries.put(resFontName, font);
                        fontIndRefDict.getMap().put(resFontName,
                                resFontName);

                        return target;
                    }
                    while (isResourceNameUsed(target)) {

                        target = new StringBuffer().insert(0, HuffmanTable.h(""))
                                .append(target.substring(1)).toString();
                    }
                    return target;
                }
            }
        }

        return target;
    }


    /**
     * @return the integer constant determining the encoding type as one of the
     *         constants in PdfFont, based on the Encoding key present in the
     *         dictionary, or -1 when it is not recognized.
     */
    private int getEncodingType(PdfDict dict) {
        int encodingType = -1;
        PdfName encodingName = null;
        if (dict != null) {
            PdfObject obj = (PdfObject) dict.entries
                    .get(new PdfName("Encoding"));
            if (obj instanceof PdfName) {
                encodingName = (PdfName) obj;
            } else if (obj instanceof PdfDict) {
                encodingName = (PdfName)((PdfDict) obj).entries
                        .get(LoggerFactory.h(""));
            }
            if (encodingName != null) {
                if (encodingName.getString().equals("WinAnsiEncoding")) {
                    encodingType = 0;
                } else if (encodingName.getString().equals(HuffmanTable.h("")))
                    encodingType = 1;
            }
        }
        return encodingType;
    }


}
