/*
 * Builds the PDF objects for a Type0 font whose descendant is a CIDFontType0 font, driven by the
 * CID entries collected in cidEntries. updateGlyphList(String) adds entries while text is encoded
 * and returns hex-coded bytes. updateGlyphList(PdfStream, PdfDict) stores a CMap stream and a
 * dictionary, which getData later parses through parseCMapBuffer, parseCMap, parseRangeLine and
 * parseCodeLine to add more entries. getDescendantDict sorts the entries into sortedEntries, which
 * prepareWidths and getToUnicodeCMAP then read, so getToUnicodeCMAP relies on getDescendantDict
 * having run first, as it does inside getData.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfLong;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfPageElement;
import com.brinemex.pdfone.PdfRect;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.PdfString;
import com.brinemex.xtremefontengine.XFEException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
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

/**
 *	The class PdfCIDType0Font represents the CID keyed type 0 font.
 */
public class PdfCIDType0Font extends PdfType1PFBFont {
    /**
     * Keyed by a PdfInteger of the code; each value is an int array whose element 0 is the code,
     * element 1 is written as the width by prepareWidths, and element 2 is written as the Unicode
     * value by getToUnicodeCMAP.
     */
    private Hashtable cidEntries;
    /**
     * A sorted snapshot of the cidEntries values, rebuilt on each getDescendantDict call and null
     * until the first one.
     */
    private Object[] sortedEntries;
    /**
     * Set only by updateGlyphList(PdfStream, PdfDict); getData merges CMap data only when both
     * this field and cmapDict are non-null.
     */
    private PdfStream toUnicodeStream;
    private PdfDict cmapDict;

    PdfCIDType0Font(String encoding, int size, int style, byte embedType) throws IOException, PdfException, XFEException {
	super(encoding, size, style, embedType);
	this.type = 4;
	// Created after super so the table exists before any updateGlyphList call; clone gives each
	// copy its own table.
	cidEntries = new Hashtable();
    }

