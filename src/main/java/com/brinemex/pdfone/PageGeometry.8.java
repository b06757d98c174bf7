package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class PageGeometry extends PdfTreeNode
	implements Usable, Cloneable
{
	private boolean initialized = true;
	protected int colorspace = 0;

	protected PdfTextFormatter tf;
	protected PdfBrush brush;
	protected PdfPen pen;
	protected PdfFont font;

	HashMap					resourceMap = new HashMap ();
	private boolean			dirty = false;
	private boolean			hasUnderlay = false;
	protected boolean		moveCursor;
	protected boolean		isLastItemShape;
	private boolean			clipped = false;
	private double			justifyExtraWidth = 0;

	int						pageIndex;
	PdfArray				pageArray;

	protected PdfByteOutputStream contentStream;
	protected ArrayList				contentList;
	protected ArrayList				textParamList;
	protected HashMap				transparentObjs;

	protected PdfDict				fontDict;
	protected PdfDict				fontIndRefDict;
	protected PdfDict				xObjDict;
	protected PdfDict				xObjIndRefDict;

	protected PdfDict				actionDict;
	protected List					openActionList;
	protected List					closeActionList;

	protected double				pageWidth;
	protected double				pageHeight; // same as default read page height
	protected double				readPageHeight; // saves page height read from a pdf doc
	protected double				pageLeftMargin;
	protected double				pageRightMargin;
	protected double				pageTopMargin;
	protected double				pageBottomMargin;

	protected double				pageHeaderHeight;
	protected double				pageFooterHeight;

	protected double				pageCropLeft; // page width crop
	protected double				pageCropTop; // page height crop
	protected double				pageCropRight;
	protected double				pageCropBottom;

	protected int					measurementUnit;
	protected int					underlayStreamCount;

	protected static final PdfName PAGE;

	public void writeText(String text, PdfFont textFont, double x, double y,
			double rotation, int position) throws IOException, PdfException
	{
		if (textFont == null)
		{
			return;
		}
		PdfFont localFont = textFont;
		double width = localFont.getWidth(text, 1);
		double height = localFont.getHeight();

		PdfRect rect = new PdfRect(x, y,
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, width),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, height));

		rect = updatePageSettings(rect, false);
		if (rect == null)
		{
			return;
		}

		PdfTextFormatter tf = (PdfTextFormatter) getTextFormatter().clone();
		tf.applyRotation(rotation);
		tf.applyRotationPosition(position);

		writeText(text, rect, localFont, tf, measurementUnit, true);
	}

	protected PageGeometry(int paperSizeId, double header, double footer,
			double leftMargin, double topMargin, double rightMargin,
			double bottomMargin, int unitId)
	{
		setPaperSize(paperSizeId);
		readPageHeight = pageHeight;
		contentStream = null;
		contentList = null;
		fontDict = null;
		fontIndRefDict = null;
		xObjDict = null;
		xObjIndRefDict = null;
		actionDict = null;
		openActionList = null;
		closeActionList = null;

		pen = null;
		brush = null;
		try
		{
			font = PdfFont.create("Arial", 10, 0);
		} catch (Exception e)
		{
			font = null;
		}
		isLastItemShape = false;
		moveCursor = false;

		dict.getMap().put(TYPE, PAGE);

		tf = null;

		measurementUnit = unitId;
		pageTopMargin = PdfMeasurement.convertToPdfUnit(unitId, topMargin);
		pageLeftMargin = PdfMeasurement.convertToPdfUnit(unitId, leftMargin);
		pageRightMargin = PdfMeasurement.convertToPdfUnit(unitId, rightMargin);
		pageBottomMargin = PdfMeasurement
				.convertToPdfUnit(unitId, bottomMargin);
		pageHeaderHeight = PdfMeasurement.convertToPdfUnit(unitId, header);
		pageFooterHeight = PdfMeasurement.convertToPdfUnit(unitId, footer);

		ArrayList array = new ArrayList();
		array.add(new PdfInteger(0));
		array.add(new PdfInteger(0));
		array.add(new PdfFloat((float) pageWidth));
		array.add(new PdfFloat((float) pageHeight));

		dict.getMap().put(new PdfName("MediaBox"), new PdfArray(array));

		pageIndex = 1;
	} // PageGeometry

	public void setCropLeft(double cropWidth)
	{
		pageCropLeft = cropWidth;

		List list = getBoxList();
		dict.getMap().put(new PdfName("CropBox"), new PdfArray(list));

		finishPage();
	}

	public synchronized void addWatermarkText(String watermark, PdfFont font,
			int options, boolean applyMargins, double angle, boolean backgroundUse)
			throws IOException, PdfException
	{
		if (watermark == null || watermark.equals(""))
		{
			return;
		}
		PdfFont watermarkFont = ( font == null ?
				PdfFont.create("Arial", 10, 0) : font );

		if(backgroundUse)
		{
			underlayStreamCount++;
		}

		PdfRect clipRect = null;

		PdfPen watermarkPen = null;
		if (pen != null)
		{
			watermarkPen = (PdfPen) pen.clone();
		}
		PdfBrush watermarkBrush = null;
		if (brush != null)
		{
			watermarkBrush = (PdfBrush) brush.clone();
		}

		Object paramObj[] = new Object[12];
		paramObj[0] = watermark;
		paramObj[1] = watermarkFont.clone();
		paramObj[2] = clipRect;
		paramObj[3] = new Integer(1);
		paramObj[4] = new Integer(0);
		paramObj[5] = new Integer(options);
		paramObj[6] = new Double(angle);
		paramObj[7] = new Boolean(applyMargins);
		paramObj[8] = new Boolean(backgroundUse);
		paramObj[9] = watermarkPen;
		paramObj[10] = watermarkBrush;
		paramObj[11] = new String(HuffmanTable.h(""));

		if (textParamList == null)
		{
			textParamList = new ArrayList();
		}
		textParamList.add(paramObj);
	} // addWaterMarkText

	private String getGraphicStateName(int fillAlpha, int strokeAlpha)
	{
		if(transparentObjs == null)
		{
			transparentObjs = new HashMap();
		}
		PdfExtGraphicState graphicState = (new PdfExtGraphicState(fillAlpha, strokeAlpha));
		String ret = "";
		boolean foundNew = true;
    	for(Iterator itr1 = transparentObjs.keySet().iterator(); itr1.hasNext();)
		{
			PdfName key = (PdfName) itr1.next();
			if(((PdfExtGraphicState)transparentObjs.get(key)).equals(graphicState))
			{
				foundNew = false;
				ret = key.getString();
				break;
			}
		}
    	if(foundNew)
		{
			ret = newGStateName(graphicState);
    		transparentObjs.put(new PdfName(ret), graphicState);
		}
		return (LoggerFactory.h("") + ret);
	}

	public void setCropBottom(double cropWidth, int unit)
	{
		pageCropBottom = PdfMeasurement.convertToPdfUnit(unit, cropWidth);

		List list = getBoxList();
		dict.getMap().put(new PdfName("CropBox"), new PdfArray(list));

		finishPage();
	}

	public synchronized void addWatermarkImage(PdfImage image, int options,
			double angle, boolean backgroundUse) throws IOException,
			PdfException
	{
		if (image == null)
		{
			return;
		}

		if(backgroundUse)
		{
			underlayStreamCount++;
		}

		double width = (image.scaledWidth <= 0 ? image.width :
			PdfMeasurement.convertToPdfUnit(measurementUnit, image.scaledWidth));
		double height = (image.scaledHeight <= 0 ? image.height :
			PdfMeasurement.convertToPdfUnit(measurementUnit, image.scaledHeight));

		int horizontalAlign = options & 0x0F; // Low 4 bits of options: horizontal position
		int verticalAlign = options & 0xF0; // Bits 4-7 of options: vertical position

		double x = 0, y = 0;
		switch(horizontalAlign)
		{
			case 2:
				x = ( (pageWidth - pageCropLeft - pageCropRight) - width) / 2 + pageCropLeft;
				break;
			case 4:
				x = pageWidth - pageCropRight - width;
				break;
			case 1:
				x = 0 + pageCropLeft;
				break;
			default:
				throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		}

		switch(verticalAlign)
		{
			case 32:
				y = ((pageHeight - pageCropTop - pageCropBottom) - height) / 2;
				break;
			case 64:
				y = pageHeight - pageCropBottom - height;
				break;
			case 16:
				y = 0 + pageCropTop;
				break;
			default:
				throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		}

		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, x);
		y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, y);

		PdfByteOutputStream originalContentStream = contentStream;
		contentStream = null;
		image.setRotation(angle);
		if (image.scaledWidth <= 0)
		{
			width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width);
		}
		else
		{
			width = image.scaledWidth;
		}
		if (image.scaledHeight <= 0)
		{
			height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height);
		}
		else
		{
			height = image.scaledHeight;
		}

		drawImage(image, new PdfRect(x, y, width, height), null, measurementUnit);

		if(contentList == null)
		{
			contentList = new ArrayList();
		}

		ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
		buffer = (ByteBuffer) buffer.limit(contentStream.size());
		buffer = buffer.slice();

		contentList.add(backgroundUse? 0 : contentList.size(),
					new PdfStream(new PdfDict(new HashMap()), buffer));
		contentStream = originalContentStream;
	}

	private PdfRect computeRotatedRect(int horizontalAlign, int verticalAlign,
			double width, double height) throws IOException, PdfException
	{
		double x = 0;
		double y = 0;
		switch(horizontalAlign)
		{
			case 2:
			{
				x = ((pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight) - width)/2
						+ pageCropLeft + pageLeftMargin;
				break;
			}
			case 4:
				x = pageWidth - pageRightMargin - pageCropRight - width;
				break;
			case 1:
				x = pageLeftMargin + pageCropLeft;
				break;
			default:
				throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		}
		switch(verticalAlign)
		{
			case 32:
				y = pageTopMargin + pageCropTop + (pageHeaderHeight - height) / 2;
				break;
			case 64:
				y = pageTopMargin + pageHeaderHeight + pageCropTop - height;
				break;
			case 16:
				y = pageTopMargin + pageCropTop;
				break;
			default:
				throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		}

		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, x);
		y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, y);
		width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
		height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

		return new PdfRect(x, y, width, height);
	}

	public double getHeaderHeight()
	{
		return pageHeaderHeight;
	}

	public synchronized void addHeaderImage(String filePath, int options,
			boolean underlay, boolean scaleToFit, boolean stretch) throws IOException,
			PdfException
	{
		addHeaderImage(PdfImage.create(filePath), options, underlay, scaleToFit, stretch);
	}

	private PdfRect getFooterRect(int horizontalAlign, int verticalAlign,
			double width, double height) throws IOException, PdfException
	{
		double x = 0, y = 0;

		switch(horizontalAlign)
		{
			case 2:
				x = ((pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight) - width)/2
						+ pageCropLeft + pageLeftMargin;
				break;
			case 4:
				x = pageWidth - pageRightMargin - pageCropRight  - width;
				break;
			case 1:
				x = pageLeftMargin + pageCropLeft;
				break;
			default:
				throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		}

		switch(verticalAlign)
		{
			case 32:
				y = pageHeight - pageBottomMargin - pageCropBottom - pageFooterHeight/2;
				break;
			case 64:
				y = pageHeight - pageBottomMargin - pageCropBottom - height;
				break;
			case 16:
				y = pageHeight - pageBottomMargin - pageFooterHeight - pageCropBottom;
				break;
			default:
				throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		}

		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, x);
		y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, y);
		width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
		height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

		return new PdfRect(x, y, width, height);
	}

	public void drawImage(String imageFile, PdfPoint point, double width,
			double height) throws IOException, PdfException
	{
		if (imageFile == null || imageFile.equals(""))
		{
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		}
		PdfImage image = PdfImage.create(imageFile);
		PdfRect rect = updatePageSettings(new PdfRect(point.x, point.y, width, height), true);
		if (rect == null)
		{
			return ;
		}

		drawImage(image, rect, null, measurementUnit);
	}

	public void drawImage(String imageFile, PdfRect rect) throws IOException,
			PdfException
	{
		if (imageFile == null || imageFile.equals(""))
		{
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		}
		if (rect == null)
		{
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		}

		PdfImage image = PdfImage.create(imageFile);
		rect = updatePageSettings(rect, true);
		if (rect == null)
		{
			return;
		}

		drawImage(image, rect, null, measurementUnit);
	}

	public PdfRect getCropBox(int unit)
	{
		double left = PdfMeasurement.convertToMeasurementUnit(unit, pageCropLeft);
		double top = PdfMeasurement.convertToMeasurementUnit(unit, pageCropTop);
		double right = PdfMeasurement.convertToMeasurementUnit(unit, pageWidth - pageCropRight);
		double bottom = PdfMeasurement.convertToMeasurementUnit(unit, pageHeight - pageCropBottom);
		return new PdfRect(left, top, right, bottom);
	}

	protected String getColorsAndColorSpace(Color color, boolean flag, boolean flag1)
    {
        String s = null;
        switch(colorspace)
        {
        	case 0: // RGB
        		String s1 = "";
        		float f = (float)color.getRed() / 255F;
        		float f1 = (float)color.getGreen() / 255F;
        		float f2 = (float)color.getBlue() / 255F;
        		s1 = (new StringBuilder()).append(s1).append(PdfWriter.formatNumber(f)).append(' ').toString();
        		s1 = (new StringBuilder()).append(s1).append(PdfWriter.formatNumber(f1)).append(' ').toString();
        		s1 = (new StringBuilder()).append(s1).append(PdfWriter.formatNumber(f2)).toString();
        		if(flag1)
        		{
        			if(flag)
        			{
        				s1 = (new StringBuilder()).append(s1).append(LoggerFactory.h("")).toString();
        				return s1;
        			} else
        			{
        				s1 = (new StringBuilder()).append(s1).append(HuffmanTable.h("")).toString();
                		return s1;
        			}
        		}
        		String s2 = (new StringBuilder()).append(s1).append(' ').toString();
                return s2;
        	case 1: // CMYK
        		String s3 = "";
    			float f3 = (float)1.0 - (float)color.getRed() / 255F;
    			float f4 = (float)1.0 - (float)color.getGreen() / 255F;
    			float f5 = (float)1.0 - (float)color.getBlue() / 255F;
    			float f6 = (float)1.0;
    			float f7 = 0.0F;
    			float f8 = 0.0F;
    			float f9 = 0.0F;
    			// black component is the smallest of the three inverted channels
    			for(int i = 0; i <= 3; i++)
    			{
    				if(i == 0 && f3 < f6)
    				{
    					f6 = f3;
    				} else
    				if(i == 1 && f4 < f6)
    				{
    					f6 = f4;
    				} else
    				if(i == 2 && f5 < f6)
    				{
    					f6 = f5;
    				}
    			}

    			if(f6 == 1.0F)
    			{
    				f7 = 0F;
    				f8 = 0F;
    				f9 = 0F;
    			} else
    			{
    				f9 = (f3 - f6) / ((float)1.0 - f6);
    				f8 = (f4 - f6) / ((float)1.0 - f6);
    				f7 = (f5 - f6) / ((float)1.0 - f6);
    			}
    			s3 = (new StringBuilder()).append(s3).append(PdfWriter.formatNumber(f9)).append(' ').toString();
        		s3 = (new StringBuilder()).append(s3).append(PdfWriter.formatNumber(f8)).append(' ').toString();
        		s3 = (new StringBuilder()).append(s3).append(PdfWriter.formatNumber(f7)).append(' ').toString();
        		s3 = (new StringBuilder()).append(s3).append(PdfWriter.formatNumber(f6)).toString();
        		if(flag1)
        		{
        			if(flag)
        			{
        				s3 = (new StringBuilder()).append(s3).append(LoggerFactory.h("")).toString();
                		return s3;
        			} else
        			{
        				s3 = (new StringBuilder()).append(s3).append(HuffmanTable.h("")).toString();
                		return s3;
        			}
        		}
        		String s4 = (new StringBuilder()).append(s3).append(' ').toString();
                return s4;
        	default:
        		return s;
        }
    }

	public double getCropLeft()
	{
		return pageCropLeft;
	}

	public void writeText(String text, PdfRect rect, int options)
		throws IOException, PdfException
	{
		PdfRect destRect;
		PdfTextFormatter tf;
		PdfFont localFont;
        destRect = updatePageSettings(rect, true);
        if(destRect == null)
            return;

        tf = (PdfTextFormatter)getTextFormatter().clone();
        tf.setAlignment(options);
        localFont = font;
        if(localFont == null)
        {
            font = PdfFont.create("Arial", 10, 0);
            localFont = font;
        }
        writeText(text, destRect, localFont, tf, measurementUnit, true);
	}

	public synchronized void setPenWidth(double width)
	{
		if (pen == null)
			pen = new PdfPen();
		pen.width = width;
	}

	public void writeText(String text, PdfRect rect,
			double rotationAngle, double positionFirstLine)
		throws IOException, PdfException
    {
        PdfRect destRect = updatePageSettings(rect, true);
        if(destRect == null)
            return;

        PdfFont localFont = font;
        if(localFont == null)
        {
            font = PdfFont.create("Arial", 10, 0);
            localFont = font;
        }

        PdfTextFormatter tf = (PdfTextFormatter)getTextFormatter().clone();
        tf.applyRotation(rotationAngle);
        tf.setFirstLinePosition(positionFirstLine);

        writeText(text, destRect, localFont, tf, measurementUnit, true);
    }

	public PdfRect getMediaBox(int unit)
	{
		if(dict == null) return null;
		PdfObject ptObj = dict.getValue(new PdfName("MediaBox"));
		if(ptObj != null)
		{
			PdfArray array = (PdfArray)ptObj;
		    double[] pts = readRegionBox(array);
		    if(pts != null && pts.length == 4)
		    {
		        double left = PdfMeasurement.convertToMeasurementUnit(unit, pts[0]);
		        double top = PdfMeasurement.convertToMeasurementUnit(unit, pts[1]);
		        double right = PdfMeasurement.convertToMeasurementUnit(unit, pts[2]);
		        double bottom = PdfMeasurement.convertToMeasurementUnit(unit, pts[3]);
		        return new PdfRect(left, top, right, bottom);
		    }
		}
	    return null;
	}

}
