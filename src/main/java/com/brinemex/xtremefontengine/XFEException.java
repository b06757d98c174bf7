/*
 * Checked exception of this font engine, created with or without a message.
 */
package com.brinemex.xtremefontengine;

public class XFEException extends Exception {

	private static final long serialVersionUID = 1L;

	public XFEException(String message) {
		super(message);
	}

	public XFEException() {
		super();
	}
}
