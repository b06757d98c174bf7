/*
 * Wraps one int array of instructions, storing and returning the same array reference.
 */
package com.brinemex.xtremefontengine;

final class GlyphInstructions{
	
	int[] instructions;

	public void setInstructions(int[] instructions) {
		this.instructions = instructions;
	}

	public int[] getInstructions() {
		return instructions;
	}
}
