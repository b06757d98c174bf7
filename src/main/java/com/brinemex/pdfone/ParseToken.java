/*
 * Marker object that ObjectParser returns for an array end, a dictionary end or a stream start, so
 * the enclosing loop can stop.
 */
package com.brinemex.pdfone;

class ParseToken extends PdfObject {

	static final int ARRAY_END = 1;
	static final int DICT_END = 2;
	static final int STREAM_START = 3;

	private final ObjectParser owner;
	public int code;
	
	public ParseToken(ObjectParser owner, int code) {
		this.owner = owner;
		this.code = code;
	}
	
	/**
	 * Markers are never written, so this always reports 0.
	 */
	protected int write(PdfWriter out) { return 0; }
	
}
