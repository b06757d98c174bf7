/*
 * Holds the domain, range and two value arrays that subclasses fill, with the float helpers they
 * share.
 */
package com.brinemex.pdfone;

/**
 * Base of the PDF functions that the renderer evaluates (sampled, exponential
 * and stitching functions): their domain and range and the arithmetic they
 * share.
 */
abstract class Function {
	float[] domain;
	float[] range;
	float[] firstValues;
	float[] secondValues;

	protected float clampMin(float x, float min) {
		return x < min ? min : x;
	}

	protected float clampMax(float x, float max) {
		return x > max ? max : x;
	}

	protected float min(float a, float b) {
		return a < b ? a : b;
	}

	protected float max(float a, float b) {
		return a > b ? a : b;
	}

	protected float linearInterpolate(float x, float xMin, float xMax, float yMin, float yMax) {
		// Equal bounds would divide by zero, so yMin is returned.
		if (xMax == xMin)
			return yMin;
		// x 0.25 on 0..1 mapped to 10..20 gives 12.5. Nothing is clamped, so x 2 gives 30.
		return yMin + (x - xMin) * (yMax - yMin) / (xMax - xMin);
	}
}
