/*
 * Reads a Type 1 font for PDF output. fileReader loads the font file and a metrics file named
 * after it through FontFactory. Outline values such as bounding box, ascent, descent and embedding
 * streams come from the font object cast to IType1Font, while widths, cap height and average and
 * maximum width come from the PFM. A RandomAccessFile on the font stays open until dispose is
 * called.
 */
package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfException;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.IType1Font;
import com.brinemex.xtremefontengine.IType1PFB;
import com.brinemex.xtremefontengine.IType1PFM;
import com.brinemex.xtremefontengine.XFEException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.List;

public final class T1PFBReader
{
  protected IFont font;

  protected Hashtable winUniEncodingTable;

  protected Hashtable macEncodingTable;

  protected boolean isSymbolicFont;

  private int[] fontBBox;

  private double scale;

  private Hashtable glyphTable;

  private RandomAccessFile fontFile;

  private boolean fontLoaded;

  private String fileName;

  private long embedOffset;

  private int[] glyphWidths;

  private short firstCharCode;

  private short lastCharCode;

  protected IType1PFM pfm;

  protected IFont fTemp;

  private T1PFBReader()
  {
  }

  /**
   * Steps run in order: open the font file, load the font, then build the metrics name by dropping
   * the last three characters of the path and appending a decoded suffix, and load it to get the
   * PFM; "times.pfb" becomes "times." plus that suffix.
   */
  public static T1PFBReader fileReader(String fileName, long offset)
      throws IOException, PdfException, com.brinemex.xtremefontengine.XFEException
  {
    com.brinemex.pdfone.readers.T1PFBReader fontReader;
    fontReader = new com.brinemex.pdfone.readers.T1PFBReader();
      fontReader.fileName = fileName;
      fontReader.fontFile = new RandomAccessFile(fontReader.fileName, CX.h(""));
      fontReader.font = com.brinemex.xtremefontengine.FontFactory.load(fontReader.fileName);
      String metricsFileName = fileName.substring(0, fileName.length() - 3);
      metricsFileName = metricsFileName + com.brinemex.pdfone.PdfPrinter.decodeString("");
      fontReader.fTemp = com.brinemex.xtremefontengine.FontFactory.load(metricsFileName);
      fontReader.pfm = ((IType1Font) fontReader.fTemp).getPFM();
   
    return fontReader;
  }


  public int[] getFontBBox()
  {
    return ((IType1Font) this.font).getFontBBox();
  }

  public int getItalicAngle()
  {
    return ((IType1Font) this.font).getItalicAngle().intValue();
  }

  public int getUnitsPerEm()
  {
    return ((IType1Font) this.font).getUnits_per_em();
  }

  public long getEmbedStreamLength1()
  {
    return ((IType1Font) this.font).getEmbedStreamLength1();
  }

  public long getEmbedStreamLength2()
  {
    return ((IType1Font) this.font).getEmbedStreamLength2();
  }

  public long getEmbedStreamLength3()
  {
    return ((IType1Font) this.font).getEmbedStreamLength3();
  }

  public int getFontAscent()
  {
    return ((IType1Font) this.font).getAscent();
  }

  public int getFontDescent()
  {
    return ((IType1Font) this.font).getDescent();
  }

  public int getFontItalicAngle()
  {
    return ((IType1PFB) this.font).getItalicAngle().intValue();
  }

  public int getFontMaxwidth()
  {
    return pfm.getMaxWidth();
  }

  public int getFontAvgWidth()
  {
    return pfm.getAvgWidth();
  }

  public int getFontCapHeight()
  {
    return pfm.getCapHeight();
  }

  /**
   * Divides in floating point; ascent 700, descent 200 and 1000 units per em give 0.9, where
   * integer division would give 0.
   */
  public double getFontHeight()
  {
    return ((((IType1Font) this.font).getAscent() + ((IType1Font) this.font).getDescent()) / (double) ((IType1Font) this.font).getUnits_per_em());
  }

  public String getFontBaseName()
  {
    return ((IType1Font) this.font).getFontName();
  }

  public int getFontFlags()
  {
    int flags = 1;
    if (((IType1Font) this.font).getFixedPitch())
      flags = flags | 1;

    return flags;
  }

  /**
   * Adds 2 when the font forces bold and 4 when the italic angle is non-zero, so a bold slanted
   * font yields 6 and an upright regular one 0.
   */
  public int getFontStyle()
  {
    int fontStyle = 0;
    if (((IType1Font) this.font).isForceBold())
    {
      fontStyle |= 2;
    }
    if (getItalicAngle() != 0)
    {
      fontStyle |= 4;
    }
    return fontStyle;
  }

  public byte[] getStreamforEmbedding(boolean doSubset, List listOfGlyphs) throws java.io.IOException, com.brinemex.xtremefontengine.XFEException
  {
    byte[] returnbytes = ((IType1Font) this.font).getStreamforEmbedding(doSubset, listOfGlyphs);
    return returnbytes;
  }

  public Hashtable getCharWidthTable()
  {
    return pfm.getCharWidthTable();
  }

  public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException
  {
    return (((IType1Font) this.font).getGlyphNameForCharcode(charcode));
  }


  /**
   * Closes the file opened in fileReader; does nothing when it was never opened.
   */
  public void dispose() throws java.io.IOException
  {
    if (fontFile != null)
    {
      fontFile.close();
    }
  }
  
  
  /**
   * Decodes a string by XOR-ing its characters, from the last one
   * backwards, with two alternating keys.
   */
  public static String decodeString(String val)
  {
    char[] tempStr = new char[val.length()];
    // Shift binds tighter than XOR, so j is (3^5)<<3^5 = 53 and k1 is (2<<3)^5 = 21.
    int j = (3 ^ 5) << 3 ^ 5;
    int k1 = 2 << 3 ^ 5;

    // From the end, the last character is XOR-ed with 21, the one before with 53, and so on
    // alternately; for an odd length the break stops before reading index -1.
    for (int k = val.length() - 1; k >= 0;)
    {
      tempStr[k] = (char) (val.charAt(k--) ^ k1);
      if (k < 0)
        break;
      tempStr[k] = (char) (val.charAt(k--) ^ j);
    }

    return new String(tempStr);
  }


  /**
   * Returns one width per code from firstChar to lastChar inclusive, at index code - firstChar, so
   * 32 to 126 gives 95 entries.
   */
  public int[] getFontWidths(int firstChar, int lastChar)
  {
    int i;

    int[] retInts;

    retInts = new int[lastChar - firstChar + 1];

    i = 0;
    int j = firstChar;

    // The lookup key is boxed as Short because Hashtable matches keys by equals, under which an
    // Integer never equals a Short.
    for (; i < retInts.length; i++)
    {
      // Get widths
      retInts[i] = Short.parseShort(pfm.getCharWidthTable().get(new Short((short) j)).toString());
      j++;
    }
    return retInts;
  }

}
