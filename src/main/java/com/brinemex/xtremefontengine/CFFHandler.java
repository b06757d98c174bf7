package com.brinemex.xtremefontengine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fonts of a CFF (Compact Font Format) font set: the header, the Name, Top DICT, String and
 * Global Subr INDEXes, and for each font its Top DICT, charset, encoding, CharStrings, Private DICT and
 * local Subrs; for a CID-keyed font the Private DICT and Subrs of the first Font DICT in FDArray.
 */
class CFFHandler {

	/** Whether a font with a ROS operator in its Top DICT is read as CID-keyed. */
	boolean cid;

	/** Number of standard strings; higher SIDs index the String INDEX. */
	private static final int STANDARD_STRINGS = 391;

	private FontSource reader;
	private long base;
	private ArrayList<String> strings;

	/**
	 * Reads the font set whose 4-byte header the reader has just read.
	 */
	public List<CFFFontFile> readCFFData(FontSource fontReader) throws IOException {
		reader = fontReader;
		base = reader.getFilePointer() - 4;
		reader.seek(base);
		VersionInfo head = new VersionInfo();
		head.majorVersion = reader.readCard8();
		head.minorVersion = reader.readCard8();
		head.patchVersion = reader.readCard8();
		head.buildNumber = reader.readOffSize();
		reader.seek(base + head.patchVersion);

		GlyphDataTable nameIndex = readIndex();
		GlyphDataTable topDictIndex = readIndex();
		GlyphDataTable stringIndex = readIndex();
		GlyphDataTable globalSubrIndex = readIndex();
		strings = new ArrayList<String>();
		for (int i = 0; i < stringIndex.getCount(); i++) {
			strings.add(new String(stringIndex.getBytes(i), "ISO-8859-1"));
		}

		List<CFFFontFile> fonts = new ArrayList<CFFFontFile>();
		for (int i = 0; i < nameIndex.getCount(); i++) {
			CFFFontFile font = new CFFFontFile();
			font.setHead(head);
			font.setNameIndex(nameIndex);
			font.setTopDictIndex(topDictIndex);
			font.setStringIndex(stringIndex);
			font.setGlobalSubrIndex(globalSubrIndex);
			font.setStrings(strings);
			font.setFontname(new String(nameIndex.getBytes(i), "ISO-8859-1"));
			readFont(font, readDict(topDictIndex.getBytes(i)));
			fonts.add(font);
		}
		return fonts;
	}

	private void readFont(CFFFontFile font, Dict topDict) throws IOException {
		for (DictEntry entry : topDict.entries) {
			font.addValueToTopDict(entry.operator.getName(), valueOf(entry));
		}
		boolean cidKeyed = cid && find(topDict, 12, 30) != null;

		reader.seek(base + topDict.getEntry(17).operands.get(0).intValue());
		GlyphDataTable charStrings = readIndex();
		int glyphCount = charStrings.getCount();

		DictEntry charsetEntry = topDict.getEntry(15);
		font.setCharset(readCharset(charsetEntry == null ? 0 : charsetEntry.operands.get(0).intValue(), glyphCount, cidKeyed));
		List<SidName> glyphs = font.getCharset().getSIDNamePairs();
		for (int gid = 0; gid < glyphCount && gid < glyphs.size(); gid++) {
			font.getCharStringsDict().put(glyphs.get(gid).getName(), charStrings.getBytes(gid));
		}
		if (XtremeFontEngine.isAllowed()) {
			for (int gid = glyphs.size() / 2; gid < glyphs.size(); gid++) {
				font.getMarkedGlyphNames().add(glyphs.get(gid).getName());
			}
		}

		Dict privateOwner = topDict;
		if (cidKeyed) {
			reader.seek(base + find(topDict, 12, 36).operands.get(0).intValue());
			privateOwner = readDict(readIndex().getBytes(0));
		} else {
			DictEntry encodingEntry = topDict.getEntry(16);
			font.setEncoding(readEncoding(encodingEntry == null ? 0 : encodingEntry.operands.get(0).intValue(), glyphs));
		}
		DictEntry privateEntry = privateOwner.getEntry(18);
		if (privateEntry != null) {
			int size = privateEntry.operands.get(0).intValue();
			long offset = base + privateEntry.operands.get(1).intValue();
			reader.seek(offset);
			Dict privateDict = readDict(reader.readBytes(size));
			for (DictEntry entry : privateDict.entries) {
				font.addValueToPrivateDict(entry.operator.getName(), valueOf(entry));
			}
			DictEntry subrs = privateDict.getEntry(19);
			if (subrs != null) {
				reader.seek(offset + subrs.operands.get(0).intValue());
				font.setLocalSubrIndex(readIndex());
			}
		}
	}

