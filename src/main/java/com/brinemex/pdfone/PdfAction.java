/*
 * Gives every action a numeric type and an action dictionary, and maps the /S name of a read
 * action dictionary to the matching subclass. The subclass then reads its own properties from that
 * dictionary. On the write side, each subclass builds actionDict in prepareActionDict before the
 * dictionary is used.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * The base of all actions: go-to, remote go-to, launch, URI, JavaScript and named actions.
 */
public abstract class PdfAction {

	/* 0 launch, 1 go-to, 2 remote go-to, 3 URI, 4 JavaScript, 13 named */
	int actionType;
	/**
	 * Filled by prepareActionDict in each subclass. PdfBookmark copies this map before it chains
	 * actions with /Next, so the chaining leaves this dictionary unchanged.
	 */
	PdfDict actionDict;

	protected PdfAction() {
	}

	/**
	 * Returns the type of this action: 0 launch, 1 go-to, 2 remote go-to,
	 * 3 URI, 4 JavaScript, 13 named.
	 */
	public int getActionType() {
		return actionType;
	}

	/* Builds the action dictionary from the properties. */
	protected abstract void prepareActionDict() throws PdfException;

	/* Reads the properties from an action dictionary of a read document. */
	protected abstract void applyActionPropertiesFrom(PdfStdDocument doc, PdfDict dict)
			throws IOException, PdfException;

	/**
	 * Creates the action that an action dictionary of a read document stands
	 * for, of the class its /S entry gives; null for other kinds.
	 */
	static PdfAction createActionObject(PdfStdDocument doc, PdfDict dict) throws IOException, PdfException {
		// /S may be an indirect reference, so it is resolved through the reader before its type is
		// tested.
		PdfObject s = doc.reader.resolve(dict.getValue(new PdfName("S")));
		// A missing /S, or one that is not a name, gives the empty string, which matches no
		// branch, so the method returns null.
		String type = s instanceof PdfName ? ((PdfName) s).getString() : "";
		PdfAction action;
		if (type.equals("GoTo"))
			action = new PdfGotoAction();
		else if (type.equals("GoToR"))
			action = new PdfRemoteGotoAction();
		else if (type.equals("Launch"))
			action = new PdfLaunchAction();
		else if (type.equals("URI"))
			action = new PdfURIAction();
		else if (type.equals("JavaScript"))
			action = new PdfJavascriptAction();
		else if (type.equals("Named"))
			action = new PdfNamedAction();
		else
			return null;
		// The object is created empty and then filled, so a subclass needs only a no-argument
		// constructor plus applyActionPropertiesFrom.
		action.applyActionPropertiesFrom(doc, dict);
		return action;
	}

	/** A hidden string, returned as it is. */
	public static String decodeString(String s) {
		return s;
	}

	/** A hidden string, returned as it is. */
	public static String decrypt(String s) {
		return s;
	}
}
