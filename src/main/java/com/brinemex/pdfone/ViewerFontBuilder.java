/*
 * Turns a page's font resource into a viewer font. createViewerFont resolves the reference through
 * the page document's reader and dispatches on /Subtype. The shared helpers then write names,
 * descriptor metrics, encoding and widths into the PdfFontBase, and a ToUnicode stream, when there
 * is one, is decompressed and attached last. An embedded program is tried with the font engine
 * first, and a Java font stands in when there is none or the engine cannot read it. Every lookup
 * goes through resolve, so indirect references are followed.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the viewer font of a font dictionary, the PdfFontBase that the
 * renderers show text with: a Type3Font for a Type 3 font, a FontTextDecoder
 * for a composite (Type 0) font, a FontTextEncoder for a simple font whose
 * embedded program the font engine reads, and a NonEmbeddedFont, drawn with a
 * Java font, for the other simple fonts.
 *
 * The encoding of a font is kept in its fontType: 1 WinAnsiEncoding, 2
 * MacRomanEncoding, 3 StandardEncoding, 4 Identity-H, 5 Identity-V, 7 the
 * font's built-in encoding.
 */
class ViewerFontBuilder {
	/**
	 * The resource name; where it stands in for a font name, its first character is cut off.
	 */
	private String resName;
	/**
	 * The size handed to the font engine and used for the Java font.
	 */
	private float size;
	private PdfObject fontRef;
	/**
	 * Its document's reader resolves every reference, and Type 3 fonts are built for this page.
	 */
	private PdfPage page;

	ViewerFontBuilder(String resName, float size, PdfObject fontRef, PdfPage page) {
		this.resName = resName;
		this.size = size;
		this.fontRef = fontRef;
		this.page = page;
	}

	PdfFontBase createViewerFont() throws IOException, PdfException {
		// Anything that does not resolve to a dictionary, a missing reference included, gives
		// null.
		PdfObject obj = resolve(fontRef);
		if (!(obj instanceof PdfDict))
			return null;
		PdfDict fontDict = (PdfDict) obj;
		String subtype = getName(fontDict, "Subtype");
		PdfFontBase font;
		// Any subtype other than Type3 or Type0, or none at all, is built as a simple font.
		if ("Type3".equals(subtype))
			font = createType3Font(fontDict);
		else if ("Type0".equals(subtype))
			font = createCompositeFont(fontDict);
		else
			font = createSimpleFont(fontDict, subtype);
		// These are set after the subtype builders run, so they override whatever those builders
		// left.
		font.fontResourceName = resName;
		font.fontSize = size;
		PdfObject toUnicode = resolve(fontDict.getValue(new PdfName("ToUnicode")));
		if (toUnicode instanceof PdfStream) {
			// The stream is decompressed in place before its buffer is handed over.
			PdfFilter.decompress((PdfStream) toUnicode);
			font.setToUnicodeStream(((PdfStream) toUnicode).getBuffer());
			font.useUnicodeMap = true;
		}
		return font;
	}

	private PdfFontBase createType3Font(PdfDict fontDict) throws IOException, PdfException {
		Type3Font font = new Type3Font(page);
		font.setCharProcs((PdfDict) resolve(fontDict.getValue(new PdfName("CharProcs"))));
		PdfObject resources = resolve(fontDict.getValue(new PdfName("Resources")));
		if (resources instanceof PdfDict)
			font.setResources((PdfDict) resources);
		double[] fontMatrix = getNumbers(fontDict, "FontMatrix");
		if (fontMatrix != null && fontMatrix.length == 6) {
			font.setFontMatrix(fontMatrix);
			// The horizontal scale times 1000 becomes the size: a [0.001 0 0 0.001 0 0] matrix
			// gives 1. Without a six-number matrix the size is 1.
			font.setFontSize((float) (fontMatrix[0] * 1000));
		} else {
			font.setFontSize(1f);
		}
		double[] bbox = getNumbers(fontDict, "FontBBox");
		if (bbox != null && bbox.length == 4)
			font.glyphHeight = (float) Math.abs(bbox[3] - bbox[1]);
		font.baseFont = resName.substring(1);
		font.encodingName = font.baseFont;
		// 7 marks the font's own encoding; readEncoding lowers it to 1, 2 or 3 when a standard
		// base encoding is named.
		font.fontType = 7;
		readEncoding(font, fontDict);
		readWidths(font, fontDict);
		return font;
	}

