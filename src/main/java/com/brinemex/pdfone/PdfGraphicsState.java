package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
 * This class holds graphics state.
 */
public class PdfGraphicsState {
	/**
	 * fill color
	 */
	Color fillColor;
	/**
	 * stroke color
	 */
	Color strokeColor;
	/**
	 * transformation matrix
	 */
	AffineTransform transformationMatrix;
	/**
	 * line width
	 */
	double lineWidth;
	/**
	 * miter limit
	 */
	double miterLimit;

	/**
	 * line cap style
	 * 
	 * @see #getLineCap
	 */
	int lineCap;

	/**
	 * line join style
	 */
	int lineJoin;

	/**
	 * defines the patterns of dashes to be applied while stroking lines.
	 */
	float[] dashArray;

	/**
	 * defines the offset applied to the start of the dash pattern
	 */
	double dashPhase;
	
	/**
	 * flatness
	 */
	double flatness;
	
	/**
	 * @return the transformationMatrix
	 */
	public AffineTransform getTransformationMatrix() {
		return transformationMatrix;
	}

	void setTransformationMatrix(AffineTransform transformationMatrix) {
		this.transformationMatrix = (AffineTransform) transformationMatrix
				.clone();
	}

	/**
	 * @return the lineJoin
	 */
	public int getLineJoin() {
		return lineJoin;
	}

	/**
	 * @return the flatness
	 */
	public double getFlatness() {
		return flatness;
	}

	/**
	 * @return the lineCap
	 */
	public int getLineCap() {
		return lineCap;
	}
	
	PdfGraphicsState() {
	}

	/**
	 * @return the dashArray
	 */
	public float[] getDashArray() {
		return dashArray;
	}

	/**
	 * @return the dashPhase
	 */
	public double getDashPhase() {
		return dashPhase;
	}

	/** A hidden string, returned as it is. */
	public static String decode(String s) {
		return s;
	}

	/** A hidden string, returned as it is. */
	public static String h(String s) {
		return s;
	}

	public static String decodeString(String x) {
		
		int x2, x3, x4, x5, x6;
		x5 = 1;
		char[] y = new char[x.length()];
		int k = (y.length - 1);
		x2 = 3;
		x3 = 2;
		x4 = x3 << x2;
		x6 = (x4 ^ 3);
		// characters are XORed alternately with two keys, from the end
		while (k >= 0) {
			y[k] = (char) (x.charAt(k--) ^ x5);
			if (k < 0) {
				break;
			}
			y[k] = (char) (x.charAt(k--) ^ x6);
		}
		return new String(y);
	}

	/**
	 * Creates a graphics state with given attributes
	 * @param transformationMatrix
	 *            the transformation matrix
	 * @param dashArray
	 *            the dashArray to set
	 */
	PdfGraphicsState(AffineTransform transformationMatrix, Color fillColor,
			Color strokeColor, double lineWidth, double miterLimit,
			int lineCap, int lineJoin, double flatness, double dashPhase, 
			float[] dashArray) {
		this.transformationMatrix = transformationMatrix;
		this.fillColor = new Color(fillColor.getRed(), 
				fillColor.getGreen(), 
				fillColor.getBlue(),
				fillColor.getAlpha());
		this.strokeColor = new Color(strokeColor.getRed(), 
				strokeColor.getGreen(), 
				strokeColor.getBlue(), 
				strokeColor.getAlpha());
		this.lineWidth = lineWidth;
		this.miterLimit = miterLimit;
		this.lineCap = lineCap;
		this.lineJoin = lineJoin;
		this.flatness = flatness;
		this.dashPhase = dashPhase;
		
		if (null != dashArray) {
			this.dashArray = dashArray.clone();
		}
	}

	/**
	 * @return the fillColor
	 */
	public Color getFillColor() {
		return fillColor;
	}

	void setFillColor(Color fillColor) {
		this.fillColor = new Color(fillColor.getRed(), 
				fillColor.getGreen(), 
				fillColor.getBlue(), 
				fillColor.getAlpha());
	}

	/**
	 * @return the strokeColor
	 */
	public Color getStrokeColor() {
		return strokeColor;
	}

	void setStrokeColor(Color strokeColor) {
		this.strokeColor = new Color(strokeColor.getRed(),
				strokeColor.getGreen(), 
				strokeColor.getBlue(), 
				strokeColor.getAlpha());
	}

	/**
	 * @return the lineWidth
	 */
	public double getLineWidth() {
		return lineWidth;
	}

	void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * @return the miterLimit
	 */
	public double getMiterLimit() {
		return miterLimit;
	}

	void setMiterLimit(int miterLimit) {
		this.miterLimit = miterLimit;
	}

	void setDashArray(float[] dashArray) throws CloneNotSupportedException {
		this.dashArray = dashArray.clone();
	}

	void setDashPhase(int dashPhase) {
		this.dashPhase = dashPhase;
	}

	void setFlatness(int flatness) {
		this.flatness = flatness;
	}

	void setLineJoin(int lineJoin) {
		this.lineJoin = lineJoin;
	}

	void setLineCap(int lineCap) {
		this.lineCap = lineCap;
	}

}
