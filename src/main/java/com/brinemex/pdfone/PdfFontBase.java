/*
 * Converts PDF character codes into Unicode text and resolves codes that a font's Differences map
 * renames. Text from a non-embedded font goes through getEncodedTextForNonEmbFont. It first asks
 * getGlyphNameFromDifferences for a glyph name. If there is none, it falls back by fontType to
 * either charCodeToUnicodeMap or the parallel code tables plus glyphNames. Glyph names become
 * characters through getAdoebGlypeMappedText, which reads the shared static glyphListMap, so
 * loadGlyphList must have succeeded before any name lookup. Code tables hold numbers written in
 * octal digits, and decToOctal and octToDec convert to and from that form.
 */
package com.brinemex.pdfone;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Subclasses supply the font-specific fields and getEncodedTexForEmbFont; the shared lookups here
 * only read those fields.
 */
abstract class PdfFontBase extends Renderer {
	int fontType;
	double fontSize;
	boolean embedded;
	int baseEncoding;
	String baseFont;
	boolean symbolic;
	boolean customEncoding;
	boolean hasWidths;
	int[] widths;
	float defaultWidth;
	boolean hasDifferences;
	/**
	 * Keys are Integer character codes; only values that are PdfName instances count as glyph
	 * names, and anything else is ignored by getGlyphNameFromDifferences.
	 */
	HashMap differencesMap;
	int encodingIndex;
	String encodingName;
	float ascent;
	float descent;
	int mode;
	protected Font font = null;
	static Class referenceClass;
	float[] glyphWidths;
	int objectNumber;
	int pageIndex;
	int fontFlags;
	protected boolean isFontProcessorFont;
	protected FontWrapper fontProcessorFont = null;
	protected String fontResourceName;
	boolean flag;
	/**
	 * Selects the charCodeToUnicodeMap path instead of the fontCodes table for FT_TRUETYPE and
	 * TYPE_0 fonts, both when extracting text and when resolving codes.
	 */
	boolean useUnicodeMap;
	boolean initialized;
	/**
	 * Values are either an Integer, which is one character, or an int[], which is a sequence of
	 * characters appended in order.
	 */
	protected HashMap charCodeToUnicodeMap;
	boolean loaded;
	protected ByteBuffer ToUnicodeStream;
	
	HashMap unicodeMap;

	static final int TYPE_FLAG_A = 5;
	static final int NULL_CODE = 0;
	static final int SPACE_CODE = 32;
	static final int CODE_LENGTH_A = 3;
	static final int CODE_LENGTH_C = 4;
	static final int CODE_LENGTH_D = 3;
	static final int CODE_LENGTH_E = 4;
	static final int CODE_LIMIT_A = 4;
	static final int CODE_LIMIT_B = 5;
	/**
	 * fontType is matched against TYPE_ONE, TYPE_TWO, FT_TRUETYPE and TYPE_0 in the switches
	 * below; any other value falls through with no output or no code change.
	 */
	static final int TYPE_ONE = 1;
	static final int TYPE_ONE_B = 1;
	static final int TYPE_TWO = 2;
	static final int TYPE_TWO_B = 2;
	static final int TYPE_TWO_C = 2;
	static final int FT_TRUETYPE = 6;
	static final int TYPE_0 = 7;

	/**
	 * Code tables are parallel to glyphNames: a match at index j in any of them selects
	 * glyphNames[j]. Entries are compared with decToOctal output, so they must be stored in
	 * octal-digit form.
	 */
	static final int[] fontCodes = new int[] {};
	static final int[] type1Codes = new int[] {};
	static final int[] type2Codes = new int[] {};
	
	static final int[] defaultCodes = new int[] {}; 