    /**
     * Parses one range line of the form start, end, value into map. Start and end may be wrapped
     * tokens, whose first and last characters are stripped before parsing as hex, or plain
     * decimals. The value is either a single number or a bracketed list, where list tokens longer
     * than four hex digits become int arrays. Any parse error, including a missing token, is
     * caught below and rethrown as a PdfException, so callers see only that type.
     */
    private void parseRangeLine(String str, HashMap map) throws PdfException {
	try {
	    StringTokenizer tok = new StringTokenizer(str);
	    String tmpStr1 = tok.nextToken();
	    int startIndex;
	    int endIndex;

	    if (tmpStr1.startsWith(PdfPageElement.decode(""))) { //$NON-NLS-1$
	        tmpStr1 = tmpStr1.substring(1, tmpStr1.length()-1);
	        startIndex = Integer.parseInt(tmpStr1, 16);
	    }
	    else {
	        startIndex = Integer.parseInt(tmpStr1);
	    }

	    tmpStr1 = tok.nextToken();
	    if (tmpStr1.startsWith(PdfRect.decodeString(""))) { //$NON-NLS-1$
	        tmpStr1 = tmpStr1.substring(1, tmpStr1.length()-1);
	        endIndex = Integer.parseInt(tmpStr1, 16);
	    }
	    else {
	        endIndex = Integer.parseInt(tmpStr1);
	    }

	    // codes and CIDs are two-byte values
	    if (startIndex < 0 || endIndex < startIndex || endIndex > 0xFFFF) {
	        throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
	    }

	    String valStr = tok.nextToken();
	    int value = 0;
	    ArrayList matrixVals = null;
	    if (valStr.startsWith("")) { //$NON-NLS-1$
	        tmpStr1 = tok.nextToken();
	        matrixVals = new ArrayList();
	        while (!tmpStr1.startsWith("")) //$NON-NLS-1$
	        {
	            if (tmpStr1.startsWith(PdfPageElement.decode(""))) { //$NON-NLS-1$
	                tmpStr1 = tmpStr1.substring(1, tmpStr1.length()-1);
	                // Multi-unit values are split into four-digit groups, so a token "00410042"
	                // becomes the array {0x41, 0x42}.
	                if (tmpStr1.length() > 4) {
	                    ArrayList arry = splitHexChunks(tmpStr1);
	                    int[] vec = new int[arry.size()];

	                    for (int l = 0, m = 0; m < arry.size(); l++, m = l) {
	                        vec[l] = Integer.parseInt((String) arry.get(m), 16);
	                    }

	                    matrixVals.add(vec);
	                }
	                else {
	                    matrixVals.add(new Integer((int) Integer.parseInt(tmpStr1, 16)));
	                }
	            }
	            else {
	                matrixVals.add(new Integer((int) Integer.parseInt(tmpStr1)));
	            }

	            tmpStr1 = tok.nextToken();
	        }
	    }

	    if (matrixVals == null) {
	        if (valStr.startsWith(PdfRect.decodeString(""))) { //$NON-NLS-1$
	            valStr = valStr.substring(1, valStr.length()-1);
	            value = Integer.parseInt(valStr, 16);
	        }
	        else {
	            value = Integer.parseInt(valStr);
	        }

	        // A one-code range stores a single pair; wider ranges count the value up with the
	        // code.
	        if (startIndex == endIndex) {
	            map.put(new Integer(startIndex), new Integer(value));
	        }
	        else {
	            // Example: start 0x20, end 0x22, value 0x41 maps 0x20 to 0x41, 0x21 to 0x42 and
	            // 0x22 to 0x43.
	            int val = value;
	            int index = startIndex;
	            for (int i = startIndex; i<=endIndex; index++, i = index, val++) {
	                map.put(new Integer(index), new Integer(val));
	            }
	        }
	    }
	    else {
	        // In the list form, codes are assigned from startIndex in list order, and the list
	        // length sets how many codes are stored.
	        int index = startIndex;
	        for (int i = 0; i<matrixVals.size(); index++, i++) {
	            map.put(new Integer(index), matrixVals.get(i));
	        }
	    }
	}
	catch (Exception e) {

	    throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
	}
    }

    /**
     * Applied only when plain whitespace tokenization does not give the expected token count. It
     * inserts decoded text before each '<' that is not at position 0, and then after each '>' that
     * is not the last character, so the rebuilt line can be tokenized again.
     */
    private static String escapeAngleBrackets(String str, int totalTokens) {
	StringTokenizer tok = new StringTokenizer(str);
	String tmp = str;
	if (tok.countTokens() != totalTokens) {
	    StringBuffer strBuf = new StringBuffer();
	    int start = 0;
	    int ind = 0;

	    if ((ind = str.indexOf('<')) != -1) {
	        do {
	            if (ind != 0) {
	                strBuf.append(str.substring(start, ind));
	                strBuf.append(PdfPageElement.decode("")); //$NON-NLS-1$
	                // Start moves to the '<' itself, so the bracket opens the next copied chunk
	                // rather than ending the previous one.
	                start = ind ;
	            }

	            ind = str.indexOf('<', ind + 1);
	        } while (ind != -1) ;
	        strBuf.append(str.substring(start));
	    }
	    else {
	        strBuf.append(str);
	    }

	    str = strBuf.toString();
	    // The capacity is at least the length, so this empties the buffer before the second pass.
	    strBuf.delete(0,strBuf.capacity());
	    start = 0;
	    int end = str.indexOf('>');

	    if (end != -1) {
	        do {
	            // A '>' at the very end gets no trailing insertion; the rest is copied and the
	            // loop ends.
	            if (end == str.length()-1) {
	                strBuf.append(str.substring(start));
	                start = end + 1;
	                break;
	            }
	            else {
	                strBuf.append(str.substring(start, end+1));
	                strBuf.append(PdfRect.decodeString("")); //$NON-NLS-1$
	                start = end+1;
	            }

	            end = str.indexOf('>', end + 1);
	        } while (end != -1) ;
	    }

	    // Copies any text after the last '>' that the loop has not yet taken.
	    if (start < str.length()) {
	        strBuf.append(str.substring(start));
	    }
	    tmp = strBuf.toString();
	}
	return tmp;
    }

