/*
 * Reads a binary font metrics file from a FontSource into fields that the getters expose.
 * loadMetrics is the entry point: it stores the source in reader2, tests two header values, may
 * probe for files beside the source path, and then calls parseFont. parseFont runs readHeader and
 * readExtensionHeader first, because they fill the offsets that readExtMetrics, loadStrings,
 * loadCharWidths and loadKernTable seek to. Multi-byte values pass through readSwappedShort or
 * readSwappedInt, which reverse the byte order of what reader2 returns, and single bytes pass
 * through readUnsignedByte. Field getters return zero, null or an empty table until a matching
 * file has been parsed.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.sf.retrotranslator.runtime.java.lang._Byte;
import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.lang._Short;

class PfmReader extends Type1Handler implements IType1PFM
{
    /**
     * version through bitsOffset are filled by readHeader in file order; the byte offset of each
     * is traced there.
     */
    private short version;

    private int size;

    private String copyright;

    private short type;

    private short point;

    private int device;

    private int face;

    private String deviceType;

    private String windowsName;

    private short vertRes;

    private short horizRes;

    private short ascent;

    private short internalLeading;

    private short externalLeading;

    private byte italic;

    private byte underline;

    private byte strikeOut;

    private short weight;

    private byte charSet;

    private short pixWidth;

    private short pixHeight;

    private byte pitchAndFamily;

    private short avgWidth;

    private short maxWidth;

    private short minWidth;

    private byte firstChar;

    private short lastChar;

    private byte defaultChar;

    private byte breakChar;

    private short widthBytes;

    private int bitsPointer;

    private int bitsOffset;

    /**
     * sizeFields through reserved come from readExtensionHeader; the int offsets among them are
     * absolute file positions that the loaders seek to, and a value of zero or below means that
     * part is skipped.
     */
    private short sizeFields;

    private int extMetricsOffset;

    private int extentTable;

    private int originTable;

    private int kernPairTable;

    private int trackKernTable;

    private int driverInfo;

    private Method[] methodCache;

    /**
     * extTextMetricsSize through kernTracks are filled only by readExtMetrics, so they stay zero
     * when extMetricsOffset is not positive.
     */
    private short extTextMetricsSize;

    private short pointSize;

    private short orientation;

    private short masterHeight;

    private short minScale;

    private short maxScale;

    private short masterUnits;

    private short capHeight;

    private short xHeight;

    private short lowerCaseAscent;

    private short lowerCaseDescent;

    private short slant;

    private short superScript;

    private short subScript;

    private short superScriptSize;

    private short subScriptSize;

    private short underlineOffset;

    private short underlineWidth;

    private short doubleUpperUnderlineOffset;

    private short doubleLowerUnderlineOffset;

    private short doubleUpperUnderlineWidth;

    private short doubleLowerUnderlineWidth;

    private short strikeOutOffset;

    private short strikeOutWidth;

    private short kernPairs;

    private short kernTracks;

    /**
     * Maps a first character code (Integer) to an inner Hashtable that maps a second character
     * code (Integer) to a signed kerning amount (Integer); filled by loadKernTable.
     */
    private Hashtable kernTable = new Hashtable();

    private String postscriptName;

    /**
     * Maps character code to width, both stored as Short; a lookup with an Integer key finds
     * nothing, since a Short never equals an Integer.
     */
    private Hashtable charWidthTable = new Hashtable();

    private int reserved;

    /**
     * Set by loadMetrics; every read method goes through it, so while it is null they fail with
     * NullPointerException.
     */
    FontSource reader2;

    public short getExternalLeading() {
        return this.externalLeading;
    }

    public short getLowerCaseAscent() {
        return this.lowerCaseAscent;
    }

    public byte getUnderline() {
        return this.underline;
    }

    public int getFace() {
        return this.face;
    }

    public short getStrikeOutWidth() {
        return this.strikeOutWidth;
    }

    public short getVertRes() {
        return this.vertRes;
    }

    public short getDoubleLowerUnderlineWidth() {
        return this.doubleLowerUnderlineWidth;
    }

    public short getLastChar() {
        return this.lastChar;
    }

    /**
     * Always 0, whatever has been parsed.
     */
    public int getPropertyCount() {
        return 0;
    }

    public short getSubScriptSize() {
        return this.subScriptSize;
    }

    /**
     * Reverses the four bytes of the int reader2 returns, so 0x12345678 becomes 0x78563412; the
     * masked parts never overlap, so adding them gives the same result as OR-ing them. The long
     * keeps the sign of the swapped int, and callers cast it back to int.
     */
    private long readSwappedInt() throws IOException {
        int tmp = 0;
        int swapped = 0;
        tmp = this.reader2.readInt();
        swapped = ((tmp & -16777216) >>> 24) + ((tmp & 16711680) >>> 8) + ((tmp & 65280) << 8) + ((tmp & 255) << 24);
        return (long) swapped;
    }

    public short getMinWidth() {
        return this.minWidth;
    }

    public short getInternalLeading() {
        return this.internalLeading;
    }

    public short getAvgWidth() {
        return this.avgWidth;
    }

    public short getWidthBytes() {
        return this.widthBytes;
    }

    /**
     * Swaps the two bytes of the short and returns them as an unsigned value from 0 to 65535: tmp
     * is sign-extended to int, but the masks keep only its low 16 bits, so 0xFF01 gives 0x01FF =
     * 511. Callers cast to short to get the signed value back.
     */
    private int readSwappedShort() throws IOException {
        short tmp = 0;
        int swapped = 0;
        tmp = this.reader2.readShort();
        swapped = ((tmp & 65280) >>> 8) + ((tmp & 255) << 8);
        return (int) swapped;
    }

    public short getVersion() {
        return this.version;
    }

    public int getExtMetricsOffset() {
        return this.extMetricsOffset;
    }

    public short getMaxWidth() {
        return this.maxWidth;
    }

    public short getPixWidth() {
        return this.pixWidth;
    }

    public short getSuperScriptSize() {
        return this.superScriptSize;
    }

    public short getType() {
        return this.type;
    }

    public short getXHeight() {
        return this.xHeight;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public short getDoubleUpperUnderlineOffset() {
        return this.doubleUpperUnderlineOffset;
    }

    public byte getCharSet() {
        return this.charSet;
    }

    public int getTrackKernTable() {
        return this.trackKernTable;
    }

    /**
     * Each positive value from read() becomes one char with the same code, so 0x41 becomes 'A'. A
     * zero ends the string and is consumed; -1 means the source ended before any terminator and
     * raises EOFException instead of returning the partial text.
     */
    public String readStringPFM() throws IOException {
        StringBuffer buffer = new StringBuffer();
        int b = this.reader2.read();
        while (b > 0) {
            buffer.append((char) b);
            b = this.reader2.read();
        }
        if (b == -1) {
            throw new EOFException(decode(_String.h("")));
        }
        return buffer.toString();
    }

    public short getLowerCaseDescent() {
        return this.lowerCaseDescent;
    }

    public short getMaxScale() {
        return this.maxScale;
    }

    /**
     * Reads one swapped, signed 16-bit width per code from firstChar to lastChar inclusive,
     * starting at extentTable. minWidth is seeded with the header's maxWidth and only lowered by
     * smaller widths; with firstChar 32 and lastChar 126 it reads 95 widths, and if firstChar
     * exceeds lastChar none are read and minWidth equals maxWidth.
     */
    private void loadCharWidths() throws IOException {
        this.reader2.seek((long) this.extentTable);
        this.minWidth = this.maxWidth;
        for (short i = (short) this.firstChar; i <= this.lastChar; i++) {
            this.charWidthTable.put(_Short.valueOf(i), _Short.valueOf((short) this.readSwappedShort()));
            if (((Short) this.charWidthTable.get(_Short.valueOf(i))).shortValue() < this.minWidth) {
                this.minWidth = ((Short) this.charWidthTable.get(_Short.valueOf(i))).shortValue();
            }
        }
    }

    public String getCopyright() {
        return this.copyright;
    }

    public short getOrientation() {
        return this.orientation;
    }

    public short getPoint() {
        return this.point;
    }

    public int getDevice() {
        return this.device;
    }

    /**
     * Reads a signed 16-bit record count at kernPairTable, then that many 4-byte records of first
     * code, second code and swapped signed amount; a count of zero or below reads nothing.
     */
    private void loadKernTable() throws IOException {
        this.reader2.seek((long) this.kernPairTable);
        int pairs = (short) this.readSwappedShort();
        int first = 0;
        int second = 0;
        int amnt = 0;
        while (pairs > 0) {
            --pairs;
            first = this.readUnsignedByte();
            second = this.readUnsignedByte();
            amnt = (short) this.readSwappedShort();
            amnt = amnt > 32768 ? -(65536 - amnt) : amnt;
            Hashtable theTable;
            // The inner table for a first code is fetched if present, else created; with records
            // (65, 86, -80) then (65, 87, -60), the first creates {86=-80} under 65 and the second
            // adds 87=-60 to that same inner table.
            if ((theTable = (Hashtable) this.kernTable.get(_Integer.valueOf(first))) == null) {
                theTable = new Hashtable();
            }
            // A repeated (first, second) pair keeps the amount of its earlier record.
            if (!theTable.containsKey(_Integer.valueOf(second))) {
                theTable.put(_Integer.valueOf(second), _Integer.valueOf(amnt));
            }
            // An existing inner table was changed in place, so only a newly created one has to be
            // stored.
            if (!this.kernTable.containsKey(_Integer.valueOf(first))) {
                this.kernTable.put(_Integer.valueOf(first), theTable);
            }
        }
    }

    public int getSize() {
        return this.size;
    }

    public short getUnderlineWidth() {
        return this.underlineWidth;
    }

    public short getKernPairs() {
        return this.kernPairs;
    }

    public int getBitsOffset() {
        return this.bitsOffset;
    }

    public short getKernTracks() {
        return this.kernTracks;
    }

    /**
     * Each of device, face and driverInfo, when positive, is the absolute offset of a
     * zero-terminated byte string; the bytes before the zero become deviceType, windowsName or
     * postscriptName through the platform default charset. A zero or negative offset leaves that
     * string null.
     */
    private void loadStrings() throws IOException {
        byte theChar;
        if (this.device > 0) {
            List tmpChars = new ArrayList();
            this.reader2.seek((long) this.device);
            // The cast back to byte keeps bytes above 127 intact for the String constructor, and
            // only a zero byte ends the loop.
            while ((theChar = (byte) this.readUnsignedByte()) != 0) {
                tmpChars.add(_Byte.valueOf((byte) theChar));
            }
            byte[] chars = new byte[tmpChars.size()];
            for (int i = 0; i < tmpChars.size(); i++) {
                chars[i] = (Byte) tmpChars.get(i);
            }
            this.deviceType = new String(chars);
            tmpChars.clear();
        }
        if (this.face > 0) {
            List tmpChars = new ArrayList();
            this.reader2.seek((long) this.face);
            while ((theChar = (byte) this.readUnsignedByte()) != 0) {
                tmpChars.add(_Byte.valueOf((byte) theChar));
            }
            byte[] chars = new byte[tmpChars.size()];
            for (int i = 0; i < tmpChars.size(); i++) {
                chars[i] = (Byte) tmpChars.get(i);
            }
            this.windowsName = new String(chars);
            tmpChars.clear();
        }
        if (this.driverInfo > 0) {
            List tmpChars = new ArrayList();
            this.reader2.seek((long) this.driverInfo);
            while ((theChar = (byte) this.readUnsignedByte()) != 0) {
                tmpChars.add(_Byte.valueOf((byte) theChar));
            }
            byte[] chars = new byte[tmpChars.size()];
            for (int i = 0; i < tmpChars.size(); i++) {
                chars[i] = (Byte) tmpChars.get(i);
            }
            this.postscriptName = new String(chars);
            tmpChars.clear();
        }
    }

    public byte getDefaultChar() {
        return this.defaultChar;
    }

    private void readHeader() throws IOException {
        this.reader2.seek(0L);
        this.version = (short) this.readSwappedShort();
        this.size = (int) this.readSwappedInt();
        byte[] tmp = new byte[60];
        this.reader2.read(tmp, 0, tmp.length);
        this.copyright = new String(tmp);
        this.type = (short) this.readSwappedShort();
        this.point = (short) this.readSwappedShort();
        this.vertRes = (short) this.readSwappedShort();
        this.horizRes = (short) this.readSwappedShort();
        this.ascent = (short) this.readSwappedShort();
        this.internalLeading = (short) this.readSwappedShort();
        this.externalLeading = (short) this.readSwappedShort();
        this.italic = (byte) this.readUnsignedByte();
        this.underline = (byte) this.readUnsignedByte();
        this.strikeOut = (byte) this.readUnsignedByte();
        this.weight = (short) this.readSwappedShort();
        this.charSet = (byte) this.readUnsignedByte();
        this.pixWidth = (short) this.readSwappedShort();
        this.pixHeight = (short) this.readSwappedShort();
        this.pitchAndFamily = (byte) this.readUnsignedByte();
        this.avgWidth = (short) this.readSwappedShort();
        this.maxWidth = (short) this.readSwappedShort();
        // firstChar is kept as a signed byte and lastChar as a short from 0 to 255; loadCharWidths
        // loops between them.
        this.firstChar = (byte) this.readUnsignedByte();
        this.lastChar = (short) this.readUnsignedByte();
        this.defaultChar = (byte) this.readUnsignedByte();
        this.breakChar = (byte) this.readUnsignedByte();
        this.widthBytes = (short) this.readSwappedShort();
        this.device = (int) this.readSwappedInt();
        this.face = (int) this.readSwappedInt();
        this.bitsPointer = (int) this.readSwappedInt();
        this.bitsOffset = (int) this.readSwappedInt();
    }

    /**
     * Turns the signed byte into 0..255. Shifts bind tighter than &, so 240 >>> 4 << 4 is 240
     * again, and the two masks together keep the low eight bits: byte 0xC8 reads as -56,
     * sign-extends to 0xFFC8, and yields 192 + 8 = 200.
     */
    private short readUnsignedByte() throws IOException {
        short tmp;
        tmp = (short) this.reader2.readByte();
        tmp = (short) ((tmp & 240 >>> 4 << 4) + (tmp & 15));
        return (short) tmp;
    }

    /**
     * Returns the table itself, not a copy, so a caller's changes show in later calls.
     */
    public Hashtable getCharWidthTable() {
        return this.charWidthTable;
    }

    public short getSubScript() {
        return this.subScript;
    }

    public int getDriverInfo() {
        return this.driverInfo;
    }

    public int getBitsPointer() {
        return this.bitsPointer;
    }

    public short getUnderlineOffset() {
        return this.underlineOffset;
    }

    /**
     * Widens the stored short to int, keeping its sign.
     */
    public int getAscent() {
        return this.ascent;
    }

    /**
     * The two header reads must come first, because every later step seeks to an offset they fill,
     * and loadCharWidths also needs firstChar, lastChar and maxWidth. Each later step seeks on its
     * own, so none depends on where the previous one left the read position.
     */
    private void parseFont() throws IOException {
        this.readHeader();
        this.readExtensionHeader();
        if (this.extMetricsOffset > 0) {
            this.readExtMetrics();
        }
        this.loadStrings();
        if (this.extentTable > 0) {
            this.loadCharWidths();
        }
        if (this.kernPairTable > 0) {
            this.loadKernTable();
        }
    }

    public short getSuperScript() {
        return this.superScript;
    }

    /**
     * Reads a 2-byte sizeFields at 117, then seven 4-byte values at 119, 123, 127, 131, 135, 139
     * and 143.
     */
    private void readExtensionHeader() throws IOException {
        this.reader2.seek(117L);
        this.sizeFields = (short) this.readSwappedShort();
        this.extMetricsOffset = (int) this.readSwappedInt();
        this.extentTable = (int) this.readSwappedInt();
        this.originTable = (int) this.readSwappedInt();
        this.kernPairTable = (int) this.readSwappedInt();
        this.trackKernTable = (int) this.readSwappedInt();
        this.driverInfo = (int) this.readSwappedInt();
        this.reserved = (int) this.readSwappedInt();
    }

    public short getCapHeight() {
        return this.capHeight;
    }

    public short getMinScale() {
        return this.minScale;
    }

    public int getOriginTable() {
        return this.originTable;
    }

    /**
     * Always null.
     */
    public FontPropertyInfo getPropertyInfo() {
        return null;
    }

    public byte getItalic() {
        return this.italic;
    }

    /**
     * Returns the live nested table, not a copy.
     */
    public Hashtable getKernTable() {
        return this.kernTable;
    }

    public int getReserved() {
        return this.reserved;
    }

    public byte getPitchAndFamily() {
        return this.pitchAndFamily;
    }

    public short getDoubleLowerUnderlineOffset() {
        return this.doubleLowerUnderlineOffset;
    }

    public short getStrikeOutOffset() {
        return this.strikeOutOffset;
    }

    public short getSizeFields() {
        return this.sizeFields;
    }

    public String getPostscriptName() {
        return this.postscriptName;
    }

    public short getMasterUnits() {
        return this.masterUnits;
    }

    public short getWeight() {
        return this.weight;
    }

    public int getExtentTable() {
        return this.extentTable;
    }

    public short getExtTextMetricsSize() {
        return this.extTextMetricsSize;
    }

    /**
     * Returns true when typ1 was passed in true or the file matches the signature, and parses only
     * in that case. afm, pfm and the path parameters are reassigned only locally, so the caller
     * sees none of those changes; within the method, the afm set by the first probe is what the
     * second probe passes on.
     */
    boolean loadMetrics(FontSource reader, boolean afm, boolean typ1, boolean pfm, String afmPath, String typ1Path, String pfmPath) throws IOException {
        this.reader2 = reader;
        // tmpPfm's length equals the source length, so the check below skips all reading for an
        // empty source and returns typ1 as passed.
        byte[] tmpPfm = new byte[(int) this.reader2.length()];
        byte[] tmpPfb = new byte[(int) this.reader2.length()];
        if (tmpPfm != null && tmpPfm.length > 0) {
            this.reader2.seek(0L);
            // Reads the swapped short at offset 0 and, after skipping 64 bytes, the one at 66, the
            // same positions readHeader uses for version and type; a match needs 256 and 129.
            int pfbCheck1 = this.readSwappedShort();
            this.reader2.skipBytes(64);
            int pfbCheck2 = this.readSwappedShort();
            if (pfbCheck1 == 256 && pfbCheck2 == 129) {
                typ1 = true;
            }
            // typ1 may also arrive true from the caller, in which case the signature result does
            // not matter.
            if (typ1) {
                typ1Path = this.reader2.getAbsoluteFilePath();
                if (!afm) {
                    String[] afmTest = new String[] { decode(IllegalFormatException_.h("")), decode(_String.h("")), decode(IllegalFormatException_.h("")), decode(_String.h("")), decode(IllegalFormatException_.h("")), decode(_String.h("")), decode(IllegalFormatException_.h("")), decode(_String.h("")) };
                    String[] afmTest2 = afmTest;
                    for (int i = 0; i < afmTest.length; i++) {
                        // Each candidate swaps the last four characters of the source path for a
                        // suffix from the list, and the first existing file wins; a path shorter
                        // than four characters makes substring throw.
                        File fil2 = new File(typ1Path.substring(0, typ1Path.length() - 4) + afmTest2[i]);
                        if (fil2.exists()) {
                            Type1FontReader tr = new Type1FontReader();
                            // The flags passed here are the values from before afm is set below.
                            tr.isType1Font(this.reader2, afm, typ1, pfm, afmPath, typ1Path, pfmPath);
                            afm = true;
                            afmPath = typ1Path.substring(0, typ1Path.length() - 4) + afmTest2[i];
                            break;
                        }
                    }
                }
                if (!pfm) {
                    String[] pfbNameTest = new String[] { decode(IllegalFormatException_.h("")), decode(_String.h("")), decode(IllegalFormatException_.h("")), decode(_String.h("")), decode(IllegalFormatException_.h("")), decode(_String.h("")), decode(IllegalFormatException_.h("")), decode(_String.h("")) };
                    String[] pfbNameTest2 = pfbNameTest;
                    for (int i = 0; i < pfbNameTest.length; i++) {
                        File fil2 = new File(typ1Path.substring(0, typ1Path.length() - 4) + pfbNameTest2[i]);
                        if (fil2.exists()) {
                            MetricsLoaderB mreader = new MetricsLoaderB();
                            mreader.initSource(this.reader2, afm, typ1, pfm, afmPath, typ1Path, pfmPath);
                            pfm = true;
                            // subSequence yields a CharSequence, and concatenating the suffix
                            // gives the same text that substring would.
                            pfmPath = typ1Path.subSequence(0, typ1Path.length() - 4) + pfbNameTest2[i];
                            break;
                        }
                    }
                }
                // readHeader seeks back to 0 first, so parsing does not depend on where the probe
                // calls above left reader2.
                this.parseFont();
            }
        }
        return typ1;
    }

    public byte getFirstChar() {
        return this.firstChar;
    }

    public short getDoubleUpperUnderlineWidth() {
        return this.doubleUpperUnderlineWidth;
    }

    public short getHorizRes() {
        return this.horizRes;
    }

    public byte getStrikeOut() {
        return this.strikeOut;
    }

    public String getWindowsName() {
        return this.windowsName;
    }

    public int getKernPairTable() {
        return this.kernPairTable;
    }

/**
 * Decodes an obfuscated string, XOR-ing characters from the end with two alternating keys.
 */
public static String decode(
        String coded) {
    // The keys come from the constants: d0 = (4 << 3) ^ 2 = 34 and dd0 = 32 ^ 5 = 37. The last
    // character is XOR-ed with 34, the one before it with 37, alternating toward index 0; an empty
    // input gives an empty string.
    int x1 = 2;
    int x2 = 4;
    int y2 = 5;
    int d5 = x2<<3;
    int d0 = d5^x1;
    int l = coded.length();
    char[] out = new char[l];
    int d4 = d5^y2;
    int dd0 = d4;
    // k drops twice per pass; with length 3, indexes 2 and 0 get 34, index 1 gets 37, and the
    // break fires after index 0.
    for (int k = l-1; k >= 0; k--) {
        out[k] = (char)(coded.charAt(k)^d0);
        k--;
        if (k < 0) break;
        out[k] = (char)(coded.charAt(k)^dd0);
    }

    return new String(out);
}

    public short getSlant() {
        return this.slant;
    }

    /**
     * Reads 26 consecutive swapped, signed shorts from extMetricsOffset in this order; kernPairs
     * here is only stored and is separate from the count loadKernTable reads at kernPairTable.
     */
    private void readExtMetrics() throws IOException {
        this.reader2.seek((long) this.extMetricsOffset);
        this.extTextMetricsSize = (short) this.readSwappedShort();
        this.pointSize = (short) this.readSwappedShort();
        this.orientation = (short) this.readSwappedShort();
        this.masterHeight = (short) this.readSwappedShort();
        this.minScale = (short) this.readSwappedShort();
        this.maxScale = (short) this.readSwappedShort();
        this.masterUnits = (short) this.readSwappedShort();
        this.capHeight = (short) this.readSwappedShort();
        this.xHeight = (short) this.readSwappedShort();
        this.lowerCaseAscent = (short) this.readSwappedShort();
        this.lowerCaseDescent = (short) this.readSwappedShort();
        this.slant = (short) this.readSwappedShort();
        this.superScript = (short) this.readSwappedShort();
        this.subScript = (short) this.readSwappedShort();
        this.superScriptSize = (short) this.readSwappedShort();
        this.subScriptSize = (short) this.readSwappedShort();
        this.underlineOffset = (short) this.readSwappedShort();
        this.underlineWidth = (short) this.readSwappedShort();
        this.doubleUpperUnderlineOffset = (short) this.readSwappedShort();
        this.doubleLowerUnderlineOffset = (short) this.readSwappedShort();
        this.doubleUpperUnderlineWidth = (short) this.readSwappedShort();
        this.doubleLowerUnderlineWidth = (short) this.readSwappedShort();
        this.strikeOutOffset = (short) this.readSwappedShort();
        this.strikeOutWidth = (short) this.readSwappedShort();
        this.kernPairs = (short) this.readSwappedShort();
        this.kernTracks = (short) this.readSwappedShort();
    }

    public byte getBreakChar() {
        return this.breakChar;
    }

    public short getMasterHeight() {
        return this.masterHeight;
    }

    public short getPixHeight() {
        return this.pixHeight;
    }

    public short getPointSize() {
        return this.pointSize;
    }
}
