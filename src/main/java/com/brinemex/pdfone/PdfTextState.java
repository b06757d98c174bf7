/*
 * Holds the current text-state parameters (character and word spacing, horizontal scale, leading,
 * rise and rendering mode) plus a reference to the active PdfTextFontInfo. Package-private setters
 * change them and public getters read them. Font size is not kept here; it is read from and
 * written to the referenced font info.
 */
package com.brinemex.pdfone;

public class PdfTextState {
	float charSpace;
	float wordSpace;
	float horizontalScale;
	float leading;
	float rise;
	int renderingMode;
	PdfTextFontInfo fontInfo;
	public float getWordSpace() {
		return wordSpace;
	}
	void setHorizontalScale(float horizontalScale) {
		this.horizontalScale = horizontalScale;
	}
	public float getLeading() {
		return leading;
	}
	PdfTextState() {}
	public float getRise() {
		return rise;
	}
	public PdfTextFontInfo getFontInfo() {
		return fontInfo;
	}
	public float getCharSpace() {
		return charSpace;
	}
	void setRenderingMode(int renderingMode)
	{
		this.renderingMode = renderingMode;
	}
	void setWordSpace(float wordSpace)
	{
		this.wordSpace = wordSpace;
	}
	void setFontInfo(PdfTextFontInfo fontInfo)
	{
		this.fontInfo = fontInfo;
	}
	
	/* Decodes an obfuscated string, walking from the end and alternating two XOR keys. */
	public static String decodeString(String strD)
	{
		int unusedKey = 2 << 3 ^ (2 ^ 5);
		int l = strD.length();
		char[] destString = new char[l];
		int secondKey = 5 << 3;
		int index = l - 1;
		int firstKey = 1 << 3 ^ (2 ^ 5);
		// Uses the same alternating scheme as PdfTextFontInfo.decodeString with different key
		// values: the last character gets firstKey, the one before it secondKey, and so on toward
		// index 0.
		while (index >= 0)
		{
			destString[index] = (char)(strD.charAt(index) ^ firstKey);
			index--;
			if (index < 0)
				break;
			destString[index] = (char)(strD.charAt(index) ^ secondKey);
			index--;
		}	
		return new String(destString);
	}
	public int getRenderingMode()
	{
		return renderingMode;
	}
	void setCharSpace(float charSpace)
	{
		this.charSpace = charSpace;
	}
	/**
	 * Writes straight into the referenced PdfTextFontInfo, so every holder of that instance sees
	 * the new size. fontInfo must be set first, or this throws NullPointerException.
	 */
	void setFontSize(float fontSize)
	{
		this.fontInfo.fontSize = fontSize;
	}
	/**
	 * Returns the absolute value through PdfTextFontInfo.getFontSize, so after setFontSize(-10)
	 * this gives 10.
	 */
	public float getFontSize() {
		return fontInfo.getFontSize();
	}
	
	/**
	 * Leaves fontInfo null, so setFontInfo must be called before either font-size method.
	 */
	PdfTextState(float charSpace, float wordSpace, float horizontalScale, float leading, float rise, int  renderingMode)
	{
		this.charSpace      = charSpace;
		this.wordSpace      = wordSpace;
		this.horizontalScale = horizontalScale;
		this.leading        = leading;
		this.rise           = rise;
		this.renderingMode    = renderingMode;
	}
	void setRise(float rise) {
		this.rise = rise;
	}
	public float getHorizontalScale() {
		return horizontalScale;
	}
	void setLeading(float leading) {
		this.leading = leading;
	}
	
}
