/*
 * Creates fonts for writing text and measures text in them. create takes a font file path, or
 * looks a font name up in an index of the machine's .ttf and .otf files that getFontFiles builds
 * once. It then picks a PFB, TrueType collection, TrueType or Type 0 implementation by file type
 * and encoding. When nothing is found, createStandardFont falls back to a standard font whose
 * metrics come from AFM resources cached in standardMetrics. Widths are kept per character code in
 * 1000ths of an em and scaled by size, and updateGlyphList marks the codes a text uses in
 * charCodesUsed, which clone copies.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMeasurement;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfRect;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.readers.TtcReader;
import com.brinemex.pdfone.readers.TtfReader;
import com.brinemex.xtremefontengine.XFEException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.afm.FontMetric;
import org.apache.pdfbox.encoding.WinAnsiEncoding;

/**
 * A font to write text with. <code>create</code> makes the font from a
 * TrueType (.ttf, .ttc) or Type 1 (.pfb) font file, or finds the font file
 * of a font name among the fonts of the machine. When no file is found the
 * font is one of the 14 standard fonts of PDF, which is not embedded.
 */
public class PdfFont implements Cloneable {

    public static final PdfName FONT_DESCRIPTOR = new PdfName("FontDescriptor");

    /** The embedding used by <code>create</code>: the whole font program. */
    static final byte EMBED_FULL = 1;

    /**
     * Code page of WinAnsiEncoding, which getCharCode uses to turn a character into its one-byte
     * code.
     */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    /**
     * Classpath folder of the AFM files, one per base font name, read by getStandardMetrics.
     */
    private static final String AFM_PATH = "org/apache/pdfbox/resources/afm/";

    /** Metrics of the standard fonts that are in use, by base font name. */
    private static final HashMap standardMetrics = new HashMap();

    /** Font files of the machine by normalized font name (lazily built). */
    private static HashMap fontFiles;

    protected String name;
    protected int style;
    protected int size;
    protected int type;
    protected int encoding;
    protected byte embedType;
    protected String subsetPrefix;
    /**
     * One flag per character code 0 to 255, set to 1 once the code is used.
     */
    protected int[] charCodesUsed;
    /**
     * firstChar and lastChar bound the codes that updateGlyphList() marks; their setters keep both
     * within 0 to 255.
     */
    protected int firstChar;
    protected int lastChar;
    protected PdfDict fontDescriptor;
    protected int[] widths;
    /**
     * Metrics in glyph space at 1000 units per em; for a standard font they come from its AFM
     * file.
     */
    protected int ascent, descent, capHeight, avgWidth, maxWidth, flags, italicangle;
    protected PdfArray fontBBox;

    private Color color;
    private Color strokeColor;
    private double strokeWidth;

    /** Widths of the 256 character codes of a standard font. */
    private int[] codeWidths;
    /**
     * True for Symbol and ZapfDingbats, which use their own built-in codes instead of
     * WinAnsiEncoding.
     */
    private boolean symbolic;
    /**
     * Distance below the baseline, counted positive downward, in glyph space.
     */
    private int underlinePosition;

    /**
     * Defaults: type 1, codes 0 to 255, black fill and stroke, and a stroke width of 1.
     */
    PdfFont(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
        this.type = 1;
        this.charCodesUsed = new int[256];
        this.lastChar = 255;
        this.color = Color.BLACK;
        this.strokeColor = Color.BLACK;
        this.strokeWidth = 1;
    }

    PdfFont(String name, int style, int size, int encoding) {
        this(name, style, size);
        this.encoding = encoding;
    }

    PdfFont(String name, int style, int size, byte embedType) {
        this(name, style, size);
        this.embedType = embedType;
    }

    PdfFont(String name, int style, int size, int encoding, byte embedType) {
        this(name, style, size, encoding);
        this.embedType = embedType;
    }

    /**
     * Creates a font.
     *
     * @param name path of a font file (.ttf, .otf with TrueType outlines,
     *        .ttc, .pfb), or a font name
     * @param size font size in points
     * @param style style bits: 2 bold, 4 italic, 8 underline
     */
    public static PdfFont create(String name, int size, int style) throws IOException, PdfException {
        // Delegates with encoding 0 (WinAnsiEncoding); the overload below takes style before size.
        return create(name, style, size, 0);
    }

