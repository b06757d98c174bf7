package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PageGeometry extends PageNode implements Usable, Cloneable {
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

	protected PdfByteOutputStream contentStream;
	protected HashMap rResources;
	protected HashMap rGraphicStates;
	protected int rotation;
	protected ArrayList rAnnotList;
	//to store references to annots imported from other pages
	protected ArrayList importedAnnotList; 

	// Page dictionary entries kept from the read page
	HashMap resourceMap;
	// Keys that are not kept in resourceMap when a page is read
	static HashMap knownKeys;

	// Stores references to the (read) page's content streams
	protected ArrayList rContentList;
	// Content streams added to the page
	protected ArrayList contentList;
	
	PdfArray mediaBox;
	PdfArray pageArray;
	protected int underlayStreamCount;
	protected PdfFont font;

	private boolean initialized;
	private boolean clipped;
	protected int measurementUnit;
	private PdfStream pageStream;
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
		Iterator i = resourceHashMap.keySet().iterator();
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
}
