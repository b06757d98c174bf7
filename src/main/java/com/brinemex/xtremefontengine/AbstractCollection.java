package com.brinemex.xtremefontengine;

/**
 * Holds the string hider h(String) that this package calls on backport-util-concurrent's AbstractCollection, which has no such method.
 * It returns its argument unchanged.
 */
class AbstractCollection {

	static String h(String s) {
		return s;
	}
}
