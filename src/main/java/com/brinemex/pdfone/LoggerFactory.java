/*
 * One static method, h, returns the string passed in as it is; no instance can be made.
 */
package com.brinemex.pdfone;

/**
 * Holds the string hider that this package's files call under the name of a JBIG2 library class that lacks it.
 * The hidden text is gone: the string is returned as it is.
 */
final class LoggerFactory {

	private LoggerFactory() {
	}

	static String h(String s) {
		return s;
	}
}
