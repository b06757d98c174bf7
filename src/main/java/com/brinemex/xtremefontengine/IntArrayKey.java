package com.brinemex.xtremefontengine;

import java.util.Arrays;

class IntArrayKey {
	private int[] value = null;

	public IntArrayKey(int value0) {
		this(new int[] { value0 });
	}

	public IntArrayKey(int value0, int value1) {
		this(new int[] { value0, value1 });
	}

	private IntArrayKey(int[] value) {
		setValue(value);
	}

	private void setValue(int[] value) {
		this.value = value;
	}

	public int[] getValue() {
		return value;
	}

	/**
	 * A safe hashCode() implementation i.e., all elements are considered and
	 * not just the first few or the last few.
	 */
	public int hashCode() {
		return Arrays.hashCode(getValue());
	}

	public boolean equals(Object obj) {
		if (obj instanceof IntArrayKey) {
			IntArrayKey key = (IntArrayKey) obj;
			return Arrays.equals(this.getValue(), key.getValue());
		} else {
			return false;
		}
	}

	public String toString() {
		return Arrays.toString(getValue());
	}

}
