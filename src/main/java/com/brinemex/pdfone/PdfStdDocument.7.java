package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the state and the operations shared by PDF documents: pages, fonts,
 * actions, drawing parameters and output bookkeeping.
 */
class PdfStdDocument implements Usable, Serializable {
	protected HashMap fontMap;
	protected PdfDict infoDict;
	protected List additionalList; 
	protected List actionList;
	protected PdfDict addnDict;
	protected PdfPageCounter pageTree;
	protected PdfFont defaultFont;
	protected PdfPen pen;
	protected PdfBrush brush;
	protected PdfEncryption encrypto;	
	private PdfEmailSettings emailSettings;
	protected Hashtable namedDestinations;
	protected PdfWriter writer;
	protected PdfReader reader;
	ArrayList decompressedDocs;
	protected long bytesWritten;
	protected long[] offset;
	boolean compressStreams;
	
	/** Current unit of measurement */
	protected int measurementUnit;
	
	protected int compressionLevel;
	protected int currentPage;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	private PdfEmailHandler emailHandler;
	private PdfNeedFileNameHandler needFileNameHandler;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	
	/**
	 * Writes the trial notice and the sub text, rotated, along the left and
	 * the right edges of the given page.
	 */
	private void addTrialWatermark(PageGeometry pageGeom, PdfFont mainf, PdfFont subf) throws IOException, PdfException
	{
		String s2,s3;

		s2 = s3 = "";
		
		int fontOffset = 3, pad = 15;
		
		PdfGraphicsState.decodeString("");
		PdfFileAttachment.decodeXorString("");
		
		String s = "This document was created using Example Toolkit Java Trial";
		String s1 = "";
		int sz = 5;
		
		//main font settings
		mainf.setSize(35);
		mainf.setColor(Color.RED);
		
		//sub font
		subf.setSize(22);
		subf.setColor(Color.BLUE);
	
		int orig = pageGeom.measurementUnit;
		pageGeom.setMeasurementUnit(measurementUnit);
		
		double pw = pageGeom.pageWidth - pageGeom.pageCropLeft - pageGeom.pageCropRight, y = pageGeom.pageHeight - pageGeom.pageCropTop - pageGeom.pageCropBottom;
		double wd, ho, fh, x;

		wd = mainf.getWidth(s, 1);
		//shrink the main font until the text fits the page height
		ho = wd;
		while (ho > y){
			mainf.setSize(mainf.getSize() - 2);
			ho = mainf.getWidth(s, 1);
		}
		wd = ho;
		fh = mainf.getHeight();

		subf.setSize(Math.max(mainf.getSize() - sz, 3));
		double w2 = subf.getWidth(s1, 1);
		double h2 = subf.getHeight();

		PdfTextFormatter txtFormatter = new PdfTextFormatter();
		
		//left side, bottom to top
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, -wd / 2.0 + pw / 8.0 + pageGeom.pageCropLeft);
		ho = PdfMeasurement.convertToMeasurementUnit(measurementUnit, (y - fh) / 2.0 + pageGeom.pageCropTop);
		PdfRect rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, wd), PdfMeasurement.convertToMeasurementUnit(measurementUnit, fh));
		
		txtFormatter.setRotation(90.0);
		pageGeom.writeText(s, rec, mainf, txtFormatter, measurementUnit, true);
		
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, -w2 / 2.0 + pw / 8.0 + fh + pageGeom.pageCropLeft);
		rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, w2), PdfMeasurement.convertToMeasurementUnit(measurementUnit, h2));
		
		txtFormatter.setRotation(90.0);
		pageGeom.writeText(s1, rec, subf, txtFormatter, measurementUnit, true);
		
		//right side, top to bottom
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageGeom.pageWidth - pageGeom.pageCropRight - wd / 2.0 - pw / 8.0);
		rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, wd), PdfMeasurement.convertToMeasurementUnit(measurementUnit, fh));
		
		txtFormatter.setRotation(-90.0);
		pageGeom.writeText(s, rec, mainf, txtFormatter, measurementUnit, true);
		
		x = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageGeom.pageWidth - pageGeom.pageCropRight - w2 / 2.0 - pw / 8.0 - fh);
		rec = new PdfRect(x, ho, PdfMeasurement.convertToMeasurementUnit(measurementUnit, w2), PdfMeasurement.convertToMeasurementUnit(measurementUnit, h2));
		
		txtFormatter.setRotation(-90.0);
		pageGeom.writeText(s1, rec, subf, txtFormatter, measurementUnit, true);	
		
		pageGeom.measurementUnit = orig; //restore
	
	}

	/**
	 * Sets the crop box of the pages specified by <i>pageRange</i>.
	 *
	 * @param cropLeft - the left edge of the crop box.
	 * @param cropTop - the top edge of the crop box.
	 * @param cropRight - the right edge of the crop box.
	 * @param cropBottom - the bottom edge of the crop box.
	 * @param pageRange - a page or a range of pages.
	 * @throws PdfException if the page range selects no page.
	 */
	public void setCropBox(double cropLeft, double cropTop, double cropRight, double cropBottom, String pageRange)
	throws PdfException, IOException {

		Vector p;

        if((p = getPages(pageRange)) == null || p.isEmpty())
				throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
	
        Iterator itr;
		for(itr = p.iterator();itr.hasNext();) {
			getPage((Integer)itr.next()).
					setCropBox(cropLeft, cropTop, cropRight, cropBottom);
		}
	}
	
	protected PdfArray getDestArray(PdfObject dest) throws IOException, PdfException {
	
		PdfArray destPage = null;
		if(dest instanceof PdfArray) { //explicit destination
			destPage = (PdfArray) dest;
		}
		else if(dest instanceof PdfString) { //named destination
			if(namedDestinations == null) { 
				loadNamesTree();
				if(namedDestinations == null) {
					ArrayList a = new ArrayList();
					a.add(null);
					a.add(null);
					destPage = new PdfArray(a);
					return destPage;
				}			
			}
			
			if(!namedDestinations.containsKey(dest)) {
				ArrayList a = new ArrayList();
				a.add(null);
				a.add(null);
				destPage = new PdfArray(a);
				return destPage;
			}
			
			dest = (PdfObject)namedDestinations.get(dest);
			dest = reader.resolveObject(dest);
			
			//the destination may be wrapped in a dictionary
			if(dest instanceof PdfDict) {
				PdfObject d = ((PdfDict) dest).getValue(new PdfName(""));
				dest = ((PdfDict) dest).getValue(new PdfName("Dest"));
				dest =  (d == null) ? reader.resolveObject(dest) : reader.resolveObject(d);
			}
			
			if(dest instanceof PdfNull) {PdfArray p = null; return p;}
			
			if(dest instanceof PdfArray)
				destPage = (PdfArray) dest;
			else 
				throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		return destPage;
	}
	
	/**
	 * Creates a PdfEncryption instance if it wasn't created yet and returns it.
	 * @return the instance of PdfEncryption
	 */
	public synchronized PdfEncryption getEncryptor()	{
		if(encrypto == null)
			encrypto = new PdfEncryption();	
		return encrypto;
	}
	
	protected void writeFonts() throws IOException, PdfException {
		PdfName desf = new PdfName("DescendantFonts");
		for(Iterator k = fontMap.keySet().iterator(); k.hasNext(); ) {
			PdfObject po = (PdfObject)k.next();
			PdfDict f = (PdfDict)fontMap.get(po);
			
			PdfDict cidfont = (PdfDict) f.getValue(desf);
			if(cidfont != null) {
				ArrayList v = new ArrayList();
				v.add(new PdfIndirectReference(cidfont.objNumber, 0));				
				f.getMap().put(desf, new PdfArray(v));
				
				PdfName e = new PdfName("Rubicon_Embedded");
				PdfObject embedded = cidfont.getValue(e); 
				if(embedded != null) {
					decompressedDocs = PdfFilter.encode((PdfStream) embedded, decompressedDocs, compressStreams, compressionLevel);
					offset[embedded.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(embedded);
					cidfont.map.remove(e);
				}
				
				PdfObject o;
				if((o = cidfont.getValue(PdfFont.FONT_DESCRIPTOR)) != null) 
				{
					cidfont.getMap().put(PdfFont.FONT_DESCRIPTOR, new PdfIndirectReference(o.objNumber, o.genNumber));
					offset[o.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(o);
				}

				offset[cidfont.objNumber] = bytesWritten;
				bytesWritten += writer.writeIndirectObject(cidfont);
				
				PdfName n = new PdfName("ToUnicode");
				if((o = f.getValue(n)) != null)					
				{
					decompressedDocs = PdfFilter.encode((PdfStream) o, decompressedDocs, compressStreams, compressionLevel);
					offset[o.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(o);
					f.map.put(n, new PdfIndirectReference(o.objNumber, 0));
				}
			} else {
				//simple font
				PdfObject o;
				if((o = f.getValue(PdfFont.FONT_DESCRIPTOR)) != null) 
				{
					f.getMap().put(PdfFont.FONT_DESCRIPTOR, new PdfIndirectReference(o.objNumber, o.genNumber));
					offset[o.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(o);
				}	
				PdfName e = new PdfName("Rubicon_Embedded");
				PdfObject embedded;
				if((embedded = f.getValue(e)) != null)
				{
					decompressedDocs = PdfFilter.encode((PdfStream) embedded, decompressedDocs, compressStreams, compressionLevel);
					offset[embedded.objNumber] = bytesWritten;
					bytesWritten += writer.writeIndirectObject(embedded);
					f.map.remove(e);
				}
			}
			
			offset[f.getObjectNumber()] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(f);
		}
	}
	
	/**
	 * Sets how joined lines should look.
	 * @param joinStyle join style
	 */
	public synchronized void setPenJoinStyle(int joinStyle) {
		if(pen == null) 
			pen = new PdfPen();
		pen.joinStyle = joinStyle;
	}
	
	/**
	* Gets the current compression level.
	*/
	public synchronized int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * Draws a rectangle on the current page, adding a page if the document has none.
	 * 
	 * @param r - the rectangle to draw.
	 * @throws IOException
	 * @throws PdfException
	 */
	public void drawRect(Rectangle r) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		drawRect(r, Integer.toString(currentPage));
	}
	
	/**
	 * Returns the date and time the document was most recently modified.
	 * If the modification date is unspecified, it returns <code>null</code>.
	 * 
	 * @return the date the document was modified
	 */
	public Date getModifiedDate() {
		Object o;
		if((o = infoDict.getMap().get(new PdfName("ModDate"))) == null)
			return null;
		String m = null;
		if(o instanceof PdfTextString) 
			m = ((PdfTextString)o).getString();
		else 
			m = ((PdfString)o).getString();
		return this.parseDate(m);
	}
	
	/**
	 * Writes text at the given point on the current page, adding a page if the
	 * document has none.
	 * @param str - the text to write
	 * @param pt - a PdfPoint object specifying the starting position.
	 * @param alignment - the text alignment.
	 * @param wrap - if true text will wrap around, otherwise it will run off the page.
	 * @throws IOException
	 * @throws PdfException
	 */
	public void writeText(String str, PdfPoint pt, int alignment, boolean wrap) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		writeText(str, pt.x, pt.y, alignment, wrap, Integer.toString(currentPage));
	}

	/**
	 * Splits the PDF document in to several smaller files. The optional
	 * PdfNeedFileNameHandler may change the name of each file before it is written.
	 * @see com.brinemex.pdfone.PdfNeedFileNameHandler
	 * @see #extractPagesTo
	 * @param pages each file gets this number of pages, except the last one,
	 * which gets the remaining pages.
	 * @throws IOException - If the new file can't be created
	 * @throws PdfException - If the page range that is being extracted is invalid.
	 */
	public void split(int pages) throws IOException, PdfException {
		int PgCount = 0, s = 0, e = 0, pgSz = pages;
		String pgRng;
		StringBuffer fileName;
		PgCount = getPageCount();
		int remPgs = PgCount;
		if(PgCount > 0 && pages > 0) {
			for(int i = s = e = 1; i <= PgCount; i = s = e) {  
				pgRng = new StringBuffer().insert(0, String.valueOf(s)).append(PdfGraphicsState.decodeString("")).toString();
				if(remPgs < pgSz)
					s = e = s + (remPgs - 1);
				else s = e = s + (pgSz - 1);
				remPgs = PgCount - e;
				pgRng = new StringBuffer().insert(0, pgRng).append(String.valueOf(e++)).toString();
				fileName = new StringBuffer((new StringBuffer().insert(0,pgRng).append(PdfFileAttachment.decodeXorString("")).toString()));
				if(needFileNameHandler != null)
					needFileNameHandler.onNeedFileName((PdfDocument) this, fileName);
				extractPagesTo(fileName.toString(), pgRng);
			}
		}
	}
	
	/**
	 * Draws an image at the given point on the current page, adding a page if
	 * the document has none.
	 *
	 * @param img - a PdfImage object
	 * @param pt - a PdfPoint object specifying the position of the image.
	 * @param width - the width of the image.
	 * @param height - the height of the image.
	 * @param rotation - the rotation angle.
	 * @throws IOException is thrown if there is a file handling error.
	 * @throws PdfException is thrown if invalid arguments are passed or there is an error processing the image.
	 */
	public void drawImage(PdfImage img,PdfPoint pt, double width, double height, double rotation ) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		drawImage(img, pt.x, pt.y, width, height, Integer.toString(currentPage), rotation, false);
	}
	
	/**
	 * Adds the image file to the point specified on the current page.
	 * @param path - the full path of the image.
	 * @param pt - a PdfPoint object.
	 * @throws IOException
	 * @throws PdfException
	 */
	public void drawImage(String path, PdfPoint pt) throws IOException, PdfException {
		if(pageTree == null) addPage(getNewPdfPage());
		drawImage(path, pt.x, pt.y, Integer.toString(currentPage));
	}
	
	/**
	 * Writes text on the specified pages at the current cursor position and
	 * advances the cursor. New pages are inserted when the text does not fit.
	 * 
	 * @param str - the string to write to the page.
	 * @param alignment - the text alignment.
	 * @param wrap - if true will wrap text continuation on the next line.
	 * @param pageRange - a string specifying the pages on which text needs to be written.
	 * @throws PdfException
	 * @throws IOException
	 */
	public void writeText(String str, int alignment, boolean wrap, String pageRange) throws PdfException, IOException
	{
        Vector v;
		if((v = getPages(pageRange)) == null || v.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		
		int n = v.size();
		int[] pgRng = new int[n];
		
		int i = 0; 
        Iterator j;
        for(j = v.iterator(); j.hasNext(); )
			pgRng[i++] = ((Integer)j.next()).intValue();
		
		int page = 1;
		int r = 0, j2;
		double txtPosX, txtPosY;
        PdfPage pg = null, tmppg = null;
		PdfFont font;
		PdfRect rect;
		PdfTextFormatter pf;
		for(int w=r=0;r<n;r=++w) {
			page = pgRng[r];
			pg = pageTree.getPage(page);
			
			//set default font
			if((font = this.defaultFont) == null) {
				defaultFont = PdfFont.create("Arial", 10, 0);
				font = defaultFont;
			}
			//text starts at the page cursor
			txtPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosY);
			txtPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
			
			pf = (PdfTextFormatter) pg.getTextFormatter().clone();
			
			//no room left for a line on this page
			while((txtPosY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, font.getHeight())) >= 
			(PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.pageHeight -	(pg.pageBottomMargin +
					pg.pageFooterHeight + pg.pageCropBottom)))){
				
				//to add page need to adjust remaining page numbers
				for(j2=w;j2<n;++j2)
					pgRng[j2]++;
				tmppg = getNewPdfPage(pg);
				txtPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, tmppg.cursorPosY);
				txtPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, tmppg.cursorPosX);
				
				pageTree.insert(page+1, tmppg);
				currentPage = ++page;
				pg = tmppg;
				pf.setFirstLinePosition(txtPosX);				
			}
			
			rect = new PdfRect(0, txtPosY, pg.pageWidth, pg.pageHeight);
			
			rect = pg.updatePageSettings(rect, measurementUnit, false);	
						
			pf.setFirstLinePosition(txtPosX);			
			
			pf.setWrap(wrap);
			pf.setAlignment(alignment);
			
			//page uses the document's pen and brush while writing
			PdfBrush savedBrush = pg.brush;
			PdfPen savedPen = pg.pen;
			pg.pen = (pen != null ? (PdfPen) pen.clone() : new PdfPen()); 
			pg.brush = (brush != null ? (PdfBrush) brush.clone() : new PdfBrush()); 
			if(isAutoPaginate())
			{
				String strText = str;
				int newPageTimes = 1;
				int firstTime = 1;
				while(strText != "")
				{
					pg.moveCursor = true;
					pg.writeText(strText, rect, font, pf, measurementUnit, true);
					pg.moveCursor = false;
					double pdfPosX = PdfMeasurement.convertToPdfUnit(measurementUnit, txtPosX);
					strText = pg.wrapText(strText, rect, pdfPosX, font, measurementUnit);
					
					if(firstTime == 1){
						rect = new PdfRect(0, 0, pg.pageWidth, pg.pageHeight);
						rect = pg.updatePageSettings(rect, measurementUnit, false);
					}
					firstTime = 0;
					if(strText != "")
					{
						for(j2=w;j2<n;++j2)
							pgRng[j2]++;
						newPageTimes++;
						tmppg = getNewPdfPage(pg);
						pageTree.insert(page+1, tmppg);
						currentPage = ++page;
						pg = tmppg;
						txtPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
						pf.setFirstLinePosition(0);
					}
				}
			}
			else{
				pg.moveCursor = true;

				pg.writeText(str, rect, font, pf, measurementUnit, true);
				pg.moveCursor = false;
			}			
			pg.brush = savedBrush;
			pg.pen = savedPen;
		}
		
	}
	
	
	/**
	 * Returns the email settings, creating them on first use.
	 * @return the current email settings. 
	 * @exception PdfEmailException 
	 */
	public PdfEmailSettings getEmailSettings(int emailSettingsType) throws PdfEmailException
	{
		if(emailSettings == null){
			emailSettings = new PdfEmailSettings(emailSettingsType);
		}
		return emailSettings;
	}
	
	/**
	 * Adds a document action.
	 * @param actionType - 3 for a URI action or 4 for a JavaScript action.
	 * @param javascriptOrURI - the URI string for a URI action or the script otherwise.
	 */
	public synchronized void addAction(int actionType, String javascriptOrURI) throws IOException, PdfException {
		if(actionType == 3) {
			Map m = new HashMap();
			m.put(new PdfName("Type"), new PdfName(("Action")));
			m.put(new PdfName(""), new PdfName("URI"));
			m.put(new PdfName("URI"), new PdfString(javascriptOrURI, true));
			if(actionList == null) {
				actionList = new ArrayList();
			}
			actionList.add(new PdfDict(m));
		}
		else if (actionType == 4) {
			Map m = new HashMap();
			m.put(new PdfName("Type"), new PdfName(("Action")));
			m.put(new PdfName(""), new PdfName("JavaScript"));
			m.put(new PdfName(""), new PdfString(javascriptOrURI, true));
			if(actionList == null) {
				actionList = new ArrayList();
			}
			actionList.add(new PdfDict(m));
		}
		else throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));		
	}
	/**
	 * Adds a JavaScript action for a document event.
	 * @param event - the event, 1 to 5
	 * @param actionType - must be 4 (JavaScript)
	 * @param javascript - the script
	 */
	public synchronized void addAction(int event, int actionType, String javascript)
		throws IOException, PdfException	{
		Map m = new HashMap();
		
		if(actionType == 4) {
			m.put(new PdfName("Type"), new PdfName(("Action")));
			m.put(new PdfName(""), new PdfName("JavaScript"));
			m.put(new PdfName(""), new PdfString(javascript, true));

			if(additionalList == null) {
				additionalList = new ArrayList();
			}
			additionalList.add(new PdfDict(m));
			if(addnDict == null)
				addnDict = new PdfDict(new HashMap());
			switch(event) {
			case 1:
				do {
					if(0 == 0) {
						addnDict.getMap().put(new PdfName(PdfGraphicsState.decodeString("")), 
								new PdfDict(m));
						break;
					}
				}while(false);
				break;
			case 2:
				addnDict.getMap().put(new PdfName(PdfGraphicsState.decodeString("")), 
						new PdfDict(m));
				break;
			case 3:
				addnDict.getMap().put(new PdfName(""), new PdfDict(m));
				break;
			case 4:
				addnDict.getMap().put(new PdfName(PdfFileAttachment.decodeXorString("")), 
						new PdfDict(m));
				break;
			case 5:
				addnDict.getMap().put(new PdfName(""), new PdfDict(m));
				break;
				default:
					throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
			}			
		}
		else throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
	}
	/**
	 * Extracts the given page range to a new file. The optional
	 * PdfNeedFileNameHandler may change the name of the file before it is written.
	 *  
	 * @param pageRange - the pages to extract.
	 * @throws IOException - If the new file can't be created
	 * @throws PdfException - If the page range that is being extracted is invalid.
	 */
	public void split(String pageRange) throws IOException, PdfException {	
		StringBuffer fileName = new StringBuffer((new StringBuffer().insert(0, pageRange).append(PdfFileAttachment.decodeXorString("")).toString()));
		if(needFileNameHandler != null)
			needFileNameHandler.onNeedFileName((PdfDocument) this, fileName);
		extractPagesTo(fileName.toString(), pageRange);		
	}
}
