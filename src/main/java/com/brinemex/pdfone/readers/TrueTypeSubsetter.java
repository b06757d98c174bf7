/*
 * Builds a TrueType font program for embedding in a PDF stream. It either copies each listed table
 * whole, or rebuilds the glyph data and loca tables so that only the requested glyphs, plus every
 * glyph they use as a component, keep their outlines. The static subset call makes an instance
 * that opens the font file, and buildFont runs the steps in a fixed order. The steps share the
 * open file, the output buffer and the offset arrays. The file is closed when buildFont ends, even
 * on failure.
 */
package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfByteOutputStream;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfLong;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfSearchElement;
import com.brinemex.pdfone.PdfStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

final class TrueTypeSubsetter {

	/**
	 * Bit masks for the flags word of a composite glyph's component record; readCompositeGlyph
	 * tests them to find how many bytes follow each component's glyph index.
	 */
	private static final int argsAreWordsFlag = 0x0001;
	private static final int weHaveScaleFlag  = 0x0008;
	private static final int moreComponentsFlag = 0x0020;
	private static final int xyScaleFlag  = 0x0040;
	private static final int twoByTwoFlag = 0x0080;

	/**
	 * Floor of log2 for table counts 0 to 20, used for the header's search fields; for example, 9
	 * tables gives 3, so searchRange is 8*16=128 and rangeShift is (9-8)*16=16.
	 */
	static final int[] log2Table = { 0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3,
			3, 3, 3, 3, 4, 4, 4, 4, 4 };

	private RandomAccessFile fontFile;

	private PdfByteOutputStream output;
	private PdfByteOutputStream locaBuffer;
	/**
	 * New start offset of every glyph in the rebuilt glyph data, one entry per glyphLocations
	 * entry; buildGlyphData fills it and writeLocaTable serializes it.
	 */
	private int[] locaOffsets;

	/**
	 * Byte length of the original loca table from the directory, reused as the length of the
	 * rewritten one and for its padding.
	 */
	private int locaLength;
	private int glyfLength;

	/**
	 * Rebuilt glyph bytes, sized to a multiple of four; glyfLength keeps the unpadded count for
	 * the directory record.
	 */
	private byte[] glyfData;

	/**
	 * File offset of the table that glyphLocations values are relative to, set by
	 * collectComposites before any glyph is read.
	 */
	private long glyphTableOffset;
	private boolean shortLocaFormat;
	private boolean useAltTags;

	private String[] tableTags;

	/**
	 * Keys are PdfInteger glyph ids, and a key's presence marks a glyph as kept, with placeholder
	 * values; this map is shared with the caller and grows here.
	 */
	private Hashtable glyphIdMap;
	/**
	 * Maps a tag to a long[] read as {offset, length, checksum}.
	 */
	private Hashtable tableDirectory;
	/**
	 * Glyph i spans glyphLocations[i] to glyphLocations[i+1], so an equal pair means an empty
	 * glyph.
	 */
	private int[] glyphLocations;
	/**
	 * Work list of glyph ids to scan; it grows while collectComposites walks it.
	 */
	private ArrayList compositeGlyphs;

	private void selectTagList() {
		tableTags = useAltTags ? TtfReader.altTableTags : TtfReader.defaultTableTags;
	}

	/**
	 * Needs the loca entry to size the rewritten table, and fails with PdfException when the font
	 * has none.
	 */
	private void loadLocaTable() throws IOException, PdfException {
		long[] entry = (long[]) tableDirectory.get("loca");
		if (entry == null) {
			throw new PdfException(PdfMessages.getString(PdfObject.unscramble("")));
		}
		locaLength = (int) entry[1];
	}

	private byte[] readTableData(long offset, int length) throws IOException {
		// Written as offset > fileLength - length so that offset + length is never computed and
		// cannot overflow; a read past the end fails here before any seek.
		if (offset < 0 || length < 0 || offset > fontFile.length() - length) {
			throw new EOFException();
		}
		fontFile.seek(offset);
		byte[] buffer = new byte[length];
		fontFile.readFully(buffer, 0, buffer.length);
		return buffer;
	}

