package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

class ResourceStrings extends PageNode implements Usable, Cloneable
{
	protected PdfByteOutputStream contentStream;

	// to convert measuring units
	protected int measurementUnit;
	protected double currentX;
	protected double currentY;
	protected double pageWidth;
	protected double pageHeight;
	protected double pageCropTop;
	protected boolean isLastItemShape;
	
	protected HashMap rResources;
	PdfArray pageArray;
	private boolean clipped;
	
	protected int colorspace = 0;
	
	protected PdfDict xObjIndRefDict;
	protected PdfDict xObjDict;
	protected static int imageCount;
	protected int rotation;
		
	// Paint values
	protected PdfPen pen;
	protected PdfBrush brush;
	protected PdfFont font;		
	protected double negOffsetX;
	protected double negOffsetY;

	// to check if the new color is applicable to the stroke or fill operation
	protected PdfPen prevPen;
	protected PdfBrush prevBrush;
	private boolean initialized;
	
	protected synchronized StringBuffer setPenBrush(boolean isFill, boolean isStroke) 
	{
		if(pen == null)
			pen = new PdfPen();
		if(brush == null) 
			brush = new PdfBrush();
		
		StringBuffer tempStringBuf = new StringBuffer();
		
		// dash pattern
		if(pen.dashLength != 0 || pen.dashGap != 0) {
			StringBuffer localTempStringBuf1 = new StringBuffer();
			
			localTempStringBuf1.append('[');
			localTempStringBuf1.append(PdfWriter.formatNumber(pen.dashLength));
			localTempStringBuf1.append(' ');
			localTempStringBuf1.append(PdfWriter.formatNumber(pen.dashGap));
			localTempStringBuf1.append(']');
			localTempStringBuf1.append(' ');
			tempStringBuf.append(localTempStringBuf1.toString());
			tempStringBuf.append(PdfWriter.formatNumber(pen.dashPhase));
			tempStringBuf.append(HuffmanTable.h("")); 
		}

		// line width
		if(( prevPen != null && prevPen.width != pen.width ) || pen.width != 0.1)
		{
			tempStringBuf.append(PdfWriter.formatNumber(pen.width));
			tempStringBuf.append(LoggerFactory.h("")); 
		}
			
		// stroke color
		if(prevPen == null || !isLastItemShape || (prevPen.strokeColor != pen.strokeColor && isStroke)) {
			if(pen.strokeColor != null)
				tempStringBuf.append(getColorsAndColorSpace(pen.strokeColor, true, true));
			else
				tempStringBuf.append(getColorsAndColorSpace(new Color(0,0,0), true, true));
		}
			
		// fill color
		if(prevBrush == null || !isLastItemShape || (prevBrush.fillColor != brush.fillColor && isFill))
			tempStringBuf.append(getColorsAndColorSpace(brush.fillColor, false, true));
		
		// cap style
		if(( prevPen != null && prevPen.capStyle != pen.capStyle ) || pen.capStyle != 0 ) {
			tempStringBuf.append(Integer.toString(pen.capStyle));
			tempStringBuf.append(HuffmanTable.h("")); 
		}
		// join style
		if(( prevPen != null && prevPen.joinStyle != pen.joinStyle ) || pen.joinStyle != 0) {

			tempStringBuf.append(Integer.toString(pen.joinStyle));
			tempStringBuf.append(LoggerFactory.h("")); 
		}			
		// miter limit
		if(( prevPen != null && prevPen.miterLimit != pen.miterLimit ) || pen.miterLimit != 10) {

			tempStringBuf.append(PdfWriter.formatNumber(pen.miterLimit));
			tempStringBuf.append(HuffmanTable.h("")); 

		}
		
		if(isStroke)
			prevPen = (PdfPen) pen.clone();
		
		isLastItemShape = true;
		
		// if colors are transparent, add graphics state name
		if(pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255)
			tempStringBuf.append(getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha()) +' '+ "" +' ');

