package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

	//-- Protected members --//
	protected PdfReader reader;
	protected int mode;

	protected AcroFormHolder catalog;
	protected PageTree pageTree;
	protected int currentPage;
	
	protected PdfDict infoDict;

	protected int pageLayoutValue;
	protected Hashtable namedDestinations;

	protected PdfPen pen;
	protected PdfBrush brush;
	protected int measurementUnit;

	//Auto page creation handler and default font
	PdfAutoPageCreationHandler autoPageCreationHandler;    
    protected PdfFont defaultFont;
    //--- 

	//Other members
    private int currentY;
	private PdfEmailHandler emailHandler;
    private PdfObjectWriteListener objectWriteListener;
    private String creatorName;
	boolean compressStreams;

    volatile boolean running;

	public void drawImage(PdfImage img, PdfRect rect, double rotation, boolean preserveAspectRatio) throws IOException, PdfException {
	    if(pageTree == null) addPage(getNewPdfPage());
	    drawImage(img, rect.x, rect.y, rect.width, rect.height, Integer.toString(currentPage), rotation, preserveAspectRatio);
    }

	public void writeText(String str, Point pt, int alignment, String pageRange) throws PdfException, IOException{
	    writeText(str, pt.x, pt.y, alignment, pageRange);
    }

	//Helper method to collect action list
    private ArrayList collectOpenActions(PdfStdDocument doc) throws IOException, PdfException{
		Map docCatalog = doc.catalog.catalogDict.getMap();
		ArrayList catalogOpenActionList = new ArrayList();
		PdfName nextActionDictKey = new PdfName("Next");
		PdfObject next = null, openActionVal;

		openActionVal = doc.reader.resolve((PdfObject)docCatalog.get(new PdfName("OpenAction")));
		
		if(openActionVal instanceof PdfDict){
			Map openActionDict = new HashMap(((PdfDict) openActionVal).getMap()); 
			
			while(true){
				next = (PdfObject) openActionDict.remove(nextActionDictKey);
				catalogOpenActionList.add(new PdfDict((HashMap) openActionDict));
				
				if(next == null) break;
				
				openActionDict = new HashMap(((PdfDict) doc.reader.resolve(next)).getMap());
			}
		}
		else
		if(openActionVal instanceof PdfArray){
			PdfArray openDstArray = (PdfArray) openActionVal;
			HashMap actionDictEntries;
			
			actionDictEntries = new HashMap();			
			actionDictEntries.put(new PdfName("Type"), new PdfName("Action"));
			actionDictEntries.put(new PdfName(""), new PdfName(""));
			actionDictEntries.put(new PdfName(""), openDstArray);
			
			PdfDict actionDict = new PdfDict(actionDictEntries);
			updateIndirectRefs(doc, actionDict, true);
			
			catalogOpenActionList.add(actionDict);
		}

		return catalogOpenActionList;
	}

	protected void readBookmarks() throws IOException, PdfException {
		if(mode != 2)
			return;

		PdfName key = new PdfName("Outlines");
		PdfObject pdfObj = catalog.getDict().getValue(key);
		if( pdfObj == null )
			return;
		
		try {
			pdfObj = reader.resolve(pdfObj);
			if(pdfObj instanceof PdfNull) {
				catalog.getDict().entries.put(key, pdfObj);
				return;
			}
			
			pdfObj = ((PdfDict)pdfObj).getValue(new PdfName("First"));
			if(pdfObj == null)
				return;
			pdfObj = reader.resolve(pdfObj);
			buildBookmarkTree((PdfDict)pdfObj, null);
		} catch( ClassCastException cce ) {
			return;
		}
	}
	
	public void writeText(String str, PdfRect rectangle, int alignment, String pageRange) throws PdfException, IOException {

        Vector pageVector = null;
        int[] iArr = null;
        int pageCnt = 0;
        boolean xStr = false;  //For text wrapping
        
        if ((( pageVector = getPages(pageRange)) == null) || pageVector.isEmpty()) {
        	throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        
        iArr = new int [pageCnt = pageVector.size()];
        int i=0;
        for(Iterator iterator = pageVector.iterator(); iterator.hasNext();){
        	iArr[i++] = ((Integer)iterator.next()).intValue();
        }
        
        PdfFont tempFont = null;
        PdfPen tempSavedPen = null;
        PdfBrush tempSavedBrush = null;
        double origY = rectangle.y;
        PdfTextFormatter tempTF = null;
        for (int pageIndex=0; pageIndex<pageCnt; pageIndex++) {
            int pageNo = iArr[pageIndex];
            PdfPage page;
			page = pageTree.getPage(pageNo);
             
            tempFont = defaultFont;
            if( tempFont == null ) {
            	tempFont = defaultFont = PdfFont.create("Arial", 10, 0);
            }
            
            rectangle.y = origY;
            if( rectangle.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, tempFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight+page.pageCropBottom)) ) {
            	for(int k=pageIndex; k<pageCnt; k++ )
            		iArr[k]++;
            	page = getNewPdfPage(page);
            	rectangle.y = 0;
            	pageTree.insert(pageNo+1, page);
            	currentPage = ++pageNo;
            }
            
            PdfRect wrappedRect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            
            wrappedRect = page.updatePageSettings(wrappedRect, measurementUnit, true);
            tempTF = (PdfTextFormatter)page.getTextFormatter().clone();
            tempTF.setAlignment(alignment);
            
            tempSavedPen = page.pen;
            page.pen = pen == null? new PdfPen(): (PdfPen)pen.clone();
            tempSavedBrush = page.brush;
            page.brush = brush == null? new PdfBrush(): (PdfBrush)brush.clone();
            
            if(!isAutoPaginate()){
                
                page.writeText(str, wrappedRect, tempFont, tempTF, measurementUnit, true);

            }else{
                
                String strTemp = str;
                int x = 1;
                for (xStr = true; strTemp != ""; x++) {                	
                	page.writeText(strTemp, wrappedRect, tempFont, tempTF, measurementUnit, true);                    

                	strTemp = page.wrapText(strTemp, wrappedRect, tempTF.getFirstLinePosition(), tempFont, measurementUnit);
                	if(xStr) {
                		tempTF.setFirstLinePosition(0);
                		xStr = false;
                	}

                	if(strTemp!=""){
                		//shift the remaining page numbers
                		for(int k=pageIndex; k<pageCnt; k++ )
                			iArr[k]++;
                		page = getNewPdfPage(page);
                		pageTree.insert(pageNo+1, page);
                		currentPage = ++pageNo;
					}
                }                    
            }
            //Restoring original settings
            page.brush = tempSavedBrush;
            page.pen = tempSavedPen;
        }
    }
	
	public synchronized void drawEllipse(double x1, double y1, double x2, double y2, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {
        PdfPen tempSavedPen = null;
        PdfBrush tempSavedBrush = null;
        
    	Vector iPageTypeVector = null;

        if(pageTree == null) addPage(getNewPdfPage());
        
        if ((( iPageTypeVector = getPages(pageRange)) == null) || iPageTypeVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        
        for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
        	int pageNo = ((Integer)iterator.next()).intValue();
        	
        	PdfPage page = pageTree.getPage(pageNo);

        	int tempMeasurementUnit = page.measurementUnit;
        	page.measurementUnit = measurementUnit;
        	
        	tempSavedPen = page.pen;
        	page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
        	tempSavedBrush = page.brush;
        	page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
        	
        	page.drawEllipse(x1, y1, x2, y2, isFill, isStroke);
        	
        	page.measurementUnit = tempMeasurementUnit;
        	page.brush = tempSavedBrush;
        	page.pen = tempSavedPen;
        }
    }
	
	public String getAuthor() {
		Object str;
		Map infoMap = infoDict.getMap();
		if( (str = infoMap.get( new PdfName("Author") ) ) == null ) {
			return "";
		}
		
		if(str instanceof PdfTextString)
			return ((PdfTextString)str).getString();
		else
			return ((PdfString)str).getString();
	}
	
	public void addWatermarkImage(String path, int position, double angle,
    		boolean underlay, String pageRange) throws IOException, PdfException {
    	
		Vector iPageTypeVector = null;
        int pageNo;

        if (((iPageTypeVector = getPages(pageRange)) == null) || iPageTypeVector.isEmpty()) {
           throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        
        for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
        	pageNo = ((Integer)iterator.next()).intValue();
	        PdfPage page = getPage(pageNo);

	        int tempMeasurementUnit = page.measurementUnit;
	        page.measurementUnit = measurementUnit;
	        
	        page.addWatermarkImage(PdfImage.create(path), position, angle, underlay);
	        
	        page.measurementUnit = tempMeasurementUnit;
        }
    }
    
    protected synchronized void drawImage(PdfImage img, double x, double y, double width, double height, String pageRange, double scaleCoeff, boolean tileFlag, boolean preserveAspectRatio) throws IOException, PdfException {
        Vector iPageTypeVector = null;
        int[] iArr = null;
        PdfPage page;
        int pageCnt = 0, pageNo = 0;

        double yAxis;
        
        img.store();
        img.setRotation(scaleCoeff);
        
        iPageTypeVector = getPages(pageRange);
        
        if(pageTree == null) addPage(getNewPdfPage());
        
        if ((iPageTypeVector == null) || iPageTypeVector.size() == 0) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        } else {
            iArr = new int [pageCnt=iPageTypeVector.size()];
            int i=0;
            for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
            	iArr[i++] = ((Integer)iterator.next()).intValue();
            }
        }

        if (img != null) {
        	
        	img.scaledWidth = (float)width;
        	img.scaledHeight = (float)height;
        	
        	boolean prevAutoPaginate = isAutoPaginate();
        	if(img.rotation != 0)
        		setAutoPaginate(false);
        	
        	for (int pageIndex=0; pageIndex<pageCnt; pageIndex++) {
               pageNo = iArr[pageIndex];

               page = pageTree.getPage(pageNo);
               int savedPageMeasurementUnit = page.measurementUnit;
               page.measurementUnit = measurementUnit;
               
               yAxis = y;
               
               double xAxis;
               xAxis = x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageLeftMargin + page.pageCropLeft);
               
               for(yAxis += PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
                   yAxis > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
            		   yAxis -= page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))
            	   page = new PdfPage( page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, 1);

               PdfRect rect = new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight);
               if (img.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - x) {
                  rect.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - x;
               } else {
                  rect.width = img.scaledWidth;
               }

               rect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight)) - y;
               scaleCoeff = img.scaledHeight;

               if(isAutoPaginate() && !tileFlag) {
                  page.drawImage(img, new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight), new PdfRect(rect.x, rect.y, rect.width, rect.height), measurementUnit);

                  scaleCoeff -= rect.height;
                  rect.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
                  yAxis = rect.y - rect.height;

                  while(scaleCoeff > 0.0D) {
                     page.measurementUnit = savedPageMeasurementUnit;
                     if (pageNo < pageTree.getPageCount()) {
                        ++pageNo;
                        page = pageTree.getPage(pageNo);
                     } else {
                        for (int k=pageIndex; k<pageCnt; k++)
                        	iArr[k]++;
                        page = new PdfPage( page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, 1);
                        pageTree.insert(++pageNo, page);
                     }
                     
                     savedPageMeasurementUnit = page.measurementUnit;
                     page.measurementUnit = measurementUnit;
                     
                     rect.height = scaleCoeff;
                     if(rect.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight)) ) {
                    	 rect.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
                     }

                     page.drawImage(img, new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight), new PdfRect(rect.x, rect.y, rect.width, rect.height), measurementUnit);

                     scaleCoeff -= rect.height;
                     yAxis -= rect.height;
                  }
               } else if( img.rotation != 0)
            	   page.drawImage(img, new PdfRect(xAxis, yAxis, img.scaledWidth, img.scaledHeight), null, measurementUnit);
               else {
                  int tempSavedPageMeasurementUnit = page.measurementUnit;
                  page.measurementUnit = measurementUnit;
                  page.drawImage(img, x, y, tileFlag, preserveAspectRatio);
                  page.measurementUnit = tempSavedPageMeasurementUnit;
               }
               
               page.measurementUnit = savedPageMeasurementUnit;
               
            }
        	
        	currentPage = iArr[iArr.length-1];
        	setAutoPaginate(prevAutoPaginate);
        	img.reStore();
        } else {
        	throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
        }
        
    }
    
    public synchronized void drawBezierCurve(double startX, double startY, double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2, double endX, double endY, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {

        Vector iPageTypeVector = null;
        PdfPen tempSavedPen = null;
        PdfBrush tempSavedBrush = null;

        if(pageTree == null) addPage( getNewPdfPage() );
        
        if ((( iPageTypeVector = getPages(pageRange)) == null) || iPageTypeVector.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }

        int pageNo;
        for(Iterator iterator = iPageTypeVector.iterator(); iterator.hasNext();){
        	pageNo = ((Integer)iterator.next()).intValue();
            PdfPage page = pageTree.getPage(pageNo);

            int tempMeasurementUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;
            
            tempSavedPen = page.pen;
            page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
            tempSavedBrush = page.brush;
            page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
            
            PdfPoint pdfPoint = new PdfPoint(startX, startY);
            pdfPoint = page.updatePageSettings(pdfPoint);
            double xPos = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)pdfPoint.x);
            double yPos = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)pdfPoint.y);

            StringBuffer content = new StringBuffer();
            content.append(page.setPenBrush(isFill, isStroke));
            content.append(PdfWriter.formatNumber(xPos));
            content.append(' ');
            content.append(PdfWriter.formatNumber(page.pageHeight - yPos));

            content.append(PdfFileAttachment.decodeXorString(""));
            content.append(page.drawInternalBezier(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY));

            if(isFill && !isStroke)
               content.append(PdfGraphicsState.decodeString(""));
            else if(!isFill && isStroke)
               content.append(PdfFileAttachment.decodeXorString(""));
            else if(isFill && isStroke)
               content.append(PdfGraphicsState.decodeString(""));

            if(page.contentStream == null) page.contentStream = new PdfByteOutputStream();
            page.contentStream.write(content.toString().getBytes());
            //refreshing currentX and currentY values
            page.currentX = endX;
            page.currentY = endY;

            page.measurementUnit = tempMeasurementUnit;
            page.brush = tempSavedBrush;
            page.pen = tempSavedPen;
        }
    }
    
    /**
     * Specifies the page layout of the document.
     *
     * @param value the page layout value
     */
    public synchronized void setPageLayout(int value) {
     pageLayoutValue = value;
    }
    
    public void drawSquare(double x, double y, double length, String pageRange) throws IOException, PdfException { 
       drawRect(x, y, length, length, false, true, pageRange);
    }
    
    /**
     * Registers a listener for PDF object writes.
     *
     * @param pdfObjectWriteListener A PdfObjectWriteListener instance.
     * @param writeProgressNotifyRate The value stored along with the listener.
     */
    public void setPdfObjectWriteListener(PdfObjectWriteListener pdfObjectWriteListener, int writeProgressNotifyRate) {
       this.objectWriteListener = pdfObjectWriteListener;
       this.currentY = writeProgressNotifyRate;
    }

	// Overloaded convenience functions
	public void writeText(String str, PdfPoint pt, boolean wrap, String pageRange) throws PdfException, IOException {
		if(pageTree == null) addPage( getNewPdfPage() );
		writeText(str, pt.x, pt.y, wrap, pageRange);
	}
	
	protected void processNamesTreeNode(PdfObject obj, boolean isKids) throws IOException, PdfException{
		if(!(obj instanceof PdfArray))
			throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));

		PdfObject key, value;
		ArrayList namesArray = (ArrayList)((PdfArray)obj).getList();
		
		try{
			if(isKids){
				for(Iterator iter = namesArray.iterator(); iter.hasNext(); ){
					PdfDict node = (PdfDict)reader.resolve((PdfObject)iter.next());

					value = node.getValue(new PdfName("Kids"));
					if(value != null)
						processNamesTreeNode(reader.resolve(value), true);
					
					value = node.getValue(new PdfName("Names"));
					if(value != null)
						processNamesTreeNode(reader.resolve(value), false);
				} 
			}else{
				for(Iterator iter = namesArray.iterator(); iter.hasNext(); ){
					key = (PdfObject)iter.next();
					value = (PdfObject)iter.next();
					key = reader.resolve(key);
					if(key != null && value != null)
						namedDestinations.put(key, value);
				}
			}
		}catch( ClassCastException cce ){
			throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
	}
}