	/**
	 * Summing each byte lane and then shifting gives the same 32-bit result as summing big-endian
	 * words, because the shifted carries add in. For example, bytes 00 01 00 02 00 00 00 03 give
	 * 0x00010005. Bytes past the last full word are ignored.
	 */
	private int computeChecksum(byte[] buffer) {
		int checksum = 0;

		int i = 0;
		int byte0 = 0;
		int byte1 = 0;
		int byte2 = 0;
		int byte3 = 0;
		int length = buffer.length / 4;

		// sum each byte lane of the big-endian 32-bit words separately
		for (int index = 0; index < length; index++) {
			byte0 += buffer[i++] & 0xFF;
			byte1 += buffer[i++] & 0xFF;
			byte2 += buffer[i++] & 0xFF;
			byte3 += buffer[i++] & 0xFF;
		}

		checksum = (byte0 << 24) + (byte1 << 16) + (byte2 << 8) + byte3;
		return checksum;
	}

	/**
	 * Copies every table named in tableTags that the directory holds. It writes the header and the
	 * records first, then the data, with each table padded to four bytes. Offsets start after 12
	 * header bytes plus 16 per record: with 3 tables the first starts at 60, and a 10-byte table
	 * pads to 12, so the next starts at 72.
	 */
	private void writeSimpleTables() throws IOException {
		int numTables = 0;
		for (int index = 0; index < tableTags.length;) {
			String key = tableTags[index++];
			long[] entry = (long[]) tableDirectory.get(key);
			if (entry != null)
				numTables++;
		}

		int offset = 16 * numTables;
		offset += 12;

		output.writeInt(0x00010000);
		output.writeShort(numTables);

		int log2 = log2Table[numTables];
		output.writeShort((1 << log2) * 16);
		output.writeShort(log2);
		output.writeShort((numTables - (1 << log2)) * 16);

		for (int index = 0; index < tableTags.length;) {
			String key = tableTags[index++];
			long[] entry = (long[]) tableDirectory.get(key);
			if (entry != null) {
				output.writeString(key, 0);
				output.writeInt((int) entry[2]);
				int length = (int) entry[1];
				output.writeInt(offset);
				output.writeInt(length);
				offset += (length + 3) & ~3;
			}
		}

		for (int index = 0; index < tableTags.length;) {
			String key = tableTags[index++];
			long[] entry = (long[]) tableDirectory.get(key);
			if (entry != null) {
				int length = (int) entry[1];
				byte[] buffer = readTableData(entry[0], length);
				output.write(buffer);

				int rem = ((length + 3) & ~3) - length;
				for (int i = 0; i < rem; i++)
					output.write(0);
			}
		}
	}

	/**
	 * Same layout as writeSimpleTables, but the rebuilt glyph data and loca come from memory with
	 * freshly computed checksums. The count starts at 2 for that pair, which the loop skips. Their
	 * directory entries were required by loadLocaTable and collectComposites.
	 */
	private void writeFullTables() throws IOException {
		int numTables = 2;

		for (int index = 0; index < tableTags.length;) {
			String key = tableTags[index++];
			long[] entry;
			if (!key.equals("") && !key.equals("loca")
					&& (entry = (long[]) tableDirectory.get(key)) != null)
				numTables++;
		}

		int offset = 16 * numTables;
		offset += 12;

		output.writeInt(0x00010000);
		output.writeShort(numTables);

		int log2 = log2Table[numTables];
		output.writeShort((1 << log2) * 16);
		output.writeShort(log2);
		output.writeShort((numTables - (1 << log2)) * 16);

		for (int index = 0; index < tableTags.length;) {
			String key = tableTags[index++];
			long[] entry = (long[]) tableDirectory.get(key);
			if (entry != null) {
				output.writeString(key, 0);
				int length;
				// The glyph array is already padded and locaBuffer was padded by writeLocaTable,
				// so neither needs the padding loop used for copied tables.
				if (key.equals("")) {
					output.writeInt(computeChecksum(glyfData));
					length=glyfLength;
				} else if (key.equals("loca")) {
					output.writeInt(computeChecksum(locaBuffer.getBuffer()));
					length=locaLength;
				} else {
					output.writeInt((int) entry[2]);
					length = (int) entry[1];
				}
				output.writeInt(offset);
				output.writeInt(length);
				offset += (length + 3) & ~3;
			}
		}

		for (int index = 0; index < tableTags.length;) {
			String key = tableTags[index++];
			long[] entry = (long[]) tableDirectory.get(key);
			if (entry != null) {
				if (key.equals("")) {
					output.write(glyfData, 0, glyfData.length);
				} else if (key.equals("loca")) {
					output.write(locaBuffer.getBuffer(), 0, locaBuffer.size());
				} else {
					int length = (int) entry[1];
					byte[] buffer = readTableData(entry[0], length);
					output.write(buffer);

					int rem = ((length + 3) & ~3) - length;
					for (int i = 0; i < rem; i++)
						output.write(0);
				}
			}
		}
	}

