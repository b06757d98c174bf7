package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PageGeometry extends PdfTreeNode implements Usable, Cloneable
{
	protected PdfBrush brush;
	private boolean initialized;
	protected PdfBrush prevBrush;
	protected double pageCropLeft;
	protected int measurementUnit;
	protected boolean moveCursor;
	protected double pageRightMargin;
	protected double pageHeaderHeight;
	protected double pageHeight;
	protected PdfPen pen;
	PdfArray pageArray;
	protected double negOffsetX;
	protected double currentX;
	protected double pageCropBottom;
	protected double pageTopMargin;
	protected double pageCropTop;
	protected double cursorPosX;
	protected double currentY;
	protected double pageBottomMargin;
	protected PdfFont font;
	protected double pageCropRight;
	protected ArrayList annotList;
	protected double cropBoxHeight;
	protected double cursorPosY;
	protected double pageWidth;
	protected double pageFooterHeight;
	protected PdfByteOutputStream contentStream;
	protected double negOffsetY;
	protected double pageLeftMargin;

	public double getHeight()
	{
		return pageHeight;
	}

	protected PdfRect updatePageSettings(PdfRect rect, int l, boolean cropboxFlag)
	{
		double relWidth = PdfMeasurement.convertToPdfUnit(l, rect.width);
		double relHeight = PdfMeasurement.convertToPdfUnit(l, rect.height);
		double relX = PdfMeasurement.convertToPdfUnit(l, rect.x);
		double relY = PdfMeasurement.convertToPdfUnit(l, rect.y);
		if (relX < 0) {
			relX = 0;
		}
		if (relY < 0) {
			relY = 0;
		}
		// adjusting initial drawing position
		relY += pageTopMargin + pageHeaderHeight + pageCropTop;
		relX += pageLeftMargin + pageCropLeft;

		double printableWidth = pageWidth - pageRightMargin - relX -
				pageCropRight;
		double printableHeight = pageHeight - pageBottomMargin -
				pageFooterHeight - relY - pageCropBottom;

		if (cropboxFlag) {
			if (relWidth > printableWidth) {
				relWidth = printableWidth;
			}
			if (relHeight > printableHeight) {
				relHeight = printableHeight;
			}
		}
		double x = PdfMeasurement.convertToMeasurementUnit(l, relX);
		double y = PdfMeasurement.convertToMeasurementUnit(l, relY);
		double theWidth = PdfMeasurement.convertToMeasurementUnit(l, relWidth);
		double theHeight =
				PdfMeasurement.convertToMeasurementUnit(l, relHeight);
		PdfRect newRect = new PdfRect(x , y, theWidth, theHeight);
		return newRect;
	}

	public synchronized void setPenJoinStyle(int joinStyle)
	{
		if (pen == null) {
			pen = new PdfPen();
		}
		pen.joinStyle = joinStyle;
	}

	public void writeText(String text, PdfFont f,
			PdfRect rect,
			int alignment,
			double rotationAngle,
			double lineStartPosition,
			int originOfRotation)
	throws IOException, PdfException
	{
		rect = updatePageSettings(rect, true);
		if (rect == null) {
			return;
		}
		PdfTextFormatter ptf =
			(PdfTextFormatter) getTextFormatter().clone();
		ptf.setRotation(rotationAngle);
		ptf.setFirstLinePosition(lineStartPosition);
		ptf.setAlignment(alignment);
		ptf.setPositionOfRotation(originOfRotation);
		writeText(text, rect, f, ptf, measurementUnit, true);
	}

	private PdfPoint alignPoint(double x, double y, int alignment, int l)
	{
		x = PdfMeasurement.convertToPdfUnit(l, x);
		y = PdfMeasurement.convertToPdfUnit(l, y);
		boolean left = (alignment & 1) == 1;
		boolean top = (alignment & 32) == 32;
		boolean bottom = (alignment & 64) == 64;
		boolean right = (alignment & 16) == 16;
		boolean hcentered = (alignment & 2) == 2;
		boolean vcentered = (alignment & 4) == 4;

		if ((left)&&(top)) {

			x = 0;
			y /= 2;
		}
		else if ((left)&&(bottom)) {

			x = 0;
			y = 0;
		}
		else if ((hcentered)&&(right)) {
			x /= 2;
		}
		else if ((hcentered)&&(top)) {
			x /= 2;
			y /= 2;
		}
        else if ((hcentered)&&(bottom)) {
        	x /= 2;
        	y = 0;
        }
        else if ((left)&&(right)) {
        	x = 0;
        }
        else if ((vcentered)&&(top)) {
        	y /= 2;
        }
        else if ((vcentered)&&(bottom)) {
        	y = 0;
        }

		PdfPoint result = new PdfPoint(x, y);
		return result;
	}

	private int countWords(String text)
	{
		boolean inWord = false;
		int tmpCounter = 0;
		int i = 0;
		int length = text.length();
		while (i <= length - 1) {
			char testedC = text.charAt(i);
			if ((testedC == ' ') || (testedC == '\n')
				|| (testedC == '\t')) {
				inWord = false;
			}
			else if (!inWord) {
				inWord = true;
				tmpCounter++;
			}
			i++;
		}
		return tmpCounter;
	}

	public void writeText(String t, PdfFont f, PdfPoint pos,
			double a) throws IOException, PdfException
	{
		if (f == null) {
			return;
		}
		double fontWidth = f.getWidth(t, 1);
		double fontHeight = f.getHeight();
		PdfRect rect = new PdfRect(pos.x, pos.y,
				PdfMeasurement.convertToMeasurementUnit(
						measurementUnit, fontWidth),
						PdfMeasurement.convertToMeasurementUnit(
								measurementUnit, fontHeight));

		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}
		PdfTextFormatter newTextFormatter =
			(PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setRotation(a);
		writeText(t, rect, f, newTextFormatter, measurementUnit, true);
	}

	public double getCropTop()
	{
		return pageCropTop;
	}

	public void writeText(String str, PdfFont f,
			PdfRect rect,
			int alignment)
	throws IOException, PdfException
	{
		rect = updatePageSettings(rect, true);
		if (rect == null) {
			return;
		}
		PdfTextFormatter newTextFormatter =
			(PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setAlignment(alignment);
		writeText(str, rect, f, newTextFormatter, measurementUnit, true);
	}

	public void writeText(String t, PdfFont f,
			int alignment, boolean wordWrap)
	throws IOException, PdfException
	{
		PdfRect rect = new PdfRect(0,  cursorPosY,  PdfMeasurement.
				convertToMeasurementUnit(measurementUnit, pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit,
				pageHeight - PdfMeasurement.convertToPdfUnit(
						measurementUnit, cursorPosY)));

		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}
		PdfTextFormatter newTextFormatter =
			(PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setWrap(wordWrap);
		newTextFormatter.setAlignment(alignment);
		newTextFormatter.setFirstLinePosition(
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(t, rect, f, newTextFormatter, measurementUnit, true);
		moveCursor = false;
	}

	public synchronized void setPenDashGap(double dashGap)
	{
		if (pen == null) {
			pen = new PdfPen();
		}
		pen.dashGap = dashGap;
	}

	public void writeText(String t, PdfPoint pos,
			int alignment, boolean wordWrap)
	throws IOException, PdfException
	{
		PdfRect rect = new PdfRect(0,  pos.y, PdfMeasurement.
				convertToMeasurementUnit(measurementUnit, pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit,
				pageHeight - PdfMeasurement.convertToPdfUnit(
						measurementUnit, pos.y)));

		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}
		PdfTextFormatter newTextFormatter =
			(PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setWrap(wordWrap);
		newTextFormatter.setFirstLinePosition(pos.x);
		newTextFormatter.setAlignment(alignment);
		PdfFont myFont = font;
		if (myFont == null) {
			myFont = PdfFont.create("Arial", 10, 0);
			font = myFont;
		}
		writeText(t, rect, myFont, newTextFormatter, measurementUnit, true);
	}

	public void drawPie(double x, double y,
			double width, double height,
			double startAngle, double sweepAngle,
			boolean fillFlag, boolean strokeFlag)
	throws IOException
	{
		PdfRect rect = updatePageSettings(new PdfRect(x, y, width, height), true);
		if (rect == null) {
			return;
		}

		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
		double relX = x;
		double relY = y;
		double relW = width;
		double relH = height;
		StringBuffer strBuf = new StringBuffer();
		double arcw = relW / 2;
		double arch = relH / 2;

		double centerX = relX + arcw;
		double centerY = relY + arch;

		appendDefault(strBuf);
		strBuf.append(setPenBrush(fillFlag, strokeFlag));
		double angle = -(startAngle + 180);

		double dstartAngle = -startAngle;

		// drawing the initial chord
		double startX = centerX - arcw * Math.cos(((double)(360 - angle))
				* ((double)0.017453292519943295769236907684886));
		double startY = centerY - arch * Math.sin(((double)(360 - angle))
				* ((double)0.017453292519943295769236907684886));
		startX = PdfMeasurement.convertToPdfUnit(measurementUnit, startX) + negOffsetX;
		startY = PdfMeasurement.convertToPdfUnit(measurementUnit, PdfMeasurement.
				convertToMeasurementUnit(measurementUnit, pageHeight) - startY) + negOffsetY;

		strBuf.append(' ');
		strBuf.append(PdfWriter.formatNumber(startX));
		strBuf.append(' ');
		strBuf.append(PdfWriter.formatNumber(startY));
		strBuf.append(HuffmanTable.h(""));

		// drawing arc
		double dAngle2 = dstartAngle;
		double dAngle = sweepAngle;
		while (dAngle > 90) {
			strBuf.append(drawShortArc(
					PdfMeasurement.convertToPdfUnit(measurementUnit, relX) + negOffsetX,
					PdfMeasurement.convertToPdfUnit(measurementUnit, PdfMeasurement.
							convertToMeasurementUnit(measurementUnit, pageHeight)
							- relY) + negOffsetY,
							PdfMeasurement.convertToPdfUnit(measurementUnit, relW),
							PdfMeasurement.convertToPdfUnit(measurementUnit, relH),
							dAngle2, dAngle2 - 90));
			dAngle -= 90;
			dAngle2 -= 90;
		}
		if (dAngle != 0) {
			strBuf.append(drawShortArc(
					PdfMeasurement.convertToPdfUnit(measurementUnit, relX) + negOffsetX,
					PdfMeasurement.convertToPdfUnit(measurementUnit, PdfMeasurement.
							convertToMeasurementUnit(measurementUnit, pageHeight)
							- relY) + negOffsetY,
							PdfMeasurement.convertToPdfUnit(measurementUnit, relW),
							PdfMeasurement.convertToPdfUnit(measurementUnit, relH),
							dAngle2, dAngle2 - dAngle));
		}

		// drawing the second chord
		double endX = PdfMeasurement.convertToPdfUnit(measurementUnit, relX + relW/2.0) + negOffsetX;
		double endY = PdfMeasurement.convertToPdfUnit(measurementUnit, PdfMeasurement.
				convertToMeasurementUnit(measurementUnit, pageHeight) -
				(relY + relH /2.0)) + negOffsetY;
		strBuf.append(' ');
		strBuf.append(PdfWriter.formatNumber(endX));
		strBuf.append(' ');
		strBuf.append(PdfWriter.formatNumber(endY));
		strBuf.append(LoggerFactory.h(""));

		if (fillFlag && !strokeFlag) {
			strBuf.append(HuffmanTable.h(""));
		}
		else if (!fillFlag && strokeFlag) {
			strBuf.append(LoggerFactory.h(""));
		}
		else if (fillFlag && strokeFlag) {
			strBuf.append(HuffmanTable.h(""));
		}
		strBuf.append(' ');
		appendSeparator(strBuf);
		if (contentStream == null) {
			contentStream = new PdfByteOutputStream();
		}
		contentStream.write(strBuf.toString().getBytes());
	}

	public void drawImage(PdfImage pdfImage,
			double x, double y, double width,
			double height, double rotationAngle, boolean preserveAspectRatio)
	throws IOException, PdfException
	{
		drawImage(pdfImage, x, y, width, height, rotationAngle,
				preserveAspectRatio, 34);
	}

	public synchronized void addAnnotation(PdfAnnot pdfAnnot) throws PdfException {
		if (annotList == null) {
			annotList = new ArrayList();
		}
		annotList.add(pdfAnnot.encode(this));
	}

	public void writeText(String str, PdfFont f,
			int alignment, PdfPoint pos)
	throws IOException, PdfException
	{
		PdfRect rect = new PdfRect(0,  pos.y,  PdfMeasurement.convertToMeasurementUnit(
				measurementUnit, pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight -
						PdfMeasurement.convertToPdfUnit(measurementUnit, pos.y)));
		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}

		PdfTextFormatter newTextFormatter = (PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setFirstLinePosition(pos.x);
		newTextFormatter.setAlignment(alignment);
		writeText(str, rect, f, newTextFormatter, measurementUnit, true);
	}

	public void writeText(String t, double posX, double posY,
			double a)
	throws IOException, PdfException
	{
		PdfFont myFont = font;
		if (myFont == null) {
			myFont = PdfFont.create("Arial", 10, 0);
			font = myFont;
		}
		double fontWidth = myFont.getWidth(t, 1);
		double fontHeight = myFont.getHeight();
		PdfRect rect = new PdfRect(posX, posY,
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, fontWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, fontHeight));
		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}
		PdfTextFormatter newTextFormatter = (PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setRotation(a);

		writeText(t, rect, myFont, newTextFormatter, measurementUnit, true);
	}

	public PdfRect getCropBox()
	{
		double left = pageCropLeft;
		double top = pageCropTop;
		double right = pageWidth - pageCropRight;
		double bottom = pageHeight - pageCropBottom;
		return new PdfRect(left, top, right, bottom);
	}

	public PdfFont getFont()
	{
		return font;
	}

	public void writeText(String t)
	throws IOException, PdfException
	{
		PdfRect rect = new PdfRect(0,  PdfMeasurement.convertToMeasurementUnit(
				measurementUnit, cursorPosY),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight -
						PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}

		PdfTextFormatter newTextFormatter = (PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setFirstLinePosition(PdfMeasurement.
				convertToMeasurementUnit(measurementUnit, cursorPosX));

		PdfFont myFont = font;
		if (myFont == null) {
			myFont = PdfFont.create("Arial", 10, 0);
			font = myFont;
		}

		moveCursor = true;
		writeText(t, rect, myFont, newTextFormatter, measurementUnit, true);
		moveCursor = false;
	}

	public synchronized void drawEllipse(double x1, double y1, double x2,
			double y2, boolean fillFlag, boolean strokeFlag)
	throws IOException
	{
		double c = (4.0/3.0)*(Math.sqrt(2) - 1.0);

		double maxX, minX;

		if (x1 < x2) {
			minX = x1;
		}
		else {
			minX = x2;
		}

		if (x1 > x2) {
			maxX = x1;
		}
		else {
			maxX = x2;
		}

		double middleX = (x1 + x2)/2.0;
		double tlX, trX;
		tlX = middleX - (middleX - minX) * c;
		trX = middleX + (middleX - minX) * c;

		double maxY, minY;
		if (y1 < y2) {
			minY = y1;
		}
		else {
			minY = y2;
		}

		if (y1 > y2) {
			maxY = y1;
		}
		else {
			maxY = y2;
		}

		double middleY = (y1 + y2)/2.0;
		double tlY, trY;
		tlY = middleY - (middleY - maxY) * c;
		trY = middleY + (middleY - maxY) * c;

		currentX = middleX;  currentY = maxY;

		StringBuffer strBuf = new StringBuffer();
		double absX = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) middleX) + negOffsetX;
		double absY = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) maxY) + negOffsetY;
		absX = absX + pageLeftMargin + pageCropLeft;
		absY = absY + pageTopMargin + pageHeaderHeight + pageCropTop;

		appendDefault(strBuf);
		strBuf.append(setPenBrush(fillFlag, strokeFlag));

		if ((prevBrush != brush) && fillFlag && (brush.brushPattern != 7)) {
			setPattern();
		}

		if (fillFlag && (brush.brushPattern != 7)) {

			strBuf.append(setFillPattern());
			strBuf.append(PdfWriter.formatNumber(absX));
			strBuf.append(' ');
			strBuf.append(PdfWriter.formatNumber(pageHeight - absY));
			strBuf.append(LoggerFactory.h(""));
			strBuf.append(drawInternalBezier(trX, maxY, maxX, tlY,
					maxX, middleY));
			strBuf.append(drawInternalBezier(maxX, trY, trX, minY,
					middleX, minY));
			strBuf.append(drawInternalBezier(tlX, minY, minX, trY,
					minX, middleY));
			strBuf.append(drawInternalBezier(minX, tlY, tlX, maxY,
					middleX, maxY));

			strBuf.append(HuffmanTable.h(""));
			// the pattern fill is done; the path below is not filled again
			fillFlag = false;
		}
		strBuf.append(PdfWriter.formatNumber(absX));
		strBuf.append(' ');
		strBuf.append(PdfWriter.formatNumber(pageHeight - absY));
		strBuf.append(LoggerFactory.h(""));
		strBuf.append(drawInternalBezier(trX, maxY, maxX, tlY,
				maxX, middleY));
		strBuf.append(drawInternalBezier(maxX, trY, trX, minY,
				middleX, minY));
		strBuf.append(drawInternalBezier(tlX, minY, minX, trY,
				minX, middleY));
		strBuf.append(drawInternalBezier(minX, tlY, tlX, maxY,
				middleX, maxY));
		if (fillFlag && !strokeFlag) {
			strBuf.append(HuffmanTable.h(""));
		}
		else if (!fillFlag && strokeFlag) {
			strBuf.append(LoggerFactory.h(""));
		}
		else if (fillFlag && strokeFlag) {
			strBuf.append(HuffmanTable.h(""));
		}
		else {
			strBuf.append(LoggerFactory.h(""));
		}
		appendSeparator(strBuf);
		if (contentStream == null) {
			contentStream = new PdfByteOutputStream();
		}
		contentStream.write(strBuf.toString().getBytes());
	}

	public void drawImage(String imgFileName, double x,
			double y, double width, double height,
			double rotationAngle, boolean preserveAspectRatio, int originOfRotation)
	throws IOException, PdfException
	{
		if ((imgFileName == null) || (imgFileName.equals(""))) {
			throw new PdfException(PdfMessages.getString(
							HuffmanTable.h("")));
		}

		PdfImage newImage = PdfImage.create(imgFileName);
		newImage.setRotation(rotationAngle);
		newImage.setPositionOfRotation(originOfRotation);

		PdfRect rect;
		PdfRect imgRect;

		double relW;
		if (preserveAspectRatio) {
			relW = width;
			double actualW = newImage.width;
			double actualH = newImage.height;
			double ratio = actualW / relW;
			double relH2 = actualH / ratio;
			rect = updatePageSettings(new PdfRect(x, y, relW, relH2), true);
			imgRect = rect;
		}
		else {
			rect = updatePageSettings(new PdfRect(x, y, width, height), true);
			imgRect = rect;
		}
		if (rect == null) {
			return;
		}
		drawImage(newImage, imgRect, null, measurementUnit);
	}

	public double getCropBoxHeight()
	{
		return cropBoxHeight;
	}

	public void setCropBox(double cropLeft, double cropTop, double cropRight,
			double cropBottom)
	{
		pageCropLeft = cropLeft;
		pageCropBottom = cropBottom;
		pageCropRight = cropRight;
		pageCropTop = cropTop;

		// storing the CropBox entry in the page dictionary
		List boxList = getBoxList();
		dict.getMap().put(new PdfName("CropBox"), new PdfArray(boxList));
		finishPage();
	}

	public void writeText(String str, PdfFont f)
	throws IOException, PdfException
	{
		PdfRect rect = new PdfRect(0,  cursorPosY,   PdfMeasurement.convertToMeasurementUnit(
				measurementUnit, pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight -
						PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect, false);
		if (rect == null) {
			return;
		}

		PdfTextFormatter newTextFormatter = (PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setFirstLinePosition(PdfMeasurement.
				convertToMeasurementUnit(measurementUnit, cursorPosX));

		moveCursor = true;
		writeText(str, rect, f, newTextFormatter, measurementUnit, true);
		moveCursor = false;
	}

	public void setCropBottom(double pageCropBottom)
	{
		this.pageCropBottom = pageCropBottom;

		List boxList = getBoxList();
		dict.getMap().put(new PdfName("CropBox"), new PdfArray(boxList));
		finishPage();
	}

}