    /**
     * Parses a two-token line, code then value, into map. A value token longer than four hex
     * digits is stored as an int array and the method returns at once; otherwise a single Integer
     * is stored. Every failure is rethrown as a PdfException.
     */
    private void parseCodeLine(String lineStr, HashMap map) throws PdfException {
	try {
	    StringTokenizer tokens = new StringTokenizer(lineStr);
	    String tmpStr = tokens.nextToken();
	    int startIndex;

	    if (tmpStr.startsWith(PdfRect.decodeString(""))) { //$NON-NLS-1$
	        tmpStr = tmpStr.substring(1, tmpStr.length()-1);
	        startIndex = Integer.parseInt(tmpStr, 16);
	    }
	    else {
	        startIndex = Integer.parseInt(tmpStr);
	    }

	    tmpStr = tokens.nextToken();
	    int value;

	    if (tmpStr.startsWith(PdfPageElement.decode(""))) { //$NON-NLS-1$
	        tmpStr = tmpStr.substring(1, tmpStr.length()-1);
	        if (tmpStr.length() > 4) {
	            ArrayList arry = splitHexChunks(tmpStr);
	            int[] vec = new int[arry.size()];

	            for (int l = 0, m = 0; m < arry.size(); l++, m = l) {
	                vec[l] = Integer.parseInt((String) arry.get(m), 16);
	            }

	            map.put(new Integer(startIndex), vec);
	            return;
	        }
	        else {
	            value = Integer.parseInt(tmpStr, 16);
	        }
	    }
	    else {
	        value = Integer.parseInt(tmpStr);
	    }

	    map.put(new Integer(startIndex), new Integer(value));
	}
	catch (Exception e) {

	    throw new PdfException(PdfMessages.getString(PdfRect.decodeString("")));
	}
    }

    /**
     * Splits a hex string into four-character chunks. The input must be at least four characters
     * long, which both callers ensure by calling it only above four. For "0041004", the loop takes
     * "0041" and stops, and the three-character remainder is padded with one appended decoded
     * string.
     */
    private static ArrayList splitHexChunks(String hexStr) {
	ArrayList arry = new ArrayList();

	int startIdx = 0;
	int endIdx = 4;
	String str = ""; //$NON-NLS-1$
	do {
	    str = hexStr.substring(startIdx, endIdx);
	    startIdx += 4;
	    arry.add(str);
	    endIdx += 4;
	} while (startIdx < hexStr.length() && endIdx <= hexStr.length()) ;

	if (startIdx < hexStr.length() ) {
	    str = hexStr.substring(startIdx);
	    if (str.length() < 4) {
	        int padCount = 4 - str.length();
	        for (int i = 0; i < padCount; i++) {
	            str = new StringBuffer().insert(0,str).append(PdfRect.decodeString("")).toString(); //$NON-NLS-1$
	        }

	    }
	    arry.add(str);
	}
	return arry;
    }

    /**
     * Converts a code to hex and prefixes decoded text chosen by the digit count for one to three
     * digits; hex strings of four or more digits pass through unchanged.
     */
    private String hexCode(int charCode) {
	String hexCode = Integer.toHexString(charCode);
	switch (hexCode.length()) {
	    case 1: {
	        hexCode = new StringBuffer().insert(0,PdfRect.decodeString("")).append(hexCode).toString(); //$NON-NLS-1$
	        break;
	    }
	    case 2: {
	        hexCode = new StringBuffer().insert(0,PdfPageElement.decode("")).append(hexCode).toString(); //$NON-NLS-1$
	        break;
	    }
	    case 3: {
	        hexCode = new StringBuffer().insert(0,PdfRect.decodeString("")).append(hexCode).toString(); //$NON-NLS-1$
	    }
	}
	return hexCode;
    }