	/**
	 * Returns at once for an empty glyph or a simple one, which has a contour count of zero or
	 * more. Otherwise it skips the 8-byte bounding box and walks the component records. Each
	 * referenced id not yet in the map is added to the map and to the work list, so
	 * collectComposites scans it later. Ids whose next index falls outside glyphLocations are
	 * ignored, which keeps later lookups in range.
	 */
	protected void readCompositeGlyph(int glyphIndex) throws IOException {
		int glyphOffset = glyphLocations[glyphIndex];
		if (glyphOffset == glyphLocations[glyphIndex + 1]) {
			return;
		}
		fontFile.seek(glyphTableOffset + glyphOffset);

		// composite glyphs have a negative contour count
		short numberOfContours = fontFile.readShort();
		if (numberOfContours >= 0) {
			return;
		}
		fontFile.skipBytes(8);

		while (true) {
			int flags = fontFile.readUnsignedShort();
			int glyphIndex2 = fontFile.readUnsignedShort();
			PdfInteger key = new PdfInteger(glyphIndex2);
			if (glyphIndex2 + 1 < glyphLocations.length
					&& !glyphIdMap.containsKey(key)) {
				glyphIdMap.put(key, PdfNull.DUMMY);
				compositeGlyphs.add(key);
			}

			if ((flags & moreComponentsFlag) == 0)
				break;

			// Bit 0 makes the two arguments 4 bytes, otherwise 2. One scale adds 2, separate x/y
			// scales add 4 and a 2x2 matrix adds 8. For example, flags 0x0021 skips 4 bytes.
			int skip = (flags & 1) != 0 ? 4 : 2;
			if ((flags & weHaveScaleFlag) != 0) {
				skip += 2;
			} else if ((flags & xyScaleFlag) != 0) {
				skip += 4;
			}
			if ((flags & twoByTwoFlag) != 0) {
				skip += 8;
			}
			fontFile.skipBytes(skip);
		}
	}

