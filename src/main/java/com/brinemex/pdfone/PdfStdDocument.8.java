package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.ByteArrayOutputStream;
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

/**
 * Class for generating and manipulating PDF documents
 */
class PdfStdDocument implements Usable, Serializable{
	private String defaultPath;
	/**
	 * Map that maps the {@link PdfFont}s used in this document with the
	 * {@link PdfIndirectReference}s they are written as.
	 */
	protected HashMap baseFontNamesMap;
	/**
	 * Named actions added to this document.
	 */
	protected List actionList;
	/**
	 * Version number of the PDF document to be generated.
	 */
	protected int versionId;
	/**
	 * Next available object number.
	 */
	protected int objectRun;
	/**
	 * The measurement unit to be used.
	 */
	protected int measurementUnit;
	protected AcroFormHolder catalog;
	/**
	 * The root of the page tree.
	 */
	protected PdfPageCounter pageTree;
	/**
	 * The bookmark tree of this document.
	 */
	protected BookmarkTree bookmarkTree;
	/**
	 * Map of key-value pairs to give information about this document.
	 */
	protected PdfDict infoDict;

	/**
	 * Object managing encryption of document objects.
	 */
	protected PdfEncryption encrypto;
	/**
	 * Objects written so far.
	 */
	protected Hashtable writtenObjs;
	/**
	 * Tracks object positions in the document being written.
	 */
	protected long[] offset;
	/**
	 * Reference to the object used to write the document to the output.
	 */
	protected PdfWriter writer;
	protected Hashtable objStreamId;
	protected Hashtable objStreamPos;
	/**
	 * Object containing information and methods to read in an existing document.
	 */
	protected PdfReader reader;
	/** The document mode.*/
	protected int mode;
	protected boolean isWritten;
	protected boolean encryptDocument;
	/**
	 * Flag to set whether streams need to be compressed or not.
	 */
	boolean compressStreams;
	/**
	 * Compression level.
	 */
	protected int compressionLevel;
	/** The number of bytes written.*/
	protected long bytesWritten;
	private boolean[] pageFlags;
	private int currentY;
	private PdfObjectWriteListener objectWriteListener;
	private static final long serialVersionUID=1L;
	protected int currentPage;
    protected Hashtable namedDestinations;

	private boolean creationDateSet;
	protected ArrayList modifiedBookmarkDocs;
	volatile boolean running;
	private String creatorName;
	private int nextObjectNumber;
	private boolean printAfterSave;
	protected ArrayList docsToDispose;
	private PdfEmailSettings emailSettings;
	private boolean actionsMerged;
	private PdfEmailHandler emailHandler;
	private boolean dirty;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	private boolean additionalActionsMerged;
	private boolean emailAfterSave;
	private PdfNeedFileNameHandler needFileNameHandler;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	protected PdfPen pen;
	private boolean closed;
	private boolean encrypted;
	protected PdfBrush brush;

