/*
 * Groups horizontal metrics for glyphs: a list of HorizontalMetrics entries, created empty, and a
 * short array of left side bearings that stays null until setLeftSideBearing supplies one. Both
 * setters replace the stored reference, so the caller's list or array becomes the one held here.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class HorizontalMetricsTable {

	List<HorizontalMetrics> horizontalMetrics = new LinkedList<HorizontalMetrics>();

	short[] leftSideBearing;

	public List<HorizontalMetrics> gethMetrics() {
		return horizontalMetrics;
	}

	public void setLeftSideBearing(short[] leftSideBearing) {
		this.leftSideBearing = leftSideBearing;
	}

	public short[] getLeftSideBearing() {
		return leftSideBearing;
	}

	public void sethMetrics(List<HorizontalMetrics> hMetrics) {
		this.horizontalMetrics = hMetrics;
	}

	public HorizontalMetricsTable() {
		super();
	}

}