	/**
	 * An indexed loop is used because readCompositeGlyph appends during iteration. Components of
	 * components are reached at any depth, and the containsKey check adds each id once, so the
	 * loop ends.
	 */
	private void collectComposites() throws IOException, PdfException {
		long[] entry = (long[]) tableDirectory.get("");
		if (entry == null) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.unscramble("")));
		}
		if (!glyphIdMap.containsKey(PdfInteger.DUMMY)) {
			glyphIdMap.put(PdfInteger.DUMMY, PdfNull.DUMMY);
			compositeGlyphs.add(PdfInteger.DUMMY);
		}
		glyphTableOffset = entry[0];
		for (int index = 0; index < compositeGlyphs.size(); ++index) {
			readCompositeGlyph(((PdfInteger) compositeGlyphs.get(index)).getInt());
		}
	}

	/**
	 * With embedFullFont true the tables are copied unchanged and no glyph is dropped.
	 */
	static PdfStream subset(String fontFile, Hashtable glyphIdMap,
			Hashtable tableDirectory, int[] glyphLocations,
			boolean shortLocaFormat, boolean embedFullFont, boolean useAltTags)
			throws IOException, PdfException {
		TrueTypeSubsetter fontSubsetter = new TrueTypeSubsetter(fontFile,
				glyphIdMap, tableDirectory, glyphLocations, shortLocaFormat,
				useAltTags);
		return fontSubsetter.buildFont(embedFullFont);
	}

	/**
	 * Short format stores each offset halved in 16 bits, while long format stores 32 bits. The
	 * buffer is then padded to a multiple of four based on locaLength.
	 */
	private void writeLocaTable() {
		if (shortLocaFormat) {
			for (int index = 0, next = 0; index < locaOffsets.length; ++index)
				locaBuffer.writeShort(locaOffsets[next++] / 2);
		} else {
			for (int index = 0, next = 0; index < locaOffsets.length; ++index)
				locaBuffer.writeInt(locaOffsets[next++]);
		}
		int rem = ((locaLength + 3) & ~3) - locaLength;
		for (int index = 0; index < rem; ++index)
			locaBuffer.write(0);
	}

	/**
	 * The order matters. loadLocaTable sets locaLength for padding, and collectComposites sets
	 * glyphTableOffset and completes the glyph set before buildGlyphData copies bytes.
	 * writeLocaTable must fill locaBuffer before writeFullTables checksums it.
	 */
	private PdfStream buildFont(boolean embedFullFont) throws IOException,
			PdfException {
		selectTagList();
		try {
			if (!embedFullFont) {
				locaBuffer = new PdfByteOutputStream();
				loadLocaTable();
				collectComposites();
				buildGlyphData();
				writeLocaTable();
				writeFullTables();
			} else {
				writeSimpleTables();
			}

			HashMap map = new HashMap();
			map.put(new PdfName("Length1"), new PdfLong(output.size()));
			PdfDict dict = new PdfDict(map);
			// The limit and slice make the stream see exactly size() bytes, since the backing
			// buffer can be longer than what was written.
			ByteBuffer byteBuffer = ByteBuffer.wrap(output.getBuffer());
			byteBuffer.limit(output.size());
			byteBuffer = byteBuffer.slice();
			PdfStream stream = new PdfStream(dict, byteBuffer);
			return stream;
		} finally {
			fontFile.close();
		}
	}

	/**
	 * Sorts the kept ids and totals their sizes. It then makes one pass over every glyph index,
	 * giving each the current write position; kept glyphs are copied and move the position on, and
	 * dropped ones get zero length. For example, with glyphs 0 and 2 kept, sizes 10 and 6, and
	 * four locations, the offsets become 0, 10, 10, 16.
	 */
	private void buildGlyphData() throws IOException {
		int[] glyphIds = new int[compositeGlyphs.size()];
		locaOffsets = new int[glyphLocations.length];
		for (int index = 0, next = 0; index < glyphIds.length; ++index)
			glyphIds[next] = ((PdfInteger) compositeGlyphs.get(next++)).getInt();

		Arrays.sort(glyphIds);

		int glyfLength = 0;
		for (int index = 0, consecIndex = 0; index < glyphIds.length; ++index) {
			int glyphId = glyphIds[consecIndex++];
			int glyphSize = glyphLocations[glyphId + 1]
					- glyphLocations[glyphId];
			if (glyphSize > 0)
				glyfLength += glyphSize;
		}
		this.glyfLength = glyfLength;

		// The array is rounded up to four bytes while this.glyfLength keeps the unpadded size, so
		// the trailing bytes stay zero.
		glyfLength = (glyfLength + 3) & ~3;
		glyfData = new byte[glyfLength];
		int glyphIndex = 0;
		int glyphStart = 0;
		for (int consecIndex = 0; glyphIndex < locaOffsets.length; glyphIndex++) {
			locaOffsets[glyphIndex] = glyphStart;
			if (consecIndex < glyphIds.length
					&& glyphIds[consecIndex] == glyphIndex) {
				locaOffsets[glyphIndex] = glyphStart;
				consecIndex++;
				int glyphOffset = glyphLocations[glyphIndex];
				int length;
				if ((length = glyphLocations[glyphIndex + 1] - glyphOffset) > 0) {
					fontFile.seek(glyphTableOffset + glyphOffset);
					fontFile.readFully(glyfData, glyphStart, length);
					glyphStart += length;
				}
			}
		}
	}

	/**
	 * compositeGlyphs starts from the map's keys, so every requested glyph is scanned for
	 * components; the file is opened here and closed by buildFont.
	 */
	private TrueTypeSubsetter(String fontFile, Hashtable glyphIdMap,
			Hashtable tableDirectory, int[] glyphLocations,
			boolean shortLocaFormat, boolean useAltTags) throws IOException {
		this.glyphIdMap = glyphIdMap;
		this.tableDirectory = tableDirectory;
		this.glyphLocations = glyphLocations;
		this.shortLocaFormat = shortLocaFormat;
		this.compositeGlyphs = new ArrayList(glyphIdMap.keySet());
		this.useAltTags = useAltTags;
		this.fontFile = new RandomAccessFile(fontFile, PdfObject.unscramble(""));
		this.output = new PdfByteOutputStream();
	}
}
