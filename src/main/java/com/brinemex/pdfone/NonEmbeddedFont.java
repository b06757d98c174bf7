/*
 * Reads the character metrics of the standard fonts from AFM resources once, when the class is
 * first used, into static width and encoding tables. The Helvetica metrics fix the glyph order:
 * each glyph name maps to its Helvetica index, and every Latin font's widths are placed by name
 * into that order. At run time a char code becomes a glyph name, taken from the font's Differences
 * or from a Latin encoding chosen by fontType. That name yields either a width from the instance's
 * table or the character the Java font draws.
 */
package com.brinemex.pdfone;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;
import org.apache.pdfbox.encoding.Encoding;
import org.apache.pdfbox.encoding.MacRomanEncoding;
import org.apache.pdfbox.encoding.StandardEncoding;
import org.apache.pdfbox.encoding.WinAnsiEncoding;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple font whose program is not in the document: its glyphs are drawn
 * with a Java font, its widths come from the font dictionary or, for the
 * standard 14 fonts, from the Adobe font metrics (AFM) of those fonts.
 *
 * The width tables of the Latin standard fonts hold 315 entries each, in the
 * order of the glyphs in the Helvetica metrics: the codes 32 to 126 first, in
 * code order.
 */
class NonEmbeddedFont extends PdfFontBase {

	/**
	 * Resources are found through the class loader, so the AFM files must be on the class path
	 * under this prefix, such as Helvetica.afm.
	 */
	private static final String METRICS_PATH = "org/apache/pdfbox/resources/afm/";

	/** The glyph names of the Latin standard fonts in the order of their width tables. */
	private static final HashMap glyphIndexes = new HashMap();

	static int[] helveticaWidths, helveticaBoldWidths, helveticaItalicWidths, helveticaBoldItalicWidths;
	static int[] alternateWidths, alternateBoldWidths, alternateItalicWidths, alternateBoldItalicWidths;
	static int[] extraFamilyWidths, singleStyleWidths;

	/** Glyph names ("/" + name) and octal codes of the built-in encoding of the Symbol font. */
	static String[] encodingGlyphNames;
	static int[] encodingCodes;

	/** Glyph names and octal codes of the built-in encoding of the ZapfDingbats font. */
	static String[] altEncodingGlyphNames;
	static int[] altEncodingCodes;

	static {
		// Helvetica is read first because getLatinWidths sizes its arrays from glyphIndexes. If it
		// cannot be read, the index map is empty and every Latin table has length 0.
		List metrics = readMetrics("Helvetica");
		for (int i = 0; i < metrics.size(); i++)
			glyphIndexes.put(((CharMetric) metrics.get(i)).getName(), new Integer(i));
		helveticaWidths = getLatinWidths(metrics);
		helveticaBoldWidths = getLatinWidths(readMetrics("Helvetica-Bold"));
		helveticaItalicWidths = getLatinWidths(readMetrics("Helvetica-Oblique"));
		helveticaBoldItalicWidths = getLatinWidths(readMetrics("Helvetica-BoldOblique"));
		alternateWidths = getLatinWidths(readMetrics("Times-Roman"));
		alternateBoldWidths = getLatinWidths(readMetrics("Times-Bold"));
		alternateItalicWidths = getLatinWidths(readMetrics("Times-Italic"));
		alternateBoldItalicWidths = getLatinWidths(readMetrics("Times-BoldItalic"));

		metrics = readMetrics("Symbol");
		// Symbol and ZapfDingbats widths keep their own metric order, not Helvetica's.
		extraFamilyWidths = getWidths(metrics);
		encodingGlyphNames = getEncodedNames(metrics, "/");
		encodingCodes = getEncodedCodes(metrics);

		metrics = readMetrics("ZapfDingbats");
		singleStyleWidths = getWidths(metrics);
		altEncodingGlyphNames = getEncodedNames(metrics, "");
		altEncodingCodes = getEncodedCodes(metrics);
	}

	public NonEmbeddedFont(Font font) {
		this.font = font;
		isFontProcessorFont = false;
		baseEncoding = 1;
	}