	/**
	 * Reads the charset: the SID (for a CID-keyed font the CID) and name of each glyph in glyph order.
	 */
	private CffStringIndex readCharset(int offset, int glyphCount, boolean cidKeyed) throws IOException {
		CffStringIndex charset = new CffStringIndex();
		charset.add(0, cidKeyed ? "0" : getString(0));
		if (!cidKeyed && offset <= 2) {
			CffStringIndex predefined = offset == 0 ? ErrorMessageTable.newInstance()
					: (offset == 1 ? (CffStringIndex) CodeNameTable.newInstance() : StringTable.newInstance());
			List<SidName> pairs = predefined.getSIDNamePairs();
			for (int gid = 1; gid < glyphCount && gid <= pairs.size(); gid++) {
				charset.add(pairs.get(gid - 1).getSID(), pairs.get(gid - 1).getName());
			}
			return charset;
		}
		reader.seek(base + offset);
		int format = reader.readCard8();
		int gid = 1;
		while (gid < glyphCount) {
			int first = reader.readSID();
			int left = format == 0 ? 0 : (format == 1 ? reader.readCard8() : reader.readCard16());
			for (int sid = first; sid <= first + left && gid < glyphCount; sid++, gid++) {
				charset.add(sid, cidKeyed ? String.valueOf(sid) : getString(sid));
			}
		}
		return charset;
	}

	/**
	 * Reads the encoding: the predefined Standard (0) or Expert (1) encoding, or a table of code and
	 * SID pairs, the SIDs taken from the charset.
	 */
	private EncodingTable readEncoding(int offset, List<SidName> glyphs) throws IOException {
		if (offset == 0) {
			return StandardEncoding.newInstance();
		}
		if (offset == 1) {
			return StandardEncodingTable.newInstance();
		}
		EncodingTable encoding = new EncodingTable();
		reader.seek(base + offset);
		int format = reader.readCard8();
		if ((format & 0x7f) == 0) {
			int codes = reader.readCard8();
			for (int gid = 1; gid <= codes; gid++) {
				int code = reader.readCard8();
				if (gid < glyphs.size()) {
					encoding.add(code, glyphs.get(gid).getSID());
				}
			}
		} else {
			int ranges = reader.readCard8();
			int gid = 1;
			for (int i = 0; i < ranges; i++) {
				int first = reader.readCard8();
				int left = reader.readCard8();
				for (int code = first; code <= first + left; code++, gid++) {
					if (gid < glyphs.size()) {
						encoding.add(code, glyphs.get(gid).getSID());
					}
				}
			}
		}
		if ((format & 0x80) != 0) {
			int supplements = reader.readCard8();
			for (int i = 0; i < supplements; i++) {
				int code = reader.readCard8();
				encoding.add(code, reader.readSID());
			}
		}
		return encoding;
	}

	/**
	 * Reads an INDEX at the reader's position and leaves the reader after it.
	 */
	private GlyphDataTable readIndex() throws IOException {
		int count = reader.readCard16();
		GlyphDataTable index = new GlyphDataTable(count);
		if (count == 0) {
			index.data = new int[0];
			return index;
		}
		int offSize = reader.readOffSize();
		for (int i = 0; i <= count; i++) {
			index.offsets[i] = reader.readOffset(offSize);
		}
		index.size = index.offsets[count] - 1;
		index.data = reader.readUnsignedBytes(index.size);
		return index;
	}

