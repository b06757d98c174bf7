/*
 * Holds a list of vertical metrics and a top side bearing array. The list starts empty and the
 * array stays null until setTopSideBearing is called.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class VerticalMetricsTable {
	List<VerticalMetrics> vMetrics;
	short[] topSideBearing;
	
	public VerticalMetricsTable(){
		vMetrics = new LinkedList<VerticalMetrics>();
	}
	public short[] getTopSideBearing() {
		return topSideBearing;
	}
	/**
	 * Replaces the list reference rather than copying the list.
	 */
	public void setvMetrics(List<VerticalMetrics> vMetrics) {
		this.vMetrics = vMetrics;
	}
	public void setTopSideBearing(short[] topSideBearing) {
		this.topSideBearing = topSideBearing;
	}
	public List<VerticalMetrics> getvMetrics() {
		return vMetrics;
	}

}
