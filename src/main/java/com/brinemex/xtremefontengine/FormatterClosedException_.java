package com.brinemex.xtremefontengine;

/**
 * Holds the string hider h(String) that this package calls on retrotranslator's FormatterClosedException_, which has no such method.
 * It returns its argument unchanged.
 */
class FormatterClosedException_ {

	static String h(String s) {
		return s;
	}
}
