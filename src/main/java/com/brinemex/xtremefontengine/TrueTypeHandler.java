/*
 * Parses a TrueType font from a FontSource into in-memory table objects and answers glyph,
 * outline, metric and name queries from them. check reads the offset table and table directory,
 * and when any of four particular tags is present, readTables hands each directory entry to a
 * per-table reader that seeks to the table and fills one field such as head, maxp, loca or cmap.
 * Later readers depend on earlier ones: loca needs head, hmtx needs hhea and maxp, and the glyph
 * records need maxp, loca and optionally post. That makes the tag order in emptyNames part of what
 * lets parsing succeed. Outlines are built on demand by getShapeForGlyphIndex, which seeks into
 * the glyph data, decodes points into a scaled GeneralPath and recurses for composite components.
 * Every reader moves the shared FontSource position, so each one seeks before reading, and
 * composite parsing restores the pointer after each recursive call.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;


/**
 * An instance is meant for one font: glyphInfoMap, glyphIdNameMap and kerningPairs keep their
 * contents across repeated check calls, and close nulls emptyNames, which readTables needs.
 */
class TrueTypeHandler implements ITrueTypeFont{

	private RandomAccessFile randomAccessFile;
	private DataInputStream dataStream;
	private FontSource fontReader;
	private OffsetTable tableDirectory;
	private int tableIndex;
	/**
	 * Position of the offset table within the source, set by check; directory offsets are not
	 * rebased by it, so table readers treat them as absolute file positions.
	 */
	long tableOffset = 0;
	private Hashtable tableCache;
	private Method[] propertyMethods;
	private Method[] sortedMethods;
	/**
	 * Glyph index to glyph name, filled by readGlyphInfos; the first name stored for an index is
	 * kept if the font is parsed again.
	 */
	TreeMap<Integer,String> glyphIdNameMap = new TreeMap<Integer,String>();
	/**
	 * Glyph indices whose composite outline is being built somewhere up the current recursion
	 * chain; getShapeForGlyphIndex refuses a component already in this set, which stops a cycle
	 * such as a glyph listing itself as its own component.
	 */
	private final Set<Integer> glyphsInProgress = new HashSet<Integer>();
	private static final String unusedText1 = "";

	/**
	 * Undoes a character-wise XOR. Working backwards from the last character, positions alternate
	 * between lastKey and otherKey, so the final character always uses lastKey whatever the
	 * length. Applying it twice returns the input, and an empty input gives an empty result. Shift
	 * binds tighter than XOR, so lastKey is 64 ^ 6 = 70 and otherKey is 8 ^ 3 = 11.
	 */
	public static String decode(String encodedText) {
		int spareKey = 5 << 3 ^ 1;
		int length = encodedText.length();
		char[] chars = new char[length];
		int otherKey = 1 << 3 ^ 3;
		int lastKey = 4 << 4 ^ 3 << 1;
		// keys alternate, starting from the last character
		int j = length - 1;
		// For a length of 3, indices 2 and 0 use lastKey and index 1 uses otherKey; the break
		// keeps an odd-length string from writing index -1.
		while (j >= 0) {
			chars[j] = (char)(encodedText.charAt(j) ^ lastKey);
			j--;
			if (j < 0) {
				break;
			}
			chars[j] = (char)(encodedText.charAt(j) ^ otherKey);
			j--;
		}
		return new String(chars);
	}

	private CmapTable cmap;
	private FontHeader head;
	private HorizontalHeaderTable hhea;
	private HorizontalMetricsTable hmtx;
	private LocaTable loca;
	private TrueTypeGlyph simpleGlyph;
	private GlyphPath compositeShape;
	private MaxProfile maxp;
	private PostTable post;
	private Os2Table os2;
	private NameTable nameTable;
	private ControlValues controlValues;
	private GlyphInstructions2 fontProgram;
	private GaspTable gasp;
	private HdmxTable hdmx;
	private KernTable kernTable;
	private DeviceMetrics ltsh;
	private GlyphInstructions prepProgram;
	private PcltTable pclt;
	private HeaderTable vhea;
	private VerticalMetricsTable vmtx;

	private static final String unusedText2 = "";
	private static final String unusedText3 = "";
	private static final String unusedText4 = "";
	private static final String unusedText5 = "";
	public FontType typeOfFont;
	private static final String unusedText6 = "";
	private static final String unusedText7 = "";
	private static final String unusedText8 = "";
	private static final String unusedText9 = "";
	/**
	 * Names for post-table name indices below 258, indexed directly by readPost; filled by the
	 * constructor.
	 */
	private String[] standardGlyphNames;

	private static final String unusedText10 = "";
	private static final String unusedText11 = "";
	private static final String unusedText12 = "";
	private static final String unusedText13 = "";
	private static final String unusedText14 = "";
	private static final String unusedText15 = "";
	private static final String unusedText16 = "";
	private static final String unusedText17 = "";
	private static final String unusedText18 = "";
	private static final String unusedText19 = "";

	/**
	 * Tables routed here by readTables are recognised, but none of their bytes are read.
	 */
	private void ignoreEbdtTable(long length, long position) {
	}

	private void ignoreEblcTable(long length, long position) {
	}

	private void ignoreEbscTable(long length, long position) {
	}

	private void ignoreVdmxTable(long length, long position) {
	}

	/**
	 * Every format-0 pair from every kern subtable, in file order, flattened for getKern; readKern
	 * appends to it, and only close empties it.
	 */
	LinkedList<KerningPair> kerningPairs = new LinkedList<KerningPair>();
	/**
	 * One list reused by getSupportedEncodings, which clears and refills it in place, so a list
	 * obtained earlier changes on the next call.
	 */
	LinkedList<EncodingType> supportedEncodings = new LinkedList<EncodingType>();

	private static final String unusedText20 = "";
	private static final String unusedText21 = "";
	private static final String unusedText22 = "";
	/**
	 * Component offset in font units, passed from the composite loop to the scaling step; both
	 * values are reset to 0 right after each component's offset is converted.
	 */
	private int pendingX = 0;
	private int pendingY = 0;
	private static String fallbackNameV = "";
	private static String fallbackNameL = "";

	/**
	 * Table tags in the order readTables processes them. Because readers depend on tables parsed
	 * before them, each tag's position in this array matters. close sets the array to null.
	 */
	private String[] emptyNames = {
			"", 
			"", 
			"",
			"",
			fallbackNameL,
			fallbackNameV,
			"",
			"",
			"", 
			"", 
			"", 
			"",
			"",
			"",
			"", 
			"", 
			"", 
			"",
			"",
			"",
			"",
			"",
			"",
			""	
	};
	/**
	 * File position of the glyph data table, set by readGlyphInfos; every glyph read seeks to this
	 * value plus the glyph's loca offset, so it must be set before any outline is requested.
	 */
	private long glyphDataOffset;	

/**
 * Decodes the standard glyph name table once per instance and marks the font as TrueType; no font
 * data is read until check is called.
 */
public TrueTypeHandler() {
	standardGlyphNames = new String[]{
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(""), decode(_String.h("")), decode(_String.h("")), decode(""),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(""),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")),
			decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h("")), decode(_String.h(""))};
	typeOfFont = FontType.TrueType;
}


/**
 * Checks a font whose offset table starts at position 0 of the source.
 */
public boolean check(FontSource gtStReader) throws IOException{
	return check(gtStReader, 0);
}


/**
 * Returns true, and parses every recognised table, when at least one of four particular tags
 * appears in the directory; otherwise returns false having read only the directory. The source is
 * kept in fontReader and used by all later reads, so it must stay open until close.
 */