    /**
     * Creates a font.
     *
     * @param name path of a font file, or a font name
     * @param style style bits: 2 bold, 4 italic, 8 underline
     * @param size font size in points
     * @param encoding 0 for WinAnsiEncoding, 1 for Unicode text (a Type 0
     *        font with a ToUnicode map; needs a font file)
     */
    public static PdfFont create(String name, int style, int size, int encoding) throws IOException, PdfException {
        // A null name is treated as empty, so it is not taken as a file, the name search finds
        // nothing, and the font ends up as Helvetica.
        String lowerPath = name == null ? "" : name.toLowerCase();
        // .ttc is matched anywhere in the path, while the other types match only as the ending.
        boolean isFontFile = lowerPath.endsWith(".ttf") || lowerPath.endsWith(".otf") || lowerPath.endsWith(".pfb")
                || lowerPath.indexOf(".ttc") != -1;
        // findFontFile only yields .ttf or .otf paths, so a font found by name always reaches the
        // TrueType branches below.
        String path = isFontFile ? name : findFontFile(name, style);
        if (path == null) {
            return createStandardFont(name, style, size);
        }
        lowerPath = path.toLowerCase();
        try {
            if (lowerPath.endsWith(".pfb")) {
                if (encoding == 1) {
                    // Unicode text from a PFB file uses a CID-keyed font, with the encoding set to
                    // 1 after construction.
                    PdfFont font = new PdfCIDType0Font(path, style, size, EMBED_FULL);
                    font.encoding = 1;
                    return font;
                }
                return new PdfType1PFBFont(path, style, size, EMBED_FULL);
            }
        } catch (XFEException e) {
            throw new PdfException(e.getMessage());
        }
        if (lowerPath.indexOf(".ttc") != -1) {
            // The collection reader supplies the file name and the font's offset within the
            // collection, and it is disposed even when the font constructor throws.
            TtcReader collection = TtcReader.fileReader(path);
            try {
                if (encoding == 1) {
                    return new Type0Font(collection.getFileName(), style, size, encoding, EMBED_FULL, collection.getOffset());
                }
                return new TrueTypeFont(collection.getFileName(), style, size, encoding, EMBED_FULL, collection.getOffset());
            } finally {
                collection.dispose();
            }
        }
        // Encoding 1 needs a Type 0 font; any other value makes a simple TrueType font with that
        // encoding.
        if (encoding == 1) {
            return new Type0Font(path, style, size, encoding, EMBED_FULL);
        }
        return new TrueTypeFont(path, style, size, encoding, EMBED_FULL);
    }

    /**
     * Makes the font smaller until the text fits the rectangle's width and a
     * line fits its height.
     */
    public static void adjustFontSize(PdfFont font, PdfRect rect, String text) {
        // Steps the size down by 1 until both the width in points and the line height fit, never
        // going below 1. A text 130 points wide at size 12 is 130 * s / 12 wide at size s, so with
        // a 100-point-wide rectangle the width fits from size 9 down.
        while (font.getSize() > 1
                && (font.getWidth(text, PdfMeasurement.MU_POINTS) > rect.width() || font.getHeight() > rect.height())) {
            font.setSize(font.getSize() - 1);
        }
    }

