/*
 * Stores two strings, a ligature and a successor, as one entry of a character's ligature list.
 * Both fields are public and start as null.
 */
package com.brinemex.xtremefontengine;

class LigaturePair {
	
	public String ligature;

	public void setLigature(String ligature) {
		this.ligature = ligature;
	}

	public String getLigature() {
		return ligature;
	}

	public void setSuccessor(String successor) {
		Successor = successor;
	}

	public String getSuccessor() {
		return Successor;
	}

	public String Successor;
	
}