    /**
	 * Adds a {@link PdfBookmark} to the document's {@link BookmarkTree} with the specified
	 * fit option.
	 * @param title The title to be given to the bookmark.
	 * @param parent Specifies the parent bookmark. This parameter
	 * can be <code>null</code> for a top level bookmark.
	 * @param pageNumber The page number in the document to which this bookmark navigates to.
	 * @param fitting The fit type.
	 * @exception PdfException Thrown, if the fit type is not supported.
	 * @return The added {@link PdfBookmark}, or <code>null</code> if the page number is out of range.
	 */
	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, int pageNumber, int fitting) throws PdfException,IOException {
		if ((pageTree == null) || (pageNumber > pageTree.getPageCount()) || (pageNumber <= 0)) {
			return null;
		}
		if (bookmarkTree == null) {
			ensureBookmarkTree();
		}
		if (parent == null) { // top-level bm
			parent = (PdfBookmark)bookmarkTree.root;
		}
		PdfBookmark newBm = new PdfBookmark(title, pageNumber);
		ArrayList destArray = new ArrayList();
		switch (fitting) {
		case 4:
		{
			destArray.add(new PdfName("")); 
		
			break;
		}
		
		default: throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		HashMap actionDict = new HashMap();
		actionDict.put(new PdfName("Type"), new PdfName("Action"));
		actionDict.put(new PdfName(""), new PdfName(""));
		actionDict.put(new PdfName(""), new PdfArray(destArray));
		PdfDict dest = new PdfDict(actionDict);
		newBm.addToActionList(dest);
		parent.addChild(newBm);
		return newBm;
	}

	/**
	 * Adds a named action to the document. Unknown values are ignored.
	 * @param actionName The named action.
	 */
	public synchronized void addAction(int actionName) {
		HashMap actionDict = new HashMap();
		actionDict.put(new PdfName(""), new PdfName("Named"));
		switch (actionName) {
		case 5:
                actionDict.put(new PdfName(""), new PdfName("NextPage"));
            break;
        case 6:
            actionDict.put(new PdfName(""), new PdfName("PrevPage"));
            break;
        case 7:
            actionDict.put(new PdfName(""), new PdfName("FirstPage"));
            break;
        case 8:
            actionDict.put(new PdfName(""), new PdfName("LastPage"));
            break;
        case 9:
            actionDict.put(new PdfName(""), new PdfName("Open"));
            break;
        case 10:
            actionDict.put(new PdfName(""), new PdfName("Print"));
            break;
        case 11:
            actionDict.put(new PdfName(""), new PdfName("Find"));
            break;
        case 12:
            actionDict.put(new PdfName(""), new PdfName("AcroSrch:Query"));
            break;
		default: return;
		}
		if (actionList == null) {
			actionList = new ArrayList();
		}
		actionList.add(new PdfDict(actionDict));
	}

	/**
	 * Draws a rectangle on the {@link #currentPage}.
	 * @param x The x coordinate of the rectangle.
	 * @param y The y coordinate of the rectangle.
	 * @param width The width of the rectangle.
	 * @param height The height of the rectangle. 
	 */
	public void drawRect(double x, double y, double width, double height) throws IOException, PdfException {
		if (pageTree == null) {
			addPage(getNewPdfPage());
		}
		drawRect(x, y, width, height, Integer.toString(currentPage));
	}

	public void setSubject(String subject) {
		if (subject == null) {
			subject = "";
		}
		creatorName = subject;
		infoDict.getMap().put(new PdfName("Subject"), new PdfTextString((String) (creatorName), true));
	}

	/**
	 * Writes the specified text to all the pages specified in <code>pageRange</code>, at the specified
	 * <code>point</code>.
	 * @param text The text that is to be written.
	 * @param point The position of the text.
	 * @param alignment The alignment of the text.
	 * @param pageRange Parameter used to specify the pages to which the text has to be written.
	 */
	public void writeText(String text, PdfPoint point, int alignment, boolean rotate, String pageRange) throws IOException, PdfException{
		writeText(text, point.x, point.y, alignment, rotate, pageRange);
	}

	/**
	 * Sets the handler for retrieving the file name for the document.
	 * @param handler An instance of {@link PdfNeedFileNameHandler}.
	 */
	public synchronized void setOnNeedFileName(PdfNeedFileNameHandler handler) {
		needFileNameHandler = handler;
	}

	public PdfEmailHandler getEmailHandler() {
		return emailHandler;
	}

	/**
	 * Sets the compression level of the streams in the document.
	 * @param compressionLevel The compression level.
	 */
	public synchronized void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	/**
	 * Writes the document to its output target, then runs the after-save steps
	 * (opening, printing and e-mailing) that have been requested.
	 * @return The number of bytes written.
	 */
	private synchronized long writeDocument() throws IOException, PdfException{
		if (isWritten) {
			return 0;
		}
			// loaded document: write to the reader's output target
			if (mode == 2) {
				if (reader.getOutFilePath() != null&&!reader.getOutFilePath().trim().equals("")) {
					this.writer = PdfWriter.fileWriter(new File(reader.getOutFilePath()));
				} else if (reader.getOutputStream() != null) {
					this.writer = PdfWriter.streamWriter(reader.getOutputStream());
				} else {
					throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
				}
				this.writer.disableCompression = !compressStreams;
				if (reader.encryptDict != null) {
					if (encrypted) {
						//Keep the old encryption unless new encryption settings have been specified. 
						if (encrypto == null) {
							this.writer.encryptDocument = true;
							this.writer.encryptor = reader.encryptor;
						} else {
							this.writer.encryptDocument = true;
							this.writer.encryptor = encrypto;
						}
					} else {
						this.writer.encryptDocument = false;
						this.writer.encryptor = null;
					}
				} else if (encrypto != null){
					this.writer.encryptor = encrypto;
					this.writer.encryptDocument = true;
				}
			} else {
				if (encrypted) {
					this.writer.encryptor = encrypto;
					this.writer.encryptDocument = true;
				}
			}
			if (objectWriteListener != null) {
				this.writer.owner = this;
				this.writer.listener = objectWriteListener;
				this.writer.currentY = currentY;
			}
              writtenObjs = new Hashtable();
		  	this.writer.writtenObjs = writtenObjs;
			if (mode == 1 && (pageTree == null||pageTree.getPageCount() == 0)) {
				// Explicitly add 1 page so that it is not blank
				PdfPage p= getNewPdfPage();
				addPage(p);
			}
			if (!PDFOne.isLicensed() || PDFOne.isTrialMode()) {
				markPagesWithColors();
			}
			setObjects();
			offset = new long[objectRun];
			offset[0] = 0;
			if (versionId > 4) {
				objStreamId = new Hashtable();
				objStreamPos = new Hashtable();
			}
			prepareForDigitalSigning();
				writeObjects();
				writeUnknownObjs();
				writeDigitalSignature();
				if (versionId > 4) {
					writer.encryptDocument = false;
					writer.disableCompression = false;
					writeCrossReferenceStream(catalog.getObjectNumber());
				} else {
					writeCrossRefTable(catalog.getObjectNumber());
				}
				finalizeDigitalSigning();
		
		writer.dataOpStream.flush();
		if (writer != null && mode == 2) {
			writer.dispose();
		}

			if (dirty) {
				File f = writer.getOutputFile();
				if (f != null) {
					String property = System.getProperty(PdfGraphicsState.decodeString(""));
					if (property.equals(PdfFileAttachment.decodeXorString("")) || property.equals(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(new String[] {PdfFileAttachment.decodeXorString(""), PdfGraphicsState.decodeString(""), PdfFileAttachment.decodeXorString("") + f.getAbsolutePath()});
					} else if (property.startsWith(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(new String[] {PdfFileAttachment.decodeXorString(""), PdfGraphicsState.decodeString(""), PdfFileAttachment.decodeXorString("") + f.getAbsolutePath()});
					}
				}
			}
			if (printAfterSave) {
				File f = writer.getOutputFile();
				if (f != null) {
					String property = System.getProperty(PdfGraphicsState.decodeString(""));
					if (property.equals(PdfFileAttachment.decodeXorString("")) || property.equals(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(PdfFileAttachment.decodeXorString("") + f.getAbsolutePath());
					} else if (property.startsWith(PdfGraphicsState.decodeString(""))) {
						Runtime r = Runtime.getRuntime();
						r.exec(PdfFileAttachment.decodeXorString("") + f.getAbsolutePath());
					}
				}
			}
			if (emailAfterSave) {
				boolean isEmailSettingsValid = false;
				File f = null;
				f = writer.getOutputFile();						
				if (f != null) {
					if (emailSettings == null) {
						if(emailHandler!=null){
							emailSettings = getEmailSettings();
							isEmailSettingsValid = true;
							emailSettings.addAttachment(f.getAbsolutePath(), f.getName());
						}
					} else {
						emailSettings.addAttachment(f.getAbsolutePath(), f.getName());
						isEmailSettingsValid = true;
					}	
				} else {
					if (writer.inMemory) {
						String name = PdfGraphicsState.decodeString("");
						if (reader != null) {
							String newName = reader.getInputFileName();
							if (newName != null) {
								int index = newName.toLowerCase().lastIndexOf(PdfFileAttachment.decodeXorString(""));
								if (index != -1) {
									name = newName.substring(0, index) + PdfGraphicsState.decodeString("");
								} else {
									name = newName + PdfFileAttachment.decodeXorString("");
								}
							}
						}
						ByteArrayOutputStream baos = writer.buffer;
						baos.flush();
						byte[] content = baos.toByteArray();
						if (emailSettings == null) {
							if(emailHandler!=null){
								emailSettings = getEmailSettings();
								isEmailSettingsValid = true;
								emailSettings.addAttachment(content, PdfGraphicsState.decodeString(""), name);
							}
						} else {
							emailSettings.addAttachment(content, PdfFileAttachment.decodeXorString(""), name);
							isEmailSettingsValid = true;
						}	
					}
				}
				if (isEmailSettingsValid) {
					if (emailHandler != null) {
						emailHandler.beforeEmail((PdfDocument) this, emailSettings);
						boolean status = false;
						if (emailSettings.getHost() == null || emailSettings.getHost().trim().equals("") || emailSettings.getPortNumber() == 0) {
							throw new PdfEmailException ( PdfMessages.getString(PdfGraphicsState.decodeString("")));
						}
						try {
							emailSettings.sendEmail();
							status = true;
						} catch (PdfEmailException pee) {
							emailHandler.onEmailError((PdfDocument) this, emailSettings, pee);
						}
						emailHandler.afterEmail((PdfDocument) this, emailSettings, status);
					} else {
						emailSettings.sendEmail();
					}
				}
			}
			if (modifiedBookmarkDocs != null) {
				for (int i = 0, len = modifiedBookmarkDocs.size(); i < len; i++) {
					PdfDocument d = (PdfDocument) modifiedBookmarkDocs.get(i);
					if (d.reader != null) {
						d.loadBookmarks();
					}
				}
				modifiedBookmarkDocs.clear();
				modifiedBookmarkDocs = null;
			}
			if (docsToDispose != null) {
				for (int i = 0, len = docsToDispose.size(); i < len; i++) {
					PdfDocument d = (PdfDocument) docsToDispose.get(i);
					if (d != null) {
						d.close();
					}
				}
				docsToDispose.clear();
				docsToDispose = null;
			}
			long totalBytes = bytesWritten;
			//reset object states
			resetWriteState();
			actionsMerged=false;
			additionalActionsMerged=false;
			return totalBytes;
	}

	/**
	 * Sets the handler for renaming duplicate field names.
	 * @param handler An instance of {@link PdfFormFieldRenameHandler}.
	 */
	public void setOnRenameField(final PdfFormFieldRenameHandler handler) {
		formFieldRenameHandler = handler;
	}

	public synchronized void addWatermarkText(String text, PdfFont font, int pageType, double rotation, boolean isAbsoluteOrigin, String pageRange) throws IOException, PdfException {

		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		} else {
			Iterator itPages = pages.iterator();
			while (itPages.hasNext()) {
				PdfPageBase geom = getPage((Integer) itPages.next());
				int prevMeasurementUnit = geom.measurementUnit;
				geom.measurementUnit = measurementUnit;
				PdfPen prevPen = geom.pen;
				PdfBrush prevBrush = geom.brush;
				geom.pen = pen;
				geom.brush = brush;
				geom.addWatermarkText(text, font, pageType, rotation, isAbsoluteOrigin);
				geom.measurementUnit = prevMeasurementUnit;
				geom.pen = prevPen;
				geom.brush = prevBrush;
			}
		}
	}

	/**
	 * Draws an image with the specified rotation on the pages in <code>pageRange</code>.
	 */
	public void drawImage(PdfImage img, double x, double y, double width, double height, double rotation, String pageRange, int positionOfRotation) throws IOException, PdfException {
		if (pageTree == null) {
			addPage(getNewPdfPage());
		}
		drawImage(img, x, y, width, height, pageRange, rotation, false, positionOfRotation);
	}

	public PdfStdDocument() {
		actionsMerged = false;
		additionalActionsMerged = false;
		compressStreams = true;
		writer = null;
		reader = null;
		mode = 0;
		creationDateSet = false;
		closed = false;
		defaultPath = "";
		init();
	}

	public synchronized void addWatermarkImage(PdfImage image, int pageType, double rotation, boolean isAbsoluteOrigin, String pageRange) throws IOException, PdfException {
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		} else {
			Iterator itPages = pages.iterator();
			while (itPages.hasNext()) {
				PdfPageBase geom = getPage((Integer) itPages.next());
				int prevMeasurementUnit = geom.measurementUnit;
				geom.measurementUnit = measurementUnit;
				geom.addWatermarkImage(image, pageType, rotation, isAbsoluteOrigin);
				geom.measurementUnit = prevMeasurementUnit;
			}
		}
	}

	public synchronized File getWriterOutputFile() {
		return writer.file;
	}

	public synchronized void setMeasurementUnit(int measurementUnit) {
		 this.measurementUnit = measurementUnit;
	}

	/**
	 * Saves the document to the specified file path.
	 * @param fileName The output file path
	 * @return the number of bytes written
	 */
	public synchronized long save(String fileName) throws IOException, PdfException	{
		if (reader != null) {
			reader.setOutFilePath(fileName);
		} else {
			this.writer = PdfWriter.fileWriter(fileName);
		}
		return writeDocument();
	}
	public synchronized void drawLine(double x1, double y1, double x2, double y2) throws IOException, PdfException {
		if (pageTree == null) {
			addPage(getNewPdfPage());
		}
		drawLine(x1, y1, x2, y2, Integer.toString(currentPage));
	}

	void registerFont(PdfStdDocument doc, Map registeredFonts, PdfObject fontName, PdfFont font) throws IOException, PdfException {
		PdfFont fnt = font;
		HashMap fontDict = new HashMap();
		fontDict.put(new PdfName("Type"), new PdfName("Font"));
		fnt.getData(fontDict);
		switch (fnt.getType()) {
			case 1:{
				String descName = "FontDescriptor";
				PdfDict fontDescriptor = null;
				if (fontDict.containsKey(new PdfName(descName))) {
					fontDescriptor = (PdfDict)fontDict.get(new PdfName(descName));
					fontDescriptor.setObjectNumber(doc.objectRun++);
				}
				String embeddedFontName = "Rubicon_Embedded";
				if (fontDict.containsKey(new PdfName(embeddedFontName))) {
					PdfStream fontStream = (PdfStream)fontDict.get(new PdfName(embeddedFontName));
					fontStream.setObjectNumber(doc.objectRun++);
					fontDescriptor.getMap().put(new PdfName("FontFile"),
						new PdfIndirectReference(fontStream.objNumber, 0));
				}
				break;
			}
			case 4:{
					PdfDict descendantFont = null;
					PdfDict fontDescriptor = null;
					String descendantName = "DescendantFonts";
					if (fontDict.containsKey(new PdfName(descendantName))) {
						descendantFont = (PdfDict)fontDict.get(new PdfName(descendantName));
						descendantFont.setObjectNumber(doc.objectRun++);
						Map m = descendantFont.map;
						PdfObject pdfObject = null;
						String fName = "FontDescriptor";
						if (m.containsKey(new PdfName(fName))) {
							fontDescriptor = (PdfDict)m.get(new PdfName(fName));
							fontDescriptor.setObjectNumber(doc.objectRun++);
						}
						String embeddedFontName = "Rubicon_Embedded";
						if (m.containsKey(new PdfName(embeddedFontName))) {
							PdfStream fontStream = (PdfStream)m.get(new PdfName(embeddedFontName));
							fontStream.setObjectNumber(doc.objectRun++);
							fontDescriptor.getMap().put(new PdfName("FontFile2"),
								new PdfIndirectReference(fontStream.objNumber, 0));
						}
					}
					String objectName = "ToUnicode";
					if (fontDict.containsKey(new PdfName(objectName))) {
						PdfStream toUnicode = (PdfStream)fontDict.get(new PdfName(objectName));
						toUnicode.setObjectNumber(doc.objectRun++);
					}
				break;
			}
			case 2:{
					String descName = "FontDescriptor";
					PdfDict fontDescriptor = null;
					if (fontDict.containsKey(new PdfName(descName))) {
						fontDescriptor = (PdfDict)fontDict.get(new PdfName(descName));
						fontDescriptor.setObjectNumber(doc.objectRun++);
					}
					String embeddedFontName = "Rubicon_Embedded";
					if (fontDict.containsKey(new PdfName(embeddedFontName))) {
						PdfStream fontStream = (PdfStream)fontDict.get(new PdfName(embeddedFontName));
						fontStream.setObjectNumber(doc.objectRun++);
						fontDescriptor.getMap().put(new PdfName("FontFile2"),
							new PdfIndirectReference(fontStream.objNumber, 0));
					}
				break;
			}
		}
		fontDict.put(new PdfName("Name"), new PdfName(((PdfName)fontName).getString()));
		PdfDict dict = new PdfDict(fontDict);
		dict.setObjectNumber(doc.objectRun++);
		doc.addFont(((PdfName)fontName).getString(), dict);
		final int objNum;
		objNum = dict.getObjectNumber();
		PdfIndirectReference fontRef = new PdfIndirectReference(objNum, 0);
		registeredFonts.put(fontName, fontRef);
		if (doc.baseFontNamesMap == null) {
			doc.baseFontNamesMap = new HashMap();
		}
		doc.baseFontNamesMap.put(font, fontRef);
	}

	protected void readNamedDestinations(PdfObject rootObj) throws IOException, PdfException {
		if (rootObj == null) return;
		rootObj = reader.resolve(rootObj);
		if (rootObj instanceof PdfDict) {
			if (namedDestinations == null) namedDestinations = new Hashtable();
			PdfObject firstNode = ((PdfDict)rootObj).getValue(new PdfName("Kids"));
			if (firstNode != null) {
				firstNode = reader.resolve(firstNode);
				processNamesTreeNode(firstNode, true);
			}
			firstNode = ((PdfDict)rootObj).getValue(new PdfName("Names"));
			if (firstNode != null) {
				firstNode = reader.resolve(firstNode);
				processNamesTreeNode(firstNode, false);
			}
		} else throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
	}

}