	private PdfFontBase createCompositeFont(PdfDict fontDict) throws IOException, PdfException {
		PdfDict cidFont = null;
		PdfObject descendants = resolve(fontDict.getValue(new PdfName("DescendantFonts")));
		// Only the first descendant is used; without one, the Type 0 dictionary itself is read as
		// the CIDFont.
		if (descendants instanceof PdfArray && ((PdfArray) descendants).getList().size() > 0)
			cidFont = (PdfDict) resolve((PdfObject) ((PdfArray) descendants).getList().get(0));
		if (cidFont == null)
			cidFont = fontDict;
		PdfDict descriptor = (PdfDict) resolve(cidFont.getValue(new PdfName("FontDescriptor")));

		PdfObject encoding = resolve(fontDict.getValue(new PdfName("Encoding")));
		String cmapName = encoding instanceof PdfName ? ((PdfName) encoding).getString() : null;
		// Only Identity-H and Identity-V are read as two-byte codes; every other case, named CMaps
		// included, is read as one byte.
		boolean identity = "Identity-H".equals(cmapName) || "Identity-V".equals(cmapName);
		int cmapType = identity ? FontTextDecoder.TYPE_TWO_BYTE : FontTextDecoder.TYPE_ONE_BYTE;

		String baseFont = getName(fontDict, "BaseFont");
		FontTextDecoder font;
		// Encoding 0 is passed to the engine for composite fonts.
		FontWrapper program = createFontProgram(baseFont, descriptor, 0);
		if (program != null)
			font = new FontTextDecoder(program, cmapType);
		else
			font = new FontTextDecoder(createJavaFont(baseFont, descriptor), cmapType);
		font.embedded = program != null;
		font.setEmbedded(font.embedded);
		font.symbolic = true;
		// Every composite font gets 4 except Identity-V, which gets 5, even when a non-identity
		// CMap is named.
		font.fontType = "Identity-V".equals(cmapName) ? 5 : 4;
		// A named non-identity CMap is passed on as text, while an embedded CMap stream is
		// decompressed and passed on as bytes; Identity names use neither.
		if (cmapName != null && !identity) {
			font.setCmapText(cmapName);
			font.setUseCmap(true);
		} else if (encoding instanceof PdfStream) {
			PdfFilter.decompress((PdfStream) encoding);
			font.setCmapSource(((PdfStream) encoding).getBuffer());
			font.setUseCmap(true);
		}
		PdfObject systemInfo = resolve(cidFont.getValue(new PdfName("CIDSystemInfo")));
		if (systemInfo instanceof PdfDict) {
			font.setRegistry(getString((PdfDict) systemInfo, "Registry"));
			font.setOrdering(getString((PdfDict) systemInfo, "Ordering"));
		}
		PdfObject cidToGid = resolve(cidFont.getValue(new PdfName("CIDToGIDMap")));
		if (cidToGid instanceof PdfStream) {
			PdfFilter.decompress((PdfStream) cidToGid);
			font.setCidToGidMap(((PdfStream) cidToGid).getBuffer());
		}

		setNames(font, baseFont);
		readDescriptor(font, descriptor);
		PdfObject dw = resolve(cidFont.getValue(new PdfName("DW")));
		// This runs after readDescriptor, so /DW, or 1000 when absent, replaces any /MissingWidth
		// the descriptor set.
		font.defaultWidth = dw instanceof PdfNumber ? ((PdfNumber) dw).getFloat() : 1000f;
		font.objectNumber = (int) font.defaultWidth;
		readCIDWidths(font, cidFont);
		return font;
	}

	private PdfFontBase createSimpleFont(PdfDict fontDict, String subtype) throws IOException, PdfException {
		String baseFont = getName(fontDict, "BaseFont");
		PdfDict descriptor = (PdfDict) resolve(fontDict.getValue(new PdfName("FontDescriptor")));
		int flags = 0;
		if (descriptor != null && descriptor.getValue(new PdfName("Flags")) instanceof PdfNumber)
			flags = ((PdfNumber) descriptor.getValue(new PdfName("Flags"))).getInt();
		// Flag value 4 is the Symbolic bit of the font descriptor flags.
		boolean symbolic = (flags & 4) != 0;
		int programEncoding = 0;
		// Only TrueType fonts get a non-zero encoding for the engine, 3 when symbolic and 1
		// otherwise; the other subtypes get 0.
		if ("TrueType".equals(subtype))
			programEncoding = symbolic ? 3 : 1;
		FontWrapper program = createFontProgram(baseFont, descriptor, programEncoding);
		PdfFontBase font;
		if (program != null)
			font = new FontTextEncoder(program);
		else
			font = new NonEmbeddedFont(createJavaFont(baseFont, descriptor));
		font.embedded = program != null;
		font.symbolic = symbolic;
		setNames(font, baseFont);
		readDescriptor(font, descriptor);
		font.fontType = 7;
		readEncoding(font, fontDict);
		// Without /Widths the widths come from the standard table for the name, and such tables
		// are indexed from code 32.
		if (!readWidths(font, fontDict)) {
			font.widths = getStandardWidths(font.encodingName);
			font.encodingIndex = 32;
		}
		return font;
	}