    /**
     * Resolves a CMap name to a class-path resource, using a decoded prefix and PdfDocument's
     * class loader, and parses it into the same map, so its entries merge with those already read.
     * A missing resource raises a PdfException that names the CMap. Other exceptions are wrapped,
     * and the stream is closed in every case, with close failures ignored.
     */
    private void loadCMapResource(String cMapName, HashMap map) throws PdfException {
	InputStream ir = null;
	try {
	    String res = new StringBuffer().insert(0,PdfPageElement.decode("")).append(cMapName).toString(); //$NON-NLS-1$
	    ir = PdfDocument.class.getClassLoader().getResourceAsStream(res);
	    if (ir == null) throw new PdfException(new StringBuffer().insert(0,PdfMessages.getString(PdfRect.decodeString(""))).append(PdfPageElement.decode("")).append(cMapName).toString()); //$NON-NLS-1$
	    parseCMap(ir, map);
	}
	catch (PdfException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new PdfException(PdfMessages.getString(PdfRect.decodeString("")));
	}
	finally {
	    if (ir != null) {
	        try {
	            ir.close();
	        }
	        catch (IOException e) {
	            ir = null;
	        }
	    }
	}
    }

    private void parseCMapBuffer(HashMap map, ByteBuffer buffer) throws PdfException {
	byte[] contentArray = null;
	// The backing array is used directly only when it is accessible and writable; otherwise every
	// byte up to the capacity is copied with absolute gets, which leave the buffer position
	// unchanged.
	if (buffer.hasArray() && !buffer.isReadOnly()) {
	    contentArray = buffer.array();
	}
	else {
	    contentArray = new byte[buffer.capacity()];
	    for (int i = 0; i < buffer.capacity(); i++) {
	        contentArray[i] = buffer.get(i);
	    }
	}
	ByteArrayInputStream byteStream = new ByteArrayInputStream(contentArray);
	parseCMap(byteStream, map);
    }

