/*
 * Holds a fill's colour and pattern number as public fields that callers set directly. clone gives
 * an independent copy, since an int and an immutable Color need no deep copy.
 */
package com.brinemex.pdfone.graphics;

import java.awt.Color;

/**
 * The brush that fills shapes: its colour and pattern (7 is a solid fill,
 * 1 to 6 are hatch patterns drawn in the brush colour).
 */
public class PdfBrush implements Cloneable {

	/** Colour of the fill. */
	public Color fillColor = Color.black;

	/** Fill pattern: 1 to 6 hatch patterns, 7 solid. */
	public int brushPattern = 7;

	public PdfBrush() {
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached in practice, because the class implements Cloneable and so super.clone
			// does not throw.
			return null;
		}
	}

	/** A hidden string, returned as it is. */
	public static String decodeString(String s) {
		return s;
	}
}
