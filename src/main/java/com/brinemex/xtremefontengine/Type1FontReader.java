/*
 * Parses a Type 1 font held in a FontSource, either in the segmented binary form that starts with
 * bytes 128 and 1 or as plain text, and serves its metrics, encoding lookups, glyph outlines and a
 * subset stream for embedding. readPFBData walks the clear-text header into fontInfo and topDict,
 * then eexec-decrypts the private part and fills privateDict, the subroutine lists and
 * charStrings; the outline, encoding and property getters only read those collections, so the
 * parse has to come first. Outlines are built by handing charStrings, decryptedSubrs and
 * privateDict to CharStringParser. getStreamforEmbedding works on the source that isType1Font
 * stores in pFBinput: it decrypts that source again, keeps only the requested charstrings,
 * re-encrypts the result and records two stream lengths. Every dictionary key and marker is
 * produced at run time by decodeString from values of two helper classes.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;


/**
 * Parsed state lives in the mutable collections below, filled by readPFBData and read by the
 * getters. No method shown here synchronizes, so a parse and reads running at the same time on one
 * instance share these collections without any guard.
 */
class Type1FontReader extends Type1Handler implements IType1PFB {
    /**
     * Subroutine bytes exactly as stored in the font, still under the charstring encryption,
     * placed at the position given by their dup index. getStreamforEmbedding writes them back
     * unchanged, so a subset keeps every subroutine regardless of which glyphs were requested.
     */
    ArrayList<byte[]> encryptedSubrs;
    /**
     * Byte length of the rebuilt private section staged in getStreamforEmbedding, reduced by six
     * for the segmented form because the first six staged bytes are skipped when that section is
     * re-encrypted.
     */
    long embedStreamLength2;
    /**
     * Top-level values keyed by decoded names: parsed numbers, the shared fontMatrixValues,
     * fontBBox and encodingNames arrays, or a plain string stored by the encoding branch when no
     * explicit array is declared; the encoding lookups tell the two forms apart with
     * getClass().isArray().
     */
    HashMap<String, Object> topDict;
    /**
     * Subroutines with the charstring layer removed using key 4330, indexed like encryptedSubrs.
     * CharStringParser receives this list whenever an outline is built, and setDecryptedSubrs can
     * swap it for another list.
     */
    ArrayList<byte[]> decryptedSubrs;
    /**
     * Six numbers parsed from a bracketed header line. The same array object is put into topDict,
     * so a second parse overwrites its elements in place instead of storing a new array.
     */
    Double[] fontMatrixValues;
    /**
     * Length of the clear-text header copied into the embedding stream, plus one for the line feed
     * written right after it.
     */
    long embedStreamLength1;
    /**
     * Four numbers parsed from a bracketed header line and shared with topDict the same way as
     * fontMatrixValues.
     */
    Double[] fontBBox;
    /**
     * Second whitespace token of the last header line that contained either of the two markers
     * tested at the top of the readPFBData loop.
     */
    String versionToken;
    /**
     * Code-to-glyph-name table with one slot per single-byte code, filled from an explicit
     * encoding array. Codes never assigned stay null, and codes outside 0..255 are dropped during
     * parsing rather than stored.
     */
    String[] encodingNames;
    /**
     * Header entries parsed from the clear-text part, kept as String, Double, Integer or Boolean
     * depending on the branch that matched, keyed by decoded names.
     */
    HashMap<String, Object> fontInfo;
    private FontType fontType2;
    /**
     * Entries parsed from the decrypted part: Integer, Double, Boolean and Double[] values, plus
     * raw String values for short key-value lines that no specific branch claims.
     */
    HashMap<String, Object> privateDict;
    /**
     * Source recorded by isType1Font; getStreamforEmbedding reads it from offset 0 again and close
     * closes it. readPFBData has a parameter of the same name and reads that instead, so this
     * field is not set by parsing.
     */
    private FontSource pFBinput;
    /**
     * Glyph name to charstring bytes after the charstring encryption is removed. Its size is the
     * glyph count, and its key set drives getGlyphIDNameMap and the name lists built at the end of
     * parsing.
     */
    Map<String, byte[]> charStrings;
    int pendingCount;
    /**
     * Created on first use and loaded again from a classpath resource on every lookup. Keys are
     * character codes written in octal, or in decimal when negative, and values are glyph names.
     */
    Properties standardEncodingMap;
    /**
     * Every charstring name, appended in HashMap iteration order when parsing reaches the end of
     * the charstrings and XtremeFontEngine.isAllowed() returns true.
     */
    List<String> glyphNames;
    /**
     * Names from position size/2 of glyphNames to its end, minus one decoded name.
     * getOutlineForGlyphName substitutes a different outline for these glyphs while
     * XtremeFontEngine.isAllowed() returns true.
     */
    ArrayList<String> secondHalfGlyphNames;
    private Method[] cachedMethods;
    long streamLength;