	/**
	 * Reads the font's /Encoding: a base encoding name and the Differences.
	 */
	private void readEncoding(PdfFontBase font, PdfDict fontDict) throws IOException, PdfException {
		PdfObject encoding = resolve(fontDict.getValue(new PdfName("Encoding")));
		// When /Encoding is a plain name, that name is the base encoding.
		PdfObject baseEncoding = encoding;
		if (encoding instanceof PdfDict) {
			baseEncoding = resolve(((PdfDict) encoding).getValue(new PdfName("BaseEncoding")));
			PdfObject differences = resolve(((PdfDict) encoding).getValue(new PdfName("Differences")));
			if (differences instanceof PdfArray) {
				font.differencesMap = new HashMap();
				List items = ((PdfArray) differences).getList();
				// A number sets the current code and each following name takes that code and moves
				// it up by one: [32 /space /a 40 /b] maps 32, 33 and 40.
				int code = 0;
				for (int i = 0; i < items.size(); i++) {
					PdfObject item = resolve((PdfObject) items.get(i));
					if (item instanceof PdfNumber)
						code = ((PdfNumber) item).getInt();
					else if (item instanceof PdfName)
						font.differencesMap.put(new Integer(code++), item);
				}
				font.hasDifferences = true;
				font.customEncoding = true;
			}
		}
		// Names other than these three leave fontType as the caller set it.
		if (baseEncoding instanceof PdfName) {
			String name = ((PdfName) baseEncoding).getString();
			if (name.equals("WinAnsiEncoding"))
				font.fontType = 1;
			else if (name.equals("MacRomanEncoding"))
				font.fontType = 2;
			else if (name.equals("StandardEncoding"))
				font.fontType = 3;
		}
	}

	/**
	 * Reads /FirstChar and /Widths; returns false when the font has no widths.
	 */
	private boolean readWidths(PdfFontBase font, PdfDict fontDict) throws IOException, PdfException {
		double[] widths = getNumbers(fontDict, "Widths");
		if (widths == null)
			return false;
		font.widths = new int[widths.length];
		for (int i = 0; i < widths.length; i++)
			font.widths[i] = (int) Math.round(widths[i]);
		PdfObject firstChar = resolve(fontDict.getValue(new PdfName("FirstChar")));
		font.encodingIndex = firstChar instanceof PdfNumber ? ((PdfNumber) firstChar).getInt() : 0;
		font.hasWidths = true;
		return true;
	}

	/**
	 * Reads the /W array of a CIDFont into widths indexed by CID; the CIDs it
	 * gives no width hold Integer.MIN_VALUE.
	 */
	private void readCIDWidths(PdfFontBase font, PdfDict cidFont) throws IOException, PdfException {
		PdfObject w = resolve(cidFont.getValue(new PdfName("W")));
		if (!(w instanceof PdfArray))
			return;
		List items = ((PdfArray) w).getList();
		HashMap cidWidths = new HashMap();
		int maxCid = -1;
		// The array has two forms, c [w ...] and cfirst clast w; a later entry for the same CID
		// replaces an earlier one.
		for (int i = 0; i + 1 < items.size();) {
			int first = ((PdfNumber) resolve((PdfObject) items.get(i))).getInt();
			PdfObject next = resolve((PdfObject) items.get(i + 1));
			if (next instanceof PdfArray) {
				List list = ((PdfArray) next).getList();
				for (int j = 0; j < list.size(); j++)
					cidWidths.put(new Integer(first + j), resolve((PdfObject) list.get(j)));
				maxCid = Math.max(maxCid, first + list.size() - 1);
				i += 2;
			} else if (i + 2 < items.size()) {
				int last = ((PdfNumber) next).getInt();
				PdfObject width = resolve((PdfObject) items.get(i + 2));
				for (int cid = first; cid <= last; cid++)
					cidWidths.put(new Integer(cid), width);
				maxCid = Math.max(maxCid, last);
				i += 3;
			} else {
				// A trailing pair that is not followed by a width ends the scan.
				break;
			}
		}
		// In the example above the array holds 13 slots, and CIDs 0 and 3 to 9 stay
		// Integer.MIN_VALUE. An array with no entries gives an empty widths array.
		font.widths = new int[maxCid + 1];
		Arrays.fill(font.widths, Integer.MIN_VALUE);
		for (int cid = 0; cid <= maxCid; cid++) {
			Object width = cidWidths.get(new Integer(cid));
			if (width instanceof PdfNumber)
				font.widths[cid] = Math.round(((PdfNumber) width).getFloat());
		}
		font.hasWidths = true;
	}

