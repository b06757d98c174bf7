package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ResourceStrings extends PdfTreeNode implements Usable, Cloneable {
  protected static final PdfName XOBJ;

  protected PdfBrush brush; /* non shape parameters */
  protected PdfBrush prevBrush;

  protected int measurementUnit;
  protected PdfFont font;
  protected static final PdfName PROCSET;
  protected HashMap rResources;
  protected HashMap transparentObjs;

  protected PdfDict xObjDict;
  protected PdfDict xObjIndRefDict;
  protected PdfDict fontDict;

  PdfArray pageArray;
  protected PdfDict fontIndRefDict;

  protected static final PdfName FONT;

  protected double negOffsetY, negOffsetX, currentX, currentY;
  private boolean initialized;

  protected double pageHeight, pageWidth; // page dimensions
  protected double pageTopMargin;
  protected double pageBottomMargin;
  protected double pageLeftMargin;
  protected double pageRightMargin;

  protected double pageHeaderHeight;
  protected double pageFooterHeight;

  protected double pageCropLeft;
  protected double pageCropBottom;
  protected double pageCropRight;
  protected double pageCropTop;

  protected int underlayStreamCount;

  protected PdfByteOutputStream pageRotationStartStream;
  protected PdfByteOutputStream pageRotationEndStream;

  protected PdfByteOutputStream contentStream;
  protected ArrayList contentList;
  protected ArrayList annotList;

  private boolean hasUnderlay;
  private boolean pageChanged;

  void writeResources(PdfStdDocument targetDoc, HashMap resDict) throws java.io.IOException, PdfException {
    Map xObjRes = new HashMap();
    if(xObjIndRefDict != null){
      PdfName key;
      PdfIndirectReference refNumber;
      for(Iterator iter = xObjDict.getMap().keySet().iterator(); iter.hasNext(); ){ // resources
        PdfObject keyObj = (PdfObject)(iter.next());
        key = (PdfName)xObjIndRefDict.getValue(keyObj);
        refNumber = (PdfIndirectReference)xObjIndRefDict.getValue(key);
        xObjRes.put(key, refNumber);
      }
      resDict.put(XOBJ, new PdfDict(xObjRes));
    }
    if(fontIndRefDict != null){
      resDict.put(FONT, fontIndRefDict.clone());
    }
    if(rResources != null){
      for(Iterator iter = rResources.keySet().iterator(); iter.hasNext(); ){ // resources
        PdfName key = (PdfName)iter.next();
        if(key.equals(PROCSET)) // skip ProcSet
          continue;
        PdfObject refRes = (PdfObject)rResources.get(key);
        PdfObject res = (PdfObject)originDoc.reader.resolveObject(refRes).clone();
        // Keep the original reference for objects of type 10 and for streams
        if(res.objectType == 10 || res instanceof PdfStream){
          res = refRes;
        }
        if(key.equals(FONT)){
          if(res instanceof PdfDict){
            for(Iterator i = ((PdfDict)res).entries.keySet().iterator(); i.hasNext(); ){
              PdfObject o = (PdfObject)i.next();
              PdfObject oValue = (PdfObject) ((PdfDict)res).entries.get(o);
              targetDoc.updateIndirectRefs(originDoc, oValue, true);
            }
          }
        } else {
          targetDoc.updateIndirectRefs(originDoc, res, true);
        }
        if(key.equals(XOBJ) ){
          Map xObjDict = ((PdfDict)res).getMap();
          for(Iterator iter1 = xObjRes.keySet().iterator(); iter1.hasNext(); ){
            Object name = iter1.next();
            xObjDict.put(name, xObjRes.get(name));
          }
        } else if (key.equals(FONT) && fontDict != null) {
          Map fontIndDict = ((PdfDict)res).getMap();
          for(Iterator iter1 = fontIndRefDict.entries.keySet().iterator(); iter1.hasNext(); ){
            Object name = iter1.next();
            fontIndDict.put(name, fontIndRefDict.entries.get(name));
          }
        }
        resDict.put(key, res);
      }
    }
    if(transparentObjs != null){
      PdfObject res = (PdfObject)resDict.get(new PdfName("")); //$NON-NLS-1$
      Map resMap;
      if(res != null){
        resMap = (HashMap)((PdfDict)res).getMap();
      }else {
        resMap = new HashMap();
        resDict.put(new PdfName(""), new PdfDict(resMap));
      }
      for(Iterator iterator = transparentObjs.keySet().iterator(); iterator.hasNext(); ){ // resources
        PdfName key = (PdfName)iterator.next();
        PdfExtGraphicState pdfExtGs = (PdfExtGraphicState)transparentObjs.get(key);
        PdfIndirectReference indRefDict = new PdfIndirectReference(pdfExtGs.dict.objNumber, 0);
        resMap.put(key, indRefDict);
      }
    }
  }

  public void writeText(String str, PdfPoint p) throws java.io.IOException, PdfException {
    PdfRect rect = new PdfRect(0, p.y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
      PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit, p.y)));

    if((rect = updatePageSettings(rect, false)) == null)
      return;
    PdfTextFormatter pFormatter = (PdfTextFormatter)getTextFormatter().clone();
    pFormatter.setFirstLinePosition(p.x);
    PdfFont fn = (font == null) ? (font = PdfFont.create("Arial", 10, 0)): font;
    writeText(str, rect, fn, pFormatter, measurementUnit, true);
  }

  void assignAnnotNumbers(PdfStdDocument targetDoc) throws IOException, PdfException {
    if(annotList == null)
      return;
    for(int i = annotList.size()-1; i >= 0; i--){
      PdfAnnot annot = (PdfAnnot)annotList.get(i);
      PdfDict dict = annot.annotDict;
      if(dict.objNumber == 0){
        dict.setObjectNumber(targetDoc.objectRun);
        targetDoc.objectRun++;
        annot.set(originDoc, targetDoc);
      }
    }
  }

  public void writeText(String str, PdfRect rect, int alignment, double rotation, double firstLinePosition) throws java.io.IOException, PdfException {
    /* update page co-ordinates according to the margin settings. */
    rect = updatePageSettings(rect, true);
    if(rect == null)
      return;
    PdfFont fn = (font == null) ? (font = PdfFont.create("Arial", 10, 0)): font;
    PdfTextFormatter pFormatter = (PdfTextFormatter)getTextFormatter().clone();
    pFormatter.setRotationAngle(rotation);
    pFormatter.setFirstLinePosition(firstLinePosition);
    pFormatter.setAlignment(alignment);
    writeText(str, rect, fn, pFormatter, measurementUnit, true);
  }

  protected PdfPoint updatePageSettings(PdfPoint point, int measurementUnit) {
    double xPoint = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x);
    double yPoint = PdfMeasurement.convertToPdfUnit(measurementUnit, point.y);

    double rightMargin = pageWidth - pageRightMargin - pageCropRight;
    double bottomMargin = pageHeight - pageCropBottom - pageBottomMargin - pageFooterHeight;

    xPoint += pageLeftMargin + pageCropLeft;
    yPoint += pageTopMargin + pageHeaderHeight + pageCropTop;

    if(xPoint < pageLeftMargin + pageCropLeft)
      xPoint = pageLeftMargin + pageCropLeft;
    if(xPoint > rightMargin)
      xPoint = rightMargin;

    if(yPoint < pageTopMargin + pageCropTop + pageHeaderHeight)
      yPoint = pageTopMargin + pageCropTop + pageHeaderHeight;
    if(yPoint > bottomMargin)
      yPoint = bottomMargin;

    return new PdfPoint(PdfMeasurement.convertToMeasurementUnit(measurementUnit, xPoint),
      PdfMeasurement.convertToMeasurementUnit(measurementUnit, yPoint));
  }

  public void setCropLeft(double cropLeft, int unit){
    pageCropLeft = PdfMeasurement.convertToPdfUnit(unit, cropLeft);

    List cropBox = getBoxList();
    dict.getMap().put(new PdfName("CropBox"), new PdfArray(cropBox));
    finishPage();
  }

  /**
   * Writes the specified string using the font and position specified by the arguments. <br>
   * @param str the string to write.
   * @param f the font to use for the text.
   * @param x position of the first line of the string from the left edge.
   * @param y position of the string on the page from the top edge.
   * @throws IOException
   * @throws PdfException
   */

  public void writeText(String str, PdfFont f, double x, double y) throws IOException, PdfException {
    PdfRect rect = new PdfRect(0, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
      PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit, y)));

    if((rect = updatePageSettings(rect, false)) == null)
      return;
    PdfTextFormatter pFormatter = (PdfTextFormatter)getTextFormatter().clone();
    pFormatter.setFirstLinePosition(x);
    writeText(str,  rect, f, pFormatter, measurementUnit, true);
  }

  /**
   * Draws a circle with the specified center and radius specified by the arguments.<br>
   * @param center the center of the circle.
   * @param radius the radius of the circle.
   * @param isFill fills the graphic with fill brush color if true 
   * @param isStroke Draws the graphic with default pen color if true.
   * @throws IOException
   */
  public void drawCircle(PdfPoint center, double radius, boolean isFill, boolean isStroke) throws IOException {
    drawEllipse(center.x - radius, center.y - radius, center.x + radius, center.y + radius, isFill, isStroke);
  }

  /**
   * Draws a circle with the specified center and radius specified by the arguments.<br>
   * @param x X co-ordinate of the center of the circle.
   * @param y Y co-ordinate of the center of the circle.
   * @param radius the radius of the circle.
   * @param isFill fills the graphic with fill brush color if true.
   * @param isStroke Draws the graphic with default pen color if true.
   * @throws IOException
   */
  public void drawCircle(double x, double y, double radius, boolean isFill, boolean isStroke) throws IOException {
    drawEllipse(x - radius, y - radius, x + radius, y + radius, isFill, isStroke);
  }

  private void fitFontToRect(String text, PdfFont fn, PdfRect rect) throws IOException, PdfException{
    float fSize;
    float width = (float)rect.width;
    float height = (float)rect.height;
    double strWidth;
    fSize = height;
    fn.setSize((int)fSize);
    strWidth = fn.getWidth(text, 1);
    while(strWidth > width){
      fSize -= 1F;
      fn.setSize((int)fSize);
      strWidth = fn.getWidth(text, 1);
    }
    while(fn.getHeight() > height){
      fSize -= 1F;
      fn.setSize((int)fSize);
    }
    if(fSize < 4F)
      fSize = 4F; // avoid font size less than 4pts
    fn.setSize((int)fSize);
  }

  private boolean ensureFont(String oldResName) throws PdfException, IOException {
    oldResName = oldResName.substring(1, oldResName.length());
    PdfName fontName = new PdfName(oldResName);
    PdfObject fontDicts = (PdfObject)
      rResources.get(new PdfName("Font")); //$NON-NLS-1$
    if(fontDicts != null){
      PdfObject fontRes = fontDicts;
      while(!(fontRes instanceof PdfDict) ){
        fontDicts = originDoc.reader.resolveObject(fontDicts);
        fontRes = fontDicts;
      }
        if(fontDicts != null && fontDicts instanceof PdfDict && ((PdfDict)fontDicts).entries.containsKey(fontName))
          return true;
    }
    return false;
  }

  /**
   * Draws a Bezier curve with various end-points and control-points specified by the arguments.
   * @param start start point of the arc.
   * @param controlPoint1 the first control point used to define a curve.
   * @param controlPoint2 the second control point used to define a curve.
   * @param end end point of the arc.
   * @param isFill Fills the closed graphic with fill brush color if true .
   * @param isStroke Draws the graphic with default pen color if true.
   * @throws IOException
   */
  public synchronized void drawBezierCurve(PdfPoint start, PdfPoint controlPoint1, PdfPoint controlPoint2, PdfPoint end, boolean isFill, boolean isStroke) throws IOException {
    drawBezierCurve(start.x, start.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, end.x, end.y, isFill, isStroke);
  }

  public void drawImage(String path, double x, double y) throws java.io.IOException, PdfException{
    path = ((path == null)||(path.equals(""))) ?(String)null: path;
    if(path == null)
      throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
    PdfImage tImage = PdfImage.create(path);
    PdfRect bounds = new PdfRect(x, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, tImage.width()),
      PdfMeasurement.convertToMeasurementUnit(measurementUnit, tImage.height()));
    bounds = updatePageSettings(bounds, false);
    if(bounds == null)
      return;
    drawImage(tImage, bounds, null, measurementUnit);
  }

  protected StringBuffer drawInternalLine(double x, double y) throws java.io.IOException{
    PdfPoint point= new PdfPoint(x, y);
    point = updatePageSettings(point);
    x = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x);
    y = PdfMeasurement.convertToPdfUnit(measurementUnit, point.y);
    x += negOffsetX;
    y += negOffsetY;
    y = pageHeight - y;
    StringBuffer temp = new StringBuffer(PdfWriter.formatNumber(x));
    temp.append(' ');
    temp.append(PdfWriter.formatNumber(y));
    temp.append(HuffmanTable.h(""));
    currentX = x;
    currentY = y;
    return temp;
  }

  public void drawImage(String path, double x, double y, double width, double height, double rotation, boolean preserveAspectRatio)
    throws java.io.IOException, PdfException {
    drawImage(path, x, y, width, height, rotation, preserveAspectRatio, 34);
  }

  private void wrapContentStreams(){
    ByteBuffer startStream = ((ByteBuffer)ByteBuffer.wrap(pageRotationStartStream.getBuffer()).limit(pageRotationStartStream.size())).slice();
    ByteBuffer endStream = ((ByteBuffer)ByteBuffer.wrap(pageRotationEndStream.getBuffer()).limit(pageRotationEndStream.size())).slice();

    PdfStream curStream;
    // Wrap the underlay streams and the overlay streams with the rotation start and end streams
    if(underlayStreamCount > 0) {
      if(underlayStreamCount == 1) {
        curStream =  (PdfStream)contentList.get(0);
        curStream.setBuffer(concatBuffers(curStream.streamBuffer, endStream, true));
        curStream =  (PdfStream)contentList.get(0);
        curStream.setBuffer(concatBuffers(curStream.streamBuffer, startStream, false));
      } else {
        curStream = (PdfStream)contentList.get(0);
        curStream.setBuffer(concatBuffers(curStream.streamBuffer, startStream, false));
        curStream = (PdfStream)contentList.get(underlayStreamCount-1);
        curStream.setBuffer(concatBuffers(curStream.streamBuffer, endStream, true));
      }
    }
    if(underlayStreamCount < contentList.size()) {
      curStream = (PdfStream)contentList.get(underlayStreamCount);
      curStream.setBuffer(concatBuffers(curStream.streamBuffer, startStream, false));
      curStream = (PdfStream)contentList.get(contentList.size()-1);
      curStream.setBuffer(concatBuffers(curStream.streamBuffer, endStream, true));
    }
  }

  public void writeText(String str, PdfFont f, double x, double y, double rotation) throws IOException, PdfException {
    int flag = 34;
    writeText(str, f, x, y, rotation, flag);
  }

  public void writeText(String str, PdfPoint p, double rotation) throws IOException, PdfException {
    PdfFont fn = (font == null) ? (font = PdfFont.create("Arial", 10, 0)): font;
    double tempWidth = fn.getWidth(str, 1);
    double tempHeight = fn.getHeight();

    PdfRect rect = new PdfRect(p.x, p.y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, tempWidth),
      PdfMeasurement.convertToMeasurementUnit(measurementUnit, tempHeight));

    if((rect = updatePageSettings(rect, false)) == null)
      return;
    PdfTextFormatter pFormatter = (PdfTextFormatter)getTextFormatter().clone();
    pFormatter.setRotationAngle(rotation);
    writeText(str, rect, fn, pFormatter, measurementUnit, true);
  }

  public synchronized void drawPolygon(double[] xPoints, double[] yPoints, int nPoints, boolean isFill, boolean isStroke) throws IOException, PdfException {
    double xPt = 0, yPt = 0;
    PdfPoint point;

    if(nPoints > xPoints.length || nPoints > yPoints.length)
      throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
    for(int i = 0; i < nPoints; i++){
      point = new PdfPoint(xPoints[i], yPoints[i]);
      point = updatePageSettings(point);
      xPoints[i] = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x);
      yPoints[i] = PdfMeasurement.convertToPdfUnit(measurementUnit, point.y);
      xPoints[i] += negOffsetX;
      yPoints[i] += negOffsetY;
    }

    StringBuffer temp = new StringBuffer();
    appendDefault(temp);
    temp.append(setPenBrush(isFill, isStroke));
    if(brush == null)
      brush = new PdfBrush();

    // set the pattern when the brush has changed
    if(prevBrush != brush && isFill && brush.brushPattern != 7){
        setPattern();
    }
    if(brush.brushPattern != 0 && isFill){
      temp.append(setFillPattern());
      xPt = xPoints[0];
      yPt = pageHeight - yPoints[0];
      temp.append(PdfWriter.formatNumber(xPt));
      temp.append(' ');
      temp.append(PdfWriter.formatNumber(yPt));
      temp.append(HuffmanTable.h(""));
      for(int size = 1 ; size < nPoints; size++){
        xPt = xPoints[size];
        yPt = pageHeight - yPoints[size];
        temp.append(' ');
        temp.append(PdfWriter.formatNumber(xPt));
        temp.append(' ');
        temp.append(PdfWriter.formatNumber(yPt));
        temp.append(LoggerFactory.h(""));
      }
      temp.append(HuffmanTable.h(""));
      isFill = false; // the pattern fill has been written
    }

    xPt = xPoints[0];
    yPt = pageHeight - yPoints[0];

    temp.append(PdfWriter.formatNumber(xPt));
    temp.append(' ');
    temp.append(PdfWriter.formatNumber(yPt));
    temp.append(LoggerFactory.h(""));
    for(int size = 1 ; size < nPoints; size++){
      xPt = xPoints[size];
      yPt = pageHeight - yPoints[size];
      temp.append(' ');
      temp.append(PdfWriter.formatNumber(xPt));
      temp.append(' ');
      temp.append(PdfWriter.formatNumber(yPt));
      temp.append(HuffmanTable.h(""));
    }
    currentX = xPoints[nPoints-1];
    currentY = yPoints[nPoints-1];

    if(isFill && !isStroke)
      temp.append(LoggerFactory.h(""));
    else if(!isFill && isStroke)
      temp.append(HuffmanTable.h(""));
    else if(isFill && isStroke)
      temp.append(LoggerFactory.h(""));
    appendSeparator(temp);

    if(contentStream == null)
      contentStream = new PdfByteOutputStream();
    contentStream.write(temp.toString().getBytes());
  }

  public void drawRect(PdfPoint p, double width, double height)throws java.io.IOException {
    drawRect(p, width, height, false, true);
  }

  protected double[] readRegionBox(PdfArray array){
    if(array == null)
      return new double[]{0, 0, 612.0, 792.0};
    double[] mediaBox = new double[4];
    List boxArray = (List)array.getList();
    if(boxArray.size() >= 4){
      PdfObject oTmp;
      for(int i = 0; i < 4; i++){
        oTmp = (PdfObject)boxArray.get(i);
        if(oTmp instanceof PdfNumber)
          mediaBox[i] = ((PdfNumber)oTmp).getVal();
      }
    }
    return mediaBox;
  }

  private PdfStream newEmptyStream(PdfStdDocument targetDoc) throws PdfException, IOException {
    ByteBuffer contentBuffer = ByteBuffer.wrap("".getBytes()); //$NON-NLS-1$
    PdfDict contentDict = new PdfDict(new HashMap());
    PdfStream newStream = new PdfStream(contentDict, contentBuffer);
    newStream.setObjectNumber(targetDoc.objectRun++);
    return newStream;
  }

}