    /**
     * Decodes a key string; the XOR keys alternate starting from the last character.
     */
    public static String decodeString(String encodedString) {
        // Walks from the last index toward 0, applying 72 and then 125 alternately, so the key
        // used at a position depends on the length: for length 3, indexes 2 and 0 use 72 and index
        // 1 uses 125. Because XOR undoes itself, passing the result back in restores the input.
        int length = encodedString.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (encodedString.charAt(index) ^ 72);
            index--;
            // This check stops an odd-length string once its first character has been handled with
            // key 72, so the second access never runs with index -1.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (encodedString.charAt(index) ^ 125);
            index--;
        }
        return new String(chars);
    }

    /**
     * Allocates every collection up front so the getters and close work on empty state before any
     * parse. The array sizes fix how many encoding codes, matrix numbers and box numbers the
     * parser can store.
     */
    Type1FontReader() {
        super();
        fontInfo = new HashMap<String, Object>();
        topDict = new HashMap<String, Object>();
        privateDict = new HashMap<String, Object>();
        charStrings = new HashMap<String, byte[]>();// key-charstring name,value-charstring value
        glyphNames = new ArrayList<String>();
        secondHalfGlyphNames = new ArrayList<String>();
        decryptedSubrs = new ArrayList<byte[]>();
        encryptedSubrs = new ArrayList<byte[]>();
        encodingNames = new String[256];
        fontMatrixValues = new Double[6];
        fontBBox = new Double[4];
    }

    /**
     * Drops references, closes the stored source and empties the parsed collections. Afterwards
     * the getters that dereference topDict entries throw NullPointerException because those
     * entries are gone.
     */
    public void close() throws IOException {
        if(fontType2 != null) fontType2 = null;
        if(cachedMethods != null) cachedMethods = null;
        // pFBinput is only assigned by isType1Font, so a reader that was never probed skips the
        // close.
        if (pFBinput != null) {
            pFBinput.close();
        }
        if (fontInfo != null) {
            fontInfo.clear();
        }
        if (topDict != null) {
            topDict.clear();
        }
        if (privateDict != null) {
            privateDict.clear();
        }
        if (charStrings != null) {
            charStrings.clear();
        }
        if (glyphNames != null) {
            glyphNames.clear();
        }
        if (secondHalfGlyphNames != null) {
            secondHalfGlyphNames.clear();
        }
        if (decryptedSubrs != null) {
            decryptedSubrs.clear();
        }
        if (standardEncodingMap != null) {
            standardEncodingMap.clear();
        }
    }

    /**
     * Reads the array stored under a decoded topDict key and returns element 3 truncated toward
     * zero. A missing entry throws NullPointerException, and an array of any length other than
     * four yields 0. For [-100 -250 1000 900] the result is 900.
     */
    public int getAscent() {
        Double[] bbox = (Double[]) topDict.get(decodeString(FormatterClosedException_.h("")));
        if (bbox.length == 4) {
            return bbox[3].intValue();
        }
        return 0;
    }

    /**
     * Same lookup as getAscent but returns element 1, so [-100 -250 1000 900] gives -250.
     */
    public int getDescent() {
        Double[] bbox = (Double[]) topDict.get(decodeString(FormatterClosedException_.h("")));
        if (bbox.length == 4) {
            return bbox[1].intValue();
        }
        return 0;
    }

    /**
     * Inverts element 3 of the font matrix and rounds: 0.001 becomes 1000 and 0.0005 becomes 2000.
     * The value passes through a plain decimal string from BigDecimal before the division. A
     * missing matrix or element ends in the NullPointerException handler with 1000; a zero element
     * divides to Infinity, which Math.round turns into Integer.MAX_VALUE.
     */
    public int getUnits_per_em() {
        try {
            float denominator = getFontMatrix()[3].floatValue();
            BigDecimal bd = BigDecimal.valueOf(denominator);
            denominator = Float.parseFloat(bd.toPlainString());
            denominator = 1 / denominator;
            return (int) Math.round(denominator);
        } catch (NullPointerException e) {
            return 1000;    // default when no font matrix is available
        } catch (Exception e) {
            return 1000;
        }
    }

    /**
     * Copies the stored array into ints, truncating toward zero, so 12.7 becomes 12 and -3.9
     * becomes -3. The copy has the stored length, and a missing entry throws NullPointerException.
     */
    public int[] getBBox() {
        Double[] bbox = (Double[]) topDict.get(decodeString(FormatterClosedException_.h("")));
        int[] temp = new int[bbox.length];
        for (int i = 0, index = 0; i < bbox.length; i++) {
            temp[index++] = bbox[i].intValue();
        }
        return temp;
    }

    /**
     * Stores the source in pFBinput before testing, so even a false result leaves it as the stream
     * that getStreamforEmbedding and close will use. Two leading bytes 128 and 1 mark the
     * segmented binary form; otherwise the first line must contain one of two decoded markers.
     */
    boolean isType1Font(FontSource source, boolean firstFlag, boolean secondFlag, boolean thirdFlag,
                        String firstText, String secondText, String thirdText) throws IOException {
        pFBinput = source;
        pFBinput.seek(0);
        int type1 = pFBinput.read();
        int type2 = pFBinput.read();
        if (type1 == 128 && type2 == 1) {
            return true;
        }
        // Rewinds to offset 0 because the two probe bytes were already consumed.
        pFBinput.seek(0);
        String strLine = pFBinput.readLine();
        if (strLine.indexOf(decodeString(WeakIdentityTable.h(""))) == -1
                && strLine.indexOf(decodeString(FormatterClosedException_.h(""))) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Rejects a null target before any reading, then writes the whole result of the byte-array
     * overload in one call. When that overload returns null for a source that passes neither
     * format test, FileOutputStream.write throws NullPointerException after the file has already
     * been opened and truncated.
     */
    public void getStreamforEmbedding(boolean bIsSubSet, List<String> arrListGLyphIds, File fTemp) throws XFEException,
            IOException {
        if (fTemp == null) {
            throw new XFEException();
        }
        byte[] btData = getStreamforEmbedding(bIsSubSet, arrListGLyphIds);
        FileOutputStream fos = new FileOutputStream(fTemp);
        fos.write(btData);
    }

    /**
     * Rebuilds a complete font stream that holds only the requested charstrings: the clear-text
     * header, then the decrypted private text up to the subroutines, every subroutine, the
     * charstrings named in listOfGlyphNames in list order, and the rest of the decrypted data, all
     * re-encrypted, followed by the original trailing bytes. Sets embedStreamLength1 and
     * embedStreamLength2 as side effects and returns null when the source passes neither format
     * test. Temporary files hold the pieces and are deleted before returning.
     */
    public byte[] getStreamforEmbedding(boolean bIsSubSet, List<String> listOfGlyphNames) throws XFEException,
            IOException {

        boolean bIsPFB;
        int asciiStartOffset = 0;
        // Format detection repeats the two tests of isType1Font on the stored source; passing
        // either one is enough to continue.
        pFBinput.seek(0);
        // check if PFB plain/ascii
        int type1 = pFBinput.read();
        int type2 = pFBinput.read();
        if (type1 == 128 && type2 == 1) {
            bIsPFB = true;
        } else {
            bIsPFB = false;
        }
        pFBinput.seek(0);
        String strLine = pFBinput.readLine();
        if (strLine.indexOf(decodeString(WeakIdentityTable.h(""))) != -1
                || strLine.indexOf(decodeString(FormatterClosedException_.h(""))) != -1) {
            bIsPFB = true;
        }
        if (!bIsPFB) {
            return null;
        }
        // asciiStartOffset becomes 6 only for the segmented form, whose segments each start with a
        // six-byte header of marker, type and four-byte length. For plain text it stays 0, and
        // every header skip below then does nothing.
        pFBinput.seek(0);
        if (pFBinput.read() == 128 && pFBinput.read() == 1) {
            asciiStartOffset = 6;
        }
        pFBinput.seek(0);
        // The header bytes are kept in btTemp, and reading continues right after them so the clear
        // text starts at offset 6.
        byte[] btTemp = new byte[6];
        // read the 6 byte PFB segment header
        if (asciiStartOffset > 0) {
            for (int iIndex = 0; iIndex < btTemp.length; iIndex++) {
                btTemp[iIndex] = this.pFBinput.readByte();
            }
            pFBinput.seek(6);
        }
        // Collects header lines into strPfb until one ends with the decoded marker. Their bytes
        // become temp, which opens the output when the rebuilt stream is assembled.
        String strPfb = pFBinput.readLine();
        while (!strPfb.endsWith(decodeString(WeakIdentityTable.h("")))) {
            strPfb += decodeString("");
            strPfb += pFBinput.readLine();
        }
        byte[] temp = strPfb.getBytes();
        byte[] copy = new byte[temp.length + asciiStartOffset];
        for (int iIndex = 0; iIndex < btTemp.length; iIndex++) {
            copy[iIndex] = btTemp[iIndex];
        }
        for (int i = asciiStartOffset; i < temp.length + asciiStartOffset; i++) {
            copy[i] = temp[i - asciiStartOffset];
        }
        // The extra byte counts the line feed written after temp during assembly, so this length
        // matches what is emitted for the clear part.
        embedStreamLength1 = temp.length + 1;
        // 52845 and 22719 are the multiplier and increment of the standard Type 1 cipher, shared
        // by the eexec layer and the charstring layer.
        int c1 = 52845;
        int c2 = 22719;
        int encry = 1;              // to indicate pfa or pfb
        // startReadPosOffset marks the first byte after the clear header, where the encrypted
        // section begins.
        long startReadPosOffset = this.pFBinput.getFilePointer();
        long endReadPos = 0;
        // encry stays 1 when the scan finds a line starting with the decoded marker. If strPfb
        // becomes null first, the NullPointerException is caught and encry drops to 0, which
        // selects the other end-position rule below.
        try {
            while (!strPfb.startsWith(decodeString(FormatterClosedException_.h("")))) {
                strPfb = this.pFBinput.readLine();
            }
        } catch (NullPointerException npe) {
            npe.getMessage();
            encry = 0;
        }
        // When the marker was found, the end of the encrypted span is placed before the matched
        // line and a further fixed 519 bytes; otherwise it is wherever the stopped scan left the
        // pointer.
        if (encry != 0) {   // PFB
            endReadPos = this.pFBinput.getFilePointer() - (strPfb.length() + 1) - 519L;
        } else {            // PFA
            endReadPos = this.pFBinput.getFilePointer();
        }

        // original ASCII+binary part read
        byte[] originalEncrypted = new byte[(int) (this.pFBinput.length() - endReadPos) + 1];

        // originalEncrypted takes everything from one byte before endReadPos to the end of the
        // source, that is length minus endReadPos plus one bytes: with a 10000-byte source and
        // endReadPos 9000 that is 1001 bytes starting at offset 8999. It is appended to the output
        // without change.
        int start = 0;
        this.pFBinput.seek(endReadPos - 1);
        while (start < originalEncrypted.length) {
            originalEncrypted[start++] = this.pFBinput.readByte();
        }

        // The encrypted span is sized from the two recorded positions; its length also sizes the
        // cipher and plain buffers.
        byte[] actualencrypt = new byte[(int) (endReadPos - startReadPosOffset)];
        this.pFBinput.seek(startReadPosOffset);
        this.pFBinput.read(actualencrypt);

        int[] cipher = new int[actualencrypt.length];
        byte[] plain = new byte[actualencrypt.length];

        this.pFBinput.seek(startReadPosOffset);
        byte[] temp1 = new byte[6];
        for (int index = 0; index < asciiStartOffset; index++) {
            temp1[index] = this.pFBinput.readByte();
        }

        // Each byte of the span is read again as an int so the cipher arithmetic works on unsigned
        // values.
        this.pFBinput.seek(startReadPosOffset);
        for (int index = 0; index < (int) (endReadPos - startReadPosOffset); index++) {
            cipher[index] = this.pFBinput.read();
        }
        // Starting eexec key. Each step emits c XOR (r >> 8), since the shift binds tighter than
        // XOR, and advances r to ((c + r) * 52845 + 22719) masked to 16 bits; the product
        // overflows int, but the mask keeps only low bits, which two's complement leaves exact.
        // With c = 0 and r = 55665 the output is 217 and the next r is 56284. Starting at
        // asciiStartOffset means a segment header is neither decrypted nor fed into r, and those
        // plain slots stay zero.
        int ss = 55665;
        // eexec decryption of the private part
        for (int index = asciiStartOffset; index < cipher.length; index++) {
            plain[index] = (byte) (cipher[index] ^ ss >> 8);
            ss = (cipher[index] + ss) * c1 + c2 & 0xffff;
        }

        // The decrypted bytes are read through a FontByteReader so line reads and byte reads can
        // be mixed; for the segmented form the first six bytes are stepped over, as in the source.
        FontSource decrypted = new FontByteReader(plain);
        decrypted.seek(0);
        byte[] decryptedHeader = new byte[asciiStartOffset];
        if (asciiStartOffset > 0) {
            for (int index = 0; index < decryptedHeader.length; index++) {
                decryptedHeader[index] = decrypted.readByte();
            }
            decrypted.seek(6);
        }
        // vdd collects decrypted lines up to and including the first that contains either decoded
        // marker. It is written first into the rebuilt section, and the line that follows it is
        // read and dropped.
        strPfb = decrypted.readLine();
        while (!strPfb.contains(decodeString(WeakIdentityTable.h("")))
                && !strPfb.contains(decodeString(FormatterClosedException_.h("")))) {
            strPfb += decodeString("");
            strPfb += decrypted.readLine();
        }
        String vdd = strPfb;
        decrypted.readLine();
        ByteArrayOutputStream baos3 = new ByteArrayOutputStream();

        // When vdd stopped at this marker, every stored subroutine is rewritten as dup, its index,
        // its byte length, RD, the raw bytes, NP and a line feed, with ND after the last. Indices
        // come from list positions, so encryptedSubrs must hold subroutine i at position i.
        // Subroutine 3 with 5 bytes becomes dup 3 5 RD, five bytes, NP.
        if (strPfb.contains(decodeString(WeakIdentityTable.h("")))) {
            // write the subroutines back as "dup <index> <length> RD <bytes> NP"
            for (int i = 0; i < encryptedSubrs.size(); i++) {
                baos3.write(100); // d
                baos3.write(117); // u
                baos3.write(112); // p
                baos3.write(32);
                baos3.write(Integer.valueOf(i).toString().getBytes());
                baos3.write(32);
                baos3.write(Integer.valueOf(encryptedSubrs.get(i).length).toString().getBytes());
                baos3.write(32);
                baos3.write(82);
                baos3.write(68);
                baos3.write(32);
                int b = 0;
                while (b < encryptedSubrs.get(i).length) {
                    baos3.write(encryptedSubrs.get(i)[b++]);
                }
                baos3.write(32);
                baos3.write(78);
                baos3.write(80);
                baos3.write(10);
            }
            baos3.write(78);
            baos3.write(68);
        }

        // Skips decrypted lines until one contains the decoded marker; that line is kept in glyph
        // and written just before the selected charstrings.
        String glyph = "";
        while (!glyph.contains(decodeString(FormatterClosedException_.h("")))) {
            glyph = decrypted.readLine();
        }
        Map<String, int[]> glyphsMap = new HashMap<String, int[]>();
        Map<String, int[]> tempMap = new HashMap<String, int[]>();

        // rdStartPos is taken before each probe so the scan can rewind. When the loop stops it
        // points at the three bytes of end, where the tail copied later begins.
        long rdStartPos = 0;

        while (true) {

            rdStartPos = decrypted.getFilePointer();

            // Bytes 101, 110, 100 spell end and finish the charstring list. Otherwise the reader
            // rewinds, and any byte that is not a slash is consumed on its own, so separators
            // between entries are skipped one byte per pass.
            if (decrypted.read() == 101 && decrypted.read() == 110 && decrypted.read() == 100) {
                break;
            }
            decrypted.seek(rdStartPos);

            if (decrypted.read() != 47) {
                continue;
            }
            // The glyph name runs to the next space and the decimal length to the following space;
            // an entry /a 12 RD yields name a and a 12-byte body.
            int temp_char = decrypted.read();
            StringBuffer sb = new StringBuffer();
            while (temp_char != 32) {
                sb.append((char) temp_char);
                temp_char = decrypted.read();
            }
            temp_char = decrypted.read();
            String glyphName = sb.toString();
            sb.delete(0, sb.length());
            while (temp_char != 32) {
                sb.append((char) temp_char);
                temp_char = decrypted.read();
            }
            int bytes = Integer.parseInt(sb.toString().trim());

            // skip RD
            decrypted.seek(decrypted.getFilePointer() + 3);

            // The seek above steps over three bytes, the RD marker and its space. The length must
            // fit in what remains, otherwise IOException stops the rebuild before a negative or
            // oversized array is allocated. A repeated glyph name replaces the earlier bytes in
            // glyphsMap.
            checkLength(bytes, decrypted.length() - decrypted.getFilePointer());
            int[] a = new int[bytes];
            int rdoffset = 0;
            while (rdoffset < bytes) {
                a[rdoffset++] = decrypted.read();
            }
            glyphsMap.put(glyphName, a);
        }

        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        String tempglyph = null;

        // Output follows listOfGlyphNames order: names missing from the font are skipped silently,
        // and a name listed twice is written twice. Each entry is slash, name, length, RD, the
        // charstring bytes as found in the source, ND and a line feed.
        for (int index1 = 0; index1 < listOfGlyphNames.size(); index1++) {
            tempglyph = listOfGlyphNames.get(index1);
            if (glyphsMap.containsKey(tempglyph)) {
                tempMap.put(tempglyph, glyphsMap.get(tempglyph));
                baos2.write(47);
                baos2.write(tempglyph.getBytes());
                baos2.write(32);
                baos2.write(Integer.toString(glyphsMap.get(tempglyph).length).getBytes());
                baos2.write(32);
                baos2.write(82);
                baos2.write(68);
                baos2.write(32);
                int b = 0;
                while (b < glyphsMap.get(tempglyph).length) {
                    baos2.write(glyphsMap.get(tempglyph)[b++]);
                }
                baos2.write(32);
                baos2.write(78);
                baos2.write(68);
                baos2.write(10);
            }
        }
        baos2.close();

        // remaining is everything from the end marker to the close of the decrypted buffer,
        // carried over unchanged.
        decrypted.seek(rdStartPos);
        byte[] remaining = new byte[(int) decrypted.length() - (int) rdStartPos];
        decrypted.read(remaining);
        glyph = glyph + decodeString("");
        // The rebuilt plaintext is staged in a temporary file in this order: vdd, line feed,
        // subroutines, line feed, glyph, selected charstrings, remaining. Its length becomes
        // embedStreamLength2.
        File tempglyphs = File.createTempFile(decodeString(WeakIdentityTable.h("")),
                decodeString(FormatterClosedException_.h("")));
        RandomAccessFile raf1 = new RandomAccessFile(tempglyphs, decodeString(WeakIdentityTable.h("")));
        raf1.write(vdd.getBytes());
        raf1.write(new byte[]{10});
        raf1.write(baos3.toByteArray());
        raf1.write(new byte[]{10});
        raf1.write(glyph.getBytes());
        raf1.write(baos2.toByteArray());   // charstrings
        raf1.write(remaining);
        embedStreamLength2 = raf1.length();
        // reduce enc2 len by 6 if PFB
        if (asciiStartOffset >= 6) {
            embedStreamLength2 -= 6;
        }
        // encCharstring is sized to the whole staged plaintext, but only positions from
        // asciiStartOffset onward are filled.
        int[] encCharstring = new int[(int) raf1.length()];
        File tempfont = File.createTempFile(decodeString(FormatterClosedException_.h("")),
                decodeString(WeakIdentityTable.h("")));
        RandomAccessFile raf = new RandomAccessFile(tempfont, decodeString(FormatterClosedException_.h("")));

        // The output opens with the clear header temp and a single line feed, which is the part
        // measured by embedStreamLength1.
        raf1.seek(0);
        raf.write(temp);
        raf.write(10);
        // Encryption restarts from the eexec key and feeds back each output byte, mirroring the
        // decryption: plaintext 217 with r = 55665 encrypts to 0 and moves r to 56284. The byte
        // cast sign-extends the value read, and & 0xff brings it back to 0..255. Starting at
        // asciiStartOffset drops the first six staged bytes for the segmented form, which is why
        // embedStreamLength2 was reduced by six.
        ss = 55665;
        // eexec encryption of the rebuilt private part
        for (int index = asciiStartOffset; index < raf1.length(); index++) {
            int ch = (byte) raf1.read();
            encCharstring[index] = (ch ^ ss >> 8) & 0xff;
            ss = (encCharstring[index] + ss) * c1 + c2 & 0xffff;
            raf.write(encCharstring[index]);
        }
        // The original trailing bytes follow the re-encrypted section without any change.
        raf.write(originalEncrypted);
        raf.close();
        raf1.close();
        tempglyphs.delete();
        // The finished file is read back whole into memory and deleted, so the caller receives
        // only the byte array.
        raf = new RandomAccessFile(tempfont, decodeString(WeakIdentityTable.h("")));
        raf.seek(0);

        byte[] encStream = new byte[(int) raf.length()];
        raf.read(encStream, 0, (int) raf.length());
        raf.close();
        tempfont.delete();
        return encStream;
    }

    /**
     * Returns the live map, so changes made by the caller affect outlines, glyph counts and the
     * embedding subset.
     */
    public Map<String, byte[]> getCharStringsDict() {
        return charStrings;
    }

    /**
     * String stored under a decoded fontInfo key, or null before parsing.
     */
    public String getFontName() {
        return (String) fontInfo.get(decodeString(FormatterClosedException_.h("")));
    }

    /**
     * Merges fontInfo and then privateDict into one ordered map and returns the entry at position
     * index, using the key as both name and display text and the value's runtime class as its
     * type. Positions follow the HashMap iteration order of each source map, and a key found in
     * both keeps its fontInfo position with the privateDict value. An index outside the merged
     * range throws IndexOutOfBoundsException.
     */
    public FontPropertyInfo getPropertyInfo(int index) {
        Map fontPropertyMap = new LinkedHashMap();
        fontPropertyMap.putAll(fontInfo);
        fontPropertyMap.putAll(privateDict);

        Iterator itr = fontPropertyMap.keySet().iterator();
        List<String> propertyName = new ArrayList<String>();
        while (itr.hasNext()) {
            propertyName.add((String) itr.next());
        }
        String name = (String) propertyName.get(index);
        Object value = fontPropertyMap.get(name);
        FontPropertyInfo info = new FontPropertyInfo(name, value.getClass(), value, name);
        return info;
    }

    /**
     * Sum of both map sizes.
     */
    public int getPropertyCount() {
        return fontInfo.size() + privateDict.size();
    }

    /**
     * Character codes and glyph IDs are the same numbers here, so this defers to getGlyphName.
     */
    public String getGlyphNameForCharcode(int charCode) throws IOException, XFEException {
        return getGlyphName(charCode);
    }

    /**
     * Either path returns -1 for an unknown name; a missing topDict entry throws
     * NullPointerException at the getClass() call.
     */
    public int getGlyphID(String name) throws IOException {
        /*
         * With an explicit encoding array the glyph ID is the index where the
         * name is found; with the standard encoding it is looked up in the
         * encoding resource.
         */
        if (topDict.get(decodeString(WeakIdentityTable.h(""))).getClass().isArray() == true) {
            // Linear scan from code 0, so a name assigned to several codes yields the lowest of
            // them; i and index advance together.
            for (int i = 0, index = 0; i < encodingNames.length; i++) {
                if (name.equals(encodingNames[index])) {
                    return index;
                }
                index = index + 1;
            }
        } else if (((topDict.get(decodeString(FormatterClosedException_.h("")))
                .equals(decodeString(WeakIdentityTable.h(""))))) == true) {
            // A name without a charstring returns -1 before the encoding resource is read.
            if (charStrings.containsKey(name) == false) {
                return -1;
            } else {
                if (standardEncodingMap == null) {
                    standardEncodingMap = new Properties();
                }
                // The resource is loaded again on every call into the same Properties, adding to
                // or replacing earlier entries, and its stream is closed in the finally block.
                InputStream standardEncodingStream = this.getClass()
                        .getResourceAsStream(decodeString(FormatterClosedException_.h("")));
                try {
                    standardEncodingMap.load(standardEncodingStream);
                } finally {
                    standardEncodingStream.close();
                }
                // The first entry whose trimmed value equals the name wins; Properties iteration
                // order is not defined, so a name listed under several codes may give any of them.
                // A key of 101 parses in octal to 65.
                Iterator standardEncodingIterator = standardEncodingMap.entrySet().iterator();
                while (standardEncodingIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) standardEncodingIterator.next();
                    String glyphName = entry.getValue().toString().trim();
                    if (glyphName.equals(name)) {
                        String glyphID = entry.getKey().toString().trim();
                        // negative codes are decimal, the others octal
                        if (Integer.parseInt(glyphID.trim()) < 0) {
                            return Integer.parseInt(glyphID.trim());
                        } else {
                            return Integer.parseInt(glyphID.trim(), 8);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * With the explicit array, glyphID indexes encodingNames directly, returning null for an
     * unassigned code and throwing ArrayIndexOutOfBoundsException outside 0..255. When neither
     * topDict test matches, null is returned.
     */
    public String getGlyphName(int glyphID) throws IOException, XFEException {
        if (topDict.get(decodeString(FormatterClosedException_.h(""))).getClass().isArray() == true) {
            return encodingNames[glyphID];
        } else if ((topDict.get(decodeString(WeakIdentityTable.h("")))
                .equals(decodeString(FormatterClosedException_.h(""))))) {
            if (standardEncodingMap == null) {
                standardEncodingMap = new Properties();
            }
            InputStream standardEncodingStream = this.getClass()
                    .getResourceAsStream(decodeString(WeakIdentityTable.h("")));
            try {
                standardEncodingMap.load(standardEncodingStream);
            } finally {
                standardEncodingStream.close();
            }
            // The code is turned into the resource's key form: 65 becomes the octal string 101,
            // while -3 stays -3.
            String glyphIdAsString = "";
            if (glyphID < 0) {
                glyphIdAsString = Integer.toString(glyphID);
            } else {
                glyphIdAsString = Integer.toString(glyphID, 8); // convert to octal
            }
            String glyphName = (String) standardEncodingMap.get(glyphIdAsString);
            // A code with no mapping raises an XFEException with a decoded message, and so does a
            // mapped name that has no charstring. The returned name is untrimmed even though the
            // presence test trims it.
            if (glyphName == null) {
                throw new XFEException(ErrorMessages.getString(decodeString(FormatterClosedException_.h(""))));
            }

            if (charStrings.containsKey(glyphName.trim()) == false) {
                throw new XFEException(ErrorMessages.getString(decodeString(WeakIdentityTable.h(""))));
            } else {
                return glyphName;
            }
        }
        return null;
    }

    /**
     * Returns an empty list when neither topDict test matches, otherwise a single entry chosen by
     * the same two tests the encoding lookups use.
     */
    public List<EncodingType> getSupportedEncodings() {
        List<EncodingType> encodingAL = new ArrayList<EncodingType>();
        if (topDict.get(decodeString(WeakIdentityTable.h(""))).getClass().isArray() == true) {
            encodingAL.add(EncodingType.None);
        } else if ((topDict.get(decodeString(FormatterClosedException_.h("")))
                .equals(decodeString(WeakIdentityTable.h(""))))) {
            encodingAL.add(EncodingType.Standard);
        }
        return encodingAL;
    }

    /**
     * Casts the stored value to String; null when absent.
     */
    public String getNotice() {
        Object obj = fontInfo.get(decodeString(WeakIdentityTable.h("")));
        if (obj != null) {
            return (String) obj;
        }
        return null;
    }

    /**
     * When XtremeFontEngine.isAllowed() is true and the glyph is in secondHalfGlyphNames, the
     * charstring is not used: a decoded text is laid out in a java.awt Font of a decoded family at
     * the integer point size, scaled 0.5 by 0.3, and its outline rotated 270 degrees is returned
     * without applying resolution. Otherwise the charstring is turned into coordinate and command
     * lists and handed to CharStringParser.
     */
    public GeneralPath getOutlineForGlyphName(String glyphName,
                                              float fontSize, int resolution, EncodingType encodingName) throws IOException, XFEException {
        if (XtremeFontEngine.isAllowed()) {
            if (secondHalfGlyphNames.contains(glyphName)) {
                String str = decodeString(WeakIdentityTable.h(""));
                Font f = new Font(decodeString(FormatterClosedException_.h("")), Font.PLAIN, (int) (fontSize));

                AffineTransform affineTransform = new AffineTransform();
                affineTransform.setToScale(0.5, 0.3);
                f = f.deriveFont(affineTransform);
                TextLayout tl = new TextLayout(str, f, new FontRenderContext(new AffineTransform(), true, true));
                GeneralPath gPath = (GeneralPath) tl.getOutline(null);
                gPath = (GeneralPath) gPath.createTransformedShape(AffineTransform
                        .getRotateInstance(Math.toRadians(270)));
                return gPath;
            }

        }

        CharStringParser parser = new CharStringParser();
        ArrayList<Float> arrListX_Y = new ArrayList<Float>();
        ArrayList<String> arrListCharCommands = new ArrayList<String>();
        // getTwoArrLists fills the two fresh lists in place before either getGeneralPath call
        // reads them.
        getTwoArrLists(arrListX_Y, arrListCharCommands, glyphName);

        // Point size is converted to device pixels: 12 points at 96 dpi gives 16.
        fontSize = fontSize * resolution / 72.0F;

        // A nonzero italic angle shears the finished path along x; the angle converted to radians
        // is used directly as the shear factor, so -12 degrees gives about -0.2094.
        // getUnits_per_em supplies the scaling base in both calls.
        Double italicAngle = getItalicAngle();
        if (italicAngle.doubleValue() != 0) {
            GeneralPath gp = parser.getGeneralPath(glyphName, fontSize,
                    arrListX_Y, arrListCharCommands, getUnits_per_em());
            AffineTransform transform = AffineTransform.getShearInstance(
                    Math.toRadians(italicAngle.doubleValue()), 0);
            gp = (GeneralPath) gp.createTransformedShape(transform);
            return gp;
        }
        return parser.getGeneralPath(glyphName, fontSize, arrListX_Y,
                arrListCharCommands, getUnits_per_em());
    }

    /**
     * Resolves the ID through getGlyphName first, so its lookup errors apply and a null name from
     * an unassigned code is passed on.
     */
    public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize,
                                            int resolution, EncodingType encodingName) throws IOException, XFEException {
        return getOutlineForGlyphName(getGlyphName(glyphID), fontSize,
                resolution, encodingName);
    }

    /**
     * Same resolution as getOutlineForGlyphID, because codes and IDs coincide in getGlyphName.
     */
    public GeneralPath getOutlineForCharcode(int charCode, float fontSize,
                                             int resolution, EncodingType encodingName) throws IOException, XFEException {
        return getOutlineForGlyphName(getGlyphName(charCode), fontSize,
                resolution, encodingName);
    }

    /**
     * Reads a line terminated by LF, CR or CR LF; returns null at the end of the stream.
     */
    public static String gtReadLine(DataInputStream input) throws IOException {
        // Each byte becomes one char, mapping values 0..255 directly to chars without any charset
        // decoding. A line feed, carriage return or end of stream closes the line; after a
        // carriage return, mark(1) lets one byte be peeked and pushed back unless it is a line
        // feed. For ab CR LF cd the calls return ab, then cd, then null; an empty line returns the
        // empty string rather than null.
        StringBuffer line = new StringBuffer();
        int ch = -1;
        boolean eol = false;
        while (!eol) {
            switch (ch = input.read()) {
                case -1:
                case 10:
                    eol = true;
                    break;
                case 13:
                    eol = true;
                    input.mark(1);
                    if (input.read() != 10) {
                        input.reset();
                    }
                    break;
                default:
                    line.append((char) ch);
                    break;
            }
        }
        // null is reserved for end of stream with nothing read, so a last line lacking a
        // terminator is still returned.
        if (ch == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }

    /**
     * Guards every length read from the font before an array of that size is allocated: a length
     * of 500 with 200 bytes left throws IOException with the text Invalid length 500, and so does
     * any negative length.
     */
    private static void checkLength(long length, long remaining) throws IOException {
        if (length < 0 || length > remaining) {
            throw new IOException("Invalid length " + length);
        }
    }

    /**
     * Extract all the information from pfb/pfa file to variables.
     */
    public void readPFBData(FontSource pFBinput) throws IOException {
        // The parameter shadows the field pFBinput, so the whole parse reads the given source and
        // leaves the stored one untouched. Any NullPointerException, including one raised when
        // gtReadLine returns null at the end of the decrypted data, is swallowed by the outer
        // catch and leaves whatever was parsed so far; number format and bracket errors are not
        // caught and propagate.
        int asciiStartOffset = 0;
        // 6 for the segmented binary form, whose header is later skipped during decryption; 0 for
        // plain text.
        pFBinput.seek(0);
        if (pFBinput.read() == 128 && pFBinput.read() == 1) {
            asciiStartOffset = 6;
        }
        pFBinput.seek(0);
        // Reads header lines until one starts with the decoded end marker. Lines containing
        // neither of two markers go through the keyword branches; the rest feed versionToken.
        String input = pFBinput.readLine();
        try {
            while (!input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                if (!input.contains(decodeString(WeakIdentityTable.h("")))
                        && !input.contains(decodeString(FormatterClosedException_.h("")))) {
                    // Keyword branches share one pattern: lines are joined until the text ends
                    // with a decoded terminator, a fixed-width prefix is cut with substring, then
                    // a 13-character or 4-character suffix is removed when the text ends with the
                    // matching decoded marker. A 9-character prefix, value Abc and a 4-character
                    // suffix leave Abc. This branch keeps the result as a String; later branches
                    // convert it.
                    if (input.startsWith(decodeString(WeakIdentityTable.h("")))
                            && input.endsWith(decodeString(FormatterClosedException_.h("")))) {
                        while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(9);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), temp);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(8);
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        fontInfo.put(decodeString(WeakIdentityTable.h("")), temp);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(11);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        StringTokenizer tokens = new StringTokenizer(decodeString(""));
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), temp);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(10);
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        fontInfo.put(decodeString(WeakIdentityTable.h("")), temp);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(12);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), temp);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(8);
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        fontInfo.put(decodeString(WeakIdentityTable.h("")), temp);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(14);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        // Boolean.parseBoolean yields true only for the text true in any letter
                        // case; anything else gives false instead of an error.
                        Boolean flag = Boolean.parseBoolean(temp);
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), flag);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(13);
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        // Double.parseDouble throws NumberFormatException on leftover text, and
                        // the handler catches only NullPointerException, so such a line ends the
                        // parse with an exception.
                        Double temp1 = Double.parseDouble(temp);
                        fontInfo.put(decodeString(WeakIdentityTable.h("")), temp1);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(19);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        Double temp1 = Double.parseDouble(temp);
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), temp1);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(20);
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        Double temp1 = Double.parseDouble(temp);
                        fontInfo.put(decodeString(WeakIdentityTable.h("")), temp1);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        // Here the joined text is trimmed before the terminator test and the value
                        // is trimmed too; the 4-character cut also drops the first character of
                        // the value.
                        while (!((input.trim()).endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(10).trim();
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(1, temp.length() - 4);
                        }
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), temp);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        // A line of this branch that contains the second decoded marker opens an
                        // explicit array, read line by line until one ends with a terminator;
                        // otherwise the value after a fixed prefix is kept as a String under the
                        // same key, and the encoding lookups tell the two apart with
                        // getClass().isArray().
                        if (input.contains(decodeString(FormatterClosedException_.h("")))) {
                            // explicit encoding array: one entry per line
                            while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                                StringTokenizer st;
                                // Qualifying lines are split on decoded delimiters and need at
                                // least three tokens: the second is the code, in decimal or
                                // radix#value form, and the third becomes the glyph name. 8#101
                                // and 16#41 both give 65; a code outside 0..255 is ignored, and a
                                // later line with the same code overwrites the name.
                                if (input.startsWith(decodeString(FormatterClosedException_.h("")))
                                        && input.endsWith(decodeString(WeakIdentityTable.h("")))
                                        && (st = new StringTokenizer(input,
                                        decodeString(FormatterClosedException_.h("")))).countTokens() >= 3) {
                                    st.nextToken();
                                    String second = st.nextToken();
                                    int subindex = second.indexOf('#');
                                    int code;
                                    if (subindex == -1) {
                                        code = Integer.parseInt(second.trim());
                                    } else {
                                        // radix#value notation
                                        String codeBase = second.substring(0, subindex);
                                        code = Integer.parseInt(second.substring(subindex + 1, second.length()).trim(),
                                                Integer.parseInt(codeBase.trim()));
                                    }
                                    String fourth = st.nextToken();
                                    if (code >= 0 && code < encodingNames.length) {
                                        encodingNames[code] = fourth;
                                    }
                                }
                                input = pFBinput.readLine();
                            }
                            // The encodingNames array object itself is stored, so later writes to
                            // it show through topDict.
                            topDict.put(decodeString(WeakIdentityTable.h("")), encodingNames);
                        } else {
                            while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                                input += decodeString("");
                                input += pFBinput.readLine();
                            }
                            String temp = input.substring(10);
                            if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                temp = temp.substring(0, temp.length() - 13);
                            }
                            if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                temp = temp.substring(0, temp.length() - 4);
                            }
                            topDict.put(decodeString(WeakIdentityTable.h("")), temp);
                        }
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        while (!(input.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(11);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        // Integer.parseInt runs on the trimmed value, which tolerates padding left
                        // by the fixed-width cut, but a decimal point or other text throws
                        // NumberFormatException.
                        Integer temp1 = Integer.parseInt(temp.trim());
                        fontInfo.put(decodeString(FormatterClosedException_.h("")), temp1);
                    } else if (input.startsWith(decodeString(WeakIdentityTable.h("")))) {
                        while (!(input.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(10);
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        Integer temp1 = Integer.parseInt(temp.trim());
                        fontInfo.put(decodeString(WeakIdentityTable.h("")), temp1);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        String temp = "";
                        int temp1 = 0, temp2 = 0;
                        if ((temp1 = input.indexOf('[')) != -1) {
                            temp2 = input.indexOf(']');
                            temp = input.substring(temp1 + 1, temp2);
                        } else if ((temp1 = input.indexOf('{')) != -1) {
                            temp2 = input.indexOf('}');
                            temp = input.substring(temp1 + 1, temp2);
                        }
                        StringTokenizer stn = new StringTokenizer(temp);

                        for (int i = 0, j = 0; i < 6; i++) {
                            fontMatrixValues[j++] = Double.parseDouble(stn.nextToken());
                        }
                        topDict.put(decodeString(WeakIdentityTable.h("")), fontMatrixValues);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        String temp = "";
                        int temp1 = 0, temp2 = 0;
                        if ((temp1 = input.indexOf('[')) != -1) {
                            temp2 = input.indexOf(']');
                            temp = input.substring(temp1 + 1, temp2);
                        } else if ((temp1 = input.indexOf('{')) != -1) {
                            temp2 = input.indexOf('}');
                            temp = input.substring(temp1 + 1, temp2);
                        }
                        StringTokenizer stn = new StringTokenizer(temp);

                        for (int i = 0, j = 0; i < 4; i++) {
                            fontBBox[j++] = Double.parseDouble(stn.nextToken());
                        }
                        topDict.put(decodeString(WeakIdentityTable.h("")), fontBBox);
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        // At most one continuation line is appended here, unlike the loops of the
                        // other branches, and the value is stored only when the text ends with a
                        // recognized terminator.
                        if (!input.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            input += decodeString("");
                            input += pFBinput.readLine();
                        }
                        String temp = input.substring(10);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                            Integer temp1 = Integer.parseInt(temp.trim());
                            topDict.put(decodeString(WeakIdentityTable.h("")), temp1);
                        } else if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                            Integer temp1 = Integer.parseInt(temp.trim());
                            topDict.put(decodeString(WeakIdentityTable.h("")), temp1);
                        }
                    } else if (input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                        // When the line lacks the terminator, the next line replaces it rather
                        // than being appended, and the value is cut from that next line.
                        if (!input.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            input = pFBinput.readLine();
                        }
                        String temp = input.substring(12);
                        if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                            temp = temp.substring(0, temp.length() - 13);
                        }
                        if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                            temp = temp.substring(0, temp.length() - 4);
                        }
                        Double temp1 = Double.parseDouble(temp);
                        topDict.put(decodeString(FormatterClosedException_.h("")), temp1);
                    } else if (input.endsWith(decodeString(WeakIdentityTable.h("")))) {
                        // start of the eexec encrypted part
                        int r = 55665;
                        int c1 = 52845;
                        int c2 = 22719;
                        int subrKey = 4330;
                        int len = 1;
                        // pos1 is the first encrypted byte. The scan for a line starting with the
                        // decoded marker only moves the pointer; a null line ends it through the
                        // caught NullPointerException, and in either case the bytes decrypted run
                        // from pos1 to where the scan stopped.
                        long pos1 = pFBinput.getFilePointer();
                        try {
                            while (!input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                input = pFBinput.readLine();
                            }
                        } catch (NullPointerException ne) {
                            ne.getMessage();
                            len = 0;
                        }
                        long pos2 = 0;
                        if (len != 0) {
                            pos2 = pFBinput.getFilePointer() - (input.length() + 1) - 519L;
                        }
                        pos2 = pFBinput.getFilePointer();

                        // The span is read twice, once as bytes that size the buffers and once as
                        // unsigned ints for the cipher.
                        byte[] decrptBytes = new byte[(int) (pos2 - pos1)];

                        pFBinput.seek(pos1);
                        pFBinput.read(decrptBytes);
                        int[] buffer = new int[decrptBytes.length];
                        byte[] plain = new byte[decrptBytes.length];
                        pFBinput.seek(pos1);
                        for (int index = 0; index < (int) (pos2 - pos1); index++) {
                            buffer[index] = pFBinput.read();
                        }

                        // Same eexec decryption as in getStreamforEmbedding: output c XOR (r >>
                        // 8), with r advanced by the ciphertext byte, starting at asciiStartOffset
                        // so a segment header is neither decrypted nor fed into r.
                        r = 55665;
                        for (int index = asciiStartOffset; index < buffer.length; index++) {
                            plain[index] = (byte) (buffer[index] ^ r >> 8);
                            r = (buffer[index] + r) * c1 + c2 & 0xffff;
                        }

                        int[] reEncrypted = new int[decrptBytes.length];
                        r = 55665;
                        for (int index = 0; index < plain.length; index++) {
                            reEncrypted[index] = (plain[index] ^ r >> 8) & 0xff;
                            r = (reEncrypted[index] + r) * c1 + c2 & 0xffff;
                        }

                        // ByteArrayInputStream honors mark and reset regardless of the read limit
                        // passed to mark, which the subroutine scan depends on when it skips
                        // spaces beyond that limit.
                        DataInputStream b = new DataInputStream(new ByteArrayInputStream(plain));
                        String strTemp = gtReadLine(b);
                        // Each decrypted line is matched against the private keywords until one
                        // ends with the decoded marker; if gtReadLine returns null first, endsWith
                        // throws and the outer catch ends the parse. A break out of parseLine ends
                        // handling of the current line and falls through to reading the next one.
                        while (!(strTemp.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                            parseLine:
                            {
                                if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(10);
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    // Integer values are trimmed before parsing, so padding is
                                    // accepted but fractions are not.
                                    Integer temp1 = Integer.parseInt(temp.trim());
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    // Array branches accept any token count: the Double[] is sized
                                    // from the tokens between the first pair of brackets, so [ ]
                                    // gives an empty array and [10 20 30] gives three values.
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), values);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), values);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), values);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), values);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(11);
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Double temp1 = Double.parseDouble(temp);
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(11);
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Double temp1 = Double.parseDouble(temp);
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(10);
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Integer temp1 = Integer.parseInt(temp.trim());
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), values);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), values);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), values);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), values);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(11);
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    // Same parseBoolean rule as the header branches: only true in
                                    // any letter case gives true.
                                    Boolean flag = Boolean.parseBoolean(temp);
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), flag);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(15);
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Integer temp1 = Integer.parseInt(temp.trim());
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(10);
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Integer temp1 = Integer.parseInt(temp.trim());
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(WeakIdentityTable.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(FormatterClosedException_.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(7);
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Integer temp1 = Integer.parseInt(temp.trim());
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), temp1);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    String temp = "";
                                    int temp1;
                                    if ((temp1 = strTemp.indexOf('[')) != -1) {
                                        int temp2 = strTemp.indexOf(']');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    } else if ((temp1 = strTemp.indexOf('{')) != -1) {
                                        int temp2 = strTemp.indexOf('}');
                                        temp = strTemp.substring(temp1 + 1, temp2);
                                    }
                                    StringTokenizer stn = new StringTokenizer(temp);
                                    Double[] values = new Double[(stn.countTokens())];
                                    for (int k = 0; k < values.length; k++) {
                                        values[k] = Double.parseDouble(stn.nextToken());
                                    }
                                    privateDict.put(decodeString(WeakIdentityTable.h("")), values);
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))) {
                                    while (!(strTemp.endsWith(decodeString(WeakIdentityTable.h(""))))) {
                                        strTemp += decodeString("");
                                        strTemp += pFBinput.readLine();
                                    }
                                    String temp = strTemp.substring(11);
                                    if (temp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                        temp = temp.substring(0, temp.length() - 13);
                                    }
                                    if (temp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                        temp = temp.substring(0, temp.length() - 4);
                                    }
                                    Boolean flag = Boolean.parseBoolean(temp);
                                    privateDict.put(decodeString(FormatterClosedException_.h("")), flag);
                                } else if (strTemp.startsWith(decodeString(""))
                                        && strTemp.endsWith(decodeString(WeakIdentityTable.h("")))) {
                                    // generic "/key value ..." entry
                                    StringTokenizer stn = new StringTokenizer(strTemp);
                                    // Short entries of at most four tokens are kept as text: the
                                    // first token without its first character becomes the key and
                                    // the second token the value, so tokens /Abc 12 x y store Abc
                                    // mapped to the string 12. Longer lines are ignored.
                                    if (stn.countTokens() <= 4) {
                                        String tok = stn.nextElement().toString().substring(1);
                                        String temp = stn.nextElement().toString();
                                        privateDict.put(tok, temp);
                                    }
                                } else if (strTemp.startsWith(decodeString(FormatterClosedException_.h("")))
                                        && strTemp.trim().endsWith(decodeString(WeakIdentityTable.h("")))) {
                                    // subroutines: "dup <index> <length> RD <bytes> NP"
                                    do {
                                        // Each pass first looks past leading spaces for |- or ND,
                                        // either of which ends the subroutine list for this line;
                                        // otherwise the next three bytes must spell dup.
                                        while (true) {
                                            b.mark(2);
                                            int ch = b.read();
                                            int ch1 = ch;
                                            while (ch == 32) {
                                                ch = b.read();
                                                ch1 = ch;
                                            }
                                            ch = b.read();
                                            if (ch1 == 124 && ch == 45) { // |-
                                                break parseLine;
                                            }
                                            b.reset();
                                            b.mark(2);
                                            ch = b.read();
                                            ch1 = ch;
                                            while (ch == 32) {
                                                ch = b.read();
                                                ch1 = ch;
                                            }
                                            ch = b.read();
                                            if (ch1 == 78 && ch == 68) { // ND
                                                break parseLine;
                                            }
                                            b.reset();
                                            b.mark(3);
                                            int d = b.read();
                                            int u = b.read();
                                            int p = b.read();
                                            // Anything other than dup leaves the inner loop, and
                                            // the subroutine entry parsing below is skipped.
                                            if (!(d == 100 && u == 117 && p == 112)) { // dup
                                                break;
                                            }
                                            b.reset();
                                            b.read();
                                            b.read();
                                            b.read();
                                            int ch3dup;
                                            while ((ch3dup = b.read()) == 32) {
                                                // skip spaces after dup
                                            }
                                            StringBuffer sb = new StringBuffer();
                                            while (ch3dup != 32) {
                                                sb.append((char) ch3dup);
                                                ch3dup = b.read();
                                            }
                                            // dup 5 23 RD gives subroutine index 5 and a 23-byte
                                            // body; skip(3) steps over RD and its space before the
                                            // length is checked against b.available().
                                            int subrIndex = Integer.parseInt(sb.toString().trim());
                                            sb.delete(0, sb.length());
                                            ch3dup = b.read();
                                            while (ch3dup != 32) {
                                                sb.append((char) ch3dup);
                                                ch3dup = b.read();
                                            }
                                            int len1 = Integer.parseInt(sb.toString().trim());
                                            sb.delete(0, sb.length());
                                            b.skip(3);
                                            checkLength(len1, b.available());
                                            int[] encrypted = new int[len1];
                                            for (int index = 0; index < len1; index++) {
                                                encrypted[index] = b.read();
                                            }
                                            byte[] rawSubr = new byte[len1];
                                            for (int index = 0; index < encrypted.length; index++) {
                                                rawSubr[index] = (byte) encrypted[index];
                                            }
                                            byte[] plainSubr = new byte[encrypted.length];
                                            subrKey = 4330;
                                            // Same cipher with the charstring key: a first byte of
                                            // 0 decrypts to 16, since 4330 >> 8 is 16, and moves
                                            // the key to 55393.
                                            for (int index = 0; index < encrypted.length; index++) {
                                                plainSubr[index] = (byte) (encrypted[index] ^ subrKey >> 8);
                                                subrKey = (encrypted[index] + subrKey) * c1 + c2 & 0xffff;
                                            }
                                            // gtReadLine consumes the rest of the entry's line,
                                            // such as its closing token. ArrayList.add at
                                            // subrIndex inserts and needs subrIndex no larger than
                                            // the current size, so subroutines must arrive from 0
                                            // upward without gaps or IndexOutOfBoundsException is
                                            // thrown.
                                            gtReadLine(b);
                                            decryptedSubrs.add(subrIndex, plainSubr);
                                            encryptedSubrs.add(subrIndex, rawSubr);
                                        }
                                        // Returns to the mark taken before the three-byte dup
                                        // test, so the do-while condition reads the line that
                                        // failed it in full and repeats the scan only if that line
                                        // contains the decoded marker.
                                        b.reset();
                                    } while (gtReadLine(b).indexOf(decodeString(FormatterClosedException_.h(""))) != -1);
                                } else if (strTemp.contains(decodeString(WeakIdentityTable.h("")))
                                        && strTemp.endsWith(decodeString(FormatterClosedException_.h("")))) {
                                    // charstrings: "/<name> <length> RD <bytes> ND" until "end"
                                    while (true) {
                                        int i2 = 0;
                                        b.mark(3);
                                        if (b.read() != 101 || b.read() != 110 || b.read() != 100) {
                                            b.reset();
                                            if (i2 <= 1) {
                                                StringBuffer sb = new StringBuffer();
                                                if (b.read() == 47) {
                                                    int ch = b.read();
                                                    while (ch != 32) {
                                                        sb.append((char) ch);
                                                        ch = b.read();
                                                    }
                                                    ch = b.read();
                                                    String strGlyphname1 = sb.toString();
                                                    sb.delete(0, sb.length());
                                                    while (ch != 32) {
                                                        sb.append((char) ch);
                                                        ch = b.read();
                                                    }
                                                    // Name up to a space and decimal length up to the
                                                    // next space, then skip(3) over RD and its space;
                                                    // the body is decrypted with key 4330 like a
                                                    // subroutine and stored under the name, a repeated
                                                    // name replacing the earlier bytes.
                                                    int len1 = Integer.parseInt(sb.toString().trim());
                                                    b.skip(3);
                                                    checkLength(len1, b.available());
                                                    int[] ss2 = new int[len1];
                                                    for (int index = 0; index < len1; index++) {
                                                        ss2[index] = b.read();
                                                    }
                                                    byte[] plain1 = new byte[ss2.length];
                                                    subrKey = 4330;
                                                    for (int index = 0; index < ss2.length; index++) {
                                                        plain1[index] = (byte) (ss2[index] ^ subrKey >> 8);
                                                        subrKey = (ss2[index] + subrKey) * c1 + c2 & 0xffff;
                                                    }
                                                    gtReadLine(b);
                                                    charStrings.put(strGlyphname1, plain1);
                                                }
                                                continue;
                                            }
                                        }
                                        // At end, when XtremeFontEngine.isAllowed() is true, every
                                        // name is copied to glyphNames and the half starting at
                                        // index size/2 goes to secondHalfGlyphNames: with 10
                                        // names, positions 5 to 9. One decoded name is then
                                        // removed from that half.
                                        if (XtremeFontEngine.isAllowed()) {
                                            Iterator<String> iterator = charStrings.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String glyphName = iterator.next();
                                                glyphNames.add(glyphName);
                                            }
                                            for (int k = glyphNames.size() / 2; k < glyphNames.size(); k++) {
                                                secondHalfGlyphNames.add(glyphNames.get(k));
                                            }
                                            secondHalfGlyphNames.remove(decodeString(WeakIdentityTable.h("")));
                                        }
                                        break;
                                    }
                                }
                            }
                            // The next decrypted line is read after every branch, including after
                            // a break out of parseLine.
                            strTemp = gtReadLine(b);
                        }
                    }
                } else {
                    // Lines containing either marker contribute their second whitespace token as
                    // versionToken; a line with a single token throws NoSuchElementException,
                    // which is not caught.
                    StringTokenizer tokens = new StringTokenizer(input);
                    tokens.nextToken();
                    versionToken = tokens.nextToken();
                }
                // When input is null, continue goes to the loop test, whose startsWith call throws
                // a NullPointerException that the catch below turns into a normal return.
                if (input == null) {
                    continue;
                }
                // The next line is fetched only while input does not start with the decoded marker
                // tested here; the loop condition then decides whether parsing stops.
                if (!input.startsWith(decodeString(FormatterClosedException_.h("")))) {
                    input = pFBinput.readLine();
                }
            }
        } catch (NullPointerException e) {
            // end of input reached
        }
    }

    /**
     * Fills the caller's two lists in place from the named glyph's charstring, supplying
     * charStrings, decryptedSubrs and privateDict; the returned int comes straight from
     * CharStringParser.
     */
    public int getTwoArrLists(ArrayList<Float> arrListX_Y,
                              ArrayList<String> arrListCharCommands, String strGLyphName)
            throws IOException, XFEException {
        CharStringParser parser = new CharStringParser();
        return parser.getTwoArrLists(arrListX_Y, arrListCharCommands,
                strGLyphName, charStrings, decryptedSubrs, false,
                privateDict, null, null);
    }

    /**
     * Builds an ordered ID-to-name map covering every charstring. With the explicit array each
     * name takes the lowest code holding it; with the standard form IDs come from getGlyphID.
     * Names still without an ID then count down from one below the smallest key, so with codes 32
     * to 126 taken the first leftover gets 31 and the next 30; on an empty map the first gets -1.
     * Returns null when neither topDict test matches.
     */
    public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
        TreeMap<Integer, String> temp = new TreeMap<Integer, String>();
        Iterator<String> ss = charStrings.keySet().iterator();
        if (topDict.get(decodeString(FormatterClosedException_.h(""))).getClass()
                .isArray() == true) {
            while (ss.hasNext()) {
                String gname = ss.next();
                for (int j = 0; j < encodingNames.length; j++) {
                    // containsValue keeps only the first, lowest code for a name; that check scans
                    // every value, so building the map grows quadratically with the glyph count.
                    if ((gname.equals(encodingNames[j])) && (temp.containsValue(gname) == false)) {
                        temp.put(j, encodingNames[j]);
                    }
                }
            }

            // glyphs missing from the encoding get ids below the smallest one
            ss = charStrings.keySet().iterator();
            while (ss.hasNext()) {
                String gname = ss.next();
                // The inner loop can place a name only once, because containsValue is true after
                // the first put; leftover names are numbered in HashMap key order.
                for (int j = 0; j < encodingNames.length; j++) {
                    if (temp.containsValue(gname) == false) {
                        int id = 0;
                        if (temp.isEmpty() == false) {
                            id = temp.firstKey();
                        }
                        temp.put(id - 1, gname);
                    }
                }
            }
            return temp;
        }
        if (topDict.get(decodeString(WeakIdentityTable.h("")))
                .equals(decodeString(FormatterClosedException_.h("")))) {
            if (standardEncodingMap == null) {
                standardEncodingMap = new Properties();
            }
            // This load adds to the shared Properties, and getGlyphID loads the resource again for
            // each name that matches.
            InputStream standardEncodingStream = this.getClass()
                    .getResourceAsStream(decodeString(WeakIdentityTable.h("")));
            standardEncodingMap.load(standardEncodingStream);
            while (ss.hasNext()) {
                String gname = ss.next();
                if (standardEncodingMap.containsValue(gname.trim())) {
                    int glyphID = getGlyphID(gname.trim());
                    temp.put(glyphID, gname);
                }
            }
            ss = charStrings.keySet().iterator();
            while (ss.hasNext()) {
                String gname = ss.next();
                for (int j = 0; j < charStrings.size(); j++) {
                    if (temp.containsValue(gname) == false) {
                        int id = 0;
                        if (temp.isEmpty() == false) {
                            id = temp.firstKey();
                        }
                        temp.put(id - 1, gname);
                    }
                }
            }
            return temp;
        }
        return null;
    }

    /**
     * Zero until readPFBData has parsed the charstrings.
     */
    public int getNumberOfGlyphs() {
        return charStrings.size();
    }

    /**
     * Returns the live list used for outlines; setDecryptedSubrs replaces it, and later outline
     * calls read the replacement.
     */
    ArrayList<byte[]> getDecryptedSubrs() {
        return decryptedSubrs;
    }

    void setDecryptedSubrs(ArrayList<byte[]> subrs) {
        decryptedSubrs = subrs;
    }

    /**
     * topDict is consulted first and privateDict only when topDict has nothing; each cast assumes
     * the parser stored an Integer, and any other type throws ClassCastException.
     */
    public Integer getUniqueID() {
        Object obj;
        if ((obj = topDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Integer) obj;
        } else if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }

    /**
     * Defaults to 0 when absent, which makes getOutlineForGlyphName skip the italic shear.
     */
    public Double getItalicAngle() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double) obj;
        } else {
            return new Double(0);
        }
    }

    /**
     * This and the typed getters that follow return null for a missing entry and cast the stored
     * value, so they depend on the parse branch having produced exactly that type.
     */
    public Double getUnderlinePosition() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double) obj;
        } else {
            return null;
        }
    }

    public Double getUnderlineThickness() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double) obj;
        } else {
            return null;
        }
    }

    /**
     * Unlike most getters here, a missing entry gives false rather than null.
     */
    public Boolean getFixedPitch() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Boolean) obj;
        } else {
            return false;
        }
    }

    /**
     * 0 until getStreamforEmbedding has run, since only that method sets it.
     */
    public long getEmbedStreamLength1() {
        return embedStreamLength1;
    }

    /**
     * 0 until getStreamforEmbedding has run; for the segmented form it already excludes the six
     * skipped bytes.
     */
    public long getEmbedStreamLength2() {
        return embedStreamLength2;
    }

    public Integer getFontTypeForPFB() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }

    public Integer getLanguageGroup() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }

    /**
     * Fixed value, independent of the parsed font and of any embedding call.
     */
    public long getEmbedStreamLength3() {
        return 531;
    }

    public Integer getPassword() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }

    public Double getBlueScale() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double) obj;
        } else {
            return null;
        }
    }

    public Double getBlueShift() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double) obj;
        } else {
            return null;
        }
    }

    public Double getStrokeWidth() {
        Object obj;
        if ((obj = topDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double) obj;
        } else {
            return null;
        }
    }

    public Double[] getStdHW() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getStdVW() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    /**
     * Returns the stored array itself, so changes to its elements affect what getUnits_per_em
     * computes.
     */
    public Double[] getFontMatrix() {
        Object obj;
        if ((obj = topDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    /**
     * Array getters return the stored arrays themselves, which the parser sized to the bracketed
     * token count.
     */
    public Double[] getBlueValues() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getOtherBlues() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getFamilyBlues() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getFamilyOtherBlues() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getStemSnapH() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getStemSnapV() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    public Double[] getMinFeature() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Double[]) obj;
        } else {
            return null;
        }
    }

    /**
     * Boolean values come from parseBoolean, so any text other than true was stored as false
     * rather than left out.
     */
    public Boolean getForceBold() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Boolean) obj;
        } else {
            return null;
        }
    }

    public Boolean getRndStemUp() {
        Object obj;
        if ((obj = privateDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Boolean) obj;
        } else {
            return null;
        }
    }

    public Integer getBlueFuzz() {
        Object obj;
        if ((obj = topDict.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }

    public Integer getPaintType() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }

    public String getVersion() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(WeakIdentityTable.h("")))) != null) {
            return (String) obj;
        } else {
            return null;
        }
    }

    public String getWeight() {
        Object obj;
        if ((obj = fontInfo.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (String) obj;
        } else {
            return null;
        }
    }

    public Integer getLenIV() {
        Object obj;
        if ((obj = privateDict.get(decodeString(FormatterClosedException_.h("")))) != null) {
            return (Integer) obj;
        } else {
            return null;
        }
    }
}
