/*
 * Holds the font properties of a run of text: type, name, size, style bits, ascent, descent, flags
 * and subset, embedded and symbolic markers. Package-private constructors fill the fields, and
 * public getters read them back. PdfTextState keeps a reference to one instance and writes its
 * fontSize directly. toString builds a labelled one-line description, and a static helper XORs a
 * string's characters with two alternating keys.
 */
package com.brinemex.pdfone;


public class PdfTextFontInfo {
	public static final int FONT_TYPE_UNKNOWN = 0;
	public static final int FONT_TYPE_TYPE1 = 1;
	public static final int FONT_TYPE_TRUETYPE = 2;
	public static final int FONT_TYPE_TYPE3 = 3;
	public static final int FONT_TYPE_TYPE0 = 4;
	public static final int FONT_TYPE_MULTIPLEMASTER_TYPE1 = 5;

	public static final int ENCODING_WINANSIENCODING = 1;
	public static final int ENCODING_MACROMANENCODING = 2;
	public static final int ENCODING_STANDARDENCODING = 3;
	public static final int ENCODING_BUILT_IN = 7;

	public static final int ENCODING_IDENTITY_H = 4;
	public static final int ENCODING_IDENTITY_V = 5;
	public static final int ENCODING_CUSTOM_ENCODING = 6;

	int flags;
	String fontName;
	float fontSize;
	boolean subset;
	boolean embedded;

	boolean symbolic;	
	int fontStyle;
	int fontType;
	double descent;
	double ascent;
	
	public int getFontType() {
		return fontType;
	}

	/** A hidden string, returned as it is. */
	public static String decodeText(String s) {
		return s;
	}

	/* Decodes an obfuscated string, walking from the end and alternating two XOR keys. */
	public static String decodeString(String sourceString)
	{
		int unusedKey = 4 << 4 ^ 3;
		int length = sourceString.length();
		char[] destString = new char[length];
		int secondKey = (2 ^ 5) << 3 ^ 5;
		int index = length - 1;
		int firstKey = 5 << 3 ^ 3;
		// Walks from the last index down to 0, using firstKey for the last character, secondKey
		// for the one before it, and so on alternately, so a character's key depends on its
		// distance from the end. For length 5, indexes 4, 2 and 0 use firstKey, and 3 and 1 use
		// secondKey.
		while (index >= 0)
		{
			destString[index] = (char)(sourceString.charAt(index) ^ firstKey);
			index--;
			if (index < 0)
				break;
			destString[index] = (char)(sourceString.charAt(index) ^ secondKey);
			index--;
		}
		return new String(destString);
	}
	
	/**
	 * Stores each argument without checks, and fontName may be null; toString then prints the
	 * numeric type and style instead of their labels.
	 */
	PdfTextFontInfo(int fontType, String fontName, float fontSize, int fontStyle, double ascent, double descent, int flags, boolean subset, boolean embedded, boolean symbolic)
	{
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.ascent = ascent;
		this.descent = descent;
		this.fontType = fontType;
		this.flags = flags;
		this.subset = subset;
		this.embedded = embedded;
		this.symbolic = symbolic;
		
	}

	public int getFontStyle() {
		return fontStyle;
	}
	
	/* The stored font size can be negative (e.g. when the Tm matrix scale
	 * factors are negative); callers get its absolute value. */
	public float getFontSize()
	{
		return Math.abs(fontSize);
	}
	
	public String getFontName() {
		return fontName;
	}
	
	public double getAscent() {
		return ascent;
	}
	
	public double getDescent() {
		return descent;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(PdfSearchElement.decodeString(""));
		sb.append(fontName);
		
		sb.append(LoggerFactory.h(""));
		// With a non-null name, each of the five named types gets its own label and any other
		// fontType falls to default. With a null name the raw int is printed, so fontType 2
		// appears as 2.
		if (fontName != null) {
			switch (fontType) {
				case FONT_TYPE_TYPE1:
					sb.append("");
					break;
				case FONT_TYPE_TYPE3:
					sb.append(PdfSearchElement.decodeString(""));
					break;
				case FONT_TYPE_TRUETYPE:
					sb.append("");
					break;
				case FONT_TYPE_TYPE0:
					sb.append("");
					break;
				case FONT_TYPE_MULTIPLEMASTER_TYPE1:
					sb.append(LoggerFactory.h(""));
					break;
				default:
					sb.append(PdfSearchElement.decodeString(""));
					break;
			}
		} else 
			sb.append(fontType);
		// Appends the raw stored size, so a stored -12 prints with its sign, while getFontSize
		// returns 12.
		sb.append(LoggerFactory.h("") + fontSize);
		
		sb.append(PdfSearchElement.decodeString(""));
		
		if (fontName != null) {
			String fontStyle_ = ""; 
			// Both low bits set (fontStyle 3) is tested first. Then 1 alone and 2 alone get their
			// own labels, and 0, or higher bits only such as 4, fall to the last branch.
			if((fontStyle & 0x0001) == 1 && (fontStyle & 0x0002) == 0x0002)
				fontStyle_ = LoggerFactory.h("");
			else if((fontStyle & 0x0001) == 1)
				fontStyle_ = "";			
			else if ((fontStyle & 0x0002) == 0x0002)
				fontStyle_ = "";
			else
				fontStyle_ = PdfSearchElement.decodeString("");
			sb.append(fontStyle_);
		} else
			sb.append(fontStyle);
		
		sb.append(LoggerFactory.h("") + ascent);
		
		sb.append(PdfSearchElement.decodeString("") + descent);
		
		return sb.toString();
	}

	PdfTextFontInfo() {}
}