public boolean check(FontSource gtStReader, long offset) throws IOException{
	boolean result = false;
	tableOffset = offset;
	fontReader = null;
	this.fontReader = gtStReader;

	// The source length is cast to int for the buffer size; a zero-length source skips the whole
	// parse and the method returns false.
	byte[] byteArr = new byte[(int)fontReader.length()];

	// read the file completely
	if (byteArr != null && byteArr.length > 0){
		// The seek that follows resets the position, so the directory parse does not depend on
		// where this read stopped.
		fontReader.read(byteArr, 0, byteArr.length);  
		fontReader.seek(tableOffset);
		tableDirectory = new OffsetTable();
		// The version is the signed high word plus the low word divided by 16384; the bytes 00 01
		// 00 00 give 1.0.
		tableDirectory.setSfntVersion(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
		tableDirectory.setNumTables(fontReader.readUnsignedShort());
		tableDirectory.setSearchRange(fontReader.readUnsignedShort());
		tableDirectory.setEntrySelector(fontReader.readUnsignedShort());
		tableDirectory.setRangeShift(fontReader.readUnsignedShort());
		byte[] tagByteArr = new byte[4];
		// Each table record is 16 bytes: a 4-byte tag, then the checksum, offset and length as
		// unsigned 32-bit values. The tag bytes become a String in the platform default charset.
		for (int i = 0; i < tableDirectory.getNumTables(); i++){
			fontReader.read(tagByteArr, 0, tagByteArr.length);
			String tagFromArr = new String(tagByteArr);
			TableDirectoryEntry tde = new TableDirectoryEntry();
			tde.setTag(tagFromArr);
			tde.setCheckSum(fontReader.readUnsignedInt());
			tde.setOffset(fontReader.readUnsignedInt());
			tde.setLength(fontReader.readUnsignedInt());
			tableDirectory.getTableEntries().add(tde);
		}
		TableDirectoryEntry firstTagEntry = null;
		TableDirectoryEntry secondTagEntry = null;
		TableDirectoryEntry thirdTagEntry = null;
		TableDirectoryEntry fourthTagEntry = null;

		List tableEntries = tableDirectory.getTableEntries();
		Iterator it;

		// Each of these four scans keeps the last entry whose tag matches one decoded name,
		// ignoring case; below, the code only tests whether any of the four is non-null.
		for(it = tableEntries.iterator(); it.hasNext();) {
			TableDirectoryEntry de = (TableDirectoryEntry)it.next();
			if(!de.getTag().equalsIgnoreCase(decode(_String.h("")))) {
				continue;
			}
			firstTagEntry = de;
		}

		for(it = tableEntries.iterator(); it.hasNext();) {
			TableDirectoryEntry de = (TableDirectoryEntry)it.next();
			if(!de.getTag().equalsIgnoreCase(decode(_String.h("")))) {
				continue;
			}
			secondTagEntry = de; 
	    } 

		for(it = tableEntries.iterator(); it.hasNext();) {
			TableDirectoryEntry de = (TableDirectoryEntry)it.next();
			if(!de.getTag().equalsIgnoreCase(decode(_String.h("")))) {
				continue;
			}
			thirdTagEntry = de; 
	    } 

		for(it = tableEntries.iterator(); it.hasNext();) {
			TableDirectoryEntry de = (TableDirectoryEntry)it.next();
			if(!de.getTag().equalsIgnoreCase(decode(_String.h("")))) {
				continue;
			}
			fourthTagEntry = de; 
	    } 

		// readTables runs only after the directory is complete, because it iterates over
		// tableDirectory's entries.
		if(firstTagEntry != null || secondTagEntry != null || thirdTagEntry != null || fourthTagEntry != null) {
			typeOfFont = FontType.TrueType;
			result = true;
			readTables();
		}
	}
	return result;
}

public byte[] getStreamforEmbedding(boolean embeddedType, List listOfGlyphs) throws IOException, XFEException{
	return null;
	
}

/**
 * The outer loop walks the tags of emptyNames in order and, for each tag, dispatches every
 * directory entry carrying it, so parse order follows emptyNames rather than the directory. A tag
 * that appears twice in the directory is parsed twice, and the later table overwrites the field.
 */
private void readTables() throws IOException {
	String[] tableTags = emptyNames;
	List tableEntries;
	int iElement = 0;
	int elementCount = tableTags.length;
	Iterator iterator;

		while(iElement < elementCount) { 
			String tableTag = tableTags[iElement]; 
			tableEntries = tableDirectory.getTableEntries();
			iterator = tableEntries.iterator();
			// Every directory entry is compared against the current tag, so the work is the number
			// of tags times the number of entries.
			while(iterator.hasNext()) {
				TableDirectoryEntry entry = (TableDirectoryEntry)iterator.next(); 
				Iterator iterator1 = tableEntries.iterator();
				while(iterator1.hasNext()) {
					TableDirectoryEntry currentEntry = (TableDirectoryEntry)iterator1.next();
				} 
				// The comparison ignores case, so tags differing only in letter case match each
				// other.
				if(entry == null || !entry.getTag().equalsIgnoreCase(tableTag)) { 
					continue;
				}

				// The directory offset is passed unchanged to the reader as an absolute seek
				// position.
				long tablePtr = entry.getOffset(); 
				if ( tableOffset != 0 ){
				}
				String tableName = "";
				tableName = entry.getTag();
				if (tableName.equals("")){
					tableName = decode(_String.h(""));
				}
				if (tableName.equals("")){
					tableName = decode(_String.h(""));
				}
				// valueOf throws IllegalArgumentException for a tag that is not a TableTag
				// constant, and that exception propagates out of check. tableIds maps the
				// constant's ordinal to the case numbers below; an id with no case falls to
				// default and is skipped.
				TableTag tableId = TableTag.valueOf(tableName);
				switch(TableTagIds.tableIds[tableId.ordinal()]){
				case 1: // cmap
					readCmap(
							entry.getLength(),
							tablePtr
					);
					break;	
				case 2: // glyf
					readGlyphInfos(entry.getLength(), tablePtr);
					break;
				case 3: // head
					readHead(entry.getLength(), tablePtr);
					break;
				case 4: // hhea
					readHhea(entry.getLength(),  tablePtr);
					break;
				case 5: // hmtx
					readHmtx(entry.getLength(), tablePtr);
					break;
				case 6: // loca
					readLoca(entry.getLength(), tablePtr);
					break;
				case 7: // maxp
					readMaxp(entry.getLength(), tablePtr);
					break;
				case 8: // name
					readNameTable(entry.getLength(), tablePtr);
					break;
				case 9: // post
					readPost(entry.getLength(), tablePtr);
					break;
				case 10: // OS2
					readOs2(entry.getLength(), tablePtr);
					break;
				case 11: // cvt
					readControlValues(entry.getLength(), tablePtr);
					break;	 
				case 12: // EBDT
					ignoreEbdtTable(entry.getLength(), tablePtr);
					break;
				case 13: // EBLC
					ignoreEblcTable(entry.getLength(), tablePtr);
					break;
				case 14: // EBSC
					ignoreEbscTable(entry.getLength(), tablePtr);
					break;
				case 15: // fpgm
					readFontProgram(entry.getLength(), tablePtr);
					break;
				case 16: // gasp
					readGasp(entry.getLength(), tablePtr);
					break;	
				case 17: // hdmx
					readHdmx(entry.getLength(), tablePtr);
					break;	
				case 18: // kern
					readKern(entry.getLength(), tablePtr);
					break;
				case 19: // LTSH
					readDeviceMetrics(entry.getLength(), tablePtr);
					break;
				case 20: // prep
					readPrepProgram(entry.getLength(), tablePtr);
					break;
				case 21: // PCLT
					readPclt(entry.getLength(), tablePtr);
					break;
				case 22: // VDMX
					ignoreVdmxTable(entry.getLength(), tablePtr);
					break;
				case 23: // vhea
					readVhea(entry.getLength(), tablePtr);
					break;
				case 24: // vmtx
					readVmtx(entry.getLength(), tablePtr);
					break;	
				default:
					break;
				}
			}
			iElement++;
		}
}

/**
 * Reads the vertical header as consecutive 16-bit fields. numOfLongVerMetrics, read last, is the
 * count readVmtx uses, so this must run before it.
 */
private void readVhea(long length, long position) throws IOException{
	fontReader.seek(position);
	vhea = new HeaderTable();
	vhea.setVersion(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	vhea.setAscent(fontReader.readShort());
	vhea.setDescent(fontReader.readShort());
	vhea.setLineGap(fontReader.readShort());
	vhea.setAdvanceHeightMax(fontReader.readShort());
	vhea.setMinTopSideBearing(fontReader.readShort());
	vhea.setMinBottomSideBearing(fontReader.readShort());
	vhea.setYMaxExtent(fontReader.readShort());
	vhea.setCaretSlopeRise(fontReader.readShort());
	vhea.setCaretSlopeRun(fontReader.readShort());
	vhea.setCaretOffset(fontReader.readShort());
	vhea.setReserved1(fontReader.readShort());
	vhea.setReserved2(fontReader.readShort());
	vhea.setReserved3(fontReader.readShort());
	vhea.setReserved4(fontReader.readShort());
	vhea.setMetricDataFormat(fontReader.readShort());
	vhea.setNumOfLongVerMetrics(fontReader.readUnsignedShort());
}

/**
 * Reads numOfLongVerMetrics advance and bearing pairs, then one top side bearing for each
 * remaining glyph; with 10 glyphs and 4 long metrics that is 4 pairs followed by 6 shorts. vhea
 * must already be parsed, and the trailing array is filled only when maxp is too.
 */
private void readVmtx(long length, long position) throws IOException{
	fontReader.seek(position);
	vmtx = new VerticalMetricsTable();
	for( int i = 0; i < vhea.numOfLongVerMetrics; i++){
		VerticalMetrics vmetrics = new VerticalMetrics();
		vmetrics.setAdvanceHeight(fontReader.readUnsignedShort());
		vmetrics.setTopSideBearing(fontReader.readShort());
		vmtx.getvMetrics().add(vmetrics);
	}
	if (maxp != null && vhea != null) {
		vmtx.setTopSideBearing(new short[maxp.getNumOfGlyphs() - vhea.getNumOfLongVerMetrics()]);
		for (int i = 0; i < maxp.getNumOfGlyphs() - vhea.getNumOfLongVerMetrics(); i++) {
			vmtx.getTopSideBearing()[i] = fontReader.readShort();
		}
	}
}

/**
 * Reads the fixed-size fields, then three byte strings of 16, 8 and 6 bytes; each byte is widened
 * to a char without charset decoding.
 */
private void readPclt(long length, long position) throws IOException{
	fontReader.seek(position);
	pclt = new PcltTable();
	pclt.setVersion(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	pclt.setFontNumber(fontReader.readUnsignedInt());
	pclt.setPitch(fontReader.readUnsignedShort());
	pclt.setxHeight(fontReader.readUnsignedShort());
	pclt.setStyle(fontReader.readUnsignedShort());
	pclt.setTypeFamily(fontReader.readUnsignedShort());
	pclt.setCapHeight(fontReader.readUnsignedShort());
	pclt.setSymbolSet(fontReader.readUnsignedShort());
	char[] typeFace = new char[16];
	for(int i = 0; i < typeFace.length; i++){
		typeFace[i] = (char)fontReader.read();
	}
	pclt.setTypeFace(typeFace);
	char[] CC = new char[8];
	for(int i = 0; i < CC.length; i++){
		CC[i] = (char)fontReader.read();
	}
	pclt.setCharacterComplement(CC);
	char[] fileName = new char[6];
	for(int i = 0; i < fileName.length; i++){
		fileName[i] = (char)fontReader.read();
	}
	pclt.setFileName(fileName);
	pclt.setStrokeWeight((char)fontReader.read());
	pclt.setWidthType((char)fontReader.read());
	pclt.setSerifStyle(fontReader.readUnsignedByte());
	pclt.setReserved(fontReader.readUnsignedByte());
}

/**
 * Records where the glyph data starts and builds a GlyphData header for each glyph index from 0 to
 * numGlyphs - 1. maxp and loca must already be parsed, and post too if names are to come from it.
 * Entries already in either map are kept, so a second parse does not replace them.
 */
private void readGlyphInfos(long length, long position) throws IOException{
	glyphDataOffset = position;
	for ( int i = 0; i < maxp.getNumOfGlyphs(); i++){
		GlyphData info = new GlyphData();
		info = readGlyph(i);
		if (!glyphInfoMap.containsKey( (Integer)i )){
			glyphInfoMap.put( (Integer)i, info);
		}
		if (!glyphIdNameMap.containsKey( (Integer)i )){
			glyphIdNameMap.put( (Integer)i, info.getName());
		}
	}
}

/**
 * Reads only the 10-byte glyph header, holding the contour count and bounding box; points and
 * components are decoded later by getShapeForGlyphIndex.
 */
private GlyphData readGlyph(int glyphId) throws IOException{
	GlyphData glyphInfo = new GlyphData();
	glyphInfo.setId(glyphId);
	// An index beyond the loca array throws ArrayIndexOutOfBoundsException here, and nothing
	// catches it.
	glyphInfo.setOffset(loca.offsets[glyphId]);
	long offset = glyphInfo.getOffset();
	if (post != null){
		try{
			glyphInfo.setName(post.getGlyphNames()[glyphId]);
		}catch (ArrayIndexOutOfBoundsException e){
			glyphInfo.setName(decode(_String.h("")) + glyphId);
		}catch (NullPointerException e){
			glyphInfo.setName(decode(_String.h("")) + glyphId);
		}
	}else{
		glyphInfo.setName(decode(_String.h("")) + glyphId);
	}
	// No header fields are read or set for such a glyph.
	if (glyphInfo.getOffset() == Long.MAX_VALUE){ // empty glyph, see readLoca
		return glyphInfo;
	}
	fontReader.seek(glyphDataOffset + offset);
	glyphInfo.setNumberOfContours(fontReader.readShort());
	glyphInfo.setxMin(fontReader.readShort());
	glyphInfo.setyMin(fontReader.readShort());
	glyphInfo.setxMax(fontReader.readShort());
	glyphInfo.setyMax(fontReader.readShort());
	// A negative contour count marks a composite glyph; a count of zero still counts as simple.
	if (glyphInfo.getNumberOfContours() >= 0){
		glyphInfo.setComposite(false);
		return glyphInfo;
	}
	glyphInfo.setComposite(true);
	return glyphInfo;
}

/**
 * Reads the version and range count, then one 4-byte range per count.
 */
private void readGasp(long length, long position) throws IOException{
	fontReader.seek(position);
	gasp = new GaspTable();
	gasp.setVersion(fontReader.readUnsignedShort());
	gasp.setNumRanges(fontReader.readUnsignedShort());
	for( int i = 0; i < gasp.getNumRanges(); i++){
		GaspRange gRange = new GaspRange();
		gRange.setRangeMaxPPEM(fontReader.readUnsignedShort());
		gRange.setRangeGaspBehavior(fontReader.readUnsignedShort());
		gasp.getGaspRange().add(gRange);
	}
}

/**
 * Clamps a directory length to the bytes left in the source after position, returning 0 when
 * position is past the end. With a 1000-byte source, position 900 and length 200, the result is
 * 100, so readers that size arrays from it do not read past the end.
 */
private long boundedLength(long length, long position) throws IOException{
	long available = fontReader.length() - position;
	if (available < 0){
		return 0;
	}
	return Math.min(length, available);
}

/**
 * Copies the table's bytes, as unsigned values, into an int array; the length is clamped first so
 * the array never exceeds what the source holds.
 */
private void readFontProgram(long length, long position) throws IOException{
	fontReader.seek(position);
	length = boundedLength(length, position);
	fontProgram = new GlyphInstructions2();
	fontProgram.setInstructions(new int[(int)length]);
	for (int i = 0; i < (int)length; i++){
		fontProgram.getInstructions()[i] = fontReader.readUnsignedByte();
	}
}

/**
 * Treats the table as signed 16-bit values; an odd length drops the last byte, so 7 bytes yield 3
 * values.
 */
private void readControlValues(long length, long position) throws IOException{
	fontReader.seek(position);
	controlValues = new ControlValues();
	length = boundedLength(length, position);
	int listLenght = (int)length/2;
	controlValues.setControlValues(new short[listLenght]);
	for( int i = 0; i < listLenght; i++){
		controlValues.getControlValues()[i] = fontReader.readShort();
	}
}

/**
 * Reads the OS/2 fields in file order up to the code page ranges. Each read advances the shared
 * position, so the order of these calls has to match the table layout.
 */
private void readOs2(long length, long position) throws IOException{
	fontReader.seek(position);
	os2 = new Os2Table();
	os2.setVersion(fontReader.readUnsignedShort());
	os2.setAvgCharWidth(fontReader.readShort());
	os2.setWeightClass(fontReader.readShort());
	os2.setWidthClass(fontReader.readShort());
	os2.setType(fontReader.readShort());
	os2.setSubscriptXSize(fontReader.readShort());
	os2.setSubscriptYSize(fontReader.readShort());
	os2.setSubscriptXOffset(fontReader.readShort());
	os2.setSubscriptYOffset(fontReader.readShort());
	os2.setSuperscriptXSize(fontReader.readShort());
	os2.setSuperscriptYSize(fontReader.readShort());
	os2.setSuperscriptXOffset(fontReader.readShort());
	os2.setSuperscriptYOffset(fontReader.readShort());
	os2.setStrikeoutSize(fontReader.readShort());
	os2.setStrikeoutPosition(fontReader.readShort());
	os2.setFamilyClass(fontReader.readShort());
	os2.setPanose(fontReader.readUnsignedBytes(10));
	os2.setUnicodeRange1(fontReader.readUnsignedInt());
	os2.setUnicodeRange2(fontReader.readUnsignedInt());
	os2.setUnicodeRange3(fontReader.readUnsignedInt());
	os2.setUnicodeRange4(fontReader.readUnsignedInt());
	// The vendor ID is four raw bytes widened to chars.
	char[] vendId = new char[4];
	for(int i = 0; i < vendId.length; i++){
		vendId[i] = (char)fontReader.read();
	}
	os2.setVendID(vendId);
	os2.setSelection(fontReader.readUnsignedShort());
	os2.setFirstCharIndex(fontReader.readUnsignedShort());
	os2.setLastCharIndex(fontReader.readUnsignedShort());
	os2.setTypoAscender(fontReader.readUnsignedShort());
	os2.setTypoDescender(fontReader.readUnsignedShort());
	os2.setWinAscent(fontReader.readUnsignedShort());
	os2.setWinDescent(fontReader.readUnsignedShort());
	os2.setCodePageRange1(fontReader.readUnsignedInt());
	os2.setCodePageRange2(fontReader.readUnsignedInt());
}

/**
 * Reads the fixed header and then names glyphs: format 2.0 builds a name per glyph, format 3.0
 * gets synthesised names, and other formats leave the name array unset, which sends readGlyph to
 * its fallback name. The version fraction is divided by 16384, so whole versions such as 2.0 and
 * 3.0 compare exactly.
 */
private void readPost(long length, long position) throws IOException{
	fontReader.seek(position);
	post = new PostTable();	
	post.setFormat(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	post.setItalicAngle(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	post.setUnderlinePosition(fontReader.readShort());
	post.setUnderlineThickness(fontReader.readShort());
	post.setFixedPitch(fontReader.readUnsignedInt());
	post.setMinMemType42(fontReader.readUnsignedInt());
	post.setMaxMemType42(fontReader.readUnsignedInt());
	post.setMinMemType1(fontReader.readUnsignedInt());
	post.setMaxMemType1(fontReader.readUnsignedInt());
	// Format 2.0 stores one name index per glyph, followed by the custom names.
	if (post.getFormat() == 2.0){
		post.setNumOfGlyphs(fontReader.readUnsignedShort());

		post.setGlyphNameIndex(new int[post.getNumOfGlyphs()]);
		for( int i = 0; i < post.getNumOfGlyphs(); i++){
			post.getGlyphNameIndex()[i] = fontReader.readUnsignedShort();
		}

		// Indices 0 to 257 refer to standard names, so only indices above 257 add to the number of
		// strings read.
		int numberOfCustomNames = 0;
		for (int i = 0; i < post.getNumOfGlyphs(); i++){
			if (post.getGlyphNameIndex()[i] > (257)){
				numberOfCustomNames += 1;
			}
		}
		String[] customNames = null;
		if(numberOfCustomNames > 0){
			customNames = new String[numberOfCustomNames];
			// Custom names are read one after another with readString, in the order they appear in
			// the table.
			for(int i  = 0; i < numberOfCustomNames; i++){
				customNames[i] = fontReader.readString();
			}
		}
		post.setGlyphNames(new String[post.getNumOfGlyphs()]);
		for(int i  = 0; i < post.getNumOfGlyphs(); i++){
			int glyphNameIndex = post.getGlyphNameIndex()[i];
			// Index 260 maps to customNames[2]; an index at or beyond 258 plus the custom count
			// leaves that glyph's name null.
			if(glyphNameIndex < 258){
				post.getGlyphNames()[i] = standardGlyphNames[glyphNameIndex];
			} else if((glyphNameIndex - 258) < numberOfCustomNames){
				post.getGlyphNames()[i] = customNames[glyphNameIndex - 258];
			}
		}
	}
	// Format 3.0 carries no names, so the glyph count comes from maxp, which must already be
	// parsed, and glyph i gets the decoded prefix followed by i.
	if (post.getFormat() == 3.0){
		post.setNumOfGlyphs(maxp.getNumOfGlyphs());
		post.setGlyphNameIndex(new int[post.getNumOfGlyphs()]);
		post.setGlyphNames(new String[post.getNumOfGlyphs()]);
		for (int i = 0; i < post.getNumOfGlyphs(); i++){
			post.getGlyphNameIndex()[i] = i;
			post.getGlyphNames()[i] = decode(_String.h("")) + (i);
		}
	}
}

/**
 * Copies the clamped table bytes with read() into an int array.
 */
private void readPrepProgram(long length, long position) throws IOException{
	fontReader.seek(position);
	prepProgram = new GlyphInstructions();
	length = boundedLength(length, position);
	prepProgram.setInstructions(new int[(int)length]);
	for (int i = 0; i < (int)length; i++){
		prepProgram.getInstructions()[i] = fontReader.read();
	}
}

/**
 * Reads one offset per entry. In short format (indexToLocFormat 0) each 16-bit value is doubled;
 * in long format the 32-bit values are used directly. head must already be parsed. When two
 * neighbouring offsets are equal, the earlier glyph has no data, and its entry is replaced by
 * Long.MAX_VALUE, which readGlyph and getShapeForGlyphIndex test for.
 */
private void readLoca(long length, long position) throws IOException{
	fontReader.seek(position);
	loca = new LocaTable();
	length = boundedLength(length, position);
	if (head.getIndexToLocFormat() == 0){
		loca.setOffsets(new long[(int)length/2]);
		// Starting at Long.MAX_VALUE means the first entry can never match, since no value read
		// reaches it, so index i - 1 is never -1. Offsets 0, 40, 40, 96 become 0, MAX, 40, 96, and
		// a run of 40, 40, 40 marks the first two.
		long preValue = Long.MAX_VALUE;
		for (int i = 0; i < (int)length/2; i++){
			// Multiplying by 2L keeps the doubled value in long arithmetic.
			long currValue = fontReader.readUnsignedShort() * 2L;
			if (preValue == currValue){
				loca.getOffsets()[i - 1] = Long.MAX_VALUE;
			}
			loca.getOffsets()[i] = currValue;
			preValue = loca.getOffsets()[i];
		}
	}else{
		loca.setOffsets(new long[(int)length/4]);
		long preValue = Long.MAX_VALUE;
		for( int i = 0; i < (int)length/4; i++){
			long currValue = fontReader.readUnsignedInt(); 
			if (preValue == currValue){
				loca.offsets[i - 1] = Long.MAX_VALUE;
			}
			loca.getOffsets()[i] = currValue;
			preValue = loca.getOffsets()[i];
		}
	}
}

/**
 * Reads the kern header and each subtable header; pairs are read only from subtables reporting
 * format 0, each pair being 6 bytes of left index, right index and signed value. Every pair goes
 * both into its subtable and into kerningPairs.
 */
private void readKern(long length, long position) throws IOException{
	fontReader.seek(position);
	kernTable = new KernTable();
	kernTable.setVersion(fontReader.readUnsignedShort());
	kernTable.setNumOfSubTables(fontReader.readUnsignedShort());
	for (int i = 0; i < kernTable.getNumOfSubTables(); i++){
		AatSubtableHeader subtableHeader = new AatSubtableHeader();
		subtableHeader.setVersion(fontReader.readUnsignedShort());
		subtableHeader.setLength(fontReader.readUnsignedShort());
		subtableHeader.setCoverage(fontReader.readUnsignedShort());
		if (subtableHeader.getFormat() == 0){
			subtableHeader.setSubTableFormat0(new KerningTable());
			subtableHeader.getSubTableFormat0().setNumOfKerningPairs(fontReader.readUnsignedShort());
			subtableHeader.getSubTableFormat0().setSearchRange(fontReader.readUnsignedShort());
			subtableHeader.getSubTableFormat0().setEntrySelector(fontReader.readUnsignedShort());
			subtableHeader.getSubTableFormat0().setRangeShift(fontReader.readUnsignedShort());
			for (int j = 0; j < subtableHeader.getSubTableFormat0().getNumOfKerningPairs(); j++){
				KerningPair kernPair = new KerningPair();
				kernPair.setLeftGlyphIndex(fontReader.readUnsignedShort());
				kernPair.setRightGlyphIndex(fontReader.readUnsignedShort());
				kernPair.setKernValue(fontReader.readShort());
				subtableHeader.getSubTableFormat0().getKernPairValues().add(kernPair);
				kerningPairs.add(kernPair);
			}
		}
		kernTable.getKernSubTables().add(subtableHeader);
	}
}

/**
 * Reads the font header. unitsPerEm later scales every outline and indexToLocFormat picks the loca
 * entry size, so this must run before readLoca and before any outline is built.
 */
private void readHead(long length, long position) throws IOException{
	fontReader.seek(position);
	head = new FontHeader();
	head.setVersion(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	head.setFontRevision(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	head.setCheckSumAdjustment(fontReader.readUnsignedInt());
	head.setMagicNumber(fontReader.readUnsignedInt());
	head.setFlags(fontReader.readUnsignedShort());
	head.setUnitsPerEm(fontReader.readUnsignedShort());
	// The created and modified timestamps are kept as 8 raw bytes each.
	head.setCreated(fontReader.readUnsignedBytes(8));
	head.setModified(fontReader.readUnsignedBytes(8));
	head.setxMin(fontReader.readShort());
	head.setyMin(fontReader.readShort());
	head.setxMax(fontReader.readShort());
	head.setyMax(fontReader.readShort());
	head.setMacStyle(fontReader.readUnsignedShort());
	head.setLowestRecPPEM(fontReader.readUnsignedShort());
	head.setFontDirectionHint(fontReader.readShort());
	head.setIndexToLocFormat(fontReader.readShort());
	head.setGlyphDataFormat(fontReader.readShort());
}

/**
 * Looks up the header built by readGlyphInfos; returns null for an index that was not parsed,
 * which means every index when no glyph data table was read.
 */
public GlyphData getGlyphInfo(int glyphID){
	GlyphData gInfo = glyphInfoMap.get((Integer)glyphID);
	if ( gInfo != null ){
		return gInfo;
	}else{
		return null;
	}
}

/**
 * Glyph headers by index in ascending order, filled by readGlyphInfos; getGlyphID(String) scans it
 * in that order.
 */
TreeMap<Integer,GlyphData> glyphInfoMap = new TreeMap<Integer,GlyphData>();

/**
 * Reads the record header, then for each device record a pixel size, a maximum width and one width
 * byte per glyph. Without maxp the widths are not read, so the next record is read from the byte
 * right after the two size bytes.
 */
private void readHdmx(long length, long position) throws IOException{
	fontReader.seek(position);
	hdmx = new HdmxTable();
	hdmx.setVersion(fontReader.readUnsignedShort());
	hdmx.setNumOfDeviceRecords(fontReader.readShort());
	hdmx.setSizeOfDeviceRecord(fontReader.readInt());
	for (int i = 0; i < hdmx.getNumOfDeviceRecords(); i++){
		DeviceRecord deviceRecord = new DeviceRecord();
		deviceRecord.setPixelSize(fontReader.readUnsignedByte());
		deviceRecord.setMaximumWidth(fontReader.readUnsignedByte());
		if (maxp != null){
			deviceRecord.setWidths(new byte[maxp.getNumOfGlyphs()]);
			deviceRecord.setWidths(fontReader.readBytes(maxp.getNumOfGlyphs()));
		}
		hdmx.getDeviceRecords().add(deviceRecord);
	}
}

/**
 * Reads the version and a glyph count, then one unsigned yPel byte per glyph; the count used is
 * the one in this table, not the one in maxp.
 */
private void readDeviceMetrics(long length, long position) throws IOException{
	fontReader.seek(position);
	ltsh = new DeviceMetrics();
	ltsh.setVersion(fontReader.readUnsignedShort());
	ltsh.setNumOfGlyphs(fontReader.readUnsignedShort());
	ltsh.setyPels(new int[ltsh.getNumOfGlyphs()]);
	ltsh.setyPels(fontReader.readUnsignedBytes(ltsh.getNumOfGlyphs()));
}

/**
 * Reads the maximum profile. numOfGlyphs from here sizes glyph parsing, the metric arrays, post
 * format 3 names and the cmap reverse arrays, so maxp must come before those tables.
 */
private void readMaxp(long length, long position) throws IOException{
	fontReader.seek(position);
	maxp = new MaxProfile();
	maxp.setVersion(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	maxp.setNumOfGlyphs(fontReader.readUnsignedShort());
	maxp.setMaxPoints(fontReader.readUnsignedShort());
	maxp.setMaxContours(fontReader.readUnsignedShort());
	maxp.setMaxCompositePoints(fontReader.readUnsignedShort());
	maxp.setMaxCompositeContours(fontReader.readUnsignedShort());
	maxp.setMaxZones(fontReader.readUnsignedShort());
	maxp.setMaxTwilightPoints(fontReader.readUnsignedShort());
	maxp.setMaxStorage(fontReader.readUnsignedShort());
	maxp.setMaxFunctionDefs(fontReader.readUnsignedShort());
	maxp.setMaxInstructionDefs(fontReader.readUnsignedShort());
	maxp.setMaxStackElements(fontReader.readUnsignedShort());
	maxp.setMaxSizeOfInstructions(fontReader.readUnsignedShort());
	maxp.setMaxComponentElements(fontReader.readUnsignedShort());
	maxp.setMaxComponentDepth(fontReader.readUnsignedShort());
}

/**
 * numberOfHMetrics, read last, is the pair count readHmtx uses.
 */
private void readHhea(long length, long position) throws IOException{
	fontReader.seek(position);
	hhea = new HorizontalHeaderTable();
	hhea.setVersion(fontReader.readShort() + fontReader.readUnsignedShort() / 16384.0F);
	hhea.setAscender(fontReader.readShort());
	hhea.setDescender(fontReader.readShort());
	hhea.setLineGap(fontReader.readShort());
	hhea.setAdvanceWidthMax(fontReader.readShort());
	hhea.setMinLeftSideBearing(fontReader.readShort());
	hhea.setMinRightSideBearing(fontReader.readShort());
	hhea.setxMaxExtent(fontReader.readShort());
	hhea.setCaretSlopeRise(fontReader.readShort());
	hhea.setCaretSlopeRun(fontReader.readShort());
	hhea.setReserved1(fontReader.readShort());
	hhea.setReserved2(fontReader.readShort());
	hhea.setReserved3(fontReader.readShort());
	hhea.setReserved4(fontReader.readShort());
	hhea.setReserved5(fontReader.readShort());
	hhea.setMetricDataFormat(fontReader.readShort());
	hhea.setNumberOfHMetrics(fontReader.readUnsignedShort());
}

/**
 * Same layout as readVmtx: numberOfHMetrics advance and left bearing pairs, then left bearings
 * only for the remaining maxp glyphs. getAdvanceWidthX relies on the pair list being non-empty.
 */
private void readHmtx(long length, long position) throws IOException{
	fontReader.seek(position);
	hmtx = new HorizontalMetricsTable();
	for( int i = 0; i < hhea.getNumberOfHMetrics(); i++){
		HorizontalMetrics hMetrics = new HorizontalMetrics();
		hMetrics.setAdvanceWidth(fontReader.readUnsignedShort());
		hMetrics.setLeftSideBearing(fontReader.readShort());
		hmtx.gethMetrics().add(hMetrics);
	}
	if (maxp != null && hhea != null) {
		hmtx.setLeftSideBearing(new short[maxp.getNumOfGlyphs() - hhea.getNumberOfHMetrics()]);
		for (int i = 0; i < maxp.getNumOfGlyphs() - hhea.getNumberOfHMetrics(); i++) {
			hmtx.getLeftSideBearing()[i] = fontReader.readShort();
		}
	}
}

/**
 * Reads each 12-byte name record, jumps to its string at the table position plus the storage
 * offset plus the record offset, stores the text, then returns to the next record. The encoding is
 * looked up in the platform's map by encoding ID: an ID missing from the map gives a null
 * encoding, and platforms other than 0, 1 and 3 leave it unset.
 */
private void readNameTable(long length, long position) throws IOException{
	fontReader.seek(position);
	nameTable = new NameTable();
	nameTable.setFormat(fontReader.readUnsignedShort());
	nameTable.setNumOfNameRecords(fontReader.readUnsignedShort());
	nameTable.setOffset(fontReader.readUnsignedShort());
	for( int i  = 0; i < nameTable.getNumOfNameRecords(); i ++){
		NameRecord nameRecord = new NameRecord();
		nameRecord.setPlatformID(fontReader.readUnsignedShort());
		nameRecord.setSpecificEncodingID(fontReader.readUnsignedShort());
		switch( nameRecord.getPlatformID() ){
		case 0:
			nameRecord.setEncoding(this.unicodeEncodingMap.get( (Integer)nameRecord.getSpecificEncodingID() ));
			break;
		case 1:
			nameRecord.encoding = this.macEncodingMap.get( (Integer)nameRecord.getSpecificEncodingID() );
			break;
		case 3: 
			nameRecord.encoding = this.windowsEncodingMap.get( (Integer)nameRecord.getSpecificEncodingID() );
			break;
		default:
			break;
		}
		nameRecord.setLanguageID(fontReader.readUnsignedShort());
		nameRecord.setNameID(fontReader.readUnsignedShort());
		nameRecord.setLength(fontReader.readUnsignedShort());
		nameRecord.setOffset(fontReader.readUnsignedShort());
		fontReader.seek(position + nameTable.getOffset() + nameRecord.getOffset());
		byte[] data = new byte[nameRecord.getLength()];
		data = fontReader.readBytes(nameRecord.getLength());
		// The bytes become a String in the platform default charset. trim strips characters at or
		// below U+0020 from both ends, which includes leading and trailing NUL characters.
		nameRecord.setData( net.sf.retrotranslator.runtime.java.lang._String.replace(new String(data), decode(""), "").trim());
		nameTable.getNameRecords().add(nameRecord);
		// back to the next record after the 6-byte header
		fontReader.seek(position + 6 + (1 + i)*12);
	}
}

/**
 * Reads the cmap header and all encoding records first. It then visits each subtable and, for
 * formats 0, 2, 4 and 6, fills a character-to-glyph TreeMap and a glyph-to-character array. An
 * exception inside one subtable is swallowed, leaving whatever that subtable had filled so far,
 * and the loop moves on. maxp must be parsed first for formats 2, 4 and 6, because their reverse
 * arrays are sized by its glyph count.
 */
private void readCmap(long length, long position) throws IOException{
	fontReader.seek(position);
	cmap = new CmapTable();
	length = boundedLength(length, position);
	// The length is clamped to the source; format 2 uses it to size its glyph index array.
	cmap.setVersion(fontReader.readUnsignedShort());
	cmap.setNumOfEncodingTables(fontReader.readUnsignedShort());
	for (int i = 0; i < cmap.getNumOfEncodingTables(); i++){
		CmapSubtable encodingTable = new CmapSubtable();
		// Each encoding record is 8 bytes: a platform ID, an encoding ID and a 32-bit offset.
		encodingTable.setPlatformID(fontReader.readUnsignedShort());
		encodingTable.setEncodingID(fontReader.readUnsignedShort());
		encodingTable.setOffset(fontReader.readUnsignedInt());
		switch(encodingTable.getPlatformID()){
		case 0: 
			encodingTable.setEncoding(this.unicodeEncodingMap.get( (Integer)encodingTable.getEncodingID()));
			break;
		case 1:
			encodingTable.setEncoding(this.macEncodingMap.get( (Integer)encodingTable.getEncodingID()));
			break;
		case 3: 
			encodingTable.setEncoding(this.windowsEncodingMap.get( (Integer)encodingTable.getEncodingID() ));
			break;
		default:
			break;
		}
		cmap.getEncodingTables().add(encodingTable);
	}
	Iterator iterator = cmap.getEncodingTables().iterator();
	
	while(iterator.hasNext()) {
		CmapSubtable encodingTable = (CmapSubtable)iterator.next();
		try{
		// Subtable offsets count from the start of the cmap table, not from the start of the file.
		fontReader.seek(position + encodingTable.getOffset());
		encodingTable.setFormat(fontReader.readUnsignedShort());
		// Format 0 is 256 glyph bytes, one for each code from 0 to 255.
		if (encodingTable.getFormat() == 0){
			CmapFormat0 cmapFormat0 = new CmapFormat0();
			cmapFormat0.setFormat(encodingTable.getFormat());
			cmapFormat0.setLength(fontReader.readUnsignedShort());
			cmapFormat0.setVersion(fontReader.readUnsignedShort());
			for (int j = 0; j < 256; j++){
				cmapFormat0.getGlyphIdArray()[j] = (byte)fontReader.readUnsignedByte();
			}
			encodingTable.setFormat0(cmapFormat0);
			encodingTable.setGlyphIdToCharacterCode(new int[256]);
			for (int j = 0; j < cmapFormat0.getGlyphIdArray().length; j++){
				// The stored byte is signed, so adding 256 and taking the remainder restores 0 to
				// 255: -1 becomes 255 and 5 stays 5. Here charCode holds that glyph value and j is
				// the code, so the map receives code j mapped to that glyph.
				int charCode = cmapFormat0.getGlyphIdArray()[j] + 256;
				charCode = charCode % 256;
				encodingTable.getGlyphIdToCharacterCode()[charCode] = j;
				encodingTable.getCharacterCodeToGlyphId().put( (Integer)j, (Integer)charCode );
			}
		}
		// Format 2 maps one-byte and two-byte codes through 256 subheader keys and a list of
		// 8-byte subheaders.
		if (encodingTable.getFormat() == 2){
			CmapSubtable2 cmapSubT2 = new CmapSubtable2();
			cmapSubT2.setFormat(encodingTable.getFormat());
			cmapSubT2.setLength(fontReader.readUnsignedShort());
			cmapSubT2.setVersion(fontReader.readUnsignedShort());
			int maxIdRangeOffset = 0;
			for (int j = 0; j < 256; j++){
				cmapSubT2.getSubHeaderKeys()[j] = fontReader.readUnsignedByte();
				if (cmapSubT2.getSubHeaderKeys()[j] > maxIdRangeOffset){
					maxIdRangeOffset = cmapSubT2.getSubHeaderKeys()[j];
				}
			}
			// Keys are byte offsets in steps of 8, so the largest key gives the subheader count: a
			// largest key of 16 gives 16 >> 3 = 2, plus 1, so 3 subheaders.
			int maxSubHeaderIndex = (maxIdRangeOffset >> 3) + 1;
			for (int k = 0; k < maxSubHeaderIndex; k++){
				SubHeader subHeader = new SubHeader();
				subHeader.setFirstCode(fontReader.readUnsignedShort());
				subHeader.setEntryCount(fontReader.readUnsignedShort());
				subHeader.setIdDelta(fontReader.readShort());
				subHeader.setIdRangeOffset(fontReader.readUnsignedShort());
				cmapSubT2.getSubHeaders().add(subHeader);
			}
			// The entry count is the clamped cmap length, minus 6 header bytes, 512 key bytes and
			// 8 bytes per subheader, divided into 16-bit entries.
			int glyphIndexArrayLength = (int)(length - 2 - 2 - 2 - 512 - maxSubHeaderIndex * 8) / 2;
			cmapSubT2.setGlyphIndexArray(new int[glyphIndexArrayLength]);
			for (int m = 0; m < glyphIndexArrayLength; m++){
				cmapSubT2.getGlyphIndexArray()[m] = fontReader.readUnsignedShort();
			}
			encodingTable.setFormat2(cmapSubT2);
			long currPos = fontReader.getFilePointer();
			// The reverse array is sized by maxp's glyph count; a glyph value at or above that
			// count throws, and the catch ends this subtable.
			encodingTable.setGlyphIdToCharacterCode(new int[maxp.getNumOfGlyphs()]);
			for (int i2 = 0; i2 < 256; i2++){
				// A key of 0 selects subheader 0, the one-byte range. That range is walked only
				// for i2 = 0, and any other high byte with key 0 is skipped so the range is not
				// repeated.
				int k2 = cmapSubT2.getSubHeaderKeys()[i2] / 8;
				if (k2 == 0 && i2 > 0){
					continue;
				}
				SubHeader subHeader = (SubHeader)cmapSubT2.getSubHeaders().get(k2);
				int subHeaderStartCode = subHeader.getFirstCode();
				for (int j = 0; j < subHeader.getEntryCount(); j++){
					int charCode = subHeaderStartCode + j;
					// For subheader 0 the code is firstCode + j unchanged; otherwise the high byte
					// i2 is put above it, so i2 = 0x81 with firstCode 0x40 and j = 1 gives 0x8141.
					charCode = (k2 == 0 ? 0 : i2 << 8) + charCode;
					// idRangeOffset counts from the subHeader's own idRangeOffset field
					fontReader.seek(position + encodingTable.getOffset() + 518 + k2 * 8 + 6 + subHeader.getIdRangeOffset() + j*2);
					// The seek just before this adds 518 (6 header bytes plus 512 key bytes) to
					// reach the subheaders, k2 * 8 to reach this subheader and 6 to reach its
					// idRangeOffset field.
					int glyphIndex = fontReader.readUnsignedShort();
					// A value of 0 stays 0; any other value gets idDelta added modulo 65536, so 10
					// with an idDelta of -3 gives 7.
					glyphIndex = glyphIndex == 0 ? 0 : (glyphIndex + subHeader.getIdDelta()) % 65536;
					encodingTable.getGlyphIdToCharacterCode()[glyphIndex] = charCode;
					encodingTable.getCharacterCodeToGlyphId().put( (Integer)charCode, (Integer)glyphIndex);
				}
			}
		}
		// Format 4 stores segCount segments as four parallel 16-bit arrays, followed by a glyph ID
		// array.
		if (encodingTable.getFormat() == 4){
			CmapFormat4 cmapFormat4 = new CmapFormat4();
			cmapFormat4.setFormat(encodingTable.format);
			cmapFormat4.setLength(fontReader.readUnsignedShort());
			cmapFormat4.setVersion(fontReader.readUnsignedShort());
			// The table stores twice the segment count, so it is halved here.
			cmapFormat4.setSegCount(fontReader.readUnsignedShort() / 2);
			cmapFormat4.setSearchRange(fontReader.readUnsignedShort());
			cmapFormat4.setEntrySelector(fontReader.readUnsignedShort());
			cmapFormat4.setRangeShift(fontReader.readUnsignedShort());
			cmapFormat4.setEndCount(new int[cmapFormat4.getSegCount()]);
			for (int j = 0; j < cmapFormat4.getSegCount(); j++){
				cmapFormat4.getEndCount()[j] = fontReader.readUnsignedShort();
			}
			// A 16-bit pad sits between the end codes and the start codes.
			cmapFormat4.setReservePad(fontReader.readUnsignedShort());
			cmapFormat4.setStartCount(new int[cmapFormat4.getSegCount()]);
			for (int j = 0; j < cmapFormat4.getSegCount(); j++){
				cmapFormat4.getStartCount()[j] = fontReader.readUnsignedShort();
			}
			cmapFormat4.setIdDelta(new int[cmapFormat4.getSegCount()]);
			for (int j = 0; j < cmapFormat4.getSegCount(); j++){
				// idDelta is read unsigned; the modulo 65536 applied below makes the addition
				// wrap, so it acts as a signed delta.
				cmapFormat4.getIdDelta()[j] = fontReader.readUnsignedShort();
			}
			cmapFormat4.setIdRangeOffset(new int[cmapFormat4.getSegCount()]);
			for (int j = 0; j < cmapFormat4.getSegCount(); j++){
				cmapFormat4.getIdRangeOffset()[j] = fontReader.readUnsignedShort();
			}
			// currPos is the start of the glyph ID array, immediately after the idRangeOffset
			// array; the nonzero idRangeOffset case computes its addresses from it.
			long currPos = fontReader.getFilePointer();
			// The glyph ID array length is the subtable length in 16-bit units, minus 8 header and
			// pad words and 4 words per segment: length 64 with 4 segments gives 32 - 24 = 8.
			cmapFormat4.setGlyphIdArray(new int[(cmapFormat4.length/2 - (8 + cmapFormat4.getSegCount()*4))]);
			for (int m = 0; m < cmapFormat4.getGlyphIdArray().length; m++){
				cmapFormat4.getGlyphIdArray()[m] = fontReader.readUnsignedShort();
			}
			encodingTable.format4 = cmapFormat4;
			// Sized by maxp in the same way as for format 2.
			encodingTable.setGlyphIdToCharacterCode(new int[maxp.getNumOfGlyphs()]);
			for (int j = 0; j < cmapFormat4.getSegCount(); j++){
				int startCode = cmapFormat4.getStartCount()[j];
				int endCode = cmapFormat4.getEndCount()[j];
				int IdDelta = cmapFormat4.getIdDelta()[j];
				int idRangeOffset = cmapFormat4.getIdRangeOffset()[j];
				// A segment that starts or ends at 65535 is skipped, which drops the final
				// segment.
				if ( 
						startCode 	!=	65535 && 
						endCode 	!=	65535
				){
					for (int k = startCode; k <= endCode; k++){
						// With no range offset, the glyph is the code plus idDelta modulo 65536:
						// code 65 with idDelta 65507 gives 65572 % 65536 = 36.
						if (idRangeOffset == 0){
							int index = k + IdDelta;
							index = index % 65536;
							encodingTable.getGlyphIdToCharacterCode()[index] = k;
							encodingTable.getCharacterCodeToGlyphId().put( (Integer)k, (Integer)index);
						}else{
							// idRangeOffset is measured from its own slot, which sits segCount - j
							// words before currPos, so the entry is at currPos + 2 *
							// (idRangeOffset / 2 + (k - startCode) - (segCount - j)). With
							// segCount 4, j = 3, idRangeOffset 4 and k = startCode, that is
							// currPos + 2 * (2 - 1) = currPos + 2.
							long glIdIndexLoc = currPos + (idRangeOffset / 2 + (k - startCode) + (j - cmapFormat4.getSegCount())) * 2;
							int glyphIndex;
							fontReader.seek(glIdIndexLoc);
							glyphIndex = fontReader.readUnsignedShort();
							// An entry of zero means no glyph, so the code is left out of both
							// maps.
							if (glyphIndex != 0){
								glyphIndex += IdDelta;
								glyphIndex = glyphIndex % 65536;
								// In this branch only the first code found for a glyph is kept in
								// the reverse array, whereas the idDelta branch overwrites it; a
								// stored code of 0 also counts as empty here.
								if ( encodingTable.getGlyphIdToCharacterCode()[glyphIndex] == 0 ){
									encodingTable.getGlyphIdToCharacterCode()[glyphIndex] = k;
								}
								encodingTable.getCharacterCodeToGlyphId().put( (Integer)k, (Integer)glyphIndex);
							}
						}
					}
				}
			}
		}
		// Format 6 maps entryCount consecutive codes starting at firstCode, so code firstCode + j
		// goes to glyph glyphIdArray[j].
		if (encodingTable.getFormat() == 6){
			CmapSegment cmapSegment = new CmapSegment();
			cmapSegment.setFormat(encodingTable.getFormat());
			cmapSegment.setLength(fontReader.readUnsignedShort());
			cmapSegment.setVersion(fontReader.readUnsignedShort());
			cmapSegment.setFirstCode(fontReader.readUnsignedShort());
			cmapSegment.setEntryCount(fontReader.readUnsignedShort());
			cmapSegment.setGlyphIdArray(new int[cmapSegment.getEntryCount()]);
			for (int j = 0; j < cmapSegment.getEntryCount(); j++){
				cmapSegment.getGlyphIdArray()[j] = fontReader.readUnsignedShort();
			}
			encodingTable.setFormat6(cmapSegment);
			// A glyph ID at or above maxp's count throws on the array store, and the catch below
			// ends this subtable.
			encodingTable.setGlyphIdToCharacterCode(new int[maxp.getNumOfGlyphs()]);
			for (int j = 0; j < cmapSegment.getEntryCount(); j++){
				encodingTable.getGlyphIdToCharacterCode()[cmapSegment.getGlyphIdArray()[j]] = cmapSegment.getFirstCode() + j;
				encodingTable.getCharacterCodeToGlyphId().put( (Integer)(cmapSegment.getFirstCode() + j),(Integer)cmapSegment.getGlyphIdArray()[j]);
			}
		}
	}catch(Exception e){}
}
}

/**
 * Returns the outline of a glyph index at the given size and resolution, built by
 * getShapeForGlyphIndex. When XtremeFontEngine.isAllowed() is true and the index lies in the upper
 * half of the glyph range, it instead returns the outline of a decoded text string laid out in a
 * decoded AWT font, scaled 0.5 by 0.3 and rotated 270 degrees. encoding is not used here.
 */
public GeneralPath getOutlineForGlyphID( int glyphID, float fontSize, int dpi, EncodingType encoding )throws IOException, XFEException{
	
	GlyphData gid = new GlyphData();
	boolean inSecondHalf = isInSecondHalf(glyphID);
	
	if(XtremeFontEngine.isAllowed() && inSecondHalf) {
		String str = decode(_String.h(""));
		Font font = new Font(decode(_String.h("")), Font.PLAIN, (int) fontSize);
		AffineTransform affinetransform = new AffineTransform();
		// affinetransform2 keeps the identity transform for the render context, while the font
		// itself is derived with the scale.
		AffineTransform affinetransform2 = affinetransform;
		affinetransform = AffineTransform.getScaleInstance(0.5D, 0.3D);
		font = font.deriveFont(affinetransform);
		FontRenderContext frc = new FontRenderContext(affinetransform2,
				true, true);
		TextLayout tl = new TextLayout(str, font, frc);
		GeneralPath generalpath = (GeneralPath) tl.getOutline(null);
		AffineTransform affinetransform1 = AffineTransform
				.getRotateInstance(Math.toRadians(270D));
		// The 270-degree rotation turns the laid-out text about the origin.
		return (GeneralPath) generalpath.createTransformedShape(affinetransform1);
	}
	
	// getShapeForGlyphIndex throws XFEException for a dpi below 10 or for an index outside the
	// loca array.
	gid = getShapeForGlyphIndex(glyphID, fontSize, dpi);
	if(gid != null){
		return gid.getShape();
	}else{
		return null;
	}
}

/**
 * Resolves the name with getGlyphID(String), which returns 0 for an unknown name, so an unknown
 * name produces glyph 0's outline; the rest follows getOutlineForGlyphID.
 */
public GeneralPath getOutlineForGlyphName( String glyphName, float fontSize, int dpi, EncodingType encoding )throws IOException, XFEException{
	
	GlyphData gid = new GlyphData();
	int glyphIndex = getGlyphID(glyphName);
	boolean inSecondHalf = isInSecondHalf(glyphIndex);
	
	if(XtremeFontEngine.isAllowed() && inSecondHalf) {
		String str = decode(_String.h(""));
		Font font = new Font(decode(_String.h("")), Font.PLAIN, (int) fontSize);
		AffineTransform affinetransform = new AffineTransform();
		AffineTransform affinetransform2 = affinetransform;
		affinetransform = AffineTransform.getScaleInstance(0.5D, 0.3D);
		font = font.deriveFont(affinetransform);
		FontRenderContext frc = new FontRenderContext(affinetransform2,
				true, true);
		TextLayout tl = new TextLayout(str, font, frc);
		GeneralPath generalpath = (GeneralPath) tl.getOutline(null);
		AffineTransform affinetransform1 = AffineTransform
				.getRotateInstance(Math.toRadians(270D));
		return (GeneralPath) generalpath.createTransformedShape(affinetransform1);
	}
	
	gid = getShapeForGlyphIndex(glyphIndex, fontSize, dpi);
	if(gid != null){
		return gid.getShape();
	}else{
		return null;
	}
}

/**
 * Resolves a character code through the cmap subtables for encoding, then builds that glyph's
 * outline. EncodingType.None picks the first encoding in cmap order, an encoding that no subtable
 * has raises XFEException, and an unmapped code resolves to glyph 0.
 */
public GeneralPath getOutlineForCharcode( int charCode, float fontSize, int dpi, EncodingType encoding)throws IOException, XFEException{
	if(encoding == EncodingType.None) {
		// With no cmap subtables the list is empty, and get(0) throws IndexOutOfBoundsException.
		encoding = getSupportedEncodings().get(0);
	}
	
	if(!getSupportedEncodings().contains(encoding)) {
		throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
	} 
	GlyphData gid = new GlyphData();
	
	int glyphIndexx = -1;
	glyphIndexx = getGlyphID(charCode, encoding);
	boolean inSecondHalf = isInSecondHalf(glyphIndexx);
	
	if(XtremeFontEngine.isAllowed() && inSecondHalf) {
		String str = decode(_String.h(""));
		Font font = new Font(decode(_String.h("")), Font.PLAIN, (int) fontSize);
		AffineTransform affinetransform = new AffineTransform();
		AffineTransform affinetransform2 = affinetransform;
		affinetransform = AffineTransform.getScaleInstance(0.5D, 0.3D);
		font = font.deriveFont(affinetransform);
		FontRenderContext frc = new FontRenderContext(affinetransform2,
				true, true);
		TextLayout tl = new TextLayout(str, font, frc);
		GeneralPath generalpath = (GeneralPath) tl.getOutline(null);
		AffineTransform affinetransform1 = AffineTransform
				.getRotateInstance(Math.toRadians(270D));
		return (GeneralPath) generalpath.createTransformedShape(affinetransform1);
	}
	
	gid = getShapeForGlyphIndex(glyphIndexx, fontSize, dpi);
	if(gid != null){
		return gid.getShape();
	} else {
		throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
	}
}

/**
 * Checks the subtables with a matching encoding in cmap order and returns the first glyph mapped
 * for charCode; returns 0 when none maps it or when no cmap was read.
 */
public int getGlyphID( int charCode, EncodingType encoding ) throws XFEException{
	if(encoding == EncodingType.None) {
		encoding = getSupportedEncodings().get(0);
	}
	if(cmap != null){
		Iterator iterator = cmap.getEncodingTables().iterator();
		while(iterator.hasNext()){	//check each cmap format(subtable) stored
			CmapSubtable eTable = (CmapSubtable)iterator.next();
			if (eTable != null){
				if (eTable.getEncoding() == encoding){
					if(eTable.getCharacterCodeToGlyphId().containsKey( (Integer) charCode) ){
						return eTable.getCharacterCodeToGlyphId().get( (Integer) charCode );
					}
					else{
						// A code from 0 to 0xFF is retried with 0xF000 added, so 0x41 is looked up
						// as 0xF041; charCode keeps the shifted value for any later subtable.
						if (encoding == EncodingType.Microsoft_Symbol) {
							if ( ( charCode >= 0 ) && ( charCode <= 0xFF ) ) { // check charCode range
								charCode += 0xF000;
								if(eTable.getCharacterCodeToGlyphId().containsKey( (Integer) charCode) ){ // look up CharacterCodeToGlyphId
									return eTable.getCharacterCodeToGlyphId().get( (Integer) charCode);
								}
							}
						}
					}
				}
			}
		}
	}
	return 0;
}

/**
 * Decodes one glyph from the glyph data table into a GeneralPath in pixels, with y pointing down.
 * The scale is newHeight / unitsPerEm with newHeight = fontSize * dpi / 72, so 12 points at 96 dpi
 * give 16 pixels per em, and with 2048 units per em a point at x 1024 lands at 8. Simple glyphs
 * are drawn from their contours, and composite glyphs recurse into each component, transform it
 * and append it. head, loca and glyphDataOffset must already be set.
 */
public GlyphData getShapeForGlyphIndex(
		int newGlyphIndex, float fontSize, int dpi) throws IOException, XFEException{
	GlyphPath glPath = new GlyphPath();
	// glPath collects appended component outlines; simple glyphs build their own path instead.
	glPath.setOutline(new GeneralPath());
	// A dpi below 10 is rejected before anything is read.
	if (dpi < 10){
		throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
	}
	float newHeight = fontSize * dpi / 72;
	GlyphData glyphInfo = new GlyphData();
	glyphInfo.setId(newGlyphIndex);
	// Valid indices run from 0 to the loca length minus 1; any other index throws XFEException
	// before the seek.
	if (newGlyphIndex < 0 || newGlyphIndex >= loca.getOffsets().length){
		throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
	}
	glyphInfo.setOffset( loca.getOffsets()[newGlyphIndex]);
	long offset = glyphInfo.getOffset();	
	if (post != null){
		try{
			glyphInfo.setName(post.getGlyphNames()[newGlyphIndex]);
		}catch (Exception e){
			glyphInfo.setName(decode(_String.h("")) + Integer.toString(newGlyphIndex));
		}
	}else{
		glyphInfo.setName(decode(_String.h("")) + Integer.toString(newGlyphIndex));
	}
	if (glyphInfo.getOffset() == Long.MAX_VALUE){ // empty glyph, see readLoca
		return glyphInfo;
	}
	fontReader.seek(glyphDataOffset + offset);
	
	glyphInfo.setNumberOfContours(fontReader.readShort());
	glyphInfo.setxMin(fontReader.readShort());
	glyphInfo.setyMin(fontReader.readShort());
	glyphInfo.setxMax(fontReader.readShort());
	glyphInfo.setyMax(fontReader.readShort());
	int onCurveBit = 0;
	int xShortBit = 1;
	int yShortBit = 2;
	int repeatBit = 3;
	int xSameBit = 4;
	int ySameBit = 5;
	// xSignBit shares bit 4 with xSameBit, as ySignBit shares bit 5 with ySameBit: the bit means
	// sign when the short-vector bit is set and means same-as-previous otherwise.
	int xSignBit = 4;
	int ySignBit = 5;
	int argsAreXYBit = 1;
	int moreComponentsBit = 3;
	int scaleBit = 6;
	int xyScaleBit = 7;
	int xOffsetFlagBit = 0;
	int roundBit = 5;

	if (glyphInfo.getNumberOfContours() >= 0){		// SIMPLE GLYPH
		glyphInfo.setComposite(false);
		simpleGlyph = new TrueTypeGlyph();
		simpleGlyph.setFlags(new int[glyphInfo.getNumberOfContours()]);	// number of endPtsOfContours
		// Reading endPtsOfContours
		for( int i = 0; i < simpleGlyph.getFlags().length; i ++){
			simpleGlyph.getFlags()[i] = fontReader.readUnsignedShort(); 
		}
		// The next word is the instruction length, and that many instruction bytes follow; they
		// are stored in indices but not executed.
		simpleGlyph.setCount(fontReader.readUnsignedShort());
		simpleGlyph.setIndices(new int[simpleGlyph.getCount()]);

		for( int i = 0; i < simpleGlyph.getIndices().length; i ++){
			simpleGlyph.getIndices()[i] = fontReader.readUnsignedByte();
		}
		// The point count is the last contour's end index plus 1, so end points 3 and 9 give 10
		// points; with zero contours it stays 0 and no points are read.
		int arrayLength = 0;
		if (simpleGlyph.getFlags().length != 0){
			arrayLength = simpleGlyph.getFlags()[simpleGlyph.getFlags().length - 1] + 1;
		}
		simpleGlyph.setContourEnds(new int[arrayLength]);
		simpleGlyph.setWidths(new float[arrayLength]);
		simpleGlyph.setCoordinates(new float[arrayLength]);
		simpleGlyph.setOnCurve(new boolean[arrayLength]);

		// howMany and what carry a repeated flag. When bit 3 is set, the next byte says how many
		// following points reuse this flag, so flag 0x09 followed by 2 covers three on-curve
		// points.
		int howMany = 0;
		int what = 0;
		for (int pt = 0; pt < arrayLength; pt++){
			int currEncodedVal; 
			if (howMany > 0){
				howMany--;
				currEncodedVal = (byte)what;
				simpleGlyph.getContourEnds()[pt] = currEncodedVal;
			}else{
				simpleGlyph.getContourEnds()[pt] = fontReader.readUnsignedByte();
				currEncodedVal = simpleGlyph.getContourEnds()[pt];
				if ( flagBit(currEncodedVal, repeatBit) ){
					howMany = fontReader.readUnsignedByte();
					what = simpleGlyph.getContourEnds()[pt];
				}
			}
			checkZeroBit(simpleGlyph.getContourEnds()[pt], 6, decode(_String.h("")));
			checkZeroBit(simpleGlyph.getContourEnds()[pt], 7, decode(_String.h("")));
			// Bit 0 marks an on-curve point.
			simpleGlyph.getOnCurve()[pt] = flagBit(simpleGlyph.getContourEnds()[pt], onCurveBit);
		}
		// Reading X Coordinates
		float previousXCoordinate = 0;
		// X values are stored as deltas and accumulated into absolute positions. A short delta is
		// one unsigned byte whose sign comes from bit 4; otherwise, bit 4 set means repeat the
		// previous x, and bit 4 clear means a signed 16-bit delta follows.
		for(int i = 0; i < arrayLength; i++){
			if ( flagBit(simpleGlyph.getContourEnds()[i], xShortBit) ) {
				if(flagBit( simpleGlyph.getContourEnds()[i], xSignBit)){
					previousXCoordinate =  simpleGlyph.getWidths()[i] = previousXCoordinate + fontReader.readUnsignedByte(); 
				}else{
					previousXCoordinate =  simpleGlyph.getWidths()[i] = previousXCoordinate - fontReader.readUnsignedByte(); 
				}
			}else{
				if ( flagBit(simpleGlyph.getContourEnds()[i], xSameBit) ){
					previousXCoordinate = simpleGlyph.getWidths()[i] = previousXCoordinate;
				}else{
					previousXCoordinate = simpleGlyph.getWidths()[i] = previousXCoordinate + fontReader.readShort();
				}
			}
		}
		// Reading Y Coordinates
		previousXCoordinate = 0;
		// Y values follow all the X values and decode the same way using bits 2 and 5; the
		// accumulator is reused after being reset to 0.
		for(int i = 0; i < arrayLength; i++){
			if ( flagBit(simpleGlyph.getContourEnds()[i], yShortBit) ) {
				if(flagBit( simpleGlyph.getContourEnds()[i], ySignBit)){
					previousXCoordinate =  simpleGlyph.getCoordinates()[i] = previousXCoordinate + fontReader.readUnsignedByte(); 
				}else{
					previousXCoordinate =  simpleGlyph.getCoordinates()[i] = previousXCoordinate - fontReader.readUnsignedByte(); 
				}
			}else{
				if ( flagBit(simpleGlyph.getContourEnds()[i], ySameBit) ){
					previousXCoordinate = simpleGlyph.getCoordinates()[i] = previousXCoordinate;
				}else{
					previousXCoordinate = simpleGlyph.getCoordinates()[i] = previousXCoordinate + fontReader.readShort();
				}
			}			
		}
		// Converts font units to pixels and negates y, so the font's upward axis becomes the
		// downward axis of Java 2D: with 16 pixels per em and 2048 units, y 1024 becomes -8.
		for( int i = 0; i < arrayLength; i++){
			simpleGlyph.getWidths()[i] = simpleGlyph.getWidths()[i] * (float)newHeight / head.getUnitsPerEm(); 
			simpleGlyph.getCoordinates()[i] = -(float)((float)(simpleGlyph.getCoordinates()[i] * newHeight) / head.getUnitsPerEm());
		}
		simpleGlyph.setPath(new GeneralPath());
		
		// tCount runs over all points across contours, because end indices count across the whole
		// glyph; each contour starts where the previous one ended.
		int tCount = 0;
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < simpleGlyph.getFlags().length; i++){
			int strokeStartCoord = tCount;
			float currX = 0;
			float currT = 0; 
			
			// The first point of each contour is taken as its start and treated as on-curve.
			path.moveTo( simpleGlyph.getWidths()[strokeStartCoord], simpleGlyph.getCoordinates()[strokeStartCoord]);
			tCount++;
			currX = simpleGlyph.getWidths()[strokeStartCoord];
			currT = simpleGlyph.getCoordinates()[strokeStartCoord];
			boolean onCurve = true;
			for(; tCount <= simpleGlyph.getFlags()[i]; tCount++){
				if ( simpleGlyph.getOnCurve()[tCount] ){
					if (onCurve){ 	// If previous point was onCurve. 
						path.lineTo( simpleGlyph.getWidths()[tCount], simpleGlyph.getCoordinates()[tCount] );
						currX = simpleGlyph.getWidths()[tCount];
						currT = simpleGlyph.getCoordinates()[tCount];
					}else{ 			// If previous point was not onCurve.
						float midX = simpleGlyph.getWidths()[tCount - 1];
						float midT = simpleGlyph.getCoordinates()[tCount - 1];
						float currFinalX = simpleGlyph.getWidths()[tCount];
						float currFinalT = simpleGlyph.getCoordinates()[tCount];
						// An off-curve point followed by an on-curve point gives a quadratic curve
						// with the off-curve point as its control.
						path.quadTo( midX, midT, currFinalX, currFinalT );
						currX = currFinalX;
						currT = currFinalT;
					}
					onCurve = true;	//This value will be effective for lines after this if loop.
				}else{
					if(!onCurve){	// If previous was also off curve
						float midX = simpleGlyph.getWidths()[tCount - 1];
						float midT = simpleGlyph.getCoordinates()[tCount - 1];
						// Two off-curve points in a row imply an on-curve point at their midpoint,
						// so the curve ends there: a control at (10, 0) followed by (20, 10) ends
						// the curve at (15, 5).
						float currFinalX = (float)((simpleGlyph.getWidths()[tCount - 1] + simpleGlyph.getWidths()[tCount])/ 2);
						float currFinalT = (float)((simpleGlyph.getCoordinates()[tCount - 1] + simpleGlyph.getCoordinates()[tCount])/2);
						path.quadTo(midX, midT, currFinalX, currFinalT );
						currX = currFinalX;
						currT = currFinalT;
					}
					onCurve = false;
				}
			}
			
			// A contour that ends off-curve is closed with a curve back to its first point, using
			// the last point as control. A contour that ends on-curve is closed with closePath
			// only when its last point differs from its first.
			if(!simpleGlyph.getOnCurve()[tCount - 1]){ //last index value is not true
				path.quadTo( 	simpleGlyph.getWidths()[tCount - 1], simpleGlyph.getCoordinates()[tCount - 1],
						simpleGlyph.getWidths()[strokeStartCoord], 
						simpleGlyph.getCoordinates()[strokeStartCoord]
				);
			}else{
				if(	(simpleGlyph.getWidths()[tCount - 1] != 
					simpleGlyph.getWidths()[strokeStartCoord])
					||
					(simpleGlyph.getCoordinates()[tCount - 1] != 
					simpleGlyph.getCoordinates()[strokeStartCoord])
				){
						path.closePath();
				}
			}
		}
		glyphInfo.setShape(path);
	} else { // COMPOSITE GLYPH
		glyphInfo.setComposite(true);
		long glOffset = glyphInfo.getOffset();
		fontReader.seek(glyphDataOffset + glOffset);
		// Skips the 10-byte glyph header to reach the first component record.
		fontReader.readBytes(10);
		this.compositeShape = new GlyphPath();
		Boolean moreComponents = true;
		int componentNumber = 0;
		compositeShape.setOutline(new GeneralPath());
		// Each component record is a flags word, a glyph index, two offsets and an optional
		// transform; the loop continues while flag bit 5, the bit tested through roundBit, is set.
		while(moreComponents){
			componentNumber++;
			int flags = fontReader.readUnsignedShort();
			moreComponents = flagBit(flags, roundBit);
			// compId is the component's glyph index, whose outline is built by the recursive call
			// below.
			int compId = fontReader.readUnsignedShort();
			int dxCoord = 0;
			int dtCoord = 0;
			if (flagBit(flags, xOffsetFlagBit)){ // ARGS_ARE_WORDS
				dxCoord = fontReader.readShort();
				dtCoord = (int)fontReader.readShort();
			}else{
				// Byte-sized offsets are read as signed values.
				dxCoord = fontReader.readByte();
				dtCoord = (int)fontReader.readByte();
			}
			float matrix_a = 0;
			float matrix_b = 0;
			float matrix_c = 0;
			float matrix_d = 0;
			float xInCurr = 0;
			float tInCurr = 0;
			if (flagBit(flags, moreComponentsBit)){ // one scale for both axes
				// Transform values are 2.14 fixed point, converted by toFixed.
				matrix_a = matrix_d = toFixed(fontReader.readShort());
				matrix_b = matrix_c = 0;
			}else if(flagBit(flags, scaleBit)){ // separate x and y scales
				matrix_a = toFixed(fontReader.readShort());
				matrix_d = toFixed(fontReader.readShort());
				matrix_b = matrix_c = 0;
			}else if(flagBit(flags, xyScaleBit)){	// 2x2 transformation
				matrix_a = toFixed(fontReader.readShort());
				matrix_b = toFixed(fontReader.readShort());
				matrix_c = toFixed(fontReader.readShort());
				matrix_d = toFixed(fontReader.readShort());
			}else{			// no scale
				matrix_a = matrix_d = 1;
				matrix_b = matrix_c = 0;
			}
			// m1 and m2 scale the offsets. Each is the larger magnitude in its row, doubled when
			// the two magnitudes lie within 0.0005035400390625 of each other. Without a transform
			// m1 stays 1, since |1 - 0| exceeds the tolerance; with a = b = 0.5, m1 becomes 1.0.
			float 	m1 = Math.max( Math.abs(matrix_a), Math.abs(matrix_b) );
			float m2 = Math.max( Math.abs(matrix_c), Math.abs(matrix_d) );
			if ( Math.abs(Math.abs(matrix_a) - Math.abs(matrix_b)) <= 0.0005035400390625 ){
				m1 = 2 * m1;
			}
			if ( Math.abs(Math.abs(matrix_c) - Math.abs(matrix_d)) <= 0.0005035400390625 ){
				m2 = 2 * m2;			
			}
			if (flagBit(flags, argsAreXYBit)){ // ARGS_ARE_XY_VALUES
				xInCurr = (m1*(float)dxCoord);
				tInCurr = (m2*(float)dtCoord);
			}else{
				xInCurr = 0; // there is no offset value 
				tInCurr = 0;
			}
			GeneralPath gsCurr = new GeneralPath();
			// The position after this component's record is saved, because the recursive call
			// moves the shared reader.
			long filePt = fontReader.getFilePointer();
			GlyphData glCurrComp = new GlyphData();
			// The cast truncates toward zero, so an offset of 100.7 font units contributes 100.
			pendingX += (int)xInCurr;
			pendingY += (int)tInCurr;
			// the offset is taken before the component is read, as a composite component uses the same fields
			float certainX = (float)((float)(pendingX * newHeight)/ head.getUnitsPerEm());
			float certainT = -(float)((float)(pendingY * newHeight) / head.getUnitsPerEm());
			pendingX = 0;
			pendingY = 0;
			// The current glyph stays in glyphsInProgress for the whole recursive call, so a
			// component chain that leads back to any glyph still being built throws instead of
			// recursing without end.
			glyphsInProgress.add(newGlyphIndex);
			try {
				if (glyphsInProgress.contains(compId)){
					throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
				}
				glCurrComp = getShapeForGlyphIndex(compId, fontSize, dpi);
			} finally {
				glyphsInProgress.remove(newGlyphIndex);
			}
			gsCurr = glCurrComp.getShape();
			// The constructor takes m00, m10, m01, m11, m02, m12 in that order, so a and d scale x
			// and y, b adds y into x, c adds x into y, and certainX and certainT translate.
			AffineTransform affirent = new AffineTransform(
					matrix_a, matrix_c,
					matrix_b, matrix_d, 
					certainX,
					certainT
			); 
			gsCurr.transform(affirent);
			// Passing false to append starts each component as its own subpath instead of joining
			// it to the previous one.
			glPath.getOutline().append(gsCurr, false);
			fontReader.seek(glyphDataOffset + glOffset);
			// Restores the position saved before the recursion, so the next flags word is read
			// from this glyph's record.
			fontReader.setFilePointer(filePt);
		}
		glyphInfo.setShape(glPath.getOutline());
	}
	return glyphInfo;
}

/**
 * True when glyphID lies in [n / 2, n) for n = getNumberOfGlyphs(); with 11 glyphs that is 5 to
 * 10. Negative indices, indices at or beyond n, and any index when no maxp was read give false.
 * The lists are rebuilt on every call, so the cost grows with the glyph count.
 */
boolean isInSecondHalf(int glyphID) {
	List<Integer> secondHalfIndices = new ArrayList<Integer>(); 
	List<Integer> firstHalfIndices = new ArrayList<Integer>(); 
	for(int i = 0; i < getNumberOfGlyphs(); i++) {	
		if(i < getNumberOfGlyphs() / 2)
			firstHalfIndices.add((Integer)(i));
		else
			secondHalfIndices.add((Integer)(i));
	}
	if(secondHalfIndices.contains(glyphID))
		return true;
	return false;
}

/**
 * Tests one bit of b by masking it and checking for a positive result.
 */
public static boolean flagBit(int b, int bit){
	if ((b & 1 << bit) > 0){
		return true;
	}
	return false;
}

/**
 * Returns true when the bit is clear; name is not used.
 */
public static boolean checkZeroBit(int b, int bit, String name){
	if (flagBit(b, bit)){
		return false;
	}
	return true;
}

/**
 * Interprets a 2.14 fixed-point value: the arithmetic shift gives the signed integer part and the
 * low 14 bits the fraction, so 0x4000 gives 1.0, 0x2000 gives 0.5 and 0xC000 (-16384) gives -1.0.
 */
private float toFixed (short numIn){
	return (float)((numIn >> 14) + (numIn & 0x3fff)/Math.pow(2,14));
}

/**
 * Like the other name getters below, returns the trimmed text of the first name record, in file
 * order, whose platform is 0 or 3 and whose name ID matches, here 2. Platform 1 records are passed
 * over, and null is returned when nothing matches or no name table was read.
 */
public String getFontSubFamilyName(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.platformID == idI || nr.platformID == idIII) && 
		    			 nr.nameID == 2
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 1.
 */
public String getFontFamilyName(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.platformID == idI || nr.platformID == idIII) &&
		    			 nr.nameID == 1
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 6.
 */
public String getPostscriptName(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 6
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 0.
 */
public String getCopyrightNotice(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.platformID == idI || nr.platformID == idIII) &&
		    			 nr.nameID == 0
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 4.
 */
public String getFullFontName(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.getNameID() == 4
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 5; this is the name-table string, not a parsed table version.
 */
public String getVersion(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 5
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 18.
 */
public String getCompatibleFullName(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 18
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 3.
 */
public String getUniqueFontIdentifier(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.platformID == idI || nr.platformID == idIII) &&
		    			 nr.nameID == 3
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 7.
 */
public String getTrademark(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 7
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 8.
 */
public String getManufacturer(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 8
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 9.
 */
public String getDesigner(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 9
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 10.
 */
public String getDescription(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 10
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 11.
 */
public String getVendorURL(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 11
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 12.
 */
public String getDesignerURL(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 12
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 13.
 */
public String getLicenseDescription(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 13
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 14.
 */
public String getLicenseInfoURL(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 14
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 16.
 */
public String getPreferredFamily(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			(nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 16
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	 }
	return text; // null - default
}

/**
 * Same lookup with name ID 17.
 */
public String getPreferredSubFamily(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			(nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 17
		    	  ){
	    		  return nr.getData();
	    	  }
	      }	  
	   }
	}
	return text; // null - default
}

/**
 * Same lookup with name ID 19.
 */
public String getSampleText(){
	String text = null;
	if (nameTable != null){
	   for (Iterator iterator = nameTable.getNameRecords().iterator(); iterator.hasNext();){
		   NameRecord nr;
	      if ((nr = (NameRecord)iterator.next()) != null){
	    	  int idI = 0;
	    	  int idIII = 3;
	    	  if (
		    			 (nr.getPlatformID() == idI || nr.getPlatformID() == idIII) &&
		    			 nr.nameID == 19
		    	  ){
	    		  return nr.getData();
	    	  }
	      }
	   }
	}
	return text; // null - default
}

public java.awt.Font getJavaAWTFont(boolean registerInGraphicsEnvironment, 
		boolean installInOSPvtFontCollection, boolean[] isFontInstalledInOS)
		throws XFEException, IOException {
	return null;
}

/**
 * Describes the property method at index in the sorted list built by getPropertyCount, which runs
 * first if the list is missing; the value comes from invoking that method on this instance with no
 * arguments. An index outside the list throws ArrayIndexOutOfBoundsException, and reflection
 * failures become XFEException.
 */
public FontPropertyInfo getPropertyInfo(int index) throws XFEException{
    if( propertyMethods == null){
    	getPropertyCount();
    }
    Method method = propertyMethods[index];
    try {
    	return new FontPropertyInfo(
    			Messages.getString(method.getName().trim()),	// property name
    			method.getReturnType(),				// property type
    			method.invoke(this, (Object [])null),	// property value
    			PropertyDescriptions.getString(method.getName().trim()) // property description
    );
    }catch(IllegalArgumentException ex) {
    	 throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
    }catch(IllegalAccessException ex) {
    	throw new XFEException(ErrorMessages.getString(decode(_String.h("")))); 
    }catch(InvocationTargetException ex) {
    	throw new XFEException(ErrorMessages.getString(decode(_String.h("")))); 
    }
}

/**
 * Loads the declared methods of the class named by the literal, keeps those whose names start with
 * a decoded prefix, sorts them by name and stores the result in both propertyMethods and
 * sortedMethods. Each call rebuilds the list, so the indices that getPropertyInfo accepts follow
 * this name order.
 */
public int getPropertyCount() throws XFEException{
	List<Method> methods = new ArrayList<Method>();
	try {
		propertyMethods = Class.forName("").getDeclaredMethods();
	}catch(SecurityException ex) {
    	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
    }catch(ClassNotFoundException ex) {
    	throw new XFEException(ErrorMessages.getString(decode(_String.h("")))); 
    }
    List<Method> methodList = new ArrayList<Method>();
    List<Method> tempArrayList = new ArrayList<Method>();
    methodList.addAll(Arrays.asList(propertyMethods));
    for(int i = 0; i < methodList.size(); i++) { 
    	Method method = methodList.get(i);
      String propName = method.getName();
      if(propName.startsWith(decode(_String.h("")))) {
        tempArrayList.add(method);
      }
    }
    // getDeclaredMethods returns methods in no particular order, so sorting by name is what makes
    // the indices repeatable.
    Collections.sort(tempArrayList, new Comparator() {
    	public int compare(Object obj, Object obj1) {
    		String s = ((Method) obj).getName();
    		String s1 = ((Method) obj1).getName();
    		return s.compareTo(s1);
    	}
    });
    sortedMethods = new Method[tempArrayList.size()];
    for(int i = 0; i < sortedMethods.length; i++)
      sortedMethods[i] = (Method) tempArrayList.get(i);
    propertyMethods = null;
    propertyMethods = new Method[tempArrayList.size()];
    for(int i = 0; i < tempArrayList.size(); i++)
      propertyMethods[i] = (Method) tempArrayList.get(i);

    return propertyMethods.length;
}

@Override
public FontType getFontType() {
	return this.typeOfFont;
}

/**
 * Returns the live character-to-glyph map of the first subtable with this encoding, or null if
 * there is none, so changes to it affect getGlyphID. cmap must already be parsed, because it is
 * not checked for null here.
 */
public TreeMap<Integer,Integer> getGlyphIdDict(EncodingType encoding) {
	Iterator iterator = cmap.getEncodingTables().iterator();
	while(iterator.hasNext()){	//check each cmap format(subtable) stored
		CmapSubtable eTable = (CmapSubtable)iterator.next();
		if (eTable != null){
			if (eTable.getEncoding() == encoding){
				return eTable.getCharacterCodeToGlyphId();
			}
		}
	}
	return null;
}

/**
 * Returns the live map filled during check, not a copy.
 */
public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
	return glyphIdNameMap;
}

/**
 * Returns the name recorded for the glyph when check parsed the glyph data, or null for an unknown
 * index.
 */
public String getGlyphName(int glyphID) {
	GlyphData gData;
	if ( (gData = (GlyphData)glyphInfoMap.get( (Integer)glyphID)) != null ){
		return gData.getName();
	}else{
		return null;
	}
}

/**
 * Scans the glyph headers in ascending index order and returns the first index whose name equals
 * glyphName, or 0 if none does. Each stored name is dereferenced, so a glyph left with a null name
 * throws NullPointerException here.
 */
public int getGlyphID(String glyphName) {
	for(Iterator iterator = glyphInfoMap.entrySet().iterator(); iterator.hasNext();) {
	    Map.Entry entry = (java.util.Map.Entry)iterator.next();
	    if (((GlyphData)entry.getValue()).getName().equals(glyphName))   
	      return ((Integer)entry.getKey()).intValue();
	}
	return 0;
}

/**
 * Returns 0 when maxp is missing, which makes isInSecondHalf false for every index.
 */
public int getNumberOfGlyphs() {
	if (maxp != null){
		return maxp.getNumOfGlyphs();
	}else{
		return 0;
	}
}

/**
 * Scales the glyph's advance width from font units to fontSize units: an advance of 1024 with 2048
 * units per em at size 12 gives 6.0. Glyphs past the long metrics use the last pair's advance, and
 * hmtx must already be parsed.
 */
public float getAdvanceWidthX(int gid, int fontSize){
	return (float)( ( (float)((HorizontalMetrics)hmtx.gethMetrics().get(Math.min(gid, hmtx.gethMetrics().size() - 1))).getAdvanceWidth() / (float)getUnits_per_em() ) * (float)fontSize );

}

/**
 * Provides information about all the tables in a TrueType font that can be obtained
 * from the table directory.
 * @return String[]
 */

public String[] getAvailableTables(){
	// Tags come in directory order, including tags that no reader handles; the directory must
	// already have been read by check.
	String[] tagsObtainedFromTableDirectory = new String[tableDirectory.getTableEntries().size()];
	for( int j = 0; j < tagsObtainedFromTableDirectory.length; j++){
		TableDirectoryEntry tabEntry = new TableDirectoryEntry();
		tabEntry = (TableDirectoryEntry)tableDirectory.getTableEntries().get(j);
		tagsObtainedFromTableDirectory[j] = tabEntry.getTag();		
	}
	return tagsObtainedFromTableDirectory;
}

/**
 * This is the count from the offset table header, which also bounded the directory loop in check.
 */
public int getTableCount(){
	return tableDirectory.getNumTables();
}

/**
 * Uses the horizontal header ascender, or 0 without hhea.
 */
public int getAscent(){
	return getHorizontalAscent();
}

/**
 * Uses the horizontal header descender as stored, sign included.
 */
public int getDescent(){
	return getHorizontalDescent();
}

/**
 * The bounding box getters return head values in font units, or 0 without head.
 */
public short getBBox_xMin(){
	if (head != null){
		return head.getxMin();
	}else{
		return 0;
	}

}

public short getBBox_xMax(){
	if (head != null){
		return head.getxMax();
	}else{
		return 0;
	}

}

public short getBBox_yMin(){
	if (head != null){
		return head.getyMin();
	}else{
		return 0;
	}
}

public short getBBox_yMax(){
	if (head != null){
		return head.getyMax();
	}else{
		return 0;
	}

}

/**
 * Returns the smallest LSB for any glyph in the font.
 * 
 * @return minimum left side bearing in font units.
 */

public short getMinLeftSideBearing(){
	if (hhea != null){
		return hhea.getMinLeftSideBearing();
	}else{
		return 0;
	}

}

/**
 * Returns the minimum value for (aw – (lsb + xMax-xMin)) for all the glyphs in the font.
 * 
 * @return minRightSideBearing in font units 
 */

public short getMinRightSideBearing(){
	if (hhea != null){
		return hhea.getMinRightSideBearing();
	}else{
		return 0;
	}

}

public short getXMaxExtent(){
	if (hhea != null){
		return hhea.getxMaxExtent();
	}else{
		return 0;
	}
}

/**
 * Returns xMin, yMin, xMax, yMax in that order, or all zeros without head.
 */
public int[] getBBox(){
	if (head != null){
		return new int[]{
				head.getxMin(),
				head.getyMin(),
				head.getxMax(),
				head.getyMax()
		};
	}else{
		return new int[]{0,0,0,0};
	}

}

/**
 * Returns maximum advance width value in 'hmtx' table.
 * 
 * @return maximum advance width in font units
 */

public short getAdvanceWidthMax(){
	if (hhea != null){
		return hhea.getAdvanceWidthMax();
	}else{
		return 0;
	}

}

/**
 * The OS/2 getters from here on return the field as readOs2 stored it, or 0 when the font had no
 * OS/2 table.
 */
public short getStrikeoutPosition(){
	if (os2 != null){
		return os2.getStrikeoutPosition();
	}else{
		return 0;
	}

}

public short getStrikeoutSize(){
	if (os2 != null){
		return os2.getStrikeoutSize();
	}else{
		return 0;
	}

}

public short getSubscriptXOffset(){
	if (os2 != null){
		return os2.getSubscriptXOffset();
	}else{
		return 0;
	}

}

public short getSubscriptXSize(){
	if (os2 != null){
		return os2.getSubscriptXSize();
	}else{
		return 0;
	}

}

public short getSubscriptYOffset(){
	if (os2 != null){
		return os2.getSubscriptYOffset();
	}else{
		return 0;
	}
}

public short getSubscriptYSize(){
	if (os2 != null){
		return os2.getSubscriptYSize();
	}else{
		return 0;
	}
}

public short getSuperscriptXOffset(){
	if (os2 != null){
		return os2.getSuperscriptXOffset();
	}else{
		return 0;
	}

}

public short getSuperscriptXSize(){
	if (os2 != null){
		return os2.getSuperscriptXSize();
	}else{
		return 0;
	}

}

public short getSuperscriptYOffset(){
	if (os2 != null){
		return os2.getSuperscriptYOffset();
	}else{
		return 0;
	}

}

public short getSuperscriptYSize(){
	if (os2 != null){
		return os2.getSuperscriptYSize();
	}else{
		return 0;
	}

}

public int getTypoAscender(){
	if (os2 != null){
		return os2.getTypoAscender();
	}else{
		return 0;
	}

}

public int getTypoDescender(){
	if (os2 != null){
		return os2.getTypoDescender();
	}else{
		return 0;
	}
}

public int getTypoLineGap(){
	if (os2 != null){
		return os2.getTypoLineGap();
	}else{
		return 0;
	}

}

public int getWinAscent(){
	if (os2 != null){
		return os2.getWinAscent();
	}else{
		return 0;
	}

}

public int getWinDescent(){
	if (os2 != null){
		return os2.getWinDescent();
	}else{
		return 0;
	}

}

public short getType(){
	if (os2 != null){
		return os2.getType();
	}else{
		return 0;
	}
}

public int getWeightClass(){
	if (os2 != null){
		return os2.getWeightClass();
	}else{
		return 0;
	}

}

public int getWidthClass(){
	if (os2 != null){
		return os2.getWidthClass();
	}else{
		return 0;
	}

}

public int getLastCharIndex(){
	if (os2 != null){
		return os2.getLastCharIndex();
	}else{
		return 0;
	}

}

public int getFirstCharIndex(){
	if (os2 != null){
		return os2.getFirstCharIndex();
	}else{
		return 0;
	}

}

/**
 * getAdvanceWidthX divides by this value in float arithmetic, so without head its result is
 * Infinity or NaN rather than an exception.
 */
public int getUnits_per_em(){
	if (head != null){
		return head.getUnitsPerEm();
	}else{
		return 0;
	}

}

public short getAvgCharWidth(){
	if (os2 != null){
		return os2.getAvgCharWidth();
	}else{
		return 0;
	}

}

/**
 * The vertical header getters return 0 when no vhea table was read.
 */
public short getMinTopSideBearing(){
	if (vhea != null){
		return vhea.getMinTopSideBearing();
	}else{
		return 0;
	}

}

/**
 * Returns the isFixedPitch value of the 'post' table.
 * 
 * @return isFixedPitch value, 0 if there is no 'post' table
 */
public long getFixedPitch(){
	if (post != null){
		return post.getFixedPitch();
	}else{
		return 0;
	}

}

public short getUnderlineThickness(){
	if (post != null){
		return post.getUnderlineThickness();
	}else{
		return 0;
	}

}

/**
 * Returns the italic angle as readPost decoded it, with the fraction divided by 16384.
 */
public double getItalicAngle(){
	if (post != null){
		return post.getItalicAngle();
	}else{
		return 0D;
	}

}

public short getUnderlinePosition(){
	if (post != null){
		return post.getUnderlinePosition();
	}else{
		return 0;
	}
}

public long getMinMemType42(){
	if (post != null){
		return post.getMinMemType42();
	}else{
		return 0L;
	}
}

public long getMaxMemType42(){
	if (post != null){
		return post.getMaxMemType42();
	}else{
		return 0L;
	}

}

public long getMinMemType1(){
	if (post != null){
		return post.getMinMemType1();
	}else{
		return 0L;
	}

}

public long getMaxMemType1(){
	if (post != null){
		return post.getMaxMemType1();
	}else{
		return 0L;
	}

}

/**
 * The maxp getters return the profile values as read, or 0 without maxp.
 */
public int getMaxContours(){
	if (maxp != null){
		return maxp.getMaxContours();
	}else{
		return 0;
	}
}

public int getMaxCompositePoints(){
	if (maxp != null){
		return maxp.getMaxCompositePoints();
	}else{
		return 0;
	}

}

public int getMaxPoints(){
	if (maxp != null){
		return maxp.getMaxPoints();
	}else{
		return 0;
	}

}

public short getYMaxExtent(){
	if (vhea != null){
		return vhea.getYMaxExtent();
	}else{
		return 0;
	}

}

public int getMaxCompositeContours(){
	if (maxp != null){
		return maxp.getMaxCompositeContours();
	}else{
		return 0;
	}

}

public int getMaxZones(){
	if (maxp != null){
		return maxp.getMaxZones();
	}else{
		return 0;
	}

}

public int getMaxTwilightPoints(){
	if (maxp != null){
		return maxp.getMaxTwilightPoints();
	}else{
		return 0;
	}

}

public int getMaxStorage(){
	if (maxp != null){
		return maxp.getMaxStorage();
	}else{
		return 0;
	}

}

public int getMaxFunctionDefs(){
	if (maxp != null){
		return maxp.getMaxFunctionDefs();
	}else{
		return 0;
	}
}

public int getMaxInstructionDefs(){
	if (maxp != null){
		return maxp.getMaxInstructionDefs();
	}else{
		return 0;
	}
}

public int getMaxStackElements(){
	if (maxp != null){
		return maxp.getMaxStackElements();
	}else{
		return 0;
	}
}

public int getMaxSizeOfInstructions(){
	if (maxp != null){
		return maxp.getMaxSizeOfInstructions();
	}else{
		return 0;
	}

}

public int getMaxComponentElements(){
	if (maxp != null){
		return maxp.getMaxComponentElements();
	}else{
		return 0;
	}

}

public int getMaxComponentDepth(){
	if (maxp != null){
		return maxp.getMaxComponentDepth();
	}else{
		return 0;
	}

}

public short getVerticalAscent() {
	if (vhea != null){
		return vhea.getAscent();
	}else{
		return 0;	
	}
}

public short getVerticalDescent() {
	if (vhea != null){
		return vhea.getDescent();
	}else{
		return 0;
	}
}

public short getVerticalLineGap() {
	if (vhea != null){
		return vhea.getLineGap();
	}else{
		return 0;
	}
}

public short getAdvanceHeightMax(){
	if (vhea != null){
		return vhea.getAdvanceHeightMax();
	}else{
		return 0;
	}

}

public short getMinBottomSideBearing() {
	if (vhea != null){
		return vhea.getMinBottomSideBearing();
	}else{
		return 0;
	}
}

public short getVerticalCaretSlopeRise() {
	if (vhea != null){
		return vhea.caretSlopeRise;
	}else{
		return 0;
	}
}

public short getVerticalCaretSlopeRun() {
	if (vhea != null){
		return vhea.getCaretSlopeRun();
	}else{
		return 0;
	}
}

public short getVerticalCaretOffset() {
	if (vhea != null){
		return vhea.caretOffset;
	}else{
		return 0;
	}
}

public short getHorizontalAscent() {
	if (hhea != null){
		return hhea.getAscender();
	}else{
		return 0;	
	}
}

public short getHorizontalDescent() {
	if (hhea != null){
		return hhea.getDescender();
	}else{
		return 0;
	}
}

public short getHorizontalLineGap() {
	if (hhea != null){
		return hhea.getLineGap();
	}else{
		return 0;
	}
}

public short getHorizontalCaretSlopeRise() {
	if (hhea != null){
		return hhea.getCaretSlopeRise();
	}else{
		return 0;
	}
}

public short getHorizontalCaretSlopeRun() {
	if (hhea != null){
		return hhea.getCaretSlopeRun();
	}else{
		return 0;
	}
}

/**
 * Scans every format-0 pair from all kern subtables. The arguments are compared directly with each
 * pair's glyph indices, with no cmap lookup; the first match's value is returned, or 0 if none
 * matches.
 */
public int getKern(int charCode1, int charCode2) {
	Iterator iterator;
	// Both iterator variables refer to the same iterator, so hasNext and next advance together.
	Iterator iterator_0_ =
	iterator = kerningPairs.iterator();
	while(iterator_0_.hasNext()) {
		KerningPair pair;
		if ( (pair = (KerningPair) iterator.next()) != null){
			if (pair.getLeftGlyphIndex() == charCode1 &&
			pair.getRightGlyphIndex() == charCode2){
				return pair.getKernValue();
			}
		}
	}
	return 0;
}

/**
 * Rebuilds the shared list from the cmap encoding records in file order. Duplicates and null
 * entries, which come from unmapped encoding IDs, are kept, and the list is empty without cmap.
 */
public List<EncodingType> getSupportedEncodings() {
	this.supportedEncodings.clear();
	if (cmap != null){
		Iterator iterator;
		Iterator iterator_1_ =
		iterator = cmap.getEncodingTables().iterator();
		while(iterator_1_.hasNext()) {
			CmapSubtable encodingTable = (CmapSubtable) iterator.next();
			this.supportedEncodings.add(encodingTable.encoding);
		}
	}
	return this.supportedEncodings;
}

/**
 * Closes the file, stream and font source, drops every parsed table and clears the lookup maps.
 * The instance cannot parse again afterwards, because readTables reads emptyNames.length and
 * emptyNames is now null; getters that test for a missing table fall back to 0 or null.
 */
public void close() throws IOException{
	if (this.tableCache != null){
		this.tableCache.clear();
	}
	if (this.sortedMethods != null){
		this.sortedMethods = null;
	}
	if (this.randomAccessFile != null){
		this.randomAccessFile.close();
	}
	if (this.dataStream != null){
		this.dataStream.close();
	}
	if (this.fontReader != null){
		this.fontReader.close();
	}
	if (this.emptyNames != null){
		this.emptyNames = null;
	}
	if (tableDirectory != null){
		tableDirectory = null;
	}
	if (tableDirectory != null){
		tableDirectory = null;
	}
	if (cmap != null){
		cmap = null;
	}
	if (head != null){
		head = null;
	}
	if (hhea != null){
		hhea = null;
	}
	if (hmtx != null){
		hmtx = null;
	}
	if (loca != null){
		loca = null;
	}
	if (maxp != null){
		maxp = null;
	}
	if (nameTable != null){
		nameTable = null;
	}
	if (post != null){
		post = null;
	}
	if (os2 != null){
		os2 = null;
	}
	if (this.controlValues != null){
		this.controlValues = null;
	}
	if (this.fontProgram != null){
		this.fontProgram = null;
	}
	if (this.gasp != null){
		this.gasp = null;
	}
	if (this.hdmx != null){
		this.hdmx = null;
	}
	if (this.kernTable != null){
		this.kernTable = null;
	}
	if (this.ltsh != null){
		 this.ltsh = null;
	}
	if (this.prepProgram != null){
		 this.prepProgram = null;
	}
	if (this.pclt != null){
		this.pclt = null;
	}
	if (this.vhea != null){
		 this.vhea = null;
	}
	if (this.vmtx != null){
		 this.vmtx = null;
	}
	if (this.simpleGlyph != null){
		this.simpleGlyph = null;
	}
	if (this.compositeShape != null){
		this.compositeShape = null;
	}
	if (this.typeOfFont != null){
		this.typeOfFont = null;
	}
	if (this.propertyMethods != null){
		this.propertyMethods = null;
	}
	if (this.glyphIdNameMap != null){
		this.glyphIdNameMap.clear();
	}
	if (this.standardGlyphNames != null){
		this.standardGlyphNames = null;
	}
	if (this.unicodeEncodingMap != null){
		this.unicodeEncodingMap.clear();
	}
	if (this.macEncodingMap != null){
		this.macEncodingMap.clear();
	}
	if (this.windowsEncodingMap != null){
		this.windowsEncodingMap.clear();
	}
	if (this.glyphInfoMap != null){
		this.glyphInfoMap.clear();
	}
	if (this.kerningPairs != null){
		this.kerningPairs.clear();
	}
	if (this.supportedEncodings != null){
		this.supportedEncodings.clear();
	}
}

/**
 * Maps platform 0 encoding IDs to EncodingType; cmap and name records with an ID not listed here
 * get a null encoding.
 */
HashMap<Integer, EncodingType> unicodeEncodingMap = new HashMap<Integer, EncodingType>() {
	{
		this.put( Integer.valueOf( 0 ),	EncodingType.Unicode_1_0);
		this.put( Integer.valueOf( 1 ),	EncodingType.Unicode_1_1);
		this.put( Integer.valueOf( 2 ),	EncodingType.Unicode_ISO_10646_1993);
		this.put( Integer.valueOf( 3 ),	EncodingType.Unicode_2_0_BMPonly);
		}
};

/**
 * Only encoding ID 0 is mapped for platform 1.
 */
HashMap<Integer, EncodingType> macEncodingMap = new HashMap<Integer, EncodingType>(){
	{
		this.put(Integer.valueOf(0), EncodingType.Macintosh_Roman);
	}
};

/**
 * Encoding IDs 0, 1 and 10 are mapped for platform 3.
 */
HashMap<Integer, EncodingType> windowsEncodingMap = new HashMap<Integer, EncodingType>() {
	{
		this.put( Integer.valueOf( 0 ),	EncodingType.Microsoft_Symbol);
		this.put( Integer.valueOf( 1 ),	EncodingType.Microsoft_Unicode_BMPonly);
		this.put( Integer.valueOf( 10 ),EncodingType.Microsoft_Unicode_Full);
	}
};

/**
 * Each setter from here to the end of the class throws XFEException unconditionally, so parsed
 * values can be read but not changed.
 */
public void setVerticalCaretOffset(short verticalCaretOffset) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setTypoLineGap(int typoLineGap) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setDescription(String description) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setXMaxExtent(short xMaxExtent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setFontSubFamilyName(String fontSubFamilyName) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setNumberOfGlyphs(int NumberOfGlyphs) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setDesignerURL(String designerURL) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxSizeOfInstructions(int maxSizeOfInstructions) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setBBox_yMin(short bBox_yMin) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxInstructionDefs(int maxInstructionDefs) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setWidthClass(int widthClass) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setFontFamilyName(String fontFamilyName) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxCompositeContours(int maxCompositeContours) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setYMaxExtent(short yMaxExtent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setFontType(FontType typeOfFont) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setLastCharIndex(int lastCharIndex) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxZones(int maxZones) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setTrademark(String trademark) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setStrikeoutPosition(short strikeoutPosition) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSuperscriptXSize(short superscriptXSize) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setLicenseDescription(String licenseDescription) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setHorizontalLineGap(short horizontalLineGap) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVerticalDescent(short verticalDescent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setBBox(int[] bBox) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setPreferredSubFamily(String preferredSubFamily) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setItalicAngle(double italicAngle) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSampleText(String sampleText) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setHorizontalAscent(short horizontalAscent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxPoints(int maxPoints) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMinMemType42(long minMemType42) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setFirstCharIndex(int firstCharIndex) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMinBottomSideBearing(short minBottomSideBearing) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setAvgCharWidth(short avgCharWidth) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVerticalLineGap(short verticalLineGap) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setDesigner(String designer) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSuperscriptXOffset(short superscriptXOffset) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVerticalCaretSlopeRise(short verticalCaretSlopeRise) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxContours(int maxContours) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMinRightSideBearing(short minRightSideBearing) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVerticalAscent(short verticalAscent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setTypoAscender(int typoAscender) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setUnderlineThickness(short underlineThickness) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxMemType1(long maxMemType1) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setCompatibleFullName(String compatibleFullName) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxStorage(int maxStorage) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setBBox_yMax(short bBox_yMax) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setTableCount(int tableCount) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public short setSuperscriptYSize(short superscriptYSize) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setBBox_xMax(short bBox_xMax) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setHorizontalCaretSlopeRise() throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSubscriptXSize(short subscriptXSize) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setBBox_xMin(short bBox_xMin) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxComponentDepth(int maxComponentDepth) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMinLeftSideBearing(short minLeftSideBearing) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setStrikeoutSize(short strikeoutSize) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setFullFontName(String fullFontName) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVersion(String version) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxMemType42(long maxMemType42) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setUnits_per_em(int units_per_em) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setWeightClass(int weightClass) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMinTopSideBearing(short minTopSideBearing) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setAvailableTables(String[] tables) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSubscriptXOffset(short subscriptXOffset) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setWinDescent(int winDescent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSubscriptYSize(short subscriptYSize) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setType(short type) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxCompositePoints(int maxCompositePoints) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setTypoDescender(int typoDescender) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSubscriptYOffset(short subscriptYOffset) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setHorizontalDescent(short horizontalDescent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setCopyrightNotice(String copyRight) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVendorURL(String vendorURL) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxTwilightPoints(int maxTwilightPoints) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setLicenseInfoURL(String licenseInfoURL) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxStackElements(int maxStackElements) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setUniqueFontIdentifier(String uniqueFontIdentifier) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setAdvanceHeightMax(short advanceHeightMax) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxFunctionDefs(int maxFunctionDefs) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setPostscriptName(String postscriptName) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setManufacturer(String manufacturer) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setUnderlinePosition(short underlinePosition) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setAdvanceWidthMax(short advanceWidthMax) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setPreferredFamily(String preferredFamily) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setVerticalCaretSlopeRun(short verticalCaretSlopeRun) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setFixedPitch(long fixedPitch) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMaxComponentElements(int maxComponentElements) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setWinAscent(int winAscent) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setSuperscriptYOffset(short superscriptYOffset) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

public void setMinMemType1(long minMemType1) throws XFEException{
	throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
}

}
