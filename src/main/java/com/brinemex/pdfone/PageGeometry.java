package com.brinemex.pdfone;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the state of a page: its size, margins, crop offsets, cursor,
 * content streams, annotations and document actions.
 */
class PageGeometry extends PdfTreeNode implements Usable, Cloneable {
	// Page footer height
	protected double pageFooterHeight;

	protected double negOffsetX, negOffsetY;

	// Page margins
	protected double pageTopMargin;
	protected double pageBottomMargin;
	protected double pageRightMargin;
	protected double pageLeftMargin;

	protected double pageWidth;
	protected double pageHeight;
	// Page crops
	protected double pageCropLeft;
	protected double pageCropRight;
	protected double pageCropBottom;
	protected double pageCropTop;

	// Page crops as specified by "CropBox"
	protected double cropBoxWidth;
	protected double cropBoxHeight;
	protected double readPageHeight;
	protected HashMap rResources;
	protected HashMap rGraphicStates;
	protected int rotation;
	protected ArrayList rAnnotList;
	//to store references to annots imported from other pages
	protected ArrayList importedAnnotList;
	// Keys that are not kept in resourceMap when a page is read
	static HashMap knownKeys;

	// Stores references to the (read) page's content streams
	protected ArrayList rContentList;
	
	PdfArray mediaBox;
	PdfArray pageArray;
	protected PdfFont font;
	protected int measurementUnit;
	int pageIndex;
	protected HashMap rResourcesForRedaction;
	
	protected void read(PdfStdDocument dom) throws IOException, PdfException {
		// get the original doc ref WRT this page
		if (originDoc == null) {
			originDoc = (PdfStdDocument) dom;
			pageIndex = 2;
		}
		Map resourceHashMap = this.dict.getMap();
		resourceHashMap.remove(PARENT);
		
		double[] box = null;
		double[] cropBox = null;

		PdfDict rsrcTemp;
		PdfName key;
		PdfObject rawValue;

		inheritAttributes();
		// the rotation is put back into the map under a hidden key while the keys are read: read a copy of them
		Iterator i = new ArrayList(resourceHashMap.keySet()).iterator();
		while (i.hasNext()) {
			key = (PdfName) i.next();
			rawValue = (PdfObject) resourceHashMap.get(key);
			PdfObject val = originDoc.reader.resolve(rawValue);
			if (val instanceof PdfNull)
				continue;
			
			String resolvedKey = key.getString();
			int attributeIndex = PdfKeyCodes.lookup(resolvedKey);
			switch (attributeIndex) {

			case 1:
				mediaBox = (PdfArray) ((PdfArray) val).clone();
				box = readRegionBox((PdfArray) val);
				resourceMap.put(key, val);
				break;

			case 2:
				pageArray = (PdfArray) ((PdfArray) val).clone();
				cropBox = readRegionBox((PdfArray) val);
				resourceMap.put(key, val);
				break;

			case 3:
				rsrcTemp = (PdfDict) val;
				rResources = (HashMap) rsrcTemp.getMap();
				if (rResources != null) {
					PdfObject object = (PdfObject) rResources.get(new PdfName(""));
					if (object != null) {
						PdfObject pdfObject = originDoc.reader.resolve(object);
						if (pdfObject != null) {
							rGraphicStates = (HashMap) ((PdfDict) pdfObject).getMap();
						}
					}
					Object orgKey, orgValue;
					Iterator iterator = rResources.keySet().iterator();
					rResourcesForRedaction = new HashMap();
					while (iterator.hasNext()) {
						orgKey = iterator.next();
						orgValue = rResources.get(orgKey);
						rResourcesForRedaction.put(((PdfObject)orgKey).clone(), ((PdfObject)orgValue).clone());
					}
				}
				break;

			case 4:
				try {
					PdfNumber rot = (PdfNumber) val;
					rotation = (int)rot.getVal();
				} catch (ClassCastException cc) {
					rotation = 0;
				}
				rotation = (rotation + 360) % 360;
				this.dict.setValue(new PdfName(""), new PdfInteger(rotation));
				break;

			case 5:
				rAnnotList = (ArrayList)((PdfArray) val).getList();
				break;
				
			default:
				if (!knownKeys.containsKey(resolvedKey))
					resourceMap.put(key, val);
				break;
			}

		}
		if (box != null && cropBox == null) {
			pageWidth = (Math.abs(box[2] - box[0]));
			pageHeight = (Math.abs(box[3] - box[1]));
			readPageHeight = pageHeight;
			cropBoxWidth = pageWidth;
			cropBoxHeight = pageHeight;
			negOffsetX = Math.min(box[0], box[2]);
			negOffsetY = Math.min(box[1], box[3]);
		}
		else if (box != null && cropBox != null) {
			if(isArraysEqual(box, cropBox)) {
				pageWidth = (Math.abs(box[2] - box[0]));
				pageHeight = (Math.abs(box[3] - box[1]));
				readPageHeight = pageHeight;
				cropBoxWidth = pageWidth;
				cropBoxHeight = pageHeight;
				negOffsetX = Math.min(box[0], box[2]);
				negOffsetY = Math.min(box[1], box[3]);
			} else {
				negOffsetX = Math.min(box[0], box[2]);
				negOffsetY = Math.min(box[1], box[3]);
				if(negOffsetX == 0 || negOffsetY == 0) {
					pageCropLeft = cropBox[0];
					pageCropRight = box[2] - cropBox[2];
					pageCropBottom = cropBox[1];
					pageCropTop = box[3] - cropBox[3];
				}
				pageWidth = (Math.abs(box[2] - box[0]));
				pageHeight = (Math.abs(box[3] - box[1]));
				readPageHeight = pageHeight;
				cropBoxWidth = (Math.abs(cropBox[2] - cropBox[0]));
				cropBoxHeight = (Math.abs(cropBox[3] - cropBox[1]));
			}
		}
		else if (cropBox != null && box == null) {
			pageWidth = (cropBox[2] - cropBox[0]);
			pageHeight = (cropBox[3] - cropBox[1]);
			readPageHeight = pageHeight;
			cropBoxWidth = (Math.abs(cropBox[2] - cropBox[0]));
			cropBoxHeight = (Math.abs(cropBox[3] - cropBox[1]));
		}
		else {
			pageWidth = 612;
			pageHeight = 792;
			readPageHeight = pageHeight;
			cropBoxWidth = 612;
			cropBoxHeight = 792;
		}
		negOffsetY = -negOffsetY;
		rContentList = dom.readPageStream(this);

		if (rotation != 0 && rotation % 180 != 0) {
			// flip the width and height for landscape pages
			double temp = pageWidth;
			pageWidth = pageHeight;
			pageHeight = temp;
			readPageHeight = pageHeight;
			temp = cropBoxWidth;
			cropBoxWidth = cropBoxHeight;
			cropBoxHeight = temp;
		}
		switch (rotation) {
		case 90:
			double temp = pageCropTop;
			pageCropTop = pageCropLeft;
			pageCropLeft = pageCropBottom;
			pageCropBottom = pageCropRight;
			pageCropRight = temp;

			break;
		case 180:
			temp = pageCropLeft;
			pageCropLeft = pageCropRight;
			pageCropRight = temp;

			temp = pageCropBottom;
			pageCropBottom = pageCropTop;
			pageCropTop = temp;

			break;

		case 270:
			temp = pageCropTop;
			pageCropTop = pageCropRight;
			pageCropRight = pageCropBottom;
			pageCropBottom = pageCropLeft;
			pageCropLeft = temp;

			break;
		}
	}

