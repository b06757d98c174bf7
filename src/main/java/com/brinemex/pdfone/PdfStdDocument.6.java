package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import java.io.File;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfStdDocument implements Usable, Serializable
{
    private boolean   encrypted;  
    protected boolean encryptDocument;
    protected boolean  isOwner;
    protected PdfEncryption encrypto; 

    //A counter of the newly assigned object numbers
    protected int objectRun;
    protected boolean isWritten;
    protected long bytesWritten;
    
    protected int       mode;  
    protected PdfReader reader;
    protected PdfWriter writer;

    protected Hashtable writtenObjs;
   
    private static final String producerName = ""; //$NON-NLS-1$
    
    //version
    protected int versionId;

    //Document information dictionary
    protected PdfDict infoDict;
    
	//Object offsets for the cross reference table
	protected long[] offset;

	//Page tree
	protected PdfPageCounter pageTree;
	
    //Document catalog
    protected AcroFormHolder catalog;
    
    PdfAutoPageCreationHandler autoPageCreationHandler;

    protected PdfDict    addnDict;
    private boolean	 actionsMerged;
    private boolean	 additionalActionsMerged;
    protected List       actionList;
    
    private boolean dirty;
    
    //Current Page being edited
    protected int currentPage;
    
    //Number systems 
    protected int measurementUnit;
    
	//Object stream tables
	protected Hashtable objStreamPos;
	protected Hashtable objStreamId;
	
	boolean compressStreams;
    
	//Visibility of pages
    private boolean[] pageFlags;
    
    private String creatorName;
    private String documentSubject;
    private boolean creationDateSet;
    
    private boolean printAfterSave;
    
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    private boolean closed;
    volatile boolean running;
    protected List pdfDocumentChangeHandlerList;
    private PdfEmailHandler emailHandler;
    
    protected ArrayList modifiedBookmarkDocs;
    protected ArrayList docsToDispose;


	private void mergeCatalog(PdfDocument newDoc) throws IOException, PdfException
    {
    	if (newDoc.catalog == null) return;
    	Map $map1 = null;
    	if (catalog != null)
        	$map1 = catalog.catalogDict.getMap();
    	Map $map2 = newDoc.catalog.catalogDict.getMap();
    	
    	PdfName $k = new PdfName("");
    	PdfName $aaK = new PdfName("");

		if ($map2.containsKey($k))
    	{
    		if (actionList == null)
    			actionList = new ArrayList(); 
    		if (!actionsMerged && $map1 != null && $map1.containsKey($k))
    		{
    			//add existing actions to actionList
    			PdfObject temp = (PdfObject)$map1.get($k);
    			if (temp instanceof PdfIndirectReference)
    			{
    				//in-direct action object
    				ArrayList $tempList = collectActions(this);
    				actionList.addAll($tempList);
    			}
    			else if (temp instanceof PdfArray)
    			{
    				//action array
    				//build first then add
	    			PdfDict actionD = new PdfDict(new HashMap()); 
    				actionD.entries.put(new PdfName(""), new PdfName(""));
    				actionD.entries.put(new PdfName(""), new PdfName(""));
    				actionD.entries.put(new PdfName(""), 
    					new PdfArray(((PdfArray)temp).getList()));

    				updateIndirectRefs(null, actionD, true);
    				actionList.add(actionD);
    			}
    			actionsMerged = true;
    		}
    		PdfObject temp = (PdfObject)$map2.get($k);
			if (temp instanceof PdfIndirectReference)
			{
				ArrayList $tempList = collectActions(newDoc);
				actionList.addAll($tempList);
			}
			else if (temp instanceof PdfArray)
			{
    			PdfDict actionD = new PdfDict(new HashMap()); 
				actionD.entries.put(new PdfName(""), new PdfName(""));
				actionD.entries.put(new PdfName(""), new PdfName(""));
				actionD.entries.put(new PdfName(""), 
					new PdfArray(((PdfArray)temp).getList()));
				
				updateIndirectRefs(newDoc, actionD, true);
				actionList.add(actionD);
			}
    	}
    	if ($map2.containsKey($aaK))
    	{
    		PdfDict actionD = (PdfDict)newDoc.reader.resolveObject((PdfObject)($map2.get($aaK)));
			if ( !additionalActionsMerged && $map1 != null && $map1.containsKey($aaK))
    		{
				PdfDict tempActionD = (PdfDict)reader.resolveObject((PdfObject)($map1.get($aaK)));
				if (addnDict != null)
					mergeDictEntries(tempActionD, addnDict);
				else
				{
					addnDict = new PdfDict(new HashMap(tempActionD.getMap()));
				}
				additionalActionsMerged = true;
    		}
    		if (addnDict == null)
    		{
				addnDict = new PdfDict(new HashMap(actionD.getMap()));
    		}
			else
			{
				mergeDictEntries(actionD, addnDict);
			}
    	}
    }
    
	/**
	 * Adds a watermark image to the pages specified of this PdfDocument.
	 * <BR>
	 * @param image the <CODE>PdfImage</CODE> to be added as watermark
	 * @param position watermark position
	 * @param applyPageMargins when this parameter is set true the page margin values will affect the position of the watermark.
	 * @param angle the rotation angle of the watermark
	 * @param underlay whether the watermark is placed under the page content
	 * @param pageRange specifies pages to be included, or "ALL" for all pages
	 * @throws PdfException if the page range selects no page.
	 * @throws IOException if underlying IO exceptions occur.
	 **/
	public synchronized void addWatermarkImage(PdfImage image, int position,
		boolean applyPageMargins, double angle, boolean underlay, String pageRange)
	throws IOException, PdfException
	{
		Vector tempPageList = null;
		if ( (tempPageList = getPages(pageRange)) == null 
			|| tempPageList.isEmpty() )
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		Iterator listIter = tempPageList.iterator();

		 while (listIter.hasNext())
		 {
		 	PageGeometry pg = getPage((Integer)listIter.next());
		 	int tempMeasurementUnit = pg.measurementUnit;
		 	pg.measurementUnit = measurementUnit;
		 	pg.addWatermarkImage(image, position, applyPageMargins, angle, underlay);
		 	pg.measurementUnit = tempMeasurementUnit;
		 }
	}


	/**
	 * Creates a new page, sized by the auto page creation handler when one is set.
	 **/
	protected PdfPage getNewPdfPage() throws PdfException
	{
		PdfPage newPage = null;
		if (autoPageCreationHandler != null)
		{
			double[] point = null;
			if (pageTree != null && pageTree.getPageCount() != 0)
				point = autoPageCreationHandler.onAutoPageCreation((PdfDocument)this, currentPage+1);
			else
				point = autoPageCreationHandler.onAutoPageCreation((PdfDocument)this, currentPage);
			if (point != null)
			{
				if (point.length != 10)
					throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
				
				//custom page size
				if ((int)point[0] == 8)
				{
					if(point[1] <= 0 || point[2] <= 0)
					{
						throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
					}
					newPage = new PdfPage(point[1], point[2], point[3], point[4],
						point[5], point[6], point[7], point[8], (int)point[9]);
				}
				else
				{
					newPage = new PdfPage((int)point[0], point[3], point[4],
						point[5], point[6], point[7], point[8], (int)point[9]);
				}
			}
			else
			{
				newPage = new PdfPage();
			}
		}
		else
		{
			newPage = new PdfPage();
		}
		return newPage;
	}

	public void drawImage(PdfImage img, PdfPoint pt, double width, double height
				) throws IOException, PdfException
    {
    	if (pageTree == null) 
			addPage(getNewPdfPage());
        drawImage(img, pt.x, pt.y, width, height, Integer.toString(currentPage), img.rotation, false);
    }

    public synchronized PdfReader getReader()
    {
		return reader;
	}
  /**
   * Adds an object of class PdfDocumentChangeHandler as a listener to this PdfDocument.
   * <br>
   * @param pdfDocumentChangeHandler the PdfDocumentChangeHandler to be added to this PdfDocument list
   **/
	public void addPdfDocumentChangeHandler(PdfDocumentChangeHandler pdfDocumentChangeHandler)
	{
		if (pdfDocumentChangeHandlerList == null)
		{
			pdfDocumentChangeHandlerList = new ArrayList();
		}
		pdfDocumentChangeHandlerList.add(pdfDocumentChangeHandler);
	}


	/**
	 * Insert the pages specified by the page range of the PdfDocument 
	 * specified by the path at the end of this PdfDocument.
	 * <BR>
	 * @param path complete path to the PdfDocument from which the <BR>
	 * pages are inserted 
	 * @param pageRange specifies pages to be included, or "ALL" for all pages
	 * @throws IOException if underlying IO exceptions occur.
	 * @throws PdfException if any document specific error occurs
	 **/
	public synchronized void appendPagesFrom(
		String path
		, String pageRange)
	throws IOException, PdfException
	{
		if (this.mode == 1 && pageTree == null)
		{
				pageTree = new PdfPageCounter(this);
		}
		PdfDocument docToInsert = new PdfDocument();
		docToInsert.load(path);
		addToDisposeList(docToInsert);
		int pageNo = pageTree.getPageCount();
		PdfDocument doc = docToInsert;
		insertPagesFrom(doc, pageRange, pageNo);
	}


	/**
	 * Sets the <code>PdfDocument</CODE> creation date.
     *
     * @param date required document creation date. If set to null, removes the document creation date.
	 */
	public synchronized void setCreationDate(Date date)
	{
		creationDateSet = true;
		if (date == null) 
		{
			infoDict.getMap().remove(new PdfName(""));
		}
		else
		{
			infoDict.getMap().put(
				new PdfName(""),
				new PdfString(PdfDateUtil.formatDateLiteral(date)));
		}
	}
	

    /**
     * Updates the reference of the objects contained in the specified PdfObject.
     */
	protected void updateIndirectRefs(PdfStdDocument doc, 
		PdfObject obj, boolean updateOldReferences)
	throws PdfException, IOException
	{
		if (obj == null)
			return;
		switch (obj.objType)
		{
			case 1: //array
				List tempAList = ((PdfArray)obj).getList();
				int count1 = tempAList.size();
				Object temp1;
				for (int i = 0; i < count1; i++)
				{
					if ((temp1 = (PdfObject)(tempAList.get(i))) == null)
						continue;
					switch (((PdfObject)temp1).objType)
					{
						case 1:
						case 3:
						case 5:
						case 10:
							updateIndirectRefs(doc, (PdfObject)(tempAList.get(i)), updateOldReferences);
					}
				}
				return;
			case 3: //dictionary
				Map thisMap = ((PdfDict)obj).getMap();
				for (Iterator iter = thisMap.keySet().iterator(); iter.hasNext();)
				{
					PdfObject key = (PdfObject)iter.next(), val;
					if ((val = (PdfObject)thisMap.get(key)) == null)
						continue;
					switch (val.objType)
					{
						case 1:
						case 3:
						case 5:
						case 10:
							updateIndirectRefs(doc, (PdfObject)thisMap.get(key), updateOldReferences);
					}
				}
				return;
			case 10: //stream
				PdfDict thisDict = ((PdfStream)obj).streamDict;
				thisDict.entries.remove(new PdfName(""));
				updateIndirectRefs(doc, thisDict, updateOldReferences);
				return;
			case 5: //indirect reference
				if (updateOldReferences)
					addToUnknownObjPool(doc, obj.originalObjNo);
				if (obj.originalObjNo == 0)
					return;
				obj.objNumber = getNewObjNo(doc, obj.originalObjNo);
				return;
		}
	}

	/**
	 * Gets the page numbers specified by the page range.
	 * <BR>
	 * @param pageRange specifies pages, or "ALL" for all pages
	 * @return a Vector of <CODE>Integer</CODE> page numbers, or null if the range is null or empty
	 **/
	protected Vector getPages(String pageRange) throws PdfException
	{
		if (pageRange == null || pageRange == "")
			return null;
		pageRange = pageRange.trim();
		Matcher matcher = Pattern.compile(PdfGraphicsState.decodeString(""))
			.matcher(pageRange.subSequence(0, pageRange.length()));
		Vector pageList = new Vector();
		int pageCount = pageTree != null ? pageTree.getPageCount() : 0;
		if (pageRange.toUpperCase().equals(PdfFileAttachment.decodeXorString("")))
		{
			//every second page, starting at page 1
			for (int i = 1; i <= pageCount; i += 2)
				pageList.add(new Integer(i));
		}
		else if (pageRange.toUpperCase().equals(PdfGraphicsState.decodeString("")))
		{
			//every second page, starting at page 2
			for (int i = 2; i <= pageCount; i += 2)
				pageList.add(new Integer(i));
		}
		else if (pageRange.toUpperCase().equals("ALL"))
		{
			for (int i = 1; i <= pageCount; i++)
				pageList.add(new Integer(i));
		}
		else
		{
			while (matcher.find())
			{
				Integer from = matcher.group(1) != null ? new Integer(1)
					: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(4)))
					: matcher.group(6) != null ? new Integer(Integer.parseInt(matcher.group(7)))
					: matcher.group(8) != null ? new Integer(Integer.parseInt(matcher.group(8)))
					: matcher.group(9) != null ? new Integer(1) : null;
				Integer to = matcher.group(1) != null ? new Integer(Integer.parseInt(matcher.group(2)))
					: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(5)))
					: matcher.group(6) != null ? new Integer(pageCount)
					: matcher.group(9) != null ? new Integer(pageCount) : null;
				int start = from != null ? Math.abs(from.intValue()) : 0;
				int end = to != null ? Math.abs(to.intValue()) : 0;
				//reversed ranges are read in ascending order
				if (end < start && end != 0)
				{
					int tmp = start;
					start = end;
					end = tmp;
				}
				do
				{
					if (start != 0)
					{
						Integer pageNo = new Integer(start);
						if (!pageList.contains(pageNo) && pageNo.intValue() <= pageCount)
							pageList.add(pageNo);
					}
				}
				while (++start <= end);
			}
		}
		return pageList;
	}

	public void writeText(String str, PdfFont f, PdfPoint pt, String pageRange) throws PdfException, IOException
	{
		writeText(str, f, pt.x, pt.y, pageRange);
	}

	public void drawImage(
		PdfImage img, PdfPoint pt, double width, double height
		, double rotation, String pageRange) throws IOException, PdfException
	{
		drawImage(img, pt.x, pt.y, width, height, pageRange, rotation, false);
	}

	public synchronized void disableAllMargins(String pageRange) throws PdfException
	{
		Vector pageList = getPageObjects(pageRange);
		int i = 0;
		int count = pageList.size();
		while (i < count)
		{
			((PageGeometry)pageList.get(i++)).disableAllMargins();
		}
	}

	private void shiftBookmarkPages(int toshift, PdfBookmark bookmark) throws PdfException
    {
    	if (bookmark == null)
    		return;
    	int i = 0;
    	List actions = bookmark.getAllActions(1);
		int count = actions.size();
		while (i < count)
		{
			PdfGotoAction tempAction = (PdfGotoAction)actions.get(i++);
			tempAction.setPageNo(tempAction.getPageNo()+toshift);
		}
		shiftBookmarkPages(toshift, bookmark.getFirstChild());
		PdfBookmark next = bookmark.getNext();
		if (bookmark != next)
			shiftBookmarkPages(toshift, next);
    }

	public synchronized long write() throws IOException, PdfException
	{
		if (isWritten)
			return 0;
		if (mode == 2)
		{
			if( reader.getOutFilePath() != null && !reader.getOutFilePath().trim().equals("") )//$NON-NLS-1$
			{
				writer = PdfWriter.fileWriter(new File(reader.getOutFilePath()));
			}
			else if(reader.getOutputStream() != null) 
			{
				writer = PdfWriter.streamWriter(reader.getOutputStream());
			}
			else 
			{	
				throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
			}	 
		}

		if (mode == 2)
		{
			writer.compressionDisabled = !compressStreams;
			if (reader.encryptDict == null)
			{
				if (encrypto != null)
				{
					writer.encryptor = encrypto;
					writer.encryptDocument = true;
				}
			}
			else
			{
				if (encrypted)
				{
					if (encrypto == null)
					{
						writer.encryptDocument = true;
						if (reader.decryptor.getLevel() == 2)
						{
							PdfEncryption enc = new PdfEncryption();
							if (isOwner)
							{
								enc.setOwnerPwd(reader.decryptor.decryptAES128bit.passwordProvidedByUser);
							}
							else
							{
								enc.setUserPwd(reader.decryptor.decryptAES128bit.passwordProvidedByUser);
							}
							enc.setLevel(1);
							setEncrypt(enc, false);
							writer.encryptor = enc;
						}
						else
							writer.encryptor = reader.decryptor;
					}
					else
					{
						writer.encryptDocument = true;
						writer.encryptor = encrypto;
					}
				}
				else
				{
					writer.encryptDocument = false;
					writer.encryptor = null;
				}
			}
		}
		writtenObjs = new Hashtable();
		writer.writtenObjs = writtenObjs;


        if (mode == 1 && (pageTree == null || pageTree.getPageCount() == 0))
				addPage(getNewPdfPage());
		if (!PDFOne.isLicensed() || PDFOne.isTrialMode())
		{
		    markPagesWithColors();
		}

   		setObjects();

        offset = new long[objectRun];
        offset[0] = 0L;

        if (versionId > 4)
        {
	        objStreamId = new Hashtable();
	        objStreamPos = new Hashtable();
        }

    	writeObjects();
        writeUnknownObjs();

       	//Cross reference stream for newer versions, table otherwise
        if (versionId > 4)
        {
	        writer.encryptDocument = false;
			writer.compressionDisabled = false;
			writeCrossReferenceStream(catalog.getObjectNumber());
		}
        else
        {
			writeCrossRefTable(catalog.getObjectNumber());
        }

		   if (writer != null && mode == 2)
		   {
			writer.dispose();
   		   }

		if (dirty)
		{
			File file = writer.getOutputFile();
			if (file != null)
			{
				String osName = System.getProperty(PdfGraphicsState.decodeString(""));
				String[] cmdArray = null;
				if (osName.equals(PdfFileAttachment.decodeXorString("")) 
					|| osName.equals(PdfGraphicsState.decodeString(""))
					|| osName.equals(PdfFileAttachment.decodeXorString(""))
					|| osName.equals(PdfGraphicsState.decodeString(""))
				)
				{
					Runtime rt = Runtime.getRuntime();
					cmdArray = new String[]{PdfFileAttachment.decodeXorString(""),
                                                PdfGraphicsState.decodeString(""),
					new StringBuffer().insert(0, PdfFileAttachment.decodeXorString("")).append(file.getAbsolutePath()).toString()};
					rt.exec(cmdArray);
				}
				else if (osName.equals(PdfGraphicsState.decodeString("")) || osName.equals(PdfFileAttachment.decodeXorString("")))
				{
					Runtime rt = Runtime.getRuntime();
					cmdArray = new String[]{PdfGraphicsState.decodeString(""), PdfFileAttachment.decodeXorString(""),
					new StringBuffer().insert(0, PdfGraphicsState.decodeString("")).append(file.getAbsolutePath()).toString()};
					rt.exec(cmdArray);
				}
			}

		}
		if (printAfterSave)
		{
			File file = writer.getOutputFile();
			if (file != null)
			{
				String osName = System.getProperty(PdfFileAttachment.decodeXorString(""));
				if (osName.equals(PdfGraphicsState.decodeString("")) 
					|| osName.equals(PdfFileAttachment.decodeXorString(""))
					|| osName.equals(PdfGraphicsState.decodeString(""))
					|| osName.equals(PdfFileAttachment.decodeXorString(""))
				)
				{
					Runtime rt = Runtime.getRuntime();
					String cmd = new StringBuffer().insert(0, PdfGraphicsState.decodeString("")).append(file.getAbsolutePath()).toString();
					rt.exec(cmd);
				}
				else if (osName.equals(PdfFileAttachment.decodeXorString("")) ||  osName.equals(PdfGraphicsState.decodeString("")))
				{
					Runtime rt = Runtime.getRuntime();
					String cmd = new StringBuffer().insert(0, PdfFileAttachment.decodeXorString("")).append(file.getAbsolutePath()).toString();
					rt.exec(cmd);
				}
			}

		}

		if (modifiedBookmarkDocs != null)
    	{
    		int count = modifiedBookmarkDocs.size();
    		PdfDocument doc;
    		for (int i = 0; i<count; i++)
    		{
    			if ((doc = (PdfDocument)modifiedBookmarkDocs.get(i)).reader != null)
    				doc.loadBookmarks();
    		}
    		modifiedBookmarkDocs.clear();
    		modifiedBookmarkDocs = null;
    	}

		if (docsToDispose != null)
    	{
    		int count = docsToDispose.size();
    		PdfDocument doc = null;
    		for (int i = 0; i<count; i++)
    		{
    			if ((doc = (PdfDocument)docsToDispose.get(i)).reader != null)
    			{
    				doc.reader.dispose();    				    				
    			}
    			doc = null;
    		}
    		docsToDispose.clear();
    		docsToDispose = null;

    	}
        
        long written = bytesWritten;
        resetWriteState();
		
		//Reset the merge flags for the next write
		actionsMerged = false;
		additionalActionsMerged = false;
		return written;
	}
	
	/**
	 * Sets the document title in the document information dictionary.
	 * If title is specified as null, then it is considered an empty string.
	 * <BR>
	 * @param s the document title
     */
	public void setTitle(String s)
	{
		if (s == null)
			s = ""; //$NON-NLS-1$
		documentSubject = s;
		infoDict.getMap().put(
				new PdfName(""),
				new PdfTextString(documentSubject, true));
	}
		
	public void writeText(String str, int alignment, boolean wrap) throws PdfException, IOException
	{
		//If no page exists yet, create one (through the auto page creation handler, if set)
		if (pageTree == null) 
			addPage(getNewPdfPage());
		writeText(str, alignment, wrap, Integer.toString(currentPage)); 
	}
}
