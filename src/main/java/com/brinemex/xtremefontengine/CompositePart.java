package com.brinemex.xtremefontengine;

/**
 * One part of an AFM composite character: the "PCC" record's character name and displacement.
 */
class CompositePart {

	public String Char;

	public int DeltaX, DeltaY;

	public CompositePart() {
		super();
	}
}
