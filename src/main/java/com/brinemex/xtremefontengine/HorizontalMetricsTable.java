package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class HorizontalMetricsTable {

	List<HorizontalMetric> horizontalMetrics = new LinkedList<HorizontalMetric>();

	short[] leftSideBearing;

	public List<HorizontalMetric> gethMetrics() {
		return horizontalMetrics;
	}

	public void setLeftSideBearing(short[] leftSideBearing) {
		this.leftSideBearing = leftSideBearing;
	}

	public short[] getLeftSideBearing() {
		return leftSideBearing;
	}

	public void sethMetrics(List<HorizontalMetric> hMetrics) {
		this.horizontalMetrics = hMetrics;
	}

	public HorizontalMetricsTable() {
		super();
	}

}
