/*
 * Mutable holder for one glyph: its id, contour count, name, four bounds, composite flag, outline
 * as a GeneralPath and a long offset. ITrueTypeFont's getShapeForGlyphIndex and getGlyphInfo
 * return it.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphData{
	
	/**
	 * Fields are package-private, so code in this package can set them without the accessors.
	 * Unset ints stay 0 and the flag stays false.
	 */
	int glyphId;
	
	int numberOfContours;
	
	String glyphName;
	
	int xMin; int xMax;
	
	int yMin; int yMax;
	
	boolean composite;
	
	/**
	 * setShape stores the caller's reference as is, so later edits to that path show through
	 * getShape. The field is null until set.
	 */
	GeneralPath shape;	
	
	long offset;
	
	public int getNumberOfContours() {
		return numberOfContours;
	}
	public void setNumberOfContours(int numberOfContours) {
		this.numberOfContours = numberOfContours;
	}
	public void setxMin(int xMin) {
		this.xMin = xMin;
	}
	public int getyMax() {
		return yMax;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public int getxMax() {
		return xMax;
	}
	public int getyMin() {
		return yMin;
	}
	public boolean isComposite() {
		return composite;
	}
	public void setComposite(boolean isComposite) {
		this.composite = isComposite;
	}
	public void setyMin(int yMin) {
		this.yMin = yMin;
	}
	public void setShape(GeneralPath shape) {
		this.shape = shape;
	}
	public long getOffset() {
		return offset;
	}
	public int getxMin() {
		return xMin;
	}
	public String getName() {
		return glyphName;
	}
	public void setId(int id) {
		this.glyphId = id;
	}
	public GeneralPath getShape() {
		return shape;
	}
	public int getId() {
		return glyphId;
	}
	public void setxMax(int xMax) {
		this.xMax = xMax;
	}
	public void setName(String name) {
		this.glyphName = name;
	}
	public void setyMax(int yMax) {
		this.yMax = yMax;
	}
}
