/*
 * Represents a named PDF action whose int code selects a viewer command, with codes 5 to 12
 * standing for NextPage, PrevPage, FirstPage, LastPage, Open, Print, Find and AcroSrch:Query.
 * prepareActionDict turns the code into a dictionary of PdfName entries held in actionDict, while
 * applyActionPropertiesFrom reads a parsed action dictionary back into the same code. The public
 * constructor and applyActionPropertiesFrom both set actionType to 13.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class PdfNamedAction extends PdfAction {
	private int namedAction;
	
	public synchronized int getNamedAction() {
		return namedAction;
	}
	
	/**
	 * Leaves namedAction at 0, which matches no case in prepareActionDict's switch.
	 */
	protected PdfNamedAction() {
	}

	public PdfNamedAction(int namedAction) {
		this.namedAction = namedAction;
		actionType = 13;
	}
	
	public void prepareActionDict() throws PdfException {
		HashMap actionMap = new HashMap();
		actionMap.put(new PdfName(""), new PdfName("Named"));
		switch (namedAction) {
			case 5 : {
				actionMap.put(new PdfName(""), new PdfName("NextPage"));
				break;
			}
			case 6 : {
				actionMap.put(new PdfName(""), new PdfName("PrevPage"));
				break;
			}
			case 7 : {
				actionMap.put(new PdfName(""), new PdfName("FirstPage"));
				break;
			}
			case 8 : {
				actionMap.put(new PdfName(""), new PdfName("LastPage"));
				break;
			}
			case 9 : {
				actionMap.put(new PdfName(""), new PdfName("Open"));
				break;
			}
			case 10 : {
				actionMap.put(new PdfName(""), new PdfName("Print"));
				break;
			}
			case 11 : {
				actionMap.put(new PdfName(""), new PdfName("Find"));
				break;
			}
			case 12 : {
				actionMap.put(new PdfName(""), new PdfName("AcroSrch:Query"));
				break;
			}
			// Codes outside 5 to 12 add no command name, so the dictionary holds only the entry
			// put before the switch.
			default :
		} // switch
		
		this.actionDict  = new PdfDict(actionMap);
	}

	protected void applyActionPropertiesFrom(PdfStdDocument pdf,
			PdfDict actionDict) throws IOException, PdfException {
		PdfObject actionName = (PdfObject) actionDict.map.get(new PdfName(""));
		PdfName pdfName = null;
		if (actionName != null && !(actionName instanceof PdfNull)) { // its not null			
			// if actionName is indirect ...
			HashSet visited = new HashSet();
			visited.add(actionName);
			// Follows indirect objects until a PdfName appears, stopping on null, on an object
			// that resolves to itself, or on one already in visited, so a reference cycle cannot
			// loop forever.
			while (!(actionName instanceof PdfName)) {
				// resolve the reference
				PdfObject resolved = pdf.reader.resolve(actionName);
				if (resolved == null || resolved == actionName
						|| !visited.add(resolved)) {
					break;
				}
				actionName = resolved;
			}
			if (actionName instanceof PdfName) {
				pdfName = (PdfName)actionName;
			}
		}
		
		// lookup actionName string
		int actionType = PdfKeyCodes.lookup(pdfName != null ? pdfName.getString() : "");
		int namedAction = 0;
		// Lookup codes 24 to 31 map onto the 5 to 12 codes; for example 26 gives 5 (NextPage). Any
		// other code, including a missing name, leaves namedAction at 0.
		switch(actionType) {
			case 24 : {
				namedAction = 7; // FirstPage
				break;
			}
			case 25 : {
				namedAction = 8; // LastPage
				break;
			}
			case 26 : {
				namedAction = 5; // NextPage
				break;
			}
			case 27 : {
				namedAction = 6; // PrevPage
				break;
			}
			case 28 : {
				namedAction = 9; // Open
				break;
			}
			case 29 : {
				namedAction = 10; // Print
				break;
			}
			case 30 : {
				namedAction = 11; // Find
				break;
			}
			case 31 : {
				namedAction = 12; // AcroSrch:Query
				break;
			}
		}
		
		// set the namedAction and actionType
		this.namedAction = namedAction;
		this.actionType = 13;
	}

	public synchronized void setNamedAction(int namedAction) {
		this.namedAction = namedAction;
	}
}