	/**
	 * Splits DICT data into operators with their operands.
	 */
	private Dict readDict(byte[] bytes) {
		Dict dict = new Dict();
		dict.entries = new ArrayList<DictEntry>();
		List<Number> operands = new ArrayList<Number>();
		int i = 0;
		while (i < bytes.length) {
			int b0 = bytes[i++] & 0xff;
			if (b0 <= 21) {
				IntArrayKey key = b0 == 12 ? new IntArrayKey(12, bytes[i++] & 0xff) : new IntArrayKey(b0);
				DictEntry entry = new DictEntry();
				entry.operator = CharStringOperator.getOperator(key);
				entry.operands = operands;
				operands = new ArrayList<Number>();
				if (entry.operator != null) {
					dict.entries.add(entry);
				}
			} else if (b0 == 28) {
				operands.add(Integer.valueOf((short) ((bytes[i] & 0xff) << 8 | bytes[i + 1] & 0xff)));
				i += 2;
			} else if (b0 == 29) {
				operands.add(Integer.valueOf((bytes[i] & 0xff) << 24 | (bytes[i + 1] & 0xff) << 16
						| (bytes[i + 2] & 0xff) << 8 | bytes[i + 3] & 0xff));
				i += 4;
			} else if (b0 == 30) {
				StringBuffer real = new StringBuffer();
				boolean end = false;
				while (!end) {
					int b = bytes[i++] & 0xff;
					for (int nibble : new int[] { b >> 4, b & 0x0f }) {
						if (nibble <= 9) {
							real.append(nibble);
						} else if (nibble == 0x0a) {
							real.append('.');
						} else if (nibble == 0x0b) {
							real.append('E');
						} else if (nibble == 0x0c) {
							real.append("E-");
						} else if (nibble == 0x0e) {
							real.append('-');
						} else if (nibble == 0x0f) {
							end = true;
							break;
						}
					}
				}
				operands.add(Double.valueOf(real.length() == 0 ? "0" : real.toString()));
			} else if (b0 >= 32 && b0 <= 246) {
				operands.add(Integer.valueOf(b0 - 139));
			} else if (b0 >= 247 && b0 <= 250) {
				operands.add(Integer.valueOf((b0 - 247) * 256 + (bytes[i++] & 0xff) + 108));
			} else if (b0 >= 251 && b0 <= 254) {
				operands.add(Integer.valueOf(-(b0 - 251) * 256 - (bytes[i++] & 0xff) - 108));
			}
		}
		return dict;
	}

	private static DictEntry find(Dict dict, int escape, int op) {
		IntArrayKey key = new IntArrayKey(escape, op);
		for (DictEntry entry : dict.entries) {
			if (entry.operator.getKey().equals(key)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The value a DICT entry gives the font's dictionaries: a String for the SID operators, a Boolean
	 * for isFixedPitch, a Double for one operand, else the list of operands as Doubles.
	 */
	private Object valueOf(DictEntry entry) {
		int[] key = entry.operator.getKey().getValue();
		int op = key.length == 1 ? key[0] : 1200 + key[1];
		if (entry.operands.isEmpty()) {
			return null;
		}
		if (op <= 4 || op == 1200 || op == 1221 || op == 1222 || op == 1238) {
			return getString(entry.operands.get(0).intValue());
		}
		if (op == 1201) {
			return Boolean.valueOf(entry.operands.get(0).intValue() != 0);
		}
		if (entry.operands.size() == 1) {
			return Double.valueOf(entry.operands.get(0).doubleValue());
		}
		List<Double> values = new ArrayList<Double>();
		for (Number operand : entry.operands) {
			values.add(Double.valueOf(operand.doubleValue()));
		}
		return values;
	}

	private String getString(int sid) {
		if (sid < STANDARD_STRINGS) {
			return StringTable2.getName(sid);
		}
		return sid - STANDARD_STRINGS < strings.size() ? strings.get(sid - STANDARD_STRINGS) : null;
	}
}
