/*
 * Holds a gasp table's version, its declared range count and its list of ranges. The list starts
 * empty and numRanges is set separately, so the two can disagree.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class GaspTable {
	int version, numRanges;
	List<GaspRange> gaspRange = new LinkedList<GaspRange>();

	public GaspTable() {
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setGaspRange(List<GaspRange> gaspRange) {
		this.gaspRange = gaspRange;
	}

	public void setNumRanges(int numRanges) {
		this.numRanges = numRanges;
	}

	public int getVersion() {
		return version;
	}

	public int getNumRanges() {
		return numRanges;
	}

	public List<GaspRange> getGaspRange() {
		return gaspRange;
	}
}
