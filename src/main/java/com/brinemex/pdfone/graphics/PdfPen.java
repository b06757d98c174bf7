/*
 * Holds the stroke settings as public fields that drawing code sets and reads directly. A dash can
 * be given as a length and gap pair or as an explicit array. clone copies every field and gives
 * the copy its own dashArray, so editing one pen's array never alters another pen.
 */
package com.brinemex.pdfone.graphics;

import java.awt.Color;

/**
 * The pen that strokes lines and the outlines of shapes: its colour, width,
 * dash pattern, cap and join styles and miter limit.
 */
public class PdfPen implements Cloneable {

	/** Colour of the stroke. */
	public Color strokeColor = Color.black;

	/** Width of the stroke, in points. */
	public double width = 1;

	/** Length of the dashes and of the gaps between them; both 0 for a solid line. */
	public double dashLength;

	public double dashGap;

	/** Distance into the dash pattern at which the dashes start. */
	public double dashPhase;

	/** Dash array of a stroke read from a page (null for a solid line). */
	public float[] dashArray;

	/** Cap style: 0 butt, 1 round, 2 projecting square. */
	public int capStyle;

	/** Join style: 0 miter, 1 round, 2 bevel. */
	public int joinStyle;

	public double miterLimit = 10;

	public PdfPen() {
	}

	public Object clone() {
		try {
			PdfPen pen = (PdfPen) super.clone();
			if (dashArray != null)
				pen.dashArray = (float[]) dashArray.clone();
			return pen;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/** A hidden string, returned as it is. */
	public static String decodeString(String s) {
		return s;
	}
}
