/*
 * The root of the PDF object model. Each subclass sets objectType and writes itself through
 * write(). Indirect objects carry an object and generation number, plus the number they had in the
 * file they were read from.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.io.Serializable;

/**
 * The base of all PDF objects: arrays, booleans, dictionaries, names, numbers, strings, streams, references and null.
 */
public abstract class PdfObject implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/** Type code: 1 array, 2 boolean, 3 dictionary, 4 real, 5 reference, 6 integer, 7 long, 8 name, 9 null, 10 stream, 11 string. */
	protected int objectType;

	/** Object and generation number of the object when it is written or was read as an indirect object. */
	protected int objNumber, genNumber;

	/** Object number that the object had in the file it was read from. */
	int originalObjNo;

	/**
	 * Writes the object in PDF syntax to the writer's output and returns the number of bytes written.
	 */
	protected abstract int write(PdfWriter writer) throws IOException;

	public int getObjectNumber() {
		return objNumber;
	}

	public void setObjectNumber(int objNumber) {
		this.objNumber = objNumber;
	}

	public int getGenerationNumber() {
		return genNumber;
	}

	/**
	 * Object.clone makes a shallow copy, so a subclass that does not override this shares
	 * referenced maps and buffers with its copy.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this exception cannot occur; InternalError marks
			// that.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * h, decodeString and unscramble each return their argument unchanged.
	 */
	public static String h(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String unscramble(String s) {
		return s;
	}
}
