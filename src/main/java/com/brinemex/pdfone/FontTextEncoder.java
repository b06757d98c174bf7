/*
 * Turns a text string into an array of per-character strings for an embedded font, choosing a
 * mapping by fontType. Types 1 and 2 go through resolveGlyphText and resolveSymbolGlyph; other
 * types pass characters through unchanged. When getGlyphNameFromDifferences gives a name for a
 * character, that name without its first character is looked up in glyphNames, and the parallel
 * type1Codes or type2Codes entry replaces the character's code. Multi-character results are split
 * into single characters unless they start with the string FdfParser.decodeString returns.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;
import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;

import java.awt.Font;
import java.util.ArrayList;

class FontTextEncoder extends PdfFontBase {
	
	boolean useGlyphTable = false;
	
	/**
	 * Both constructors set baseEncoding to 2; isFontProcessorFont records which of the two font
	 * kinds was supplied.
	 */
	public FontTextEncoder(FontWrapper fontProcessorFont) {
		this.fontProcessorFont = fontProcessorFont;
		isFontProcessorFont = true;
		baseEncoding = 2;
	}
	
	public FontTextEncoder(Font font) {
		this.font = font;
		isFontProcessorFont = false;
		baseEncoding = 2;
	}
	
	protected String[] getEncodedTexForEmbFont(String textString) {
		String glyphName = "";
		String encText = "";
		int code;
		int glyphCode;
		char glyph;
		ArrayList<String> encodedText = new ArrayList<String>();
		String diffGlyph;
		int j;
		
		for(int i = 0; i < textString.length(); i++){
			glyph = textString.charAt(i);
			// The resolvers switch on this converted code, not on the raw character.
			code = decToOctal(glyph);
			
			if ((diffGlyph = getGlyphNameFromDifferences(glyph)) != null) { //if a custom encoding exists for an embedded/non-embedded font
				encText = new String(diffGlyph);
				glyphName = diffGlyph.substring(1);
				switch (fontType) {
				case 1:
					// This is a linear search: if the name is absent, j ends at glyphNames.length
					// and the character's own code is kept.
					for (j = 0; j < glyphNames.length && !glyphNames[j].equals(glyphName); j++) {}
					glyphCode = (j < glyphNames.length) ? type1Codes[j] : code;
					// The table code is passed back through octToDec as the glyph argument, so the
					// range check in resolveGlyphText sees the converted value.
					encText = resolveGlyphText(textString, octToDec(glyphCode), glyphCode, i);
					break;
				case 2:
					for (j = 0; j < glyphNames.length && !glyphNames[j].equals(glyphName); j++) {}
					glyphCode = (j < glyphNames.length) ? type2Codes[j] : code;
					encText = resolveSymbolGlyph(textString, octToDec(glyphCode), glyphCode, i);
					break;
				default:
					break;
				}
			} else {  //if there is no defined encoding in the differences for an embedded or non-embedded font
				switch (fontType) {
				case 1:
					encText =  resolveGlyphText(textString, glyph, code, i);
					break;
				case 2:
					encText = resolveSymbolGlyph(textString, glyph, code, i);
					break;
				default:
					encText =  String.valueOf(textString.charAt(i));
					break;
				}
			}
			// A multi-character mapping adds one array entry per character, so the result can be
			// longer than the input.
			if (encText.length() > 1 && !encText.startsWith(FdfParser.decodeString("")))
			for (int k = 0; k < encText.length(); k++)
				encodedText.add(String.valueOf(encText.charAt(k)));
			else
				encodedText.add(encText);
		}
		
		
		String[] retTxt = new String[encodedText.size()];
		for (int i = 0; i < retTxt.length; i++) {
			retTxt[i] = (String)encodedText.get(i);
		}
			
		
		return retTxt;
	}
	
	/**
	 * Applies no mapping: each character becomes its own one-character string, so the output
	 * length equals the input length.
	 */
	protected String[] getEncodedTextForEmbSymbolicFont(String textString) {
		char glyph;
		String[] retTxt = new String[textString.length()];
		for (int i = 0; i < textString.length(); i++) {
			glyph = textString.charAt(i);
			retTxt[i] = String.valueOf(glyph);
		}
		return retTxt;
	}
	
	/**
	 * Only code 312 gets a glyph-table lookup; every other code returns the original character at
	 * index i.
	 */
	private String resolveSymbolGlyph(String textString, int glyph, int code, int i) {
		String encText = "";
		String mapFrmGlyphTable = "";
		
		switch (code) {
		case 312:
			mapFrmGlyphTable = getAdoebGlypeMappedText(PdfCCITT4DecodeFilter.decodeString(""));
			encText = mapFrmGlyphTable;
			break;
		default:
			encText =  String.valueOf(textString.charAt(i));
			break;
		}
		return encText;
	}
	
	/**
	 * Codes 240 and 255 map through the glyph table. Other codes found in type1Codes use the glyph
	 * name at the matching index, but only when useGlyphTable is true. Codes not in type1Codes use
	 * the glyph table when glyph is between 33 and 255; otherwise the character is kept.
	 */
	private String resolveGlyphText(String textString, int glyph, int code, int i) {
		String encText = "";
		String mapFrmGlyphTable = "";
		switch (code) {
		case 240:
			mapFrmGlyphTable = getAdoebGlypeMappedText(FdfParser.decodeString(""));
			encText = mapFrmGlyphTable;
			break;
		case 255:
			mapFrmGlyphTable = getAdoebGlypeMappedText(PdfCCITT4DecodeFilter.decodeString(""));
			encText = mapFrmGlyphTable;
			break;
		default:
			boolean inType1Codes = false;
			int j;
			for (j = 0; j < type1Codes.length; j++) {
				if (type1Codes[j] == code) {
					inType1Codes = true;
					break;
				}
			}
			if (inType1Codes) {
				if (useGlyphTable)
				mapFrmGlyphTable = getAdoebGlypeMappedText(glyphNames[j]);
				encText = useGlyphTable ? mapFrmGlyphTable 
										: String.valueOf(textString.charAt(i));
			} else {
				if (glyph > 32 && glyph <= 255) {
				mapFrmGlyphTable = getAdoebGlypeMappedText(PdfCCITT4DecodeFilter.decodeString(""));
				encText = mapFrmGlyphTable;
				} else
					encText = String.valueOf(textString.charAt(i));
			}
			
			break;
		}
		return encText;
	}
	
}