	/**
	 * Keeps the given buffer reference as passed.
	 */
	void setToUnicodeStream(ByteBuffer ToUnicodeStream) {
		this.ToUnicodeStream = ToUnicodeStream;
	}
	/**
	 * Built once at class initialisation from decoded strings. Its order must stay aligned with
	 * the code tables, because both methods below reuse one index across them.
	 */
	static final String[] glyphNames = {
	"", PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), "", "", PdfViewerPageDisplaySettings.decodeText(""), "", "",
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), "", "", "", "",
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), "", "", "",
	PdfTextFontInfo.decodeString(""), "", "", PdfViewerPageDisplaySettings.decodeText(""), "",
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), "", "", "", "", PdfViewerPageDisplaySettings.decodeText(""),
	"", PdfTextFontInfo.decodeString(""), "", PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), "", "", "", PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), "", PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""), "",
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), "", PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""), "",
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""), "",
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), "",
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), "",
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), "", "", "",
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), "", PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""), "",
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), "", PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), "", PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""),
	PdfTextFontInfo.decodeString(""), PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""), "", "",
	PdfViewerPageDisplaySettings.decodeText(""), "", PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText(""), PdfTextFontInfo.decodeString(""),
	PdfViewerPageDisplaySettings.decodeText("")
};
	/**
	 * Maps a glyph name to an Integer code point or to an int[] of code points. It stays null
	 * until loadGlyphList succeeds.
	 */
	static HashMap glyphListMap;
	/**
	 * Cleared only after a complete successful load, so a failed load leaves it true and a later
	 * call retries.
	 */
	static volatile boolean glyphListPending = true;

	FontWrapper getFontProcessorFont() {
		return fontProcessorFont;
	}

	/**
	 * Rethrows a ClassNotFoundException as NoClassDefFoundError with the original as its cause, so
	 * callers need not handle a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Releases the wrapped font only when this object is marked as a font-processor font and a
	 * wrapper exists.
	 */
	protected void dispose() throws IOException {
		if (this.isFontProcessorFont() && this.fontProcessorFont != null) {
			this.fontProcessorFont.dispose();
		}
	}

	double getFontSize() {
		return fontSize;
	}

	/**
	 * Reads the octal digits back as a decimal number, so 65 ('A') becomes 101. Any char value
	 * fits, since 65535 gives 177777.
	 */
	protected int decToOctal(int number) {
		return Integer.parseInt(Integer.toOctalString(number));
	}

	abstract String[] getEncodedTexForEmbFont(String str);

	/**
	 * Needs glyphListMap loaded; a null map raises NullPointerException. An Integer entry gives
	 * one char. An int[] gives its chars joined in order, so {0x66, 0x66} yields "ff". The char
	 * cast keeps only the low 16 bits, and an unknown name returns null.
	 */
	protected String getAdoebGlypeMappedText(String glyphNamePart) {
		String str = null;
		Object c = null;
		if ((c = glyphListMap.get(glyphNamePart)) != null) {
			if (c instanceof Integer)
				return (str = String.valueOf((char) ((Integer) c).intValue()));
			else {
				int codes[] = (int[]) (int[]) c;
				str = "";
				for (int i = 0; i < codes.length; i++) {
					// Each pass rebuilds the string as the previous text followed by the next
					// character.
					str = new StringBuffer().insert(0, str).append(
							(char) codes[i]).toString();
				}

			}
		}
		return str;
	}

	/**
	 * Does nothing; font objects are only used for lookups during rendering.
	 */
	public void render(Graphics2D g2d,
			PageRenderer viewerPageRenderer) {
	}

	void setFlag(boolean flag) {
		this.flag = flag;
	}

	boolean getFlag() {
		return this.flag;
	}

	/**
	 * Returns one entry per input character. The entry is the Differences glyph name when one
	 * exists, otherwise the character itself. An empty string gives an empty array.
	 */
	protected String[] getEncodedTextForEmbSymbolicFont(String str) {

		String[] encodedStringArray = new String[str.length()];
		char ch;
		int i = 0;
		String glyphName = "";
		String s = "";
		for (i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if ((glyphName = getGlyphNameFromDifferences(ch)) != null)
				encodedStringArray[i] = new String(glyphName);
			else
				encodedStringArray[i] = String.valueOf(str.charAt(i));
		}

		return encodedStringArray;

	}

	/**
	 * Synchronized, and guarded by both the pending flag and a null map, so the resource is parsed
	 * at most once and later calls return immediately.
	 */
	static synchronized void loadGlyphList() throws PdfException {
		BufferedReader glyphListInputStream = null;
		if (glyphListPending && glyphListMap == null) {
			try {
				String pathSeparator=PdfTextFontInfo.decodeString("");
				String glyphListFileName=PdfViewerPageDisplaySettings.decodeText("");
				InputStream glipIs=PdfFontBase.class.getClassLoader().getResourceAsStream(glyphListFileName);
				glyphListInputStream = new BufferedReader(new InputStreamReader(glipIs));
				if (null == glyphListInputStream)
					throw new IOException(new StringBuffer().insert(0,PdfTextFontInfo.decodeString("")).append(
									pathSeparator).append(PdfViewerPageDisplaySettings.decodeText(""))
							.toString());
				glyphListMap = new HashMap();
				String glyphIntd = null;
				StringTokenizer glyphNameTokens = null;
				String glyphUnicodeVal = null;
				StringTokenizer uniClipTokens = null;
				int[] uniCodeDec = null;
				String line = null;
				line = glyphListInputStream.readLine();
				while (line != null) {
					// Skips lines that begin with the decoded prefix and lines without a ';'. The
					// first token is the glyph name and the second is its hexadecimal value.
					if (!line.startsWith(PdfTextFontInfo.decodeString("")) && line.indexOf(';') != -1) {
						glyphNameTokens = new StringTokenizer(line,
								PdfViewerPageDisplaySettings.decodeText(""));
						glyphIntd = glyphNameTokens.nextToken();
						glyphIntd = glyphIntd.trim();
						glyphUnicodeVal = glyphNameTokens.nextToken();
						glyphUnicodeVal = glyphUnicodeVal.trim();
						// A value with spaces lists several code points, so "0066 0066" is stored
						// as int[]{102, 102}. A single value such as "0041" is stored as Integer
						// 65.
						if (glyphUnicodeVal.indexOf(' ') != -1) {
							uniClipTokens = new StringTokenizer(
									glyphUnicodeVal);
							int valA = uniClipTokens.countTokens();
							uniCodeDec = new int[valA];
							for (int valB = 0; valB < valA; valB++) {
								String codePt = uniClipTokens.nextToken();
								int codeValue = Integer.parseInt(codePt, 16);
								uniCodeDec[valB] = codeValue;
							}
							glyphListMap.put(glyphIntd, uniCodeDec);
						} else {
							int decCode = Integer.parseInt(glyphUnicodeVal
									.toString(), 16);
							glyphListMap.put(glyphIntd, new Integer(decCode));
						}
					}
					line = glyphListInputStream.readLine();
				}
				glyphListPending = false;
			} catch (Exception e) {
				glyphListMap = null;

				throw new PdfException(PdfTextFontInfo.decodeString(""));
			} finally {
				if (glyphListInputStream != null) {
					try {
						glyphListInputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Builds the text one character at a time. A name from Differences wins over every fontType
	 * rule, and a Differences character with no glyph-list entry keeps its raw character.
	 */
	protected String getEncodedTextForNonEmbFont(String str)
			throws PdfException {
		char ch;
		StringBuffer strBuff = new StringBuffer();
		int i = 0;
		String glyphId = "";
		String s = "";
		String glyphName = "";
		int dec = 0;
		for (i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			// The octal-digit form of the code is what the code tables are compared with; for
			// example, char 202 becomes 312.
			dec = decToOctal(ch);
			if ((glyphName = getGlyphNameFromDifferences(ch)) != null) {
				glyphId = null;
				// The first character of the Differences name is dropped before the glyph-list
				// lookup.
				if ((glyphId = getAdoebGlypeMappedText(glyphName.substring(1))) != null)
					s = glyphId;
				else
					s = String.valueOf(str.charAt(i));
				strBuff.append(s);
			} else
				switch (fontType) {
				case FT_TRUETYPE:
				case TYPE_0:
					if (useUnicodeMap) {
						if (charCodeToUnicodeMap != null) {
							int ttCode = 0;
							int j = 0;
							int[] ttCodeDecA = null;
							StringBuffer ttXBuff = new StringBuffer();
							char ch1;
							// Character code 0 contributes nothing. A code absent from the map is
							// kept as its raw character, and a null map contributes an empty
							// string for this character.
							if ((ch1 = str.charAt(i)) != 0) {
								Object x = charCodeToUnicodeMap.get(new Integer(
										ch1));
								if (x != null) {
									if (x instanceof Integer) {
										ttCode = ((Integer) x).intValue();
										ttXBuff.append((char) ttCode);
									} else {
										ttCodeDecA = (int[]) (int[]) x;
										j = 0;
										while (j < ttCodeDecA.length) {
											ttCode = ttCodeDecA[j];
											ttXBuff.append((char) ttCode);
											j++;
										}
									}
								} else
									ttXBuff.append(str.charAt(i));
							}
							s = ttXBuff.toString();
						} else
							s = "";
						strBuff.append(s);
					} else {
						int j = 0;
						// Linear search; a code missing from fontCodes contributes nothing.
						while (j < fontCodes.length && fontCodes[j] != dec) {
							j++;
						}
						if (j >= fontCodes.length)
							s = "";
						else {
							s = getAdoebGlypeMappedText(glyphNames[j]);
						}
						strBuff.append(s);
					}
					break;
				case TYPE_TWO:
					// 312 is the octal form of code 202, which maps to one fixed glyph name
					// instead of going through the table.
					if (dec == 312)
						s = getAdoebGlypeMappedText(PdfTextFontInfo.decodeString(""));
					else {
						int j = 0;
						while (j < type2Codes.length && type2Codes[j] != dec) {
							j++;
						}
						if (j >= type2Codes.length)
							s = "";
						else {
							s = getAdoebGlypeMappedText(glyphNames[j]);
						}
					}
					strBuff.append(s);
					break;
				case TYPE_ONE:
					// 240 and 255 are the octal forms of codes 160 and 173, each sent to its own
					// fixed glyph name.
					if (dec == 240)
						s = getAdoebGlypeMappedText(PdfTextFontInfo.decodeString(""));
					else if (dec == 255)
						s = getAdoebGlypeMappedText(PdfViewerPageDisplaySettings.decodeText(""));
					else {
						int j = 0;
						while (j < type1Codes.length && type1Codes[j] != dec)
							j++;
						if (j < type1Codes.length) {
							s = getAdoebGlypeMappedText(glyphNames[j]);
						} else if (ch > ' ' && ch <= '\377')
							s = getAdoebGlypeMappedText(PdfViewerPageDisplaySettings.decodeText(""));
						else
							s = "";
					}
					strBuff.append(s);
					break;
				}
		}

		return strBuff.toString();
	}

	/**
	 * Returns the code unchanged unless Differences names it and that name is found in a table.
	 * encodingName must be non-null whenever Differences supplies a name.
	 */
	protected int getResolvedCharCode(int charCode) throws PdfException {
		int type1Ccode = 0;
		String gN = "";
		gN = getGlyphNameFromDifferences(charCode);
		int index = 0;
		if (gN != null) {
			// For the first encoding name, the full glyph name is searched in NonEmbeddedFont's
			// table. The matched entry is stored in octal digits, so 101 converts back to 65.
			if (this.encodingName
					.equalsIgnoreCase(PdfViewerPageDisplaySettings.decodeText(""))) {
				index = Arrays.asList(NonEmbeddedFont.encodingGlyphNames).indexOf(
						gN);
				if (index == -1)
					return charCode;
				type1Ccode = NonEmbeddedFont.encodingCodes[index];
				charCode = octToDec(type1Ccode);
				return charCode;
			} else if (this.encodingName.equalsIgnoreCase("")) {
				index = Arrays.asList(NonEmbeddedFont.altEncodingGlyphNames)
						.indexOf(gN.substring(1, gN.length()));
				if (index == -1)
					return charCode;
				type1Ccode = NonEmbeddedFont.altEncodingCodes[index];
				charCode = octToDec(type1Ccode);
				return charCode;
			} else
				index = Arrays.asList(glyphNames).indexOf(gN);
			if (index == -1)
				return charCode;
			switch (this.fontType) {
			case TYPE_ONE:
				charCode = (type1Codes[index]);
				charCode = octToDec(charCode);
				return charCode;
			case TYPE_TWO:
				charCode = (type2Codes[index]);
				charCode = octToDec(charCode);
				return charCode;
			case FT_TRUETYPE:
			case TYPE_0: {
				// With the Unicode map in use, TrueType and Type 0 codes are returned as they are.
				if (!useUnicodeMap) {
					charCode = (fontCodes[index]);
					charCode = octToDec(charCode);
					return charCode;
				} else
					return charCode;
			}
			}
			return charCode;
		} else
			return charCode;

	}

	/**
	 * Returns null when there is no Differences map, when the code is absent, or when its value is
	 * not a PdfName.
	 */
	protected String getGlyphNameFromDifferences(int dec) {
		Object o;
		if (differencesMap != null
				&& (o = differencesMap.get(new Integer(dec))) instanceof PdfName)
			return ((PdfName) o).getName();
		else
			return null;
	}

	/**
	 * Reads the decimal digits as octal, so 101 becomes 65. A value containing the digit 8 or 9
	 * throws NumberFormatException.
	 */
	protected int octToDec(int octNumber) {
		return Integer.parseInt(String.valueOf(octNumber), 8);
	}

	boolean isFontProcessorFont() {
		return isFontProcessorFont;
	}

	void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}
	

}