    /**
     * Reads CMap text line by line with the platform default charset; a null stream leaves map
     * untouched. Three kinds of lines are acted on: a three-token line naming another CMap, which
     * is loaded recursively into the same map, a range-block header and a single-code-block
     * header. All other lines are skipped.
     */
    private void parseCMap(InputStream bufReader, HashMap map) throws PdfException {
	if (bufReader == null) return;
	BufferedReader in = new BufferedReader(new InputStreamReader(bufReader));
	String line;
	try {
	    line = in.readLine();

	    while (line != null) {
	        if (line.startsWith(PdfPageElement.decode(""))) { //$NON-NLS-1$
	            StringTokenizer tok = new StringTokenizer(line);
	            // Only lines that contain both markers and have exactly three tokens are treated
	            // as references; the third token is the CMap name.
	            if (line.indexOf(PdfPageElement.decode("")) != -1 && line.indexOf(PdfRect.decodeString("")) != -1) { //$NON-NLS-1$ //$NON-NLS-2$
	                if (tok.countTokens() == 3) {
	                    tok.nextToken();
	                    tok.nextToken();
	                    String cName = tok.nextToken();
	                    if (cName.startsWith(PdfPageElement.decode(""))) //$NON-NLS-1$
	                        cName = cName.substring(1,cName.length()-1);
	                    loadCMapResource(cName, map);
	                }
	            }
	        }
	        else if (line.indexOf(PdfRect.decodeString("")) != -1 || line.indexOf(PdfPageElement.decode("")) != -1 || line.indexOf(PdfRect.decodeString("")) != -1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	            // block of range entries (three tokens per line)
	            StringTokenizer tok = new StringTokenizer(line);
	            // The header's first token gives how many entry lines follow.
	            int rangeCount = Integer.parseInt(tok.nextToken());
	            for (int i = 0; i < rangeCount; i++) {
	                line = in.readLine();
	                // A stream that ends inside a block raises an error rather than returning a
	                // partial block.
	                if (line == null) throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
	                if (line.startsWith(PdfRect.decodeString(""))) { //$NON-NLS-1$
	                    // Lines with the skipped prefix raise the loop bound, so they do not use
	                    // up one of the counted entries.
	                    rangeCount++;
	                }
	                else {
	                    // Any text from the marker onward is cut off before parsing, so a block
	                    // terminator on the same line is not read as a token.
	                    int cmapIndex = line.indexOf(PdfPageElement.decode("")); //$NON-NLS-1$
	                    if (cmapIndex != -1) {
	                        line= line.substring(0, cmapIndex);
	                    }
	                    parseRangeLine(escapeAngleBrackets(line, 3), map);
	                }
	            }
	        }
	        else if (line.indexOf(PdfRect.decodeString("")) != -1 || line.indexOf(PdfPageElement.decode("")) != -1 || line.indexOf(PdfRect.decodeString("")) != -1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	            // block of single code entries (two tokens per line)
	            StringTokenizer tok = new StringTokenizer(line);
	            int rangeCount = Integer.parseInt(tok.nextToken());
	            for (int i = 0; i < rangeCount; i++) {
	                line = in.readLine();
	                if (line == null) throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
	                if (line.startsWith(PdfRect.decodeString(""))) { //$NON-NLS-1$
	                    rangeCount++;
	                }
	                else {
	                    int cmapIndex = line.indexOf(PdfPageElement.decode("")); //$NON-NLS-1$
	                    if (cmapIndex != -1) {
	                        line= line.substring(0, cmapIndex);
	                    }
	                    parseCodeLine(escapeAngleBrackets(line, 2), map);
	                }
	            }
	        }
	        line = in.readLine();
	    }
	}
	catch (Exception e) {

	    // Clearing on failure discards everything parsed so far, including entries from referenced
	    // CMaps, so callers never keep a partial map.
	    map.clear();
	    throw new PdfException(PdfMessages.getString(PdfRect.decodeString("")));
	}
    }

    /**
     * Sorts the CID entries by code in ascending order; the comparator compares values directly
     * instead of subtracting them.
     */
    private void buildFontDescriptor() {
	sortedEntries = cidEntries.values().toArray();
	Arrays.sort(sortedEntries, new Comparator() {

	    public int compare(Object t1, Object t2) {
	        int i = ((int[])t1)[0];
	        int j = ((int[])t2)[0];
	        return i < j?-1:i == j? 0:1;
	    }
	} );
    }

    public void dispose() throws IOException {
	super.dispose();
    }

    /**
     * @exclude        Recreates the exact copy of <code>PdfCIDType0Font</code> instance as it was
     *         at the time of cloning.
     */
    public Object clone() {
	// The table is copied so that entries added to the copy do not appear in the original; the int
	// arrays inside are shared, as Hashtable.clone is shallow.
	PdfCIDType0Font copy = (PdfCIDType0Font) super.clone();
	copy.cidEntries = (Hashtable) cidEntries.clone();
	return copy;
    }

    /**
     * @exclude
     */
    public synchronized void updateGlyphList(PdfStream toUniCodeStream, PdfDict dict) {
	// Only stores the references; parsing happens later, in getData.
	toUnicodeStream = toUniCodeStream;
	cmapDict = dict;
    }

