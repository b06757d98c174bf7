/*
 * Pairs a rangeMaxPPEM value with its rangeGaspBehavior value as plain ints, with getters and
 * setters and no checks.
 */
package com.brinemex.xtremefontengine;

final class GaspRange {

	int rangeMaxPPEM;
	int rangeGaspBehavior;

	public void setRangeMaxPPEM(int rangeMaxPPEM) {
		this.rangeMaxPPEM = rangeMaxPPEM;
	}

	public int getRangeGaspBehavior() {
		return rangeGaspBehavior;
	}

	public int getRangeMaxPPEM() {
		return rangeMaxPPEM;
	}

	public void setRangeGaspBehavior(int rangeGaspBehavior) {
		this.rangeGaspBehavior = rangeGaspBehavior;
	}

}