	private void readDescriptor(PdfFontBase font, PdfDict descriptor) throws IOException, PdfException {
		// Keys that are missing or not numbers leave the font's current values as they are.
		if (descriptor == null)
			return;
		PdfObject value = resolve(descriptor.getValue(new PdfName("Flags")));
		if (value instanceof PdfNumber)
			font.fontFlags = ((PdfNumber) value).getInt();
		value = resolve(descriptor.getValue(new PdfName("Ascent")));
		if (value instanceof PdfNumber)
			font.ascent = ((PdfNumber) value).getFloat();
		value = resolve(descriptor.getValue(new PdfName("Descent")));
		if (value instanceof PdfNumber)
			font.descent = ((PdfNumber) value).getFloat();
		value = resolve(descriptor.getValue(new PdfName("MissingWidth")));
		if (value instanceof PdfNumber)
			font.defaultWidth = ((PdfNumber) value).getFloat();
	}

	/** Keeps the /BaseFont name, and in encodingName the name without its subset prefix. */
	private void setNames(PdfFontBase font, String baseFont) {
		font.baseFont = baseFont != null ? baseFont : resName.substring(1);
		int plus = font.baseFont.indexOf('+');
		// A subset name is six characters and a '+', so "ABCDEF+Foo" gives "Foo"; a '+' at any
		// other index keeps the whole name.
		font.encodingName = plus == 6 ? font.baseFont.substring(7) : font.baseFont;
	}

	/**
	 * Hands the font program embedded in the descriptor to the font engine;
	 * returns null when there is none or the engine cannot read it.
	 */
	private FontWrapper createFontProgram(String baseFont, PdfDict descriptor, int encoding) throws IOException, PdfException {
		if (descriptor == null)
			return null;
		// The first key that resolves to anything is taken; a value that is present but not a
		// stream ends the search with null.
		PdfObject file = resolve(descriptor.getValue(new PdfName("FontFile")));
		if (file == null)
			file = resolve(descriptor.getValue(new PdfName("FontFile2")));
		if (file == null)
			file = resolve(descriptor.getValue(new PdfName("FontFile3")));
		if (!(file instanceof PdfStream))
			return null;
		PdfStream stream = (PdfStream) file;
		PdfFilter.decompress(stream);
		// The duplicate, read from 0 to the limit, copies the program without moving the stream's
		// own position.
		ByteBuffer buffer = stream.getBuffer().duplicate();
		buffer.position(0);
		byte[] program = new byte[buffer.limit()];
		buffer.get(program);
		FontWrapper font = new FontWrapper(new PDFViewerXFEFont());
		try {
			font.createFont(baseFont, program, size, 72L, 72L, encoding);
			// A font that loads but gives no usable metrics is dropped with no second try.
			return readsMetrics(font) ? font : null;
		} catch (FontException e) {
			// When the engine rejects a TrueType encoding, loading is tried once more with
			// encoding 0; a failure with 0 ends here.
			if (encoding == 0)
				return null;
		}
		try {
			font.createFont(baseFont, program, size, 72L, 72L, 0);
			return readsMetrics(font) ? font : null;
		} catch (FontException e) {
			return null;
		}
	}