    /**
     * Returns null when there are no entries. Otherwise the header holds the first and last sorted
     * codes, and entries follow in groups of at most 100, each opened by its count. Each entry
     * writes its code twice and then its Unicode value. For example, 250 entries give groups of
     * 100, 100 and 50.
     */
    public synchronized PdfStream getToUnicodeCMAP() {
	if (sortedEntries.length != 0) {
	    StringBuffer strBuf = new StringBuffer(new StringBuffer().insert(0,PdfRect.decodeString("")).append(formatCidHex(((int[])sortedEntries[0])[0])).append(formatCidHex(((int[])sortedEntries[sortedEntries.length - 1])[0])).append(PdfPageElement.decode("")).append(PdfRect.decodeString("")).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	    int limit = 0;
	    int count = 0;
	    for (int i = count; i < sortedEntries.length; i = count) {
	        if (limit == 0) {
	            // Every group after the first closes the previous group before the new count is
	            // written.
	            if (count != 0) {
	                strBuf.append(PdfPageElement.decode("")); //$NON-NLS-1$
	            }
	            limit = Math.min(100, sortedEntries.length - count);
	            strBuf.append(limit).append(PdfRect.decodeString("")); //$NON-NLS-1$
	        }

	        limit--;
	        int[] entries = (int[])sortedEntries[count];
	        String cidHex = formatCidHex(entries[0]);
	        strBuf.append(cidHex).append(cidHex).append(formatCidHex(entries[2])).append(PdfPageElement.decode("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	        count++;
	    }
	    strBuf.append(PdfRect.decodeString("")); //$NON-NLS-1$
	    // Converted with the platform default charset and wrapped in a stream with an empty
	    // dictionary.
	    byte[] data = strBuf.toString().getBytes();
	    return new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(data));
	}
	else {
	    return null;
	}
    }

    /**
     * Fills the Type0 font dictionary. It first merges CMap data into cidEntries, then builds the
     * descendant dictionary, which sorts the entries, and only then builds the ToUnicode stream
     * from that sorted array.
     */
    public void getData(HashMap map) throws IOException, PdfException {
	map.put(new PdfName("Subtype"), new PdfName("Type0")); //$NON-NLS-1$
	map.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
	map.put(new PdfName("Encoding"), new PdfName(PdfPageElement.decode(""))); //$NON-NLS-1$
	if (toUnicodeStream != null && cmapDict != null) {

	    HashMap cidMap = new HashMap();
	    parseCMapBuffer(cidMap, toUnicodeStream.getBuffer());

	    // The array is read as pairs: a start code followed by an array of values. For example,
	    // [10 [500 600]] gives code 10 with value 500 and code 11 with value 600, each with its
	    // Unicode value looked up in cidMap.
	    PdfArray arry = (PdfArray)cmapDict.getMap().get(new PdfName("")); //$NON-NLS-1$
	    if (arry != null) {
	        for (int index = 0; index < arry.getList().size(); index++) {
	            int startIndex = ((PdfInteger)arry.getList().get(index)).getInt();
	            index++;
	            PdfArray charCodeArry = (PdfArray)arry.getList().get(index);
	            int[] charCodes = new int[charCodeArry.getList().size()];
	            for (int i = 0, j = 0; j < charCodes.length; i = j) {
	                charCodes[j] = ((PdfInteger)charCodeArry.getList().get(j)).getInt();
	                PdfInteger key = new PdfInteger(startIndex);
	                // Existing entries are kept, so codes already recorded by updateGlyphList are
	                // not overwritten.
	                if ((int[]) cidEntries.get(key) == null) {
	                    int unicodeVal = ((Integer)cidMap.get(new Integer(startIndex))).intValue();
	                    cidEntries.put(key, new int[] { startIndex, charCodes[j], unicodeVal });
	                }
	                startIndex++;
	                j++;
	            }
	        }
	    }

	}
	PdfDict dict = getDescendantDict();
	if (dict != null) {
	    map.put(new PdfName("DescendantFonts"), dict); //$NON-NLS-1$
	    // The font descriptor gets FontName in both branches; the embedded stream is attached only
	    // when createStream returns one.
	    PdfStream strm = createStream(getEmbedType());
	    if (strm != null) {
	        PdfDict descriptor = getFontDescriptor();
	        descriptor.getMap().put(new PdfName("FontName"), new PdfName(getBaseFontName())); //$NON-NLS-1$ 
	        dict.getMap().put(new PdfName("Rubicon_Embedded"), strm); //$NON-NLS-1$
	        dict.getMap().put(new PdfName("FontDescriptor"), descriptor); //$NON-NLS-1$
	    }
	    else {
	        PdfDict descriptor = getFontDescriptor();
	        descriptor.getMap().put(new PdfName("FontName"), new PdfName(getBaseFontName())); //$NON-NLS-1$
	        dict.getMap().put(new PdfName("FontDescriptor"), descriptor); //$NON-NLS-1$
	    }
	}

	// Called after getDescendantDict has refreshed sortedEntries, so the map covers the entries
	// merged above.
	PdfStream strm = getToUnicodeCMAP();
	if (strm != null) {
	    map.put(new PdfName("ToUnicode"), strm); //$NON-NLS-1$
	}
    }

    /**
     * Prepends the first 5 minus len characters of a decoded padding string, capped at that
     * string's length, and appends a decoded suffix; a two-digit value keeps up to three padding
     * characters.
     */
    private static String formatCidHex(int value) {
	String hex = Integer.toHexString(value);
	int len = hex.length();
	return new StringBuffer().insert(0,PdfPageElement.decode("").substring(0, Math.min(5 - len, PdfPageElement.decode("").length()))).append(hex).append(PdfRect.decodeString("")).toString();
    }

    public synchronized PdfDict getDescendantDict() {
	// Must run first, because prepareWidths below reads sortedEntries.
	buildFontDescriptor();
	HashMap desMap = new HashMap();
	desMap.put(new PdfName("Type"), new PdfName("Font")); //$NON-NLS-1$
	desMap.put(new PdfName("Subtype"), new PdfName("CIDFontType0")); //$NON-NLS-1$
	desMap.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));

	desMap.put(new PdfName(""),new PdfName(PdfPageElement.decode(""))); //$NON-NLS-1$

	HashMap attrMap = new HashMap();
	attrMap.put(new PdfName(PdfRect.decodeString("")), PdfInteger.DUMMY); //$NON-NLS-1$
	attrMap.put(new PdfName(PdfPageElement.decode("")), new PdfString(PdfRect.decodeString(""))); //$NON-NLS-1$ //$NON-NLS-2$
	attrMap.put(new PdfName(PdfPageElement.decode("")), new PdfString(PdfRect.decodeString(""))); //$NON-NLS-1$ //$NON-NLS-2$

	desMap.put(new PdfName("CIDSystemInfo"), new PdfDict(attrMap));

	// A default width of 1000 is stored, and prepareWidths omits entries that have exactly that
	// width.
	desMap.put(new PdfName(""), new PdfInteger(1000)); //$NON-NLS-1$
	ArrayList widths = prepareWidths();
	// The widths array is added only when at least one entry differs from the default.
	if (widths.size() != 0) {
	    desMap.put(new PdfName(""), new PdfArray(widths)); //$NON-NLS-1$
	}
	return new PdfDict(desMap);
    }

