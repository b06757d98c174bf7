/*
 * Holds a kern table's version and subtable count plus a list of AatSubtableHeader entries,
 * through plain getters and setters.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class KernTable {

	int version;
	int numOfSubTables;
	/**
	 * Starts empty; its size is not tied to numOfSubTables.
	 */
	List<AatSubtableHeader> kernSubTables = new LinkedList<AatSubtableHeader>();

	public void setKernSubTables(List<AatSubtableHeader> kernSubTables) {
		this.kernSubTables = kernSubTables;
	}

	public void setNumOfSubTables(int numOfSubTables) {
		this.numOfSubTables = numOfSubTables;
	}

	public KernTable() {
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<AatSubtableHeader> getKernSubTables() {
		return kernSubTables;
	}

	public int getNumOfSubTables() {
		return numOfSubTables;
	}

}
