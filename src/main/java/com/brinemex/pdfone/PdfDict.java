/*
 * Wraps a HashMap of PdfName keys and object values, exposed through three fields that always
 * point at the same map. clone copies the map one level deep. write serializes the entries between
 * "<<" and ">>" and returns the number of bytes written, which writers add to their running
 * offset.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The PDF dictionary object: a map of names to objects.
 */
public class PdfDict extends PdfObject {

	/**
	 * Version of this class's serialized form; the originDoc field is transient and is not
	 * serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The entries of the dictionary. The callers read the one map under three names, so the three fields always
	 * hold the same map.
	 */
	HashMap entries, dictMap, map;

	/** The document the dictionary was read from, where that is kept (form fields). */
	transient PdfStdDocument originDoc;

	/**
	 * A HashMap argument is used directly, so later changes to it show in the dictionary; other
	 * maps are copied.
	 */
	public PdfDict(Map m) {
		setMap(m instanceof HashMap ? (HashMap) m : new HashMap(m));
		// Type code 3 marks the object as a dictionary.
		objectType = 3;
	}

	/**
	 * Every assignment of the map goes through here, so the three fields never differ.
	 */
	private void setMap(HashMap m) {
		entries = dictMap = map = m;
	}

	public HashMap getMap() {
		return entries;
	}

	/**
	 * Returns the stored object without resolving it; an indirect reference comes back as a
	 * reference.
	 */
	public PdfObject getValue(PdfObject key) {
		return (PdfObject) entries.get(key);
	}

	public void setValue(PdfName key, PdfObject value) {
		entries.put(key, value);
	}

	/**
	 * Returns the font stored under the key in a font resource dictionary, or null.
	 */
	public Object getValueAsFont(PdfName key) {
		// A plain lookup that returns whatever object is stored, without checking its type.
		return entries.get(key);
	}

	/**
	 * Returns the image stored under the key in an image resource dictionary, or null.
	 */
	public Object getValueAsImage(PdfInteger key) {
		return entries.get(key);
	}

	public Object clone() {
		// Keys are shared with the original, and PdfObject values are cloned through their own
		// clone. Other values are shared.
		PdfDict copy = (PdfDict) super.clone();
		HashMap m = new HashMap();
		Iterator it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			Object v = e.getValue();
			m.put(e.getKey(), v instanceof PdfObject ? ((PdfObject) v).clone() : v);
		}
		// setMap keeps the three fields of the copy pointing at the new map, not at the
		// original's.
		copy.setMap(m);
		return copy;
	}

	protected int write(PdfWriter writer) throws IOException {
		DataOutputStream dos = writer.getDataOutputStream();
		dos.writeBytes("<<");
		// Starts at 2 for "<<".
		int bytes = 2;
		Iterator it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			// Values that are not PdfObject objects are left out of the output, together with
			// their keys.
			if (!(e.getValue() instanceof PdfObject))
				continue;
			bytes += ((PdfObject) e.getKey()).write(writer);
			bytes += ((PdfObject) e.getValue()).write(writer);
		}
		dos.writeBytes(">>");
		// Adds 2 for ">>". Example: one entry whose key writes 5 bytes and value 3 returns 12.
		return bytes + 2;
	}
}
