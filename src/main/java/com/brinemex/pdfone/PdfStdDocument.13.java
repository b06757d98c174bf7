package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{
	protected AcroFormHolder catalog;
	protected int currentPage;
	protected int measurementUnit;
	protected boolean encryptDocument;
	protected int mode;
	protected int objectRun;
	protected PdfFont defaultFont;
	protected String version;
	protected PdfWriter writer;
	protected PdfReader reader;
	protected XrefTable crossRefTable;
	protected PageTree pageTree;
	protected PdfDict infoDict;
	protected long bytesWritten;
	protected PdfArray fileID;
	protected PdfEncryption encrypto;
	protected long[] offset;
	protected PdfBrush brush;
	protected PdfPen pen;
	private PdfEmailHandler emailHandler;
	private boolean emailAfterSave;
	protected PdfPasswordHandler onPasswordHandler;
	private boolean[] pageFlags;
	protected PdfDict encryptDict;
	protected int pageModeValue;
	boolean compressStreams;
	volatile boolean running;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	private boolean dirty;


	protected void setMode()
	{
		switch (this.pageModeValue)
		{
			case 0:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseNone"));
			break;
			case 1:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOutlines"));
			break;
			case 2:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseThumbs"));
			break;
			case 3:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("FullScreen"));
			break;
			case 4:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOC"));
			break;
			case 5:
				catalog.getDict().getMap().put(new PdfName("PageMode"),
				        new PdfName("UseAttachments"));
			break;
			default:
				catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseNone"));
		}
	}

	
	protected void writePages() throws IOException, PdfException
	{
		pageTree.write(pageTree.root);
	}

	
	protected void readPageDicts() throws IOException, PdfException
	{
		if (mode != 2)
		{
			return;
		}
		PdfObject pages = catalog.getDict().getValue(new PdfName("Pages"));
		if (pages == null)
		{
			return;
		}
		if (!((pages = reader.resolve(pages)) instanceof PdfDict))
		{
			throw new PdfBadFileException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		synchronized (this)
		{
			if (pageTree == null)
			{
				pageTree = new PageTree(this);
				pageTree.root = new PageTreeNode();
				pageTree.root.dict = (PdfDict) pages;
			}
		}

		buildPageTree(pageTree.root);
		pageTree.resolveKids();
	}

	
	public void writeText(String str, double x, double y, int alignment,
	                      boolean wrap) throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		writeText(str, x, y, alignment, wrap, Integer.toString(currentPage));
	}

	
	public void writeText(String str, String pageRange)
	        throws PdfException, IOException
	{
		int currRangePage = 1;
		double currXValue = 0.0;
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
		int totalPages = pages.size();
		int[] arrayOfPages = new int[totalPages];
		int index = 0;
		Iterator iterateoverPages = pages.iterator();
		while (iterateoverPages.hasNext())
		{
			arrayOfPages[index++] = (((Integer) iterateoverPages.next())).intValue();
		}
		PdfPage page = null;
		PdfFont fontToDraw = null;
		PdfBrush origBrush = null;
		index = 0;
		while (index < totalPages)
		{
			currRangePage = (int) arrayOfPages[index];
			page = pageTree.getPage(currRangePage);
			fontToDraw = defaultFont;
			if (fontToDraw == null)
			{
				defaultFont = PdfFont.create("Arial", 10, 0);
				fontToDraw = defaultFont;
			}
			double yValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
			                                                        page.cursorPosY);
			currXValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
			                                                     page.cursorPosX);
			PdfTextFormatter textFormater = (PdfTextFormatter) page.getTextFormatter().clone();
			while (yValue + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
			                                                        fontToDraw.getHeight()) >= PdfMeasurement.
			       convertToMeasurementUnit(measurementUnit, page.pageHeight
			                                - (page.pageBottomMargin + page.pageFooterHeight
			                                   + page.pageCropBottom)))
			{
				// increment page nos
				for (int i = index; i < totalPages; ++i)
				{
					++arrayOfPages[i];
				}
				page = getNewPdfPage(page);
				yValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
				                                                 page.cursorPosY);
				currXValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
				                                                     page.cursorPosX);
				pageTree.insert(currRangePage + 1, page);
				currentPage = ++currRangePage;
				textFormater.setFirstLinePosition(currXValue);
			}
			PdfRect roi = new PdfRect(0.0, yValue, page.pageWidth,
			                          page.pageHeight);
			roi =
			    page.updatePageSettings(roi, measurementUnit, false);
			textFormater.setFirstLinePosition(currXValue);
			PdfPen origPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			origBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			if (isAutoPaginate())
			{
				boolean firstIteration = true;
				int numOfBlocks = 1;
				String strRemaining = str;
				while (strRemaining != "")
				{
					page.moveCursor = true;
					page.writeText(strRemaining, roi, fontToDraw, textFormater, measurementUnit, true);
					page.moveCursor = false;
					strRemaining = page.wrapText(strRemaining, roi, PdfMeasurement.convertToPdfUnit(measurementUnit, currXValue),
					                             fontToDraw, measurementUnit);
					if (firstIteration)
					{
						roi = new PdfRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						roi = page.updatePageSettings(roi, measurementUnit, false);
					}
					firstIteration = false;
                    if (strRemaining != "")
					{
						for (int i = index; i < totalPages; ++i)
						{
							++arrayOfPages[i];
						}
						numOfBlocks++;
						page = getNewPdfPage(page);
						pageTree.insert(currRangePage + 1, page);
						currentPage = ++currRangePage;
						currXValue = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						                                                     page.cursorPosX);
						textFormater.setFirstLinePosition(0.0);
					}
				}
			}
			else
			{
				page.moveCursor = true;
				page.writeText(str, roi, fontToDraw, textFormater, measurementUnit, true);
				page.moveCursor = false;
			}

			index++;

			page.brush = origBrush;
			page.pen = origPen;
		}
	}

	
	public void drawImage(PdfImage img, PdfPoint pt, double rotation,
	                      String pageRange) throws IOException, PdfException
	{
		double width = img.scaledWidth <= 0 ? PdfMeasurement.
		               convertToMeasurementUnit(measurementUnit, img.width) : img.scaledWidth;
		double height = img.scaledHeight <= 0 ? PdfMeasurement.
		                convertToMeasurementUnit(measurementUnit, img.height) : img.scaledHeight;
		drawImage(img, pt.x, pt.y, width, height, pageRange,
		          rotation, false);
	}

	
	protected void writeCatalog() throws IOException
	{
		int objectNumber = catalog.getObjectNumber();
		offset[objectNumber] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(catalog);
	}

	
	public synchronized void drawPolyline(double[] xPoints, double[] yPoints,
	                                      int nPoints)
	        throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		drawPolyline(xPoints, yPoints, nPoints, Integer.toString(currentPage));
	}

	
	public void writeText(String str, PdfFont f, double x, double y, double rotation,
	                      String pageRange, int positionOfRotation) throws IOException, PdfException
	{
		int currRangePage = 1;

		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		if (f == null)
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}

		int totalPages = pages.size();
		int[] arrayOfPages = new int[totalPages];
		int index = 0;
		Iterator iterateoverPages = pages.iterator();
		while (iterateoverPages.hasNext())
		{
			arrayOfPages[index++] = (((Integer) iterateoverPages.next())).intValue();
		}

		PdfPage page = null;
		PdfPen origPen = null;
		PdfBrush origBrush = null;
		double yValue = 0.0;

		index = 0;
		while (index < totalPages)
		{
			currRangePage = arrayOfPages[index];
			if (pageTree == null)
			{
				throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
			}
			page = pageTree.getPage(currRangePage);
			yValue = y;
			if (y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
			                                                f.getHeight()) >= PdfMeasurement.
			        convertToMeasurementUnit(this.measurementUnit, page.pageHeight
			                                 - (page.pageTopMargin + page.pageCropTop
			                                    + page.pageHeaderHeight + page.pageBottomMargin
			                                    + page.pageFooterHeight + page.pageCropBottom)))
			{
				for (int i = index; i < totalPages; ++i)
				{
					++arrayOfPages[i];
				}
				page = getNewPdfPage(page);
				yValue = 0;
				pageTree.insert(currRangePage + 1, page);
				currentPage = ++currRangePage;
			}

			double width = f.getWidth(str, 1);
			double height = f.getHeight();
			PdfRect roi = new PdfRect(x, yValue, width, height);
			roi = page.updatePageSettings(roi, this.measurementUnit, false);

			PdfTextFormatter textFormater = (PdfTextFormatter) page.getTextFormatter().clone();
			textFormater.setRotation(rotation);
			textFormater.setRotationPosition(positionOfRotation);

			origPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			origBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();

			index++;
			page.writeText(str, roi, f, textFormater, this.measurementUnit, true);

			page.brush = origBrush;
			page.pen = origPen;
		}
	}

	
	public synchronized void add(PdfPage p, boolean setAsCurrentPage)
	        throws PdfException
	{
		if (p != null)
		{
			addPage(p);
			if (setAsCurrentPage)
			{
				currentPage = pageTree.getPageCount();
			}
		}
	}

	
	public void writeText(String str, PdfFont f, PdfPoint pt,
	                      boolean wrap, String pageRange)
	        throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		writeText(str, f, pt.x, pt.y, wrap, pageRange);
	}

	
	public void drawImage(PdfImage img, PdfRect rect,
	                      boolean preserveAspectRatio, String pageRange)
	        throws IOException, PdfException
	{
		drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange,
		          img.rotation, preserveAspectRatio);
	}

	
	protected void read() throws IOException, PdfException
	{
		if (mode != 2)
		{
			return;
		}
		reader.readHeader();
		reader.readingStructure = true;
		reader.readXrefSections(reader.findStartXref());
		reader.readTrailerDict();
		readEncryptDict();
		reader.readingStructure = false;

		if (onPasswordHandler == null)
		{
			onPasswordHandler = reader.onPasswordHandler;
		}
		if (onPasswordHandler != null && reader.encryptObject != null)
		{
			try
			{
				// try the empty password first
				verifyPassword("");
				encryptDocument = true;
			}
			catch (Exception e)
			{
				pageFlags = new boolean[1];
				verifyPassword(onPasswordHandler.onPassword((PdfDocument) this, pageFlags));
				encryptDocument = true;
			}
		}
		else if (reader.encryptObject != null)
		{
			// only the empty password can be tried here; a wrong one throws
			verifyPassword("");
			encryptDocument = true;
		}
		readCatalog();
		readInfoDict();
		readPageDicts();
		version = reader.readPDFVersion();
		parseCatalog();
		if (reader.hasCompressedXref)
		{
			float ver = Float.parseFloat(version);
			if (ver < 1.5)
			{
				version = "1.5";//upgrade it
			}
		}
		if (infoDict == null)
		{
			HashMap map = new HashMap();
			infoDict = new PdfDict(map);
		}
	}

	
	public void drawImage(PdfImage img, double x, double y,
	                      boolean scaleToFit, boolean stretch)
	        throws IOException, PdfException
	{
		if (pageTree == null)
		{
			this.addPage(getNewPdfPage());
		}
		double width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width);
		double height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height);
		drawImage(img, x, y, width, height, Integer.toString(currentPage), 0.0, scaleToFit,
		          stretch);
	}

	
	public void writeText(String str, PdfFont f, int alignment, double x,
	                      double y, String pageRange)
	        throws IOException, PdfException
	{
		int currRangePage = 1;

		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
		if (f == null)
		{
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}

		int totalPages = pages.size();
		int[] arrayOfPages = new int[totalPages];
		int index = 0;
		Iterator iterateoverPages = pages.iterator();
		while (iterateoverPages.hasNext())
		{
			arrayOfPages[index++] = (Integer) iterateoverPages.next();
		}

		PdfPage page = null;
		PdfPen origPen = null;
		PdfBrush origBrush = null;
		double yValue = 0.0;

		for (index = 0; index < totalPages; index++)
		{
			currRangePage = arrayOfPages[index];
			if (pageTree == null)
			{
				throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
			}
			page = pageTree.getPage(currRangePage);
			yValue = y;
			if (y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
			                                                f.getHeight()) >= PdfMeasurement.
			        convertToMeasurementUnit(this.measurementUnit, page.pageHeight
			                                 - (page.pageTopMargin + page.pageCropTop
			                                    + page.pageHeaderHeight + page.pageBottomMargin
			                                    + page.pageFooterHeight + page.pageCropBottom)))
			{
				// increment page nos
				for (int i = index; i < totalPages; ++i)
				{
					++arrayOfPages[i];
				}
				page = getNewPdfPage(page);
				yValue = 0;
				pageTree.insert(currRangePage + 1, page);
				currentPage = ++currRangePage;
			}

			PdfRect roi = new PdfRect(0.0, yValue, page.pageWidth,
			                          page.pageHeight);
			roi =
			    page.updatePageSettings(roi, measurementUnit, false);
			PdfTextFormatter textFormater = (PdfTextFormatter) page.getTextFormatter().clone();
			textFormater.setAlignment(alignment);
			textFormater.setFirstLinePosition(x);

			origPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			origBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			if (isAutoPaginate())
			{
				boolean firstIteration = true;
				int numOfBlocks = 1;
				String strRemaining = str;
				while (strRemaining != "")
				{
					page.writeText(strRemaining, roi, f, textFormater, measurementUnit, true);
					strRemaining = page.wrapText(strRemaining, roi, 0.0, f,
					                             measurementUnit);
					if (firstIteration)
					{
						roi = new PdfRect(x, 0, page.pageWidth, page.pageHeight);
						roi = page.updatePageSettings(roi, measurementUnit, false);
					}
					firstIteration = false;
					if (strRemaining != "")
					{
						// increment page nos
						for (int i = index; i < totalPages; ++i)
						{
							++arrayOfPages[i];
						}
						numOfBlocks++;
						page = getNewPdfPage(page);
						pageTree.insert(currRangePage + 1, page);
						currentPage = ++currRangePage;
					}
				}
			}
			else
			{
				page.writeText(str, roi, f, textFormater,
				               measurementUnit, true);
			}

			page.brush = origBrush;
			page.pen = origPen;
		}
	}

	
	protected void setTrailerDict(int rootDictIndex)
	{
		int encrypt = -1;
		if (encryptDict != null)
		{
			encrypt = encryptDict.getObjectNumber();
		}
		ArrayList idArray = new ArrayList();
		if (mode == 2)
		{
			if (encrypto != null)
			{
				fileID = new PdfArray(encrypto.getFileID());
			}
			else
			{
				String id = PdfString.fromBytes(PdfEncryption.createDocumentId());
				idArray.add(reader.originalFileId != null ? new PdfString(reader.originalFileId, true)
				            : new PdfString(id, true));
				idArray.add(new PdfString(id, true));
				fileID = new PdfArray(idArray);
			}
		}
		else if (mode == 1)
		{
			if (!encryptDocument)
			{
				String id = PdfString.fromBytes(PdfEncryption.createDocumentId());
				idArray.add(new PdfString(id, true));
				idArray.add(new PdfString(id, true));
				fileID = new PdfArray(idArray);
			}
			else
			{
				fileID = new PdfArray(encrypto.getFileID());
			}
		}
		if (rootDictIndex != -1)
		{
			crossRefTable.set(objectRun, catalog.getObjectNumber(), infoDict.getObjectNumber(),
			                  encrypt, fileID);
		}
		else
		{
			crossRefTable.set(objectRun, rootDictIndex, infoDict.getObjectNumber(), encrypt, fileID);
		}
	}

	
	public synchronized boolean isEmailAfterSave()
	{
		return emailAfterSave;
	}

	
	public synchronized void addWatermarkText(String text, PdfFont font,
	                                          PdfRect rect,
	                                          int alignment,
	                                          int firstLinePosition,
	                                          int position,
	                                          double angle, boolean underlay,
	                                          String pageRange)
	        throws IOException, PdfException
	{
		if (rect == null)
		{
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		Vector vct = getPages(pageRange);
		if (vct == null || vct.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
		Iterator itr = vct.iterator();
		while (itr.hasNext())
		{
			int pgeNumber = ((Integer) itr.next()).intValue();
			PageGeometry pageImpl = getPage(pgeNumber);
			int msrmntUnit = pageImpl.measurementUnit;
			pageImpl.measurementUnit = measurementUnit;
			PdfPen origPen = pageImpl.pen;
			PdfBrush origBrush = pageImpl.brush;
			pageImpl.pen = pen;
			pageImpl.brush = brush;
			pageImpl.addWatermarkText(text, font, rect, alignment,
			                          firstLinePosition, position, angle, underlay);
			pageImpl.measurementUnit = msrmntUnit;
			pageImpl.pen = origPen;
			pageImpl.brush = origBrush;
		}
	}

	
	protected PdfDict processDestinationForDestEntry(PdfArray arr)
	{
		HashMap map = new HashMap<>();
		map.put((new PdfName("Type")), (new PdfName("Action")));
		map.put(new PdfName(""),
		        new PdfName(""));
		map.put(new PdfName(""), arr);
		PdfDict action = new PdfDict(map);
		return action;
	}

	
	public synchronized PdfBookmark addBookmark(String title,
	                                            PdfBookmark parent,
	                                            int pageNo,
	                                            Rectangle rect)
	        throws PdfException, IOException
	{
		return addBookmark(title, parent, pageNo,
		                   rect.x, rect.height, rect.width,
		                   rect.y);
	}

 }
