/*
 * Holds a cmap header's version and subtable count together with a list of CmapSubtable entries,
 * through plain getters and setters.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class CmapTable {

	int version;
	int numOfEncodingTables;
	/**
	 * Starts empty; nothing here keeps its size in step with numOfEncodingTables.
	 */
	List<CmapSubtable> encodingTables = new LinkedList<CmapSubtable>();

	public List<CmapSubtable> getEncodingTables() {
		return encodingTables;
	}

	public void setNumOfEncodingTables(int numOfEncodingTables) {
		this.numOfEncodingTables = numOfEncodingTables;
	}

	public void setEncodingTables(List<CmapSubtable> encodingTables) {
		this.encodingTables = encodingTables;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public CmapTable() {
	}

	public int getNumOfEncodingTables() {
		return numOfEncodingTables;
	}

}
