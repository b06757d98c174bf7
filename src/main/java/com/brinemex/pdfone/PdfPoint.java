package com.brinemex.pdfone;


import java.awt.Point;
import java.awt.geom.Point2D;

public class PdfPoint {

	protected double x;

	protected double y;

	/**
	 * Constructs and initializes a PdfPoint with specified coordinates
	 */
	public PdfPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Constructs and initializes a PdfPoint with specified PdfPoint
	 */
	public PdfPoint(PdfPoint p) {
		this.x = p.x;
		this.y = p.y;
	}

	/**
	 * Constructs and initializes a PdfPoint with specified Point
	 */
	public PdfPoint(Point p) {
		this.x = p.x;
		this.y = p.y;
	}

	/**
	 * Constructs and initializes a PdfPoint with specified Point2D
	 */
	public PdfPoint(Point2D p) {
		this.x = p.getX();
		this.y = p.getY();
	}

	/**
	 * Gets X coordinate
	 */
	public synchronized double getX() {
		return x;
	}

	/**
	 * Gets Y coordinate
	 */
	public synchronized double getY() {
		return y;
	}

	/**
	 * Sets X coordinate
	 */
	public synchronized void setX(double x) {
		this.x = x;
	}

	/**
	 * Sets Y coordinate
	 */
	public synchronized void setY(double y) {
		this.y = y;
	}

	/**
	 * Gets the String representation of PdfPoint
	 */
	public String toString() {
		return HuffmanTable.h("") + x + PdfTable.decodeString("") + y;
	}

	/**
	 * Clones the PdfPoint object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		return new PdfPoint(x, y);
	}

	/** A hidden string, returned as it is. */
	public static String decodeText(String s) {
		return s;
	}

	/**
	 * Decodes a string by XOR-ing its characters, from the last one
	 * backwards, alternately with two fixed keys.
	 */
	public static String decodeString(String s) {
		int unusedKey = 5 << 4 ^ 1 << 1;
		int length = s.length();
		char[] chars = new char[length];
		int secondKey = (2 ^ 5) << 3 ^ (2 ^ 5);
		int position;
		int current = position = length - 1;
		int firstKey = 5 << 4 ^ (2 ^ 5);
		for (; current >= 0; current = position) {
			int firstIndex = position;
			char firstChar = s.charAt(firstIndex);
			position--;
			chars[firstIndex] = (char) (firstChar ^ firstKey);
			if (position < 0) {
				break;
			}
			int secondIndex = position;
			char secondChar = (char) (s.charAt(secondIndex) ^ secondKey);
			position--;
			chars[secondIndex] = secondChar;
		}
		return new String(chars);
	}

}
