/*
 * Describes a TrueType font to a PDF writer, using metrics read from a font file through
 * TtfReader. Every constructor opens the reader, copies style, name and metrics into the inherited
 * fields and builds a font descriptor dictionary from them; the constructors that take embedding
 * mode 2 also mark the font as a subset. When the font is written, getData first derives the used
 * character range and its widths from charCodesUsed through setWidths. It then fills the caller's
 * map with the font dictionary entries, a clone of the descriptor and, unless the embedding type
 * is 0, the font file stream. charCodesUsed has to be filled before getData runs, and createStream
 * relies on setWidths having set the range.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfGraphicsState;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfMeasurement;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfSearchElement;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.readers.TtfReader;

import java.io.IOException;
import java.util.HashMap;

class TrueTypeFont extends PdfFont
{
    /**
     * Reader of the TrueType font file that supplies the font metrics.
     */
    TtfReader reader;
    
    private static final String SEPARATOR = ",";
    private static final String ITALIC_STYLE = "Italic";
    private static final String BOLD_STYLE = "Bold";
    
    /**
     * Keys of the descriptor entries that buildFontDescriptor writes.
     */
    private static final PdfName FONT_BBOX_KEY = new PdfName("FontBBox");
    private static final PdfName FLAGS_KEY = new PdfName("Flags");
    private static final PdfName ASCENT_KEY = new PdfName("Ascent");
    private static final PdfName DESCENT_KEY = new PdfName("Descent");
    private static final PdfName CAP_HEIGHT_KEY = new PdfName("CapHeight");
    private static final PdfName AVG_WIDTH_KEY = new PdfName("AvgWidth");
    private static final PdfName MAX_WIDTH_KEY = new PdfName("MaxWidth");
    private static final PdfName STEM_H_KEY = new PdfName("StemH");
    private static final PdfName STEM_V_KEY = new PdfName("StemV");
    private static final PdfName ITALIC_ANGLE_KEY = new PdfName("ItalicAngle");
    
    /**
     * Returns the font name with a suffix for the style and the subset
     * prefix, if one is set.
     *
     * @return String the base font name
     */
    public String getBaseFontName() {
        String fontName = name;
        // Only the style values 2, 4 and 6 add a suffix, and 4 and 6 take it from the same call;
        // any other value leaves the reader's base name unchanged.
        switch (style) {
            case 2:
                fontName = fontName + PdfSearchElement.h("");
                break;
            case 4:
                fontName = fontName + PdfGraphicsState.h("");
                break;
            case 6:
                fontName = fontName + PdfGraphicsState.h("");
        }
        // Within this class only markSubset sets subsetPrefix, which the constructors call for
        // embedding mode 2.
        if (subsetPrefix != null) {
            return subsetPrefix + fontName;
        }
        return fontName;
    }

    /**
     * Creates the font file stream; no stream is created when the
     * embedding type is 0.
     *
     * @param embedding
     * @return the font file stream or null
     * @throws java.io.IOException
     * @throws PdfException
     */
    public PdfStream createStream(byte embedding) throws IOException, PdfException {
        PdfStream stream = null;
        if (embedding != 0) {
            // The used codes and the firstChar..lastChar range come from setWidths, so it must run
            // before this; getData keeps that order.
            stream = reader.createStream(embedding, charCodesUsed, firstChar, lastChar);
        }
        return stream;
    }

    public void dispose() throws IOException
    {
        // finalize releases the same reader when the object is collected.
        reader.dispose();
    }


    protected void finalize() throws Throwable
    {
        reader.dispose();
    }

    public Object clone()
    {
        TrueTypeFont obj = (TrueTypeFont) super.clone();
        return obj;
    }

    public int getFirstChar()
    {
        return firstChar;
    }


    public int getLastChar()
    {
        return lastChar;
    }

    public PdfDict getFontDescriptor()
    {
        // getData adds FontName to this clone, not to the dictionary kept in fontDescriptor.
        PdfDict fd = (PdfDict)fontDescriptor.clone();
        return fd;
    }

    public int[] getWidths()
    {
        // Holds what setWidths last fetched for the firstChar..lastChar range.
        return widths;
    }

    TrueTypeFont(String fontName, int encoding, int options) throws IOException, PdfException
    {
        super(null, encoding, options);
        // Opens face 0 of the named file; the other constructors differ only in the face index,
        // the embedding mode and how the style is set.
        reader = TtfReader.fileReader(fontName, 0);
        type = 2;
        style = reader.getFontStyle();

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();

        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();
    }

    TrueTypeFont(String fontName, int encoding, int options, int style) throws IOException, PdfException
    {
        super(null, encoding, options, style);
        reader = TtfReader.fileReader(fontName, 0);
        type = 2;
        // The style argument reaches the superclass only; the style kept here is the reader's
        // style ORed with the encoding argument, with the encoding's 0x2 and 0x4 bits cleared.
        this.style = reader.getFontStyle() | (encoding & ~6);

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();
        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();
        maxWidth = reader.getFontMaxwidth();
        buildFontDescriptor();

    }

    TrueTypeFont(String fontName, int encoding, int options, long faceIndex) throws IOException, PdfException
    {
        super(null, encoding, options);
        // faceIndex is passed to the reader in place of 0.
        reader = TtfReader.fileReader(fontName, faceIndex);
        type = 2;
        style = reader.getFontStyle();

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();

        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();

    }

    TrueTypeFont(String fontName, int encoding, int options, byte embedding) throws IOException, PdfException
    {
        super(null, encoding, options, embedding);
        reader = TtfReader.fileReader(fontName, 0);
        type = 2;
        style = reader.getFontStyle();

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();

        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();
        // With embedding mode 2 the font is marked as a subset, so getBaseFontName adds the
        // prefix.
        if(embedding == 2){
            markSubset();
        }
    }

    TrueTypeFont(String fontName, int encoding, int options, byte embedding, long faceIndex) throws IOException, PdfException
    {
        super(null, encoding, options, embedding);
        reader = TtfReader.fileReader(fontName, faceIndex);
        type = 2;
        style = reader.getFontStyle();

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();

        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();
        if(embedding == 2){
            markSubset();
        }
    }


    TrueTypeFont(String fontName, int encoding, int options, int cMapIndex, byte embedding) throws IOException, PdfException
    {
        super(null, encoding, options, cMapIndex, embedding);
        reader = TtfReader.fileReader(fontName, 0);
        type = 2;
        style = reader.getFontStyle() | (encoding & ~6);

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();
        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();
        if(embedding == 2){
            markSubset();
        }
    }
    TrueTypeFont(String fontName, int encoding, int options, int cMapIndex, byte embedding, long faceIndex) throws IOException, PdfException
    {
        super(null, encoding, options, cMapIndex, embedding);
        reader = TtfReader.fileReader(fontName, faceIndex);
        type = 2;
        style = reader.getFontStyle() | (encoding & ~6);

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();
        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();
        if(embedding == 2){
            markSubset();
        }
    }

    /**
     * Takes a cMap index and a face index but no embedding argument, so markSubset is not called.
     */
    TrueTypeFont(String fontName, int encoding, int options, int cMapIndex, long faceIndex) throws IOException, PdfException
    {
        super(null, encoding, options, cMapIndex);
        reader = TtfReader.fileReader(fontName, faceIndex);
        type = 2;
        style = reader.getFontStyle() | (encoding & ~6);

        name = reader.getFontBaseName();

        ascent = reader.getFontAscent();

        avgWidth = reader.getFontAvgWidth();

        capHeight = reader.getFontCapHeight();

        descent = reader.getFontDescent();

        flags = reader.getFontFlags();

        fontBBox = new PdfArray(reader.getFontBBox());

        italicangle = (int)reader.getFontItalicAngle();

        maxWidth = reader.getFontMaxwidth();

        buildFontDescriptor();
    }

    

    public double getWidth(char ch, int unit)
    {
        // Glyph widths are in thousandths of the em, so scaling by 0.001 and by size gives the
        // width at the font size before conversion, e.g. a 500-unit glyph at size 12 gives 6.0.
        return PdfMeasurement.convertToMeasurementUnit(unit, getWidth(ch) * 0.001F * size);
    }

    public int getWidth(char ch)
    {
        // Unicode space characters, such as the no-break space, take their glyph width, while
        // other whitespace, such as tab or newline, counts as zero.
        if (Character.isSpaceChar(ch)) {
            return reader.getGlyphWidthFromCMAP(ch);
        } else if (Character.isWhitespace(ch)) {
            return 0;
        }

        return reader.getGlyphWidthFromCMAP(ch);
    }

    public int getWidth(String str)
    {
        int width = 0;
        int index;
        // Adds up the unscaled widths per character; an empty string gives 0.
        for(index = 0; index < str.length(); index++)
        {
            width = width + this.getWidth(str.charAt(index));
        }
        return width;
    }

    public double getWidth(String str, int unit)
    {
        double width = 0;
        int index;
        for(index = 0; index < str.length(); index++)
        {
            // Each character is converted on its own, so the result is the sum of converted
            // widths.
            width = width + getWidth(str.charAt(index), unit);
        }

        return width;
    }

    public int getUnitsPerEm()
    {
        return reader.getUnitsPerEm();
    }
    
    public int getUnderlinePosition(){
    	return reader.getFontUnderlinePosition();
    }
    
    public int getUnderlineThickness(){
    	return reader.getFontUnderlineThickness();
    }
    
    public synchronized void setStyle(int style) {
        // Bits 0x20 and 0x10 exclude each other: a new value carrying one clears the other from
        // the current style, so current 0x20 with new 0x10 gives 0x10. Apart from that, bits are
        // only added, and the argument's 0x2 and 0x4 bits are never merged in.
        if (((this.style & 0x20) == 0x20) && ((style & 0x10) == 0x10)) {
            this.style &= ~0x20;
        }
        if (((this.style & 0x10) == 0x10) && ((style & 0x20) == 0x20)) {
            this.style &= ~0x10;
        }
        this.style = this.style | (style & ~6);
    }
    
    
    public double getHeight()
    {
        double height;
        // When the reader reports a height of 0, the font size itself is returned; otherwise the
        // height is scaled by size, and both are converted from unit 0.
        height = reader.getFontHeight();
        if (height == 0)
        {
            return PdfMeasurement.convertToMeasurementUnit(
                                            0, size);
        }
        height = height * size;
        return PdfMeasurement.convertToMeasurementUnit(
                                            0, height);
    }
    
    public void setWidths()
    {
        firstChar = 0;
        // firstChar becomes the lowest used code; when no code is used, the loop ends at 256, the
        // loop for lastChar never runs, and the check below sets both to 255.
        for(firstChar = 0; firstChar < 256; firstChar++)
        {
            if(charCodesUsed[firstChar] != 0)
            {
                break;
            }
        }

        lastChar = 255;
        for(lastChar = 255; lastChar >= firstChar; lastChar--)
        {
            if(charCodesUsed[lastChar] != 0)
            {
                break;
            }
        }

        if(firstChar > 255)
        {
            firstChar = 255;
            lastChar = 255;
        }
        
        // A single used code, or none, widens the range to 0..255: only code 65 used gives 0..255,
        // while codes 65 and 90 give 65..90.
        if(firstChar == lastChar){
            firstChar = 0;
            lastChar = 255;
        }

        // Widths are fetched for the final range only, the same range getData writes as FirstChar
        // and LastChar.
        widths = reader.getFontWidths(firstChar, lastChar);
    }

    private void markSubset()
    {
        // With any non-null value, getBaseFontName puts the prefix in front of the name.
        subsetPrefix = "";
    }


    private void buildFontDescriptor() {
        HashMap entries = new HashMap();

        entries.put(new PdfName("Type"), new PdfName("FontDescriptor"));
        entries.put(FLAGS_KEY, new PdfInteger(flags));
        // The descriptor holds the fontBBox array object itself.
        entries.put(FONT_BBOX_KEY, fontBBox);
        entries.put(ASCENT_KEY, new PdfInteger(ascent));
        entries.put(DESCENT_KEY, new PdfInteger(descent));
        entries.put(CAP_HEIGHT_KEY, new PdfInteger(capHeight));
        entries.put(AVG_WIDTH_KEY, new PdfInteger(avgWidth));
        entries.put(MAX_WIDTH_KEY, new PdfInteger(maxWidth));
        // StemH and StemV are set to 78 for every font and are not taken from the reader.
        entries.put(STEM_H_KEY, new PdfInteger(78));
        entries.put(STEM_V_KEY, new PdfInteger(78));
        entries.put(ITALIC_ANGLE_KEY, new PdfInteger((int)(Math.round(italicangle))));

        fontDescriptor = new PdfDict(entries);
    }

      public void getData(HashMap map) throws IOException, PdfException
      {
          // setWidths must come first, because FirstChar, LastChar, Widths and the embedded stream
          // all use the range it sets.
          setWidths();
          PdfDict tfd = getFontDescriptor();
          tfd.getMap().put(new PdfName("FontName"), new PdfName(getBaseFontName()));
          map.put(new PdfName("Subtype"), new PdfName("TrueType"));
          map.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
          map.put(new PdfName("FirstChar"), new PdfInteger(getFirstChar()));
          map.put(new PdfName("LastChar"), new PdfInteger(getLastChar()));
          // Encoding is written as WinAnsiEncoding whatever encoding value the font was built
          // with.
          map.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));
          map.put(new PdfName("FontDescriptor"), tfd);
          map.put(new PdfName("Widths"), new PdfArray(getWidths()));

          // For embedding type 0, createStream returns null and no stream entry is added.
          PdfStream stream = createStream(getEmbedType());
          if (stream != null) {
              map.put(new PdfName("Rubicon_Embedded"),stream);
          }
      }
}
