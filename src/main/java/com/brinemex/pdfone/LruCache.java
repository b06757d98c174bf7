/*
 * Access-ordered map that evicts its least recently used entry whenever an insertion lifts its
 * size to 100, so it holds at most 99.
 */
package com.brinemex.pdfone;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruCache extends LinkedHashMap {

	private static final long serialVersionUID = 1L;

	private static final int MAX_ENTRIES = 100;

	public LruCache() {
		super(MAX_ENTRIES, 1.0f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		return size() >= MAX_ENTRIES;
	}

}
