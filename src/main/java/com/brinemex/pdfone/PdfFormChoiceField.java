/*
 * Holds the items and the selection of a list box or combo box field, and turns them into the
 * /Opt, /V and /I entries. Each item is either one string or an export/display pair, and the
 * selection is a list of indexes into the items. Every change to the items therefore rebuilds the
 * selection through setValues. When a field is read, setAppearanceFromDict fills the items before
 * the value, because setValues finds indexes by matching export strings against the items already
 * present.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base of the choice fields: list boxes and combo boxes.
 */
public class PdfFormChoiceField extends PdfFormField {

	/**
	 * Bit 21 of the field flags, value 2097152; setMultiselect sets or clears it.
	 */
	static final int FLAG_MULTISELECT = 1 << 21;

	/**
	 * Taken from /TI when a field is read; set writes no /TI.
	 */
	int topIndex;
	/* the items: a String, or an ArrayList of the export and the display string */
	ArrayList displayValues = new ArrayList();
	/* the indexes of the selected items, as PdfInteger */
	ArrayList selectedIndices = new ArrayList();

	PdfFormChoiceField(int fFlags) {
		this(null, null, null, null, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormChoiceField(String name, int fFlags) {
		this(null, name, null, null, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormChoiceField(String name, int fFlags, Color bdrColor, Color bgColor) {
		this(null, name, null, null, fFlags, bdrColor, bgColor);
	}

	PdfFormChoiceField(String name, String altName, String mapName, int fFlags) {
		this(null, name, altName, mapName, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormChoiceField(String name, String altName, String mapName, int fFlags, Color bdrColor, Color bgColor) {
		this(null, name, altName, mapName, fFlags, bdrColor, bgColor);
	}

	PdfFormChoiceField(PdfRect rect, String name, int fFlags) {
		this(rect, name, null, null, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormChoiceField(PdfRect rect, String name, int fFlags, Color bdrColor, Color bgColor) {
		this(rect, name, null, null, fFlags, bdrColor, bgColor);
	}

	PdfFormChoiceField(PdfRect rect, String name, String altName, String mapName, int fFlags) {
		this(rect, name, altName, mapName, fFlags, Color.BLACK, Color.WHITE);
	}

	PdfFormChoiceField(PdfRect rect, String name, String altName, String mapName, int fFlags, Color bdrColor,
			Color bgColor) {
		// Every constructor here ends in kind 5; readField later overwrites fieldKind with 6 for a
		// combo box it reads.
		super(5, rect, name, altName, mapName, fFlags, bdrColor, bgColor);
	}

	public Object clone() {
		PdfFormChoiceField c = (PdfFormChoiceField) super.clone();
		// ArrayList.clone copies one level deep, so the clone can add or remove items without
		// touching this field's lists, but the pair lists inside are shared.
		c.displayValues = (ArrayList) displayValues.clone();
		c.selectedIndices = (ArrayList) selectedIndices.clone();
		return c;
	}

	public List getDisplayValues() {
		return displayValues;
	}

	List getSelectedIndices() {
		return selectedIndices;
	}

	/* the export string of an item */
	private static String export(Object item) {
		// For a pair the export string is the first element; setValues, getSelectedValues and
		// removeItems all match on it, never on the display string.
		return item instanceof List ? (String) ((List) item).get(0) : (String) item;
	}

	/**
	 * Adds an item to the end of the list of items.
	 */
	public synchronized void addItem(String item) {
		displayValues.add(item);
	}

	/**
	 * Sets the value and selects the item that has it.
	 */
	public synchronized void setValue(String value) {
		setValues(Arrays.asList(new String[] { value }));
	}

	/**
	 * Selects the items that have the given values; the first of them is the value.
	 */
	public synchronized void setValues(List values) {
		// Every item whose export string is in values is selected, so duplicate items are all
		// selected. The value is the first given value even when no item matches it, and an empty
		// list gives the empty string. For example, items A, [b, B], C with values [b, C] give the
		// indexes 1 and 2 and the value b.
		selectedIndices.clear();
		for (int i = 0; i < displayValues.size(); i++)
			if (values.contains(export(displayValues.get(i))))
				selectedIndices.add(new PdfInteger(i));
		super.setValue(values.isEmpty() ? "" : (String) values.get(0));
	}

	public synchronized List getSelectedValues() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < selectedIndices.size(); i++)
			list.add(export(displayValues.get(((PdfNumber) selectedIndices.get(i)).getInt())));
		return list;
	}

	public synchronized void setMultiselect(boolean set) {
		// Math.max(0, flags) turns the unset -1 into 0 before the bit is changed; for example,
		// unset flags with set true give 2097152.
		flags = set ? Math.max(0, flags) | FLAG_MULTISELECT : Math.max(0, flags) & ~FLAG_MULTISELECT;
	}

	/**
	 * Removes the items that have the given export values.
	 */
	public synchronized void removeItems(String[] items) {
		// The selected values are read before any removal because removing items shifts the
		// indexes. The loop runs backward so that a removal does not skip the item after it, and
		// the remaining values are then selected again.
		List selected = getSelectedValues();
		List remove = Arrays.asList(items);
		for (int i = displayValues.size() - 1; i >= 0; i--)
			if (remove.contains(export(displayValues.get(i))))
				displayValues.remove(i);
		selected.removeAll(remove);
		setValues(selected);
	}

	void setAppearanceFromDict(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.setAppearanceFromDict(dict, page);
		PdfReader reader = ownerDoc.reader;
		PdfObject o = inherited(dict, "Opt");
		if (o instanceof PdfArray) {
			List opts = ((PdfArray) o).getList();
			for (int i = 0; i < opts.size(); i++) {
				PdfObject item = reader.resolve((PdfObject) opts.get(i));
				if (item instanceof PdfArray) {
					ArrayList pair = new ArrayList();
					List l = ((PdfArray) item).getList();
					for (int j = 0; j < l.size(); j++)
						pair.add(((PdfString) reader.resolve((PdfObject) l.get(j))).getString());
					displayValues.add(pair);
				} else if (item instanceof PdfString)
					displayValues.add(((PdfString) item).getString());
			}
		}
		if ((o = inherited(dict, "TI")) instanceof PdfNumber)
			topIndex = ((PdfNumber) o).getInt();
		ArrayList values = new ArrayList();
		if ((o = inherited(dict, "V")) instanceof PdfArray) {
			List l = ((PdfArray) o).getList();
			for (int i = 0; i < l.size(); i++)
				values.add(((PdfString) reader.resolve((PdfObject) l.get(i))).getString());
		} else if (o instanceof PdfString)
			values.add(((PdfString) o).getString());
		// Runs only after the items are loaded. A /V that names no item gives an empty selection
		// but still becomes the value.
		setValues(values);
	}

	/* Writes the items (/Opt), the value (/V) and the selected indexes (/I). */
	protected void set(PageGeometry page, PdfStdDocument doc) throws IOException, PdfException {
		java.util.HashMap m = fieldDict.getMap();
		ArrayList opt = new ArrayList();
		for (int i = 0; i < displayValues.size(); i++) {
			Object item = displayValues.get(i);
			if (item instanceof List) {
				List pair = (List) item;
				opt.add(new PdfArray(Arrays.asList(new PdfObject[] { new PdfString((String) pair.get(0)),
						new PdfString((String) pair.get(pair.size() - 1)) })));
			} else
				opt.add(new PdfString((String) item));
		}
		m.put(new PdfName("Opt"), new PdfArray(opt));
		List selected = getSelectedValues();
		// With more than one selection, /V is an array of export strings; otherwise it is the
		// plain value, which setValues stored as the first given value.
		if (selected.size() > 1) {
			ArrayList v = new ArrayList();
			for (int i = 0; i < selected.size(); i++)
				v.add(new PdfString((String) selected.get(i)));
			m.put(new PdfName("V"), new PdfArray(v));
		} else
			m.put(new PdfName("V"), new PdfString(getValue()));
		// A copy of the index list is passed, so the array does not share the field's list. The
		// entries go into fieldDict, which for a read field is the dictionary it was read from.
		m.put(new PdfName("I"), new PdfArray((List) selectedIndices.clone()));
		super.set(page, doc);
	}
}