    /**
     * @exclude
     */
    public ArrayList prepareWidths() {
	ArrayList tempArry = new ArrayList();
	ArrayList subArrayList = new ArrayList();
	int index = -1;
	int[] currEntry = null;
	int i = 0;

	for (i = 0; i < sortedEntries.length; i++) {

	    if (!PdfNull.isNull(sortedEntries[i]) && (currEntry = (int[])sortedEntries[i])[1] != 1000) {
	        int code = currEntry[0];
	        if (code == index+1 && subArrayList.size() != 0) {
	            index = code;
	            subArrayList.add(new PdfInteger(currEntry[1]));
	        }
	        else {
	            // Flushes the finished run before a new start code is written.
	            if (subArrayList.size() != 0) {
	                PdfArray pdfArray = new PdfArray(subArrayList);
	                tempArry.add(pdfArray);
	                subArrayList = new ArrayList();
	            }
	            tempArry.add(new PdfInteger(code));
	            subArrayList.add(new PdfInteger(currEntry[1]));
	            index = code;
	        }
	    }
	}

	// The last run is still pending after the loop and is flushed here.
	if (subArrayList.size() != 0) {
	    PdfArray pdfArray = new PdfArray(subArrayList);
	    tempArry.add(pdfArray);
	}
	return tempArry;
    }

