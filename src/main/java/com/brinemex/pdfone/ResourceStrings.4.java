package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ResourceStrings extends PageNode implements Usable, Cloneable {
	
	PdfArray pageArray;
	protected PdfDict fontDict;
	protected PdfDict fontIndRefDict;
	protected PdfByteOutputStream contentStream;
	protected ArrayList patternList;
	
	protected PdfPen pen;
	protected PdfBrush brush;
	protected PdfBrush prevBrush;
	protected PdfFont font;
	
	protected double negOffsetX;
	protected double negOffsetY;
	protected double cursorPosX;
	protected double cursorPosY;
	protected boolean moveCursor;
	
	protected int measurementUnit;
	protected ArrayList contentList;
	protected ArrayList annotList;
	protected ArrayList importedAnnotList;
	
	//page dimensions, crop box and margins
	protected double pageWidth;
	protected double pageHeight;
	protected double pageCropTop;
	protected double pageCropBottom;
	protected double pageCropLeft;
	protected double cropBoxWidth;
	protected double pageHeaderHeight;
	protected double pageTopMargin;
	protected double pageLeftMargin;
	
	private boolean clipped;
	
	//register the font with the document and record its indirect reference
	static void registerFont(PdfStdDocument stdDoc,
			Map fontMap,
			PdfObject key,
			PdfFont font)
			throws IOException, PdfException {
		Map map = new HashMap();
				
		map.put(new PdfName("Type"), new PdfName("Font"));
		font.getData(map);
		
		switch(font.getType()) {
			case 1: {
				PdfName name= new PdfName("FontDescriptor");
				PdfDict desc= null;
				if (map.containsKey(name)) {
					desc=(PdfDict) map.get(name);
					desc.setObjectNumber(stdDoc.objectRun++);
				}
				name= new PdfName("Rubicon_Embedded");
				if (map.containsKey(name)) {
					PdfStream font1= (PdfStream) map.get(name);
					font1.setObjectNumber(stdDoc.objectRun++);
					desc.getMap().put(new PdfName("FontFile"),
							new PdfIndirectReference(font1.objNumber, 0));
				}
				break;
			}
			case 2: {
				PdfName name= new PdfName("FontDescriptor");
				PdfDict desc= null;
				if (map.containsKey(name)) {
					desc=(PdfDict) map.get(name);
					desc.setObjectNumber(stdDoc.objectRun++);
				}
				name= new PdfName("Rubicon_Embedded");
				if (map.containsKey(name)) {
					PdfStream font2= (PdfStream) map.get(name);
					font2.setObjectNumber(stdDoc.objectRun++);
					desc.getMap().put(new PdfName("FontFile2"),
							new PdfIndirectReference(font2.objNumber, 0));
				}
				break;
			}
			case 4: {
				PdfName name= new PdfName("DescendantFonts");
				PdfDict font0= null;
				PdfDict desc= null;
				if (map.containsKey(name)) {
					font0= (PdfDict) map.get(name);
					font0.setObjectNumber(stdDoc.objectRun++);
					Map type0Map= font0.getMap();
					name= new PdfName("FontDescriptor");
					if (type0Map.containsKey(name)) {
						desc=(PdfDict) type0Map.get(name);
						desc.setObjectNumber(stdDoc.objectRun++);
					}
					name= new PdfName("Rubicon_Embedded");
					if (type0Map.containsKey(name)) {
						PdfStream font2= (PdfStream) type0Map.get(name);
						font2.setObjectNumber(stdDoc.objectRun++);
						desc.getMap().put(new PdfName("FontFile2"),
								new PdfIndirectReference(font2.objNumber, 0));
					}
				}
				name= new PdfName("ToUnicode");
				if (map.containsKey(name)) {
					PdfStream toUni= (PdfStream) map.get(name);
					toUni.setObjectNumber(stdDoc.objectRun++);
				}
				
				break;
			}
		}
		map.put(new PdfName("Name"), 
				new PdfName(((PdfName) key).getString()));
		
		PdfDict dict = new PdfDict(map);
		dict.setObjectNumber(stdDoc.objectRun++);
		stdDoc.addFont(((PdfName)key).getString(), dict);
		PdfIndirectReference ref = new PdfIndirectReference(dict.getObjectNumber(), 0);
		fontMap.put(key, ref);
		if(stdDoc.baseFontNamesMap==null) {
			stdDoc.baseFontNamesMap = new HashMap();
		}
		
		stdDoc.baseFontNamesMap.put(font, ref);
	}
	
	public void writeText(String str, PdfPoint p, boolean wrap) throws IOException, PdfException{
		
		PdfRect rect=new PdfRect(0, p.y, 
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth), 
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
						pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit, p.y)));
		rect = updatePageSettings(rect, false);
		if (rect == null)
			return;
		
		PdfTextFormatter textFormatter = (PdfTextFormatter) getTextFormatter().clone();
		textFormatter.setWrap(wrap);
		textFormatter.setFirstLinePosition(p.x);
		
		PdfFont selectedFont=font;
		if(selectedFont==null){
			//Setting a default font - Arial
			font=PdfFont.create("Arial", 10, 0);
			selectedFont=font;
		}
		writeText(str, rect, selectedFont, textFormatter, measurementUnit, true);
	}
	
	public synchronized void setBrushColor(Color color) {
		if (brush == null)
			brush = new PdfBrush();
		brush.fillColor = color;
	}
	
	protected void reset() {
		//reset annotations
		int annotCount=annotList==null?0:annotList.size();
		for(int i=0;i<annotCount;i++) {
			PdfAnnot annot= (PdfAnnot) annotList.get(i);
			if(annot.written){
				annot.written=false;
				annot.dict.objNumber = 0;
			}
		}
	}
	
	protected void setPattern() throws IOException {
		//register pattern if different brush pattern
		if(prevBrush != null && brush.brushPattern == prevBrush.brushPattern)
			return;
		
		Map streamMap=new HashMap();
		streamMap.put(new PdfName("Type"), new PdfName("Pattern"));
		streamMap.put(new PdfName("PatternType"), new PdfInteger(1));
		//uncoloured tiling pattern
		streamMap.put(new PdfName("PaintType"), new PdfInteger(2));
		//constant spacing tiling type
		streamMap.put(new PdfName("TilingType"), new PdfInteger(1));
		streamMap.put(new PdfName("XStep"), new PdfInteger(5));
		streamMap.put(new PdfName("YStep"), new PdfInteger(5));
		
		ArrayList boxList=new ArrayList();
		boxList.add(new PdfInteger(0));
		boxList.add(new PdfInteger(0));
		boxList.add(new PdfInteger(5));
		boxList.add(new PdfInteger(5));
		//as per defined xstep and ystep
		streamMap.put(new PdfName("BBox"), new PdfArray(boxList));
		//create resource dictionary
		ArrayList setsList=new ArrayList();
		setsList.add(new PdfName("PDF"));
		Map resMap=new HashMap();
		resMap.put(new PdfName("ProcSet"), new PdfArray(setsList));
		streamMap.put(new PdfName("Resources"), new PdfDict(resMap));
		
		//create stream
		StringBuffer buf=new StringBuffer();
		String pattn;
		switch(brush.brushPattern) {
			case 1:
				pattn = HuffmanTable.h("");
				break;
			case 2:
				pattn = LoggerFactory.h("");
				break;
			case 3:
				pattn = HuffmanTable.h("");
				break;
			case 4:
				pattn = LoggerFactory.h("");
				break;
			case 5:
				pattn = HuffmanTable.h("");
				break;
			case 6:
				pattn = LoggerFactory.h("");
				break;
			default:
				pattn = null;
				break;
		}
		buf.append(pattn);
		streamMap.put(new PdfName("Length"), new PdfInteger(buf.length()));
		streamMap.put(new PdfName(HuffmanTable.h("")), new PdfInteger(brush.brushPattern));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(buf.toString().getBytes());
		PdfStream patternStream = new PdfStream(new PdfDict(streamMap), 
				ByteBuffer.wrap(stream.toByteArray()));
		if(patternList==null)
			patternList=new ArrayList();
		patternList.add(patternStream);
		prevBrush= (PdfBrush) brush.clone();
	}
	
	public double getCropBoxWidth() {
		return cropBoxWidth;
	}
	
	public synchronized void addFooterImage(String path, int position, 
		boolean underlay, boolean scaleToFit, boolean stretch)
		throws IOException, PdfException {
		
		//load image to write to pdf file
		PdfImage image=PdfImage.create(path);
		addFooterImage(image, position, underlay, scaleToFit, stretch);
	}
	
	public void writeText(String str, int alignment, boolean wrap)
		throws IOException, PdfException{
		
		PdfRect rect=new PdfRect(0, cursorPosY, 
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth), 
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
						pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect, false);
		if (rect == null)
			return;
		
		PdfTextFormatter textFormatter = (PdfTextFormatter) getTextFormatter().clone();
		textFormatter.setWrap(wrap);
		textFormatter.setAlignment(alignment);
		double x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX);
		textFormatter.setFirstLinePosition(x);
		
		PdfFont selectedFont=font;
		if(selectedFont==null){
			//Setting a default font - Arial
			font=PdfFont.create("Arial", 10, 0);
			selectedFont=font;
		}
		moveCursor=true;
		writeText(str, rect, selectedFont, textFormatter, measurementUnit, true);
		moveCursor=false;
	}
	
	public void drawImage(String path, PdfPoint p, double width,
			double height, double rotation) throws IOException, PdfException {
		
		if (path == null || path.equals(""))
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		
		PdfImage image = PdfImage.create(path);
		image.setRotation(rotation);
		PdfRect rect = new PdfRect(p.x, p.y, width, height);
		
		rect = updatePageSettings(rect, true);
		if (rect == null)
			return;
		
		//draw image
		drawImage(image, rect, null, measurementUnit);
	}
	
	public void drawImage(String path, double x, double y, double width, 
			double height, boolean preserveAspectRatio) throws IOException, PdfException {
		drawImage(path, x, y, width, height, preserveAspectRatio, 34);
	}
	
	
	void writeImportedAnnotations(PdfStdDocument stdDoc) throws IOException,
			PdfException {

		int annotCount = importedAnnotList == null ? 0 : importedAnnotList
				.size();
		for (int i = 0; i < annotCount; i++) {
			PdfDict annotDict = (PdfDict) importedAnnotList.get(i);
			stdDoc.offset[annotDict.getObjectNumber()] = stdDoc.bytesWritten;
			stdDoc.bytesWritten += stdDoc.writer.writeIndirectObject(annotDict);
		}
	}
	
	//write annotations
	void writeAnnotations(PdfStdDocument stdDoc) throws IOException, PdfException {
		int annotCount=annotList==null?0:annotList.size();
		for(int i=0;i<annotCount;i++) {
			PdfAnnot annot= (PdfAnnot) annotList.get(i);
			if(!annot.written) {
				PdfDict annotDict= annot.dict;
				annot.write(stdDoc);
				stdDoc.offset[annotDict.getObjectNumber()] = stdDoc.bytesWritten;
				stdDoc.bytesWritten += stdDoc.writer.writeIndirectObject(annotDict);
			}
		}
	}
	
	public void drawRoundRect(PdfRect rect, double arcWidth, double arcHeight, 
			boolean fill, boolean stroke) throws IOException {
		drawRoundRect(rect.x, rect.y, rect.width, rect.height, arcWidth, arcHeight, fill, stroke);
	}
	
	public double getLeftMargin() {
		return pageLeftMargin;
	}
	
	protected String drawShortArc(double xArc, double yArc, double width, double height, double startAngle, double arcAngle){
		double xCenter = xArc + width / 2;
		double yCenter = yArc - height / 2;
		double xConst = width / 2;
		double yConst = height / 2;
		
		startAngle += 180;	//half cycle
		arcAngle += 180;
		double pi = 180;	//half cycle
		double beg = Math.PI * startAngle / pi;
		double end = Math.PI * arcAngle / pi;
		
		//get c parameter
		double c = (4.0 / 3.0) * (1 - Math.cos((end-beg)/2)) / Math.sin((end-beg)/2);
		//first bezier control point
		double x1 = xCenter - xConst * (Math.cos(beg) - c * Math.sin(beg));
		double y1 = yCenter - yConst * (Math.sin(beg) + c * Math.cos(beg));
		//second bezier control point
		double x2 = xCenter - xConst * (Math.cos(end) + c * Math.sin(end));
		double y2 = yCenter - yConst * (Math.sin(end) - c * Math.cos(end));
		//end point
		double x3 = xCenter - xConst * Math.cos(end);
		double y3 = yCenter - yConst * Math.sin(end);
		
		StringBuffer buf=new StringBuffer().
			append(PdfWriter.formatNumber(x1)).append(HuffmanTable.h("")).
			append(PdfWriter.formatNumber(y1)).append(LoggerFactory.h(""));
		buf.append(PdfWriter.formatNumber(x2)).append(HuffmanTable.h("")).
			append(PdfWriter.formatNumber(y2)).append(LoggerFactory.h(""));
		buf.append(PdfWriter.formatNumber(x3)).append(HuffmanTable.h("")).
			append(PdfWriter.formatNumber(y3)).append(LoggerFactory.h(""));
		
		return buf.toString();
	}
	
	public double getCropLeft(int measurementUnit) {
		return PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageCropLeft);
	}
	
	synchronized void drawStyledRect(PdfRect rect, boolean valid, PdfPen pen,PdfBrush brush, boolean forStroke, boolean forFill) throws IOException, PdfException{
		if(valid) {
			PdfRect updatedRect = updatePageSettings(rect, true);
			if (updatedRect == null)
				return;
			
			double x = PdfMeasurement.convertToPdfUnit(measurementUnit, updatedRect.x);
			x = x + negOffsetX;
			double y = PdfMeasurement.convertToPdfUnit(measurementUnit, updatedRect.y);
			y = y + negOffsetY;
			
			double width = PdfMeasurement.convertToPdfUnit(measurementUnit, updatedRect.width);
			double height = PdfMeasurement.convertToPdfUnit(measurementUnit, updatedRect.height);
			y = pageHeight - y - height;
			
			PdfByteOutputStream mainStream=contentStream;
			contentStream= new PdfByteOutputStream();
			StringBuffer buffer=new StringBuffer();
			appendDefault(buffer);
			buffer.append(new StringBuffer().
				append(PdfWriter.formatNumber(x)).append(' ').append(PdfWriter.formatNumber(y)).append(' ').
				append(PdfWriter.formatNumber(width)).append(' ').append(PdfWriter.formatNumber(height)).
				append(HuffmanTable.h("")).toString());
			//temporarily use the given pen and brush
			PdfPen prevPen = this.pen;
			PdfBrush prevBrush = this.brush;
			
			this.pen = pen;
			this.brush = brush;
			
			drawRect(rect.x, rect.y , rect.width, rect.height, forFill, forStroke);
			
			//restore the previous pen and brush
			this.pen = prevPen;
			this.brush = prevBrush;
			
			appendSeparator(buffer);
			contentStream.write(buffer.toString().getBytes());
			
			if(contentList==null)
				contentList=new ArrayList();
			ByteBuffer contentsByteBuffer= ByteBuffer.wrap(contentStream.getBuffer());
			contentsByteBuffer.limit(contentStream.size());
			contentsByteBuffer=contentsByteBuffer.slice();
			PdfStream contentStream= new PdfStream(new PdfDict(new HashMap()), 
					contentsByteBuffer);
			contentList.add(contentList.size(), contentStream);
			this.contentStream=mainStream;
		}
		else{
			PdfByteOutputStream mainStream=contentStream;
			contentStream= new PdfByteOutputStream();
			
			//temporarily use the given pen and brush
			PdfPen prevPen = this.pen;
			PdfBrush prevBrush = this.brush;
			
			this.pen = pen;
			this.brush = brush;
			
			drawRect(rect.x, rect.y , rect.width, rect.height, forFill, forStroke);
			
			//restore the previous pen and brush
			this.pen = prevPen;
			this.brush = prevBrush;
			
			if(contentList==null)
				contentList=new ArrayList();
			ByteBuffer contentsByteBuffer= 
				ByteBuffer.wrap(contentStream.getBuffer());
			contentsByteBuffer.limit(contentStream.size());
			contentsByteBuffer=contentsByteBuffer.slice();
			PdfStream contentStream= new PdfStream(new PdfDict(new HashMap()), 
					contentsByteBuffer);
			contentList.add(contentList.size(), contentStream);
			this.contentStream=mainStream;
		}
	}
	
	private StringBuffer buildArcBezier(double x, double y, double a,
			double b, double startDeg, double endDeg) {
		
		//invert and convert angles to radians
		startDeg = Math.toRadians(360 - startDeg);
		endDeg = Math.toRadians(360 - endDeg);
		//get c parameter
		double c = (4.0 / 3.0) * (1 - Math.cos((endDeg-startDeg)/2)) / Math.sin((endDeg-startDeg)/2);
		//first bezier control point
		double ctrlx1 = x - a * (Math.cos(startDeg) - c * Math.sin(startDeg));
		double ctrly1 = y - b * (Math.sin(startDeg) + c * Math.cos(startDeg));
		//second bezier control point
		double ctrlx2 = x - a * (Math.cos(endDeg) + c * Math.sin(endDeg));
		double ctrly2 = y - b * (Math.sin(endDeg) - c * Math.cos(endDeg));
		//end point
		double x3 = x - a * (Math.cos(endDeg));
		double y3 = y - b * (Math.sin(endDeg));
		
		StringBuffer buf=drawInternalBezier(ctrlx1, ctrly1, ctrlx2, ctrly2, x3, y3);
		
		return buf;
	}
	
	protected void setFontDict(PdfStdDocument stdDoc) throws IOException, PdfException {
		Map dictMap = fontDict.getMap();
		Map indRefDictMap= fontIndRefDict.getMap();
		
		//get a reference to fontMap
		Map fontMap= stdDoc.fontMap;
		
		PdfObject name = null;
		PdfFont font = null;
		PdfDict object = null;
		if(stdDoc.baseFontNamesMap==null)
			stdDoc.baseFontNamesMap = new HashMap();
		Iterator nameItr = dictMap.keySet().iterator();
		while(nameItr.hasNext()) {
			name = (PdfObject)nameItr.next();
			font = (PdfFont) dictMap.get(name);
			if(fontMap!=null)
				object = (PdfDict) fontMap.get(name);
			else
				object= null;
			if(object != null) {
				indRefDictMap.put((PdfName)name, new PdfIndirectReference(object.getObjectNumber(), 0));
			}
			else if (stdDoc.baseFontNamesMap.size()>0 && stdDoc.baseFontNamesMap.containsKey(font)){
				indRefDictMap.put((PdfName)name, stdDoc.baseFontNamesMap.get(font));
			}
			else {
				if(originDoc != null)
					originDoc.registerFont(stdDoc, indRefDictMap, name, font);
				else
					stdDoc.registerFont(stdDoc, indRefDictMap, name, font);
			}
		}
	}
	
	PdfRect toPageRect(PdfRect rect, int index) {
		double width = PdfMeasurement.convertToPdfUnit(index, rect.width);
		double height = PdfMeasurement.convertToPdfUnit(index, rect.height);
		
		//get pdfpoint from rect
		double x = PdfMeasurement.convertToPdfUnit(index, rect.x);
		double y = PdfMeasurement.convertToPdfUnit(index, rect.y);
		//add any vertical & header space if present
		y = y + (pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY);
		
		//horizontal offset
		x = x + (pageLeftMargin + pageCropLeft + negOffsetX);
		
		//get axis from pdfpoint
		double x1 = PdfMeasurement.convertToMeasurementUnit(index, x);
		double y1 = PdfMeasurement.convertToMeasurementUnit(index, y);
		double width1 = PdfMeasurement.convertToMeasurementUnit(index, width);
		double height1 = PdfMeasurement.convertToMeasurementUnit(index, height);
		
		PdfRect rect2 = new PdfRect(x1, y1, width1, height1);
		return rect2;
	}
	
	public double getCropBottom() {
		return pageCropBottom;
	}
}
