/*
 * Keeps number-and-name pairs in insertion order and looks them up in either direction with a
 * linear scan, so each lookup takes time in proportion to the number of pairs. add never checks
 * for duplicates, and a lookup returns the first pair added that matches.
 */
package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CffStringIndex {
	private List<SidName> sidNamePairs = new ArrayList<SidName>();

	/**
	 * Returns null when no pair carries this number.
	 */
	public String getName(int sid) {
		for (Iterator iterator = sidNamePairs.iterator(); iterator.hasNext();) {
			SidName sidName = (SidName) iterator.next();
			if (sidName.sid == sid) {
				return sidName.name;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live list, so changes made through it affect later lookups.
	 */
	public List<SidName> getSIDNamePairs() {
		return this.sidNamePairs;
	}

	/**
	 * The match is case-sensitive String.equals, and the method returns -1 when no stored name
	 * matches.
	 */
	public int getSID(String name) {
		for (Iterator iterator = sidNamePairs.iterator(); iterator.hasNext();) {
			SidName sidName = (SidName) iterator.next();
			if (sidName.name.equals(name)) {
				return sidName.sid;
			}
		}
		
		return -1;
	}

	public void add(int sid, String name) {
		sidNamePairs.add(new SidName(sid, name));
	}

}
