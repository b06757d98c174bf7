/*
 * Checks the font library against installed system fonts and against a CFF font built byte by byte
 * in the test. Font files are read from fixed paths and either loaded through FontFactory from
 * bytes or streams, or cut into tables with table() and handed to readCff(). The helpers index(),
 * num(), segment() and cat() build the synthetic CFF data and a PFB file, and indexOf() finds the
 * cut points inside a PFA. Every test except cidKeyedCffTakesPrivateDictFromFDArray needs the
 * files at the three paths to exist.
 */
package com.brinemex.xtremefontengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Fonts from Debian's fonts-wqy-microhei and fonts-urw-base35.
 */
public class FontEngineTest {

	static final String TTC = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";
	/**
	 * URW has no extension; tests append ".t1" for the PFA text and ".afm" for the metrics.
	 */
	static final String URW = "/usr/share/fonts/type1/urw-base35/NimbusSans-Regular";
	static final String OTF = "/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf";

	@Test
	public void loadsCollectionFromBytesAndStreams() throws Exception {
		// The same collection bytes go through the byte-array overload and the stream overload,
		// and a file stream is also tried, so each load path must detect the collection on its
		// own.
		byte[] bytes = Files.readAllBytes(Paths.get(TTC));
		assertEquals(FontType.TrueTypeCollection, FontFactory.load(bytes).getFontType());
		assertEquals(FontType.TrueTypeCollection, FontFactory.load(new ByteArrayInputStream(bytes)).getFontType());
		try (InputStream in = new FileInputStream(TTC)) {
			assertEquals(FontType.TrueTypeCollection, FontFactory.load(in).getFontType());
		}
	}

	@Test
	public void loadsType1FromPfbBytes() throws Exception {
		// a PFB made of the font's PFA: ASCII segment, binary segment, trailer
		byte[] pfa = Files.readAllBytes(Paths.get(URW + ".t1"));
		// The binary segment starts 6 bytes after "eexec", skipping its 5 letters and the one
		// character after them. The trailer starts at the first run of ten '0' characters. If
		// either is absent, indexOf gives -1 and the cuts are meaningless.
		int binary = indexOf(pfa, "eexec".getBytes()) + 6;
		int trailer = indexOf(pfa, "0000000000".getBytes());
		byte[] pfb = cat(segment(1, Arrays.copyOfRange(pfa, 0, binary)), segment(2, Arrays.copyOfRange(pfa, binary, trailer)),
				segment(1, Arrays.copyOfRange(pfa, trailer, pfa.length)), new byte[] { (byte) 0x80, 3 });
		IFont font = FontFactory.load(pfb);
		assertEquals(FontType.Type1, font.getFontType());
		assertTrue(font instanceof IType1Font);
	}

	@Test
	public void readsCffFontSet() throws Exception {
		byte[] otf = Files.readAllBytes(Paths.get(OTF));
		CFFType1CIDFont font = readCff(table(otf, "CFF "));
		assertEquals("NimbusSans-Regular", font.getFontName());
		// one charset entry for each glyph that the font's maxp table counts
		assertEquals(ByteBuffer.wrap(table(otf, "maxp")).getShort(4), font.fonts.get(0).getCharset().getSIDNamePairs().size());
		assertTrue(font.getGlyphIDNameMap().containsValue("Amacron"));
		assertTrue(font.getSupportedEncodings().contains(EncodingType.Standard));
	}

	@Test
	public void cffOutlinesUseTheirOwnSubrs() throws Exception {
		byte[] otf = Files.readAllBytes(Paths.get(OTF));
		CFFType1CIDFont font = readCff(table(otf, "CFF "));
		ByteBuffer head = ByteBuffer.wrap(table(otf, "head"));
		int glyphs = 0;
		for (String name : font.getGlyphIDNameMap().values()) {
			if (name.length() == 0) {
				continue; // a standard string: its name is hidden
			}
			ArrayList<Float> xy = new ArrayList<Float>();
			// getTwoArrLists fills xy with alternating x and y values, which is why the loop steps
			// by 2; the list of strings is never checked.
			font.getTwoArrLists(xy, new ArrayList<String>(), name);
			for (int i = 0; i < xy.size(); i += 2) {
				// Every point must lie inside the box read from the head table: x between the
				// values at 36 and 40, y between those at 38 and 42. A failure names the glyph and
				// the coordinate.
				assertTrue(name + " x " + xy.get(i), xy.get(i) >= head.getShort(36) && xy.get(i) <= head.getShort(40));
				assertTrue(name + " y " + xy.get(i + 1), xy.get(i + 1) >= head.getShort(38) && xy.get(i + 1) <= head.getShort(42));
			}
			glyphs++;
		}
		// Demands more than 200 glyphs with visible names, so the bounds check can't pass by
		// skipping nearly all of them.
		assertTrue(glyphs > 200);
	}

