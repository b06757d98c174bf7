/*
 * Holds a named, numbered composite glyph, its ordered list of parts and an integer value. The
 * constructor starts with an empty list, so getPCC returns a list until setPCC replaces it.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class CompositeGlyph2 {
	/**
	 * Public and mutable. setPCC swaps the reference and accepts null.
	 */
	public LinkedList<CompositePart>
 PCC;
	public String Name;
	public int Number;
	public int ValueOfComposite;

	public int getNumber() {
		return Number;
	}

	public void setNumber(int number) {
		Number = number;
	}

	public CompositeGlyph2() {
		PCC= new LinkedList<CompositePart>
();
	}

	public void setName(String name) {
		Name = name;
	}

	public int getValueOfComposite() {
		return ValueOfComposite;
	}

	public String getName() {
		return Name;
	}

	public void setPCC(LinkedList<CompositePart>
 pCC) {
		PCC = pCC;
	}

	public void setValueOfComposite(int valueOfComposite) {
		ValueOfComposite = valueOfComposite;
	}

	public LinkedList<CompositePart>
 getPCC() {
		return PCC;
	}

}