    public PdfStream createStream(byte embedFull) throws IOException, PdfException {
	PdfStream stream = null;
	// Embed type 0 means no font stream.
	if (embedFull == 0) return stream;
	ArrayList asciiSegment = new ArrayList();
	asciiSegment.add(""); //$NON-NLS-1$
	asciiSegment.add(PdfPageElement.decode("")); //$NON-NLS-1$
	System.out.println(cidEntries);
	byte[] data = null;
	int length = 0;
	try {
	    FileInputStream filIn = new FileInputStream(PdfRect.decodeString("")); //$NON-NLS-1$
	    //Get the size of the file
	    length = filIn.available();
	    //Create a byte array of the same size
	    data = new byte[length];
	    //Read in the file
	    filIn.read(data);
	}
	catch (RuntimeException e) {
	    e.printStackTrace();
	}
	if (embedFull != 0) {

	    // Length is the byte count read, while Length1 to Length3 come from the inherited reader.
	    HashMap res = new HashMap();
	    res.put(new PdfName("Length2"), new PdfLong(reader.getEmbedStreamLength2()));
	    res.put(new PdfName("Length3"), new PdfLong(reader.getEmbedStreamLength3()));
	    res.put(new PdfName("Length"), new PdfLong(length));

	    res.put(new PdfName("Length1"), new PdfLong(reader.getEmbedStreamLength1()));
	    ByteBuffer fontFile = ByteBuffer.wrap(data);
	    // Limiting and then slicing makes the stream buffer cover exactly length bytes, starting
	    // at zero.
	    fontFile = (ByteBuffer)fontFile.limit(length);

	    fontFile = fontFile.slice();
	    stream = new PdfStream(new PdfDict(res), fontFile);
	}

	return stream;
    }

    /**
     * @exclude
     */
    public synchronized byte[] updateGlyphList(String charset) throws IOException, PdfException {
	// Records a CID entry for each character and returns the UTF-8 bytes of the concatenated
	// hexCode strings.
	int len = charset.length();
	int[] entry = null;
	char[] charArray = new char[len];
	byte[] charBytes = null;
	StringBuffer bufHexCode = new StringBuffer();
	int val = 0;
	int encodeVal = 0;
	char ch;

	try {
	    for (int i = 0, j = 0; j < len; i = j) {
	        ch = charset.charAt(j);
	        // every character is mapped to the same fixed entry
	        entry = new int[] { 65, 666 };
	        if (!PdfNull.isNull(entry)) {
	            encodeVal = ((int) (entry[0]));
	            PdfInteger key = new PdfInteger(encodeVal);
	            // The first character recorded for a code keeps its Unicode value; later
	            // characters with the same code do not replace it.
	            if (!cidEntries.containsKey(key)) {

	                cidEntries.put(key, new int[] { encodeVal, entry[1], (int) ch });
	            }
	            charArray[val++] = (char) encodeVal;
	            bufHexCode.append(hexCode(encodeVal));
	        }
	        j++;
	    }
	    String contentString = bufHexCode.toString();

	    // UTF-8 is always supported, so the catch below is only a formal requirement of getBytes.
	    charBytes = contentString.getBytes("UTF-8");
	}
	catch (UnsupportedEncodingException e) {

	    throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
	}
	return charBytes;
    }

}
