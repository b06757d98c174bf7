/*
 * Mutable holder for one composite character: a name, a number, an integer value and a list of
 * CompositePart entries that starts empty, with accessors that store and return these directly.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class CompositeChar {

	public String Name;

	public int Number, ValueOfComposite;

	public LinkedList<CompositePart> PCC = new LinkedList<CompositePart>();

	public LinkedList<CompositePart> getPCC() {
		return PCC;
	}

	public CompositeChar() {
		super();
	}

	public void setValueOfComposite(int valueOfComposite) {
		this.ValueOfComposite = valueOfComposite;
	}

	public int getValueOfComposite() {
		return ValueOfComposite;
	}

	public void setPCC(LinkedList<CompositePart> pCC) {
		this.PCC = pCC;
	}

}
