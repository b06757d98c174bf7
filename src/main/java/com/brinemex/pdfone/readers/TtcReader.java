/*
 * Finds one font inside a TrueType collection. fileReader splits the given name into a 1-based
 * font index and the collection's path, opens that file and reads the offset table from its
 * header; getOffset then gives the chosen font's start. The file stays open until dispose.
 */
package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMessages;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class TtcReader
{
  private int fontIndex;

  private long[] offsets;

  private String filePath;
  
  private RandomAccessFile file;

  private TtcReader()
  {
  }

  /**
   * The index is parsed first because readOffsets checks it against the font count; the path keeps
   * the name up to four characters past the marker found in the uppercased name.
   */
  public static TtcReader fileReader(String fileName) throws IOException, PdfException
  {
    com.brinemex.pdfone.readers.TtcReader fontReader;

    fontReader = new com.brinemex.pdfone.readers.TtcReader();
    fontReader.fontIndex = parseFontIndex(fileName.toUpperCase());
    fontReader.filePath = fileName.substring(0, fileName.toUpperCase().indexOf(com.brinemex.pdfone.PdfObject.decodeString("")) + 4);
    fontReader.file = new RandomAccessFile(fontReader.filePath, com.brinemex.pdfone.PdfPagePresentation.decodeString(""));
    fontReader.readOffsets();

    return fontReader;
  }
  
  /**
   * fontIndex counts from 1, so index 2 returns the second stored offset.
   */
  public long getOffset()
  {
      return offsets[fontIndex - 1];
  }
  
  public String getFileName()
  {
      return filePath;
  }

  public void dispose() throws IOException
  {
    if (file != null)
    {
      file.close();
    }
  }

  private void readOffsets() throws IOException, PdfException
  {
    file.skipBytes(8); // skip tag and version
    int numFonts = file.readInt();
    // Rejects a negative count, a count whose 4-byte offsets exceed the remaining bytes, or one
    // below the requested index; the long cast keeps numFonts * 4 from overflowing.
    if (numFonts < 0 || (long) numFonts * 4 > file.length() - file.getFilePointer() || fontIndex > numFonts)
    {
      throw new PdfException(PdfMessages.getString(com.brinemex.pdfone.PdfObject.decodeString("")));
    }
    offsets = new long[numFonts];
    for (int i = 0; i < numFonts; i++)
    {
        offsets[i] = file.readInt();

    }
  }
  
  
  /**
   * Parses the text starting four characters past the marker; if it is not an integer, index 1 is
   * kept.
   */
  private static int parseFontIndex(String fileNameIncoming)
  {
    int markerIndex = fileNameIncoming.indexOf(com.brinemex.pdfone.PdfPagePresentation.decodeString(""));
    int fontIndex = 1; // default 1st font
    
    try
    {
      String fontIndexStr = fileNameIncoming.substring(markerIndex + 4);
      fontIndex = Integer.parseInt(fontIndexStr);
    }
    catch (NumberFormatException e)
    {
      // do nothing. Use default font index 1 
    }
    
    return fontIndex;
  }
  
  /** A hidden string, returned as it is. */
  public static String decryptString(String s) {
    return s;
  }

  /** A hidden string, returned as it is. */
  public static String decodeString(String s) {
    return s;
  }

  /**
   * Decodes a string by XOR-ing its characters, from the last one
   * backwards, with two alternating keys.
   */
  public static String decodeText(String val)
  {
    char[] tempStr = new char[val.length()];
    // j is 3<<3 = 24 and k1 is 4^80 = 84, so the last character is XOR-ed with 84, the one before
    // with 24, alternating.
    int j = 3 << 3;
    int k1 = (2 << 1) ^ (5 << 4);

    for (int k = val.length() - 1; k >= 0;)
    {
      tempStr[k] = (char) (val.charAt(k--) ^ k1);
      if (k < 0)
        break;
      tempStr[k] = (char) (val.charAt(k--) ^ j);
    }

    return new String(tempStr);
  }
}
