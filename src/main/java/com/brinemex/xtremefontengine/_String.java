/*
 * Passes its argument straight through: same reference, null stays null, nothing copied.
 */
package com.brinemex.xtremefontengine;

/**
 * Holds the string hider h(String) that this package calls on retrotranslator's _String, which has no such method.
 * It returns its argument unchanged.
 */
class _String {

	static String h(String s) {
		return s;
	}
}
