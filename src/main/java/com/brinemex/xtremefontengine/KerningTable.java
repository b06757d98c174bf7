/*
 * Holds a kerning table's pair count and its search fields along with the list of kerning pairs.
 * The count is a separate field that nothing here updates when the list changes, so it can differ
 * from kernPairs.size().
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class KerningTable{
	
	int numOfKerningPairs;
	
	/**
	 * searchRange, entrySelector and rangeShift are stored as given; nothing here derives them
	 * from the pair count.
	 */
	int searchRange;
	
	int entrySelector;
	
	int rangeShift;
	
	List<KerningPair> kernPairs = new LinkedList<KerningPair>();

	public void setRangeShift(int rangeShift) {
		this.rangeShift = rangeShift;
	}

	public int getSearchRange() {
		return searchRange;
	}

	public KerningTable() {
		
	}
	
	public int getEntrySelector() {
		return entrySelector;
	}

	public void setNumOfKerningPairs(int numOfKerningPairs) {
		this.numOfKerningPairs = numOfKerningPairs;
	}

	public int getRangeShift() {
		return rangeShift;
	}

	public void setSearchRange(int searchRange) {
		this.searchRange = searchRange;
	}

	/**
	 * Replaces the whole list with the caller's list reference.
	 */
	public void setKernPairValues(List<KerningPair> kernPairValues) {
		this.kernPairs = kernPairValues;
	}

	public int getNumOfKerningPairs() {
		return numOfKerningPairs;
	}

	public List<KerningPair> getKernPairValues() {
		return kernPairs;
	}

	public void setEntrySelector(int entrySelector) {
		this.entrySelector = entrySelector;
	}
}
