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
import java.util.Map;

// A PDF page: its geometry, drawing, text, images and page actions.
class PageGeometry extends PdfTreeNode implements Usable, Cloneable
{

		/** @see #getFooterHeight() */
		protected double pageFooterHeight;

		/** Page width in PDF units. */
		protected double pageWidth;

		/** Page height in PDF units. */
		protected double pageHeight;

		protected double readPageHeight;
		protected double pageLeftMargin;
		protected double pageTopMargin;
		protected double pageRightMargin;
		protected double pageBottomMargin;
		protected double pageHeaderHeight;
		protected PdfFont font;
		protected PdfByteOutputStream contentStream=null;

		protected ArrayList contentList=null;
		protected ArrayList annotList;
		protected ArrayList patternList;
		protected ArrayList fieldsAnnot;
		HashMap resourceMap;

		protected HashMap rResources;
		protected ArrayList rAnnotList;
		protected ArrayList rContentList;

		protected PdfDict fontDict=null;
		protected PdfDict fontIndRefDict=null;
		protected PdfDict xObjDict=null;

		protected PdfDict xObjIndRefDict=null;

		private boolean dirty = false;
		private boolean hasUnderlay = false;
		private boolean clipped =false;

		private double justifyExtraWidth=0;

		protected static final PdfName PAGE;
		protected PdfDict actionDict=null;
		protected List openActionList=null;
		protected List closeActionList=null;

		protected PdfPen pen=null;

		protected PdfBrush brush=null;

		protected boolean isLastItemShape=false;
		protected boolean moveCursor=false;

		protected PdfTextFormatter tf;

		protected int measurementUnit;

		PdfArray pageArray;

		protected int rotation;
		protected PdfByteOutputStream pageRotationStartStream;
		protected PdfByteOutputStream pageRotationEndStream;

		protected double negOffsetX;
		protected double negOffsetY;

		protected double currentX;
		protected double currentY;

		private boolean initialized = true;

		protected PdfBrush prevBrush;
		protected PdfPen prevPen;

		protected HashMap rGraphicStates;

		protected HashMap transparentObjs;
		int pageIndex;


		PdfPoint toPdfPoint(PdfPoint p)
		{
			return toMeasurementPoint(p, measurementUnit);
		}

		PdfRect toPdfRect(PdfRect r)
		{
			return toPageRect(r, measurementUnit);
		}

		public void drawImage(String sImagePath, double left, double top, double width, double height) throws IOException, PdfException
		{
			if(sImagePath == null || sImagePath.equals("")){
				throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
			}

			PdfImage image = PdfImage.create(sImagePath);

			PdfRect rect;
			if ((rect = updatePageSettings(new PdfRect(left,top, width, height), true)) == null)
				return;

			drawImage(image, rect, null, measurementUnit);
		}

		public void writeText(String text, PdfFont font, PdfRect rect, double rotation, double verticalOffset) throws IOException, PdfException
		{
			if ((rect = updatePageSettings(rect, true)) == null)
				return;

			PdfTextFormatter textFormatter =
			(PdfTextFormatter)getTextFormatter().clone();
			textFormatter.applyRotation(rotation);
			textFormatter.setFirstLinePosition(verticalOffset);

			writeText(text, rect, font, textFormatter, measurementUnit, true);
		}

		public void setFont(PdfFont f) throws PdfException{
			if(f == null){
				throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
			}
			font = f;
		}

