/*
 * Models one form field together with its widget annotation, and carries it between a read
 * document and a written one. Reading starts in readField, which resolves the dictionary and works
 * out the kind from the inherited /FT and /Ff entries; it then calls setAppearanceFromDict,
 * recursing into /Kids. Saving is two passes over the same tree. First set fills the dictionaries,
 * builds /AP and takes object numbers from doc.objectRun; then write links kids to parents, writes
 * each appearance stream once and writes the dictionary. fieldMode 2 marks a read field, whose
 * dictionary keeps its number and is not rewritten here, and ownerDoc must be set before any
 * reading.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base of all form fields. A field is also its own widget: its dictionary
 * holds the field entries and the widget annotation entries together.
 */
public class PdfFormField implements Cloneable {

	/**
	 * The keys of the appearance dictionary. putAppearance also uses them to look up entries in a
	 * read appearanceDict, so those lookups rely on PdfName equality by name.
	 */
	static final PdfName AP_N = new PdfName("N"), AP_R = new PdfName("R"), AP_D = new PdfName("D");

	/* 1 push button, 2 text, 3 radio button, 4 check box, 5 list box, 6 combo box, 7 signature */
	int fieldKind;
	String fieldName;
	String alternateName;
	String mappingName;
	/**
	 * setValue maps null to the empty string.
	 */
	String value = "";
	/* the field flags (/Ff); -1 while unset */
	int flags = -1;
	/* the widget annotation flags (/F) */
	int fieldFlags;
	/**
	 * The dictionary that set fills and write emits. For a read field it is the very dictionary
	 * that was read, so set edits it in place.
	 */
	PdfDict fieldDict;
	/* the dictionary the field was read from */
	PdfDict sourceDict;
	/* the widget rectangle in PDF space, as written or read */
	PdfArray rect;
	/* the widget rectangle in the page's measurement unit, origin at the top left */
	PdfRect fieldSize;
	/**
	 * In degrees, taken from /MK /R when read; getRotationForAppearance brings it into the range 0
	 * to 359.
	 */
	int rotation;
	double borderWidth = 1;
	/* 0 solid, 1 dashed */
	int borderStyle;
	int[] dashPattern;
	Color borderColor = Color.BLACK;
	Color backgroundColor = Color.WHITE;
	String defaultAppearance;
	PdfFont font;
	PdfAppearanceStream normalAppearance, rolloverAppearance, downAppearance;
	String normalCaption;
	/* 0 left, 1 center, 2 right */
	int alignment;
	/* 2 = the field was read from a file */
	int fieldMode;
	PdfFormField parentField;
	/**
	 * A field with kids gets no widget entries of its own in set; each kid is set and written
	 * after its parent.
	 */
	ArrayList kids = new ArrayList();
	/* the appearance dictionary (/AP): /N, /R and /D to a stream or a dictionary of states */
	HashMap appearanceDict = new HashMap();
	/* when set, the field keeps its appearances and none is built */
	Object cachedAppearance;
	boolean useTextString;
	boolean deleted;
	boolean autoAdjustTextHeight = true;
	/**
	 * Its reader resolves every value in inherited and setAppearanceFromDict, so it must be set
	 * before either runs.
	 */
	PdfStdDocument ownerDoc;
	/* appearance streams to be written with the field */
	private ArrayList streams = new ArrayList();

	PdfFormField() {
		fieldDict = new PdfDict(new HashMap());
	}

	PdfFormField(int kind, PdfRect rect, String name, String altName, String mapName, int fFlags,
			Color bdrColor, Color bgColor) {
		this();
		fieldKind = kind;
		fieldSize = rect;
		fieldName = name;
		alternateName = altName;
		mappingName = mapName;
		flags = fFlags;
		borderColor = bdrColor;
		backgroundColor = bgColor;
	}

