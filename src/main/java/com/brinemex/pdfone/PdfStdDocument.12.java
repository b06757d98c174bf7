package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

	protected int measurementUnit, mode, pageLayoutValue, objectRun;
	protected int mergeFlags = 0;
	
	private static final String producerName = "Brinemex PDFOne (for Java) v5.0.0";
	
	protected int currentPage;
	protected PageTree pageTree;
	protected PdfPen pen;
	protected PdfBrush brush;
	protected PdfDict infoDict;
	boolean compressStreams;
	protected PdfFont defaultFont; 
	protected PdfReader reader;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	
	private boolean closed, creationDateSet;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	private PdfEmailHandler emailHandler;

	public synchronized void setPenDashPhase(double phase) {
		if (this.pen == null)
			this.pen = new PdfPen();
		this.pen.dashPhase = phase;
	}
	
	public synchronized int getPageLayout() {
		return this.pageLayoutValue;
	}

	protected Vector getPageObjects(String pageRange) throws PdfException{
		PdfPage pageObject = null;
		Vector pages = getPages(pageRange);
		Vector newPages = new Vector();

		for (Iterator i = pages.iterator(); i.hasNext();) {
			int pageNum = (Integer) i.next();
			pageObject = pageTree.getPageWithoutPageRead(pageNum);
			newPages.add(pageObject);
		}
		if (newPages.size() != 0)
			return newPages;
		else
			return null;
	}

	public void writeText(String str, PdfFont f, double x, double y,
			double rotation, String pageRange) throws IOException, PdfException {
		int positionOfRotation = 34;
		writeText(str, f, x, y, rotation, pageRange, positionOfRotation);
	}

	public void writeText(String str, PdfRect rectangle, double rotation,
			double firstLinePosition) throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.writeText(str, rectangle, rotation, firstLinePosition,
				Integer.toString(currentPage));
	}

	public synchronized void merge(List docList, int mergeOptions) throws IOException, PdfException{		
		if ((mergeOptions >= 1 && mergeOptions <= 31)) {
			this.mergeFlags = mergeOptions;
			merge(docList);
		}
		else
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString(""))
					+ 31);
	}
	
	public String getSubject(){
		Object obj;
		return ((obj = infoDict.getMap().get(new PdfName("Subject"))) == null ? 
				"" :
				( (obj instanceof PdfTextString) ? ((PdfTextString)obj).getString() : ((PdfString)obj).getString()));
	}

	public void writeText(String str, PdfFont f, int alignment,
			boolean wrap, String pageRange)
			throws PdfException, IOException {
		PdfRect textRect;
		int pageNum = 1;
		double cursorPosX = 0.0;
		double cursorPosY = 0.0;
		double origPos;
		Vector pages;
		Iterator i;

		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			if (f == null)
				throw new PdfException(
						PdfMessages.getString(PdfFileAttachment.decodeString("")));
			int[] innerPageNumbers = new int[pages.size()];
			int k = 0;
			
			for (i=pages.iterator(); i.hasNext();) 
				innerPageNumbers[k++] = (Integer)i.next();
			
			int j = 0;

			PdfPen origPen = null;
			PdfBrush origBrush = null;
			
			for (; j < innerPageNumbers.length; j++) {
				pageNum = innerPageNumbers[j] ;
				PdfPage page = pageTree.getPage(pageNum);
				
				cursorPosY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosY); 
				cursorPosX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosX);
				
				PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone(); 
				double adjustedFont = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, f.getHeight());
				
				while(true){
					double maxPageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
					if (cursorPosY+adjustedFont>= maxPageHeight) {
						// a new page is inserted, so the remaining target pages move back by one
						for (int k2 = j; k2 < innerPageNumbers.length; k2++) {
							innerPageNumbers[k2]++;
						}
						page = getNewPdfPage(page);
						cursorPosY = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosY);
						cursorPosX = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosX);
						pageTree.insert(pageNum + 1, page);
						currentPage = ++pageNum;
						formatter.setFirstLinePosition(cursorPosX);
					} else {
						break;
					}
				}
							
				textRect = new PdfRect(0.0, cursorPosY, page.pageWidth,
						page.pageHeight);
				textRect = page.updatePageSettings(textRect,
						this.measurementUnit, false);
				formatter.setFirstLinePosition(cursorPosX);
				formatter.setWrap(wrap);
				formatter.setAlignment(alignment);
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();
				
				if (isAutoPaginate()) {
					String paragraph = str;
					boolean firstRun = true;
					int iterations = 1;
					while (!(paragraph == "")) {
						page.moveCursor = true;
						page.writeText(paragraph, textRect, f,
								formatter, this.measurementUnit, true);
						page.moveCursor = false;
						origPos = PdfMeasurement.convertToPdfUnit(this.measurementUnit,
								cursorPosX);
						paragraph = page.wrapText(paragraph, textRect, origPos,
								f, this.measurementUnit);
						if (firstRun) {
							textRect = new PdfRect(0.0, 0.0, page.pageWidth,
									page.pageHeight);
							textRect = page.updatePageSettings(textRect, this.measurementUnit, false);
						}
						firstRun = false;
						if (!(paragraph == "")) {
							int k2 = j;
							while (k2 < innerPageNumbers.length) {
								innerPageNumbers[k2] += 1;
								k2++;
							}
							iterations++;
							page = getNewPdfPage(page);
							pageTree.insert(pageNum + 1, page);
							currentPage = ++pageNum;
							cursorPosX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, page.cursorPosX);
							formatter.setFirstLinePosition(0.0);
						}
					}
				} else {
					page.moveCursor = true;
					page.writeText(str, textRect, f, formatter,
							this.measurementUnit, true);
					page.moveCursor = false;
				}
				
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	public synchronized void drawPie(double x, double y, double width,
			double height, double startAngle, double arcAngle, boolean isFill,
			boolean isStroke, String pageRange) throws IOException, PdfException {
		Iterator i;
		Vector pages;
		PdfPen origPen = null;
		PdfBrush origBrush = null;
		
		if (pageTree == null) {
			this.addPage(getNewPdfPage());
		}
		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			for (i=pages.iterator();i.hasNext();) {
				int pageNum = (Integer)i.next();
				PdfPage page = pageTree.getPage(pageNum);
				int savedMeasurementUnit = page.measurementUnit;
				page.measurementUnit = this.measurementUnit;
								
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();
				page.drawPie(x, y, width, height, startAngle, arcAngle, isFill,
						isStroke);
				
				page.measurementUnit = savedMeasurementUnit;
												
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	protected void setDocInfo() {
		Map infoMap;
		if (mode == 1) {
			infoMap = (Map) infoDict.getMap();
			if(!this.creationDateSet)
				infoMap.put(new PdfName("CreationDate"), new PdfString(
							PdfDateUtil.currentDateLiteral()));
			if(!this.closed)
				infoMap.put(new PdfName("ModDate"),
						new PdfString(PdfDateUtil
								.currentDateLiteral()));
			infoMap.put(new PdfName("Producer"),
					new PdfString(producerName));
		}
		else if (mode == 2) {
			infoMap = (Map) infoDict.getMap();
			if(!this.closed)
				infoMap.put(new PdfName("ModDate"),
						new PdfString(PdfDateUtil.currentDateLiteral()));
			infoMap.put(new PdfName("Producer"), new PdfString(producerName));
		}
		
		infoDict.setObjectNumber(objectRun++);
	}

	public void drawImage(String path, double x, double y,
			double rotation, String pageRange) throws IOException,
			PdfException {
		if (path == null || path.equals(""))
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString("")));

		PdfImage image = PdfImage.create(path);
		double width = (double)PdfMeasurement.convertToMeasurementUnit(
				this.measurementUnit, image.width);
		double height = (double)PdfMeasurement.convertToMeasurementUnit(
				this.measurementUnit, image.height);
		this.drawImage(image, x, y, width, height, pageRange, rotation,
				false);
	}

	public void setCropBox(PdfRect rect, int unit,
			String pageRange) throws PdfException, IOException {
		Vector pages;
		
		if (rect == null)
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			for (Iterator i=pages.iterator(); i.hasNext();) {
				int page = (Integer)i.next();
				getPage(page).setCropBox(rect, unit);
			}
		} else
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString("")));

	}

	
	public void writeText(String str, PdfFont f, int alignment,
			String pageRange) throws PdfException, IOException {
		PdfRect textRect;
		int pageNum = 1;
		double cursorPosX = 0.0;
		double cursorPosY = 0.0;
		Vector pages;
		Iterator i;

		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			if (f == null)
				throw new PdfException(
						PdfMessages.getString(PdfFileAttachment.decodeString("")));
			int[] innerPageNumbers = new int[pages.size()];
			int k = 0;
			
			for (i=pages.iterator(); i.hasNext();) 
				innerPageNumbers[k++] = (Integer)i.next();
			
			int j = 0;

			PdfPen origPen = null;
			PdfBrush origBrush = null;
			
			for (; j < innerPageNumbers.length; j++) {
				pageNum = innerPageNumbers[j] ;
				PdfPage page = pageTree.getPage(pageNum);

				cursorPosY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosY);
				cursorPosX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosX);
				
				PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone();
				double adjustedFont = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, f.getHeight());
				
				while(true){
					double maxPageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
					if (cursorPosY+adjustedFont>= maxPageHeight) {
						// a new page is inserted, so the remaining target pages move back by one
						for (int k2 = j; k2 < innerPageNumbers.length; k2++) {
							innerPageNumbers[k2]++;
						}
						page = getNewPdfPage(page);
						cursorPosY = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosY);
						cursorPosX = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosX);
						pageTree.insert(pageNum + 1, page);
						currentPage = ++pageNum;
						formatter.setFirstLinePosition(cursorPosX);
					} else {
						break;
					}
				}
							
				textRect = new PdfRect(0.0, cursorPosY, page.pageWidth,
						page.pageHeight);
				textRect = page.updatePageSettings(textRect,
						this.measurementUnit, false);
				formatter.setFirstLinePosition(cursorPosX);
				formatter.setAlignment(alignment);
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();
				
				if (isAutoPaginate()) {
					boolean firstRun = true;
					int iterations = 1;
					while (!(str == "")) {
						page.moveCursor = true;
						page.writeText(str, textRect, f, formatter,
								this.measurementUnit, true);
						page.moveCursor = false;
						double origPos = PdfMeasurement.convertToPdfUnit(
								this.measurementUnit, cursorPosX);
						str = page.wrapText(str, textRect, origPos, f, this.measurementUnit);
						if (firstRun) {
							textRect = new PdfRect(0.0, 0.0, page.pageWidth,
									page.pageHeight);
							textRect = page.updatePageSettings(textRect, this.measurementUnit, false);
						}
						firstRun = false;
						if (!(str == "")) {
							int k2 = j;
							while (k2 < innerPageNumbers.length) {
								innerPageNumbers[k2] += 1;
								k2++;
							}
							iterations++;
							page = getNewPdfPage(page);
							pageTree.insert(pageNum + 1, page);
							currentPage = ++pageNum;
							cursorPosX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, page.cursorPosX);
							formatter.setFirstLinePosition(0.0);
						}
					}
				} else {
					page.moveCursor = true;
					page.writeText(str, textRect, f, formatter,
							this.measurementUnit, true);
					page.moveCursor = false;
				}
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}

	public void drawImage(String path, double x, double y, double width,
			double height, double rotation, boolean preserveAspectRatio,
			String pageRange, int positionOfRotation) throws IOException, PdfException {
		if (path == null || path.equals(""))
			throw new PdfException(
					PdfMessages.getString(PdfGraphicsState.decodeString("")));
		PdfImage image = PdfImage.create(path);
		this.drawImage(image, x, y, width, height, pageRange, rotation,
				preserveAspectRatio, positionOfRotation);
	}

	public void writeText(String str, int alignment, String pageRange) throws PdfException, IOException {
		PdfFont font;
		PdfPage page;
		int pageNum = 1;
		double cursorPosX = 0.0;
		double cursorPosY = 0.0;
		double origPos;
		Vector pages;
		Iterator i;

		if ((pages = getPages(pageRange)) != null && !pages.isEmpty()) {
			int[] innerPageNumbers = new int[pages.size()];
			int k = 0;
			
			for (i=pages.iterator(); i.hasNext();) 
				innerPageNumbers[k++] = (Integer)i.next();
			
			int j = 0;

			PdfPen origPen = null;
			PdfBrush origBrush = null;
			
			for (; j < innerPageNumbers.length; j++) {
				pageNum = innerPageNumbers[j] ;
				page = pageTree.getPage(pageNum);
				
				font = defaultFont;
				if (font == null) {
					defaultFont = PdfFont.create("Arial", 10, 0);
					font = defaultFont;
				}

				PdfRect textRect;
				cursorPosY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosY);
				cursorPosX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
						page.cursorPosX);
				
				PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone();
				double adjustedFont = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, font.getHeight());
				
				while(true){
					double maxPageHeight = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
					if (cursorPosY+adjustedFont>= maxPageHeight) {
						// a new page is inserted, so the remaining target pages move back by one
						for (int k2 = j; k2 < innerPageNumbers.length; k2++) {
							innerPageNumbers[k2]++;
						}
						page = getNewPdfPage(page);
						cursorPosY = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosY);
						cursorPosX = PdfMeasurement.convertToMeasurementUnit(
								this.measurementUnit, page.cursorPosX);
						pageTree.insert(pageNum + 1, page);
						currentPage = ++pageNum;
						formatter.setFirstLinePosition(cursorPosX);
					} else {
						break;
					}
				}
							
				textRect = new PdfRect(0.0, cursorPosY, page.pageWidth,
						page.pageHeight);
				textRect = page.updatePageSettings(textRect,
						this.measurementUnit, false);
				formatter.setFirstLinePosition(cursorPosX);
				formatter.setAlignment(alignment);
				origPen = page.pen;
				page.pen = (this.pen == null) ? new PdfPen() : (PdfPen)pen.clone();
				origBrush = page.brush;
				page.brush = (this.brush == null) ? new PdfBrush() : (PdfBrush)brush.clone();

				if (isAutoPaginate()) {
					boolean firstRun = true;
					int iterations = 1;
					while (!(str == "")) {
						page.moveCursor = true;
						page.writeText(str, textRect, font, formatter,
								this.measurementUnit, true);
						page.moveCursor = false;
						origPos = PdfMeasurement.convertToPdfUnit(
								this.measurementUnit, cursorPosX);
						str = page.wrapText(str, textRect, origPos, font, this.measurementUnit);
						if (firstRun) {
							textRect = new PdfRect(0.0, 0.0, page.pageWidth,
									page.pageHeight);
							textRect = page.updatePageSettings(textRect, this.measurementUnit, false);
						}
						firstRun = false;
						if (!(str == "")) {
							int k2 = j;
							while (k2 < innerPageNumbers.length) {
								innerPageNumbers[k2] += 1;
								k2++;
							}
							iterations++;
							page = getNewPdfPage(page);
							pageTree.insert(pageNum + 1, page);
							currentPage = ++pageNum;
							cursorPosX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, page.cursorPosX);
							formatter.setFirstLinePosition(0.0);
						}
					}
				} else {
					page.moveCursor = true;
					page.writeText(str, textRect, font, formatter,
							this.measurementUnit, true);
					page.moveCursor = false;
				}
				
				page.brush = origBrush;
				page.pen = origPen;
			}
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
	}
	
	public void drawImage(PdfImage img, PdfPoint pt)
			throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.drawImage(img, pt.x, pt.y, Integer.toString(currentPage));
	}

	public void drawImage(String path, PdfPoint pt,
			double rotation) throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.drawImage(path, pt.x, pt.y, rotation,
				Integer.toString(currentPage));
	}

	public void writeText(String str, PdfFont f, int alignment,
			PdfPoint pt, boolean wrap)
			throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.writeText(str, f, alignment, pt.x, pt.y,
				wrap, Integer.toString(currentPage));
	}

	public void drawImage(String path, double x, double y) throws IOException, PdfException {
		if (this.pageTree == null)
			this.addPage(getNewPdfPage());
		this.drawImage(path, x, y, Integer.toString(currentPage));
	}
	
	public synchronized String getInputFilePath() {
		if (this.isLoaded())
			return this.reader.getInputFilepath();
		return null;
	}

	public void writeText(String str, PdfFont f, PdfRect rectangle, int alignment,
			double rotation, double firstLinePosition, String pageRange)
			throws IOException, PdfException {
		int positionOfRotation = 34;
		writeText(str, f, rectangle, alignment, rotation, firstLinePosition,
				pageRange, positionOfRotation);
	}
	
	public synchronized void insertPagesFrom(String path,
			String pageRange, int insertAfterPage)
			throws IOException, PdfException {
		PdfDocument document = new PdfDocument();
		PdfDocument docu = document;
		docu.load(path);
		addToDisposeList(docu);
		insertPagesFrom(docu, pageRange, insertAfterPage);
		
	}
	
	public void setAutoPageCreationHandler(PdfAutoPageCreationHandler autoPageCreationHandler) {
		this.autoPageCreationHandler = autoPageCreationHandler;
	}
}
