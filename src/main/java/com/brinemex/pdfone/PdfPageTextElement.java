/*
 * Holds a run of text on a page as an element of type 1, with per-character bounding rectangles,
 * the text state that supplies font data, and a rotation flag. Font size comes from the text
 * state's font info, and the scaled size multiplies it by the Y scale of the graphics state's
 * transformation matrix. The full constructor chains to the no-arg one, so text starts as an empty
 * string before the given text replaces it.
 */
package com.brinemex.pdfone;


import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PdfPageTextElement extends PdfPageElement {

	String text;

	/**
	 * Raw list read as Rectangle2D values in character order; getBoundingRectForCharAt casts each
	 * entry it returns.
	 */
	ArrayList charBoundingRects;

	boolean textRotated;

	double spacing, scale;

	PdfTextState textState;

	ArrayList charSpaceList;

	public PdfTextState getTextState() {
		return this.textState;
	}

	public String toString() {
		StringBuffer data = new StringBuffer();
		data.append(Bitmap.h(""));
		data.append(super.toString());
		data.append(ArithmeticIntegerDecoder.h("") + text);
		data.append(Bitmap.h("") + getFontSize());
		data.append(ArithmeticIntegerDecoder.h("") + getScaledFontSize());
		data.append(Bitmap.h("") + textRotated);
		data.append(ArithmeticIntegerDecoder.h(""));
		return data.toString();
	}

	public float getFontSize() {
		return getTextState().getFontInfo().getFontSize();
	}

	public PdfTextFontInfo getTextFontInfo() {
		return getTextState().getFontInfo();
	}

	public float getScaledFontSize() {
		// The absolute value keeps the size positive when the matrix flips the Y axis, e.g. font
		// size 12 with a Y scale of -2 gives 24.
		return (float) Math.abs(getFontSize()
				* getGraphicsState().getTransformationMatrix().getScaleY());
	}

	void setTextRotated(boolean bool) {
		this.textRotated = bool;
	}

	public ArrayList getCharBoundingRects() {
		return charBoundingRects;
	}

	PdfPageTextElement(int pageNum, String text, Rectangle2D boundingRect,
			ArrayList charBoundingRects, PdfTextState textState,
			boolean textRotated) {
		this();
		this.pageNum = pageNum;
		this.boundingRect = boundingRect;
		this.text = text;
		this.charBoundingRects = charBoundingRects;
		this.textState = textState;
		this.textRotated = textRotated;
	}

	public Rectangle2D getBoundingRectForCharAt(int position) {
		if (charBoundingRects == null)
			return null;
		else if (position < 0 || position >= charBoundingRects.size())
			return null;
		else
			return (Rectangle2D) charBoundingRects.get(position);
	}

	public boolean isTextRotated() {
		return textRotated;
	}

	public String getText() {
		return text;
	}

	void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	double getSpacing() {
		return spacing;
	}

	void setScale(double scale) {
		this.scale = scale;
	}

	double getScale() {
		return scale;
	}

	public void setCharBoundingRectsWithCharSpaceList(ArrayList rects) {
		this.charSpaceList = rects;
	}

	PdfPageTextElement() {
		elementType = 1;
		text = "";
	}
}
