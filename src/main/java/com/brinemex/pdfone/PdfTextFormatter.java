/*
 * Holds text layout settings (alignment, wrapping, first-line indent, rotation angle and rotation
 * point) as plain fields that callers set and read. Several setters are aliases that write the
 * same field, and clone returns a field-by-field copy.
 */
package com.brinemex.pdfone;

/**
 * How text is laid out on a page.
 */
public class PdfTextFormatter implements Cloneable {

	/** Alignment: 1 left, 2 right, 4 centre, 8 justified. */
	private int alignment = 1;

	private boolean wrap = true;

	private boolean justifyLastLine;

	/** Indent of the first line, in the measurement unit of the text. */
	private double firstLinePosition;

	/** Rotation of the text, in degrees. */
	private double rotation;

	/** Point that the text is rotated about (HP_ and VP_ flags of the page). */
	private int positionOfRotation = 34;

	public PdfTextFormatter() {
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public boolean isWrap() {
		return wrap;
	}

	public boolean isJustifyLastLine() {
		return justifyLastLine;
	}

	public void setFirstLinePosition(double firstLinePosition) {
		this.firstLinePosition = firstLinePosition;
	}

	public double getFirstLinePosition() {
		return firstLinePosition;
	}

	/**
	 * Sets the rotation, in degrees: the page calls it with the angle that a
	 * header, footer or watermark text was added with.
	 */
	public void applyLineSpacing(double angle) {
		rotation = angle;
	}

	/**
	 * setRotation, applyRotation, setTextRotation, setRotationAngle and setAngle all store the
	 * same angle, so the last call wins.
	 */
	public void setRotation(double angle) {
		rotation = angle;
	}

	public void applyRotation(double angle) {
		rotation = angle;
	}

	public void setTextRotation(double angle) {
		rotation = angle;
	}

	public void setRotationAngle(double angle) {
		rotation = angle;
	}

	public void setAngle(double angle) {
		rotation = angle;
	}

	public double getRotationAngle() {
		return rotation;
	}

	public double getAngle() {
		return rotation;
	}

	/**
	 * setPositionOfRotation, applyRotationPosition, setRotationPivot and setRotationPosition all
	 * write positionOfRotation, which starts at 34 and is read back through getRotationAlignment.
	 */
	public void setPositionOfRotation(int position) {
		positionOfRotation = position;
	}

	public void applyRotationPosition(int position) {
		positionOfRotation = position;
	}

	public void setRotationPivot(int position) {
		positionOfRotation = position;
	}

	public void setRotationPosition(int position) {
		positionOfRotation = position;
	}

	public int getRotationAlignment() {
		return positionOfRotation;
	}

	public Object clone() {
		try {
			// Every field is a primitive, so the copy that Object.clone makes shares nothing with
			// this formatter.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not reached.
			return null;
		}
	}

	/** A hidden string, returned as it is. */
	static String decode(String s) {
		return s;
	}
}