	/** Tells whether the font engine gives the metrics that the renderers read of the font. */
	private boolean readsMetrics(FontWrapper font) {
		try {
			font.getAscent();
			font.getDescent();
			// Any runtime failure in these calls, or units per em of zero or less, counts as
			// unreadable.
			return font.getUnits_per_em() > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Returns a Java font for the font name: the serif, sans-serif or
	 * monospaced logical font for the Times, Helvetica/Arial and Courier
	 * families, else a font of that family name, with the style that the name
	 * or the descriptor's flags give.
	 */
	private Font createJavaFont(String baseFont, PdfDict descriptor) throws IOException, PdfException {
		String name = baseFont != null ? baseFont : "";
		if (name.indexOf('+') == 6)
			name = name.substring(7);
		int flags = 0;
		if (descriptor != null && resolve(descriptor.getValue(new PdfName("Flags"))) instanceof PdfNumber)
			flags = ((PdfNumber) resolve(descriptor.getValue(new PdfName("Flags")))).getInt();
		String lower = name.toLowerCase();
		int style = Font.PLAIN;
		// Besides the name, flag 0x40000 (ForceBold) and flag 0x40 (Italic) set the style.
		if (lower.indexOf("bold") != -1 || (flags & 0x40000) != 0)
			style |= Font.BOLD;
		if (lower.indexOf("italic") != -1 || lower.indexOf("oblique") != -1 || (flags & 0x40) != 0)
			style |= Font.ITALIC;
		String family = name;
		// The family ends at the first comma, or else at the first hyphen: "Foo,Bold" and
		// "Foo-Bold" both give "Foo".
		int end = family.indexOf(',');
		if (end == -1)
			end = family.indexOf('-');
		if (end > 0)
			family = family.substring(0, end);
		if (lower.startsWith("times"))
			family = Font.SERIF;
		else if (lower.startsWith("courier"))
			family = Font.MONOSPACED;
		else if (lower.startsWith("helvetica") || lower.startsWith("arial"))
			family = Font.SANS_SERIF;
		else {
			// Installed families are compared with their spaces removed and case ignored, so
			// "FooBar" matches "Foo Bar".
			String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < families.length; i++) {
				if (families[i].replace(" ", "").equalsIgnoreCase(family)) {
					family = families[i];
					break;
				}
			}
		}
		// The size is rounded and kept at 1 or more, so 0.4 becomes 1.
		return new Font(family, style, Math.max(1, Math.round(size)));
	}

	/**
	 * Returns the widths of a standard font from the tables of NonEmbeddedFont:
	 * Times, Courier, Symbol and ZapfDingbats by name, Helvetica for the rest.
	 */
	private int[] getStandardWidths(String name) {
		String lower = name.toLowerCase();
		boolean bold = lower.indexOf("bold") != -1;
		boolean italic = lower.indexOf("italic") != -1 || lower.indexOf("oblique") != -1;
		int[] widths;
		if (lower.startsWith("times")) {
			widths = bold ? (italic ? NonEmbeddedFont.alternateBoldItalicWidths : NonEmbeddedFont.alternateBoldWidths)
					: (italic ? NonEmbeddedFont.alternateItalicWidths : NonEmbeddedFont.alternateWidths);
		} else if (lower.startsWith("courier")) {
			// Courier is fixed-pitch, so every code gets 600, over as many slots as the Helvetica
			// table holds.
			widths = new int[NonEmbeddedFont.helveticaWidths.length];
			Arrays.fill(widths, 600);
			return widths;
		} else if (lower.startsWith("symbol")) {
			widths = NonEmbeddedFont.extraFamilyWidths;
		} else if (lower.startsWith("zapfdingbats")) {
			widths = NonEmbeddedFont.singleStyleWidths;
		} else {
			widths = bold ? (italic ? NonEmbeddedFont.helveticaBoldItalicWidths : NonEmbeddedFont.helveticaBoldWidths)
					: (italic ? NonEmbeddedFont.helveticaItalicWidths : NonEmbeddedFont.helveticaWidths);
		}
		// The shared table is cloned, so a font that changes its widths leaves the NonEmbeddedFont
		// table as it is.
		return (int[]) widths.clone();
	}

	private double[] getNumbers(PdfDict dict, String key) throws IOException, PdfException {
		PdfObject value = resolve(dict.getValue(new PdfName(key)));
		if (!(value instanceof PdfArray))
			return null;
		List items = ((PdfArray) value).getList();
		double[] numbers = new double[items.size()];
		for (int i = 0; i < numbers.length; i++) {
			PdfObject item = resolve((PdfObject) items.get(i));
			// Entries that are not numbers count as 0, so the array keeps the length of the PDF
			// array.
			numbers[i] = item instanceof PdfNumber ? ((PdfNumber) item).getFloat() : 0;
		}
		return numbers;
	}

	private String getName(PdfDict dict, String key) throws IOException, PdfException {
		PdfObject value = resolve(dict.getValue(new PdfName(key)));
		return value instanceof PdfName ? ((PdfName) value).getString() : null;
	}

	private String getString(PdfDict dict, String key) throws IOException, PdfException {
		PdfObject value = resolve(dict.getValue(new PdfName(key)));
		// A missing or non-string value gives an empty string rather than null.
		return value instanceof PdfString ? ((PdfString) value).getString() : "";
	}

	private PdfObject resolve(PdfObject obj) throws IOException, PdfException {
		// A null reference stays null without a call to the reader.
		return obj == null ? null : page.originDoc.reader.resolve(obj);
	}
}
