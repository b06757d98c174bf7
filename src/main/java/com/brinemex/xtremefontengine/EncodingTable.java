/*
 * Stores code-to-identifier pairs in insertion order and answers lookups in both directions by
 * scanning the whole list. Duplicates are kept, and each lookup returns the first match.
 */
package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EncodingTable {

	private List<EncodingPair> encodingPairs = new ArrayList<EncodingPair>();
	
	public void add(int code, int sid) {
		encodingPairs.add(new EncodingPair(code, sid));
	}

	/**
	 * Returns -1 when no pair has this code, so a miss looks the same as a stored sid of -1.
	 */
	public int getSID(int code) {
		for (Iterator iterator = encodingPairs.iterator(); iterator.hasNext();) {
			EncodingPair pair = (EncodingPair) iterator.next();
			if (pair.code == code) {
				return pair.sid;
			}
		}
		
		return -1;
	}

	public int getCode(int sid) {
		for (Iterator iterator = encodingPairs.iterator(); iterator.hasNext();) {
			EncodingPair pair = (EncodingPair) iterator.next();
			if (pair.sid == sid) {
				return pair.code;
			}
		}
		
		return -1;
	}

	/**
	 * Returns the live list, so changes made through it affect later lookups.
	 */
	public List<EncodingPair> getEncodingPairs() {
		return this.encodingPairs;
	}
}
