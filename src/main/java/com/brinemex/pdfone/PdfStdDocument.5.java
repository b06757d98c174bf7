package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
	private boolean loaded;
	protected PdfDict encryptDict;
	protected ObjectStream outlineStream, fontStream;
	protected List additionalList;
	protected List actionList;
	protected AcroFormHolder catalog;
	protected PdfEncryption encrypto;
	protected int objectRun;
	protected PageTree pageTree;
	protected Hashtable objMaps, unknownObjMaps;
	protected PdfArray procSet;
	protected int pageLayoutValue, pageModeValue, measurementUnit, compressionLevel;
	protected boolean isWritten;
	private PdfEmailHandler emailHandler;
	private boolean dirty;
	protected int mode;
	protected long bytesWritten;
	protected boolean isOwner;
	protected XRefStream crossRefStream;
	protected PdfReader reader;
	protected String version;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	protected boolean encryptDocument;
	protected int currentPage;
	protected Hashtable namedDestinations;
	protected BookmarkTree bookmarkTree;
	PdfAutoPageCreationHandler autoPageCreationHandler;
	private String defaultPath;
	protected HashMap fontMap, xObjMap;
	protected PdfPen pen;
	private boolean[] pageFlags;
	protected PdfDict infoDict;
	protected PdfFont defaultFont;
	protected Hashtable writtenObjs;
	protected Hashtable objStreamId, objStreamPos; // PdfInteger vs. PdfInteger
	protected XrefTable crossRefTable;
	protected long[] offset;
	boolean compressStreams;
	volatile boolean running;
	protected List newOpenActionList;
	private boolean printAfterSave;
	protected ArrayList pageIndRefNos, unknownObjOffset;
	private boolean encrypted1;
	protected PdfWriter writer;
	private boolean closed;
	protected PdfBrush brush;

	protected void writeCrossReferenceStream(int int0) throws IOException,
			PdfException {
		int int1, int4, int5;
		long long2;
		long[] long4;
		PdfInteger pdfInteger;
		PdfByteOutputStream pdfByteOutputStream;
		DataOutputStream dataOutputStream;
		DataOutputStream dataOutputStream0;
		//
		crossRefTable = (this.mode == 2) ? this.reader.xrefTable
				: (new XrefTable(this.offset));
		//
		this.crossRefStream.setObjectNumber(this.objectRun);
		this.objectRun++;
		//
		if ((this.unknownObjOffset != null)) {
			long4 = new long[this.objectRun];
			System.arraycopy(this.offset, 0, long4, 0, this.offset.length);
			int1 = 0;
			int5 = this.offset.length;
			int4 = this.unknownObjOffset.size();
			for (; int1 < int4; int1++) {
				long2 = ((PdfLong) this.unknownObjOffset.get(int1)).getLong();
				long4[int5] = long2;
				int5++;
			}
			this.offset = long4;
		} else {
			long4 = new long[this.objectRun];
			System.arraycopy(this.offset, 0, long4, 0, this.offset.length);
			this.offset = long4;
		}
		this.offset[this.objectRun - 1] = this.bytesWritten;
		//
		long[] arr = new long[objectRun];
		System.arraycopy(offset, 0, arr, 0, offset.length);
		Arrays.sort(arr);
		long int9 = arr[arr.length - 1];
		// number of bytes needed to hold the largest offset
		int int6;
		if (int9 < Math.pow(2, 8)) {
			int6 = 1;
		} else if (int9 < Math.pow(2, 16)) {
			int6 = 2;
		} else if (int9 < Math.pow(2, 32)) {
			int6 = 4;
		} else {
			int6 = 8;
		}
		int int8 = 2; // width of the third field of each entry
		crossRefStream.indexArray = new int[] { 1, int6, int8 };
		pdfByteOutputStream = crossRefStream.bos;
		dataOutputStream0 = new DataOutputStream(pdfByteOutputStream);
		dataOutputStream0.writeByte(0);
		dataOutputStream = dataOutputStream0;
		// entry for object 0, the head of the free list
		if (int6 == 1) {
			dataOutputStream.writeByte(0);
		} else if (int6 == 2) {
			dataOutputStream.writeShort(0);
		} else if (int6 == 4) {
			dataOutputStream.writeInt(0);
		} else if (int6 == 8) {
			dataOutputStream.writeLong(0);
		}
		dataOutputStream.writeShort(-1);
		//
		if (int6 == 1) {
			int1 = 1;
			while (int1 < objectRun) {
				pdfInteger = new PdfInteger(int1);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeByte(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeByte((int) offset[int1]);
					dataOutputStream.writeShort(0);
				}
				int1++;
			}
		} else if (int6 == 2) {
			int1 = 1;
			while (int1 < objectRun) {
				pdfInteger = new PdfInteger(int1);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeShort(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeShort((int) offset[int1]);
					dataOutputStream.writeShort(0);
				}
				int1++;
			}
		} else if (int6 == 4) {
			int1 = 1;
			while (int1 < objectRun) {
				pdfInteger = new PdfInteger(int1);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeInt(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeInt((int) offset[int1]);
					dataOutputStream.writeShort(0);
				}
				int1++;
			}
		} else if (int6 == 8) {
			int1 = 1;
			while (int1 < objectRun) {
				pdfInteger = new PdfInteger(int1);
				if (this.objStreamId.containsKey(pdfInteger)) {
					dataOutputStream.writeByte(2);
					dataOutputStream
							.writeLong(((PdfInteger) objStreamId.get(pdfInteger))
									.getInt());
					dataOutputStream
							.writeShort(((PdfInteger) objStreamPos
									.get(pdfInteger)).getInt());
				} else {
					dataOutputStream.writeByte(1);
					dataOutputStream.writeLong((int) offset[int1]);
					dataOutputStream.writeShort(0);
				}
				int1++;
			}
		}
		setTrailerDict(int0);
		this.crossRefStream.streamDict = this.crossRefTable.trailer;
		this.crossRefStream.finishStream();
		this.bytesWritten += (long) this.writer
				.writeStreamObject(this.crossRefStream, this.bytesWritten);
		dataOutputStream.flush();
		dataOutputStream.close();
	}

	public void writeText(String str, PdfFont font, PdfRect rectangle,
			int int0) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		writeText(str, font, rectangle, int0, Integer.toString(currentPage));
	}

	private void initFromReader(PdfReader reader1) throws IOException,
			PdfException {
		this.reader = reader1;
		this.mode = 2;
		this.loaded = true;
		this.running = false;
		this.objMaps = new Hashtable();
		this.bytesWritten = 0;
		this.objectRun = 1;
		this.catalog = null;
		this.crossRefTable = null;
		this.procSet = null;
		this.fontMap = null;
		this.xObjMap = null;
		this.pageTree = null;
		this.pageIndRefNos = new ArrayList();
		this.bookmarkTree = null;
		this.actionList = null;
		this.additionalList = null;
		this.namedDestinations = null;
		this.outlineStream = null;
		this.fontStream = null;
		this.pageModeValue = 0;
		this.pageLayoutValue = 1;
		this.dirty = false;
		this.printAfterSave = false;
		this.encryptDocument = false;
		this.encrypted1 = false;
		this.encrypto = null;
		this.measurementUnit = 1;
		this.compressionLevel = 9;
		this.version = "";
		setAutoPaginate(true);
		currentPage = 1;
		this.isOwner = true;
		this.defaultFont = PdfFont.create("", 10, 0);
		read();
	}

	public synchronized void setOpenAfterSave(boolean flag) {
		this.dirty = flag;
	}

	public synchronized void addAction(int int0, int int1)
			throws IOException, PdfException {
		PdfGotoAction pdfAction;

		if (int0 == 1) {
			pdfAction = new PdfGotoAction(int1);
		} else {
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeXorString("")));
		}
		if (newOpenActionList == null) {
			newOpenActionList = new ArrayList();
		}
		newOpenActionList.add(pdfAction);
	}

	public void drawImage(PdfImage img, PdfRect rect)
			throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		this.drawImage(img, rect, Integer.toString(currentPage));
	}

	public void drawImage(PdfImage img, double double0, double double1,
			double double2, double double3) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		double double4 = img.rotation;
		this.drawImage(img, double0, double1, double2, double3,
				Integer.toString(currentPage), double4, false);
	}

	public void drawImage(String str, double double0, double double1,
			double double2, double double3, boolean boolean0, String str0)
			throws IOException, PdfException {
		PdfImage image;
		double double4;

		if ((str == null) || (str.equals(""))) {
			throw new PdfException(PdfMessages
					.getString(PdfGraphicsState.decodeString("")));
		}
		image = PdfImage.create(str);
		double4 = image.rotation;
		this.drawImage(image, double0, double1, double2, double3, str0,
				double4, boolean0);
	}

	public synchronized void drawRoundRect(double double0, double double1,
			double double2, double double3, double double4, double double5,
			boolean boolean0, boolean boolean1, String str) throws IOException,
			PdfException {
		PdfPage page;
		PdfBrush brush;
		PdfPen pen;
		int int0, int1;
		Vector vector;
		Iterator iterator;

		vector = null;
		pen = null;
		brush = null;
		if (((vector = getPages(str)) == null) || (vector.isEmpty())) {
			throw new PdfException(PdfMessages
					.getString(PdfFileAttachment.decodeXorString("")));
		}
		iterator = vector.iterator();
		while (iterator.hasNext()) {
			int1 = ((Integer) iterator.next()).intValue();
			page = this.pageTree.getPage(int1);
			int0 = page.measurementUnit;
			page.measurementUnit = this.measurementUnit;
			pen = page.pen;
			page.pen = (this.pen != null) ? (PdfPen) this.pen.clone()
					: new PdfPen();
			brush = page.brush;
			page.brush = (this.brush != null) ? (PdfBrush) this.brush
					.clone() : new PdfBrush();
			page.drawRoundRect(double0, double1, double2, double3,
					double4, double5, boolean0, boolean1);
			page.measurementUnit = int0;
			page.brush = brush;
			page.pen = pen;
		}
	}

	public void addHeaderImage(String str, int int0, boolean boolean0,
			String str0) throws IOException, PdfException {
		PageGeometry pageGeometry;
		Vector vector;
		Iterator iterator;
		int int1, int2;

		vector = getPages(str0);
		if ((vector == null) || (vector.isEmpty())) {
			throw new PdfException(PdfMessages
					.getString(PdfGraphicsState.decodeString("")));
		}
		iterator = vector.iterator();
		while (iterator.hasNext()) {
			int1 = ((Integer) iterator.next()).intValue();
			pageGeometry = this.getPage(int1);
			int2 = pageGeometry.measurementUnit;
			pageGeometry.measurementUnit = this.measurementUnit;
			if (pageGeometry.pageHeaderHeight != 0)
				pageGeometry.addHeaderImage(PdfImage.create(str), int0,
						boolean0);
			pageGeometry.measurementUnit = int2;
		}
	}

	protected PdfObject processNextBookmark(PdfDict bookmarkDict,
			PdfBookmark parentBookMark) throws IOException, PdfException {
		PdfDict actionDict;
		PdfObject titleObj, styleObj, firstObj, lastObj, dest, itemObj;

		if (mode != 2)
			return null;

		try {
			titleObj = (PdfString) reader.resolveObject(bookmarkDict
					.getValue(PdfBookmark.TITLE));
			firstObj = bookmarkDict.getValue(PdfBookmark.ACTION);
			dest = bookmarkDict.getValue(PdfBookmark.DEST);
			itemObj = bookmarkDict.getValue(PdfBookmark.NEXT);
			lastObj = bookmarkDict.getValue(BookmarkTree.FIRST);
			PdfBookmark pdfBookmark;
			pdfBookmark = new PdfBookmark((PdfString) titleObj);
			pdfBookmark.originDoc = this;
			//
			if (firstObj == null) {
				PdfArray destArray = getDestArray(reader.resolveObject(dest));
				if (destArray != null) {
					PdfDict destDict = processDestinationForDestEntry(destArray);
					PdfAction action = null;
					action = PdfAction.createActionObject(this, destDict);
					if (action != null) {
						if (action.getActionType() == 1) {
							pdfBookmark.removeAllActions(1);
							pdfBookmark
									.pageNo = ((PdfGotoAction) action).getPageNo();
						}
						pdfBookmark.addToActionList(action);
					} else {
						pdfBookmark.addToActionList(destDict);
					}
				}
			} else {
				do {
					actionDict = (PdfDict) reader.resolveObject(firstObj);
					dest = actionDict.getValue(new PdfName(""));
					PdfArray pageIndRef = getDestArray(reader.resolveObject(dest));
					if (pageIndRef != null) {
						actionDict.setValue(new PdfName(""), pageIndRef);
					}
					PdfAction action = null;
					action = PdfAction.createActionObject(this, actionDict);
					if (action != null) {
						if (action.getActionType() == 1) {
							pdfBookmark.removeAllActions(1);
							pdfBookmark
									.pageNo = ((PdfGotoAction) action).getPageNo();
						}
						pdfBookmark.addToActionList(action);
					} else {
						pdfBookmark.addToActionList(actionDict);
					}
				} while ((firstObj = actionDict.getValue(PdfBookmark.NEXT)) != null);
			}

			//
			if ((styleObj = bookmarkDict.getValue(BookmarkTree.STYLE)) != null)
				pdfBookmark.setStyle(((PdfInteger) reader.resolveObject(styleObj)).getInt());

			//
			if ((styleObj = bookmarkDict.getValue(BookmarkTree.COLOR)) != null) {
				PdfArray styleArr = (PdfArray) reader.resolveObject(styleObj);
				List liste = styleArr.getList();
				float r, g, b;
				r = g = b = 0.0f;
				PdfObject pdfobj;
				pdfobj = (PdfObject) liste.get(0);
				if (pdfobj instanceof PdfNumber) {
					r = (float) ((PdfNumber) pdfobj).getVal();
				}
				pdfobj = (PdfObject) liste.get(1);
				if (pdfobj instanceof PdfNumber) {
					g = (float) ((PdfNumber) pdfobj).getVal();
				}
				pdfobj = (PdfObject) liste.get(2);
				if (pdfobj instanceof PdfNumber) {
					b = (float) ((PdfNumber) pdfobj).getVal();
				}
				pdfBookmark.setColor(new Color(r, g, b));
			}
			//
			PdfBookmark rootBookmark = null;
			if (bookmarkTree != null) {
				rootBookmark = (PdfBookmark) bookmarkTree.getRootBookmark();
			}
			attachBookmark(pdfBookmark, (parentBookMark == null) ? rootBookmark
					: parentBookMark);
			//
			if (!PdfNull.isNull(itemObj)) {
				itemObj = reader.resolveObject(itemObj);
			}
			if (lastObj != null) {
				lastObj = reader.resolveObject(lastObj);
				buildBookmarkTree((PdfDict) lastObj, pdfBookmark);
			}
		} catch (ClassCastException ce) {
			throw new PdfBadFileException(PdfMessages
					.getString(PdfFileAttachment.decodeXorString("")));
		}
		return itemObj;
	}

	public void writeText(String str, PdfFont font, PdfRect rectangle,
			int int0, double double0, double double1) throws IOException,
			PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		writeText(str, font, rectangle, int0, double0, double1,
				Integer.toString(currentPage));
	}

	private void resetWriteState() throws PdfException {
		this.objectRun = 1;
		this.bytesWritten = 0;
		this.isWritten = true;
		this.fontMap = null;
		this.xObjMap = null;
		objMaps = new Hashtable();
		unknownObjOffset = null;
		unknownObjMaps = null;
		writtenObjs = null;
		this.compressStreams = true;
		//
		pageTree.reset(pageTree.root);
		if (writer != null)
			writer.writtenObjs = null;
	}

	public synchronized PdfBookmark addBookmark(String str,
			PdfBookmark pdfBookmark, int int0, PdfRect rectangle)
			throws PdfException, IOException {
		return addBookmark(str, pdfBookmark, int0, rectangle.x, rectangle.height, rectangle.width,rectangle.y);
	}

	public String getCreator() {
		Object object;
		object = infoDict.getMap().get(new PdfName(""));
		if (object == null)
			return "";
		if (object instanceof PdfTextString)
			return ((PdfTextString) object).getString();
		return ((PdfString) object).getString();
	}

	public void drawRect(PdfRect rect, String str) throws IOException,
			PdfException {
		this.drawRect(rect.getX(), rect.getY(), rect.width, rect.height, false, true,
				str);
	}

	public void writeText(String str, PdfFont font, double double0,
			double double1, boolean boolean0) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			addPage(page);
		}
		writeText(str, font, double0, double1, boolean0,
				Integer.toString(currentPage));
	}

	public synchronized void extractPagesTo(String path, String pageRange)
			throws IOException, PdfException {
		extractPagesTo(path, pageRange, "", false);
	}

	public synchronized long save(OutputStream out) throws IOException,
			PdfException {
		if (reader != null)
			reader.setOutputStream(out);
		else
			writer = PdfWriter.streamWriter(out);
		return writeDocument();
	}

	protected void writeEncryt() throws IOException {
		PdfName pdfName;
		PdfObject pdfObj;
		int int0;

		writer.encryptDocument = false;
		pdfName = new PdfName("");
		pdfObj = encryptDict.getValue(pdfName);
		if (pdfObj instanceof PdfLong) {
			pdfObj = new PdfInteger(((PdfLong) pdfObj).getInt());
			encryptDict.setValue(pdfName, pdfObj);
		}
		int0 = encryptDict.getObjectNumber();
		offset[int0] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(encryptDict);
		writer.encryptDocument = true;
	}

	HashMap getFontMap() throws PdfException, IOException {
		return null;
	}

	protected void readEncryptDict() throws IOException, PdfException {
		if (mode != 2)
			return;
		if (reader.encryptRef == null)
			return;
		encryptDict = (PdfDict) reader.resolveObject(reader.encryptRef);
		if (!(encryptDict instanceof PdfDict))
			throw new PdfBadFileException(PdfMessages
					.getString(PdfGraphicsState.decodeString("")));
		reader.encryptRef = encryptDict;
		encrypted1 = true;
	}

	public void setCropBox(double double0, double double1, double double2,
			double double3, int int0, String str) throws PdfException,
			IOException {
		Vector vector;
		Iterator iterator;
		int int1;

		vector = getPages(str);
		if ((vector == null) || (vector.isEmpty()))
			throw new PdfException(PdfMessages
					.getString(PdfFileAttachment.decodeXorString("")));

		iterator = null;
		iterator = vector.iterator();
		while (iterator.hasNext()) {
			int1 = ((Integer) iterator.next()).intValue();
			getPage(int1).setCropBox(double0, double1, double2, double3,
					int0);
		}
	}

	public String getTitle() {
		Object object;
		object = infoDict.getMap().get(new PdfName(""));
		if (object == null)
			return "";
		if (object instanceof PdfTextString)
			return ((PdfTextString) object).getString();
		return ((PdfString) object).getString();
	}

	private void appendHeader(StringBuffer strBuffer) {
		strBuffer.append(PdfGraphicsState.decodeString(""));
	}

	public void drawImage(PdfImage img, double double0, double double1,
			double double4) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page = this.getNewPdfPage();
			this.addPage(page);
		}
		double double2, double3;

		double2 = (img.scaledWidth <= 0) ? PdfMeasurement
				.convertToMeasurementUnit(measurementUnit, img.width)
				: img.scaledWidth;
		double3 = (img.scaledHeight <= 0) ? PdfMeasurement
				.convertToMeasurementUnit(measurementUnit, img.height)
				: img.scaledHeight;
		this.drawImage(img, double0, double1, double2, double3, Integer
				.toString(currentPage), double4, false);
	}

	public synchronized void setPenColor(Color color) {
		if (pen == null)
			pen = new PdfPen();
		pen.strokeColor = color;
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected void setObjMaps() {
		if (this.objMaps.isEmpty())
			return;
		Iterator iterator1;
		Hashtable hashtable;

		iterator1 = null;
		iterator1 = this.objMaps.keySet().iterator();
		while (iterator1.hasNext()) {
			hashtable = (Hashtable) this.objMaps.get(iterator1.next());
			set(hashtable);
		}
	}
}