		return tempStringBuf;
	}

	public void setCropTop(double top, int unit) {

		pageCropTop = PdfMeasurement.convertToPdfUnit(unit, top);
		List cropBox = getBoxList();
		dict.getMap().put(new PdfName("CropBox"), new PdfArray(cropBox));
		finishPage();
		
	}

	protected StringBuffer drawInternalArc(double x, double y, double w, double h,  double angle,  double arcExtent) {

		double da, fda, endAngle;
		
		endAngle = angle + arcExtent;

		x += w/2.0f;
		y += h/2.0f;
		w /= 2.0f;
		h /= 2.0f;

		StringBuffer fileContent = new StringBuffer();
		angle += (180);
		endAngle += (180);

		while (endAngle < angle)
		{
			endAngle += (360);
		}

		da = endAngle - angle;

		while (da > 90.0f)
		{
			fda = angle + (90);
			fileContent.append(buildArcBezier(x, y, w, h, angle, fda));
			angle = fda;
			da = endAngle - fda;
		}

		if (angle != endAngle)
			fileContent.append(buildArcBezier(x, y, w, h, angle, endAngle));

		return fileContent;		
		
	}

	public synchronized void setPenColor(Color color) {

		if(pen == null)
			pen = new PdfPen();
		pen.strokeColor = color;
		
	}

	public synchronized void drawBezierCurve(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, boolean isFill, boolean isStroke)
		throws IOException
	{

		PdfPoint point = updatePageSettings(new PdfPoint(x1, y1));
		x1 = (double)PdfMeasurement.convertToPdfUnit(measurementUnit, (float)point.x) + negOffsetX;
		y1 = (double)PdfMeasurement.convertToPdfUnit(measurementUnit, (float)point.y) + negOffsetY;
				
		// append paint details
		StringBuffer tempStringBuf = new StringBuffer();
		appendDefault(tempStringBuf);
		tempStringBuf.append(setPenBrush(isFill, isStroke));
		
		// move to starting position
		tempStringBuf.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x1))
				.append(' ').append(PdfWriter.formatNumber((double)pageHeight-y1)).toString());
		tempStringBuf.append(LoggerFactory.h(""));

		// draw remaining points of the bezier using 'drawInternalBezier'
		tempStringBuf.append(drawInternalBezier(x2, y2, x3, y3, x4, y4));

		// instruct to stroke and fill, if applicable
		if(isFill && !isStroke)
			tempStringBuf.append(HuffmanTable.h("")); 
		else if(!isFill && isStroke)				
			tempStringBuf.append(LoggerFactory.h("")); 
		else if(isFill && isStroke)
			tempStringBuf.append(HuffmanTable.h("")); 
		appendClosing(tempStringBuf);

		if(contentStream == null)
			contentStream = new PdfByteOutputStream();
		
		contentStream.write(tempStringBuf.toString().getBytes());
				
		// alter currentX and currentY position
		currentX = x4;
		currentY = y4;
		
	}

	protected StringBuffer setFillPattern() throws IOException {
		
		if(brush.brushPattern == 7)
			return new StringBuffer("");
		
		else {
	
			// set pattern type to write to PDF stream
			StringBuffer fillPattern = new StringBuffer();
		
			fillPattern.append(LoggerFactory.h(""));
			
			// get color space
			fillPattern.append(getColorsAndColorSpace(brush.fillColor, false, false));
			
			switch(brush.brushPattern) {
	
				case 6:
				fillPattern.append(LoggerFactory.h(""));
				break;
				
				case 1:
				fillPattern.append(HuffmanTable.h(""));
				fillPattern.append(HuffmanTable.h(""));
				return fillPattern;
	
				case 2:
				fillPattern.append(LoggerFactory.h("")); 
				break;
				
				case 3:
				fillPattern.append(HuffmanTable.h("")); 
				break;
				
				case 4:
				fillPattern.append(LoggerFactory.h(""));
				break;
				
				case 5:
				fillPattern.append(HuffmanTable.h("")); 
				break;		
			}
			
			fillPattern.append(HuffmanTable.h(""));
			return fillPattern;
		}
	}

	public void drawImage(PdfImage img, double x, double y, double width, double height, boolean preserveAspectRatio) throws IOException, PdfException {

		
		if(img == null)
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		PdfRect rect = null;
		PdfRect nRect = null;
		
		if(preserveAspectRatio) {
			double hScale = img.width / width;
			double vScale = img.height / hScale;
			rect = new PdfRect(x, y, width, vScale);
			rect = updatePageSettings(rect, true);			
			nRect = rect;
		}
		else {				
			rect = new PdfRect(x, y, width, height);
			nRect = updatePageSettings(rect, true);			
		}

		if(nRect == null)
			return;
		img.store();
		drawImage(img, nRect, null, measurementUnit);
		img.reStore();
	}

	public void drawImage(String fileName, PdfRect rect, double angleDegrees) throws IOException, PdfException {
		
		if( null == fileName || fileName.equals(""))
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

		if(rect == null)
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		
		PdfImage img = PdfImage.create(fileName);

		img.setRotation(angleDegrees);
		
		rect = updatePageSettings(rect, true);			

		if(rect == null)
			return;
		
		drawImage(img, rect, null, measurementUnit);
		
	}

	public int getRotation() {
		return rotation;
	}

	public void writeText(String text, double x, double y, int anchor, boolean wrap) throws IOException, PdfException {
		
		PdfRect rect = new PdfRect(0, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth), PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));

		rect = updatePageSettings(rect, false);
		
		if(rect == null)
			return;
		
		PdfTextFormatter textFormat = (PdfTextFormatter)getTextFormatter().clone();
		textFormat.setWrap(wrap);
		textFormat.setFirstLinePosition(x);
		textFormat.setAlignment(anchor);
		
		PdfFont useFont = font;
		
		if(useFont == null) {
		
			font = PdfFont.create("Arial", 10, 0); 
			useFont = font;
		}

		writeText(text, rect, useFont, textFormat, measurementUnit, true);
	}

	protected synchronized void drawImage(PdfImage img, PdfRect rect1, PdfRect rect2, int measurement) throws IOException, PdfException {

	
		if(img == null)
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		
		if(xObjDict == null)
			xObjDict = new PdfDict(new HashMap());
		if(xObjIndRefDict == null)
			xObjIndRefDict = new PdfDict(new HashMap());
		if(contentStream == null)
			contentStream = new PdfByteOutputStream();

		
		int random1 = 0;
		// generate value for naming the image
		Random rand = new Random();
		random1 = rand.nextInt(999999);
		double imageTx =0, imageTy = 0;
		String imageName = "";
		PdfImage tempImg;
		
		if((img instanceof PdfCmykImage) && (colorspace == 1)) {
		
			tempImg = (PdfImage)img.clone();
			tempImg.setWidth(rect1.width);
			tempImg.setHeight(rect1.height);
			imageTx = PdfMeasurement.convertToPdfUnit(measurement, rect1.x) + negOffsetX;
			imageTy = (double)pageHeight - PdfMeasurement.convertToPdfUnit(measurement, rect1.y) + negOffsetY;
			
			tempImg.streamDict.getMap().put(new PdfName("Width"), new PdfInteger((int)(tempImg.width)));
			tempImg.streamDict.getMap().put(new PdfName("Height"), new PdfInteger((int)(tempImg.height)));			
			tempImg.streamDict.getMap().put(new PdfName("BitsPerComponent"), new PdfInteger(tempImg.bitsPerComp));
			
			if(((PdfCmykImage)tempImg).cmykStreamBuffer == null)
			{
				((PdfCmykImage)tempImg).createStreamBufferForCMYK(((PdfCmykImage)tempImg).cmykSource);
				tempImg.streamBuffer = ((PdfCmykImage)tempImg).cmykStreamBuffer;
				tempImg.colorSpace = PdfImage.CS_DEVICE_CMYK;
			}
			else
			{
				tempImg.streamBuffer = ((PdfCmykImage)tempImg).cmykStreamBuffer;
				tempImg.colorSpace = PdfImage.CS_DEVICE_CMYK;
			}
			
			tempImg.streamDict.getMap().put(new PdfName("ColorSpace"), tempImg.colorSpace);
			
			tempImg.streamBuffer.position(0);
			
			Integer temp = new Integer(tempImg.hashCode());
			PdfInteger key = new PdfInteger(temp.intValue());
			
			if(xObjDict.getValueAsImage(key) == null) {

				imageName = new StringBuffer().insert(0, LoggerFactory.h(""))
					.append(Integer.toString(imageCount++)).append(HuffmanTable.h("")).append(random1).toString();

				if(rResources != null) {
				
					// extend the name until it is not taken
					for(int j = 0; true; j++) {
					
						if(!isXObjectNameFree(imageName)) {
						
							StringBuffer tempString = new StringBuffer().insert(0, imageName);
							tempString.append(95 + j);
							imageName = tempString.toString();
						
						}
						else
							break;
					}
				}

				
				xObjDict.getMap().put(key, tempImg);
				xObjIndRefDict.getMap().put(key, new PdfName(imageName));
			}
			else
				imageName = ((PdfName)xObjIndRefDict.getValue(key)).getString();
			
			// write image details to content stream
			StringBuffer imageStream = new StringBuffer();
			
			imageStream.append(LoggerFactory.h(""));
				
			// check for values of pen and brush - alpha
			if(pen == null)
				pen = new PdfPen();
			if(brush == null)
				brush = new PdfBrush();
			
			// if colors are transparent, add graphics state name
			if(pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255)
				imageStream.append(' ' + getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha()) +' '+ "" +' ');
		
			// if a clip rectangle is given, convert it to PDF units and append it
			if(rect2 != null) {

				rect2.x = PdfMeasurement.convertToPdfUnit(measurement, rect2.x);
				rect2.y = PdfMeasurement.convertToPdfUnit(measurement, rect2.y);
				rect2.y = pageHeight - rect2.y;
				rect2.x += negOffsetX;
				rect2.y += negOffsetY;
				rect2.height = PdfMeasurement.convertToPdfUnit(measurement, rect2.height);
				rect2.width = PdfMeasurement.convertToPdfUnit(measurement, rect2.width);
				rect2.y -= rect2.height;
		
				imageStream.append(PdfWriter.formatNumber(rect2.x) + ' ' + PdfWriter.formatNumber(rect2.y) + ' ' + PdfWriter.formatNumber(rect2.width) + ' ' + PdfWriter.formatNumber(rect2.height) + ' ' + "" + ' ' + "" + ' ' + "" + ' ');
			}

			// write concat matrix
			double imgHeight;
			double imgPosX, imgPosY;
			
			imgHeight = (tempImg.scaledHeight <= 0) ? tempImg.height : PdfMeasurement.convertToPdfUnit(measurement, tempImg.scaledHeight);
			imgPosX = imageTx;
			imgPosY = imageTy;
			AffineTransform cent = new AffineTransform(1, 0, 0, 1, 0, 0);	
			cent.translate(imgPosX, imgPosY-imgHeight);

			// to check whether angles are set or not for current image
			if(tempImg.isRotated) {
					
				tempImg.rotation %= 360;
				if(tempImg.rotation < 0)
					tempImg.rotation += 360;
				
				// Skip rotation if angle is set to 0. 
				if(tempImg.rotation != 0)
				{	
					PdfPoint origin = alignPoint(tempImg.getWidth(), tempImg.getHeight(), tempImg.getPositionOfRotation(), measurement);		
			        double offx = origin.getX();
		            double offy = origin.getY();
					 cent.rotate(Math.toRadians((double)tempImg.rotation), offx, offy);		
				}
			}

			cent.scale(tempImg.scaledWidth <= 0 ? tempImg.width : (float)PdfMeasurement.convertToPdfUnit(measurement, tempImg.scaledWidth),
					tempImg.scaledHeight <= 0 ? tempImg.height : (float)PdfMeasurement.convertToPdfUnit(measurement, tempImg.scaledHeight));
			
			double[] trans = new double[6];
			cent.getMatrix(trans);
			for(int j = 0; j < trans.length; ) {
					
				StringBuffer sb1 = new StringBuffer().insert(0, PdfWriter.formatNumber(trans[j++]));
				sb1.append(HuffmanTable.h(""));
				imageStream.append(sb1.toString());
			}
			imageStream.append(LoggerFactory.h(""));
		
			// append draw image details
			imageStream.append('/' + imageName + ' ' + "" + ' ');
			
			imageStream.append(HuffmanTable.h("")); 
		
			// append image details into content stream 
			contentStream.write(imageStream.toString().getBytes());

		}
		else {
			img.setWidth(rect1.width);
			img.setHeight(rect1.height);
			imageTx = PdfMeasurement.convertToPdfUnit(measurement, rect1.x) + negOffsetX;
			imageTy = (double)pageHeight - PdfMeasurement.convertToPdfUnit(measurement, rect1.y) - negOffsetY;
			
			img.streamDict.getMap().put(new PdfName("Width"), new PdfInteger((int)(img.width)));
			img.streamDict.getMap().put(new PdfName("Height"), new PdfInteger((int)(img.height)));
			img.streamDict.getMap().put(new PdfName("BitsPerComponent"), new PdfInteger(img.bitsPerComp));
			
			if(img.bitsPerComp == 1)
				img.streamDict.getMap().put(new PdfName("ColorSpace"), new PdfName("DeviceGray"));
			else
				img.streamDict.getMap().put(new PdfName("ColorSpace"), img.colorSpace);
				
			if(img.smask != null)
				img.streamDict.getMap().put(new PdfName(LoggerFactory.h("")), img.smask);
			
			img.streamBuffer.position(0);
			
			Integer temp = new Integer(img.hashCode());
			PdfInteger key = new PdfInteger(temp.intValue());
			
			if(xObjDict.getValueAsImage(key) == null) {
	
				imageName = new StringBuffer().insert(0, HuffmanTable.h(""))
				.append(Integer.toString(imageCount++)).append(LoggerFactory.h("")).append(random1).toString();
	
				if(rResources != null) {
				
					// extend the name until it is not taken
					for(int j = 0; true; j++) {
					
						if(!isXObjectNameFree(imageName)) {
						
							StringBuffer tempString = new StringBuffer().insert(0, imageName);
							tempString.append(95 + j);
							imageName = tempString.toString();
						
						}
						else
							break;
					}
				}
				
				xObjDict.getMap().put(key, img);
				xObjIndRefDict.getMap().put(key, new PdfName(imageName));
			}
			else
				imageName = ((PdfName)xObjIndRefDict.getValue(key)).getString();
			
			// write image details to content stream
			StringBuffer imageStream = new StringBuffer();
			
			imageStream.append(HuffmanTable.h("")); 
				
			// check for values of pen and brush - alpha
			if(pen == null)
				pen = new PdfPen();
			if(brush == null)
				brush = new PdfBrush();
			
			// if colors are transparent, add graphics state name
			if(pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255)
				imageStream.append(' ' + getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha()) +' '+ "" +' ');
		
			// if a clip rectangle is given, convert it to PDF units and append it
			if(rect2 != null) {

				rect2.x = PdfMeasurement.convertToPdfUnit(measurement, rect2.x);
				rect2.y = PdfMeasurement.convertToPdfUnit(measurement, rect2.y);
				rect2.y = pageHeight - rect2.y;
				rect2.x += negOffsetX;
				rect2.y += negOffsetY;
				rect2.height = PdfMeasurement.convertToPdfUnit(measurement, rect2.height);
				rect2.width = PdfMeasurement.convertToPdfUnit(measurement, rect2.width);
				rect2.y -= rect2.height;
		
				imageStream.append(PdfWriter.formatNumber(rect2.x) + ' ' + PdfWriter.formatNumber(rect2.y) + ' ' + PdfWriter.formatNumber(rect2.width) + ' ' + PdfWriter.formatNumber(rect2.height) + ' ' + "" + ' ' + "" + ' ' + "" + ' ');
			}

			// write concat matrix
			double imgHeight;
			double imgPosX, imgPosY;
			
			imgHeight = (img.scaledHeight <= 0) ? img.height : PdfMeasurement.convertToPdfUnit(measurement, img.scaledHeight);
			imgPosX = imageTx;
			imgPosY = imageTy;
			AffineTransform cent = new AffineTransform(1, 0, 0, 1, 0, 0);	
			cent.translate(imgPosX, imgPosY-imgHeight);

			// to check whether angles are set or not for current image
			if(img.isRotated) {
					
				img.rotation %= 360;
				if(img.rotation < 0)
					img.rotation += 360;
				
				// Skip rotation if angle is set to 0. 
				if(img.rotation != 0)
				{	
					PdfPoint origin = alignPoint(img.getWidth(), img.getHeight(), img.getPositionOfRotation(), measurement);		
			        double offx = origin.getX();
		            double offy = origin.getY();
					 cent.rotate(Math.toRadians((double)img.rotation), offx, offy);		
				}
			}

			cent.scale(img.scaledWidth <= 0 ? img.width : (float)PdfMeasurement.convertToPdfUnit(measurement, img.scaledWidth),
					img.scaledHeight <= 0 ? img.height : (float)PdfMeasurement.convertToPdfUnit(measurement, img.scaledHeight));
			
			double[] trans = new double[6];
			cent.getMatrix(trans);
			for(int j = 0; j < trans.length; ) {
					
				StringBuffer sb1 = new StringBuffer().insert(0, PdfWriter.formatNumber(trans[j++]));
				sb1.append(LoggerFactory.h("")); 
				imageStream.append(sb1.toString());
			}
			imageStream.append(HuffmanTable.h(""));
		
			// append draw image details
			imageStream.append('/' + imageName + ' ' + "" + ' ');
			
			imageStream.append(LoggerFactory.h("")); 
		
			// append image details into content stream 
			contentStream.write(imageStream.toString().getBytes());
		}	
	}


}
