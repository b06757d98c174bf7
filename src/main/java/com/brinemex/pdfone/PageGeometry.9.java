package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.util.ArrayList;

class PageGeometry extends PdfTreeNode implements Usable, Cloneable {

	protected int rotation, measurementUnit;
	protected double pageLeftMargin, pagePrevLeftMargin, pageTopMargin;
	protected double pagePrevTopMargin, pageRightMargin, pageBottomMargin; 
	protected double pagePrevRightMargin, pagePrevBottomMargin, pageCropBottom;
	protected double pageWidth, pageHeight, pageHeaderHeight, pageFooterHeight;
	protected double pagePrevHeaderHeight, pagePrevFooterHeight, cursorPosX, cursorPosY;
	protected PdfFont font;
	protected PdfBrush brush;
	protected boolean moveCursor;

	PdfArray pageArray;
	protected ArrayList patternList;
	private double justifyExtraWidth;
    private boolean clipped;
    private boolean hasUnderlay;
    private boolean initialized;

	// Sets the page width and height from a paper size index
	private void setPaperSize(int paperSize) {
		switch (paperSize) {
			case 0:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;

			case 1:
				pageWidth = 841.8888;
				pageHeight = 1190.5488;
				break;

			case 2:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.27);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.69);
				break;

			case 3:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.27);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 5.83);
				break;

			case 4:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 4.12);
				break;

			case 5:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.66);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 4.33);
				break;

			case 6:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.02);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 6.38);
				break;

			case 7:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 14.0);
				break;

			case 9:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 16.5354);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 23.3858);
				break;

			case 10:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 12.6771);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 17.5196);
				break;

			case 11:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 322.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 445.0);
				break;

			case 12:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 420.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 297.0);
				break;

			case 13:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 297.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 420.0);
				break;

			case 14:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 236.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 322.0);
				break;

			case 15:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 210.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 330.0);
				break;

			case 16:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 297.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 210.0);
				break;

			case 17:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.2677);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.6929);
				break;

			case 18:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 210.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 297.0);
				break;

			case 19:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 174.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 235.0);
				break;

			case 20:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 210.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 148.0);
				break;

			case 21:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 148.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 210.0);
				break;

			case 22:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 105.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 148.0);
				break;

			case 23:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 148.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 105.0);
				break;

			case 24:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 227.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 356.0);
				break;

			case 25:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.8425);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 13.8976);
				break;

			case 26:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.8425);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 13.8976);
				break;

			case 27:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 364.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 257.0);
				break;

			case 28:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 6.9291);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 9.8425);
				break;

			case 29:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 6.9291);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 9.8425);
				break;

			case 30:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 201.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 276.0);
				break;

			case 31:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 257.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 182.0);
				break;

			case 32:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 182.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 257.0);
				break;

			case 33:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 6.9291);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 4.9212);
				break;

			case 34:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 128.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 182.0);
				break;

			case 35:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 182.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 128.0);
				break;

			case 36:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 305.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 487.0);
				break;

			case 37:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 12.7559);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 18.0314);
				break;

			case 38:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.0157);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 12.7559);
				break;

			case 40:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 4.4881);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 9.0157);
				break;

			case 41:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 4.4881);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 6.3779);
				break;

			case 42:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 17.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 22.0);
				break;

			case 43:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 22.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 34.0);
				break;

			case 44:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 34.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 44.0);
				break;

			case 45:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 7.25);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 10.5);
				break;

			case 46:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 13.0);
				break;

			case 47:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 13.0);
				break;

			case 48:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 12.0);
				break;

			case 49:
				pageWidth = PdfMeasurement.convertToPdfUnit(4, 220.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(4, 220.0);
				break;

			case 50:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.8425);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 13.8976);
				break;

			case 51:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 4.3307);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 9.0551);
				break;

			case 52:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 17.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;

			case 53:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.275);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 15.0);
				break;

			case 54:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.275);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 12.0);
				break;

			case 55:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 9.275);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 12.0);
				break;

			case 56:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 12.69);
				break;

			case 57:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 11.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 8.5);
				break;

			case 58:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;

			case 59:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.275);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;

			case 60:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 3.875);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 7.5);
				break;

			case 61:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;

			case 62:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 4.125);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 9.5);
				break;

			case 63:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 4.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 10.375);
				break;

			case 64:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 4.75);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;

			case 65:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 5.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.5);
				break;

			case 66:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 3.875);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 8.875);
				break;

			case 67:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 3.625);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 6.5);
				break;

			case 68:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 8.4645);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 10.8267);
				break;

			case 69:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 5.5);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 8.5);
				break;

			case 70:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 11.0);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 17.0);
				break;

			case 71:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 11.69);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 18.0);
				break;

			case 72:
				pageWidth = PdfMeasurement.convertToPdfUnit(3, 14.875);
				pageHeight = PdfMeasurement.convertToPdfUnit(3, 11.0);
				break;
		}
	}

	protected synchronized void wrapText(String str, ArrayList wrapList, PdfRect rect, double lineWidth, PdfFont font, int measurementUnit) throws PdfException {
		String line = "";
		String breakLine;
		int pos, split, len;
		split = -1;
		double sizeChar = 0;
		double maxHeight = 0;
		// set when the current character completed a line
		boolean lineAdded = false;
		len = str.length();
		for (pos = 0; pos < len; pos++) {
			lineAdded = false;
			sizeChar = font.getWidth(str.charAt(pos), 1);
			if(sizeChar > PdfMeasurement.convertToPdfUnit(measurementUnit,rect.width)){
				throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
			}
			if (str.charAt(pos) == ' ' || str.charAt(pos) == '\t'
					|| str.charAt(pos) == '\n')
				split = line.length();
			if ((str.charAt(pos) != '\n')
					&& (((int) (lineWidth + sizeChar)) <= PdfMeasurement.convertToPdfUnit(measurementUnit,rect.width))) {
				line = (new StringBuffer(line).append(str.charAt(pos))
						.toString());
				lineWidth += sizeChar;
			} else {
				if (maxHeight
						+ ((int) font.getHeight()) <= PdfMeasurement.convertToPdfUnit(
						measurementUnit, rect.height)) {
					maxHeight += (int) font.getHeight();
					if (split != -1) {
						breakLine = line.substring(0, split);
						wrapList.add(breakLine);
						pos += -line.length() + breakLine.length();
						if (hasUnderlay) {
			            	justifyExtraWidth = justifyExtraWidth + rect.width - font.getWidth(breakLine, 1);
			            	clipped = true;
			            }
					} else {
						pos--;
						wrapList.add(line);
					}
					lineWidth = 0;
					split = -1;
					line = "";
					lineAdded = true;
				} else if (split != -1) {
					return;
				}
			}
		}
		hasUnderlay = false;
		if (!lineAdded && maxHeight
				+ ((int) font.getHeight()) <= PdfMeasurement.convertToPdfUnit(
				measurementUnit, rect.height)) {
			wrapList.add(line);
		}
	}
	
	public void setMediaBox(double left, double top, double width, double height) {
		ArrayList pageSize = new ArrayList();
		pageSize.add(new PdfFloat(left));
		pageSize.add(new PdfFloat(top));

		if (rotation == 0 || rotation % 180 == 0) {
			pageSize.add(new PdfFloat(width));
			pageSize.add(new PdfFloat(height));
		} else {
			pageSize.add(new PdfFloat(height));
			pageSize.add(new PdfFloat(width));
		}

		dict.getMap().put(new PdfName("MediaBox"), new PdfArray(pageSize));
		pageWidth = width - left;
		pageHeight = height - top;
	}

	public void setBrush(PdfBrush brush) {
		if (brush != null)
			this.brush = brush;
	}

	void writePatterns(PdfStdDocument pdf) throws IOException {
		PdfStream ref;
		for (int i = 0; i < patternList.size(); i++) {
			ref = (PdfStream) patternList.get(i);
			pdf.offset[ref.getObjectNumber()] = pdf.bytesWritten;
			pdf.bytesWritten += pdf.writer.writeIndirectObject(ref);
		}
	}

	public double getCropBottom(int unit) {
		return PdfMeasurement.convertToMeasurementUnit(unit,
				pageCropBottom);
	}
	
	/**
	 * 
	 * @param str
	 *            - The string to be written on PDF document.
	 * @param wrap
	 *            - If set true, then the string wraps when exceeds the page
	 *            width.
	 * @throws PdfException
	 * @throws IOException
	 * 
	 */
	public void writeText(String str, boolean wrap) throws IOException,
			PdfException {
		PdfFont nf = null;
		PdfRect rect = new PdfRect(0, cursorPosY,
				PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						pageHeight
								- PdfMeasurement.convertToPdfUnit(
										measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect, false);
        if (rect == null)
            return;

		PdfTextFormatter newTextFormatter = (PdfTextFormatter) getTextFormatter().clone();
		newTextFormatter.setWrap(wrap);
		newTextFormatter.setFirstLinePosition(PdfMeasurement
				.convertToMeasurementUnit(measurementUnit, cursorPosX));
		if (font != null)
			nf = font;
		else {	
			font = PdfFont.create("Arial", 10, 0);
			nf = font;
		}
		moveCursor = true;
		writeText(str, rect, nf, newTextFormatter, measurementUnit, true);
		moveCursor = false;
	}	
	
	public void addWatermarkImage(String path, int position, boolean applyMargins,
            double angle, boolean underlay) throws IOException, PdfException {
        PdfImage image = PdfImage.create(path);
        addWatermarkImage(image, position, applyMargins, angle, underlay);
    }

    // Writes text in the rectangle with the given rotation and first-line position
    public void writeText(String str, PdfFont f, PdfRect rect,
            double rotation, double firstLinePosition,
            int positionOfRotation) throws IOException, PdfException {
        rect = updatePageSettings(rect, true);
        if (rect == null)
            return;

        PdfTextFormatter newTextFormatter = (PdfTextFormatter) getTextFormatter().clone();
        newTextFormatter.setRotation(rotation);
        newTextFormatter.setFirstLinePosition(firstLinePosition);
        newTextFormatter.setPositionOfRotation(positionOfRotation);

        writeText(str, rect, f, newTextFormatter, measurementUnit, true);
    }
	
	public void addWatermarkImage(String path, int position, double angle,
            boolean underlay) throws IOException, PdfException {
        PdfImage image = PdfImage.create(path);
        addWatermarkImage(image, position, angle, underlay);
    }

    public synchronized void enableAllMargins() {
        if (initialized) {
            return;
        }
        pageLeftMargin = pagePrevLeftMargin;
        pageTopMargin = pagePrevTopMargin;
        pageRightMargin = pagePrevRightMargin;
        pageBottomMargin = pagePrevBottomMargin;
        pageHeaderHeight = pagePrevHeaderHeight;
        pageFooterHeight = pagePrevFooterHeight;
        initialized = true;
    }
}