	private static List readMetrics(String fontName) {
		InputStream in = NonEmbeddedFont.class.getClassLoader().getResourceAsStream(METRICS_PATH + fontName + ".afm");
		// A missing resource gives an empty list rather than an exception, so every table built
		// from it is empty.
		if (in == null)
			return new ArrayList();
		try {
			AFMParser parser = new AFMParser(in);
			parser.parse();
			return parser.getResult().getCharMetrics();
		} catch (IOException e) {
			return new ArrayList();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private static int[] getLatinWidths(List metrics) {
		// Sized by the Helvetica glyph count. A glyph that Helvetica lacks is dropped, and a
		// Helvetica glyph that this font lacks keeps width 0.
		int[] widths = new int[glyphIndexes.size()];
		for (int i = 0; i < metrics.size(); i++) {
			CharMetric metric = (CharMetric) metrics.get(i);
			Integer index = (Integer) glyphIndexes.get(metric.getName());
			if (index != null)
				widths[index.intValue()] = Math.round(metric.getWx());
		}
		return widths;
	}

	private static int[] getWidths(List metrics) {
		int[] widths = new int[metrics.size()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = Math.round(((CharMetric) metrics.get(i)).getWx());
		return widths;
	}

	private static String[] getEncodedNames(List metrics, String prefix) {
		List names = new ArrayList();
		for (int i = 0; i < metrics.size(); i++) {
			CharMetric metric = (CharMetric) metrics.get(i);
			// Glyphs with a negative code are skipped by both builders alike, so name i and code i
			// always belong to the same glyph.
			if (metric.getCharacterCode() >= 0)
				names.add(prefix + metric.getName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static int[] getEncodedCodes(List metrics) {
		List codes = new ArrayList();
		for (int i = 0; i < metrics.size(); i++) {
			int code = ((CharMetric) metrics.get(i)).getCharacterCode();
			if (code >= 0)
				codes.add(new Integer(Integer.toOctalString(code)));
		}
		int[] result = new int[codes.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Integer) codes.get(i)).intValue();
		return result;
	}

	/**
	 * Returns the width of the glyph that the char code selects in a Latin
	 * standard font, found by its glyph name in the width table, or -1.
	 */
	int getWidthForForNonEmbChar(char ch) {
		String glyphName = getGlyphName(ch);
		// The char widens to an int code for the lookup.
		Integer index = glyphName == null ? null : (Integer) glyphIndexes.get(glyphName);
		// The result is -1 when there is no glyph name, the name has no Helvetica index, or the
		// widths table is unset or too short.
		if (index == null || widths == null || index.intValue() >= widths.length)
			return -1;
		return widths[index.intValue()];
	}

	/**
	 * Returns the glyph name of a char code: from the Differences of the
	 * font's encoding, else from its base encoding.
	 */
	private String getGlyphName(int code) {
		// Keys are Integer codes; an entry that is not a PdfName falls through to the base
		// encoding.
		Object name = differencesMap == null ? null : differencesMap.get(new Integer(code));
		if (name instanceof PdfName)
			return ((PdfName) name).getString();
		Encoding encoding;
		// fontType 1 picks WinAnsi, 2 picks MacRoman, and any other value picks Standard.
		if (fontType == 1)
			encoding = WinAnsiEncoding.INSTANCE;
		else if (fontType == 2)
			encoding = MacRomanEncoding.INSTANCE;
		else
			encoding = StandardEncoding.INSTANCE;
		try {
			// Checking hasNameForCode first makes an unnamed code give null; an IOException from
			// getName also gives null.
			return encoding.hasNameForCode(code) ? encoding.getName(code) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Maps the char codes of a text to the characters the Java font draws,
	 * through the glyph names of the font's encoding.
	 */
	protected String getEncodedTextForNonEmbFont(String str) throws PdfException {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			String glyphName = getGlyphName(str.charAt(i));
			String character = glyphName == null ? null : Encoding.getCharacterForName(glyphName);
			// When a code has no name, or its name maps to no character, the char code itself is
			// kept.
			text.append(character != null ? character : String.valueOf(str.charAt(i)));
		}
		return text.toString();
	}

	protected String[] getEncodedTexForEmbFont(String text) {
		// Each char becomes its own one-char string, so a surrogate pair takes two entries.
		String[] texts = new String[text.length()];
		for (int i = 0; i < text.length(); i++)
			texts[i] = String.valueOf(text.charAt(i));
		return texts;
	}
}
