/*
 * Mutable record of one kerning pair: two character names as strings and two integers, kept in
 * public fields and also reachable through getters and setters that store and return them
 * unchanged.
 */
package com.brinemex.xtremefontengine;

class KerningPair2 {

	public int NumberY, NumberX;

	public String SecondChar, FirstChar;

	public void setFirstChar(String firstChar) {
		this.FirstChar = firstChar;
	}

	public void setNumberX(int numberX) {
		this.NumberX = numberX;
	}

	public int getNumberX() {
		return NumberX;
	}

	public String getFirstChar() {
		return FirstChar;
	}

	public void setSecondChar(String secondChar) {
		this.SecondChar = secondChar;
	}

	public int getNumberY() {
		return NumberY;
	}

	public void setNumberY(int numberY) {
		this.NumberY = numberY;
	}

	public String getSecondChar() {
		return SecondChar;
	}

}