    private static String normalize(String fontName) {
        // Lowercases the name and keeps only letters and digits, so "Times New Roman" and
        // "times-new-roman" both give "timesnewroman"; null gives "".
        return fontName == null ? "" : fontName.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /*
     * Finds the TrueType file of a font name: a file named so, or a font whose
     * family, full or PostScript name it is. Of a family, the face with the
     * asked bold and italic style is taken, else the regular face.
     */
    private static String findFontFile(String fontName, int style) {
        String key = normalize(fontName);
        // Faces filed under names that normalize to nothing share the empty key, so an empty key
        // is refused.
        if (key.length() == 0) {
            return null;
        }
        List faces = (List) getFontFiles().get(key);
        if (faces == null) {
            return null;
        }
        String regular = null;
        for (Iterator it = faces.iterator(); it.hasNext();) {
            Object[] face = (Object[]) it.next();
            int faceStyle = ((Integer) face[1]).intValue();
            // style & 6 keeps only the bold (2) and italic (4) bits, so style 10 (bold and
            // underline) asks for the bold face.
            if (faceStyle == (style & 6)) {
                return (String) face[0];
            }
            if (faceStyle == 0 && regular == null) {
                regular = (String) face[0];
            }
        }
        // Without an exact match or a regular face, the first face filed under the name is used.
        return regular != null ? regular : (String) ((Object[]) faces.get(0))[0];
    }

    private static synchronized HashMap getFontFiles() {
        // The index is built once, under the class lock, from these folders and their subfolders;
        // font files added to the machine afterwards are not seen.
        if (fontFiles == null) {
            fontFiles = new HashMap();
            String home = System.getProperty("user.home");
            String[] dirs = { "/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts",
                home + "/.local/share/fonts", "/Library/Fonts", "/System/Library/Fonts", home + "/Library/Fonts",
                System.getenv("WINDIR") + "\\Fonts", System.getProperty("java.home") + "/lib/fonts" };
            for (int i = 0; i < dirs.length; i++) {
                addFontFiles(new File(dirs[i]));
            }
        }
        return fontFiles;
    }

    private static void addFontFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable folder, so missing folders add
        // nothing.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            String lowerName = fileName.toLowerCase();
            if (files[i].isDirectory()) {
                addFontFiles(files[i]);
            } else if (lowerName.endsWith(".ttf") || lowerName.endsWith(".otf")) {
                try {
                    TtfReader reader = TtfReader.fileReader(files[i].getPath(), 0);
                    // A face is its path plus its bold and italic bits, and the same array is
                    // filed under four names.
                    Object[] face = { files[i].getPath(), Integer.valueOf(reader.getFontStyle() & 6) };
                    // The file name without its four-character extension, so "Serif-Bold.ttf" is
                    // filed as "Serif-Bold".
                    addFontFile(fileName.substring(0, fileName.length() - 4), face);
                    addFontFile(reader.getFontFamilyName(), face);
                    addFontFile(reader.getFontFullName(), face);
                    addFontFile(reader.getFontBaseName(), face);
                } catch (Exception e) {
                    // not a TrueType font this code reads (e.g. CFF outlines): skip it
                }
            }
        }
    }

    private static void addFontFile(String fontName, Object[] face) {
        String key = normalize(fontName);
        List faces = (List) fontFiles.get(key);
        if (faces == null) {
            faces = new ArrayList();
            fontFiles.put(key, faces);
        }
        // Arrays compare by identity, so this only drops the same face filed twice under names
        // that normalize alike, such as a family name equal to the full name.
        if (!faces.contains(face)) {
            faces.add(face);
        }
    }

    /*
     * One of the standard 14 fonts, by the nearest family: Times for serif
     * names, Courier for monospaced ones, Symbol, ZapfDingbats, else Helvetica.
     */
    private static PdfFont createStandardFont(String fontName, int style, int size) throws IOException {
        String key = normalize(fontName);
        String family;
        // Matching runs on the normalized name: "Times New Roman" starts with "times" and gives
        // Times, and any name not listed here gives Helvetica.
        if (key.startsWith("times") || key.equals("serif")) {
            family = "Times";
        } else if (key.startsWith("courier") || key.equals("monospaced")) {
            family = "Courier";
        } else if (key.equals("symbol")) {
            family = "Symbol";
        } else if (key.equals("zapfdingbats")) {
            family = "ZapfDingbats";
        } else {
            family = "Helvetica";
        }
        // The family becomes the font's name, which getBaseFontName turns into the styled
        // PostScript name.
        PdfFont font = new PdfFont(family, style, size);
        font.symbolic = family.equals("Symbol") || family.equals("ZapfDingbats");
        // The base font name already carries the style, so Times with style 2 reads
        // Times-Bold.afm.
        FontMetric metric = getStandardMetrics(font.getBaseFontName());
        font.ascent = (int) metric.getAscender();
        font.descent = (int) metric.getDescender();
        font.capHeight = (int) metric.getCapHeight();
        font.italicangle = (int) metric.getItalicAngle();
        // Negated so that a position below the baseline, negative in the AFM value, is stored as a
        // positive distance.
        font.underlinePosition = (int) -metric.getUnderlinePosition();
        font.codeWidths = new int[256];
        // Symbol and ZapfDingbats take their widths from the codes in their AFM file; codes
        // without a glyph keep width 0.
        if (font.symbolic) {
            for (Iterator it = metric.getCharMetrics().iterator(); it.hasNext();) {
                CharMetric charMetric = (CharMetric) it.next();
                if (charMetric.getCharacterCode() >= 0 && charMetric.getCharacterCode() < 256) {
                    font.codeWidths[charMetric.getCharacterCode()] = (int) charMetric.getWx();
                }
            }
        } else {
            // Other fonts look up the glyph name that WinAnsiEncoding gives each code and take
            // that glyph's width.
            for (int code = 0; code < 256; code++) {
                font.codeWidths[code] = (int) metric.getCharacterWidth(WinAnsiEncoding.INSTANCE.getName(code));
            }
        }
        return font;
    }

    private static FontMetric getStandardMetrics(String baseFont) throws IOException {
        // The map's own lock guards both the lookup and the load, so concurrent callers share one
        // parsed result per base font.
        synchronized (standardMetrics) {
            FontMetric metric = (FontMetric) standardMetrics.get(baseFont);
            if (metric == null) {
                InputStream in = PdfFont.class.getClassLoader().getResourceAsStream(AFM_PATH + baseFont + ".afm");
                if (in == null) {
                    throw new IOException("No metrics for the standard font " + baseFont);
                }
                try {
                    AFMParser parser = new AFMParser(in);
                    parser.parse();
                    metric = parser.getResult();
                } finally {
                    in.close();
                }
                // Cached by base font name; a failed load caches nothing, so the next call tries
                // again.
                standardMetrics.put(baseFont, metric);
            }
            return metric;
        }
    }

    /**
     * Returns the character code of a character: its WinAnsiEncoding code,
     * or for a symbolic standard font the character's low byte.
     */
    protected int getCharCode(char ch) {
        if (symbolic) {
            // Symbolic fonts take the low byte, so U+F061 gives 0x61.
            return ch & 0xFF;
        }
        // Characters outside windows-1252 encode as '?' (63), while a character such as '€' gives
        // its code-page byte 128.
        return String.valueOf(ch).getBytes(WIN_ANSI)[0] & 0xFF;
    }

    /**
     * Returns the name the font's resource is named after.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of the font's resource as a page names it: the font
     * name with B for bold and I for italic.
     */
    public String getPDFName() {
        // Bold italic Helvetica gives "HelveticaBI"; the underline bit adds nothing.
        return getName() + ((style & 2) == 2 ? "B" : "") + ((style & 4) == 4 ? "I" : "");
    }

    /**
     * Returns the PostScript name of the font as written in BaseFont.
     */
    public String getBaseFontName() {
        // Symbol and ZapfDingbats have no styled variants, so their name is returned as it is.
        if (symbolic) {
            return name;
        }
        boolean bold = (style & 2) == 2;
        boolean italic = (style & 4) == 4;
        // Times names its plain and italic faces Roman and Italic, while the other families use
        // Oblique: Courier bold italic is Courier-BoldOblique, and plain Helvetica stays
        // Helvetica.
        if (name.equals("Times")) {
            return bold ? (italic ? "Times-BoldItalic" : "Times-Bold") : (italic ? "Times-Italic" : "Times-Roman");
        }
        return name + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
    }

    public int getType() {
        return type;
    }

    public int getEncoding() {
        return encoding;
    }

    public byte getEmbedType() {
        return embedType;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public int getFirstChar() {
        return firstChar;
    }

    public int getLastChar() {
        return lastChar;
    }

    public void setFirstChar(int firstChar) {
        // Masking keeps the code within 0 to 255 (300 becomes 44), so updateGlyphList() stays
        // inside charCodesUsed.
        this.firstChar = firstChar & 0xFF;
    }

    public void setLastChar(int lastChar) {
        this.lastChar = lastChar & 0xFF;
    }

    /**
     * Returns the descent in the units of the font's em square
     * (see getUnitsPerEm).
     */
    public int getDescent() {
        // Scales descent from 1000 units per em to getUnitsPerEm; while that returns 1000, the
        // result equals descent.
        return (int) Math.round(descent * getUnitsPerEm() / 1000.0);
    }

    public int getUnitsPerEm() {
        return 1000;
    }

    /**
     * Returns the distance of the underline below the baseline in glyph
     * space.
     */
    public int getUnderlinePosition() {
        return underlinePosition;
    }

    /**
     * Returns the width of a character in glyph space (1000 units per em).
     */
    public int getWidth(char ch) {
        // codeWidths is private and set only in createStandardFont; the index comes from
        // getCharCode.
        return codeWidths[getCharCode(ch)];
    }

    public double getWidth(char ch, int unit) {
        // Glyph units are 1000ths of an em, so a width of 500 at size 12 is 500 * 0.001 * 12 = 6
        // points before conversion to the unit.
        return PdfMeasurement.convertToMeasurementUnit(unit, getWidth(ch) * 0.001F * size);
    }

    public double getWidth(String str, int unit) {
        // Sums the width of each character, so an empty string measures 0.
        double width = 0;
        for (int index = 0; index < str.length(); index++) {
            width += getWidth(str.charAt(index), unit);
        }
        return width;
    }

    /**
     * Returns the width of a text; when <code>trimTrailingSpaces</code> is
     * true, spaces at its end are not measured.
     */
    public double getWidth(String str, int unit, boolean trimTrailingSpaces) {
        int end = str.length();
        // Only spaces at the end are dropped: "ab  " is measured as "ab", and a string of spaces
        // alone measures 0.
        while (trimTrailingSpaces && end > 0 && str.charAt(end - 1) == ' ') {
            end--;
        }
        return getWidth(str.substring(0, end), unit);
    }

    /**
     * Returns the height of a line of text in this font.
     */
    public double getHeight() {
        // Ascent minus descent, scaled by size: 718 and -207 at size 10 give 925 * 0.001 * 10 =
        // 9.25 before conversion.
        return PdfMeasurement.convertToMeasurementUnit(0, (ascent - descent) * 0.001 * size);
    }

    /**
     * Records the characters of a text as used and returns their codes.
     */
    public byte[] updateGlyphList(String text) throws IOException, PdfException {
        // One byte per character; each code is marked in charCodesUsed and stored, and codes 128
        // to 255 become negative bytes with the same bit pattern.
        byte[] codes = new byte[text.length()];
        for (int i = 0; i < codes.length; i++) {
            int code = getCharCode(text.charAt(i));
            charCodesUsed[code] = 1;
            codes[i] = (byte) code;
        }
        return codes;
    }

    /**
     * Records the codes from the first to the last character as used (the
     * range of a font resource read from a document).
     */
    public void updateGlyphList() {
        // Marks nothing when firstChar is above lastChar.
        for (int code = firstChar; code <= lastChar; code++) {
            charCodesUsed[code] = 1;
        }
    }

    /**
     * Takes over the ToUnicode map and the widths of a composite font read
     * from a document; a simple font has neither.
     */
    public void updateGlyphList(PdfStream toUnicode, PdfDict widthsDict) {
    }

    public PdfDict getFontDescriptor() {
        return fontDescriptor;
    }

    /**
     * Creates the stream of the embedded font program; a standard font has
     * none.
     */
    public PdfStream createStream(byte embedding) throws IOException, PdfException {
        return null;
    }

    /**
     * Puts the entries of the font dictionary into the map.
     */
    public void getData(HashMap map) throws IOException, PdfException {
        // A standard font is written as Type1 with its base font name; only non-symbolic fonts
        // name WinAnsiEncoding, and the symbolic ones keep their built-in codes.
        map.put(new PdfName("Subtype"), new PdfName("Type1"));
        map.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
        if (!symbolic) {
            map.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));
        }
    }

    public void dispose() throws IOException {
    }

    public Object clone() {
        try {
            PdfFont font = (PdfFont) super.clone();
            // Only the used-code flags are copied, so marks made through the clone do not show on
            // the original; the other arrays and the descriptor stay shared.
            font.charCodesUsed = (int[]) charCodesUsed.clone();
            return font;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as PdfFont implements Cloneable.
            throw new InternalError(e.toString());
        }
    }
}
