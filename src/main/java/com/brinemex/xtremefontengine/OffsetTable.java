/*
 * Data holder for an offset-table header: a float version, four int values and a list of
 * TableDirectoryEntry objects that starts empty. The setters only store values. numTables is never
 * checked against the list's size, and searchRange, entrySelector and rangeShift are never
 * recomputed here, so whoever fills the table must keep them consistent.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

final class OffsetTable {
	float sfntVersion;

	int numTables, searchRange, entrySelector, rangeShift;

	LinkedList<TableDirectoryEntry> tableEntries = new LinkedList<TableDirectoryEntry>();

	public int getSearchRange() {
		return searchRange;
	}

	public LinkedList<TableDirectoryEntry> getTableEntries() {
		return tableEntries;
	}

	public float getSfntVersion() {
		return sfntVersion;
	}

	public int getEntrySelector() {
		return entrySelector;
	}

	public void setNumTables(int numTables) {
		this.numTables = numTables;
	}

	public void setEntrySelector(int entrySelector) {
		this.entrySelector = entrySelector;
	}

	public void setSearchRange(int searchRange) {
		this.searchRange = searchRange;
	}

	public OffsetTable() {
		super();
	}

	public void setRangeShift(int rangeShift) {
		this.rangeShift = rangeShift;
	}

	public int getRangeShift() {
		return rangeShift;
	}

	public void setSfntVersion(float sfntVersion) {
		this.sfntVersion = sfntVersion;
	}

	public int getNumTables() {
		return numTables;
	}

	public void setTableEntries(LinkedList<TableDirectoryEntry> tableEntries) {
		this.tableEntries = tableEntries;
	}
}
