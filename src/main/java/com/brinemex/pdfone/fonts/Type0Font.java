/*
 * Builds the PDF objects for a Type0 composite font over a TrueType font. updateGlyphList(String)
 * turns text into hex glyph codes and records each glyph's {glyph code, width, Unicode value} in
 * glyphMetrics. getData then assembles the font dictionary. It first merges extra glyphs from a
 * stored ToUnicode CMap and widths dictionary, then builds the descendant dictionary, and only
 * after that builds the ToUnicode stream. The order matters because getDescendantDict refreshes
 * sortedMetrics, and both prepareWidths and getToUnicodeCMAP read that field. CMap text is parsed
 * line by line into a source-code map, and referenced CMaps are loaded from classpath resources
 * into the same map.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfByteOutputStream;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.PdfString;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

final class Type0Font extends TrueTypeFont {

    /**
     * Glyph table keyed by a PdfInteger glyph code; each value is int[3] {glyph code, width,
     * Unicode value}. Entries are only added, never replaced, so the first metrics recorded for a
     * glyph are kept.
     */
    private Hashtable glyphMetrics;
    /**
     * Snapshot of glyphMetrics values sorted ascending by glyph code. buildFontDescriptor rebuilds
     * it, and it stays null until that has run once.
     */
    private Object[] sortedMetrics;
    /**
     * Kept together with widthsDict; getData only merges glyphs from them when both are non-null.
     */
    private PdfStream toUnicodeStream;
    /**
     * Lazily cached PdfDocument class; its class loader is the one used to find CMap resources.
     */
    static Class documentClass;
    private PdfDict widthsDict;


    /**
     * Resolves a referenced CMap name to a classpath resource path (decrypted prefix plus name)
     * and parses it into the caller's map, so its entries merge with those already read. A missing
     * resource raises a PdfException naming the file. PdfExceptions from parsing are rethrown as
     * they are; any other failure becomes a generic PdfException without its cause.
     */
    private void loadCMapResource(String unicodeCmapFile, HashMap unicodeToCode)
            throws PdfException {
        InputStream cMapStream = null;
        try {
            String toUnicodeCMapFile = PdfByteOutputStream.decrypt("") +
                    unicodeCmapFile;
            // The first call loads the class and stores it; later calls reuse the cached Class.
            ClassLoader loader = ((documentClass == null)
                    ? (documentClass = loadClass("com.brinemex.pdfone.PdfDocument"))
                    : documentClass).getClassLoader();
            cMapStream = loader.getResourceAsStream(toUnicodeCMapFile);
            if (cMapStream == null)
                throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")) +
                    PdfByteOutputStream.decrypt("") + unicodeCmapFile);
            parseCMapStream(cMapStream, unicodeToCode);
        } catch (PdfException pdfe) {
            throw pdfe;
        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
        } finally {
            // The stream is closed whether parsing succeeded or not; a failure while closing is
            // swallowed so it cannot hide the original outcome.
            if (cMapStream != null)
                try {
                    cMapStream.close();
                } catch (IOException e) {
                    //ignore error
                }
        }
    }

    /**
     * Parses a two-token "source destination" mapping. A token starting with the decrypted
     * delimiter has its first and last characters stripped and is read as hex; any other token is
     * read as decimal. A hex destination longer than four digits becomes an int[] of 4-digit
     * chunks; for example, body 00410042 under source 0x20 stores 0x20 -> {0x41, 0x42}. Shorter
     * destinations are stored as an Integer. A missing token or a bad number surfaces as a generic
     * PdfException.
     */
    private void parseCodeMapping(String line, HashMap unicodeToCode)
            throws PdfException {
        try {
            StringTokenizer strtok = new StringTokenizer(line);
            int code = 0;
            if ((line = strtok.nextToken()).startsWith(PdfByteOutputStream.decrypt(""))) {
                line = line.substring(1, line.length() - 1);
                code = Integer.parseInt(line, 16);
            } else
                code = Integer.parseInt(line);
            if ((line = strtok.nextToken()).startsWith(PdfByteOutputStream.decrypt(""))) {
                line = line.substring(1, line.length() - 1);
                if (line.length() > 4) {
                    ArrayList chunks = splitHexChunks(line);
                    int[] cidCodes = new int[chunks.size()];
                    int j = 0;
                    for (int i = 0; i < chunks.size(); i++, j++) {
                        String chunk = (String)chunks.get(j);
                        cidCodes[j] = Integer.parseInt(chunk, 16);
                    }
                    unicodeToCode.put(new Integer(code), (Object)cidCodes);
                } else {
                    int cidCode = Integer.parseInt(line, 16);
                    unicodeToCode.put(new Integer(code), (Object)new Integer(cidCode));
                }
            } else {
                int cidCode = Integer.parseInt(line);
                unicodeToCode.put(new Integer(code), (Object)new Integer(cidCode));
            }
        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
        }
    }

    /**
     * Cuts a hex string into 4-character pieces and returns them in order. The input must hold at
     * least four characters, or the first substring throws; both callers only pass strings longer
     * than four. For a 10-character input, the loop takes characters 0–4 and 4–8, then stops
     * because endInx reaches 12, and the last 2 characters become a third piece.
     */
    private static ArrayList splitHexChunks(String arg0) {
        ArrayList tokensList = new ArrayList();
        String remaining = "";
        int startInx = 0;
        int endInx = 4;
        String chunk = null;
        do {
            chunk = arg0.substring(startInx, endInx);
            startInx += 4;
            tokensList.add((Object)chunk);
            endInx += 4;
        } while (startInx < arg0.length() && endInx <= arg0.length());
        // A leftover shorter than four characters gets the decrypted pad string appended once per
        // missing character before it is added as the last piece.
        if (startInx < arg0.length()) {
            remaining = arg0.substring(startInx);
            if (remaining.length() < 4) {
                int noOfTrailingZeros = 4 - remaining.length();
                for (int i = 0; i < noOfTrailingZeros; i++)
                    remaining = new StringBuffer().insert(0,
                        remaining).append(
                            PdfByteOutputStream.decrypt("")).toString();
            }
            tokensList.add((Object)remaining);
        }
        return tokensList;
    }

    /**
     * Builds the CIDFont widths array from sortedMetrics, so it depends on that field being sorted
     * ascending. Runs of consecutive codes become "start [w1 w2 ...]"; glyphs of width 1000 are
     * left out, and leaving one out also breaks the run. Example: codes 3(500), 4(600), 7(1000),
     * 8(250) give 3 [500 600] 8 [250]. Code 7 is skipped and lastCode stays 4, so code 8 opens a
     * new run. Null entries are skipped.
     */
    public ArrayList prepareWidths() {
        ArrayList descendantFontWidths = new ArrayList();
        int lastCode = -1;
        ArrayList widthsList = new ArrayList();
        int[] widths = null;
        for (int i = 0; i < sortedMetrics.length; i++) {
            if (!PdfNull.isNull(sortedMetrics[i])) {
                widths = (int[])sortedMetrics[i];
                if (widths[1] != 1000) {
                    int glyphWidth = widths[1];
                    int code = widths[0];
                    // A code directly after the previous kept code extends the open run. The size
                    // check keeps the first kept entry from joining a run that does not exist yet.
                    if (code == lastCode + 1 && widthsList.size() != 0)
                        widthsList.add(new PdfInteger(glyphWidth));
                    else {
                        // Before a new start code is written, the run collected so far is flushed
                        // as its own array, so every start code is followed by exactly one width
                        // array.
                        if (widthsList.size() != 0) {
                            PdfArray widthsOfCodes = new PdfArray(widthsList);
                            descendantFontWidths.add(widthsOfCodes);
                            widthsList = new ArrayList();
                        }
                        descendantFontWidths.add(new PdfInteger(code));
                        widthsList.add(new PdfInteger(glyphWidth));
                    }
                    lastCode = code;
                }
            }
        }
        // The last run is never closed inside the loop, so it is flushed here.
        if (widthsList.size() != 0) {
            PdfArray widthsOfCodes = new PdfArray(widthsList);
            descendantFontWidths.add(widthsOfCodes);
        }
        return descendantFontWidths;
    }

    /**
     * Reads CMap text line by line with the platform default charset and fills unicodeToCode. A
     * null stream leaves the map unchanged. A line that passes the three marker checks and has
     * exactly three tokens names another CMap; its last token is loaded recursively. A line
     * holding one of the block markers starts with a count, and that many following lines are
     * parsed as three-token ranges or two-token single mappings. Any failure, including one inside
     * a nested CMap, clears the whole map and throws a generic PdfException, so a caller never
     * sees a half-filled map.
     */
    private void parseCMapStream(InputStream fis, HashMap unicodeToCode)
            throws PdfException {
        if (fis == null)
            return;
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        try {
            String line = reader.readLine();
            while (line != null) {
                if (line.startsWith(PdfByteOutputStream.decrypt(""))) {
                    if (line.indexOf(PdfByteOutputStream.decrypt("")) != -1 &&
                            line.indexOf(PdfByteOutputStream.decrypt("")) != -1) {
                        StringTokenizer strToken = new StringTokenizer(line);
                        if (strToken.countTokens() == 3) {
                            strToken.nextToken();
                            strToken.nextToken();
                            line = strToken.nextToken();
                            if (line.startsWith(PdfByteOutputStream.decrypt("")))
                                line = line.substring(1, line.length() - 1);
                            loadCMapResource(line, unicodeToCode);
                        }
                    }
                } else if (line.indexOf(PdfByteOutputStream.decrypt("")) != -1 ||
                        line.indexOf(PdfByteOutputStream.decrypt("")) != -1 ||
                        line.indexOf(PdfByteOutputStream.decrypt("")) != -1) {
                    StringTokenizer strToken = new StringTokenizer(line);
                    // The block count is the first token; a non-numeric count fails the whole
                    // parse.
                    int noOfBfRangeTokens = Integer.parseInt(strToken.nextToken());
                    line = null;
                    for (int i = 0; i < noOfBfRangeTokens; i++) {
                        line = reader.readLine();
                        // Running out of lines before the declared count of entries is read is
                        // treated as malformed input.
                        if (line == null)
                            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
                        else if (!line.startsWith(PdfByteOutputStream.decrypt("")))
                            parseCidRange(wrapAngleBrackets(line, 3), unicodeToCode);
                        else
                            ++noOfBfRangeTokens;
                    }
                } else if (line.indexOf(PdfByteOutputStream.decrypt("")) != -1 ||
                        line.indexOf(PdfByteOutputStream.decrypt("")) != -1 ||
                        line.indexOf(PdfByteOutputStream.decrypt("")) != -1) {
                    StringTokenizer strToken = new StringTokenizer(line);
                    int noOfBfCharTokens = Integer.parseInt(strToken.nextToken());
                    line = null;
                    for (int i = 0; i < noOfBfCharTokens; i++) {
                        line = reader.readLine();
                        if (line == null)
                            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
                        else if (!line.startsWith(PdfByteOutputStream.decrypt("")))
                            parseCodeMapping(wrapAngleBrackets(line, 2), unicodeToCode);
                        else
                            ++noOfBfCharTokens;
                    }
                } else if (line.indexOf(PdfByteOutputStream.decrypt("")) != -1) {
                    // nothing to parse on this line
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            unicodeToCode.clear();
            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
        }
    }

    /**
     * Only stores the stream and widths dictionary; they are parsed later, inside getData.
     */
    public synchronized void updateGlyphList(PdfStream toUniCodeStm,
            PdfDict toUniCodeWidthDict) {
        toUnicodeStream = toUniCodeStm;
        widthsDict = toUniCodeWidthDict;
    }

    public void dispose()
            throws IOException {
        super.dispose();
    }

    /**
     * Every constructor forwards its arguments to TrueTypeFont, sets type to 4 and starts with an
     * empty glyph table. getDescendantDict and getData depend on that table being non-null.
     */
    Type0Font(String fontPathOrName, int style, int isStandardFont,
            byte embedType, long description)
            throws IOException, PdfException {
        super(fontPathOrName, style, isStandardFont, embedType, description);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    Type0Font(String args0, int arg1, int arg2, byte arg3)
            throws IOException, PdfException {
        super(args0, arg1, arg2, arg3);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    Type0Font(String arg0, int arg1, int arg2, long arg3)
            throws IOException, PdfException {
        super(arg0, arg1, arg2, arg3);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    Type0Font(String args0, int arg1, int arg2, int arg3, long arg4)
            throws IOException, PdfException {
        super(args0, arg1, arg2, arg3, arg4);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    Type0Font(String args0, int style, int arg2)
            throws IOException, PdfException {
        super(args0, style, arg2);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    Type0Font(String args0, int style, int arg2, int arg3, byte embedType,
            long description)
            throws IOException, PdfException {
        super(args0, style, arg2, arg3, embedType, description);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    Type0Font(String args0, int arg1, int arg2, int arg3)
            throws IOException, PdfException {
        super(args0, arg1, arg2, arg3);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    /**
     * A zero flag means nothing is embedded, and getData then attaches the descriptor without a
     * font file. Otherwise the reader builds the stream from glyphMetrics, so it covers only the
     * glyphs recorded up to this call.
     */
    public PdfStream createStream(byte flags)
            throws IOException, PdfException {
        return ((flags == 0)
                ? null
                : reader.createStream(flags, glyphMetrics));
    }

    /**
     * OR-ing 0x10000 forces a fifth hex digit, and dropping it leaves exactly four digits with
     * leading zeros for any code from 0 to 0xFFFF. For example, 0x41 gives "10041", which becomes
     * "0041".
     */
    private String toHexPadded(int i) {
        String glyphStr = Integer.toHexString(0x10000 | i).substring(1);
        switch (glyphStr.length()) {
            case 1: {
                glyphStr = new StringBuffer().insert(0,
                    PdfByteOutputStream.decrypt("")).append(
                        glyphStr).toString();
                break;
            }
            case 2: {
                glyphStr = new StringBuffer().insert(0,
                    PdfByteOutputStream.decrypt("")).append(
                        glyphStr).toString();
                break;
            }
            case 3: {
                glyphStr = new StringBuffer().insert(0,
                    PdfByteOutputStream.decrypt("")).append(
                        glyphStr).toString();
                break;
            }
        }
        return glyphStr;
    }

    /**
     * Converts text to a hex glyph string, one 4-digit group per char that has metrics; chars
     * without metrics are dropped silently. Each char is looked up on its own, so a surrogate pair
     * is handled as two separate code units. Example: "AB" mapped to glyphs 36 and 37 returns the
     * bytes of "00240025". Each new glyph's {code, width, Unicode value} is recorded for the
     * widths array, the embedded font and the ToUnicode CMap.
     */
    public synchronized byte[] updateGlyphList(String text)
            throws IOException, PdfException {
        byte[] result = null;
        int[] metrics = null;
        int unicode = 0;
        int glyphCode = 0;
        int startIndex = 0;
        char[] glyphIndices = new char[text.length()];
        StringBuffer glyphStrBuf = new StringBuffer();
        try {
            for (int i = 0; i < text.length(); i++) {
                unicode = text.charAt(i);
                metrics = reader.getMacOrWinCharMetrics(unicode);
                if (!PdfNull.isNull(metrics)) {
                    glyphCode = metrics[0];
                    PdfInteger glyphIndex = new PdfInteger(glyphCode);
                    // Only the first char seen for a glyph sets its metrics, so a glyph shared by
                    // two chars maps back to the first of them in the ToUnicode CMap.
                    if (!glyphMetrics.containsKey(glyphIndex))
                        glyphMetrics.put(glyphIndex, new int[] {
                            glyphCode, metrics[1], unicode
                        });
                    glyphIndices[startIndex++] = (char)glyphCode;
                    glyphStrBuf.append(toHexPadded(glyphCode));
                }
            }
            String glyphIndicesStr = glyphStrBuf.toString();
            // The hex string is plain ASCII, so its UTF-8 bytes are one byte per digit.
            result = glyphIndicesStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
        }
        return result;
    }

    /**
     * Formats a code as hex between a decrypted pad prefix and a decrypted suffix. The prefix uses
     * the first (5 minus hex digit count) characters of the pad string, capped at its length; for
     * example, 0x41 gives "41", so 3 pad characters are taken.
     */
    private static String toHexCode(int code) {
        String hexCode = Integer.toHexString(code);
        int noOfLeadingZeros = 5 - hexCode.length();
        String zeros = PdfByteOutputStream.decrypt("").substring(0, Math.min(noOfLeadingZeros, PdfByteOutputStream.decrypt("").length()));
        zeros = new StringBuffer().insert(0, zeros).append(hexCode).append(
            PdfByteOutputStream.decrypt("")).toString();
        return zeros;
    }

    /**
     * Builds the ToUnicode CMap from sortedMetrics and returns null when no glyph was recorded, in
     * which case getData leaves ToUnicode out. The header holds the lowest and highest glyph
     * codes, which are the first and last entries because the array is sorted.
     */
    public synchronized PdfStream getToUnicodeCMAP() {
        if (sortedMetrics.length == 0)
            return null;
        StringBuffer toUniCodeBuf = new StringBuffer(new StringBuffer().insert(0,
            PdfByteOutputStream.decrypt("")).append(
                toHexCode(((int[])sortedMetrics[0])[0])).append(
                    toHexCode(((int[])sortedMetrics[sortedMetrics.length -
                    1])[0])).append(PdfByteOutputStream.decrypt("")).append(
                        PdfByteOutputStream.decrypt("")).toString());
        int currentLength = 0;
        // Entries are written in blocks of at most 100, each led by its own count. For 250 glyphs
        // the counts are 100, 100 and 50, from min(100, 250), min(100, 150) and min(100, 50). A
        // separator goes before every block except the first.
        for (int i = 0; i < sortedMetrics.length; i++) {
            if (currentLength == 0) {
                if (i != 0)
                    toUniCodeBuf.append(PdfByteOutputStream.decrypt(""));
                currentLength = Math.min(100, sortedMetrics.length - i);
                toUniCodeBuf.append(currentLength).append(
                        PdfByteOutputStream.decrypt(""));
            }
            --currentLength;
            int[] metrics = (int[])sortedMetrics[i];
            String glyphStr = toHexCode(metrics[0]);
            // Each glyph is written as a one-code range, with its code as both start and end,
            // followed by the stored Unicode value at index 2.
            toUniCodeBuf.append(glyphStr).append(glyphStr).append(
                    toHexCode(metrics[2])).append(
                        PdfByteOutputStream.decrypt(""));
        }

        toUniCodeBuf.append(PdfByteOutputStream.decrypt(""));
        // The text is encoded with the platform default charset and wrapped in a stream with an
        // empty dictionary.
        byte[] toUnicodeBytes = toUniCodeBuf.toString().getBytes();
        ByteBuffer tuCMapBuf = ByteBuffer.wrap(toUnicodeBytes);
        PdfStream tuCMapStrm = new PdfStream(new PdfDict(new HashMap()),
                tuCMapBuf);
        return tuCMapStrm;
    }

    /**
     * Fills the Type0 font dictionary: subtype, base font and encoding, then descendant font and
     * descriptor, then the ToUnicode stream. The ToUnicode stream comes last because
     * getDescendantDict refreshes sortedMetrics, which getToUnicodeCMAP reads.
     */
    public void getData(HashMap attrMap)
            throws IOException, PdfException {
        attrMap.put(new PdfName("Subtype"),
                new PdfName("Type0"));
        attrMap.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
        attrMap.put(new PdfName("Encoding"),
                new PdfName(PdfByteOutputStream.decrypt("")));
        // Glyphs listed in a stored widths dictionary but never met in text are added here, so
        // they appear in the widths array and the ToUnicode CMap too.
        if (toUnicodeStream != null && widthsDict != null) {
            HashMap widthsMap = widthsDict.getMap();
            HashMap unicodeToCode = new HashMap();
            parseCMapBuffer(unicodeToCode, toUnicodeStream.getBuffer());
            PdfArray widthsArray = (PdfArray)widthsMap.get(new PdfName(""));
            if (widthsArray != null)
                for (int j = 0; j < widthsArray.getList().size(); j++) {
                    PdfInteger startCode = (PdfInteger)widthsArray.getList().get(j++);
                    int startCid = startCode.getInt();
                    PdfArray widthList = (PdfArray)widthsArray.getList().get(j);
                    int[] widths = new int[widthList.getList().size()];
                    for (int k = 0; k < widths.length; k++) {
                        PdfInteger widthEle = (PdfInteger)widthList.getList().get(k);
                        int width = widthEle.getInt();
                        widths[k] = width;
                        PdfInteger glyphIndex = new PdfInteger(startCid);
                        int[] metrics = (int[])glyphMetrics.get((Object)glyphIndex);
                        Object codePointCode = unicodeToCode.get(new Integer(startCid));
                        // Only glyphs not yet in the table and mapped by the CMap are added;
                        // existing metrics win. Example: entry 10 [500 600] with the CMap mapping
                        // 10 -> 0x41 and 11 -> {0x66, 0x69} adds {10, 500, 0x41} and {11, 600,
                        // 0x66}. For a multi-code mapping, only the first value is kept.
                        if (metrics == null && codePointCode != null) {
                            int codePoint = codePointCode instanceof int[] ? ((int[])codePointCode)[0] : ((Integer)codePointCode).intValue();
                            glyphMetrics.put((Object)glyphIndex, new int[] {
                                startCid, widths[k], codePoint
                            });
                        }
                        ++startCid;
                    }
                }
        }
        // Building the descendant dictionary also re-sorts glyphMetrics, which picks up the glyphs
        // merged above.
        PdfDict descendantDict = getDescendantDict();
        if (descendantDict != null) {
            attrMap.put(new PdfName("DescendantFonts"), descendantDict);
            PdfStream fileStream = createStream(getEmbedType());
            if (fileStream != null) {
                PdfDict descDict = getFontDescriptor();
                // The descriptor's FontName is set to the base font name whether or not a font
                // file is embedded.
                descDict.getMap().put(new PdfName("FontName"),
                    new PdfName(getBaseFontName()));
                descendantDict.getMap().put(new PdfName("Rubicon_Embedded"),
                        (Object)fileStream);
                descendantDict.getMap().put(new PdfName("FontDescriptor"),
                        (Object)descDict);
            } else {
                PdfDict descDict = getFontDescriptor();
                descDict.getMap().put(new PdfName("FontName"),
                    new PdfName(getBaseFontName()));
                descendantDict.getMap().put(new PdfName("FontDescriptor"),
                        (Object)descDict);
            }
        }
        // sortedMetrics is current here because getDescendantDict has just run.
        PdfStream uniCMapStrm = getToUnicodeCMAP();
        if (uniCMapStrm != null)
            attrMap.put(new PdfName("ToUnicode"), (Object)uniCMapStrm);
    }

    /**
     * Parses a three-part range of start code, end code and destination. A single destination is
     * given to the start code and then increased by one for each code up to the end. Example: 0x20
     * 0x22 dest 3 maps 0x20->3, 0x21->4 and 0x22->5. If the end is below the start, the loop runs
     * zero times and nothing is mapped.
     */
    private void parseCidRange(String cidRange, HashMap unicodeToCode)
            throws PdfException {
        try {
            StringTokenizer strtok = new StringTokenizer(cidRange);
            String line = null;
            ArrayList codesList = null;
            String cid = null;
            int startUnicode = 0;
            int startCode = 0;
            line = strtok.nextToken();
            if (line.startsWith(PdfByteOutputStream.decrypt(""))) {
                line = line.substring(1, line.length() - 1);
                startUnicode = Integer.parseInt(line, 16);
            } else
                startUnicode = Integer.parseInt(line);
            line = strtok.nextToken();
            if (line.startsWith(PdfByteOutputStream.decrypt(""))) {
                line = line.substring(1, line.length() - 1);
                startCode = Integer.parseInt(line, 16);
            } else
                startCode = Integer.parseInt(line);
            line = strtok.nextToken();
            // When the third token opens a list, each following token up to the closing one is one
            // destination for consecutive source codes. Hex destinations longer than four digits
            // become int[] chunks, as in parseCodeMapping. If the list is never closed, nextToken
            // throws and the parse fails.
            if (line.startsWith("")) {
                codesList = new ArrayList();
                line = strtok.nextToken();
                while (!line.startsWith("")) {
                    if (line.startsWith(PdfByteOutputStream.decrypt(""))) {
                        line = line.substring(1, line.length() - 1);
                        if (line.length() > 4) {
                            ArrayList chunks = splitHexChunks(line);
                            int[] cidCodes = new int[chunks.size()];
                            int j = 0;
                            for (int i = 0; i < chunks.size(); i++, j++) {
                                String chunk = (String)chunks.get(j);
                                cidCodes[j] = Integer.parseInt(chunk, 16);
                            }
                            codesList.add((Object)cidCodes);
                        } else {
                            int cidCode = Integer.parseInt(line, 16);
                            codesList.add((Object)new Integer(cidCode));
                        }
                    } else {
                        int cidCode = Integer.parseInt(line);
                        codesList.add((Object)new Integer(cidCode));
                    }
                    line = strtok.nextToken();
                }
            } else
                cid = line;
            if (codesList == null)
                if (cid.startsWith(PdfByteOutputStream.decrypt(""))) {
                    cid = cid.substring(1, cid.length() - 1);
                    int cidCode = Integer.parseInt(cid, 16);
                    if (startUnicode == startCode)
                        unicodeToCode.put(new Integer(startUnicode),
                            new Integer(cidCode));
                    else {
                        for (int i = 0; i <= startCode - startUnicode; i++) {
                            unicodeToCode.put(new Integer(
                                    startUnicode + i),
                                new Integer(cidCode + i));
                        }
                    }
                } else {
                    if (startUnicode == startCode) {
                        int cidCode = Integer.parseInt(cid);
                        unicodeToCode.put(new Integer(startUnicode),
                            new Integer(cidCode));
                    } else {
                        int cidCode = Integer.parseInt(cid);
                        for (int i = 0; i <= startCode - startUnicode; i++) {
                            unicodeToCode.put(new Integer(
                                    startUnicode + i),
                                new Integer(cidCode + i));
                        }
                    }
                }
            else
                for (int j = 0; j < codesList.size(); j++) {
                    Object obj = codesList.get(j);
                    int currentUnicode = startUnicode + j;
                    unicodeToCode.put(new Integer(currentUnicode), obj);
                }
        } catch (Exception pdfe) {
            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.decrypt("")));
        }
    }

    /**
     * Lines that already hold the expected number of tokens are returned unchanged. Otherwise the
     * decrypted separator string is inserted before each '<' that is not the first character, then
     * after each '>' that is not the last. For example, for "<01><02>" the first pass splits
     * before the '<' at index 4.
     */
    private static String wrapAngleBrackets(String line, int tokensCount) {
        if (new StringTokenizer(line).countTokens() != tokensCount) {
            StringBuffer strbuf = new StringBuffer();
            int startInx = 0;
            int endInx = 0;
            endInx = line.indexOf('<');
            while (endInx != -1) {
                // A '<' at index 0 adds nothing, and startInx stays 0, so the first token is
                // copied whole later.
                if (endInx != 0) {
                    String subStr = line.substring(startInx, endInx);
                    strbuf.append(subStr);
                    strbuf.append(PdfByteOutputStream.decrypt(""));
                    startInx = endInx;
                }
                endInx = line.indexOf('<', endInx + 1);
            }
            strbuf.append(line.substring(startInx));
            line = strbuf.toString();
            // delete clamps its end to the current length, so passing the capacity simply empties
            // the buffer before the second pass.
            strbuf.delete(0, strbuf.capacity());
            startInx = 0;
            endInx = line.indexOf('>');
            while (endInx != -1) {
                // A '>' at the very end gets no separator; the rest of the line is copied and the
                // loop stops.
                if (endInx == line.length() - 1) {
                    strbuf.append(line.substring(startInx));
                    startInx = endInx + 1;
                    break;
                }
                String subStr = line.substring(startInx, endInx + 1);
                strbuf.append(subStr);
                strbuf.append(PdfByteOutputStream.decrypt(""));
                startInx = endInx + 1;
                endInx = line.indexOf('>', endInx + 1);
            }

            if (startInx < line.length())
                strbuf.append(line.substring(startInx));
            line = strbuf.toString();
        }
        return line;
    }

    /**
     * Turns a stream buffer into bytes for parseCMapStream. A writable buffer with an accessible
     * array is read directly. Otherwise absolute get copies every byte up to capacity without
     * moving the buffer's position. Both paths read the whole storage, not just the range between
     * position and limit.
     */
    private void parseCMapBuffer(HashMap unicodeToCode, ByteBuffer cmapBuf)
            throws PdfException {
        byte[] bytes = null;
        ByteArrayInputStream bais = null;
        if (cmapBuf.hasArray() && !cmapBuf.isReadOnly())
            bytes = cmapBuf.array();
        else {
            bytes = new byte[cmapBuf.capacity()];
            int i = 0;
            while (i < cmapBuf.capacity()) {
                bytes[i] = cmapBuf.get(i);
                i++;
            }
        }
        bais = new ByteArrayInputStream(bytes);
        parseCMapStream(bais, unicodeToCode);
    }

    /**
     * Builds the CIDFontType2 descendant dictionary. It first refreshes sortedMetrics, which
     * prepareWidths reads here and getToUnicodeCMAP reads later. The value 1000 stored below is
     * the same width prepareWidths leaves out. The widths array is added only when at least one
     * glyph has another width.
     */
    public synchronized PdfDict getDescendantDict() {
        buildFontDescriptor();
        HashMap descDict = new HashMap();
        descDict.put(new PdfName("Type"), new PdfName("Font"));
        descDict.put(new PdfName("Subtype"),
                new PdfName("CIDFontType2"));
        descDict.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
        descDict.put(new PdfName(""),
                new PdfName(PdfByteOutputStream.decrypt("")));
        HashMap cidSystemInfo = new HashMap();
        cidSystemInfo.put(new PdfName(PdfByteOutputStream.decrypt("")),
            PdfInteger.DUMMY);
        cidSystemInfo.put(
            new PdfName(PdfByteOutputStream.decrypt("")),
            new PdfString(
                PdfByteOutputStream.decrypt("")));
        cidSystemInfo.put(
            new PdfName(
                PdfByteOutputStream.decrypt("")),
            new PdfString(PdfByteOutputStream.decrypt("")));
        descDict.put(new PdfName("CIDSystemInfo"), new PdfDict(cidSystemInfo));
        descDict.put(new PdfName(""),
                new PdfInteger(1000));
        ArrayList widths = prepareWidths();
        if (widths.size() != 0)
            descDict.put(new PdfName(""), new PdfArray(widths));
        return new PdfDict(descDict);
    }

    Type0Font(String args0, int args1, int arg2, int arg3, byte args4)
            throws IOException, PdfException {
        super(args0, args1, arg2, arg3, args4);
        type = 4;
        glyphMetrics = new Hashtable();
    }

    /**
     * Snapshots the current glyph table and sorts it ascending by glyph code. Entries added
     * afterwards only appear once this runs again.
     */
    private void buildFontDescriptor() {
        this.sortedMetrics = glyphMetrics.values().toArray();
        Arrays.sort(sortedMetrics, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                int cid1 = ((int[])obj1)[0];
                int cid2 = ((int[])obj2)[0];
                // Compares instead of subtracting, so codes far apart cannot overflow into the
                // wrong sign.
                return (cid1 < cid2 ? -1 : (cid1 == cid2 ? 0 : 1));
            }
        });
    }

    /**
     * The clone gets its own Hashtable, so glyphs it records later do not show up in the
     * original's table. The int[] values stay shared, but the shown code never changes them after
     * insertion.
     */
    public Object clone() {
        Type0Font font = (Type0Font)super.clone();
        font.glyphMetrics = ((Hashtable)glyphMetrics.clone());
        return font;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * cause, so the lookup can run inline inside an expression.
     */
    static Class loadClass(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
