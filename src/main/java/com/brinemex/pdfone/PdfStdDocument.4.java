package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.Deflater;

class PdfStdDocument implements Usable, Serializable {

	protected List actionList;

	protected List additionalList;

	protected int compressionLevel;

	protected int currentPage;
		
	protected PdfFont defaultFont;

	protected PdfDict addnDict;

	protected HashMap baseFontNamesMap;

	protected PdfPen pen;

	protected PdfArray procSet;

	protected HashMap fontMap;

	protected HashMap xObjMap;

	protected Hashtable objMaps;

	private boolean printAfterSave;

	private boolean actionsMerged;
	private boolean additionalActionsMerged;

	protected long bytesWritten;

	protected boolean isWritten;

	protected String version;

	protected List newOpenActionList;

	protected int objectRun;

	protected AcroFormHolder catalog;

	protected XrefTable crossRefTable;

	protected ArrayList pageIndRefNos;

	protected Hashtable namedDestinations;

	protected BookmarkTree bookmarkTree;

	protected ObjectStream outlineStream;

	protected ObjectStream fontStream;

	public void drawImage(String path, double positionX, double positionY,
			double rotationAngle) throws IOException, PdfException
	{
		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}
		drawImage(path, positionX, positionY, rotationAngle,
				Integer.toString(currentPage));
	}
	protected PdfPageCounter pageTree;

	protected boolean isBookmarksRead;

	protected boolean isNamesTreeRead;

	protected int pageModeValue;
	protected int pageLayoutValue;

	protected PdfReader reader;

	protected boolean isOwner;

	protected int measurementUnit;

	protected boolean encryptDocument;

	private boolean dirty;

	protected ArrayList docsToDispose;

	protected PdfBrush brush;

	private boolean closed;

	private static final String producerName = "Example Document Library (for Java) v5.0.0";

	protected PdfWriter writer;

	protected int mode;

	private boolean encrypted;

	private boolean creationDateSet;

	private String creatorName;

	protected PdfEncryption encrypto;

	boolean compressStreams;

	// handlers
	protected PdfPageReadHandler onPageReadHandler;

	protected PdfBookmarkMergeHandler pbmh;

	private PdfFormFieldRenameHandler formFieldRenameHandler;

	PdfAutoPageCreationHandler autoPageCreationHandler;

	private PdfEmailHandler emailHandler;

	volatile boolean running;
	
	private void addToDisposeList(PdfDocument inputPdf) {
		if(docsToDispose == null)
			docsToDispose = new ArrayList();
		docsToDispose.add(inputPdf);
	}

	public void drawImage(String path, double positionX, double positionY,
			double imageWidth, double imageHeight) throws IOException,
		PdfException
	{
		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}
		drawImage(path, positionX, positionY, imageWidth, imageHeight, 
			Integer.toString(currentPage));
	}

	public void writeText(String text, PdfRect location, int alignment) 
			throws PdfException, IOException 
	{
		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}
		writeText(text, location, alignment, Integer.toString(currentPage));		
	}

	protected PdfPage getNewPdfPage(PdfPage pgNew) throws PdfException
	{
		PdfPage newPdfPage;

		if(autoPageCreationHandler != null)
		{
			double[] info = autoPageCreationHandler.onAutoPageCreation(
					(PdfDocument)this, currentPage + 1);

			if(info == null)
				newPdfPage = new PdfPage(pgNew.pageWidth, pgNew.pageHeight,
						pgNew.pageHeaderHeight, pgNew.pageFooterHeight,
						pgNew.pageLeftMargin, pgNew.pageTopMargin,
						pgNew.pageRightMargin, pgNew.pageBottomMargin, 1);
			else
			{
				if(info.length != 10)
					throw new PdfException(PdfMessages.getString(
							PdfGraphicsState.decodeString("")));
				int id = (int)info[0];

				// 8 selects a custom page size given by width and height
				if(id == 8)
				{
					if(info[1] <= 0 || info[2] <= 0)
						throw new PdfException(PdfMessages.getString(
								PdfFileAttachment.decodeXorString("")));
					newPdfPage = new PdfPage(info[1], info[2], info[3], 
							info[4], info[5], info[6], info[7], info[8], 
							(int)info[9]);
				}
				else
					newPdfPage = new PdfPage(id, info[3], info[4], info[5], 
							info[6], info[7], info[8], (int)info[9]);
			}
		}
		else
			newPdfPage = new PdfPage(pgNew.pageWidth, pgNew.pageHeight,
					pgNew.pageHeaderHeight, pgNew.pageFooterHeight,
					pgNew.pageLeftMargin, pgNew.pageTopMargin,
					pgNew.pageRightMargin, pgNew.pageBottomMargin, 1);

		return newPdfPage;
	}

	protected void setCatalog() throws IOException, PdfException
	{
		if(catalog == null)
		{
			catalog = new AcroFormHolder(new PdfDict(new HashMap()));
		}

		Map docMap = catalog.catalogDict.getMap();
		docMap.put(new PdfName("Type"), new PdfName("Catalog"));

		if(pageTree!=null)
		{
			docMap.put(new PdfName("Pages"), new PdfIndirectReference(
				pageTree.getRootNode().getDict().getObjectNumber(), 0));
		}

		if(!actionsMerged
				&& catalog.catalogDict.dictMap.containsKey(new PdfName("OpenAction"))
				&& this.actionList!=null)
		{
			PdfObject obj = (PdfObject)catalog.catalogDict.dictMap
					.get(new PdfName("OpenAction"));
			if(obj instanceof PdfIndirectReference)
			{
				actionList.addAll(buildActionList(this));
			}
			else if(obj instanceof PdfArray)
			{
				PdfArray arr = (PdfArray) obj;

				PdfDict actionDict = new PdfDict(new HashMap());
				actionDict.dictMap.put(new PdfName("Type"), new PdfName("Action"));
				actionDict.dictMap.put(new PdfName(""), new PdfName(""));
				actionDict.dictMap.put(new PdfName(""), new PdfArray(arr.getList()));
				updateIndirectRefs(null, actionDict, true);
				actionList.add(actionDict);
			}
		}

		if(newOpenActionList != null)
		{
			if(actionList == null)
				actionList = new ArrayList();

			PdfDict actionDict = null;
			for(int i=0, len=newOpenActionList.size(); i<len; i++)
			{
				PdfGotoAction action;
				Object actnObj = newOpenActionList.get(i);
				if(actnObj instanceof PdfGotoAction)
				{
					action = (PdfGotoAction)actnObj;
					PdfPage pg = pageTree.getPage(action.getPageNo());
					int pageObjNo = pg.getDict().getObjectNumber();
					PdfArray array;
					action.prepareActionDict();

					array = (PdfArray)action.actionDict.getValue(new PdfName(""));
					List arrList = action.transformArray(array.getList(), pg);
					arrList.add(0, new PdfIndirectReference(pageObjNo, 0));
					action.actionDict.setValue(new PdfName(""), new PdfArray(
							arrList));
					actionDict = action.actionDict;
				}
				actionList.add(actionDict);
			}
		}

		//write actions (as Indirect references)
		if(actionList!=null)
		{
			for(int i=actionList.size()-1; i>=0; i--)
			{
				PdfDict actionDict = (PdfDict)actionList.get(i);
				if(i != actionList.size()-1)//has next
				{
					actionDict.getMap().put(new PdfName("Next"),
							new PdfIndirectReference(objectRun - 1, 0));
				}
				actionDict.setObjectNumber(objectRun++);
			}
			docMap.put(new PdfName("OpenAction"), new PdfIndirectReference(
					objectRun - 1, 0));
			catalog.objectMap.remove(new PdfName("OpenAction"));
		}

		if(!additionalActionsMerged
				&& catalog.catalogDict.dictMap.containsKey(new PdfName("AA"))
				&& addnDict!=null)
		{

			PdfDict exCatAAction = (PdfDict)(reader.resolveObject((PdfObject)catalog
					.catalogDict.getMap().get(new PdfName("AA"))));
			mergeDictEntries(exCatAAction, addnDict);
		}

		if(addnDict!=null)
		{
			docMap.put(new PdfName("AA"), new PdfIndirectReference(
					addnDict.getObjectNumber(), 0));
			catalog.objectMap.remove(new PdfName("AA"));
		}
		if(bookmarkTree != null)
			docMap.put(new PdfName("Outlines"), 
				new PdfIndirectReference(bookmarkTree.getOutlinesNode()
						.getDict().getObjectNumber(), 0));

		catalog.updateReferences(this);

		PdfDict catalogDict = new PdfDict(docMap);
		catalogDict.setObjectNumber(objectRun++);
		catalog = new AcroFormHolder(catalogDict);
	}

	public void drawImage(PdfImage img, double offsetX, double offsetY,
			double width, double height, boolean keepAspectRatio, String pageRange)
					throws IOException, PdfException
	{
		drawImage(img, offsetX, offsetY, width, height, pageRange, img.rotation,
				keepAspectRatio);
	}

	protected void resetOnClose() throws IOException, PdfException
	{
		writer = null;
		reader = null;
		//re-init
		mode					=	1;
		objMaps					= new Hashtable();
		bytesWritten			= 0L;
		isWritten				= false;

		objectRun = 1;
		catalog					= null;

		crossRefTable			= null;
		procSet					= null;
		fontMap 				= null;
		xObjMap 				= null;
		pageTree				= null;
		pageIndRefNos = new ArrayList();

		bookmarkTree			= null;
		isBookmarksRead			= false;
		isNamesTreeRead			= false;
		actionList				= null;
		newOpenActionList		= null;
		additionalList			= null;
		namedDestinations		= null;
		outlineStream			= null;
		fontStream				= null;
		pageModeValue			= 0;
		pageLayoutValue			= 1;
		dirty					= false;
		printAfterSave			= false;

		encryptDocument			= false;
		encrypted				= false;
		encrypto=null;

		//measurement parameters resetting
		measurementUnit			= 1;

		compressionLevel		= Deflater.BEST_COMPRESSION;
		version					= "1.5";
		creationDateSet			= false;

		closed 					= false;
		setAutoPaginate(true);
		currentPage				= 1;

		isOwner					= true;

		defaultFont				= PdfFont.create("Arial", 10, 0);
		if(baseFontNamesMap!=null)
		{
			Iterator it = baseFontNamesMap.keySet().iterator();
			while(it.hasNext())
			{
				Object obj = it.next();
				if( obj instanceof PdfFont)
					((PdfFont)obj).dispose();
			}
			baseFontNamesMap.clear();
			baseFontNamesMap = null;
		}
	}

	public void setOnPageReadHandler(PdfPageReadHandler pageReadHandler)
	{
		onPageReadHandler = pageReadHandler;
	}

	private void ensureBookmarkTree() throws IOException, PdfException {
		loadBookmarks();
		if(bookmarkTree == null)
			bookmarkTree = new BookmarkTree(this);
	}

	public void drawImage(String fileName, PdfPoint position,
			double boundingWidth, double boundingHeight, double rotationAngle)
			throws IOException, PdfException
	{
		if(pageTree==null)
		{
			addPage(getNewPdfPage());
		}

		drawImage(fileName, position.x, position.y, boundingWidth,
				boundingHeight, rotationAngle, Integer.toString(currentPage));
	}
	public synchronized long save(File fileOut) throws IOException, PdfException
	{
		if(reader!=null)
		{
			reader.setOutFile(fileOut);
		}
		else
		{
			writer = PdfWriter.fileWriter(fileOut);
		}

		return writeDocument();
	}

	public synchronized void drawArc(PdfRect rect, double startAngle, double arcAngle,
			String pageRange) throws IOException, PdfException
	{
		PdfPen prevPen = null;
		PdfBrush prevBrush = null;

		if(pageTree == null)
		{
			addPage(getNewPdfPage());
		}

		Vector pagesList = getPages(pageRange);
		if((pagesList==null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));

		Iterator iter = pagesList.iterator();

		while(iter.hasNext()){
			int pageIndex = (Integer)(iter.next());

			PdfPage pg = pageTree.getPage(pageIndex);
			int pgCanvasMU = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;

			prevPen = pg.pen;
			pg.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();

			prevBrush = pg.brush;
			pg.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();

			pg.drawArc(new PdfRect(rect.x, rect.y, rect.width, rect.height),
					startAngle, arcAngle);
			
			pg.measurementUnit = pgCanvasMU;

			pg.brush = prevBrush;
			pg.pen = prevPen;
		}
	}

	public void drawImage(PdfImage img, double offsetX, double offsetY,
			double width, double height, double imgRotationAngle, String pageRange)
			throws IOException, PdfException
	{
		int prevMatrixVal = 2|32;
		drawImage(img, offsetX, offsetY, width, height, imgRotationAngle, pageRange,
				prevMatrixVal);
	}

	public void writeText(String text, PdfFont font, PdfPoint location, boolean wrap)
			throws IOException, PdfException
	{
		if(pageTree==null)
		{
			addPage(getNewPdfPage());
		}

		writeText(text, font, location.x, location.y, wrap, 
				Integer.toString(currentPage));
	}

	private void markPagesWithColors() throws IOException, PdfException {	
		Vector pagesList = getPages(PdfFileAttachment.decodeXorString(""));
		if(pagesList  == null){
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));
		}
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		float[] colorComponents = {0.0f, 0.0f, 0.0f, 1.0f};		
		Color invisibleColor = new Color(cs, colorComponents, 1.0f);

		PdfFont fontRed = PdfFont.create("Arial", 2 , 35, 0);
		fontRed.setColor(Color.RED);

		PdfFont fontBlue = PdfFont.create("Arial", 2 , 22, 0);
		fontBlue.setColor(Color.BLUE);		

		Iterator it = pagesList.iterator();		
		while(it.hasNext()){
			PageGeometry pg = getPage((Integer)it.next());

			Color penColor = null;
			Color brushColor = null;

			if(pg.pen != null && pg.pen.strokeColor != null) {
				penColor =	pg.pen.strokeColor;
				pg.setPenColor(invisibleColor);
			}

			if(pg.brush != null && pg.brush.fillColor != null) {
				brushColor = pg.brush.fillColor;
				pg.setBrushColor(invisibleColor);
			}

			addTrialWatermark(pg, fontRed, fontBlue);

			if(penColor != null)
				pg.setPenColor(penColor);
			if(brushColor != null)
				pg.setBrushColor(brushColor);						  
		}		
	}
	public void setCropBox(PdfRect crop, String pageRange)
			throws PdfException, IOException
	{
		if(crop==null)
		{
			throw new PdfException(PdfMessages.getString(
					PdfFileAttachment.decodeXorString("")));
		}

		Vector pagesList = getPages(pageRange);
		if((pagesList == null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));

		Iterator it = pagesList.iterator();

		while(it.hasNext())
		{
			getPage((Integer)it.next()).setCropBox(crop);
		}
	}
	public synchronized PdfBookmark addBookmark(String name, PdfBookmark parent,
			int pageNo) throws PdfException, IOException
	{
		if(pageTree == null || pageNo > pageTree.getPageCount() || pageNo<=0)
			return null;
		if(bookmarkTree == null)
			ensureBookmarkTree();

		if(parent == null)
			parent = (PdfBookmark)bookmarkTree.root;

		PdfBookmark bm= new PdfBookmark(name, pageNo);

		ArrayList pInfoList = new ArrayList();
		pInfoList.add(new PdfName(""));

		HashMap docMap;
		docMap = new HashMap();

		docMap.put(new PdfName("Type"), new PdfName("Action"));
		docMap.put(new PdfName(""), new PdfName(""));
		docMap.put(new PdfName(""), new PdfArray(pInfoList));

		PdfDict action = new PdfDict(docMap);
		bm.addToActionList(action);

		parent.addChild(bm);

		return bm;
	}

	public synchronized void addWatermarkText(String text, PdfFont font,
			int watermarkingStyle, boolean isAffectedByMuGs, double angle,
			boolean isBehindPageContent, String pageRange)
			throws IOException, PdfException
	{
		Vector pagesList = getPages(pageRange);
		if((pagesList==null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString
					(PdfFileAttachment.decodeXorString("")));

		Iterator it = pagesList.iterator();
		while(it.hasNext()){
			PageGeometry pdfPage = getPage((Integer)it.next());
			int pgCanvasMU = pdfPage.measurementUnit;
			pdfPage.measurementUnit = measurementUnit;

			PdfPen prevPen = pdfPage.pen;
			PdfBrush prevBrush = pdfPage.brush;

			pdfPage.pen = pen;
			pdfPage.brush = brush;

			pdfPage.addWatermarkText(text, font, watermarkingStyle, angle, 
				isBehindPageContent);

			pdfPage.measurementUnit = pgCanvasMU;

			pdfPage.pen = prevPen;
			pdfPage.brush = prevBrush;
		}
	}

	public void writeText(String text, PdfRect textBoxLocation, String pageRange)
			throws PdfException, IOException
	{
		Vector pagesList = getPages(pageRange);
		if((pagesList==null) || (pagesList.isEmpty()))
			throw new PdfException(PdfMessages.getString(
					PdfGraphicsState.decodeString("")));

		final int sz = pagesList.size();
		final int[] pagesArray = new int[sz];

		Iterator it = pagesList.iterator();
		int i = 0;
		while(it.hasNext())
			pagesArray[i++] = (Integer)it.next();

		PdfPen prevPen = null;
		PdfBrush prevBrush = null;
		double origTopPoint = textBoxLocation.y;

		for(i=0; i<sz; i++)
		{
			int pageIndex = pagesArray[i], writeFromPage = pageIndex;

			PdfPage pg = pageTree.getPage(pageIndex);
			PdfFont font;

			//if no default font, set to Arial-10
			font = defaultFont;
			if(font == null)
			{
				defaultFont = font = PdfFont.create("Arial", 10, 0);
			}

			//to check after widow/orphan+line/page break
			textBoxLocation.y = origTopPoint;
			if(textBoxLocation.y+PdfMeasurement.convertToMeasurementUnit(
					measurementUnit, font.getHeight()) >= 
					PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
					(pg.pageHeight - (pg.pageTopMargin + 
					pg.pageCropTop + pg.pageHeaderHeight + 
					pg.pageBottomMargin + pg.pageFooterHeight + 
					pg.pageCropBottom))))
			{
				//so +1; and give shift it the rest of the pages
				for(int j=i; j<pagesArray.length; j++)
					pagesArray[j]++;

				pg = getNewPdfPage(pg);
				textBoxLocation.y = 0;
				pageTree.insert(writeFromPage+1, pg);
				currentPage = ++writeFromPage;
			}

			PdfRect textArea = new PdfRect(textBoxLocation.x, textBoxLocation.y,
					textBoxLocation.width, textBoxLocation.height);
			textArea = pg.updatePageSettings(textArea, measurementUnit, true);

			PdfTextFormatter tf = (PdfTextFormatter)pg.getTextFormatter().clone();

			prevPen = pg.pen;
			pg.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();

			prevBrush = pg.brush;
			pg.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();

			//Implementing autopagination
			if(isAutoPaginate())
			{
				String retVal = text;
				int pageCount=1;

				while(retVal!="")
				{
					boolean updatePage = true;
					pg.writeText(retVal, textArea, font, tf, measurementUnit, 
							updatePage);
					retVal = pg.wrapText(retVal, textArea, 
							tf.getFirstLinePosition(), font, measurementUnit);
					if(updatePage)
						tf.setFirstLinePosition(0);
					updatePage = false;
					if(retVal != "")
					{
						for(int j=i; j<pagesArray.length; j++)
							pagesArray[j]++;
						pageCount++;
						pg = getNewPdfPage(pg);
						pageTree.insert(writeFromPage+1, pg);
						currentPage = ++writeFromPage;
					}
				}
			}
			else
				pg.writeText(text, textArea, font, tf, measurementUnit, true);
			pg.brush = prevBrush;
			pg.pen = prevPen;
		}
	}
	private void mergeDictEntries(PdfDict docDict, PdfDict addnDict) 
			throws IOException, PdfException 
	{
		Map docMap, addnMap;
		docMap = docDict.getMap();
		addnMap = addnDict.getMap();
		Iterator it = docMap.keySet().iterator();
		while(it.hasNext())
		{
			PdfName name = (PdfName)it.next();
			PdfDict dict = (PdfDict)docMap.get(name);
			if(!addnMap.containsKey(name))
				addnMap.put(name, dict);
		}
	}
	public void setOnBookmarkMerge(
			PdfBookmarkMergeHandler bookmarkMergeHandler) 
	{
		pbmh = bookmarkMergeHandler;
	}

	public synchronized void appendPagesFrom(PdfDocument sourcePdf, String pageRange) 
			throws IOException, PdfException
	{
		if (mode == 1)
		{
			if(pageTree == null)
			{
				pageTree = new PdfPageCounter(this);
			}
		}
		insertPagesFrom(sourcePdf, pageRange, pageTree.getPageCount());
	}
	protected void prepareForDigitalSigning()
	{}
}
