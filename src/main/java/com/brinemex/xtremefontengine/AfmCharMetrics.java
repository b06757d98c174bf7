/*
 * Holds the metric values for one character: an index, a name, a hex index string, several width
 * values as single ints and as two-element arrays, a four-entry bounding array and a list of
 * ligature pairs. Every width starts at Integer.MAX_VALUE, so a value that was never set can be
 * told apart from a real zero. The class does no parsing or checking. It is filled through its
 * setters and read back through its getters.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

import net.sf.retrotranslator.runtime.java.lang._Integer;

class AfmCharMetrics {

	public int CharIndex;

	public int ValueOfCharMetrics;
	
	public String CharName;
	
	public String CharInderHex;

	/**
	 * Integer.MAX_VALUE marks a width that was never given, so callers must compare against it
	 * before using the value as a size.
	 */
	public int WX = Integer.MAX_VALUE;

	public int WY;

	public int W1X;

	public int W1Y;
	
	public int W0X = Integer.MAX_VALUE;
	
	public int W0Y;

	public int[] W;

	public int[] W1;

	public int[] W0;
	
	public int[] VV;

	/**
	 * The constructor fills this with four boxed zeros, so getCharbounding returns null only after
	 * setCharbounding(null).
	 */
	public Integer[] charbounding;
	
	/**
	 * Left null by the constructor, so getLigature returns null until setLigature is called and
	 * callers must check before iterating.
	 */
	LinkedList<LigaturePair>ligatures;
	
		
	public int[] getVV() {
		return VV;
	}
	public void setCharInderHex(String charInderHex) {
		CharInderHex = charInderHex;
	}
	public int getW0X() {
		return W0X;
	}
	public void setW0X(int w0x) {
		W0X = w0x;
	}
	
	public Integer[] getCharbounding() {
		return charbounding;
	}
	
	/**
	 * Puts Integer.MAX_VALUE into the remaining widths and into both slots of each two-element
	 * array, matching the WX and W0X field initializers, so a fresh object reports no width at
	 * all.
	 */
	AfmCharMetrics() {
		W1X = Integer.MAX_VALUE;
		WY = Integer.MAX_VALUE;
		W0Y = Integer.MAX_VALUE;
		W1Y = Integer.MAX_VALUE;
		W = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
		W1 = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
		W0 = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
		VV = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
		charbounding = new Integer[]{_Integer.valueOf(0),_Integer.valueOf(0),_Integer.valueOf(0),_Integer.valueOf(0)};
	}

	public int getCharIndex() {
		return CharIndex;
	}

	public LinkedList<LigaturePair> getLigature() {
		return ligatures;
	}
	
	public int[] getW1() {
		return W1;
	}

	public int[] getW() {
		return W;
	}

	public void setVV(int[] vV) {
		VV = vV;
	}

	public void setWX(int wX) {
		WX = wX;
	}

	public void setW0(int[] w0) {
		W0 = w0;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later writes to that array also
	 * change W here; setW0, setW1, setVV and setCharbounding behave the same way.
	 */
	public void setW(int[] w) {
		W = w;
	}
	
	public void setValueOfCharMetrics(int valueOfCharMetrics) {
		ValueOfCharMetrics = valueOfCharMetrics;
	}

	public void setW1X(int w1x) {
		W1X = w1x;
	}

	public void setWY(int wY) {
		WY = wY;
	}

	public int getValueOfCharMetrics() {
		return ValueOfCharMetrics;
	}

	public int getWX() {
		return WX;
	}

	public void setW0Y(int w0y) {
		W0Y = w0y;
	}

	public String getCharInderHex() {
		return CharInderHex;
	}

	public void setW1Y(int w1y) {
		W1Y = w1y;
	}

	public int[] getW0() {
		return W0;
	}

	public void setW1(int[] w1) {
		W1 = w1;
	}

	public String getCharName() {
		return CharName;
	}

	public int getW1X() {
		return W1X;
	}

	public void setCharIndex(int charIndex) {
		this.CharIndex = charIndex;
	}

	public int getWY() {
		return WY;
	}

	public void setCharbounding(Integer[] charbounding) {
		this.charbounding = charbounding;
	}
	
	public void setLigature(LinkedList<LigaturePair> ligature) {
		this.ligatures = ligature;
	}
	public void setCharName(String charName) {
		CharName = charName;
	}

	public int getW0Y() {
		return W0Y;
	}

	public int getW1Y() {
		return W1Y;
	}
}