	@Test
	public void cidKeyedCffTakesPrivateDictFromFDArray() throws Exception {
		// name comes out 12 bytes long; strings comes out 19 bytes (6 of header and offsets, 13 of
		// text).
		byte[] name = index("CIDTest".getBytes());
		byte[] strings = index("Adobe".getBytes(), "Identity".getBytes());
		// Offsets count from the start of cff: 4 header bytes, the name index, 48 bytes for
		// index(top) (5 of header and offsets plus 43 of dictionary), the strings, and the two
		// zero bytes after them. So charsetOffset is 4 + 12 + 48 + 19 + 2 = 85. The 48 holds
		// whatever the offsets are, because num() always writes 5 bytes.
		int charsetOffset = 4 + name.length + 48 + strings.length + 2;
		byte[] charset = { 2, 0, 5, 0, 1 }; // CIDs 5 and 6 for glyphs 1 and 2
		byte[] fdSelect = { 0, 0, 0, 0 };
		// glyph 1 calls local subr 0, which moves to (100, 200)
		byte[] charStrings = index(new byte[] { 14 }, new byte[] { 32, 10, 14 }, new byte[] { 14 });
		byte[] subrs = index(new byte[] { (byte) 239, (byte) 247, 92, 21, 11 });
		byte[] privateDict = cat(num(6), new byte[] { 19 });
		// 85 + 5 + 4 + 12 = 106, since charStrings is 7 bytes of header and offsets plus 5 of
		// glyph data.
		int fdArrayOffset = charsetOffset + charset.length + fdSelect.length + charStrings.length;
		// The FDArray entry is 11 bytes, which index() grows to 16, so fdArrayOffset + 16 = 122 is
		// where privateDict begins. privateDict is 6 bytes, the same value num(6) holds, and subrs
		// follows it directly.
		byte[] fdArray = index(cat(num(privateDict.length), num(fdArrayOffset + 16), new byte[] { 18 }));
		byte[] top = cat(num(391), num(392), num(0), new byte[] { 12, 30 }, num(charsetOffset), new byte[] { 15 },
				num(charsetOffset + charset.length), new byte[] { 12, 37 }, num(charsetOffset + charset.length + fdSelect.length),
				new byte[] { 17 }, num(fdArrayOffset), new byte[] { 12, 36 });
		// The order of the parts must match every offset computed above.
		byte[] cff = cat(new byte[] { 1, 0, 4, 4 }, name, index(top), strings, new byte[] { 0, 0 }, charset, fdSelect, charStrings,
				fdArray, privateDict, subrs);

		CFFType1CIDFont font = readCff(cff);
		TreeMap<Integer, String> glyphs = font.getGlyphIDNameMap();
		// The keys are CIDs: 0 for glyph 0, then 5 and 6 from the charset, not the glyph indexes 1
		// and 2.
		assertArrayEquals(new Integer[] { 0, 5, 6 }, glyphs.keySet().toArray());
		ArrayList<Float> xy = new ArrayList<Float>();
		font.getTwoArrLists(xy, new ArrayList<String>(), glyphs.get(5));
		assertEquals(Arrays.asList(100f, 200f), xy);
	}

	@Test
	public void afmHeaderIsRead() throws Exception {
		MetricsLoaderB afm = new MetricsLoaderB();
		assertTrue(afm.initSource(new FileFontSource(URW + ".afm", "r"), false, false, false, null, null, null));
		assertEquals("NimbusSans-Regular", afm.getFontName());
		assertEquals(729f, afm.getCapHeight(), 0f);
		assertArrayEquals(new int[] { -210, -299, 1032, 1075 }, afm.getFontBBox());
		// Input that isn't AFM text, here an OpenType file, makes initSource return false rather
		// than throw.
		assertFalse(new MetricsLoaderB().initSource(new FileFontSource(OTF, "r"), false, false, false, null, null, null));
	}

	/** Reads CFF data through the CID-keyed reader, which takes the reader just after the 4-byte header. */
	static CFFType1CIDFont readCff(byte[] cff) throws Exception {
		FontByteReader reader = new FontByteReader(cff);
		reader.seek(4);
		CFFType1CIDFont font = new CFFType1CIDFont();
		font.readCIDData(reader);
		return font;
	}

	static byte[] table(byte[] sfnt, String tag) {
		ByteBuffer b = ByteBuffer.wrap(sfnt);
		// Reads the table count at offset 4 and walks 16-byte records starting at 12: the tag is
		// at the record start, the offset at +8 and the length at +12. A tag that isn't found
		// gives null.
		for (int i = 0; i < b.getShort(4); i++) {
			if (new String(sfnt, 12 + 16 * i, 4).equals(tag)) {
				return Arrays.copyOfRange(sfnt, b.getInt(20 + 16 * i), b.getInt(20 + 16 * i) + b.getInt(24 + 16 * i));
			}
		}
		return null;
	}

	static byte[] index(byte[]... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// out.write(int) keeps only the low 8 bits, so the count and offsets are right only for
		// fewer than 256 items and under 255 bytes of data. For example, index("Adobe",
		// "Identity") writes 0, 2, 1, 1, 6, 14 and then the 13 letters.
		out.write(0);
		out.write(items.length);
		out.write(1);
		int offset = 1;
		out.write(offset);
		for (byte[] item : items) {
			out.write(offset += item.length);
		}
		for (byte[] item : items) {
			out.writeBytes(item);
		}
		return out.toByteArray();
	}

	static byte[] num(int v) {
		// Always five bytes, big-endian after the lead byte, so a dictionary's size doesn't depend
		// on the values it holds.
		return new byte[] { 29, (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	static byte[] segment(int type, byte[] data) {
		// The length goes low byte first: 300 bytes is written as 44, 1, 0, 0.
		return cat(new byte[] { (byte) 0x80, (byte) type, (byte) data.length, (byte) (data.length >> 8), (byte) (data.length >> 16),
				(byte) (data.length >> 24) }, data);
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	static int indexOf(byte[] data, byte[] what) {
		// Compares a copied window at each start position and returns the first match, or -1.
		for (int i = 0; i + what.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + what.length), what)) {
				return i;
			}
		}
		return -1;
	}
}
