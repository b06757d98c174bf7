/*
 * Reads a TrueType font's tables once, in fileReader, then closes the file. The results are stored
 * as font-unit metrics, a 65536-entry character-to-glyph table and the glyph locations. The public
 * getters convert metrics to glyph space through toGlyphSpace on each call. The read steps run in
 * a fixed order because later steps use earlier results: head sets unitsPerEm and the loca format,
 * and hhea sizes the width array and supplies the OS/2 fallbacks. The createStream methods reopen
 * the file by name and either copy the whole font program or pass the directory and glyph
 * locations to TrueTypeSubsetter.
 */
package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfLong;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Reads the metrics of a TrueType font file (or of one font in a TrueType
 * collection) and writes its font program for embedding. All metrics are
 * returned in glyph space units, 1000 to the em.
 */
public final class TtfReader
{
  /** Tables written for an embedded font that is used with a cmap (simple font). */
  static String[] defaultTableTags = { "cmap", "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "prep" };

  /** Tables written for an embedded font that is used by glyph index (CID font). */
  static String[] altTableTags = { "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "prep" };

  /**
   * Used by toUnicode to decode single-byte codes for fonts that are not symbolic.
   */
  private static final Charset WIN_ANSI = Charset.forName("windows-1252");

  private String fileName;

  /**
   * Position of this font's offset table; 0 makes createStream copy the file unchanged.
   */
  private long offset;

  /**
   * Open only while fileReader or createStream() runs; each closes it in a finally block.
   */
  private RandomAccessFile fontFile;

  /** Table tag to { offset, length, checksum }. */
  private Hashtable tableDirectory;

  /**
   * Divisor of toGlyphSpace; readHead sets it before converting the bounding box.
   */
  private int unitsPerEm;

  private int[] fontBBox;

  private int macStyle;

  private boolean shortLocaFormat;

  private int ascender;

  private int descender;

  private int lineGap;

  private int advanceWidthMax;

  /**
   * Advance widths in font units, one per hmtx long metric; empty when hhea's count is 0.
   */
  private int[] advanceWidths;

  private int avgWidth;

  private int capHeight;

  private int fsSelection;

  private double italicAngle;

  private int underlinePosition;

  private int underlineThickness;

  private boolean fixedPitch;

  private String familyName;

  private String fullName;

  private String postScriptName;

  /**
   * Indexed by BMP code point; 0 means no glyph, and every code stays 0 when no cmap subtable is
   * usable.
   */
  private int[] charToGlyph;

  /**
   * True only when the chosen cmap subtable is platform 3, encoding 0.
   */
  private boolean isSymbolicFont;

  /**
   * Byte offsets into glyf, one per glyph plus an end entry; null when the font has no loca table.
   */
  private int[] glyphLocations;

  private TtfReader()
  {
  }

  /**
   * Opens a TrueType font.
   *
   * @param fileName path of the font file
   * @param offset position of the font's offset table in the file (0 for
   *          a single font, the offset from the collection header for a
   *          font in a TrueType collection)
   */
  public static TtfReader fileReader(String fileName, long offset) throws IOException, PdfException
  {
    TtfReader fontReader = new TtfReader();
    fontReader.fileName = fileName;
    fontReader.offset = offset;
    fontReader.fontFile = new RandomAccessFile(fileName, "r");
    try
    {
      // This order is required: head before any toGlyphSpace call and before readLoca, and hhea
      // before readHmtx and readOS2.
      fontReader.readTableDirectory();
      fontReader.readHead();
      fontReader.readHhea();
      fontReader.readHmtx();
      fontReader.readOS2();
      fontReader.readPost();
      fontReader.readName();
      fontReader.readCmap();
      fontReader.readLoca();
    }
    finally
    {
      // Closed even when a table is missing or malformed; createStream reopens the file by name.
      fontReader.fontFile.close();
    }
    return fontReader;
  }

  private ByteBuffer readTable(String tag, boolean required) throws IOException, PdfException
  {
    // Entry is {offset from file start, length, checksum}; an absent tag gives null.
    long[] entry = (long[]) tableDirectory.get(tag);
    if (entry == null)
    {
      if (required)
        throw new PdfException("Table " + tag + " missing in font " + fileName);
      return null;
    }
    // ByteBuffer's absolute gets are big-endian by default, which matches the font's byte order.
    byte[] data = new byte[(int) entry[1]];
    fontFile.seek(entry[0]);
    fontFile.readFully(data);
    return ByteBuffer.wrap(data);
  }

  private void readTableDirectory() throws IOException, PdfException
  {
    fontFile.seek(offset);
    int version = fontFile.readInt();
    // Only these two version values pass; any other first four bytes end with PdfException.
    if (version != 0x00010000 && version != 0x74727565)
      throw new PdfException("Not a TrueType font: " + fileName);
    int numTables = fontFile.readUnsignedShort();
    // Skips searchRange, entrySelector and rangeShift, which a lookup by tag does not need.
    fontFile.skipBytes(6);
    tableDirectory = new Hashtable();
    for (int i = 0; i < numTables; i++)
    {
      byte[] tag = new byte[4];
      fontFile.readFully(tag);
      long checksum = fontFile.readInt();
      // Masking keeps offsets and lengths unsigned, so values of 2^31 or more do not turn
      // negative.
      long tableOffset = fontFile.readInt() & 0xFFFFFFFFL;
      long length = fontFile.readInt() & 0xFFFFFFFFL;
      // A duplicate tag replaces the earlier entry.
      tableDirectory.put(new String(tag, "ISO-8859-1"), new long[] { tableOffset, length, checksum });
    }
  }

  private void readHead() throws IOException, PdfException
  {
    ByteBuffer head = readTable("head", true);
    // head layout: unitsPerEm at 18, bbox xMin, yMin, xMax, yMax at 36 to 42, macStyle at 44,
    // indexToLocFormat at 50, where 0 means 16-bit loca entries.
    unitsPerEm = head.getShort(18) & 0xFFFF;
    fontBBox = new int[] { toGlyphSpace(head.getShort(36)), toGlyphSpace(head.getShort(38)),
        toGlyphSpace(head.getShort(40)), toGlyphSpace(head.getShort(42)) };
    macStyle = head.getShort(44) & 0xFFFF;
    shortLocaFormat = head.getShort(50) == 0;
  }

  private void readHhea() throws IOException, PdfException
  {
    ByteBuffer hhea = readTable("hhea", true);
    // hhea: signed ascender, descender and lineGap at 4, 6 and 8; unsigned advanceWidthMax at 10;
    // numberOfHMetrics at 34.
    ascender = hhea.getShort(4);
    descender = hhea.getShort(6);
    lineGap = hhea.getShort(8);
    advanceWidthMax = hhea.getShort(10) & 0xFFFF;
    advanceWidths = new int[hhea.getShort(34) & 0xFFFF];
  }

  private void readHmtx() throws IOException, PdfException
  {
    ByteBuffer hmtx = readTable("hmtx", true);
    for (int i = 0; i < advanceWidths.length; i++)
    {
      // Each long metric is 4 bytes, an advance width followed by a left side bearing, so entry i
      // starts at i*4.
      advanceWidths[i] = hmtx.getShort(i * 4) & 0xFFFF;
    }
  }

  private void readOS2() throws IOException, PdfException
  {
    ByteBuffer os2 = readTable("OS/2", false);
    // These fallbacks stay when OS/2 is absent: half the widest advance as the average width, and
    // the ascender as the cap height.
    avgWidth = advanceWidthMax / 2;
    capHeight = ascender;
    if (os2 == null)
      return;
    avgWidth = os2.getShort(2);
    fsSelection = os2.getShort(62) & 0xFFFF;
    // sCapHeight at 88 exists only from table version 2 on; the limit check also keeps the
    // fallback for a truncated table.
    if (os2.getShort(0) >= 2 && os2.limit() >= 90)
      capHeight = os2.getShort(88);
  }

  private void readPost() throws IOException, PdfException
  {
    ByteBuffer post = readTable("post", false);
    if (post == null)
      return;
    // 16.16 fixed point; for example 0xFFF40000 gives -12.0. Without a post table every value here
    // stays 0 or false.
    italicAngle = post.getInt(4) / 65536.0;
    underlinePosition = post.getShort(8);
    underlineThickness = post.getShort(10);
    fixedPitch = post.getInt(12) != 0;
  }

  private void readName() throws IOException, PdfException
  {
    ByteBuffer name = readTable("name", false);
    if (name != null)
    {
      // count is at 2 and the string storage offset at 4; 12-byte name records start at byte 6.
      int count = name.getShort(2) & 0xFFFF;
      int stringOffset = name.getShort(4) & 0xFFFF;
      for (int i = 0; i < count; i++)
      {
        int record = 6 + i * 12;
        int platformId = name.getShort(record) & 0xFFFF;
        int languageId = name.getShort(record + 4) & 0xFFFF;
        int nameId = name.getShort(record + 6) & 0xFFFF;
        int length = name.getShort(record + 8) & 0xFFFF;
        int start = stringOffset + (name.getShort(record + 10) & 0xFFFF);
        // Uses only Windows and Macintosh records for the family (1), full (4) and PostScript (6)
        // names, and skips strings that run past the table.
        if ((platformId != 3 && platformId != 1) || (nameId != 1 && nameId != 4 && nameId != 6)
            || start + length > name.limit())
          continue;
        // a Windows English name replaces any other, other names only fill a gap
        String known = nameId == 1 ? familyName : nameId == 4 ? fullName : postScriptName;
        if (known != null && (platformId != 3 || languageId != 0x409))
          continue;
        // Windows strings are UTF-16BE; Macintosh strings are read as one byte per character.
        String value = new String(name.array(), start, length, platformId == 3 ? "UTF-16BE" : "ISO-8859-1");
        if (nameId == 1)
          familyName = value;
        else if (nameId == 4)
          fullName = value;
        else if (nameId == 6)
          postScriptName = value;
      }
    }
    // Fallbacks: the family name becomes the full name, then the full name or the bare file name
    // becomes the PostScript name. For example, "/fonts/Sans Bold.ttf" gives "Sans Bold", and
    // "SansBold" once spaces are stripped.
    if (fullName == null)
      fullName = familyName;
    if (postScriptName == null)
    {
      String file = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
      postScriptName = fullName != null ? fullName : file.substring(0, file.lastIndexOf('.') > 0 ? file.lastIndexOf('.') : file.length());
    }
    // postScriptName is never null here because the file-name fallback always yields a string.
    postScriptName = postScriptName.replaceAll("\\s", "");
  }

  /*
   * Reads the Unicode mapping of the font into a table from the characters
   * of the Basic Multilingual Plane to glyph indices. A symbol font's
   * (3,0) mapping holds its codes at U+F000 to U+F0FF.
   */
  private void readCmap() throws IOException, PdfException
  {
    ByteBuffer cmap = readTable("cmap", true);
    int numTables = cmap.getShort(2) & 0xFFFF;
    // Scores rank (3,1) highest, then (3,10) or any platform 0, then (3,0), then (1,0); all others
    // score 0 and are never chosen. Only a strictly higher score replaces the best, so the first
    // of equal subtables wins.
    int bestScore = 0;
    int bestOffset = -1;
    for (int i = 0; i < numTables; i++)
    {
      int platformId = cmap.getShort(4 + i * 8) & 0xFFFF;
      int encodingId = cmap.getShort(6 + i * 8) & 0xFFFF;
      int subtable = cmap.getInt(8 + i * 8);
      int format = cmap.getShort(subtable) & 0xFFFF;
      if (format != 0 && format != 4 && format != 6 && format != 12)
        continue;
      int score = 0;
      if (platformId == 3 && encodingId == 1)
        score = 5;
      else if (platformId == 3 && encodingId == 10 || platformId == 0)
        score = 4;
      else if (platformId == 3 && encodingId == 0)
        score = 3;
      else if (platformId == 1 && encodingId == 0)
        score = 2;
      if (score > bestScore)
      {
        bestScore = score;
        bestOffset = subtable;
        // Reassigned with each new best, so it follows the final winner.
        isSymbolicFont = score == 3;
      }
    }
    // Allocated before the early return, so lookups never meet a null table.
    charToGlyph = new int[0x10000];
    if (bestOffset < 0)
      return;
    int format = cmap.getShort(bestOffset) & 0xFFFF;
    switch (format)
    {
      case 0:
        for (int c = 0; c < 256; c++)
          charToGlyph[c] = cmap.get(bestOffset + 6 + c) & 0xFF;
        break;
      case 6:
      {
        // Format 6: entryCount 16-bit glyphs from firstCode, with codes past U+FFFF dropped.
        int firstCode = cmap.getShort(bestOffset + 6) & 0xFFFF;
        int entryCount = cmap.getShort(bestOffset + 8) & 0xFFFF;
        for (int i = 0; i < entryCount && firstCode + i < 0x10000; i++)
          charToGlyph[firstCode + i] = cmap.getShort(bestOffset + 10 + i * 2) & 0xFFFF;
        break;
      }
      case 4:
      {
        // segCountX2 is halved. The four arrays follow one another with a 2-byte pad after the end
        // codes.
        int segCount = (cmap.getShort(bestOffset + 6) & 0xFFFF) / 2;
        int endCodes = bestOffset + 14;
        int startCodes = endCodes + segCount * 2 + 2;
        int idDeltas = startCodes + segCount * 2;
        int idRangeOffsets = idDeltas + segCount * 2;
        for (int s = 0; s < segCount; s++)
        {
          int end = cmap.getShort(endCodes + s * 2) & 0xFFFF;
          int start = cmap.getShort(startCodes + s * 2) & 0xFFFF;
          int delta = cmap.getShort(idDeltas + s * 2);
          int rangeOffset = cmap.getShort(idRangeOffsets + s * 2) & 0xFFFF;
          // Stopping at 0xFFFF skips the terminating segment's code.
          for (int c = start; c <= end && c != 0xFFFF; c++)
          {
            int glyph;
            // Code plus delta modulo 65536; for example, code 0x41 with delta -29 gives glyph 36.
            if (rangeOffset == 0)
              glyph = (c + delta) & 0xFFFF;
            else
            {
              // idRangeOffset counts bytes from its own slot, so c's entry lies at slot + offset +
              // 2*(c - start); an index past the table leaves c unmapped.
              int index = idRangeOffsets + s * 2 + rangeOffset + (c - start) * 2;
              if (index + 1 >= cmap.limit())
                continue;
              glyph = cmap.getShort(index) & 0xFFFF;
              // A 0 read from the array stays 0; only real glyphs get the delta.
              if (glyph != 0)
                glyph = (glyph + delta) & 0xFFFF;
            }
            charToGlyph[c] = glyph;
          }
        }
        break;
      }
      case 12:
      {
        // Format 12: groups of start code, end code and first glyph map codes to consecutive
        // glyphs; codes above U+FFFF are dropped.
        long groups = cmap.getInt(bestOffset + 12) & 0xFFFFFFFFL;
        for (int g = 0; g < groups; g++)
        {
          int group = bestOffset + 16 + g * 12;
          long start = cmap.getInt(group) & 0xFFFFFFFFL;
          long end = cmap.getInt(group + 4) & 0xFFFFFFFFL;
          int glyph = cmap.getInt(group + 8);
          for (long c = start; c <= end && c < 0x10000; c++)
            charToGlyph[(int) c] = glyph + (int) (c - start);
        }
        break;
      }
    }
  }

  private void readLoca() throws IOException, PdfException
  {
    ByteBuffer loca = readTable("loca", false);
    if (loca == null)
      return;
    // Entries are 2 or 4 bytes as head says. Short entries store half the byte offset, so 0x0120
    // becomes 576.
    int count = shortLocaFormat ? loca.limit() / 2 : loca.limit() / 4;
    glyphLocations = new int[count];
    for (int i = 0; i < count; i++)
    {
      glyphLocations[i] = shortLocaFormat ? (loca.getShort(i * 2) & 0xFFFF) * 2 : loca.getInt(i * 4);
    }
  }

  private int toGlyphSpace(int fontUnits)
  {
    // Scales to 1000 per em and rounds: 1854 at 2048 units per em gives round(905.27) = 905.
    return (int) Math.round(fontUnits * 1000.0 / unitsPerEm);
  }

  private int getGlyphIndex(int unicode)
  {
    // The mask wraps codes above U+FFFF. For a symbol font, a code below 0x100 with no glyph is
    // retried in the U+F000 block, so 0x41 becomes 0xF041.
    int glyph = charToGlyph[unicode & 0xFFFF];
    if (glyph == 0 && isSymbolicFont && unicode < 0x100)
      glyph = charToGlyph[0xF000 | unicode];
    return glyph;
  }

  private int getGlyphWidth(int glyph)
  {
    // Glyphs past the last long metric share its width, so larger indices clamp to the last entry.
    if (advanceWidths.length == 0)
      return 0;
    return toGlyphSpace(advanceWidths[Math.min(glyph, advanceWidths.length - 1)]);
  }

  private int toUnicode(int charCode)
  {
    // A symbol font's code passes through unchanged for getGlyphIndex's U+F0xx retry; otherwise
    // the byte is decoded as windows-1252, so 0x80 gives U+20AC.
    if (isSymbolicFont)
      return charCode;
    return new String(new byte[] { (byte) charCode }, WIN_ANSI).charAt(0);
  }

  public int getFontStyle()
  {
    // Bold (macStyle bit 0 or fsSelection bit 5) sets 2; italic (macStyle bit 1 or fsSelection bit
    // 0) sets 4.
    int fontStyle = 0;
    if ((macStyle & 1) != 0 || (fsSelection & 0x20) != 0)
    {
      fontStyle |= 2;
    }
    if ((macStyle & 2) != 0 || (fsSelection & 1) != 0)
    {
      fontStyle |= 4;
    }
    return fontStyle;
  }

  public String getFontBaseName()
  {
    return postScriptName;
  }

  public String getFontFamilyName()
  {
    return familyName;
  }

  public String getFontFullName()
  {
    return fullName;
  }

  public int getFontAscent()
  {
    return toGlyphSpace(ascender);
  }

  public int getFontDescent()
  {
    return toGlyphSpace(descender);
  }

  public int getFontAvgWidth()
  {
    return toGlyphSpace(avgWidth);
  }

  public int getFontCapHeight()
  {
    return toGlyphSpace(capHeight);
  }

  public int getFontMaxwidth()
  {
    return toGlyphSpace(advanceWidthMax);
  }

  public int[] getFontBBox()
  {
    return fontBBox;
  }

  public double getFontItalicAngle()
  {
    return italicAngle;
  }

  /**
   * Returns the font flags of the font descriptor: fixed pitch, symbolic or
   * nonsymbolic, italic.
   */
  public int getFontFlags()
  {
    // PDF descriptor bits: 1 FixedPitch, 4 Symbolic, 32 Nonsymbolic, 64 Italic. Exactly one of 4
    // and 32 is set.
    int flags = isSymbolicFont ? 4 : 32;
    if (fixedPitch)
      flags |= 1;
    if (italicAngle != 0)
      flags |= 64;
    return flags;
  }

  /**
   * Returns the height of a line of text, relative to the em.
   */
  public double getFontHeight()
  {
    // A negative descender adds its depth: 1901 - (-483) + 0 at 2048 per em gives 2384/2048 ≈
    // 1.164.
    return (ascender - descender + lineGap) / (double) unitsPerEm;
  }

  public int getUnitsPerEm()
  {
    return unitsPerEm;
  }

  /**
   * Returns the distance of the underline below the baseline.
   */
  public int getFontUnderlinePosition()
  {
    // post stores a position below the baseline as negative, so -217 at 2048 per em rounds to -106
    // and the method returns 106.
    return -toGlyphSpace(underlinePosition);
  }

  public int getFontUnderlineThickness()
  {
    return toGlyphSpace(underlineThickness);
  }

  public int getGlyphWidthFromCMAP(char ch)
  {
    return getGlyphWidth(getGlyphIndex(ch));
  }

  /**
   * Returns the widths of the character codes from firstChar to lastChar
   * in WinAnsiEncoding (the built-in codes for a symbol font).
   */
  public int[] getFontWidths(int firstChar, int lastChar)
  {
    // Inclusive range, so 32 to 126 gives 95 widths.
    int[] widths = new int[lastChar - firstChar + 1];
    for (int i = 0; i < widths.length; i++)
    {
      widths[i] = getGlyphWidth(getGlyphIndex(toUnicode(firstChar + i)));
    }
    return widths;
  }

  /**
   * Returns the glyph index and the width of a Unicode character.
   */
  public int[] getMacOrWinCharMetrics(int unicode)
  {
    int glyph = getGlyphIndex(unicode);
    return new int[] { glyph, getGlyphWidth(glyph) };
  }

  /**
   * Creates the font file stream of a simple font. When embed is 2 only the
   * glyphs of the used character codes are embedded.
   */
  public PdfStream createStream(byte embed, int[] charCodesUsed, int firstChar, int lastChar)
      throws IOException, PdfException
  {
    if (embed != 2)
      return createStream();
    // Used as a set of glyph indices with placeholder values. charCodesUsed needs an entry for
    // each code from firstChar to lastChar, and a nonzero entry marks a used code. Codes map as in
    // getFontWidths.
    Hashtable glyphIdMap = new Hashtable();
    for (int c = firstChar; c <= lastChar; c++)
    {
      if (charCodesUsed[c] != 0)
        glyphIdMap.put(new PdfInteger(getGlyphIndex(toUnicode(c))), PdfNull.DUMMY);
    }
    return TrueTypeSubsetter.subset(fileName, glyphIdMap, tableDirectory, glyphLocations, shortLocaFormat, false, false);
  }

  /**
   * Creates the font file stream of a CID font whose used glyphs are the
   * keys of glyphMetrics. When embed is 2 only these glyphs are embedded.
   */
  public PdfStream createStream(byte embed, Hashtable glyphMetrics) throws IOException, PdfException
  {
    if (embed != 2)
      return createStream();
    Hashtable glyphIdMap = new Hashtable();
    for (Iterator it = glyphMetrics.keySet().iterator(); it.hasNext();)
    {
      // glyphMetrics' keys are taken unchanged as glyph identifiers; its values are not read.
      glyphIdMap.put(it.next(), PdfNull.DUMMY);
    }
    return TrueTypeSubsetter.subset(fileName, glyphIdMap, tableDirectory, glyphLocations, shortLocaFormat, false, true);
  }

  /*
   * The whole font program: the font file, or for a font in a collection the
   * font's tables gathered into a font file of their own.
   */
  private PdfStream createStream() throws IOException
  {
    byte[] data;
    // fileReader closed the file, so it is reopened here.
    fontFile = new RandomAccessFile(fileName, "r");
    try
    {
      // A single font is copied byte for byte; a font in a collection gets its own header and
      // directory from copyTables.
      if (offset == 0)
      {
        data = new byte[(int) fontFile.length()];
        fontFile.readFully(data);
      }
      else
      {
        data = copyTables();
      }
    }
    finally
    {
      fontFile.close();
    }
    HashMap map = new HashMap();
    map.put(new PdfName("Length1"), new PdfLong(data.length));
    return new PdfStream(new PdfDict(map), ByteBuffer.wrap(data));
  }

  private byte[] copyTables() throws IOException
  {
    String[] tags = (String[]) tableDirectory.keySet().toArray(new String[0]);
    Arrays.sort(tags);
    // Tags are sorted to keep the directory in ascending order. The size is the 12-byte header,
    // plus 16 bytes per entry, plus each table rounded up to a multiple of 4.
    int size = 12 + 16 * tags.length;
    for (int i = 0; i < tags.length; i++)
      size += (((long[]) tableDirectory.get(tags[i]))[1] + 3) & ~3;
    ByteBuffer out = ByteBuffer.allocate(size);
    // For 15 tables log2 is 3, so searchRange is 128, entrySelector is 3 and rangeShift is
    // (15-8)*16 = 112.
    int log2 = 31 - Integer.numberOfLeadingZeros(tags.length);
    out.putInt(0x00010000).putShort((short) tags.length).putShort((short) ((1 << log2) * 16))
        .putShort((short) log2).putShort((short) ((tags.length - (1 << log2)) * 16));
    int tableOffset = 12 + 16 * tags.length;
    for (int i = 0; i < tags.length; i++)
    {
      long[] entry = (long[]) tableDirectory.get(tags[i]);
      // Tables are copied unchanged, so each keeps its original checksum under its new offset;
      // padding bytes stay zero from allocate.
      out.put(tags[i].getBytes("ISO-8859-1")).putInt((int) entry[2]).putInt(tableOffset).putInt((int) entry[1]);
      fontFile.seek(entry[0]);
      fontFile.readFully(out.array(), tableOffset, (int) entry[1]);
      tableOffset += (entry[1] + 3) & ~3;
    }
    return out.array();
  }

  public void dispose() throws IOException
  {
    // Closing a file that fileReader or createStream has already closed has no effect.
    if (fontFile != null)
    {
      fontFile.close();
    }
  }
}