		public synchronized void drawArc(PdfRect rect, double startAngle, double sweepAngle) throws IOException
		{
			if ((rect = updatePageSettings(rect, true)) == null)
				return;

			if(PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x) + pageLeftMargin > pageWidth - pageRightMargin ||
			   PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y) + pageTopMargin + pageHeaderHeight > pageHeight - pageBottomMargin)
				return;

			// Reverse the start angle
			startAngle = -startAngle;
			// Offset by the page margins and header
			rect.x += PdfMeasurement.convertToPdfUnit(measurementUnit, pageLeftMargin);
			rect.y += PdfMeasurement.convertToPdfUnit(measurementUnit, pageTopMargin+ pageHeaderHeight);

			rect.x = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x) + negOffsetX;
			rect.y = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y) + negOffsetY;


			// Transform to PDF co-ordinate system
			rect.y = pageHeight - rect.y;

			// Convert size to PDF units
			rect.width = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width);
			rect.height = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height);

			// Find center of rectangle to which arc to be fitted
			double x = rect.x + (rect.width / 2.0);
			double y = rect.y - (rect.height / 2.0);

			// Semi-axes of the ellipse
			double semiMinorAxis = rect.width / 2.0;
			double semiMajorAxis = rect.height / 2.0;

			// Angles offset by 180 degrees for the starting point
			double offsetStartAngle = startAngle + 180;
			double offsetSweepAngle = sweepAngle + 180;


			// Starting point on the ellipse
			double endTheta = Math.PI * offsetStartAngle / 180;
			double sinTheta = Math.sin(endTheta);
			double cosTheta = Math.cos(endTheta);

			StringBuffer content = new StringBuffer();
			appendDefault(content);
			content.append(setPenBrush(false, true));
			content.append(HuffmanTable.h("") + PdfWriter.formatNumber(x - (semiMinorAxis * cosTheta)) + LoggerFactory.h("") +
						   PdfWriter.formatNumber(y - (semiMajorAxis * sinTheta)) + HuffmanTable.h(""));

			// break into chunks of 90 degrees arcs
			while (sweepAngle > 90)
			{
				content.append(drawShortArc(rect.x, rect.y, rect.width, rect.height, startAngle,
				startAngle-90));
				sweepAngle -= 90;
				startAngle -=90;
			}

			// draw remaining arcs
			if (sweepAngle != 0)
				content.append(drawShortArc(rect.x, rect.y, rect.width, rect.height, startAngle,
				startAngle-sweepAngle));

			content.append(LoggerFactory.h(""));
			appendSeparator(content);

			if(contentStream == null)
				contentStream = new PdfByteOutputStream();

			contentStream.write(content.toString().getBytes());
		}


		public double getFooterHeight()
		{
			return pageFooterHeight;
		}

		public synchronized void drawBezierCurve(double x1, double y1,
		double x2, double y2, double x3, double y3, boolean fill, boolean stroke) throws IOException
		{
			PdfPoint startPos = updatePageSettings(new PdfPoint(x1, y1));
			PdfPoint endPos = updatePageSettings(new PdfPoint(x3, y3));
			PdfPoint ctrlPos = updatePageSettings(new PdfPoint(x2, y2));

			x1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)startPos.x) + negOffsetX;
			y1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)startPos.y) + negOffsetY;
			x2 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)endPos.x) + negOffsetX;
			y2 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)endPos.y) + negOffsetY;
			x3 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)ctrlPos.x) + negOffsetX;
			y3 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)ctrlPos.y) + negOffsetY;

			// Transform to PDF co-ordinate system
			y1 = pageHeight - y1;
			y2 = pageHeight - y2;
			y3 = pageHeight - y3;

			StringBuffer content = new StringBuffer();
			appendDefault(content);
			content.append(setPenBrush(fill, stroke));

			content.append(' ' + PdfWriter.formatNumber(x1) +
			' ' + PdfWriter.formatNumber(y1) + HuffmanTable.h(""));
			content.append(' ' + PdfWriter.formatNumber(x3) +
			' ' + PdfWriter.formatNumber(y3));
			content.append(' ' + PdfWriter.formatNumber(x2) +
			' ' + PdfWriter.formatNumber(y2));
			content.append(LoggerFactory.h(""));
			if (fill && !stroke)
				content.append(HuffmanTable.h(""));
			else if (!fill && stroke)
				content.append(LoggerFactory.h(""));
			else if (fill && stroke)
				content.append(HuffmanTable.h(""));

			appendSeparator(content);

			if(contentStream == null)
				contentStream = new PdfByteOutputStream();
			contentStream.write(content.toString().getBytes());
			currentX = x2;
			currentY = y2;
		}

		public void drawLine(PdfPoint pointStart,
		PdfPoint PdfPointEnd) throws IOException
		{
			drawLine(pointStart.getX(), pointStart.getY(), PdfPointEnd.getX(), PdfPointEnd.getY());
		}

		/**
		 * Applies the page settings to the point in the current measurement unit.
		 */
		protected PdfPoint updatePageSettings(PdfPoint p)
		{
			return updatePageSettings(p, measurementUnit);
		}

		/**
		 * Creates a page with the given size, header and footer heights and margins,
		 * all given in the specified measurement unit.
		 */
		protected PageGeometry(
		double apageWidth, double apageHeight, double apageHeaderHeight, double apageFooterHeight,
		double apageLeftMargin, double apageTopMargin, double apageRightMargin,
		double apageBottomMargin, int aMeasurementUnit)
		{
			resourceMap = new HashMap();

			dict.getMap().put(TYPE, PAGE); // put page type
			tf = null;

			measurementUnit = aMeasurementUnit;

			pageHeight = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageHeight);
			pageWidth = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageWidth);

			readPageHeight = pageHeight;

			pageTopMargin = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageTopMargin);
			pageLeftMargin = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageLeftMargin);
			pageRightMargin = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageRightMargin);
			pageBottomMargin = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageBottomMargin);
			pageHeaderHeight = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageHeaderHeight);
			pageFooterHeight = PdfMeasurement.convertToPdfUnit(aMeasurementUnit, apageFooterHeight);

			//MediaBox
			List mbObjs = new ArrayList();
			mbObjs.add(new PdfInteger(0));
			mbObjs.add(new PdfInteger(0));
			mbObjs.add(new PdfFloat((float)pageWidth));
			mbObjs.add(new PdfFloat((float)pageHeight));

			dict.getMap().put(new PdfName("MediaBox"), new PdfArray(mbObjs));

			pageIndex = 1;

			try
			{
				font = PdfFont.create("Arial", 10, 0);
			}
			catch (Exception e){
				font = null;
			}
		}

		private String newGStateName(PdfExtGraphicState state)
		{
			String gStateBaseName = LoggerFactory.h("") +transparentObjs.size();
			if(rGraphicStates != null )
			{
				while(rGraphicStates.containsKey(new PdfName(gStateBaseName)))
				{
					gStateBaseName = gStateBaseName + transparentObjs.size();
				}
			}


			return gStateBaseName;

		}

		public void setMediaBox(PdfRect mediaBoxRect) throws PdfException
		{
			if(mediaBoxRect == null){
				throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
			}

			List mbObjs = new ArrayList();

			mbObjs.add(new PdfFloat(mediaBoxRect.x));
			mbObjs.add(new PdfFloat(mediaBoxRect.y));
			if(rotation != 0 && rotation % 180 != 0)
			{
				mbObjs.add(new PdfFloat(mediaBoxRect.height));
				mbObjs.add(new PdfFloat(mediaBoxRect.width));
			}
			else
			{
				mbObjs.add(new PdfFloat(mediaBoxRect.width));
				mbObjs.add(new PdfFloat(mediaBoxRect.height));
			}
			dict.getMap().put(new PdfName("MediaBox"), new PdfArray(mbObjs));

			pageWidth = mediaBoxRect.width - mediaBoxRect.x;
			pageHeight = mediaBoxRect.height - mediaBoxRect.y;
		}

		public synchronized void addAction(int triggerEvents, int namedAction) throws PdfException{

			if(actionDict == null)
				actionDict = new PdfDict(new HashMap());

			Map actionMap = new HashMap();
			actionMap.put(new PdfName("Type"), new PdfName("Action"));
			actionMap.put(new PdfName(""), new PdfName("Named"));

			switch(namedAction){
			case 9: actionMap.put(new PdfName(""), new PdfName("Open")); break;
			case 7: actionMap.put(new PdfName(""), new PdfName("FirstPage")); break;
			case 5: actionMap.put(new PdfName(""), new PdfName("NextPage")); break;
			case 6: actionMap.put(new PdfName(""), new PdfName("PrevPage")); break;
			case 8: actionMap.put(new PdfName(""), new PdfName("LastPage")); break;
			case 10: actionMap.put(new PdfName(""), new PdfName("Print")); break;
			case 11: actionMap.put(new PdfName(""), new PdfName("Find")); break;
			case 12: actionMap.put(new PdfName(""), new PdfName("AcroSrch:Query")); break;

			default :
				throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
			}

			switch(triggerEvents){
			case 6:
				if(openActionList == null){
					openActionList = new ArrayList();
				}
				openActionList.add(new PdfDict(actionMap));
				break;

			case 7:
				if(closeActionList == null) {
					closeActionList = new ArrayList();
				}
				closeActionList.add(new PdfDict(actionMap));
				break;
			}
		}


		public Object clone()
		{
			PageGeometry object = null;
			try
			{
				PdfObjectListCloner cloner = new PdfObjectListCloner();
				object = (PageGeometry)super.clone();
				object.annotList = annotList == null ? null : (ArrayList)cloner.cloneList(annotList);
				object.contentList = contentList == null ? null : (ArrayList)cloner.cloneList(contentList);
				object.fieldsAnnot = fieldsAnnot == null ? null : (ArrayList)cloner.cloneList(fieldsAnnot);
				object.patternList = patternList == null ? null : (ArrayList)cloner.cloneList(patternList);
				object.actionDict = actionDict == null ? null : (PdfDict)actionDict.clone();

				HashMap fontMap = new HashMap();
				if(fontDict != null){
					Map keyMap = fontDict.entries;
					for(Iterator i = keyMap.keySet().iterator(); i.hasNext();){
						Object key = i.next();
						Object value = keyMap.get(key);
						fontMap.put(((PdfObject)key).clone(), ((PdfFont)value).clone());
					}
					object.fontDict = new PdfDict(fontMap);
				}

				object.resourceMap = (HashMap)resourceMap.clone();

				object.fontIndRefDict = fontIndRefDict == null ? null : (PdfDict)fontIndRefDict.clone();
				object.xObjDict = xObjDict == null ? null : (PdfDict)xObjDict.clone();
				object.xObjIndRefDict = xObjIndRefDict == null ? null : (PdfDict)xObjIndRefDict.clone();
				object.brush = brush == null ? null : (PdfBrush)brush.clone();
				object.tf = tf == null ? null : (PdfTextFormatter)tf.clone();
				object.pen = pen == null ? null : (PdfPen)pen.clone();
				object.font = font == null ? null : (PdfFont)font.clone();

				object.prevBrush = prevBrush == null ? null : (PdfBrush)prevBrush.clone();
				object.prevPen = prevPen == null ? null : (PdfPen)prevPen.clone();
				if(openActionList != null){
					object.openActionList = new ArrayList();
					for(Iterator i = openActionList.iterator(); i.hasNext();){
						object.openActionList.add(((PdfObject)i.next()).clone());
					}
				}
				if(closeActionList != null){
					object.closeActionList = new ArrayList();
					for(Iterator i = closeActionList.iterator(); i.hasNext();){
						object.closeActionList.add(((PdfObject)i.next()).clone());
					}
				}
				if(contentStream != null){
					object.contentStream = new PdfByteOutputStream();
					try{
						contentStream.writeTo(object.contentStream);
					}
					catch(IOException e){
						object.contentStream = null;
					}
				}
				if(pageRotationEndStream != null){
					object.pageRotationEndStream = new PdfByteOutputStream();
					try{
						pageRotationEndStream.writeTo(object.pageRotationEndStream);
					}
					catch(IOException e){
						object.pageRotationEndStream = null;
					}
				}
				if(pageRotationStartStream != null){
					object.pageRotationStartStream = new PdfByteOutputStream();
					try{
						pageRotationStartStream.writeTo(object.pageRotationStartStream);
					}
					catch(IOException e){
						object.pageRotationStartStream = null;
					}
				}
				if(rAnnotList != null){
					object.rAnnotList = (ArrayList)cloner.cloneList(rAnnotList);
				}
				if(rContentList != null){
					object.rContentList = (ArrayList)cloner.cloneList(rContentList);
				}
				if(rResources != null){
					object.rResources = (HashMap)rResources.clone();
				}

				object.dict = (PdfDict)dict.clone();
			}
			catch(CloneNotSupportedException e){
			}
			return object;
		}
}
