/*
 * The same reference goes back out, null included, with no copy or change.
 */
package com.brinemex.xtremefontengine;

/**
 * Holds the string hider h(String) that this package calls on retrotranslator's _Arrays, which has no such method.
 * It returns its argument unchanged.
 */
class _Arrays {

	static String h(String s) {
		return s;
	}
}
