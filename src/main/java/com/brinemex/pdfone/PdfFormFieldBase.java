/*
 * Gives check boxes and radio buttons their two states. The state is kept in appearanceState (1
 * on, 0 off), and the name of the on state is worked out lazily by onState(). When a field is
 * read, setAppearanceFromDict takes the on name from the keys of the normal appearance dictionary
 * and the state from /AS. When it is written, set() puts /AS into the widget and /V into the field
 * or its parent, then lets the superclass finish. addNormalAppearance files streams under the same
 * onState() name that set() writes to /AS, so the two always agree.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;

/**
 * The base of the button fields that have an on and an off state: check boxes
 * and radio buttons.
 */
public class PdfFormFieldBase extends PdfFormField {

	/**
	 * The one shared off-state name; every other key of an appearance dictionary is taken as an on
	 * state.
	 */
	static final PdfName OFF = new PdfName("Off");

	/* 1 = on, 0 = off */
	int appearanceState;
	/* the name of the on state */
	PdfName onStateName;

	/**
	 * The flag value -1 is passed through unchanged; the text field's flag checks treat -1 as no
	 * flags set.
	 */
	PdfFormFieldBase(int type) {
		this(type, -1);
	}

	/**
	 * The short constructors fill what they lack with a null rectangle, null names, and a black
	 * border on white. They all end in the full constructor.
	 */
	PdfFormFieldBase(int type, int fFlags) {
		this(type, null, null, null, null, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormFieldBase(int type, String name, int fFlags) {
		this(type, null, name, null, null, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormFieldBase(int type, String name, int fFlags, Color bdrColor, Color bgColor) {
		this(type, null, name, null, null, fFlags, bdrColor, bgColor);
	}

	PdfFormFieldBase(int type, String name, String altName, String mapName, int fFlags) {
		this(type, null, name, altName, mapName, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormFieldBase(int type, String name, String altName, String mapName, int fFlags, Color bdrColor,
			Color bgColor) {
		this(type, null, name, altName, mapName, fFlags, bdrColor, bgColor);
	}

	PdfFormFieldBase(int type, PdfRect rect, String name, int fFlags) {
		this(type, rect, name, null, null, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormFieldBase(int type, PdfRect rect, String name, int fFlags, Color bdrColor, Color bgColor) {
		this(type, rect, name, null, null, fFlags, bdrColor, bgColor);
	}

	PdfFormFieldBase(int type, PdfRect rect, String name, String altName, String mapName, int fFlags) {
		this(type, rect, name, altName, mapName, fFlags, Color.BLACK, Color.WHITE);
	}

	/**
	 * Every overload funnels into this one, which is the only constructor that reaches the
	 * superclass.
	 */
	PdfFormFieldBase(int type, PdfRect rect, String name, String altName, String mapName, int fFlags,
			Color bdrColor, Color bgColor) {
		super(type, rect, name, altName, mapName, fFlags, bdrColor, bgColor);
	}

	/**
	 * Returns the state of this field: 1 on, 0 off.
	 */
	public int getState() {
		return appearanceState;
	}

	/* the on state: the one read, else the value, else the name */
	PdfName onState() {
		// The name is computed once and then cached. A name taken from the file wins; otherwise a
		// non-empty value is used, then a non-empty field name, then "Yes". A field named "agree"
		// with an empty value gets the on name agree. Later changes to the value or name do not
		// change the cached name.
		if (onStateName == null)
			onStateName = new PdfName(!"".equals(getValue()) ? getValue()
					: (fieldName != null && !fieldName.equals("")) ? fieldName : "Yes");
		return onStateName;
	}

	/* Adds an appearance for the on (1) or off (0) state to the normal appearances. */
	void addNormalAppearance(PdfAppearanceStream stream, int state) {
		// A missing /N entry, or one that is not a dictionary (for example a single stream), is
		// replaced by a fresh dictionary. This way the on and off streams always end up as two
		// keys of one map.
		Object states = appearanceDict.get(AP_N);
		if (!(states instanceof PdfDict))
			appearanceDict.put(AP_N, states = new PdfDict(new java.util.HashMap()));
		((PdfDict) states).getMap().put(state == 1 ? onState() : OFF, stream);
	}

	/* Takes the on state from the appearance states under the key; false when there is none. */
	boolean matchAppearanceState(PageGeometry page, PdfName key) throws IOException, PdfException {
		// The entry may be an indirect reference, so it is resolved through the owning document's
		// reader before its keys are read.
		Object states = appearanceDict.get(key);
		if (!(states instanceof PdfObject)
				|| !((states = ownerDoc.reader.resolve((PdfObject) states)) instanceof PdfDict))
			return false;
		// The first key other than Off becomes the on name. If several such keys exist, whichever
		// the map's iterator yields first is taken. A dictionary holding only Off leaves
		// onStateName untouched and returns false.
		Iterator it = ((PdfDict) states).getMap().keySet().iterator();
		while (it.hasNext()) {
			PdfName state = (PdfName) it.next();
			if (!state.equals(OFF)) {
				onStateName = state;
				return true;
			}
		}
		return false;
	}

	/**
	 * The superclass reads the shared parts first. Then the on name comes from /AP /N and the
	 * state from the resolved /AS: any name other than Off counts as on, and a missing /AS counts
	 * as off.
	 */
	void setAppearanceFromDict(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.setAppearanceFromDict(dict, page);
		matchAppearanceState(page, AP_N);
		PdfObject as = ownerDoc.reader.resolve(dict.getValue(new PdfName("AS")));
		appearanceState = as instanceof PdfName && !as.equals(OFF) ? 1 : 0;
		// A found on name becomes the field's value. For a kid widget without its own /T, it also
		// becomes the field name, so the buttons of one group are told apart by their on names.
		if (onStateName != null) {
			value = onStateName.getString();
			if (parentField != null && dict.getValue(new PdfName("T")) == null)
				fieldName = value;
		}
	}

	/* Writes the state (/AS) and the value (/V) into the field, or into the
	 * parent that holds the value for a field read from a file. */
	protected void set(PageGeometry page, PdfStdDocument doc) throws IOException, PdfException {
		// /AS always goes into this widget's own dictionary; only /V may go to the parent.
		PdfName state = appearanceState == 1 ? onState() : OFF;
		PdfName v = new PdfName("V");
		fieldDict.getMap().put(new PdfName("AS"), state);
		// The value goes to the parent when this is a kid without a /V of its own; that is how a
		// group shares one /V.
		PdfDict valueDict = parentField != null && fieldDict.getValue(v) == null ? parentField.fieldDict : fieldDict;
		// in a new group the first button writes its state into the parent's /V, a button that is on overwrites it
		if (fieldMode != 2 ? valueDict == fieldDict || appearanceState == 1 || parentField.kids.get(0) == this
				: appearanceState == 1 || onState().equals(ownerDoc.reader.resolve(valueDict.getValue(v))))
			valueDict.getMap().put(v, state);
		// The superclass write runs last, after /AS and /V are in place.
		super.set(page, doc);
	}
}
