/*
 * Wraps a Type 1 font read from a PFB file through a T1PFBReader and turns its metrics and glyphs
 * into PDF font objects. The constructor copies style, name and metrics from the reader and builds
 * the font descriptor dictionary once. getData then narrows the character range to the codes
 * marked in charCodesUsed, fetches widths for that range and fills the caller's map with the font
 * dictionary entries. When an embed type is set, it also adds a stream built from the glyphs of
 * the used codes. Width queries read the reader's char width table and scale by size, so the
 * reader must stay open until dispose.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfLong;
import com.brinemex.pdfone.PdfMeasurement;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.readers.T1PFBReader;
import com.brinemex.xtremefontengine.XFEException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class PdfType1PFBFont extends PdfFont {
    public int[] getWidths() {
        return widths;
    }
    
    /**
     * Delegates to the reader's dispose; getData and the width methods still go through the same
     * reader, so call this only after them.
     */
    public void dispose() throws IOException {
        reader.dispose();   
    }

    /**
     * Scans charCodesUsed from both ends for the lowest and highest marked codes; if only 65 and
     * 90 are marked, firstChar becomes 65 and lastChar 90.
     */
    private void trimCharRange() {
        for (firstChar = 0; firstChar < 256; firstChar++) {
            if (charCodesUsed[firstChar] != 0) {
                break;
            }
        }
        lastChar = 255;
        for (lastChar = 255; lastChar >= firstChar; lastChar--) {
            if (charCodesUsed[lastChar] != 0) {
                break;
            }
        }
        // With no code marked, the first loop ends with firstChar at 256 and the second loop's
        // body never runs, so both ends collapse to the single code 255.
        if (firstChar > 255) {
            firstChar = lastChar = 255;
        }
        // The Widths array that getData writes comes from this call, so it has to follow the range
        // trimming above.
        widths = reader.getFontWidths(firstChar, lastChar);
    }

    private void clearSubsetPrefix() {
        subsetPrefix = "";
    }

    // Loads a bundled resource whose lines map a key to one or more hexadecimal values.
    static HashMap loadCharWidthTable() throws PdfException {
        BufferedReader in;
        HashMap charWidthTable;
        in = null;
        charWidthTable = null;

        try {
            String messagePart = CacheFactory.G("");
            String fileName = T1PFBReader.decodeString("");
            InputStream fin;
            fin = PdfType1PFBFont.class.getClassLoader().getResourceAsStream(fileName);
            if (fin == null) {
                throw new IOException(CacheFactory.G("") + messagePart + T1PFBReader.decodeString(""));
            }

            in = new BufferedReader(new InputStreamReader(fin));
            charWidthTable = new HashMap();
            StringTokenizer st;
            String inputLine;
            inputLine = in.readLine();
            while (inputLine != null) {

                // Lines starting with the decoded marker are skipped, as are lines without a
                // semicolon, so only key and value lines reach the tokenizer.
                if (!inputLine.startsWith(CacheFactory.G("")) && inputLine.indexOf(';') != -1) {
                    st = new StringTokenizer(inputLine, T1PFBReader.decodeString(""));
                    String key = st.nextToken().trim();
                    String nextToken = st.nextToken().trim();
                    // A value part holding spaces becomes an int array, one entry per hex token,
                    // and any other value becomes a single Integer; for example "41 42" gives {65,
                    // 66} and "20" gives 32, so readers of the table must check the value's type.
                    if (nextToken.indexOf(' ') != -1) {
                        st = new StringTokenizer(nextToken);
                        int size = st.countTokens();
                        int value[] = new int[size];
                        for (int i = 0; i < value.length; i++) {
                            value[i] = Integer.parseInt(st.nextToken(), 16);
                        }

                        charWidthTable.put(key, value);
                    } else {
                        int value = Integer.parseInt(nextToken, 16);
                        charWidthTable.put(key, new Integer(value));
                    }
                }
                inputLine = in.readLine();
            }

        } catch (Exception e) {
            throw new PdfException(CacheFactory.G(""));
        } 
        finally {
            // Closing in finally releases the resource stream on both the normal and the failing
            // path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return charWidthTable;
    }

    private PdfStream createEmbedStream(byte embedType) {
        byte[] bytes;
        bytes = null;
        Hashtable map = new Hashtable();
        List list = new ArrayList();

        // Glyph names are gathered in ascending code order for every used code in the trimmed
        // range; a failed lookup still adds null to the list.
        int cc = firstChar;
        while (cc <= lastChar) {
            if (charCodesUsed[cc] != 0) {

                String charName = null;
                try {
                    charName = reader.getGlyphNameForCharcode(cc);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XFEException e) {
                    e.printStackTrace();
                }
                list.add(charName);
            }
            ++cc;
        }

        // One more decoded name is appended after the used glyphs before the list is handed to the
        // reader.
        list.add(T1PFBReader.decodeString(""));
        try {
            bytes = reader.getStreamforEmbedding(true, list);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XFEException e) {
            e.printStackTrace();
        }

        // An embed type of 0, or a reader failure that left bytes null, yields no stream. Length
        // is the full byte count, while Length1 to Length3 come from the reader's last embedding
        // call.
        if (embedType != 0 && bytes != null) {
            HashMap elem = new HashMap();
            elem.put(new PdfName("Length2"),
                    new PdfLong(reader.getEmbedStreamLength2()));
            elem.put(new PdfName("Length3"),
                    new PdfLong(reader.getEmbedStreamLength3()));
            elem.put(new PdfName("Length"),
                    new PdfLong(bytes.length));
            elem.put(new PdfName("Length1"),
                    new PdfLong(reader.getEmbedStreamLength1()));

            // The slice covers the whole array starting at position 0.
            ByteBuffer dst = ((ByteBuffer) ByteBuffer.wrap(bytes).limit(bytes.length)).slice();
            return new PdfStream(new PdfDict(elem), dst);
        }

        return null;
    }

    /**
     * getData edits the map of the returned dictionary, and the stored descriptor is only ever
     * handed out through clone.
     */
    public PdfDict getFontDescriptor() {
        return (PdfDict) fontDescriptor.clone();
    }

    public int getUnderlineThickness() {
        return 50;
    }

    /**
     * Sums the per-character widths, each already scaled by size and converted to unit mu.
     */
    public double getWidth(String s, int mu) {
        double width = 0.0D;
        int index = 0;
        for (int len = s.length(); index < len; index++) {
            width += getWidth(s.charAt(index), mu);
        }

        return width;
    }

    /**
     * Codes above 255 get a fixed width of 800. Lower codes are looked up in the reader's table by
     * a Short key and parsed through their string form.
     */
    public int getWidth(char ch) {
        HashMap charwidthTable = null;
        if (ch > 255) {
            try {
                charwidthTable = loadCharWidthTable();
            } catch (PdfException e) {
                e.printStackTrace();
            }
            return 800;
        } else {
            return Short.parseShort(reader.getCharWidthTable().get(new Short((short) ch)).toString());
        }
    }

    public int getUnitsPerEm() {
        return reader.getUnitsPerEm();
    }

    public double getHeight() {
        double height = reader.getFontHeight();
        // A reported font height of 0 falls back to the point size alone. Conversion always uses
        // unit 0, not a caller's unit.
        height = height != 0.0D ? height * size : size;
        return PdfMeasurement.convertToMeasurementUnit(0, height);
    }

    public int getLastChar() {
        return lastChar;
    }

    /**
     * Bits 0x10 and 0x20 exclude each other: with 0x20 set, setStyle(0x10) clears 0x20 and leaves
     * 0x10. The mask -7 keeps bits 0x2 and 0x4 from ever being added here.
     */
    public void setStyle(int style) {
        if ((this.style & 0x20) == 32 && (0x10 & style) == 16) {
            this.style &= -33;
        }
        if ((this.style & 0x10) == 16 && (0x20 & style) == 32) {
            this.style &= -17;
        }
        this.style |= style & -7;
    }

    public double getWidth(char ch, int mu) {
        // Glyph widths are in thousandths of an em, so a width of 500 at size 12 gives 6.0 before
        // conversion.
        return PdfMeasurement.convertToMeasurementUnit(mu, getWidth(ch) * 0.001F * size);
    }

    public int getWidth(String s) {
        int width = 0;
        int index = 0;
        for (int len = s.length(); index < len; index++) {
            width += getWidth(s.charAt(index));
        }

        return width;
    }

    public int getUnderlinePosition() {
        return 100;
    }

    public void getData(HashMap h) throws IOException, PdfException {

        // Trimming must run first, because FirstChar, LastChar and Widths below all read the range
        // it sets.
        trimCharRange();
        PdfDict fd = getFontDescriptor();
        fd.getMap().put(new PdfName("FontName"),
                new PdfName(getBaseFontName()));
        h.put(new PdfName("Subtype"), new PdfName("Type1"));
        h.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
        h.put(new PdfName("FirstChar"), new PdfInteger(getFirstChar()));
        h.put(new PdfName("LastChar"), new PdfInteger(getLastChar()));
        // Encoding is always written as WinAnsiEncoding, matching getWidth's single-byte range of
        // codes 0 to 255.
        h.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));
        h.put(new PdfName("FontDescriptor"), fd);
        h.put(new PdfName("Widths"), new PdfArray(getWidths()));

        PdfStream stream = createEmbedStream(getEmbedType());

        if (stream != null) {
            h.put(new PdfName("Rubicon_Embedded"), stream);
        }
    }

    public String getBaseFontName() {
        String temp = name;
        // Only style values 2, 4 and 6 append a decoded suffix; every other value keeps the plain
        // name.
        switch (style) {
            case 2:
                temp = (new StringBuilder(temp)).append(T1PFBReader.decodeString("")).toString();
                break;

            case 4:
                temp = (new StringBuilder(temp)).append(CacheFactory.G("")).toString();
                break;

            case 6:
                temp = (new StringBuilder(temp)).append(CacheFactory.G("")).toString();
                break;

            case 0:
            case 1:
            case 3:
            case 5:
            default:
                break;
        }
        // A non-null prefix is prepended; after clearSubsetPrefix it is empty, so the name is
        // unchanged.
        return subsetPrefix != null ? (new StringBuilder(subsetPrefix)).append(temp).toString() : temp;
    }

    public int getFirstChar() {
        return firstChar;
    }

    /**
     * Builds the descriptor from the fields the constructor has just set; StemH and StemV are
     * fixed at 78, and the italic angle is rounded to an integer.
     */
    private void buildFontDescriptor() {
        HashMap temp = new HashMap();
        temp.put(new PdfName("Type"), new PdfName("FontDescriptor"));
        temp.put(flagsKey, new PdfInteger(flags));
        temp.put(fontBBoxKey, fontBBox);
        temp.put(ascentKey, new PdfInteger(ascent));
        temp.put(descentKey, new PdfInteger(descent));
        temp.put(capHeightKey, new PdfInteger(capHeight));
        temp.put(avgWidthKey, new PdfInteger(avgWidth));
        temp.put(maxWidthKey, new PdfInteger(maxWidth));
        temp.put(stemHKey, new PdfInteger(78));
        temp.put(stemVKey, new PdfInteger(78));
        temp.put(italicAngleKey, new PdfInteger(Math.round(italicangle)));
        fontDescriptor = new PdfDict(temp);
    }

    PdfType1PFBFont(String fontName, int fontSize, int encodingType, byte embedType)
            throws IOException, PdfException, XFEException {
        super(fontName, fontSize, encodingType, embedType);
        // The reader is opened at offset 0 of the named file and kept for the object's lifetime.
        reader = T1PFBReader.fileReader(fontName, 0L);

        type = 1;
        style = reader.getFontStyle();
        name = reader.getFontBaseName();
        ascent = reader.getFontAscent();
        // AvgWidth, CapHeight, Flags and MaxWidth are fixed constants, while ascent, descent,
        // bounding box and italic angle come from the reader.
        avgWidth = 229;
        capHeight = 699;
        descent = reader.getFontDescent();
        flags = 32;
        fontBBox = new PdfArray(reader.getFontBBox());
        italicangle = reader.getItalicAngle();
        maxWidth = 1093;
        // This call must follow the metric assignments above, since it copies them into the
        // descriptor.
        buildFontDescriptor();
        if (embedType == 2) {
            clearSubsetPrefix();
        }
    }

    private static final PdfName flagsKey = new PdfName("Flags");
    private static final PdfName italicAngleKey = new PdfName("ItalicAngle");
    private static final PdfName avgWidthKey = new PdfName("AvgWidth");
    private static final PdfName capHeightKey = new PdfName("CapHeight");
    private static final PdfName fontBBoxKey = new PdfName("FontBBox");
    T1PFBReader reader;
    private static final PdfName stemVKey;
    private static final PdfName ascentKey = new PdfName("Ascent");
    private static final PdfName stemHKey;
    private static final String listSeparator = ",";
    private static final PdfName maxWidthKey;
    private static final PdfName descentKey = new PdfName("Descent");
    private static final String italicSuffix = "Italic";
    private static final String boldSuffix = "Bold";

    static {
        // These three keys get their values in this static block rather than where they are
        // declared.
        stemHKey = new PdfName("StemH");
        stemVKey = new PdfName("StemV");
        maxWidthKey = new PdfName("MaxWidth");
    }
}