	public Object clone() {
		try {
			PdfFormField f = (PdfFormField) super.clone();
			f.fieldDict = (PdfDict) fieldDict.clone();
			// The kid list and the appearance map are copied one level deep, so the kid fields
			// themselves stay shared. streams starts empty because it lists only what the last set
			// call numbered for this field.
			f.kids = (ArrayList) kids.clone();
			f.appearanceDict = (HashMap) appearanceDict.clone();
			f.streams = new ArrayList();
			return f;
		} catch (CloneNotSupportedException e) {
			// Not expected to happen, since the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Returns the type of this field: 1 push button, 2 text field, 3 radio button,
	 * 4 check box, 5 list box, 6 combo box, 7 signature field.
	 */
	public int getType() {
		return fieldKind;
	}

	public String getName() {
		return fieldName;
	}

	public synchronized void setName(String name) {
		fieldName = name;
	}

	public String getValue() {
		return value;
	}

	public synchronized void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	/**
	 * Returns the kids of this field, or a list holding only this field
	 * when it has none.
	 */
	public synchronized List getChildList() {
		// The kid list returned is the field's own list, so changing it changes the field; the
		// one-element list is made new on each call.
		if (!kids.isEmpty())
			return kids;
		ArrayList list = new ArrayList();
		list.add(this);
		return list;
	}

	public synchronized void setRect(PdfRect rect) {
		fieldSize = rect;
	}

	/** Sets the widget annotation flags (/F), e.g. 4 to print the field. */
	public synchronized void setFlags(int flags) {
		fieldFlags = flags;
	}

	public synchronized void setBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public synchronized void setFont(PdfFont font) {
		this.font = font;
	}

	public void setNormalAppearance(PdfAppearanceStream x) {
		normalAppearance = x;
	}

	int[] getDashPattern() {
		return dashPattern;
	}

	int getRotationForAppearance(PageGeometry page) {
		// Normalizes any angle into 0 to 359: for example, -90 gives (-90 % 360 + 360) % 360 =
		// 270, and 450 gives 90. The page is not used.
		return (rotation % 360 + 360) % 360;
	}

	boolean isDeleted() {
		return deleted;
	}

	boolean isAutoAdjustTextHeight() {
		return autoAdjustTextHeight;
	}

	void attachDocument(PdfStdDocument doc) {
		ownerDoc = doc;
	}

	/* Builds the /MK entries: rotation, border and background colors, caption. */
	HashMap prepareMKDict(PageGeometry page) {
		HashMap mk = new HashMap();
		// A null border or background color leaves out /BC or /BG.
		mk.put(new PdfName("R"), new PdfInteger(getRotationForAppearance(page)));
		if (borderColor != null)
			mk.put(new PdfName("BC"), colorArray(borderColor));
		if (backgroundColor != null)
			mk.put(new PdfName("BG"), colorArray(backgroundColor));
		if (normalCaption != null)
			mk.put(new PdfName("CA"), new PdfString(normalCaption));
		return mk;
	}

	/* Puts the widget annotation entries into the field dictionary. */
	void prepareWidget(PageGeometry page) {
		HashMap m = fieldDict.getMap();
		m.put(new PdfName("Type"), new PdfName("Annot"));
		m.put(new PdfName("Subtype"), new PdfName("Widget"));
		m.put(new PdfName("F"), new PdfInteger(fieldFlags));
		// /P refers to the page dictionary's own object and generation numbers, and is left out
		// when the page has no dictionary.
		if (page.dict != null)
			m.put(new PdfName("P"), new PdfIndirectReference(page.dict.objNumber, page.dict.genNumber));
		if (fieldSize != null) {
			int mu = page.measurementUnit;
			double x = PdfMeasurement.convertToPdfUnit(mu, fieldSize.x);
			// Flips y against the page height to reach PDF space. For example, with values already
			// in points, a page height of 792 and a box at x 72, y 100, width 200 and height 50
			// give Rect [72 642 272 692].
			double top = page.pageHeight - PdfMeasurement.convertToPdfUnit(mu, fieldSize.y);
			rect = new PdfArray(new double[] { x, top - PdfMeasurement.convertToPdfUnit(mu, fieldSize.height),
					x + PdfMeasurement.convertToPdfUnit(mu, fieldSize.width), top });
		}
		// Without fieldSize, a rect read from the file is written unchanged.
		if (rect != null)
			m.put(new PdfName("Rect"), rect);
		HashMap bs = new HashMap();
		bs.put(new PdfName("W"), new PdfFloat(borderWidth));
		// Only borderStyle 1 is written as dashed, and every other value as solid; a dash pattern
		// is written only for a dashed border.
		bs.put(new PdfName("S"), new PdfName(borderStyle == 1 ? "D" : "S"));
		if (borderStyle == 1 && dashPattern != null)
			bs.put(new PdfName("D"), new PdfArray(dashPattern));
		m.put(new PdfName("BS"), new PdfDict(bs));
	}

	/**
	 * Prepares the field dictionary for writing: the field and widget entries,
	 * the appearance streams and the object numbers. A field read from a file
	 * keeps its object number; the document writes its dictionary.
	 */
	protected void set(PageGeometry page, PdfStdDocument doc) throws IOException, PdfException {
		HashMap m = fieldDict.getMap();
		// A read field keeps its entries and its object number, so only the appearance and kid
		// steps below run for it.
		if (fieldMode != 2) {
			m.put(new PdfName("FT"), new PdfName(fieldKind == 2 ? "Tx" : fieldKind == 5 || fieldKind == 6 ? "Ch"
					: fieldKind == 7 ? "Sig" : "Btn"));
			// A field with a parent gets no /T here.
			if (fieldName != null && parentField == null)
				m.put(new PdfName("T"), useTextString ? new PdfTextString(fieldName) : new PdfString(fieldName));
			if (alternateName != null)
				m.put(new PdfName("TU"), new PdfString(alternateName));
			if (mappingName != null)
				m.put(new PdfName("TM"), new PdfString(mappingName));
			// Flags of 0, or the unset -1, write no /Ff.
			if (flags > 0)
				m.put(new PdfName("Ff"), new PdfInteger(flags));
			if (alignment != 0)
				m.put(new PdfName("Q"), new PdfInteger(alignment));
			// Only a field without kids is a widget; a field with kids gets no /Type, /Rect, /BS
			// or /MK.
			if (kids.isEmpty()) {
				prepareWidget(page);
				m.put(new PdfName("MK"), new PdfDict(prepareMKDict(page)));
			}
			m.put(new PdfName("DA"), new PdfString(defaultAppearance == null ? "/Helv 0 Tf 0 g" : defaultAppearance));
			// The parent takes its number before its own streams and before its kids. For example,
			// with objectRun at 10 the parent gets 10, and its appearance streams and then its
			// kids take the numbers after it.
			fieldDict.setObjectNumber(doc.objectRun++);
		}
		// Cleared on every set call, so write emits exactly the streams listed in this pass.
		streams.clear();
		HashMap ap = new HashMap();
		putAppearance(ap, AP_N, normalAppearance, doc);
		putAppearance(ap, AP_R, rolloverAppearance, doc);
		putAppearance(ap, AP_D, downAppearance, doc);
		if (!ap.isEmpty())
			m.put(new PdfName("AP"), new PdfDict(ap));
		for (int i = 0; i < kids.size(); i++)
			((PdfFormField) kids.get(i)).set(page, doc);
	}

	/* Puts the appearance under the key: the stream itself, or else the
	 * dictionary of states that addNormalAppearance filled. */
	private void putAppearance(HashMap ap, PdfName key, PdfAppearanceStream stream, PdfStdDocument doc)
			throws IOException, PdfException {
		Object states = appearanceDict.get(key);
		// When the field has no stream of its own, is not a read field and has a stored dictionary
		// of states, each state stream is numbered and replaced by a reference, and entries that
		// are not streams are dropped. An explicit stream always wins, and a read field's states
		// are copied as they stand.
		if (stream == null && states instanceof PdfDict && fieldMode != 2) {
			HashMap refs = new HashMap();
			java.util.Iterator it = ((PdfDict) states).getMap().entrySet().iterator();
			while (it.hasNext()) {
				java.util.Map.Entry e = (java.util.Map.Entry) it.next();
				if (e.getValue() instanceof PdfAppearanceStream)
					refs.put(e.getKey(), setStream((PdfAppearanceStream) e.getValue(), doc));
			}
			ap.put(key, new PdfDict(refs));
		} else if (stream != null) {
			ap.put(key, setStream(stream, doc));
		} else if (states != null) {
			ap.put(key, states);
		}
	}

	private PdfIndirectReference setStream(PdfAppearanceStream stream, PdfStdDocument doc)
			throws IOException, PdfException {
		// a stream already numbered for this save (the signature field sets its own) keeps its number
		if (stream.getObjectNumber() == 0)
			stream.set(doc);
		// Every stream that is referenced is listed, even one that already has a number, so that
		// write can emit it.
		streams.add(stream);
		return new PdfIndirectReference(stream.getObjectNumber(), 0);
	}

	/**
	 * Writes the appearance streams and, unless the field was read from a
	 * file, the field dictionary.
	 */
	void write(PdfStdDocument doc) throws IOException, PdfException {
		prepareWrite(doc);
		for (int i = 0; i < streams.size(); i++) {
			// a stream shared with another key or field is written only once
			if (((PdfObject) streams.get(i)).getObjectNumber() == 0)
				continue;
			writeObject(doc, (PdfObject) streams.get(i));
			((PdfObject) streams.get(i)).setObjectNumber(0);
		}
		if (fieldMode != 2)
			writeObject(doc, fieldDict);
		for (int i = 0; i < kids.size(); i++)
			((PdfFormField) kids.get(i)).write(doc);
	}

	static void writeObject(PdfStdDocument doc, PdfObject o) throws IOException {
		// Records the byte offset where the object starts, then advances bytesWritten by the
		// length the writer reports; doc.offset must be large enough for the object's number.
		doc.offset[o.getObjectNumber()] = doc.bytesWritten;
		doc.bytesWritten += doc.writer.writeIndirectObject(o);
	}

	/* hook: called before the field is written */
	void prepareWrite(PdfStdDocument doc) throws IOException, PdfException {
		prepareFieldWrite(doc);
	}

	/* Links the kids of this field to it before writing. */
	void prepareFieldWrite(PdfStdDocument doc) throws IOException, PdfException {
		// A read field keeps its /Kids and /Parent as they were read.
		if (kids.isEmpty() || fieldMode == 2)
			return;
		ArrayList refs = new ArrayList();
		for (int i = 0; i < kids.size(); i++) {
			PdfFormField kid = (PdfFormField) kids.get(i);
			// The kid's own kids are linked first. Its number must already come from set, because
			// both /Kids and the kid's /Parent refer to it.
			kid.prepareFieldWrite(doc);
			refs.add(new PdfIndirectReference(kid.fieldDict.objNumber, kid.fieldDict.genNumber));
			kid.fieldDict.getMap().put(new PdfName("Parent"), new PdfIndirectReference(fieldDict.objNumber,
					fieldDict.genNumber));
		}
		// Put before write emits this dictionary, and each kid's /Parent is in place before the
		// kids are written.
		fieldDict.getMap().put(new PdfName("Kids"), new PdfArray(refs));
	}

	/**
	 * Reads the field's properties from its dictionary; the subclasses also
	 * pick their appearance states from it.
	 */
	void setAppearanceFromDict(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		PdfReader reader = ownerDoc.reader;
		// Marks the field as read, which stops set and write from renumbering or rewriting its
		// dictionary. The read dictionary becomes fieldDict, so later set calls change it in
		// place.
		fieldMode = 2;
		sourceDict = fieldDict = dict;
		dict.originDoc = ownerDoc;
		PdfObject o;
		// Entries read through inherited may come from an ancestor; /F, /Rect, /MK, /BS and /AP
		// are read only from this dictionary.
		if ((o = inherited(dict, "T")) instanceof PdfString)
			fieldName = ((PdfString) o).getString();
		if ((o = inherited(dict, "TU")) instanceof PdfString)
			alternateName = ((PdfString) o).getString();
		if ((o = inherited(dict, "Ff")) instanceof PdfNumber)
			flags = ((PdfNumber) o).getInt();
		// A /V that is a name, not a string, is kept as the name's string.
		if ((o = inherited(dict, "V")) instanceof PdfString)
			value = ((PdfString) o).getString();
		else if (o instanceof PdfName)
			value = ((PdfName) o).getString();
		if ((o = inherited(dict, "DA")) instanceof PdfString)
			defaultAppearance = ((PdfString) o).getString();
		if ((o = inherited(dict, "Q")) instanceof PdfNumber)
			alignment = ((PdfNumber) o).getInt();
		if ((o = reader.resolve(dict.getValue(new PdfName("F")))) instanceof PdfNumber)
			fieldFlags = ((PdfNumber) o).getInt();
		if ((o = reader.resolve(dict.getValue(new PdfName("Rect")))) instanceof PdfArray) {
			rect = (PdfArray) o;
			// Builds a top-left-origin box against the page height, using 0 when there is no page,
			// and then converts it to the page's unit.
			fieldSize = new PdfRect(rect, page != null ? page.pageHeight : 0);
			if (page != null)
				fieldSize = new PdfRect(PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, fieldSize.x),
						PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, fieldSize.y),
						PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, fieldSize.width),
						PdfMeasurement.convertToMeasurementUnit(page.measurementUnit, fieldSize.height));
		}
		if ((o = reader.resolve(dict.getValue(new PdfName("MK")))) instanceof PdfDict) {
			PdfDict mk = (PdfDict) o;
			if ((o = reader.resolve(mk.getValue(new PdfName("R")))) instanceof PdfNumber)
				rotation = ((PdfNumber) o).getInt();
			o = reader.resolve(mk.getValue(new PdfName("BC")));
			// A missing or empty /BC or /BG makes the color null, which prepareMKDict and
			// textAppearance treat as no border or no background.
			borderColor = o instanceof PdfArray && ((PdfArray) o).getList().size() > 0 ? PdfArray.toColor((PdfArray) o) : null;
			o = reader.resolve(mk.getValue(new PdfName("BG")));
			backgroundColor = o instanceof PdfArray && ((PdfArray) o).getList().size() > 0 ? PdfArray.toColor((PdfArray) o) : null;
			if ((o = reader.resolve(mk.getValue(new PdfName("CA")))) instanceof PdfString)
				normalCaption = ((PdfString) o).getString();
		}
		if ((o = reader.resolve(dict.getValue(new PdfName("BS")))) instanceof PdfDict) {
			PdfDict bs = (PdfDict) o;
			if ((o = reader.resolve(bs.getValue(new PdfName("W")))) instanceof PdfNumber)
				borderWidth = ((PdfNumber) o).getVal();
			if ((o = reader.resolve(bs.getValue(new PdfName("S")))) instanceof PdfName)
				borderStyle = ((PdfName) o).getString().equals("D") ? 1 : 0;
		}
		if ((o = reader.resolve(dict.getValue(new PdfName("AP")))) instanceof PdfDict)
			appearanceDict = ((PdfDict) o).getMap();
	}

	/* Returns the resolved value of an inheritable entry, looking up the /Parent chain. */
	PdfObject inherited(PdfDict dict, String key) throws IOException, PdfException {
		PdfName name = new PdfName(key);
		// Walks at most 32 levels of /Parent, and the first level that has the key wins. A /Null
		// value counts as absent, and running out of levels returns null.
		for (int depth = 0; dict != null && depth < 32; depth++) {
			PdfObject o = ownerDoc.reader.resolve(dict.getValue(name));
			if (o != null && !(o instanceof PdfNull))
				return o;
			o = ownerDoc.reader.resolve(dict.getValue(new PdfName("Parent")));
			dict = o instanceof PdfDict ? (PdfDict) o : null;
		}
		return null;
	}

	/**
	 * Reads a field of a document from its dictionary (or a reference to it):
	 * a field with /Kids becomes a group holding its kids, a terminal field an
	 * object of the class its /FT and /Ff entries give. Returns null for
	 * anything else. The page may be null.
	 */
	static PdfFormField readField(PdfStdDocument doc, PdfObject obj, PdfFormField parent, PageGeometry page)
			throws IOException, PdfException {
		PdfObject o = doc.reader.resolve(obj);
		if (!(o instanceof PdfDict))
			return null;
		PdfDict dict = (PdfDict) o;
		PdfFormField field = new PdfFormField();
		field.ownerDoc = doc;
		// This probe field serves only inherited, which needs ownerDoc for resolving.
		PdfObject ft = field.inherited(dict, "FT"), ff = field.inherited(dict, "Ff");
		int f = ff instanceof PdfNumber ? ((PdfNumber) ff).getInt() : 0;
		String type = ft instanceof PdfName ? ((PdfName) ft).getString() : "";
		// For Ch, bit 0x20000 gives 6 and otherwise 5. For Btn, 0x10000 gives 1, else 0x8000 gives
		// 3, else 4, and an unknown type gives 0. For example, /FT /Btn with /Ff 49152 (0xC000)
		// has 0x8000 set and 0x10000 clear, so the kind is 3.
		int kind = type.equals("Tx") ? 2 : type.equals("Ch") ? ((f & 0x20000) != 0 ? 6 : 5) : type.equals("Sig") ? 7
				: type.equals("Btn") ? ((f & 0x10000) != 0 ? 1 : (f & 0x8000) != 0 ? 3 : 4) : 0;
		PdfObject kidsObj = doc.reader.resolve(dict.getValue(new PdfName("Kids")));
		// Any dictionary with a /Kids array becomes a plain PdfFormField group whatever its type;
		// kids that give null are skipped.
		if (kidsObj instanceof PdfArray) {
			field.setAppearanceFromDict(dict, page);
			List list = ((PdfArray) kidsObj).getList();
			for (int i = 0; i < list.size(); i++) {
				PdfFormField kid = readField(doc, (PdfObject) list.get(i), field, page);
				if (kid != null)
					field.kids.add(kid);
			}
		} else {
			// A terminal dictionary of kind 0 returns null, and the caller drops it.
			switch (kind) {
				case 1: field = new PdfFormPushButton(); break;
				case 2: field = new PdfFormTextField(); break;
				case 3: field = new PdfFormRadioButton(); break;
				case 4: field = new PdfFormCheckBox(); break;
				case 5: field = new PdfFormListBox(); break;
				case 6: field = new PdfFormComboBox(); break;
				case 7: field = new PdfFormSignatureField(); break;
				default: return null;
			}
			// ownerDoc must be set before setAppearanceFromDict, which resolves values through its
			// reader.
			field.ownerDoc = doc;
			field.parentField = parent;
			field.setAppearanceFromDict(dict, page);
		}
		// A group also gets the kind worked out from its inherited entries, which is 0 when it has
		// no /FT.
		field.fieldKind = kind;
		field.parentField = parent;
		return field;
	}

	/* Builds a normal appearance that shows the text in the field's box. */
	PdfAppearanceStream textAppearance(PageGeometry page, String text, boolean wrap)
			throws IOException, PdfException {
		double w = PdfMeasurement.convertToPdfUnit(page.measurementUnit, fieldSize.width);
		double h = PdfMeasurement.convertToPdfUnit(page.measurementUnit, fieldSize.height);
		// At 90 and 270 degrees the box swaps width and height, and the stream carries the
		// normalized rotation.
		PdfRect box = rotation == 90 || rotation == 270 ? new PdfRect(0, 0, h, w) : new PdfRect(0, 0, w, h);
		PdfPen pen = new PdfPen();
		pen.strokeColor = borderColor;
		// The pen is at least 1 wide even for a thinner or zero border, and the text rectangle is
		// inset by that width.
		pen.width = Math.max(1, borderWidth);
		PdfBrush brush = new PdfBrush();
		brush.fillColor = backgroundColor;
		PdfAppearanceStream stream = new PdfAppearanceStream(box);
		stream.rotation = getRotationForAppearance(page);
		stream.transparent = true;
		if (borderColor != null || backgroundColor != null)
			stream.drawRect(box, borderColor == null ? null : pen, backgroundColor == null ? null : brush);
		if (font == null)
			font = PdfFont.create("Helvetica", 10, 0);
		PdfTextFormatter formatter = new PdfTextFormatter();
		formatter.setWrap(wrap);
		// Alignment 0, 1 and 2 map to formatter values 1, 4 and 2; any other alignment gives 1.
		formatter.setAlignment(alignment == 1 ? 4 : alignment == 2 ? 2 : 1);
		// The text box is inset by pen width plus 1 on each side, and unwrapped text starts at
		// (height - font height) / 2 to center one line. For example, a box 20 high with a font
		// height of 10 gives 5. Math.max keeps the sizes at 0 or more when the box is smaller than
		// the border.
		stream.writeText(text, font, new PdfRect(pen.width + 1, wrap ? pen.width : (box.height - font.getHeight()) / 2,
				Math.max(0, box.width - 2 * pen.width - 2), Math.max(0, box.height - 2 * pen.width)), formatter);
		return stream;
	}

	static PdfArray colorArray(Color c) {
		// Each channel goes from 0-255 to 0-1, and alpha is dropped: for example, Color(255, 128,
		// 0) gives [1 0.502 0].
		return new PdfArray(new float[] { c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f });
	}
}