	// horizontal flags: 1 left, 2 center, 4 right; vertical flags: 16 top, 32 middle, 64 bottom
	private PdfRect computeAlignedRect(int justifyFlag, int alignFlag, double width, double height) throws IOException, PdfException {
		double x = 0;
		double y = 0;

		switch (justifyFlag) {
		case 1:
			x = 0 + pageCropLeft + pageLeftMargin;			
			break;
			
		case 2:
			double totalWidth = pageWidth - pageCropLeft
					- pageCropRight - pageLeftMargin - pageRightMargin;
			
			x = (totalWidth - width) / 2 + pageCropLeft + pageLeftMargin;			
			break;
			
		case 4:
			x = pageWidth - pageCropRight - pageRightMargin - width;			
			break;
			
		default:
			throw new PdfException(PdfMessages
					.getString(LoggerFactory.h("")));
		}

		switch (alignFlag) {
		case 16:
			y = 0 + pageCropTop + pageTopMargin;			
			break;
			
		case 32:			
			double totalHeight = pageHeight - pageCropTop - pageCropBottom - pageTopMargin - pageBottomMargin;
			y = (totalHeight - height) / 2 + pageTopMargin + pageCropTop;			
			break;
			
		case 64:
			y = pageHeight - pageCropBottom - pageBottomMargin - height;			
			break;
			
		default:
			throw new PdfException(PdfMessages
					.getString(HuffmanTable.h("")));
		}
		
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, x);
		y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, y);
		width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
		height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

		PdfRect rect = new PdfRect(x, y, width, height);
		return rect;		
	}	

	public void writeText(String str, double x, double y) throws IOException, PdfException {
		PdfRect rect = new PdfRect(0, y,
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight -
						PdfMeasurement.convertToPdfUnit(measurementUnit, y)));

		if ((rect = updatePageSettings(rect, false)) == null)
			return;

		PdfFont defaultFont;
		PdfTextFormatter formatter = (PdfTextFormatter) getTextFormatter().clone();
		formatter.setFirstLinePosition(x);

		if (font != null)
			defaultFont = font;
		else {
			font = PdfFont.create("", 10, 0);
			defaultFont = font;
		}

		writeText(str, rect, defaultFont, formatter, measurementUnit, true);
	}	

	public void drawRect(double x, double y, double width, double height) throws IOException {
		drawRect(x, y, width, height, false, true);
	}

	public double getCropRight() {
		return pageCropRight;
	}

	public void setCropRight(double cropRight, int unit) {
		this.pageCropRight = PdfMeasurement.convertToPdfUnit(unit, cropRight);
        List boxArr = getBoxList();
        Map pageHash = this.dict.getMap();
        pageHash.put(new PdfName(""), new PdfArray(boxArr));
        finishPage();
	}

	public synchronized void addFooterImage(PdfImage img, int position, boolean underlay, boolean scaleToFit, boolean stretch) throws IOException, PdfException {
        if (img == null)
            return;
        if (underlay) underlayStreamCount++;
        double width = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight;
        double height = pageFooterHeight;
        double actualWidth = img.scaledWidth <= 0 ? img.width : PdfMeasurement.convertToPdfUnit(measurementUnit, img.scaledWidth);
        double actualHeight = img.scaledHeight <= 0 ? img.height : PdfMeasurement.convertToPdfUnit(measurementUnit, img.scaledHeight);
        double savedWidth = img.width;
        double savedHeight = img.height;
        double savedPW = img.scaledWidth;
        double savedPH = img.scaledHeight;
        img.scaledWidth = (float)Math.min(actualWidth, width);
        actualWidth = img.getWidth();
        img.scaledHeight = (float)Math.min(actualHeight, height);
        actualHeight = img.getHeight();
        double x = 0;
        double y = 0;
        int hAlign = position & 0x00f, vAlign = position & 0x0f0;
        switch (hAlign) {
        case 1 : x = pageLeftMargin + pageCropLeft; break;

        case 2 : x = (width - actualWidth)/2 + pageCropLeft + pageLeftMargin; break;

        case 4 : x = pageWidth - pageRightMargin - pageCropRight - actualWidth; break;

        default : throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        switch (vAlign) {
        case 16 : y = pageHeight - pageCropBottom - pageBottomMargin - pageFooterHeight; break;

        case 32 : y = pageHeight - pageCropBottom - pageBottomMargin - (pageFooterHeight + actualHeight)/2; break;

        case 64 : y = pageHeight - pageCropBottom - pageBottomMargin - actualHeight; break;

        default : throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        PdfByteOutputStream buffer = contentStream;
        contentStream = null;
        PdfRect drawRect, imgRect = null;
        if (!scaleToFit) {
            drawRect = new PdfRect(x, y, img.width, img.height);
            imgRect = new PdfRect(x, y, img.scaledWidth, img.scaledHeight);
        }
        else if (stretch) {
            drawRect = new PdfRect(x, y, img.scaledWidth, img.scaledHeight);
        }
        else {
            double ratioW = width / img.width;
            double ratioH = height / img.height;
            if (ratioW < ratioH) ratioH = ratioW;
            else ratioW = ratioH;
            actualWidth = img.width * ratioW;
            actualHeight = img.height * ratioH;
            switch (hAlign) {
            case 1 : x = pageLeftMargin + pageCropLeft; break;

            case 2 : x = (width - actualWidth)/2 + pageCropLeft + pageLeftMargin; break;

            case 4 : x = pageWidth - pageRightMargin - pageCropRight - actualWidth; break;

            default : throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
            }

            switch (vAlign) {
            case 16 : y = pageHeight - pageCropBottom - pageBottomMargin - pageFooterHeight; break;

            case 32 : y = pageHeight - pageCropBottom - pageBottomMargin - (pageFooterHeight + actualHeight)/2; break;

            case 64 : y = pageHeight - pageCropBottom - pageBottomMargin - actualHeight; break;

            default : throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
            }
            drawRect = new PdfRect(x, y, actualWidth, actualHeight);
        }

        drawImage(img, drawRect, imgRect, 1);
        if (contentList == null)
            contentList = new ArrayList();
        ByteBuffer bb = ByteBuffer.wrap(contentStream.getBuffer());
        bb = (ByteBuffer) bb.limit(contentStream.size());
    	bb = bb.slice();
        contentList.add(underlay ? 0 : contentList.size(), new PdfStream(new PdfDict(new HashMap()), bb));
        contentStream = buffer;
        img.width = (float)savedWidth;
        img.height = (float)savedHeight;
        img.scaledHeight = (float)savedPH;
        img.scaledWidth = (float)savedPW;
        return;
	}

	private void appendDefault(StringBuffer sb) {
		sb.append(LoggerFactory.h(""));
	}
	
	public void drawRect(PdfPoint p, double width, double height, boolean isFill, boolean isStroke) throws IOException {
		drawRect(p.x, p.y, width, height, isFill, isStroke);
	}
	
	public void addHeaderImage(String path, int position, boolean underlay) throws IOException, PdfException {
		PdfImage img = PdfImage.create(path);
		addHeaderImage(img, position, underlay);
	}
	
	// copies the indirect references of the kept page entries into the given document
	void updateExtraRefs(PdfStdDocument originDoc) throws IOException, PdfException {
		if (!resourceMap.isEmpty()) {
			PdfObject key, value;
			Iterator i = resourceMap.keySet().iterator();
			while (i.hasNext()) {
				key = (PdfObject)i.next();
				value = (PdfObject)(dict.getValue(key));
				if (value == null) continue;
				originDoc.updateIndirectRefs(this.originDoc, value, true);
			}
		}
	}
	
	void renumberImportedAnnots(PdfStdDocument originDoc) throws IOException, PdfException {
		for(int i=importedAnnotList.size()-1;i>=0;i--) {
			PdfDict annot = (PdfDict)importedAnnotList.get(i);
			originDoc.updateIndirectRefs(this.originDoc, annot, true);
			annot.setObjectNumber(originDoc.objectRun++);
		}
	}
	
	/**
     * Returns the width of this page.
     * @return the width of this page.
     */
	public double getWidth() {
		return pageWidth;
	}

	/**
     * Draws the <code>PdfImage</code> on the page in the specified <code>PdfRect</code>, rotated by the specified angle.
     * 
     * @param img the image to be drawn on this page.
     * @param rect
     *            position and size within which the image will be drawn.
     * @param rotation	angle, in degrees, to rotate the image.
     * @throws IOException
     * @throws PdfException
     */
	public void drawImage(PdfImage img, PdfRect rect, double rotation) throws IOException, PdfException {
		if (img == null)
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

		if (rect == null)
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		
		img.store();		
		
		img.setRotation(rotation);				
		
		if ((rect = updatePageSettings(rect, true)) == null)
			return;
				
		drawImage(img, rect, null, measurementUnit);
		
		img.reStore();
	}
    protected double cursorPosX;
    protected double cursorPosY;
    protected double pageHeaderHeight;

    protected ArrayList contentList = null;

    protected boolean moveCursor = false;

    protected HashMap transparentObjs;

    protected ArrayList writeTextParamList;

    protected PdfRect updatePageSettings(PdfRect rect, int measurementUnit, boolean sizeAdjustment, boolean canStretch) {
        double width = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width),
            height = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height),
            x = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x),
            y = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y);

        if (x < 0) x = 0;
        if (y < 0) y = 0;
        y += pageTopMargin + pageHeaderHeight + pageCropTop;
        x += pageLeftMargin + pageCropLeft;

        double pWidth = pageWidth - pageRightMargin - x - pageCropRight,
            pHeight = pageHeight - pageBottomMargin - pageFooterHeight - y - pageCropBottom;

        if (sizeAdjustment) {
            if (canStretch) {
                if (width > pWidth) width = pWidth;
                if (height > pHeight) height = pHeight;
            } else if (width > pWidth || height > pHeight) {
                double ratioX = pWidth / width,
                    ratioY = pHeight / height,
                    ratio;

                if (ratioX < ratioY) {
                    ratio = ratioX;
                } else {
                    ratio = ratioY;
                }

                width *= ratio;
                height *= ratio;
            }
        }

        x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, x);
        y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, y);
        width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
        height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

        return new PdfRect(x, y, width, height);
    }

    public void drawSquare(PdfPoint p, double length, boolean isFill, boolean isStroke) throws IOException {
        drawRect(p, length, length, isFill, isStroke);
    }

    public void drawImage(PdfImage img, double x, double y, double rotation, boolean scaleToFit, boolean stretch)
        throws IOException, PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }
        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        double width = ((img.scaledWidth >= 0) ? img.getWidth():
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width()));
        double height = ((img.scaledHeight >= 0) ? img.getHeight(): PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height()));
        lRect = new PdfRect(x, y, width, height);

        if ((lRect = updatePageSettings(lRect, measurementUnit, scaleToFit, stretch)) == null) {
            return;
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

    public void drawSquare(double x, double y, double length, boolean isFill, boolean isStroke) throws IOException {
        drawRect(x, y, length, length, isFill, isStroke);
    }

    public synchronized void setPenMiterLimit(int limit) {
        if (pen == null) {
            pen = new PdfPen();
        }

        pen.miterLimit = limit;
    }

    public void drawImage(PdfImage img, PdfPoint p, double rotation)
        throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        double width = ((img.scaledWidth >= 0) ? img.getWidth():
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width()));

        double height = ((img.scaledHeight >= 0) ? img.getHeight():
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height()));

        lRect = new PdfRect(p.x, p.y, width, height);

        if ((lRect = updatePageSettings(lRect, true)) == null) {
            return;
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

    synchronized void writeTextBlock(String text, PdfRect rect, double initialCursorPos,
        PdfFont font, boolean draw) throws IOException, PdfException {
        double x, y, y0, width, height;
        PdfRect fittedRect;

        if ((fittedRect = updatePageSettings(rect, true)) == null) {
            return;
        }

        x = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.x) + negOffsetX;
        y = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.y) + negOffsetY;

        // (0, 0) is bottom left corner
        width = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.width);
        height = PdfMeasurement.convertToPdfUnit(measurementUnit, fittedRect.height);
        y0 = pageHeight - y - height;
        initialCursorPos = PdfMeasurement.convertToPdfUnit(measurementUnit, initialCursorPos) + negOffsetY;

        PdfByteOutputStream tmpStream = this.contentStream;
        this.contentStream = new PdfByteOutputStream();
        StringBuffer content = new StringBuffer();

        appendDefault(content);
        content.append(new StringBuffer().insert(0, PdfWriter.formatNumber(x)).append(' ').
            append(PdfWriter.formatNumber(y0)).append(' ').
            append(PdfWriter.formatNumber(width)).append(' ').
            append(PdfWriter.formatNumber(height)).append(HuffmanTable.h("")).toString());

        this.contentStream.write(content.toString().getBytes());
        content.delete(0, content.length());

        if (draw) {
            fitFontToRect(text, font, rect);
        }

        writeText(text, font, rect.x, initialCursorPos - font.getSize());
        appendSeparator(content);

        this.contentStream.write(content.toString().getBytes());

        if (contentList == null) {
            contentList = new ArrayList();
        }
        //now that the contentStream contains the complete block of new content-stream bytes
        //create content stream objects and append it to the contentList
        ByteBuffer contentBuf = ByteBuffer.wrap(this.contentStream.getBuffer());
        contentBuf.limit(this.contentStream.size());
        contentBuf = contentBuf.slice();
        contentList.add(contentList.size(), new PdfStream(new PdfDict(new HashMap()),
            contentBuf ));

        this.contentStream = tmpStream;
    }

    public void setMediaBox(double left, double top, double width, double height, int unit) {
        left = PdfMeasurement.convertToPdfUnit(unit, left);
        top = PdfMeasurement.convertToPdfUnit(unit, top);
        width = PdfMeasurement.convertToPdfUnit(unit, width);
        height = PdfMeasurement.convertToPdfUnit(unit, height);

        List mediaBox = new ArrayList();
        mediaBox.add(new PdfFloat(left));
        mediaBox.add(new PdfFloat(top));

        if (rotation == 0 || rotation%180 == 0) {
            mediaBox.add(new PdfFloat(width));
            mediaBox.add(new PdfFloat(height));
        } else {
            mediaBox.add(new PdfFloat(height));
            mediaBox.add(new PdfFloat(width));
        }

        dict.getMap().put(new PdfName(""), new PdfArray(mediaBox));

        pageWidth = width - left;
        pageHeight = height - top;
    }

    public void writeText(String str, PdfFont f, boolean wrap) throws IOException, PdfException {
        PdfRect rect = new PdfRect(0.0, cursorPosY, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));

        if ((rect = updatePageSettings(rect, false)) == null) {
            return;
        }

        PdfTextFormatter lTextFormatter = (PdfTextFormatter)getTextFormatter().clone();
        lTextFormatter.setWrap(wrap);
        lTextFormatter.setFirstLinePosition(
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));
        moveCursor = true;
        writeText(str, rect, f, lTextFormatter, measurementUnit, true);
        moveCursor = false;
    }

    public void addFooterImage(String path, int position, boolean underlay)
        throws IOException, PdfException {
        addFooterImage(PdfImage.create(path), position, underlay);
    }

    private boolean layoutText(String text, PdfRect rect, PdfFont font, PdfTextFormatter formatter, int measurementUnit)
        throws IOException, PdfException {
        if (PlaceholderExpander.containsToken(text)) {
            PdfRect newRect = (PdfRect)rect.clone();
            PdfTextFormatter lTextFormatter =
                (PdfTextFormatter)formatter.clone();

            ArrayList placeholders = PlaceholderExpander.parseStyledText(text);
            double lx = formatter.getFirstLinePosition();
            int len = 0;

            PdfPen tmpPen = pen;
            PdfBrush tmpBrush = brush;
            for (int i = 0; i < placeholders.size(); i++) {
                Object[] objs = (Object[])placeholders.get(i);
                if (!PlaceholderExpander.containsPlaceholder(String.valueOf(objs[0]))) {
                    len++;
                } else {
                    if (writeTextParamList == null) {
                        writeTextParamList = new ArrayList();
                    }

                    PdfPen lPen = null;
                    if (pen != null) {
                        lPen = (PdfPen)pen.clone();
                    }

                    PdfBrush lBrush = null;
                    if (brush != null) {
                        lBrush = (PdfBrush)brush.clone();
                    }

                    writeTextParamList.add(new Object[] {
                        text, rect.clone(), font.clone(),
                        formatter.clone(), new PdfInteger(measurementUnit), lPen,
                        lBrush}
                    );
                    break;
                }
            }

            if (len != placeholders.size()) {
                return true;
            }
            // no segment holds a placeholder, so write them all out now

            for (int i = 0; i < placeholders.size(); i++) {
                Object[] objs = (Object[])placeholders.get(i);
                String subStr = (String)objs[0];
                PdfFont lFont = (objs[1] == null ?
                    (PdfFont)font.clone():
                    (PdfFont)objs[1]);
                hasUnderlay = true;
                writeText(subStr, newRect, lFont, lTextFormatter, measurementUnit, false);

                double wd = 0;
                if (!clipped) wd = lx;
                clipped = false;

                wd += justifyExtraWidth + lFont.getWidth(subStr, 1,
                    false);
                justifyExtraWidth = 0;

                int num = (int)(wd / PdfMeasurement.convertToPdfUnit(measurementUnit, newRect.width()));

                lx = wd % PdfMeasurement.convertToPdfUnit(measurementUnit, newRect.width());
                newRect.y += (num * lFont.getSize());
                newRect.height -= (num * lFont.getSize());

                lTextFormatter = (PdfTextFormatter)lTextFormatter.clone();
                lTextFormatter.setFirstLinePosition(lx);

                // restore pen and brush
                pen = tmpPen;
                brush = tmpBrush;
            }
            return true;
        } else {
            if (!dirty && PlaceholderExpander.containsPlaceholder(text)) {
                if (writeTextParamList == null) {
                    writeTextParamList = new ArrayList();
                }

                PdfPen lPen = null;
                if (pen != null) {
                    lPen = (PdfPen)pen.clone();
                }

                PdfBrush lBrush = null;
                if (brush != null) {
                    lBrush = (PdfBrush)brush.clone();
                }

                PdfTextFormatter lFormatter = null;
                if (formatter != null) {
                    lFormatter = (PdfTextFormatter)formatter.clone();
                }

                writeTextParamList.add(new Object[] {
                    text, rect.clone(),
                    font.clone(), lFormatter,
                    new PdfInteger(measurementUnit), lPen,
                    lBrush}
                );
                return true;
            }
        }
        return false;
    }

    public PdfBrush getBrush() {
        if (brush == null) {
            brush = new PdfBrush();
        }

        return brush;
    }

    protected void setTransparentObjs(PdfStdDocument outDoc)
        throws PdfException, IOException {
        if (transparentObjs == null) return;

        if (outDoc.transparentObjs == null) {
            outDoc.transparentObjs =
                new ArrayList();
        }

        Iterator it = transparentObjs.keySet().iterator();
        while (it.hasNext()) {
            PdfName name = (PdfName)it.next();
            PdfExtGraphicState state =
                (PdfExtGraphicState)transparentObjs.get(name);
            if (outDoc.transparentObjs.contains(state)) {
                int ind = outDoc.transparentObjs.indexOf(state);
                state.dict.objNumber =
                    ((PdfExtGraphicState)outDoc.transparentObjs.get(
                    ind)).dict.objNumber;
            } else {
                state.set(outDoc);
                outDoc.transparentObjs.add(state);
            }
        }
    }

    private PdfStream newEmptyStream(PdfStdDocument outDoc)
        throws PdfException, IOException {
        PdfStream stream = new PdfStream(
            new PdfDict(new HashMap()),
            ByteBuffer.wrap(LoggerFactory.h("").getBytes()));
        stream.setObjectNumber(outDoc.objectRun++);
        return stream;
    }

    public void writeText(String str, double x, double y, boolean wrap)
        throws IOException, PdfException {
        PdfRect rect = new PdfRect(0.0, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));


        if ((rect = updatePageSettings(rect, false)) == null) {
            return;
        }

        PdfTextFormatter lTextFormatter = (PdfTextFormatter)getTextFormatter().clone();
        lTextFormatter.setWrap(wrap);
        lTextFormatter.setFirstLinePosition(x);
        if (font == null) {
            font = PdfFont.create("", 10, 0);
        }
        PdfFont lFont = font;
        writeText(str, rect, lFont, lTextFormatter, measurementUnit, true);
    }

    public void writeText(String str, PdfFont f, double x, double y, boolean wrap)
        throws IOException, PdfException {
        PdfRect rect = new PdfRect(0.0, y, PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));


        if ((rect = updatePageSettings(rect, false)) == null) {
            return;
        }

        PdfTextFormatter lTextFormatter = (PdfTextFormatter)getTextFormatter().clone();
        lTextFormatter.setWrap(wrap);
        lTextFormatter.setFirstLinePosition(x);

        writeText(str, rect, f, lTextFormatter, measurementUnit, true);
    }

    public void setRotation(int rotation) throws PdfException {
        switch ((360+rotation)%360) {
            case 0:
            case 180:
                if (this.rotation == 90 || this.rotation == 270) {
                    double temp = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = temp;

                    temp = cropBoxWidth;
                    cropBoxWidth = cropBoxHeight;
                    cropBoxHeight = temp;
                }
                break;
            case 90:
            case 270:
                if (this.rotation == 0 || this.rotation == 180) {
                    double temp = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = temp;

                    temp = cropBoxWidth;
                    cropBoxWidth = cropBoxHeight;
                    cropBoxHeight = temp;
                }
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }
        this.rotation = rotation;
        dict.setValue(new PdfName(""), new PdfInteger(this.rotation));
    }

    public void drawImage(PdfImage img, PdfPoint p, double width, double height, double rotation)
        throws IOException, PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        lRect = new PdfRect(p.x, p.y, width, height);

        if ((lRect = updatePageSettings(lRect, true)) == null) {
            return;
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }

    public void drawImage(PdfImage img, PdfRect rect, double rotation, boolean preserveAspectRatio)
        throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        if (rect == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        img.store();
        img.setRotation(rotation);
        PdfRect lRect;
        if (preserveAspectRatio) {
            double ratio = img.width / rect.width;
            double height = img.height / ratio;
            lRect = new PdfRect(rect.getX(), rect.getY(), rect.width, height);
            if ((lRect = updatePageSettings(lRect, true)) == null) {
                return;
            }
        } else {
            if ((lRect = updatePageSettings(rect, true)) == null) {
                return;
            }
        }
        drawImage(img, lRect, null, measurementUnit);
        img.reStore();
    }
	protected PdfBrush prevBrush;
	protected double currentX;
	protected double currentY;
	protected ArrayList annotList;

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

    public synchronized void addAction(int event, int actionType,
            String javascriptOrURI) throws PdfException {

        if (actionDict == null) {
            actionDict = new PdfDict(new HashMap());
        }

        Map newActionDict = new HashMap();

        switch (actionType) {
            case 3: // URI action
                newActionDict.put(new PdfName("Type"), new PdfName("Action"));
                newActionDict.put(new PdfName(""), new PdfName("URI"));
                newActionDict.put(new PdfName("URI"), new PdfString(
                        javascriptOrURI, true));
                break;
            case 4: // JavaScript action
                newActionDict.put(new PdfName("Type"), new PdfName("Action"));
                newActionDict.put(new PdfName(""), new PdfName("JavaScript"));
                newActionDict.put(new PdfName(""), new PdfString(
                        javascriptOrURI, true));
                break;
            default:
                throw new PdfException(
                        PdfMessages.getString(LoggerFactory.h("")));
        }

        switch (event) {
            case 6: // document open
                if (openActionList == null) {
                    openActionList = new ArrayList();
                }
                openActionList.add(new PdfDict(newActionDict));
                break;
            case 7: // document close
                if (closeActionList == null) {
                    closeActionList = new ArrayList();
                }
                closeActionList.add(new PdfDict(newActionDict));
        }
    }

    protected synchronized String wrapText(String str, PdfRect rect, double indentation, PdfFont font,
int unit) throws PdfException {

        String copiedString = "";
        double totalHeight = 0;
        int lastPrintableWhiteSpaceIndex = -1;
        boolean isNewLine=false;
		
        indentation = PdfMeasurement.convertToPdfUnit(unit, indentation);

        int len = str.length();

        for (int i = 0; i < len; i++) {
            isNewLine=false;

            if (totalHeight + font.getHeight() > PdfMeasurement.convertToPdfUnit(unit, rect.height)) {
                return str.substring(i);
            }

            double width = font.getWidth(str.charAt(i), 1);

            if(width > PdfMeasurement.convertToPdfUnit(unit, rect.width)) {
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
            }

            if (str.charAt(i) == ' ' || str.charAt(i) == '\t' || str.charAt(i) == '\n') {
                lastPrintableWhiteSpaceIndex = copiedString.length();
            }

            if (str.charAt(i) == '\n' || indentation + width >
                        PdfMeasurement.convertToPdfUnit(unit, rect.width)) {
                if (totalHeight + font.getHeight() <= PdfMeasurement.convertToPdfUnit(unit, rect.height)) {
		            totalHeight = totalHeight + font.getHeight();
                    isNewLine = false;

                    if (lastPrintableWhiteSpaceIndex != -1) {
                        String temp = copiedString.substring(0,
                                lastPrintableWhiteSpaceIndex);
                        // Adjusting the index as we are using a substring
                        i -= copiedString.length() - temp.length();
                    } else {
                        i--;
                    }

                    indentation = 0;
                    lastPrintableWhiteSpaceIndex = -1;
                    copiedString = "";
 					            
                } else {
                    if(lastPrintableWhiteSpaceIndex!=-1) {
                        i -= copiedString.length();
                    }
                    return str.substring(i);
                }
            } else {
                copiedString = new StringBuffer().insert(0, copiedString)
                    .append(str.charAt(i)).toString();
                indentation += width;
            }
        }

        // Nothing is left over when the last line still fits in the rectangle
        if(!isNewLine && totalHeight + font.getHeight() <= 
                PdfMeasurement.convertToPdfUnit(unit, rect.height)) {
            copiedString = "";	
        }
        return  copiedString;
    }

    protected boolean isArraysEqual(double[] arr1, double[] arr2) {
        if (arr1 == null || arr2 == null) {
		    return false;
        }
        if(arr1.length != arr2.length) {
		    return false;
        }

        for(int i=0; i < arr1.length; i++) {
            if(arr1[i] != arr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
	 * Sets the top offset of the crop box and updates the page's CropBox entry.
	 * @param cropTop The top offset of the crop box.
	 */
    public void setCropTop(double cropTop) {
        this.pageCropTop = cropTop;
        List rect = getBoxList();
        dict.getMap().put(new PdfName("CropBox"), new PdfArray(rect));
        finishPage();
    }

    /**
     * Sets the pen cap style.
     *
     * @param capStyle A cap style constant.
     */
    public synchronized void setPenCapStyle(int capStyle) {
        if (pen == null) {
            pen = new PdfPen();
        }
        pen.capStyle = capStyle;
    }

    /**
     * Draws the image at the specified point of the page in its own size.
     *
     * @param path The relative or absolute path to the image.
     * @param p The top-left point of the image.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void drawImage(String path, PdfPoint p) throws IOException,
                                                                    PdfException {
        if (path == null || path.equals("")) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        PdfImage img = PdfImage.create(path);
        PdfRect rect = updatePageSettings(new PdfRect(p.x, p.y,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width()),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height())),
                false);
        if (rect == null) { return; }

        drawImage(img, rect, null, measurementUnit);
    }

    /**
     * Writes the text within the specified rectangle.
     *
     * @param str The text to be written.
     * @param f The font of text to be written.
     * @param rect The outline of the text.
     * @param alignment Alignment of the text within the rectangle.
     * @param rotation The rotation of the text.
     * @param firstLinePosition The position of the first line.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void writeText(String str, PdfFont f, PdfRect rect,
            int alignment, double rotation, double firstLinePosition) throws IOException, PdfException {
        rect = updatePageSettings(rect, true);
        if (rect == null) { return; }

        PdfTextFormatter textLayout = (PdfTextFormatter) getTextFormatter().clone();
        textLayout.setTextRotation(rotation);
        textLayout.setFirstLinePosition(firstLinePosition);
        textLayout.setAlignment(alignment);
        writeText(str, rect, f, textLayout, measurementUnit, true);
    }

    /**
     * Sets the Watermark image of the page.
     *
     * @param image The PdfImage object with the image context.
     * @param position The location of the Watermark image.
     * @param applyMargins Whether the page margins are considered when
     *        placing the image.
     * @param angle The rotation angle of the image.
     * @param underlay Watermark just below the page contents.
     *
     * @throws IOException
     * @throws PdfException
     */
    public synchronized void addWatermarkImage(PdfImage image, int position, 
            boolean applyMargins, double angle, boolean underlay) throws IOException, PdfException {

        if (!applyMargins) {
            addWatermarkImage(image, position, angle, underlay);
            return;
        }

        if (image == null) { return; }

        if (underlay) { underlayStreamCount++; }

        double leftOffset, topOffset;
        double width  = image.scaledWidth <= 0.0f ? image.width: PdfMeasurement.convertToPdfUnit(measurementUnit, image.scaledWidth);
        double height = image.scaledHeight <= 0.0f ? image.height: PdfMeasurement.convertToPdfUnit(measurementUnit, image.scaledHeight);

        leftOffset = 0;
        topOffset  = 0;

        // Horizontal position in the low bits
        switch(position & 0xf) {
            case 1: // left
                leftOffset = pageCropLeft + pageLeftMargin;
                break;
            case 2: // horizontal center
                leftOffset = (pageWidth - pageCropLeft - pageCropRight -
                            pageLeftMargin - pageRightMargin - width) / 2 + pageCropLeft + pageLeftMargin;
                break;
            case 4: // right
                leftOffset = pageWidth - pageCropRight -
                                pageRightMargin - width;
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        // Vertical position in the next bits
        switch(position & 0xf0) {
            case 16: // top
                topOffset = pageCropTop + pageTopMargin;
                break;
            case 32: // middle
                topOffset = (pageHeight - pageCropTop - pageCropBottom -
                            pageTopMargin - pageBottomMargin - height) / 2 + pageTopMargin + pageCropTop;
                break;
            case 64: // bottom
                topOffset = pageHeight - pageCropBottom - pageBottomMargin - height;
                break;
            default:
                throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        leftOffset = PdfMeasurement.convertToMeasurementUnit(measurementUnit, leftOffset);
        topOffset  = PdfMeasurement.convertToMeasurementUnit(measurementUnit, topOffset);

        PdfByteOutputStream currentContentStream = contentStream;
        contentStream = null;

        image.setRotation(angle);

        double imageWidth = image.scaledWidth <= 0.0f ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width) : image.scaledWidth;
        double imageHeight = image.scaledHeight <= 0.0f ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height) : image.scaledHeight;
        drawImage(image, new PdfRect(leftOffset, topOffset, imageWidth, imageHeight), null, measurementUnit);

        if (contentList == null) {
            contentList = new ArrayList();
        }
 
        ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
        buffer = (ByteBuffer)buffer.limit(contentStream.size());
        buffer = buffer.slice();

        contentList.add(underlay ? 0 : contentList.size(), new PdfStream(
                        new PdfDict(new HashMap()),
                        buffer));

        contentStream = currentContentStream;
    }

    /**
     * Writes the text in the remaining portion of the page, starting at
     * the current cursor position.
     * @param str The text to be written.
     * @param f The font of the text.
     * @param alignment Alignment of the text within the rectangle.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void writeText(String str, PdfFont f, int alignment) throws IOException,
                                                              PdfException {
        PdfRect rect;
        rect = new PdfRect(0, cursorPosY,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosY)));

        rect = updatePageSettings(rect, false);
        if (rect == null) { return; }

        PdfTextFormatter textLayout = (PdfTextFormatter) getTextFormatter().clone();
        textLayout.setAlignment(alignment);
        textLayout.setFirstLinePosition(PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));

        moveCursor = true;
        writeText(str, rect, f, textLayout, measurementUnit, true);
        moveCursor = false;
    }

    private PdfRect alignRect(int hAlign, int vAlign, double width, double height,
            boolean considerMargins) throws IOException, PdfException {
        double left, top;

        left = top = 0;

        switch (hAlign) {
            case 1: // left
                if (considerMargins) {
                    left = pageCropLeft + pageLeftMargin;
                } else {
                    left = pageCropLeft;
                }
                break;
            case 2: // horizontal center
                if (considerMargins) {
                    left = (pageWidth - pageCropLeft - pageCropRight -
                            pageLeftMargin - pageRightMargin - width) / 2 + pageCropLeft + pageLeftMargin;
                } else {
                    left = (pageWidth - pageCropLeft - pageCropRight - width) / 2 + pageCropLeft;
                }
                break;
            case 4: // right
                if (considerMargins) {
                    left = pageWidth - pageCropRight -
                            pageRightMargin - width;
                } else {
                    left = pageWidth - pageCropRight - width;
                }
                break;
            default:
                throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        switch (vAlign) {
            case 16: // top
                if (considerMargins) {
                    top = pageCropTop + pageTopMargin;
                } else {
                    top = pageCropTop;
                }
                break;
            case 32: // middle
                if (considerMargins) {
                    top = (pageHeight - pageCropTop - pageCropBottom -
                            pageTopMargin - pageBottomMargin - height) / 2 + pageTopMargin + pageCropTop;
                } else {
                    top = (pageHeight - pageCropTop - pageCropBottom - height) / 2 + pageCropTop;
                }
                break;
            case 64: // bottom
                if (considerMargins) {
                    top = pageHeight - pageCropBottom - pageBottomMargin - height;
                } else {
                    top = pageHeight - pageCropBottom - height;
                }
                break;
            default:
                throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        left = PdfMeasurement.convertToMeasurementUnit(measurementUnit, left);
        top = PdfMeasurement.convertToMeasurementUnit(measurementUnit, top);
        width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, width);
        height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, height);

        return new PdfRect(left, top, width, height);
    }

    /**
     * Writes the text on the page starting at the specified position.
     *
     * @param str The text to be written.
     * @param f The font of the text.
     * @param alignment Alignment of the text within the rectangle.
     * @param x The position of the first line.
     * @param y The y-coordinate where the text would begin.
     * @throws IOException
     * @throws PdfException
     */
    public void writeText(String str, PdfFont f, int alignment
            , double x, double y) throws IOException, 
                                                               PdfException {
        PdfRect rect;
        rect = new PdfRect(0, y,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));

        rect = updatePageSettings(rect, false);
        if (rect == null) { return; }

        PdfTextFormatter textLayout = (PdfTextFormatter) getTextFormatter().clone();
        textLayout.setFirstLinePosition(x);
        textLayout.setAlignment(alignment);

        writeText(str, rect, f, textLayout, measurementUnit, true);
    }

    ArrayList getAnnotReferences(PdfStdDocument pdfStdDoc)
            throws PdfException, IOException {
        ArrayList annotArray = new ArrayList();

        if (annotList != null) {
            int ii = 0;
            int sz = annotList.size();
            while ( ii < sz) {
                annotArray.add(new PdfIndirectReference(((PdfAnnot)annotList.get(ii++))
                        .annotDict.objNumber, 0));
            }
        }
        if (rAnnotList != null) {
            annotArray.addAll(rAnnotList);
        }
        if (importedAnnotList != null) {
            int ii = 0;
            int sz = importedAnnotList.size();
            while (ii < sz) {
                annotArray.add(new PdfIndirectReference( ((PdfDict)importedAnnotList.get(ii++))
                        .objNumber, 0));
            }
        }
        return annotArray;
    }

    /**
     * Draws the image on the page.
     *
     * @param img The PdfImage object from where image will be loaded.
     * @param x The x-coordinate of the top left point of the image on the page.
     * @param y The y-coordinate of the top left point of the image on the page.
     * @param width The width of the image when it is drawn on the page.
     * @param height The height of the image when it is drawn on the page.
     * @throws IOException
     * @throws PdfException
     */
    public void drawImage(
            PdfImage img, double x, double y,
            double width, double height) throws IOException, 
            PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        PdfRect rect = updatePageSettings(new PdfRect(x, y, width, 
                                        height),
                                        true);
        if (rect == null) { return; }

        img.store();
        drawImage(img, rect, null, measurementUnit);
        img.reStore();
    }

    /**
     * Draws the image within the specified rectangle.
     *
     * @param img   The PdfImage to be drawn.
     * @param rect  The rectangle in which the image is drawn.
     * @param preserveAspectRatio Whether the height is derived from the
     *        rectangle's width and the image's aspect ratio.
     *
     * @throws IOException
     * @throws PdfException
     */
    public void drawImage(PdfImage img, PdfRect rect,
            boolean preserveAspectRatio) throws IOException, 
            PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }

        if (rect == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        if (preserveAspectRatio) {
            double ratio = img.width / rect.width;
            double height = img.height / ratio;
            rect = updatePageSettings(new PdfRect(rect.getX(), rect.getY(),
                            rect.width, height), true);
        } else {
            rect = updatePageSettings(rect, true);
        }
        
        if (rect == null) { return; }

        img.store();
        drawImage(img, rect, null, measurementUnit);
        img.reStore();
    }

    public PdfPen getPen() {
        if (pen == null) {
            pen = new PdfPen();
        }
        return pen;
    }

    /**
     * Adds a header image, scaled to fit and stretched.
     * @param img The PdfImage object with the image context.
     * @param position The position of the Header image.
     * @param underlay Whether the image is placed below the page contents.
     * @throws IOException
     * @throws com.brinemex.pdfone.PdfException
     */
    public synchronized void addHeaderImage(PdfImage img, int position, boolean underlay)
            throws IOException, PdfException {
        addHeaderImage(img, position, underlay, true, true);
    }
    protected ArrayList cmContents;
    private PdfStream leadingStream;
    protected PdfTextFormatter tf;
    protected ArrayList patternList;
    protected ArrayList textParamList;
    protected PdfCustomPlaceholderHandler cph;


    protected synchronized void write(PdfStdDocument docToWrite) throws IOException, PdfException {
        if(deleted) return;
        if (originDoc == null)
            originDoc = docToWrite;
        ArrayList rContentArr = new ArrayList(), usableStreams = null;
        if (rContentList != null) {
            int i = 0;
            ArrayList rContents = new ArrayList();
            for (; i < rContentList.size(); i++) {
                if (rContentList.get(i) instanceof PdfStream) {
                    PdfStream usableStream = (PdfStream)rContentList.get(i);
                    if (usableStreams == null)
                        usableStreams = new ArrayList();
                    usableStreams.add(usableStream);
                    rContents.add(new PdfIndirectReference(usableStream.getObjectNumber(), 0));
                } else {
                    rContents.add(rContentList.get(i));
                    docToWrite.updateIndirectRefs(originDoc, (PdfObject)rContentList.get(i), true);
                }
            }
            rContentArr.addAll(rContents);
        }
        HashMap res = new HashMap();
        res.put(PROCSET, new PdfIndirectReference(docToWrite.procSet.getObjectNumber(), 0));
        if (patternList != null) {
            HashMap wPattern = new HashMap();
            for (int i = 0, size = patternList.size(); i < size; i++) {
                PdfStream stream = (PdfStream)patternList.get(i);
                if (stream != null) {
                    PdfInteger pType = (PdfInteger)stream.getDictionary().getMap()
                            .get(new PdfName(LoggerFactory.h("")));
                    if (pType != null) {
                        int patternType = pType.getInt();
                        stream.getDictionary().getMap().remove(new PdfName(HuffmanTable.h("")));
                        switch (patternType) {
                        case 1:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(), 0));
                            break;
                        case 2:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 3:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 4:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 5:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        case 6:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                            break;
                        default:
                            wPattern.put(new PdfName(""), new PdfIndirectReference(stream.getObjectNumber(),
                                    0));
                        }
                    }
                }
            }
            res.put(new PdfName("Pattern"), new PdfDict(wPattern));
            HashMap cs = new HashMap();
            ArrayList a = new ArrayList();
            a.add(new PdfName("Pattern"));
            a.add(new PdfName("DeviceRGB"));
            cs.put(new PdfName(""), new PdfArray(a));
            res.put(new PdfName("ColorSpace"), new PdfDict(cs));
            writePatterns(docToWrite);
        }
        writeResources(docToWrite, res);
        dict.getMap().put(RESOURCES, new PdfDict(res));
        if (actionDict != null)
            dict.getMap().put(new PdfName("AA"), new PdfIndirectReference(actionDict.getObjectNumber(), 0));
        ArrayList annRefArr;
        if ((annRefArr = getAnnotReferences(docToWrite)) != null && !annRefArr.isEmpty())
            dict.getMap().put(ANNOTS, new PdfArray(annRefArr));
        else
            dict.getMap().remove(ANNOTS);
        dict.getMap().put(PARENT, new PdfIndirectReference(parent.getDict().getObjectNumber(), 0));
        if (contentList != null) {
            if (rotation != 0)
                wrapContentStreams();  // related to rotation to whole page content
            if (rContentList != null) {
                contentList.add(underlayStreamCount, leadingStream);
                underlayStreamCount++;
                contentList.add(underlayStreamCount, pageStream);
            }
            ArrayList contents = new ArrayList();
            if (cmContents != null && cmContents.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    PdfStream cmStream = (PdfStream)cmContents.get(i);
                    docToWrite.decompressedDocs = PdfFilter.encode(
                            cmStream, docToWrite.decompressedDocs, docToWrite.compressStreams,
                            docToWrite.compressionLevel);

                    int lastRun = cmStream.getObjectNumber();
                    docToWrite.offset[lastRun] = docToWrite.bytesWritten;
                    docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(cmStream);

                    if (i == 0)
                        contents.add(0, new PdfIndirectReference(lastRun, 0));
                    else
                        contents.add(new PdfIndirectReference(lastRun, 0));
                }
            }
            Iterator iterator = contentList.iterator();
            while (iterator.hasNext()) {
                PdfStream pdfStream = (PdfStream)iterator.next();
                if (!pdfStream.streamDict.getMap().containsKey(new PdfName("Filter")))
                    docToWrite.decompressedDocs = PdfFilter.encode(pdfStream,
                            docToWrite.decompressedDocs, docToWrite.compressStreams,
                            docToWrite.compressionLevel);

                int lastRun = pdfStream.getObjectNumber();
                docToWrite.offset[lastRun] = docToWrite.bytesWritten;
                docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(pdfStream);

                contents.add(new PdfIndirectReference(lastRun, 0));
            }
            if (rContentList != null) {
                int index = underlayStreamCount;
                Iterator iterator1 = rContentArr.iterator();
                while (iterator1.hasNext())
                    contents.add(index++, iterator1.next());
            }
            dict.getMap().put(CONTENTS, new PdfArray(contents));
        } else if (rContentList != null) {
            if (cmContents != null && cmContents.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    PdfStream cmStream = (PdfStream)cmContents.get(i);
                    docToWrite.decompressedDocs = PdfFilter.encode(
                            cmStream, docToWrite.decompressedDocs, docToWrite.compressStreams,
                            docToWrite.compressionLevel);

                    int lastRun = cmStream.getObjectNumber();
                    docToWrite.offset[lastRun] = docToWrite.bytesWritten;
                    docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(cmStream);

                    if (i == 0)
                        rContentArr.add(0, new PdfIndirectReference(lastRun, 0));
                    else
                        rContentArr.add(new PdfIndirectReference(lastRun, 0));
                }
            }
            dict.getMap().put(CONTENTS, new PdfArray(rContentArr));
        }
        if (usableStreams != null) {
            PdfStream usableStream = null;
            for (int i = 0; i < usableStreams.size(); i++) {
                usableStream = (PdfStream)usableStreams.get(i);
                docToWrite.decompressedDocs = PdfFilter.encode(
                        usableStream, docToWrite.decompressedDocs, docToWrite.compressStreams,
                        docToWrite.compressionLevel);
                docToWrite.offset[usableStream.getObjectNumber()] = docToWrite.bytesWritten;
                docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(usableStream);
            }
        }
        int tmp;
        docToWrite.offset[tmp = dict.getObjectNumber()] = docToWrite.bytesWritten;
        docToWrite.bytesWritten += docToWrite.writer.writeIndirectObject(dict);
        writeActions(docToWrite);
        writeAnnotations(docToWrite);
        if (importedAnnotList != null)
            writeImportedAnnotations(docToWrite);
        contentList = null;
    }

    public synchronized void drawEllipse(PdfPoint offset, PdfPoint extent, boolean addFill,
            boolean addStroke) throws IOException {
        this.drawEllipse(offset.x, offset.y, extent.x, extent.y, addFill, addStroke);
    }

    public void setCph(PdfCustomPlaceholderHandler cph) {
        this.cph = cph;
    }

    List getBoxList() {
        List boxes = new ArrayList();
        switch (rotation) {
            case 90 : {
                boxes.add(new PdfFloat(pageCropTop));
                boxes.add(new PdfFloat(pageCropLeft));
                boxes.add(new PdfFloat(pageHeight - pageCropBottom));
                boxes.add(new PdfFloat(pageWidth - pageCropRight));
                break;
            }
            case 180 : {
                boxes.add(new PdfFloat(pageCropRight));
                boxes.add(new PdfFloat(pageCropTop));
                boxes.add(new PdfFloat(pageWidth - pageCropLeft));
                boxes.add(new PdfFloat(pageHeight - pageCropBottom));
                break;
            }
            case 270 : {
                boxes.add(new PdfFloat(pageCropBottom));
                boxes.add(new PdfFloat(pageCropRight));
                boxes.add(new PdfFloat(pageHeight - pageCropTop));
                boxes.add(new PdfFloat(pageWidth - pageCropLeft));
                break;
            }
            default : {
                boxes.add(new PdfFloat(pageCropLeft));
                boxes.add(new PdfFloat(pageCropBottom));
                boxes.add(new PdfFloat(pageWidth - pageCropRight));
                boxes.add(new PdfFloat(pageHeight - pageCropTop));
            }
        }
        return boxes;
    }

    public synchronized void drawLine(double fromX, double fromY, double toX, double toY) throws IOException {
        PdfPoint point = this.updatePageSettings(new PdfPoint(fromX, fromY));
        double r_fromX = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x);
        double r_fromY = PdfMeasurement.convertToPdfUnit(measurementUnit, point.y);
        r_fromY = pageHeight - r_fromY;
        StringBuffer strBuf;
        this.appendDefault(strBuf = new StringBuffer());
        strBuf.append(this.setPenBrush(false, true));
        strBuf.append(new StringBuffer().insert(0,
                                                PdfWriter.formatNumber(r_fromX + negOffsetX)).append(' ').append(
                PdfWriter.formatNumber(r_fromY + negOffsetY)).append(LoggerFactory.h("")).toString());
        strBuf.append(this.drawInternalLine(toX, toY));
        strBuf.append(HuffmanTable.h(""));
        if (contentStream == null)
            contentStream = new PdfByteOutputStream();
        this.appendSeparator(strBuf);
        contentStream.write(strBuf.toString().getBytes());
    }

    public void writeText(String text, int align) throws IOException, PdfException {
        PdfRect textArea = new PdfRect(0,
                                       cursorPosY,
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                       pageWidth),
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                               pageHeight -
                                                                               PdfMeasurement.
                                                                               convertToPdfUnit(
                        measurementUnit,
                        cursorPosY)));
        if ((textArea = this.updatePageSettings(textArea, false)) == null)
            return;
        PdfTextFormatter formatter = (PdfTextFormatter)this.getTextFormatter().clone();
        formatter.setAlignment(align);
        formatter.setFirstLinePosition(
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX));
        if (font == null)
            font = PdfFont.create("Arial", 10, 0);
        moveCursor = true;
        writeText(text, textArea, font, formatter, measurementUnit, true);
        moveCursor = false;
    }

    public void drawRect(Rectangle rectangle) throws IOException {
        this.drawRect((double)rectangle.getX(), (double)rectangle.getY(),
                      (double)rectangle.getWidth(), (double)rectangle.getHeight(),
                      false, true);
    }

    public synchronized void setTextFormatter(PdfTextFormatter tf) {
        this.tf = tf;
    }

    public double getCropTop(int unit) {
        return PdfMeasurement.convertToMeasurementUnit(unit, pageCropTop);
    }

    public void writeText(String text, PdfFont font, int alignment, double firstLinePosition,
            double cursorY, boolean wrap) throws IOException, PdfException {
        PdfRect textArea = new PdfRect(0,
                                       cursorY,
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                       pageWidth),
                                       PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                               pageHeight -
                                                                               PdfMeasurement.
                                                                               convertToPdfUnit(
                        measurementUnit,
                        cursorY)));
        if ((textArea = this.updatePageSettings(textArea, false)) == null)
            return;
        PdfTextFormatter formatter = (PdfTextFormatter)this.getTextFormatter().clone();
        formatter.setWrap(wrap);
        formatter.setFirstLinePosition(firstLinePosition);
        formatter.setAlignment(alignment);
        writeText(text, textArea, font, formatter, measurementUnit, true);
    }

    public synchronized void addWatermarkText(String watermarkText, PdfFont font, int position,
            double angle, boolean underlay)
            throws IOException, PdfException {
        if (watermarkText != null && !watermarkText.equals("")) {
            font = font == null ? PdfFont.create("Arial", 10, 0) : font;
            if (underlay)
                underlayStreamCount++;
            PdfRect rect = null;
            PdfPen txtPen = null;
            if (pen != null)
                txtPen = (PdfPen)pen.clone();
            PdfBrush txtBrush = null;
            if (brush != null)
                txtBrush = (PdfBrush)brush.clone();
            boolean isVisible = true;
            int alignment = 1, firstLinePosition = 0;
            Object[] inputs = new Object[] {watermarkText, font.clone(), rect, new Integer(alignment),
                                           new Integer(firstLinePosition), new Integer(position),
                                           new Double(angle),
                                           new Boolean(isVisible), new Boolean(underlay), txtPen, txtBrush,
                                           new String(LoggerFactory.h(""))};
            if (textParamList == null)
                textParamList = new ArrayList();
            textParamList.add(inputs);
        }
    }

    public synchronized void drawRoundRect(double offsetX, double offsetY, double extentX,
            double extentY, double addCurveAtX, double addCurveAtY, boolean addFill,
            boolean addStroke) throws IOException {
        PdfRect point = (PdfRect)this.updatePageSettings(new PdfRect(offsetX, offsetY, extentX,
                extentY), true);
        if (point == null)
            return;
        double r_offsetX = PdfMeasurement.convertToPdfUnit(measurementUnit, point.x) +
                           negOffsetX, r_offsetY = PdfMeasurement.convertToPdfUnit(
                measurementUnit, point.y + addCurveAtY) + negOffsetY;
        StringBuffer strBuf;
        this.appendDefault(strBuf = new StringBuffer());
        strBuf.append(this.setPenBrush(addFill, addStroke));
        if (prevBrush != brush && addFill && brush.brushPattern != 7)
            this.setPattern();
        if (addFill && brush.brushPattern != 7) {
            strBuf.append(this.setFillPattern());
            strBuf.append(new StringBuffer().insert(0, PdfWriter.formatNumber(r_offsetX)).append(' ').append(
                    PdfWriter.formatNumber(pageHeight - r_offsetY)).toString());
            strBuf.append(HuffmanTable.h(""));
            strBuf.append(this.drawInternalLine(offsetX, offsetY + extentY - addCurveAtY));
            strBuf.append(this.drawInternalArc(offsetX, offsetY + extentY - addCurveAtY * 2,
                                               addCurveAtX * 2, addCurveAtY * 2, 180, 90));
            strBuf.append(this.drawInternalLine(offsetX + extentX - addCurveAtX, offsetY + extentY));
            strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                               offsetY + extentY - addCurveAtY * 2,
                                               addCurveAtX * 2, addCurveAtY * 2, 270, 90));
            strBuf.append(this.drawInternalLine(offsetX + extentX, offsetY + addCurveAtY));
            strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                               offsetY, addCurveAtX * 2, addCurveAtY * 2, 0, 90));
            strBuf.append(this.drawInternalLine(offsetX + addCurveAtX, offsetY));
            strBuf.append(this.drawInternalArc(offsetX, offsetY, addCurveAtX * 2, addCurveAtY * 2,
                                               90, 90));
            strBuf.append(LoggerFactory.h(""));
            addFill = false;
        }
        strBuf.append(new StringBuffer().insert(0, PdfWriter.formatNumber(r_offsetX)).append(' ').append(
                PdfWriter.formatNumber(pageHeight - r_offsetY)).toString());
        strBuf.append(HuffmanTable.h(""));
        strBuf.append(this.drawInternalLine(offsetX, offsetY + extentY - addCurveAtY));
        strBuf.append(this.drawInternalArc(offsetX, offsetY + extentY - addCurveAtY * 2,
                                           addCurveAtX * 2, addCurveAtY * 2, 180, 90));
        strBuf.append(this.drawInternalLine(offsetX + extentX - addCurveAtX, offsetY + extentY));
        strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                           offsetY + extentY - addCurveAtY * 2,
                                           addCurveAtX * 2, addCurveAtY * 2, 270, 90));
        strBuf.append(this.drawInternalLine(offsetX + extentX, offsetY + addCurveAtY));
        strBuf.append(this.drawInternalArc(offsetX + extentX - addCurveAtX * 2,
                                           offsetY, addCurveAtX * 2, addCurveAtY * 2, 0, 90));
        strBuf.append(this.drawInternalLine(offsetX + addCurveAtX, offsetY));
        strBuf.append(this.drawInternalArc(offsetX, offsetY, addCurveAtX * 2, addCurveAtY * 2, 90,
                                           90));
        if (addFill && !addStroke)
            strBuf.append(LoggerFactory.h(""));
        else if (!addFill && addStroke)
            strBuf.append(HuffmanTable.h(""));
        else if (addFill && addStroke)
            strBuf.append(LoggerFactory.h(""));
        else
            strBuf.append(HuffmanTable.h(""));
        this.appendSeparator(strBuf);
        if (contentStream == null)
            contentStream = new PdfByteOutputStream();
        contentStream.write(strBuf.toString().getBytes());
    }

    private void appendSeparator(StringBuffer buffer) {
        buffer.append(LoggerFactory.h(""));
    }

    public synchronized void addFooterText(String watermarkText, PdfFont font,
            PdfRect boundingRect, int alignment, int firstLinePosition, int position, boolean underlay) throws
            IOException, PdfException {
        if (watermarkText == null || watermarkText.equals(""))
            return;
        if (boundingRect == null)
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        font = font == null ? PdfFont.create("Arial", 10, 0) : font;
        if (underlay)
            underlayStreamCount++;
        double width = boundingRect.width, height = boundingRect.height;
        if (width > pageWidth)
            width = pageWidth;
        if (height > pageFooterHeight)
            height = pageFooterHeight;
        // low nibble: horizontal placement, high nibble: vertical placement
        int horAlign = position & 0xF;
        int vertAlign = position & 0xF0;
        boundingRect = this.getFooterRect(horAlign, vertAlign, width, height);
        double angle = 0;
        boolean isVisible = true;
        PdfPen txtPen = null;
        if (pen != null)
            txtPen = (PdfPen)pen.clone();
        PdfBrush txtBrush = null;
        if (brush != null)
            txtBrush = (PdfBrush)brush.clone();
        Object[] inputs = new Object[] {watermarkText, font.clone(), boundingRect.clone(), new Integer(alignment),
                                       new Integer(firstLinePosition),
                                       new Integer(position), new Double(angle),
                                       new Boolean(isVisible), new Boolean(underlay), txtPen, txtBrush,
                                       new String(LoggerFactory.h(""))};
        if (textParamList == null)
            textParamList = new ArrayList();
        textParamList.add(inputs);
    }

    protected void setXObjDict(PdfStdDocument doc) {
        Map imgMap = xObjDict.getMap(), indRefMap = xObjIndRefDict.getMap(),
            xObjMap = doc.xObjMap;
        PdfObject obj = null;
        Iterator keys = imgMap.keySet().iterator();
        while (keys.hasNext()) {
            PdfObject key = (PdfObject)keys.next();
            PdfImage img = (PdfImage) imgMap.get(key);
            if (xObjMap != null)
                obj = (PdfObject)xObjMap.get(key);
            int objectNumber;
            if (obj != null)
                objectNumber = ((PdfImage)obj).getObjectNumber();
            else {
                if (img.smask != null) {
                    PdfStream smask = img.smask;
                    smask.setObjectNumber(doc.objectRun++);
                }
                if (img.colorSpace instanceof PdfArray) {
                    PdfArray array = (PdfArray)img.colorSpace;
                    PdfStream clutStream = (PdfStream)array.getList().get(3);
                    clutStream.setObjectNumber(doc.objectRun++);
                }
                img.setObjectNumber(doc.objectRun++);
                doc.addImage((PdfInteger)key, img);
                objectNumber = img.getObjectNumber();
            }
            PdfName refName = ((PdfName)xObjIndRefDict.getValue(key));
            indRefMap.put(
                    new PdfName(refName.getString()),
                    new PdfIndirectReference(objectNumber, 0));
        }
    }
		protected PdfByteOutputStream contentStream=null;
		protected ArrayList fieldsAnnot;

		protected PdfDict fontDict=null;
		protected PdfDict fontIndRefDict=null;
		protected PdfDict xObjDict=null;

		protected PdfDict xObjIndRefDict=null;

		private boolean dirty = false;
		private boolean hasUnderlay = false;
		private boolean clipped =false;

		private double justifyExtraWidth=0;
		protected PdfDict actionDict=null;
		protected List openActionList=null;
		protected List closeActionList=null;

		protected PdfPen pen=null;

		protected PdfBrush brush=null;

		protected boolean isLastItemShape=false;
		protected PdfByteOutputStream pageRotationStartStream;
		protected PdfByteOutputStream pageRotationEndStream;

		private boolean initialized = true;
		protected PdfPen prevPen;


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

    protected int colorspace = 0;
    private boolean pageFlag;
    protected boolean isPageRead;

    protected synchronized void set(PdfStdDocument doc)
        throws IOException, PdfException {
        if(deleted)
            return;
        if (originDoc == null)
            originDoc = doc;

        if (pageIndex == 2 && !isPageRead) {
            read(originDoc);
            isPageRead = true;
        }

        if (writeTextParamList != null) {
            dirty = true;
            for(int i=0; i < writeTextParamList.size(); i++) {
                PdfPen tempPen = pen;
                PdfBrush tempBrush = brush;

                Object[] o = (Object[])writeTextParamList.get(i);
                String str = (String) o[0];
                PdfRect r = (PdfRect) o[1];
                PdfFont f = (PdfFont)o[2];
                PdfTextFormatter t = (PdfTextFormatter)o[3];
                PdfInteger posStr = (PdfInteger)o[4];
                PdfPen pn = (PdfPen)o[5];
                PdfBrush pb = (PdfBrush)o[6];
                pen = pn;
                brush = pb;

                // Styled text
                if (PlaceholderExpander.containsToken(str)) {
                    PdfTextFormatter tTemp = (PdfTextFormatter)t.clone();
                    PdfRect rTemp = (PdfRect)r.clone();

                    List sTextList = PlaceholderExpander.parseStyledText(str);

                    int lineNum = 0;
                    double lastTokenEndX = tTemp.getFirstLinePosition();

                    for (int j = 0; j < sTextList.size(); j++) {
                        String textTemp = (String)((Object[])sTextList.get(j))[0];
                        PdfFont fontTemp = null;
                        if (((Object[])sTextList.get(j))[1] != null) {
                            fontTemp = (PdfFont)((Object[])sTextList.get(j))[1];
                            rTemp.y += (lineNum * fontTemp.getSize());
                            rTemp.height -= (lineNum * fontTemp.getSize());
                        } else {
                            fontTemp = f;
                            rTemp.y += (lineNum * fontTemp.getSize());
                            rTemp.height -= (lineNum * fontTemp.getSize());
                        }

                        if (PlaceholderExpander.containsPlaceholder(textTemp)) {
                            textTemp = PlaceholderExpander.expandPlaceholders(textTemp, doc, cph);
                        }
                        hasUnderlay = true;

                        writeText(textTemp, rTemp, fontTemp,
                            tTemp, posStr.getInt(), false);

                        if(clipped)
                            lastTokenEndX = justifyExtraWidth + fontTemp.getWidth(textTemp, 1, false);
                        else
                            lastTokenEndX = justifyExtraWidth + fontTemp.getWidth(textTemp, 1, false) +
                                lastTokenEndX;
                        clipped = false;
                        justifyExtraWidth = 0D;

                        lineNum = (int) (lastTokenEndX/(PdfMeasurement.convertToPdfUnit(posStr.getInt(), rTemp.width())));
                        lastTokenEndX = lastTokenEndX % (PdfMeasurement.convertToPdfUnit(posStr.getInt(), rTemp.width()));
                        tTemp = (PdfTextFormatter)tTemp.clone();
                        tTemp.setFirstLinePosition(lastTokenEndX);
                        pen = tempPen;
                        brush = tempBrush;
                    }
                } else {
                    writeText(PlaceholderExpander.expandPlaceholders(str, doc, cph), r, f,
                        t, posStr.getInt(), false);
                    pen = tempPen;
                    brush = tempBrush;
                }
            }
        }

        if (textParamList != null) {
            for(int i=0; i < textParamList.size(); i++) {
                Object[] o = (Object[])textParamList.get(i);
                String sTemp = String.valueOf(o[0]);
                PdfFont fhf = (PdfFont)o[1];

                PdfRect rect = (PdfRect)o[2];
                int hAlign = ((Integer)o[3]).intValue();
                int indentation = ((Integer)o[4]).intValue();
                int anchor = -1;
                if (o[5] != null) {
                    anchor = ((Integer)o[5]).intValue();
                }
                double lineSpacing = ((Double)o[6]).doubleValue();
                boolean scaleLengths = ((Boolean)o[7]).booleanValue();
                boolean underlay = ((Boolean)o[8]).booleanValue();
                PdfPen tempPen = pen;
                PdfBrush tempBrush = brush;
                PdfPen pn = (PdfPen)o[9];
                PdfBrush pb = (PdfBrush)o[10];
                String anchorRel = String.valueOf(o[11]);

                PdfTextFormatter t = new PdfTextFormatter();
                t.setAlignment(hAlign);
                t.applyLineSpacing(lineSpacing);
                t.setFirstLinePosition(indentation);

                PdfByteOutputStream store = contentStream;
                contentStream = new PdfByteOutputStream();
                pen = pn;
                brush = pb;

                // Styled text
                if (PlaceholderExpander.containsToken(sTemp)) {
                    PdfRect rTemp = (PdfRect)rect.clone();
                    PdfTextFormatter tTemp = (PdfTextFormatter)t.clone();
                    PdfFont fTemp = (PdfFont)fhf.clone();

                    List sTextList = PlaceholderExpander.parseStyledText(sTemp);

                    for (int j = 0; j < sTextList.size(); j++) {
                        String textTemp = (String)((Object[])sTextList.get(j))[0];
                        PdfFont fontTemp = null;
                        if (((Object[])sTextList.get(j))[1] != null) {
                            fontTemp = (PdfFont)((Object[])sTextList.get(j))[1];
                        } else {
                            fontTemp = (PdfFont)fTemp.clone();
                        }
                        if (PlaceholderExpander.containsPlaceholder(textTemp)) {
                            textTemp = PlaceholderExpander.expandPlaceholders(textTemp, doc, cph);
                        }

                        if (anchor != -1) {
                            int ha = anchor & 15;
                            int va = anchor & 240;
                            double width, height;
                            if (rect == null) {
                                width = fontTemp.getWidth(textTemp, 1);
                                height = fontTemp.getHeight();
                                rect = computeAlignedRect(ha, va, width, height);
                                rTemp = (PdfRect)rect.clone();
                            } else {
                                width = rect.width();
                                height = rect.height();
                            }

                            if (anchorRel.equalsIgnoreCase(HuffmanTable.h(""))) {
                                rTemp = alignRect(ha, va, width, height, scaleLengths);
                            } else if (anchorRel.equalsIgnoreCase(LoggerFactory.h(""))) {
                                rTemp = computeRotatedRect(ha, va, width, height);
                            } else if (anchorRel.equalsIgnoreCase(HuffmanTable.h(""))) {
                                rTemp = getFooterRect(ha, va, width, height);
                            }
                        }

                        writeText(textTemp, rTemp, fontTemp,
                                tTemp, measurementUnit, false);

                        double x = tTemp.getFirstLinePosition();
                        // Latter part of the calculation is for position at end of print
                        x = fontTemp.getWidth(textTemp, 1, false) + x;
                        int lineNum = (int) (x/(PdfMeasurement.convertToPdfUnit(measurementUnit, rTemp.width())));
                        x = x % (PdfMeasurement.convertToPdfUnit(measurementUnit, rTemp.width()));
                        rTemp.y += (lineNum * fontTemp.getSize());
                        rTemp.height -= (lineNum * fontTemp.getSize());
                        tTemp.setFirstLinePosition(x);
                        pen = tempPen;
                        brush = tempBrush;
                    }
                } else {
                    String expandedText = PlaceholderExpander.expandPlaceholders(sTemp, doc, cph);
                    if (anchor != -1) {
                        int ha = anchor & 15;
                        int va = anchor & 240;
                        double width, height;
                        if (rect == null) {
                            width = fhf.getWidth(expandedText, 1);
                            height = fhf.getHeight();
                            if (width > pageWidth) {
                                height += (width/ pageWidth) * fhf.getHeight();
                                width = pageWidth;
                                t.setWrap(true);
                            }
                            rect = computeAlignedRect(ha, va, width, height);
                        } else {
                            width = rect.width();
                            height = rect.height();
                        }

                        if (anchorRel.equalsIgnoreCase(LoggerFactory.h(""))) {
                            rect = alignRect(ha, va, width, height, scaleLengths);
                        } else if (anchorRel.equalsIgnoreCase(HuffmanTable.h(""))) {
                            rect = computeRotatedRect(ha, va, width, height);
                        } else if (anchorRel.equalsIgnoreCase(LoggerFactory.h(""))) {
                            rect = getFooterRect(ha, va, width, height);
                        }
                    }
                    writeText(expandedText, rect, fhf, t, measurementUnit, false);
                    pen = tempPen;
                    brush = tempBrush;
                }
                if (contentList == null) {
                    contentList = new ArrayList();
                }
                ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
                buffer = (ByteBuffer) buffer.limit(contentStream.size());
                buffer = buffer.slice();
                PdfStream stream = new PdfStream(
                        new PdfDict(new HashMap()), buffer);
                contentList.add(underlay ? 0: contentList.size(), stream);
                contentStream = store;
            }
        }

        if (rAnnotList != null) {
            for (int i = 0, size = rAnnotList.size(); i < size; i++) {
                PdfObject annot = (PdfObject) rAnnotList.get(i);
                doc.updateIndirectRefs(originDoc, annot, true);
            }
        }

        if (rotation != 0) {
            StringBuffer start = new StringBuffer();
            pageRotationStartStream = new PdfByteOutputStream();
            pageRotationEndStream = new PdfByteOutputStream();

            int realRotation = rotation % 360;
            AffineTransform af = new AffineTransform(1.0f, 0f, 0f, 1.0f, 0f, 0f);

            if ((realRotation % 270) == 0) {
                af.rotate(Math.toRadians(realRotation),
                        ((pageWidth / 2) + negOffsetX),
                        ((pageWidth / 2) + negOffsetY));
            } else if ((realRotation % 180) == 0) {
                af.rotate(Math.toRadians(realRotation),
                        ((pageWidth / 2) + negOffsetX),
                        ((pageHeight / 2) + negOffsetY));
            } else {
                af.rotate(Math.toRadians(realRotation),
                        ((pageHeight / 2) + negOffsetX),
                        ((pageHeight / 2) + negOffsetY));
            }

            start.append(HuffmanTable.h(""));
            double[] coords = new double[6];

            af.getMatrix(coords);
            for (int i = 0; i < coords.length; ) {
                start.append(coords[i++] + LoggerFactory.h(""));
            }

            start.append(HuffmanTable.h(""));
            pageRotationStartStream.write(start.toString().getBytes());
            pageRotationEndStream.write(LoggerFactory.h("").getBytes());
        }

        if (contentStream != null) {
            if (contentList == null) {
                contentList = new ArrayList();
            }

            ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
            buffer = (ByteBuffer) buffer.limit(contentStream.size());
            buffer = buffer.slice();
            PdfStream stream = new PdfStream(
                    new PdfDict(new HashMap()), buffer);
            contentList.add(underlayStreamCount, stream);
        }

        writeOpenActions(doc);
        assignActionNumbers(doc);
        assignAnnotNumbers(doc);
        if(importedAnnotList != null)
            renumberImportedAnnots(doc);

        if (patternList != null) {
            for (int i = 0; i < patternList.size(); i++) {
                PdfStream pattern = (PdfStream) patternList.get(i);
                pattern.setObjectNumber(doc.objectRun++);
            }
        }
        if(actionDict != null) {
            actionDict.setObjectNumber(doc.objectRun++);
        }

        if(contentList != null) {
            Iterator it = contentList.iterator();
            while(it.hasNext()){
                PdfStream pstream = (PdfStream)it.next();
                pstream.setObjectNumber(doc.objectRun++);
            }
        }

        if (cmContents != null) {
            Iterator it = cmContents.iterator();
            while(it.hasNext()){
                PdfStream pstream = (PdfStream)it.next();
                pstream.setObjectNumber(doc.objectRun++);
            }
        }

        if(rContentList != null && contentList != null) {
            leadingStream = newEmptyStream(doc);
            pageStream = createPageStream(doc);
        }
        setTransparentObjs(doc);
        if (fontDict != null) {
            setFontDict(doc);
        }
        if (xObjDict != null) {
            setXObjDict(doc);
        }
        updateExtraRefs(doc);
    }

    public void drawImage(PdfImage img, PdfPoint p, double width, double height)
        throws IOException, PdfException {
        if (img == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        }

        PdfRect r = new PdfRect(p.x, p.y, width, height);
        if ((r = updatePageSettings(r, true)) == null) {
            return;
        }
        img.store();
        drawImage(img, r, null, measurementUnit);
        img.reStore();
    }

    /**
     * gets the first inherited object from the parent PdfTreeNode.
     */
    private PdfObject getInheritedObject(PdfTreeNode parentNode, PdfName key) throws IOException, PdfException {
        PdfObject obj = null;
        if (parentNode != null) {
            if ((obj = originDoc.reader.resolveObject(parentNode.dict.getValue(key))) == null) {
                obj = getInheritedObject(parentNode.parent, key);
            }
        }

        return obj;
    }

    public void setPen(PdfPen p) {
        if (p != null) {
            pen = p;
        }
    }

    private ByteBuffer concatBuffers(ByteBuffer buf1, ByteBuffer buf2, boolean reversed) {
        ByteBuffer buf;
        buf2 = (ByteBuffer) buf2.position(0);
        buf1 = (ByteBuffer) buf1.position(0);

        buf = ByteBuffer.allocate(buf2.capacity() + buf1.capacity());
        if (reversed == true) {
            buf.put(buf1).put(buf2);
        } else {
            buf.put(buf2).put(buf1);
        }
        return buf;
    }

    public void setColorSpace(int colorSpace) throws PdfException {
        if (colorSpace >= 0 && colorSpace <= 1) {
            this.colorspace = colorSpace;
        } else {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
    }

    public synchronized void setPenDashLength(double d) {
        if (pen == null) {
            pen = new PdfPen();
        }
        pen.dashLength = d;
    }

    public synchronized void addHeaderText(String str,
                                           PdfFont font_,
                                           int posStr,
                                           boolean underlay) throws IOException,
                                                                    PdfException {

        if (str == null || str.equals("")) {
            return;
        }

        if (font_ == null) {
            font_ = PdfFont.create("", 10, 0);
        }

        if (underlay) underlayStreamCount++;
        PdfRect area = null;
        double lineSpacing = 0d;
        boolean scaleLengths = true;
        PdfPen pn = null;
        if (pen != null) pn = (PdfPen)pen.clone();
        PdfBrush pb = null;
        if (brush != null) pb = (PdfBrush)brush.clone();

        Object[] values = new Object[] {
                 str,
                 font_.clone(),
                 area,
                 new Integer(1),
                 new Integer(0),
                 new Integer(posStr),
                 new Double(lineSpacing),
                 new Boolean(scaleLengths),
                 new Boolean(underlay),
                 pn,
                 pb,
                 new String(HuffmanTable.h(""))
        };
        if (textParamList == null) {
            textParamList = new ArrayList();
        }
        textParamList.add(values);
    }

    public void drawImage(PdfImage img, double x, double y, double width, double height,
                double angle, int posOfRotation) throws IOException, PdfException {

        if (img == null) {
            throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
        }
        img.store();
        img.setRotation(angle);

        PdfRect r = new PdfRect(x, y, width, height);
        if ((r = this.updatePageSettings(r, true)) == null) {
            return;
        }
        drawImage(img, r, null, measurementUnit);
        img.reStore();
    }

    public PdfRect getMediaBox() {
        PdfRect mb = null;
        if (dict == null) {
            return null;
        }
        PdfObject obj = dict.getValue(new PdfName(""));
        if (obj != null) {
            PdfArray source = (PdfArray) obj;
            double[] values = readRegionBox(source);
            if (values != null && values.length == 4) {
                mb = new PdfRect(values[0], values[1], values[2], values[3]);
            }
        }
        return mb;
    }

    public double getCropRight(int unit) {
        return PdfMeasurement.convertToMeasurementUnit(unit, pageCropRight);
    }

    public void writeText(String str, double x, double y, int alignment)
        throws IOException, PdfException {

        PdfRect r = new PdfRect(0, y,
                PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
                PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        pageHeight - PdfMeasurement.convertToPdfUnit(measurementUnit, y)));
        if ((r = updatePageSettings(r, false)) == null)
            return;

        PdfTextFormatter t = (PdfTextFormatter) getTextFormatter().clone();
        t.setFirstLinePosition(x);
        t.setAlignment(alignment);

        if (font == null) {
            font = PdfFont.create("", 10, 0);
        }
        writeText(str, r, font, t, measurementUnit, true);
    }

    void assignActionNumbers(PdfStdDocument doc) {
        Object nextObj = null;
        if (closeActionList == null) {
            return;
        }

        resourceMap.remove(new PdfName(""));
        // Chain the close actions from last to first, each pointing at the one numbered before it
        for (int i = closeActionList.size() - 1; i >= 0; i--) {
            PdfDict actDict = (PdfDict) closeActionList.get(i);
            if (i != closeActionList.size() - 1) {
                actDict.getMap().put(new PdfName(""), new PdfIndirectReference(doc.objectRun - 1, 0));
            }
            actDict.setObjectNumber(doc.objectRun++);
        }
        actionDict.getMap().put(new PdfName(""), new PdfIndirectReference(doc.objectRun - 1, 0));
    }

    public void drawRect(PdfRect r) throws IOException {
        drawRect(r.getX(), r.getY(), r.width, r.height, false, true);
    }

    public double getRightMargin() {
        return pageRightMargin;
    }

	HashMap					resourceMap = new HashMap ();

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
	protected double pagePrevLeftMargin;
	protected double pagePrevTopMargin; 
	protected double pagePrevRightMargin, pagePrevBottomMargin;
	protected double pagePrevHeaderHeight, pagePrevFooterHeight;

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

    //For encodings of all the characters
    boolean encodeAllChars;

    /**
     * @throws IOException */
    protected synchronized void writeText(  String text, PdfRect reqRect,
                                            PdfFont reqFont,
                                            PdfTextFormatter formatter, int unit,
                                            boolean isClipNeeded)
            throws IOException, PdfException {
        if(text==null || reqRect==null || reqFont==null)
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        if(text.equals("") && !this.encodeAllChars)
            return;

        if(isClipNeeded)
            if(layoutText(text, reqRect, reqFont, formatter, unit))
                    return;

        double dx = 0.0, dy = 0.0;
        StringBuffer rotateGS = null;

        //Initialize various objects
        if (this.fontDict == null)
            this.fontDict= new PdfDict(new HashMap());

        if (this.fontIndRefDict== null)
            this.fontIndRefDict= new PdfDict(new HashMap());

        if (contentStream== null)
            contentStream= new PdfByteOutputStream();

        if (formatter == null)
            formatter= this.getTextFormatter();

        if (pen== null)
            pen= new PdfPen();

        if (brush== null)
            brush= new PdfBrush();


        //Save colors before running through text logic
        Color oldFillColor= brush.fillColor;
        Color oldStrokeColor= pen.strokeColor;

        //Use the font's colors while writing
        brush.fillColor= reqFont.getColor();
        pen.strokeColor= reqFont.getStrokeColor();

        StringBuffer rowContent= new StringBuffer(), underLineContent= new StringBuffer();

        ArrayList lineBreaks= new ArrayList();

        double aw = 0.0;
        int align = formatter.getAlignment();
        boolean underlined = (reqFont.getStyle() & 8) == 8;
        double firstLineWidth =  PdfMeasurement.convertToPdfUnit(unit,
		                                        formatter.getFirstLinePosition());
        //For justification
        double wordAlignment = 0.0;
        currentX = 0.0;
        currentY = 0.0;

        //Wrap the text if needed and get the text to be written as lines
        wrapText(text, lineBreaks, reqRect, firstLineWidth, reqFont, unit);

        if (lineBreaks.size() == 0)
            return;

		double vi = PdfMeasurement.convertToPdfUnit(unit,
                                                            reqRect.x);
        double wi = PdfMeasurement.convertToPdfUnit(unit,
                                                            reqRect.y);

		//Compute width of first line
		double ai;

		//Decides if we have to use /F1 or /F1B or /F1I depending on style attrs.
        String fontName = "/" + (this.encodeAllChars ? "" : "") + reqFont.getName();
        if ((reqFont.getStyle() & 2) == 2)
            fontName+="B" ;
        if ((reqFont.getStyle() & 4) == 4)
            fontName+="I" ;

        if(rResources != null){
			byte[] bi = reqFont.updateGlyphList(text);

			//Code to find minChar and maxChar
			byte minChar = bi[0];
			byte maxChar = bi[0];
			for(int n = 0; n < bi.length ; n++){
				if(bi[n] > maxChar)
					maxChar = bi[n];
				else if(bi[n] < minChar)
					minChar = bi[n];
			}

			reqFont.setFirstChar(minChar);
			reqFont.setLastChar(maxChar);
		}

		fontName = fontName + ' ';

		ai = reqFont.getWidth((String)lineBreaks.get(0), 1, false);

		//Right (2), center (4) and justified (8) text need the free width
		if(align == 2 ||
					align == 4 ||
					align == 8){

					aw = PdfMeasurement.convertToPdfUnit(unit,
					                                        reqRect.width)
                                                - ai;
					if(align == 4)
						aw = aw / 2.0d;
				}

		rowContent.append(LoggerFactory.h(""));
		rowContent.append(HuffmanTable.h(""));

		//Code for setting Alpha values
		if(pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255){
			String gs = getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha());
			rowContent.append(gs + ' ' + "" + ' ');
		}

        rowContent.append(fontName + Integer.toString(reqFont.getSize()) + ' ' +
                "" + ' ');

        //Deals with stroke color
        //First draw text with outline
        if((reqFont.getStyle() & 0x20) == 32){
			//Outline text

			rowContent.append(' ' + PdfWriter.formatNumber(reqFont.getStrokeWidth()) +
					LoggerFactory.h(""));
			rowContent.append(Integer.toString(2) + ' ' + "" + ' ');
			rowContent.append(getColorsAndColorSpace(reqFont.getStrokeColor(),
			                                            true, true));

        }else if((reqFont.getStyle() & 0x10) == 16){

			//Strike out text
			rowContent.append(PdfWriter.formatNumber(reqFont.getStrokeWidth()) +
															HuffmanTable.h(""));
			rowContent.append(Integer.toString(1) + ' ' + "" + ' ');
			rowContent.append(getColorsAndColorSpace(reqFont.getStrokeColor(),
			                                            true, true));

        }else{
			rowContent.append(Integer.toString(0) + ' ' + "" + ' ');
		}
		//Deals with text color
		rowContent.append(getColorsAndColorSpace(reqFont.getColor(), false, true));

        //Different calculations for different alignments
		double x, y;
		if(align == 2){
			//Right

			x = vi - this.currentX + aw + this.negOffsetX;
			y = this.pageHeight - wi
				- reqFont.getSize() - this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
							+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi - this.currentX + aw + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
				+ LoggerFactory.h(""));
				underLineContent.append(PdfWriter.formatNumber(vi - this.currentX + ai + aw + this.negOffsetX)
							+ ' ' +
					PdfWriter.formatNumber(this.pageHeight - wi - oy - this.negOffsetY) +
					HuffmanTable.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
					+ LoggerFactory.h(""));
			}

        }else if(align == 4){
			//Center
			x = vi - this.currentX + aw
							+ firstLineWidth / 2.0 + this.negOffsetX;
			y = this.pageHeight - wi - reqFont.getSize() -
															 this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
					+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi - this.currentX + aw + firstLineWidth / 2.0 + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
					+ HuffmanTable.h(""));
				underLineContent.append(PdfWriter.formatNumber(vi - this.currentX + ai + aw
									+ firstLineWidth / 2.0 + this.negOffsetX)
									+ ' ' +
									PdfWriter.formatNumber(this.pageHeight - wi - oy
									- this.negOffsetY)
									+ LoggerFactory.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
									+ HuffmanTable.h(""));
			}

        }else if(align == 8){
			//Justify

            if (countWords((String)lineBreaks.get(0)) > 1){

				wordAlignment= (aw - firstLineWidth)/
    							  (countWords((String)lineBreaks.get(0)) - 1);
				rowContent.append(PdfWriter.formatNumber(wordAlignment) + ' ' +
												 "" + ' ');
            }else{

				wordAlignment= aw - firstLineWidth;
				rowContent.append(PdfWriter.formatNumber(wordAlignment) + ' ' +
												 "" + ' ');
			}

			x = vi + firstLineWidth - this.currentX + this.negOffsetX;
			y = this.pageHeight - wi
									 - reqFont.getSize() - this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
					+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi + firstLineWidth - (float)this.currentX + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
					+ LoggerFactory.h(""));
				underLineContent.append(PdfWriter.formatNumber(
					vi - this.currentX + ai + aw + this.negOffsetX) + ' '
					+ PdfWriter.formatNumber(this.pageHeight - wi - oy - this.negOffsetY) +
					HuffmanTable.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
					+ LoggerFactory.h(""));
			}

		}else{
			//Left

			x = vi + firstLineWidth - this.currentX + this.negOffsetX;
			y = this.pageHeight - wi
				- reqFont.getSize() - this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
					+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi + firstLineWidth - this.currentX + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
					+ HuffmanTable.h(""));
				underLineContent.append(PdfWriter.formatNumber(vi + firstLineWidth - this.currentX
									+ ai + this.negOffsetX)
					+ ' ' +
					PdfWriter.formatNumber(this.pageHeight - wi - oy - this.negOffsetY)
					+ LoggerFactory.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
					+ HuffmanTable.h(""));
			}
		}

		//Code to handle text rotation
		if(formatter.getRotationAngle() != 0.0){

			formatter.setRotationAngle(formatter.getRotationAngle() % 360.0);
			double af = formatter.getRotationAngle();

			if(af < 0.0)
				formatter.setRotationAngle(af + 360.0);

			if(af != 0.0){

				double angle = -af / 180.0 * Math.PI;
				float cos = (float) Math.cos(angle);
				float sin = (float) Math.sin(angle);
				//Point about which the text is rotated
				int ac = formatter.getRotationAlignment();
				PdfPoint p = alignPoint(vi + this.negOffsetX,
									 this.pageHeight - wi - this.negOffsetY, reqRect, ac);
				double a4 = p.getX();
				double a5 = p.getY();

				rotateGS= new StringBuffer();
				rotateGS.append(PdfWriter.formatNumber(cos) + ' ' + PdfWriter.formatNumber(-sin) + ' ' +
						 PdfWriter.formatNumber(sin) + ' ' + PdfWriter.formatNumber(cos) + ' ' +
						 PdfWriter.formatNumber(a4 + (-a4 * cos + a5 * -sin)) + ' ' +
						 PdfWriter.formatNumber(a5 + (-a4 * -sin - a5 * cos)) + ' ');
				rowContent.append(rotateGS + "" + ' ');
				//reset rotation to prevent recursive rotation
				formatter.setRotationAngle(0.0);
			}
		}

		rowContent.append(PdfWriter.formatNumber(reqFont.getHeight()) + ' ' + "" + ' ');

		rowContent.append(PdfWriter.formatNumber(x) + ' ' + PdfWriter.formatNumber(y) + ' ' +
											"" + ' ');

		//Drawing text in output stream

		if (reqFont.getEncoding() == 1){

			if(wordAlignment == 0.0){
				rowContent.append(PdfString.toHexString(new String(
                reqFont.updateGlyphList((String)lineBreaks.get(0)), "UTF-8")) + ' ' +
									"" + ' ');
			}else{

				double k = 0;
				if(wordAlignment > 0)
					{
						k = -(wordAlignment * 1000) / reqFont.getSize();
					}else
						k = Math.abs((wordAlignment * 1000) / reqFont.getSize());

				String line= (String)lineBreaks.get(0);

				if(line != null && line.indexOf(' ') != -1){

					String[] words= line.split(LoggerFactory.h(""));
					rowContent.append("");

					for(int mm = 0; mm < words.length; mm++){

						rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
							words[mm] + ((mm+1 < words.length) ? HuffmanTable.h("") : "")), "UTF-8")));

						if(mm+1 < words.length)
							rowContent.append(PdfWriter.formatNumber(k) + ' ');
					}

					rowContent.append(LoggerFactory.h(""));

				}else{

				rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
                (String)lineBreaks.get(0)), "UTF-8")) + ' ' +
					"" + ' ');

				}

			}

		}else{

			//For latin chars.
			rowContent.append(PdfString.toLiteral(PdfString.escape(
                                new String(reqFont.updateGlyphList(
                                                (String)lineBreaks.get(0)), 0))) + ' ' +
											"" + ' ');
        }

		//Finding current position for next row
        isLastItemShape= false;

		if(align != 2 && align != 4){
            currentX = vi + firstLineWidth;
		}else
			currentX = vi + firstLineWidth + aw;

		currentY = wi;

		//For multi line write

		if(formatter.isWrap()){
			double rt;
			int rz = lineBreaks.size();

			for (int i= 1; i<rz; i++){

				rt= reqFont.getWidth((String)lineBreaks.get(i), 1, false);

				if(align == 2 ||
							align == 4 ||
							align == 8){

					aw = PdfMeasurement.convertToPdfUnit(unit,
                                                                 reqRect.width) - rt;

					if(align == 4) aw = aw / 2.0;
				}

				if(align == 2){

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX + aw + firstLineWidth)
						+ ' ' + PdfWriter.formatNumber(currentY - wi) + ' ' +
						 "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = vi + aw + this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*
						(i+1)- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ LoggerFactory.h(""));
						underLineContent.append(PdfWriter.formatNumber(x1+rt-
												this.negOffsetX) + ' ' +
							PdfWriter.formatNumber(y1) + HuffmanTable.h("")
							+ getColorsAndColorSpace(reqFont.getColor(), true, true)
							+ LoggerFactory.h(""));
					}

					firstLineWidth = 0;

				}else if(align == 4){

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX + aw + firstLineWidth/2.0)
						+ ' ' + PdfWriter.formatNumber(currentY - wi) + ' ' +
						 "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = vi + aw + this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*
												(i+1)- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ HuffmanTable.h(""));
						underLineContent.append(PdfWriter.formatNumber(x1+rt-
												this.negOffsetX) + ' ' +
							PdfWriter.formatNumber(y1) + LoggerFactory.h("")
							+ getColorsAndColorSpace(reqFont.getColor(), true, true)
							+ HuffmanTable.h(""));
						firstLineWidth = 0;
					}

				}else if(align == 8){

					if((i == rz - 1) && !formatter.isJustifyLastLine()){
						wordAlignment= 0;
						rowContent.append(LoggerFactory.h(""));
                    } else if (countWords((String)lineBreaks.get(i)) > 1){

						wordAlignment= (aw)/
							  (countWords((String)lineBreaks.get(i)) - 1);
						rowContent.append(PdfWriter.formatNumber(wordAlignment) + ' ' +
												 "" + ' ');

					}else{
						wordAlignment= 0;
						rowContent.append(HuffmanTable.h(""));
					}

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX) + ' ' +
						PdfWriter.formatNumber(currentY - wi) + ' ' + "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = this.currentX - firstLineWidth
							+ this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*(i+1)
							- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ LoggerFactory.h(""));
						if((i == rz - 1) && !formatter.isJustifyLastLine())
							underLineContent.append(PdfWriter.formatNumber(x1
                                                + rt-this.negOffsetX) + ' ' +
                                PdfWriter.formatNumber(y1 - this.negOffsetY) + HuffmanTable.h("")
								+ getColorsAndColorSpace(reqFont.getColor(), true, true)
								+ LoggerFactory.h(""));
						else
							underLineContent.append(PdfWriter.formatNumber(x1
                                                + PdfMeasurement.convertToPdfUnit(unit, reqRect.width))+ ' ' +
                                PdfWriter.formatNumber(y1) + HuffmanTable.h("")
								+ getColorsAndColorSpace(reqFont.getColor(), true, true)
								+ LoggerFactory.h(""));
						firstLineWidth = 0;
					}

	         	}else{

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX) + ' ' +
						PdfWriter.formatNumber(currentY - wi) + ' ' + "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = this.currentX - firstLineWidth
							+ this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*(i+1)
							- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ HuffmanTable.h(""));
						underLineContent.append(PdfWriter.formatNumber(x1
                                                + rt-this.negOffsetX) + ' ' +
                                PdfWriter.formatNumber(y1 - this.negOffsetY) + LoggerFactory.h("")
								+ getColorsAndColorSpace(reqFont.getColor(), true, true)
								+ HuffmanTable.h(""));
						firstLineWidth = 0;
					}
				}

				if (i < rz)
					rowContent.append(LoggerFactory.h(""));

				if (reqFont.getEncoding() == 1){
					if(wordAlignment == 0.0){
						rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
								 (String)lineBreaks.get(i)), "UTF-8")) + ' ' +

							"" + ' ');
					}else{

						double k = 0;
						if(wordAlignment > 0)
							k = -(wordAlignment * 1000) / reqFont.getSize();
						else
							k = Math.abs((wordAlignment * 1000) / reqFont.getSize());

						String line= (String)lineBreaks.get(i);

						if(line != null && line.indexOf(' ') != -1){

							String[] words= line.split(HuffmanTable.h(""));
							rowContent.append("");

							for(int mm = 0; mm < words.length; mm++){

								rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
									words[mm] + ((mm+1 < words.length) ? LoggerFactory.h("") : "")), "UTF-8")));

								if(mm+1 < words.length)
									rowContent.append(PdfWriter.formatNumber(k) + ' ');
							}

							rowContent.append(HuffmanTable.h(""));

						}else{

						rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
							(String)lineBreaks.get(i)), "UTF-8")) + ' ' +
							 "" + ' ');

						}

					}

					}else{

					//For latin chars.
					rowContent.append(PdfString.toLiteral(PdfString.escape(new String(reqFont.updateGlyphList(
						(String)lineBreaks.get(i)), 0))) + ' ' +
										"" + ' ');
            	}

            	//recalculate x,y for next row
				if(align == 2)
                    currentX = vi + aw;
				else if(align == 4)
					currentX = vi + aw + firstLineWidth / 2.0;
				else
					currentX = vi;

				currentY = wi;
			}

		}

		if(align == 8)
			rowContent.append(HuffmanTable.h(""));

		if(moveCursor){
			int lineCount = lineBreaks.size();

			//Code to move the cursor
			if(align == 1){

				if(formatter.isWrap()){
					cursorPosY += reqFont.getHeight()*(lineCount-1);
					if(lineCount>1){
						cursorPosX = reqFont.getWidth(
                                                        (String)lineBreaks.get(lineCount -1), 1, false);
					}else{
						cursorPosX += reqFont.getWidth(
                                                        (String)lineBreaks.get(lineCount -1), 1, false);
					}
				}else{
					cursorPosX += reqFont.getWidth((String)lineBreaks.get(0), 1, false);
					if(cursorPosX >= pageWidth){
						cursorPosX = 0.0;
						cursorPosY = cursorPosY + reqFont.getHeight();
					}
				}
			}else{
				if(formatter.isWrap()){
					cursorPosY = cursorPosY + reqFont.getHeight()*lineCount;
				}else{
					cursorPosY = cursorPosY + reqFont.getHeight();
				}
				cursorPosX = PdfMeasurement.convertToPdfUnit(unit,reqRect.x);
			}
		}

		rowContent.append(LoggerFactory.h(""));

		//Restore graphics state for Rotation
		if(rotateGS != null)
			rowContent.append(rotateGS + "" + ' ' +
				underLineContent);
		else
			rowContent.append(underLineContent);

		rowContent.append(HuffmanTable.h(""));

		contentStream.write(PdfString.toBytes(rowContent.toString()));

		//Add font to resource dictionary
		String currentFont= fontName.substring(1, fontName.length() -1);

		if(this.fontDict.getValueAsFont(new PdfName(currentFont)) == null){
			PdfName key = new PdfName(currentFont);
			this.fontDict.getMap().put(key, reqFont);
			this.fontIndRefDict.getMap().put(key, key);
		}else{

			PdfFont fontInDict = (PdfFont)this.fontDict.getMap()
								   .get(new PdfName(currentFont));
			if(reqFont.getEncoding() == fontInDict.getEncoding())
				fontInDict.updateGlyphList(text);
		}

		if(encodeAllChars && reqFont.getType() != 1){
			//Encode all chars from 32 to 255.
			char[] ab= new char[224];
			int j = 0;

			for(int i = 32; i < 256; i++){

				ab[j] = (char)i;

				j++;
			}
			reqFont.updateGlyphList(new String(ab));
		}else
			reqFont.updateGlyphList(text);

        //Restore the saved colors.
        brush.fillColor= oldFillColor;
        pen.strokeColor= oldStrokeColor;
    }

  public void drawImage(PdfImage img, double x, double y) throws IOException, PdfException {
    if (img == null)
      throw new PdfException(
          PdfMessages.getString(
              LoggerFactory.h("")));
    double imgWidth, imgHeight;
    imgWidth =
        (img.scaledWidth >= 0)
            ? img.getWidth()
            : PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width());
    imgHeight =
        (img.scaledHeight >= 0)
            ? img.getHeight()
            : PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height());

    PdfRect updatedRect;
    if ((updatedRect = updatePageSettings(new PdfRect(x, y, imgWidth, imgHeight), true)) == null)
      return;
    img.store();
    drawImage(img, updatedRect, null, measurementUnit);
    img.reStore();
  }

  public double getTopMargin() {
    return pageTopMargin;
  }
	protected int underlayStreamCount=0;
    public  static final boolean    UNDERLAY = true;
    public  static final boolean    OVERLAY = false;
	public static final int COLORSPACE_RGB = 0;
	public static final int COLORSPACE_CMYK = 1;
	private double                  textLeading;
	int pageNumber;
	
    boolean getTextFromContent;
    private boolean isRotated;
   protected static final PdfName         CONTENTS = new PdfName("Contents"),
								FONT = new PdfName("Font"),
								XOBJ = new PdfName("XObject"),
								PAGE = new PdfName("Page"),
								PROCSET = new PdfName("ProcSet"),
								ANNOTS = new PdfName("Annots"),
								MEDIA = new PdfName("MediaBox"),
								CROP = new PdfName("CropBox"),
								RESOURCES = new PdfName("Resources");
	private boolean leadingContentCreated;	
	private PdfStream pageStream = null;
	
	HashMap resourceObjectCount;

	public static final int HP_LEFT = 1 ;
	public static final int HP_MIDDLE = 2 ;
	public static final int HP_RIGHT = 4 ;
	public static final int VP_TOP = 16 ;
	public static final int VP_CENTRE = 32 ;	
	public static final int VP_BOTTOM = 64 ;
	protected static int		imageCount = 1;
	static ArrayList inheritableKeys;
    
    static {                

        knownKeys = new HashMap();
        knownKeys.put("Contents", PdfNull.DUMMY);                                           
        knownKeys.put("Annots", PdfNull.DUMMY);
        knownKeys.put("Parent", PdfNull.DUMMY);
                    	knownKeys.put("Type",PdfNull.DUMMY);
       
        inheritableKeys = new ArrayList();
		inheritableKeys.add(new PdfName("Resources"));
	    inheritableKeys.add(new PdfName("MediaBox"));
	    inheritableKeys.add(new PdfName("CropBox"));
	    inheritableKeys.add(new PdfName("BleedBox"));
	    inheritableKeys.add(new PdfName("TrimBox"));
	    inheritableKeys.add(new PdfName(""));
	    inheritableKeys.add(new PdfName("Rotate"));        
	}  
		
	public void writeText(String text,PdfFont font, PdfPoint point,boolean wrap) throws IOException,PdfException{
		PdfRect pdfRect=new PdfRect(0,point.y,PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageWidth),PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit,point.y)));
	
		pdfRect = this.updatePageSettings(pdfRect,false);
		if(pdfRect==null) return;
			
		PdfTextFormatter textFormatter1=(PdfTextFormatter)getTextFormatter().clone();
		textFormatter1.setWrap(wrap);
		textFormatter1.setFirstLinePosition(point.x);
		writeText(text,pdfRect,font,textFormatter1,measurementUnit,true);
	} 	  																				

	public void drawImage(PdfImage image, double xPosition, double yPosition, boolean scaleToFit, boolean stretch) throws IOException,PdfException{
		if ( image == null )
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		double width = (image.scaledWidth >= 0) ? image.getWidth() :
						PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width() );
		double height = (image.scaledHeight >= 0) ? image.getHeight() :
						PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height() );
						
		PdfRect imageRect = new PdfRect(xPosition,yPosition,width,height);

		imageRect =this.updatePageSettings(imageRect,measurementUnit,scaleToFit,stretch);
		if(imageRect==null) return;

		image.store();
		this.drawImage(image, imageRect, null, measurementUnit);
		image.reStore();
		
	}

    protected StringBuffer drawInternalBezier(double x1, double y1,
			double x2, double y2, double x3, double y3) {
		PdfPoint endPoint = updatePageSettings(new PdfPoint(x3, y3));
		PdfPoint controlPoint1 = updatePageSettings(new PdfPoint(x1, y1));
		PdfPoint controlPoint2 = updatePageSettings(new PdfPoint(x2, y2));

		x3 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) endPoint.x)+ negOffsetX;
		y3 = PdfMeasurement.convertToPdfUnit(measurementUnit,(float) endPoint.y) + negOffsetY;

		x1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint1.x)+ negOffsetX;
		y1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint1.y)+ negOffsetY;

		x2 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint2.x)+ negOffsetX;
		y2 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint2.y)+ negOffsetY;

		// PDF y coordinates grow upwards from the bottom of the page
		y3 = pageHeight - y3;
		y1 = pageHeight - y1;
		y2 = pageHeight - y2;
					
		StringBuffer stringBuffer = new StringBuffer();
		if(pen == null)
				pen = new PdfPen();
		if(brush == null)
			 	brush = new PdfBrush();
				
		if(contentStream==null)
			contentStream=new PdfByteOutputStream();
		else stringBuffer.append('\n');
					
		stringBuffer.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1) + ' ');
		stringBuffer.append(PdfWriter.formatNumber(x2) + ' ' + PdfWriter.formatNumber(y2) + ' ');
		stringBuffer.append(PdfWriter.formatNumber(x3) + ' ' + PdfWriter.formatNumber(y3) + ' ');
		stringBuffer.append(HuffmanTable.h(""));
		currentX = x3;
		currentY = y3;

		return stringBuffer;
	}

	public void drawImage(String imageName,double xPosition,double yPosition,double width,double height,double angle) throws IOException,PdfException{
		this.drawImage(imageName,xPosition,yPosition,width,height,angle,HP_MIDDLE|VP_CENTRE);
	}

	public void drawImage(String imageName, double xPosition, double yPosition,double width, double height, double angle, int customRotationPoint) throws IOException, PdfException {
		if(imageName == null || imageName.equals(""))
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		PdfImage image = PdfImage.create(imageName);
		image.setRotation(angle);
		image.setPositionOfRotation(customRotationPoint);		
		PdfRect imageRect = new PdfRect(xPosition,yPosition,width,height);

		imageRect =this.updatePageSettings(imageRect,true);
		if(imageRect==null) return;

		this.drawImage(image,imageRect,null,measurementUnit);
	}

	public void writeText(String text,PdfFont font, PdfRect rect) throws IOException,PdfException{
		rect = this.updatePageSettings(rect,true);
		if(rect==null) return;
		writeText(text,rect,font,tf,measurementUnit,true);
	}
	
	public void drawImage(String imageName,PdfRect rect,boolean preserveAspectRatio) throws IOException,PdfException{
		PdfImage image;
		PdfRect localRect=rect;
		if(imageName == null || imageName.equals(""))
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

		if(rect == null)	//if rect is null than Exception
		 	throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		image = PdfImage.create(imageName);
		
		if (preserveAspectRatio == true)
		{
			double newImageHeight=image.height/(image.width/rect.width);
			localRect=new PdfRect(rect.getX(),rect.getY(),rect.width,newImageHeight);
		}

		localRect=this.updatePageSettings(localRect,true);
		if(localRect==null) return ;
		this.drawImage(image,localRect,null,measurementUnit);
	}
	
		public void writeText(String text,PdfFont font, PdfPoint point) throws IOException,PdfException{
		PdfRect pdfRect=new PdfRect(0,point.y,PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageWidth),PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit,point.y)));
		
		pdfRect=this.updatePageSettings(pdfRect,false);
		if(pdfRect==null) return;
		PdfTextFormatter textFormatter1=(PdfTextFormatter)getTextFormatter().clone();
		textFormatter1.setFirstLinePosition(point.x);
		writeText(text,pdfRect,font,textFormatter1,measurementUnit,true);
	}

	synchronized void addRectangle(double xPosition,double yPosition,double width,double height) throws IOException,PdfException{
		PdfByteOutputStream savedContentStream=contentStream;
	
		contentStream=new PdfByteOutputStream();
		PdfRect rect=new PdfRect(xPosition,yPosition,width,height);
	
		rect = this.updatePageSettings(rect,true);
		if(rect==null) return;
		xPosition = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x)+ negOffsetX;;
		yPosition = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y)+ negOffsetY;
	
		width = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width);
		height = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height);
		
		yPosition = pageHeight - yPosition - height;
		StringBuffer stringBuffer = new StringBuffer();

		appendDefault(stringBuffer);

		stringBuffer.append(PdfWriter.formatNumber(xPosition) + ' ' + PdfWriter.formatNumber(yPosition) + ' ');

		stringBuffer.append(PdfWriter.formatNumber(width) + ' ' + PdfWriter.formatNumber(height));

		stringBuffer.append(HuffmanTable.h(""));

		appendSeparator(stringBuffer);

		contentStream.write(stringBuffer.toString().getBytes());
		if(contentList==null)
			contentList=new ArrayList();
	
		ByteBuffer content = ByteBuffer.wrap(contentStream.getBuffer());
		content.limit(contentStream.size());
		PdfStream cntObj =new PdfStream(new PdfDict(new HashMap()),content.slice());
		contentList.add(contentList.size(),cntObj);

		contentStream=savedContentStream;
	}
	
	public synchronized PdfTextFormatter getTextFormatter(){
		if(tf==null)
			tf=new PdfTextFormatter();
		return tf;
	}

	public int getColorSpace(){
		return colorspace;
	}

	// Moves the point by the size of the rectangle to the anchor given by the HP_ and VP_ flags
	private PdfPoint alignPoint(double xPos, double yPos, PdfRect rect,
			int customRotationPoint) {
		boolean alignXLeft = (customRotationPoint & HP_LEFT) == HP_LEFT;
		boolean alignYCen = (customRotationPoint & VP_CENTRE) == VP_CENTRE;
		boolean alignYBottom = (customRotationPoint & VP_BOTTOM) == VP_BOTTOM;
		boolean alignYTop = (customRotationPoint & VP_TOP) == VP_TOP;
		boolean alignXCen = (customRotationPoint & HP_MIDDLE) == HP_MIDDLE;
		boolean alignXRight = (customRotationPoint & HP_RIGHT) == HP_RIGHT;
	
		if (alignXLeft && alignYCen)
			yPos -= rect.height / 2.0;
		else if (alignXLeft && alignYBottom)
			yPos -= rect.height;
		else if (alignXCen && alignYTop)
			xPos += rect.width / 2.0;
		else if (alignXCen && alignYCen) {
			xPos += rect.width / 2.0;
			yPos -= rect.height / 2.0;
		}
		else if (alignXCen && alignYBottom) {
			xPos += rect.width / 2.0;
			yPos -= rect.height;
		}
		else if (alignXRight && alignYTop)
			xPos += rect.width;
		else if (alignXRight && alignYCen) {
			xPos += rect.width;
			yPos -= rect.height / 2.0;
		}
		else if (alignXRight && alignYBottom) {
			xPos += rect.width;
			yPos -= rect.height;
		}
		return new PdfPoint(xPos,yPos);
	}

	public void drawImage(String imageName,PdfRect rect,double angle,boolean preserveAspectRatio) throws IOException,PdfException{
		PdfImage image;
		PdfRect localRect = rect;
		if(imageName == null || imageName.equals(""))
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		if(localRect == null)
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		image=PdfImage.create(imageName);
		image.setRotation(angle);

		if (preserveAspectRatio == true)
		{
			double newImageHeight = image.height / (image.width / localRect.width);
			localRect = new PdfRect(localRect.getX(), localRect.getY(),localRect.width, newImageHeight);
		}

		localRect = this.updatePageSettings(localRect,true);
		if(localRect==null) return ;
		this.drawImage(image,localRect,null,measurementUnit);
	}
	
	public void writeText(String text, PdfPoint point, int alignment) throws IOException,PdfException{
		PdfRect pdfRect = new PdfRect(0, point.y,
									PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
									PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageHeight- PdfMeasurement.convertToPdfUnit(measurementUnit, point.y)));

		pdfRect = this.updatePageSettings(pdfRect, false);
		if (pdfRect == null)
			return;

		PdfTextFormatter textFormatter1 =(PdfTextFormatter) getTextFormatter().clone();
		textFormatter1.setFirstLinePosition(point.x);
		textFormatter1.setAlignment(alignment);
		if (font == null)
		{
			font = PdfFont.create("Arial", 10, 0);
		}
		writeText(text, pdfRect, font, textFormatter1, measurementUnit,true);
	}
	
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
		appendSeparator(tempStringBuf);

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

  private PdfStream createPageStream(PdfStdDocument targetDoc) throws PdfException, IOException {
    ByteBuffer contentBuffer = ByteBuffer.wrap("".getBytes()); //$NON-NLS-1$
    PdfDict contentDict = new PdfDict(new HashMap());
    PdfStream newStream = new PdfStream(contentDict, contentBuffer);
    newStream.setObjectNumber(targetDoc.objectRun++);
    return newStream;
  }
	
	//register the font with the document and record its indirect reference
	static void registerFont(PdfStdDocument stdDoc,
			Map fontMap,
			PdfObject key,
			PdfFont font)
			throws IOException, PdfException {
		HashMap map = new HashMap();
				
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
				annot.annotDict.objNumber = 0;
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
				PdfDict annotDict= annot.annotDict;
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
	private boolean stateFlag;
	private boolean modeFlag;

	protected synchronized void writeText(String text, PdfRect rect, PdfFont font,
		PdfTextFormatter formatter, int unit, boolean doEncrypt, PdfRect clipRect,
		boolean cursor, boolean alpha) throws IOException, PdfException {

		if ((font == null) || (rect == null) || (text == null)) {
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

		} else if (text.equals("") && !encodeAllChars) {
			return;
		}

		if (doEncrypt) {
			if (layoutText(text, rect, font, formatter, unit)) {
				return;
			}
		}

		double justifyWidth;

		if (fontDict == null) {
			fontDict = new PdfDict(new HashMap());
		}
		if (fontIndRefDict == null) {
			fontIndRefDict = new PdfDict(new HashMap());
		}
		if (contentStream == null) {
			contentStream = new PdfByteOutputStream();
		}

		if (formatter == null) {
			formatter = getTextFormatter();
		}
		if (pen == null) {
			pen = new PdfPen();
		}
		if (brush == null) {
			brush = new PdfBrush();
		}

		StringBuffer sbString = new StringBuffer();
		StringBuffer sbDrawings = new StringBuffer();
		ArrayList stringLines = new ArrayList();
		double startPos = 0;
		int alignment = formatter.getAlignment();
		boolean underline = (font.getStyle() & 8) == 8;
		double offset = PdfMeasurement.convertToPdfUnit(unit, formatter.getFirstLinePosition());
		justifyWidth = 0;
		currentX = currentY = 0d;
		wrapText(text, stringLines, rect, offset, font, unit);
		int numLines = stringLines.size();
		if (numLines == 0) {
			return;
		}

		// convert rect values to points
		double renderX = PdfMeasurement.convertToPdfUnit(unit, rect.x);
		double renderY = PdfMeasurement.convertToPdfUnit(unit, rect.y);

		double rotation = 0;
		StringBuffer sbCTM = null;

		String fontRes = "/" + (encodeAllChars ? "" : "") + font.getName();
		if ((font.getStyle() & 2) == 2) {
			fontRes += "B";
		}
		if ((font.getStyle() & 4) == 4) {
			fontRes += "I";
		}

		if (rResources != null) {
			// update the glyphlist; from first-char to last_char that are needed for displaying the string
			byte[] codeList = font.updateGlyphList(text);
			byte firstchar = codeList[0];
			byte lastchar = codeList[0];
			for (int i = 0; i < codeList.length; i++) {
				if (codeList[i] > lastchar) {
					lastchar = codeList[i];
				} else if (codeList[i] < firstchar) {
					firstchar = codeList[i];
				}
			}
			font.setFirstChar(firstchar);
			font.setLastChar(lastchar);
		}

		fontRes = fontRes + " ";
		double textWidth = font.getWidth((String)stringLines.get(0), 1, true);
		double scaleXPerc = ((double)clipRect.width / textWidth) * 100.0;

		if ((alignment == 2)
				|| (alignment == 4)
				|| (alignment == 8)) {
			startPos = (PdfMeasurement.convertToPdfUnit(unit, rect.width) - textWidth);
			if (alignment == 4) {
				startPos = (startPos / 2);
			}
		}

		// Begin text rendering; set graphic state and text formatting properties
		sbString.append(LoggerFactory.h(""));
		sbString.append(HuffmanTable.h(""));

		if ((pen.strokeColor.getAlpha() < 255) || (brush.fillColor.getAlpha() < 255)) {
			sbString.append(getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha())
					+ " " + "" + " ");
		}
		sbString.append(fontRes + Integer.toString(font.getSize()) + " " + "" + " ");

		if (!alpha) {
			if ((font.getStyle() & 32) == 32) {
				sbString.append(" " + PdfWriter.formatNumber(font.getStrokeWidth()) + LoggerFactory.h(""));
				sbString.append(Integer.toString(2) + " " + "" + " ");
				sbString.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
			} else if ((font.getStyle() & 16) == 16) {
				sbString.append(PdfWriter.formatNumber(font.getStrokeWidth()) + HuffmanTable.h(""));
				sbString.append(Integer.toString(1) + " " + "" + " ");
				sbString.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
			} else {
				sbString.append(Integer.toString(0) + " " + "" + " ");
			}
		} else {
			sbString.append(Integer.toString(3) + " " + "" + " ");
		}
		
		sbString.append(getColorsAndColorSpace(font.getColor(), false, true));

		double currentPosX;
		double currentPosY;
		if (alignment == 2) {
			currentPosX = renderX - currentX + startPos + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;

			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX - currentX + startPos + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX - currentX + textWidth + startPos + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
			}

		} else if (alignment == 4) {
			currentPosX = renderX - currentX + startPos + (offset / 2) + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;
			
			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX - currentX + startPos + (offset / 2) + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX - currentX + textWidth + startPos + (offset / 2) + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
			}

		} else if (alignment == 8) {
			if (countWords((String)stringLines.get(0)) > 1) {
				justifyWidth = (startPos - offset) / (countWords((String)stringLines.get(0)) - 1);
				sbString.append(PdfWriter.formatNumber(justifyWidth) + " " + "" + " ");
			} else {
				justifyWidth = startPos - offset;
				sbString.append(PdfWriter.formatNumber(justifyWidth) + " " + "" + " ");
			}

			currentPosX = renderX + offset - currentX + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;
			
			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX + offset - (float)currentX + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX - currentX + textWidth + startPos + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
			}

		} else { //Align set to left
			currentPosX = renderX + offset - currentX + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;

			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX + offset - currentX + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX + offset - currentX + textWidth + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
			}
		}

		// If formatter orientation is set, we need to construct CTM
		if (formatter.getAngle() != 0) {
			double textAngle;

			// Convert indicated text angle to positive value based on the quadrant
			formatter.setAngle(formatter.getAngle() % 360);
			if ((textAngle = formatter.getAngle()) < 0) {
				formatter.setAngle(textAngle + 360);
			}

			if (textAngle != 0) {
				double clipHeight, clipWidth;
				double halfDiagonal, angle;

				clipHeight = PdfMeasurement.convertToPdfUnit(unit, rect.height);
				clipWidth = PdfMeasurement.convertToPdfUnit(unit, rect.width);

				// Compute x and y translation values to compensate resultant shift and set CTM to be added to content
				//Diagonal length of the half of the rectangle given as the aperture
				halfDiagonal = Math.sqrt((clipWidth * clipWidth) + (clipHeight * clipHeight)) / 2;

				// Angle of the half diagonal length from horizontal, for which the clipHeight spans
				angle = Math.asin(clipHeight / (2 * halfDiagonal)); // in radians

				// Revert the text angle to support top-down y axis
				double radians = -textAngle / 180 * Math.PI;

				double x = (halfDiagonal * Math.cos(angle)) - (halfDiagonal * Math.cos(angle + radians));
				double y = (halfDiagonal * Math.sin(angle + radians)) - (halfDiagonal * Math.sin(angle));
				float cos = (float)Math.cos(radians);
				float sin = (float)Math.sin(radians);
				double originX = renderX + negOffsetX;
				double originY = pageHeight - renderY + negOffsetY;

				//Render the CTM for rotation
				sbCTM = new StringBuffer();
				sbCTM.append(PdfWriter.formatNumber(cos) + " " + PdfWriter.formatNumber(-sin) + " " + PdfWriter.formatNumber(sin) + " " +
					PdfWriter.formatNumber(cos) + " " +
					PdfWriter.formatNumber(x + originX + (-originX * cos + originY * -sin)) + " " +
					PdfWriter.formatNumber(y + originY + (-originX * -sin - originY * cos)) + " ");

				sbString.append(sbCTM + "" + " ");
				// reset text angle
				formatter.setAngle(0.0);
			}
		}

		// write text
		double textPosY = currentPosY + (float)font.getDescent() / font.getUnitsPerEm() * font.getSize();
		sbString.append(PdfWriter.formatNumber(font.getHeight()) + " " + "" + " ");

		sbString.append(PdfWriter.formatNumber(currentPosX) + " " + PdfWriter.formatNumber(textPosY) + " " + "" + " ");

		if (cursor) {
			sbString.append(PdfWriter.formatNumber(scaleXPerc) + " " + "" + " ");
		}

		if (font.getEncoding() == 1) {
			if (justifyWidth == 0) {
				sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(0)), "UTF-8")) +
						" " + "" + " ");
			} else {
				String displayLine;
				double justifyWidthInTextSpace = 0;
				if (justifyWidth > 0) {				
					justifyWidthInTextSpace = -(justifyWidth * 1000 / font.getSize());
				} else {
					justifyWidthInTextSpace = Math.abs(justifyWidth * 1000 / font.getSize());
				}
				
				if ((displayLine = (String)stringLines.get(0)) != null && displayLine.indexOf((int)' ') != -1) {
					String[] words = displayLine.split(LoggerFactory.h(""));
					sbString.append("");
					for (int x = 0; x < words.length; x++) {
						String w = words[x] + ((x + 1 < words.length) ? HuffmanTable.h("") : "");
						byte[] glyphList = font.updateGlyphList(w);
						String sword = PdfString.toHexString(new String(glyphList, "UTF-8"));
						sbString.append(sword);
						if (x + 1 < words.length) {
							sbString.append(PdfWriter.formatNumber(justifyWidthInTextSpace) + " ");
						}
					}
					sbString.append(LoggerFactory.h(""));
				} else {
					sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(0)), "UTF-8")) +
							" " + "" + " ");
				}
			}
		} else {
			sbString.append(PdfString.toLiteral(PdfString.escape(new String(font.updateGlyphList((String)stringLines.get(0)), 0))) +
					" " + "" + " ");
		}

		isLastItemShape = false;
		if ((alignment == 2) ||
				(alignment == 4)) {
			currentX = ((double)renderX + (double)offset) + startPos;
		} else {
			currentX = (double)renderX + (double)offset;
		}
		currentY = (double)renderY;

		if (formatter.isWrap()) {
			for (int x = 1; x < numLines; x++) {
				double widthrow = font.getWidth((String)stringLines.get(x), 1, true);

				if ((alignment == 2) ||
						(alignment == 4) ||
						(alignment == 8)) {
					startPos = (PdfMeasurement.convertToPdfUnit(unit, rect.width) - widthrow);
					if (alignment == 4) {
						startPos = startPos / 2;
					}
				}

				if (alignment == 2) {
					sbString.append((PdfWriter.formatNumber((renderX - currentX) + startPos +
							offset) + " " + PdfWriter.formatNumber(currentY - renderY) + " " + "" + " "));

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = renderX + startPos + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
						sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy)
						+ HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
					}
					offset = 0;

				} else if (alignment == 4) {
					sbString.append(PdfWriter.formatNumber((renderX - currentX) + startPos +
							(offset / 2)) + " " +
							PdfWriter.formatNumber(currentY - renderY) + " " + "" + " ");

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = renderX + startPos + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
						sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy)
						+ LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
						offset = 0;
					}

				} else if (alignment == 8) {
					if ((x == numLines - 1) && !formatter.isJustifyLastLine()) {
						justifyWidth = 0;
						sbString.append(LoggerFactory.h(""));
					} else {
						if (countWords((String)stringLines.get(x)) > 1) {
							justifyWidth = startPos / (countWords((String)stringLines.get(x)) - 1);
							sbString.append(PdfWriter.formatNumber(justifyWidth) + " " + "" + " ");
						} else {
							justifyWidth = 0;
							sbString.append(HuffmanTable.h(""));
						}
					}

					sbString.append(PdfWriter.formatNumber(renderX - currentX) + " " + PdfWriter.formatNumber(currentY - renderY) + " "
					 + "" + " ");

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = currentX - offset + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
						if ((x == numLines - 1) && !formatter.isJustifyLastLine()) {
							sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy + negOffsetY)
							 + HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
						} else {
							sbDrawings.append(PdfWriter.formatNumber(uline + PdfMeasurement.convertToPdfUnit(unit, rect.width)) + " " + PdfWriter.formatNumber(new_posy)
							 + HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
						}
						offset = 0;
					}
				} else {
					sbString.append(PdfWriter.formatNumber(renderX - currentX) + " " + PdfWriter.formatNumber(currentY - renderY) + " " + "" + " ");

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = currentX - offset + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
						sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy + negOffsetY)
						 + LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
						offset = 0;
					}
				}

				if (x < numLines) {
					sbString.append(LoggerFactory.h(""));
				}

				if (font.getEncoding() == 1) {
					if (justifyWidth == 0) {
						sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(x)), "UTF-8")) +
							" " + "" + " ");
					} else {
						String displayLine;
						double justifyWidthInTextSpace = 0;
						if (justifyWidth > 0) {				
							justifyWidthInTextSpace = -(justifyWidth * 1000 / font.getSize());
						} else {
							justifyWidthInTextSpace = Math.abs(justifyWidth * 1000 / font.getSize());
						}						
						
						if ((displayLine = (String)stringLines.get(x)) != null && displayLine.indexOf((int)' ') != -1) {
							String[] words = displayLine.split(HuffmanTable.h(""));
							sbString.append("");
							for (int y = 0; y < words.length; y++) {
								String w = words[y] + ((y + 1 < words.length) ? LoggerFactory.h("") : "");
								byte[] glyphList = font.updateGlyphList(w);
								String sword = PdfString.toHexString(new String(glyphList, "UTF-8"));
								sbString.append(sword);
								if (y + 1 < words.length) {
									sbString.append(PdfWriter.formatNumber(justifyWidthInTextSpace) + " ");
								}
							}
							sbString.append(HuffmanTable.h(""));
						} else {
							sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(x)), "UTF-8")) +
								" " + "" + " ");
						}
					}
				} else {
					sbString.append(PdfString.toLiteral(PdfString.escape(new String(font.updateGlyphList((String)stringLines.get(x)), 0))) +
					" " + "" + " ");
				}

				if (alignment == 2) {
					currentX = renderX + startPos;
				} else if (alignment == 4) {
					currentX = renderX + startPos + (offset / 2);
				} else {
					currentX = renderX;
				}
				currentY = renderY;
			}
		}

		if (alignment == 8) {
			sbString.append(HuffmanTable.h(""));
		}

		if (moveCursor) {
			numLines = stringLines.size();
			if (alignment == 1) {
				if (formatter.isWrap()) {
					cursorPosY = cursorPosY + ((numLines - 1) * font.getHeight());
					if (numLines > 1) {
						cursorPosX = font.getWidth((String)stringLines.get((numLines - 1)), 1, true);
					} else {
						cursorPosX = cursorPosX +
						font.getWidth((String)stringLines.get((numLines - 1)), 1, true);
					}
				} else {
					cursorPosX = cursorPosX + font.getWidth((String)stringLines.get(0), 1, true);
					if (cursorPosX >= pageWidth) {
						cursorPosX = 0;
						cursorPosY = cursorPosY + font.getHeight();
					}
				}
			} else {
				if (formatter.isWrap()) {
					cursorPosY = cursorPosY + (numLines * font.getHeight());
				} else {
					cursorPosY = cursorPosY + font.getHeight();
				}
				cursorPosX = PdfMeasurement.convertToPdfUnit(unit, rect.x);
			}
		}

		sbString.append(LoggerFactory.h(""));

		if (sbCTM != null) {
			sbString.append(sbCTM + "" + " " + sbDrawings);
		} else {
			sbString.append(sbDrawings);
		}
		sbString.append(HuffmanTable.h(""));

		// write text to the content stream
		contentStream.write(PdfString.toBytes(sbString.toString()));

		String styledFontName = fontRes.substring(1, fontRes.length() - 1);
		if (fontDict.getValueAsFont(new PdfName(styledFontName)) == null) {
			PdfName name = new PdfName(styledFontName);
			fontDict.getMap().put(name, font);
			fontIndRefDict.getMap().put(name, name);
		} else {
			PdfFont storedFont = (PdfFont)fontDict.getMap().get(new PdfName(styledFontName));
			if (font.getEncoding() == storedFont.getEncoding()) {
				storedFont.updateGlyphList(text);
			}
		}

		// update glyph set
		if (encodeAllChars && (font.getType() != 1)) {
			char[] s = new char[256 - 32];
			for (int i = 32, count = 0; i < 256; i++, count++) {
				s[count] = (char)i;
			}
			font.updateGlyphList(new String(s));
		} else {
			font.updateGlyphList(text);
		}
	}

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
        rect = computeRotatedRect(countH, countV, hRectW, hRectH);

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
        appendDefault(result);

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
                    while (ensureFont(target)) {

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
    protected PageGeometry(){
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
