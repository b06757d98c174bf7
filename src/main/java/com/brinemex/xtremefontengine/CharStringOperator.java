/*
 * Builds a fixed registry of charstring operators when the class loads, filing each one under a
 * one- or two-number key and under a name produced by decodeString. The static block calls
 * register once for each operator. register puts the same object into a key map and a name map, so
 * getOperator can find it either way. Operators compare equal when their keys are equal, whatever
 * their names.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedHashMap;
import java.util.Map;


/**
 * Charstring operator, registered by its byte key and by its name.
 */
class CharStringOperator {
	
	/**
	 * Private so that only register can create operators, which keeps every instance listed in
	 * both maps.
	 */
	private CharStringOperator(IntArrayKey key, String name) {
		this.name = name == null ? null : null;
		setKey(key);
		setName(name);
	}
	
	public IntArrayKey getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Equality and hashCode use only the key, so two operators with equal keys but different names
	 * count as the same.
	 */
	public boolean equals(Object o) {
		if (o instanceof CharStringOperator) {
			return this.getKey().equals(((CharStringOperator) o).getKey());
		}
		return false;
	}
	
	public int hashCode() {
		return getKey().hashCode();
	}
	
	public String toString() {
		return getName();
	}

	/**
	 * These initializers must stay above the static block, because static initialization runs in
	 * source order and register would otherwise meet null maps. LinkedHashMap keeps registration
	 * order when iterating.
	 */
	private static Map<IntArrayKey, CharStringOperator> operatorsByKey = new LinkedHashMap<IntArrayKey, CharStringOperator>();
	private static Map<String, CharStringOperator> operatorsByName = new LinkedHashMap<String, CharStringOperator>();
	
	String name;
	
	private void setName(String name) {
		this.name = name;
	}

	IntArrayKey key = null;

	private void setKey(IntArrayKey key) {
		this.key = key;
	}
	
	/**
	 * Returns null for a key with no registered operator. The lookup relies on IntArrayKey's own
	 * equals and hashCode.
	 */
	public static CharStringOperator getOperator(IntArrayKey key) {
		return operatorsByKey.get(key);
	}
	
	/**
	 * Returns null for an unknown name. If two registrations produce the same name, the later one
	 * wins here while both remain in operatorsByKey.
	 */
	public static CharStringOperator getOperator(String name) {
		return operatorsByName.get(name);
	}
	
	// XORs the characters from the last one backwards, alternating between two keys
	public static String decodeString(String decode) {
		int k = 5 << 4;
		// The walk starts at the last index, and each pass writes index l with firstKey and then
		// index l-1 with secondKey. Position counted from the end therefore picks the key: for
		// length 5, indices 4, 2 and 0 use firstKey and indices 3 and 1 use secondKey.
		int i = decode.length();
		char ac[] = new char[i];
		int secondKey = (2 ^ 5) << 4 ^ 1 << 1;
		int l;
		i = l = i - 1;
		int firstKey = 4 << 3 ^ 4;
		for (; i >= 0; i = l) {
			ac[i] = (char) (decode.charAt(l) ^ firstKey);
			// Stops once an odd-length input reaches its first character, which has no partner
			// left for secondKey.
			if (--l < 0)
				break;
			ac[l] = (char) (decode.charAt(l) ^ secondKey);
			l--;
		}

		return new String(ac);
	}

	/**
	 * Adds the operator under both its key and its name. A later call with an equal key or an
	 * equal name replaces the earlier entry in that map only.
	 */
	private static void register(IntArrayKey key, String name) {
		CharStringOperator operator = new CharStringOperator(key, name);
		operatorsByKey.put(key, operator);
		operatorsByName.put(name, operator);
	}
	
	static {
		// Registers single-number keys and two-number keys whose first number is 12, the
		// charstring escape byte that introduces a second operator byte. The name sources
		// alternate between two helpers.
		register(new IntArrayKey(0), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(1), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 0), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(2), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(3), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(4), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 1), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 2), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 3), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 4), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 5), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 6), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 7), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(13), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(5), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 8), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(14), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(15), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(16), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(17), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(18), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 20), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 21), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 22), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 23), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 30), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 31), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 32), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 33), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 34), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 35), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 36), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 37), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 38), decodeString(FormatterClosedException_.h("")));

		register(new IntArrayKey(6), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(7), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(8), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(9), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 9), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 10), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 11), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(10), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(11), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 12), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 13), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 14), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 15), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(12, 16), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(12, 17), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(19), decodeString(FormatterClosedException_.h("")));
		register(new IntArrayKey(20), decodeString(FontFactory.unscramble("")));
		register(new IntArrayKey(21), decodeString(FormatterClosedException_.h("")));
		
	}
}
