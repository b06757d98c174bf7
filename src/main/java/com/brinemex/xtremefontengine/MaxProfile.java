/*
 * Holds fifteen fields, a float version and fourteen int counts and limits, each with a plain
 * setter and getter. Nothing here reads font data, so whatever parses it must call the setters. No
 * setter checks a range or the relation between two fields, and the getters hand back exactly what
 * was last stored.
 */
package com.brinemex.xtremefontengine;

final class MaxProfile {
	/**
	 * A float, so the setter takes a value that is already converted; nothing in this class turns
	 * a fixed-point number into it.
	 */
	float version;
	int numOfGlyphs;
	int maxPoints;
	int maxContours;
	int maxCompositePoints;
	int maxCompositeContours;
	int maxZones;
	int maxTwilightPoints;
	int maxStorage;
	int maxFunctionDefs;
	int maxInstructionDefs;
	int maxStackElements;
	int maxSizeOfInstructions;
	int maxComponentElements;
	/**
	 * Every count field is an int, so values up to Integer.MAX_VALUE fit; the class itself sets no
	 * upper bound.
	 */
	int maxComponentDepth;

	/**
	 * Setters store the argument as is, negative values included, and each call replaces the
	 * earlier value.
	 */
	public void setVersion(float version) {
		this.version = version;
	}

	public void setNumOfGlyphs(int glyphs) {
		numOfGlyphs = glyphs;
	}

	public void setMaxPoints(int points) {
		maxPoints = points;
	}

	public void setMaxContours(int contours) {
		maxContours = contours;
	}

	public void setMaxCompositePoints(int points) {
		maxCompositePoints = points;
	}

	public void setMaxCompositeContours(int contours) {
		maxCompositeContours = contours;
	}

	public void setMaxZones(int maxZones) {
		this.maxZones = maxZones;
	}

	public void setMaxTwilightPoints(int maxPoints) {
		maxTwilightPoints = maxPoints;
	}

	public void setMaxStorage(int maxStorage) {
		this.maxStorage = maxStorage;
	}

	public void setMaxFunctionDefs(int maxFunctionDefs) {
		this.maxFunctionDefs = maxFunctionDefs;
	}

	public void setMaxInstructionDefs(int maxInstructionDefs) {
		this.maxInstructionDefs = maxInstructionDefs;
	}

	public void setMaxStackElements(int maxStackElements) {
		this.maxStackElements = maxStackElements;
	}

	public void setMaxSizeOfInstructions(int maxSizeOfInstructions) {
		this.maxSizeOfInstructions = maxSizeOfInstructions;
	}

	public void setMaxComponentElements(int maxComponentElements) {
		this.maxComponentElements = maxComponentElements;
	}

	public void setMaxComponentDepth(int maxComponentDepth) {
		this.maxComponentDepth = maxComponentDepth;
	}

	/**
	 * Fields never set read as 0, the Java default for int and float, so a getter cannot tell an
	 * unset value from a real zero.
	 */
	public float getVersion() {
		return version;
	}

	public int getNumOfGlyphs() {
		return numOfGlyphs;
	}

	public int getMaxPoints() {
		return maxPoints;
	}

	public int getMaxContours() {
		return maxContours;
	}

	public int getMaxCompositePoints() {
		return maxCompositePoints;
	}

	public int getMaxCompositeContours() {
		return maxCompositeContours;
	}

	public int getMaxZones() {
		return maxZones;
	}

	public int getMaxTwilightPoints() {
		return maxTwilightPoints;
	}

	public int getMaxStorage() {
		return maxStorage;
	}

	public int getMaxFunctionDefs() {
		return maxFunctionDefs;
	}

	public int getMaxInstructionDefs() {
		return maxInstructionDefs;
	}

	public int getMaxStackElements() {
		return maxStackElements;
	}

	public int getMaxSizeOfInstructions() {
		return maxSizeOfInstructions;
	}

	public int getMaxComponentElements() {
		return maxComponentElements;
	}

	public int getMaxComponentDepth() {
		return maxComponentDepth;
	}
}
