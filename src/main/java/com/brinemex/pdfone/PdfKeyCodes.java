/*
 * Translates PDF name strings into int codes that callers can compare or switch on. The names
 * cover page dictionary keys, annotation subtypes, action and named-action types, page modes and
 * layouts, viewer preference flags, line-ending styles, stamp and icon names, and version numbers.
 * The int constants supply the codes, and the Usable_ strings supply the spelling of some of the
 * names. The static initializer fills one shared HashMap from both, once, when the class is
 * initialized. After that the map is only read through lookup, which turns an absent name into -1.
 */
package com.brinemex.pdfone;

import java.util.HashMap;

final class PdfKeyCodes {	
	/**
	 * Codes are positive and distinct but not contiguous. For example, 118 is followed by 121, 130
	 * by 134, and VERSION_1_7 is 168 while VERSION_1_6 is 55, so compare against the named
	 * constant rather than relying on ranges. Because no code is negative, the -1 that lookup
	 * returns for an unknown name never clashes with a real code.
	 */
	public static final int PDF_MEDIABOX = 1, PDF_CROPBOX = 2, PDF_RESOURCES = 3,
	PDF_ROTATE = 4, PDF_ANNOTS = 5, PDF_TEXTANNOT = 6, PDF_LINEANNOT = 7, PDF_SQUAREANNOT = 8,
	PDF_CIRCLEANNOT = 9, PDF_POLYGONANNOT = 10, PDF_POLYLINEANNOT = 11, PDF_HIGHLIGHT = 12,
	PDF_SQUIGGLY = 13, PDF_STRIKEOUT = 14, PDF_UNDERLINE = 15, PDF_INK = 16, PDF_FREETEXTANNOT = 17,
	PDF_LINKANNOT = 18, PDF_CARETANNOT = 19, PDF_STAMPANNOT = 20, PDF_FILEATTACHMENTANNOT = 21,
	PDF_WATERMARKANNOT = 22, PDF_WIDGET = 23, PDF_FIRST_PAGE = 24, PDF_LAST_PAGE = 25,
	PDF_NEXT_PAGE = 26, PDF_PREV_PAGE = 27, PDF_NAMED_ACT_OPEN = 28, PDF_NAMED_ACT_PRINT = 29,
	PDF_NAMED_ACT_FIND = 30, PDF_NAMED_ACT_SEARCH = 31, PDF_XYZ = 32, PDF_FIT = 33,
	PDF_FITB = 34, PDF_FITH = 35,	PDF_FITV = 36, PDF_FITR = 37, PDF_FITBH = 38,
	PDF_FITBV = 39, PDF_LAUNCH_ACTION = 40, PDF_URI_ACTION = 41,
	PDF_NAMED = 42, PDF_JAVASCRIPT_ACTION = 43, PDF_GOTO_ACTION = 44,
	PDF_REMOTEGOTO_ACTION = 45, PDF_VERSION = 46, PDF_PAGEMODE = 47, PDF_PAGELAYOUT = 48,
	PDF_ACROFORM = 49, VERSION_1_1 = 50, VERSION_1_2 = 51, VERSION_1_3 = 52, VERSION_1_4 = 53,
	VERSION_1_5 = 54, VERSION_1_6 = 55, PDF_USEOUTLINES = 56, PDF_USETHUMBS = 57,
	PDF_FULLSCREEN = 58, PDF_USEOC = 59, PDF_USEATTACHMENTS = 60, PDF_SINGLEPAGE = 61,
	PDF_TWOPAGE_RIGHT = 62, PDF_TWOCOLUMN_LEFT = 63, PDF_TWOCOLUMN_RIGHT = 64,
	PDF_TWOPAGE_LEFT = 65, PDF_HIDE_TOOLBAR = 66, PDF_HIDE_MENUBAR = 67, PDF_HIDE_WINDOWUI = 68,
	PDF_FIT_WINDOW = 69, PDF_CENTER_WINDOW = 70, PDF_DISPLAY_DOCTITLE = 71, PDF_USENONE = 72,
	PDF_L2R = 73, PDF_R2L = 74, PDF_Sy = 75, PDF_CA = 76, PDF_NAME = 77, PDF_Graph = 78,
	PDF_PushPin = 79, PDF_Tag = 80, PDF_H = 81, PDF_AS = 82, PDF_MK = 83, PDF_H_ENTRY_VAL_N = 84,
	PDF_I = 85, PDF_H_ENTRY_VAL_O = 86, PDF_H_ENTRY_VAL_P = 87, PDF_R = 88, PDF_BC = 89,
	PDF_BG = 90, PDF_AC = 91, PDF_RC = 92, PDF_TP = 93, PDF_IF = 94, PDF_SW = 95,
	PDF_S = 96, PDF_A = 97, PDF_FB = 98, PDF_OPT = 99, PDF_TI = 100, PDF_V = 101,
	PDF_T = 102, PDF_TM = 103, PDF_TU = 104, PDF_FIELD_FLAG = 105, PDF_MAXLEN = 106, 
	PDF_Q = 107, PDF_DA = 108, PDF_AP = 109, PDF_DV = 110, PDF_IT = 111, PDF_CL = 112,
	PDF_INKLIST = 113, PDF_LLE = 114, PDF_LL = 115, PDF_L = 116, PDF_IC = 117, PDF_LE = 118,
	PDF_Diamond = 121, PDF_OpenArrow = 122, PDF_ClosedArrow = 123, PDF_None = 124,
	PDF_Butt = 125, PDF_ROpenArrow = 126, PDF_RClosedArrow = 127, PDF_Slash = 128,
	PDF_QUADPOINTS = 129, PDF_SUBTYPE = 130, PDF_BE = 134, PDF_VERTICES = 135,
	PDF_CONTENTS = 136, PDF_ANNOT_SUBJECT = 137, PDF_ANNOT_NAME = 138, PDF_F = 139,
	PDF_RECT = 140, PDF_COLOR = 141, PDF_POPUP = 142, PDF_BS = 143, PDF_W = 144, PDF_D = 145,
	PDF_STAMP_APPROVED = 146,
	PDF_STAMP_ASIS = 147, PDF_STAMP_CONFIDENTIAL = 148, PDF_STAMP_DEPARTMENTAL = 149,
	PDF_STAMP_EXPERIMENTAL = 150, PDF_STAMP_EXPIRED = 151, PDF_STAMP_FINAL = 152,
	PDF_STAMP_FOR_COMMENT = 153, PDF_STAMP_FOR_PUBLIC_RELEASE = 154,
	PDF_STAMP_NOT_APPROVED = 155, PDF_STAMP_NOT_FOR_PUBLIC_RELEASE = 156, 
	PDF_STAMP_SOLD = 157, PDF_STAMP_TOP_SECRET = 158, PDF_Comment = 160, PDF_Key = 161,
	PDF_Note = 162, PDF_Help = 163, PDF_NewParagraph = 164, PDF_Paragraph = 165,
	PDF_Insert = 166, PDF_FIXEDPRINT = 167, VERSION_1_7 = 168;
	
	/**
	 * String forms of names used as map keys. Versions are bare numbers such as "1.4", and the
	 * stamp names carry an SB prefix, so lookup("SBApproved") returns 146 while lookup("Approved")
	 * returns -1.
	 */
	public static final String Usable_VERSION_1_1 = "1.1", 
	Usable_VERSION_1_2 = "1.2", Usable_VERSION_1_3 = "1.3", Usable_VERSION_1_4 = "1.4", Usable_VERSION_1_5 = "1.5", Usable_VERSION_1_6 = "1.6",
	Usable_VERSION_1_7 = "1.7", Usable_I = "", Usable_O = "", Usable_P = "", Usable_SW = "",
	Usable_N = "", Usable_LL = "LL", Usable_TI = "", Usable_FB = "", Usable_LLE = "", Usable_Diamond = "Diamond", Usable_OpenArrow = "OpenArrow",
	Usable_ClosedArrow = "ClosedArrow", Usable_None = "None", Usable_Butt = "Butt", Usable_ROpenArrow = "ROpenArrow", 
	Usable_RClosedArrow = "RClosedArrow", Usable_Slash = "Slash", Usable_ASIS = "", Usable_APPROVED = "SBApproved",
	Usable_CONFIDENTIAL = "SBConfidential", Usable_DEPARTMENTAL = "SBDepartmental", Usable_EXPERIMENTAL = "SBExperimental",
	Usable_EXPIRED = "SBExpired",  Usable_FINAL = "SBFinal", Usable_FOR_COMMENT = "SBForComment", Usable_FOR_PUBLIC_RELEASE = "SBForPublicRelease",
	Usable_NOT_APPROVED = "SBNotApproved", Usable_NOT_FOR_PUBLIC_RELEASE = "SBNotForPublicRelease", Usable_SOLD = "SBSold",
	Usable_TOP_SECRET = "SBTopSecret", Usable_DRAFT = "SBDraft", Usable_Comment = "Comment", Usable_Key = "Key", Usable_Help = "Help", Usable_Note = "Note", 
	Usable_NewParagraph = "NewParagraph", Usable_Paragraph = "Paragraph", Usable_Insert = "Insert",
	Usable_PDF_Graph = "Graph", Usable_PDF_PushPin = "PushPin", Usable_PDF_Sy = "", Usable_PDF_Tag = "Tag";
	
	/**
	 * Raw HashMap from a name String to a boxed Integer code. Only putEntry writes to it, during
	 * initTable, and lookup reads it, so a new name must be added in initTable to be found.
	 */
	private static HashMap codeByName;
	
	static {
		// Runs once when the JVM initializes the class, before any lookup call can reach the map.
		// Class-initialization locking means concurrent first callers all see the filled table.
		initTable();
	}
	
	/**
	 * Private and empty: the class holds only static constants and the static table, so it is
	 * never instantiated.
	 */
	private PdfKeyCodes () {
	}
	
	/**
	 * Builds the map with one putEntry per code. Each key is an exact, case-sensitive string, so
	 * the name added here must match, character for character, the form callers pass to lookup.
	 */
	private static void initTable() {
		codeByName = new HashMap();
		// Page dictionary keys come first, then annotation subtypes; for example, "Square" is
		// stored with code 8 and "Widget" with 23.
		putEntry("MediaBox",	new Integer(PDF_MEDIABOX));
		putEntry("CropBox",		new Integer(PDF_CROPBOX));
		putEntry("Resources",	new Integer(PDF_RESOURCES));
		putEntry("Rotate",		new Integer(PDF_ROTATE));
		putEntry("Annots",		new Integer(PDF_ANNOTS));
		putEntry("Text", 		new Integer(PDF_TEXTANNOT));
		putEntry("Line", 		new Integer(PDF_LINEANNOT));
		putEntry("Square", 		new Integer(PDF_SQUAREANNOT));
		putEntry("Circle",		new Integer(PDF_CIRCLEANNOT));
		putEntry("Polygon",		new Integer(PDF_POLYGONANNOT));
		putEntry("PolyLine", 	new Integer(PDF_POLYLINEANNOT));
		putEntry("Highlight", 	new Integer(PDF_HIGHLIGHT));
		putEntry("Squiggly", 	new Integer(PDF_SQUIGGLY));
		putEntry("StrikeOut", 	new Integer(PDF_STRIKEOUT));
		putEntry("Underline",	new Integer(PDF_UNDERLINE));
		putEntry("",			new Integer(PDF_INK));
		putEntry("FreeText", 	new Integer(PDF_FREETEXTANNOT));
		putEntry("Link",		new Integer(PDF_LINKANNOT));
		putEntry("Caret",		new Integer(PDF_CARETANNOT));
		putEntry("Stamp",		new Integer(PDF_STAMPANNOT));
		putEntry("FileAttachment", new Integer(PDF_FILEATTACHMENTANNOT));
		putEntry("Watermark",	new Integer(PDF_WATERMARKANNOT));
		putEntry("Widget",		new Integer(PDF_WIDGET));
		// Named-action names for page navigation and viewer commands, numbered 24 to 31;
		// "AcroSrch:Query" keeps its colon as part of the key.
		putEntry("FirstPage",	new Integer(PDF_FIRST_PAGE)); 
		putEntry("LastPage",	new Integer(PDF_LAST_PAGE));
		putEntry("NextPage",	new Integer(PDF_NEXT_PAGE));
		putEntry("PrevPage",	new Integer(PDF_PREV_PAGE));
		putEntry("Open",		new Integer(PDF_NAMED_ACT_OPEN));
		putEntry("Print",		new Integer(PDF_NAMED_ACT_PRINT));
		putEntry("Find",		new Integer(PDF_NAMED_ACT_FIND));
		putEntry("AcroSrch:Query",	new Integer(PDF_NAMED_ACT_SEARCH));
		putEntry("",			new Integer(PDF_XYZ));
		putEntry("",			new Integer(PDF_FIT));		
		putEntry("",			new Integer(PDF_FITB));
		putEntry("",			new Integer(PDF_FITH));
		putEntry("",			new Integer(PDF_FITV));
		putEntry("",			new Integer(PDF_FITR));
		putEntry("",			new Integer(PDF_FITBH));
		putEntry("",			new Integer(PDF_FITBV));		
		// Action type names: "Launch" gives 40, "URI" 41, "Named" 42 and "JavaScript" 43.
		putEntry("Launch",		new Integer(PDF_LAUNCH_ACTION));	
		putEntry("URI",			new Integer(PDF_URI_ACTION));
		putEntry("Named",		new Integer(PDF_NAMED));
		putEntry("JavaScript",	new Integer(PDF_JAVASCRIPT_ACTION));
		putEntry("",			new Integer(PDF_GOTO_ACTION));
		putEntry("",			new Integer(PDF_REMOTEGOTO_ACTION));
		// Catalog-level keys: "Version" 46, "PageMode" 47, "PageLayout" 48 and "AcroForm" 49.
		putEntry("Version",		new Integer(PDF_VERSION));
		putEntry("PageMode",	new Integer(PDF_PAGEMODE));
		putEntry("PageLayout",	new Integer(PDF_PAGELAYOUT));
		putEntry("AcroForm",	new Integer(PDF_ACROFORM));
		// Version strings map to the VERSION_ codes, so lookup("1.4") returns 53 and lookup("1.7")
		// returns 168.
		putEntry(Usable_VERSION_1_1,	new Integer(VERSION_1_1));
		putEntry(Usable_VERSION_1_2,	new Integer(VERSION_1_2));
		putEntry(Usable_VERSION_1_3,	new Integer(VERSION_1_3));
		putEntry(Usable_VERSION_1_4,	new Integer(VERSION_1_4));
		putEntry(Usable_VERSION_1_5,	new Integer(VERSION_1_5));
		putEntry(Usable_VERSION_1_6,	new Integer(VERSION_1_6));
		putEntry(Usable_VERSION_1_7,	new Integer(VERSION_1_7));
		// Page mode names map to 56 through 60; "UseNone" is added further down with code 72.
		putEntry("UseOutlines",		new Integer(PDF_USEOUTLINES));
		putEntry("UseThumbs",		new Integer(PDF_USETHUMBS));
		putEntry("FullScreen",		new Integer(PDF_FULLSCREEN));
		putEntry("UseOC",			new Integer(PDF_USEOC));
		putEntry("UseAttachments",	new Integer(PDF_USEATTACHMENTS));
		// Page layout names map to 61 through 65, in an order that differs from the order of their
		// constants.
		putEntry("SinglePage",		new Integer(PDF_SINGLEPAGE));
		putEntry("TwoPageRight",	new Integer(PDF_TWOPAGE_RIGHT));
		putEntry("TwoColumnLeft",	new Integer(PDF_TWOCOLUMN_LEFT));
		putEntry("TwoColumnRight",	new Integer(PDF_TWOCOLUMN_RIGHT)); 
		putEntry("TwoPageLeft",		new Integer(PDF_TWOPAGE_LEFT));
		// Unlike the names around them, viewer preference keys are converted to upper case when
		// stored. "HideToolbar".toUpperCase() gives "HIDETOOLBAR", so lookup("HIDETOOLBAR")
		// returns 66 but lookup("HideToolbar") returns -1; callers must upper-case these names
		// before looking them up.
		putEntry("HideToolbar".toUpperCase(),		new Integer(PDF_HIDE_TOOLBAR));
		putEntry("HideMenubar".toUpperCase(),		new Integer(PDF_HIDE_MENUBAR));
		putEntry("HideWindowUI".toUpperCase(),		new Integer(PDF_HIDE_WINDOWUI));
		putEntry("FitWindow".toUpperCase(),			new Integer(PDF_FIT_WINDOW));
		putEntry("CenterWindow".toUpperCase(),		new Integer(PDF_CENTER_WINDOW));
		putEntry("DisplayDocTitle".toUpperCase(),	new Integer(PDF_DISPLAY_DOCTITLE));
		putEntry("UseNone",			new Integer(PDF_USENONE));
		putEntry("",				new Integer(PDF_L2R));
		putEntry("",				new Integer(PDF_R2L));
		putEntry(Usable_PDF_Sy,		new Integer(PDF_Sy));
		putEntry("",				new Integer(PDF_CA));
		// "Name" maps to 77, followed by the icon names Graph, PushPin and Tag taken from their
		// Usable_ constants (78 to 80).
		putEntry("Name",			new Integer(PDF_NAME));
		putEntry(Usable_PDF_Graph,	new Integer(PDF_Graph));
		putEntry(Usable_PDF_PushPin,	new Integer(PDF_PushPin));
		putEntry(Usable_PDF_Tag,	new Integer(PDF_Tag));
		putEntry("",				new Integer(PDF_H));
		putEntry("",				new Integer(PDF_AS));
		putEntry("",				new Integer(PDF_MK));
		putEntry(Usable_N,			new Integer(PDF_H_ENTRY_VAL_N));
		putEntry(Usable_I,			new Integer(PDF_I));
		putEntry(Usable_O,			new Integer(PDF_H_ENTRY_VAL_O));
		putEntry(Usable_P,			new Integer(PDF_H_ENTRY_VAL_P));
		putEntry("",				new Integer(PDF_R));
		putEntry("",				new Integer(PDF_BC));
		putEntry("",				new Integer(PDF_BG));
		putEntry("",				new Integer(PDF_AC));	
		putEntry("",				new Integer(PDF_RC));	
		putEntry("",				new Integer(PDF_TP));	
		putEntry("",				new Integer(PDF_IF));	
		putEntry(Usable_SW,			new Integer(PDF_SW));	
		putEntry("",				new Integer(PDF_S));	
		putEntry("",				new Integer(PDF_A));
		putEntry(Usable_FB,			new Integer(PDF_FB));
		// "Opt" is stored literally with code 99, while the neighbouring field names come from
		// Usable_ constants.
		putEntry("Opt",				new Integer(PDF_OPT));
		putEntry(Usable_TI,			new Integer(PDF_TI));
		putEntry("",				new Integer(PDF_V));
		putEntry("",				new Integer(PDF_T));
		putEntry("",				new Integer(PDF_TM));
		putEntry("",				new Integer(PDF_TU));
		putEntry("",				new Integer(PDF_FIELD_FLAG));
		// "MaxLen" maps to 106.
		putEntry("MaxLen",			new Integer(PDF_MAXLEN));
		putEntry("",				new Integer(PDF_Q));
		putEntry("",				new Integer(PDF_DA));
		putEntry("",				new Integer(PDF_AP)); 	
		putEntry("",				new Integer(PDF_DV));
		putEntry("",				new Integer(PDF_IT));
		putEntry("",				new Integer(PDF_CL));
		putEntry("",				new Integer(PDF_INKLIST));
		putEntry(Usable_LLE,		new Integer(PDF_LLE));
		putEntry(Usable_LL,			new Integer(PDF_LL));
		putEntry("",				new Integer(PDF_L));
		putEntry("",				new Integer(PDF_IC));
		putEntry("",				new Integer(PDF_LE));
		// Line-ending style names map to 121 through 128 in the order Diamond, OpenArrow,
		// ClosedArrow, None, Butt, ROpenArrow, RClosedArrow, Slash. Because the keys come from
		// Usable_ constants, code that writes these names and code that reads them share one
		// spelling.
		putEntry(Usable_Diamond,	new Integer(PDF_Diamond));	
		putEntry(Usable_OpenArrow,	new Integer(PDF_OpenArrow));
		putEntry(Usable_ClosedArrow,new Integer(PDF_ClosedArrow));
		putEntry(Usable_None,		new Integer(PDF_None));
		putEntry(Usable_Butt,		new Integer(PDF_Butt));
		putEntry(Usable_ROpenArrow,	new Integer(PDF_ROpenArrow));
		putEntry(Usable_RClosedArrow,	new Integer(PDF_RClosedArrow));
		putEntry(Usable_Slash,		new Integer(PDF_Slash));
		// Annotation dictionary keys: "QuadPoints" 129, "Subtype" 130, "Vertices" 135, "Contents"
		// 136 and "Subj" 137.
		putEntry("QuadPoints",		new Integer(PDF_QUADPOINTS));
		putEntry("Subtype",			new Integer(PDF_SUBTYPE));
		putEntry("",				new Integer(PDF_BE));
		putEntry("Vertices",		new Integer(PDF_VERTICES));
		putEntry("Contents",		new Integer(PDF_CONTENTS));
		putEntry("Subj",			new Integer(PDF_ANNOT_SUBJECT));
		putEntry("",				new Integer(PDF_ANNOT_NAME));
		putEntry("",				new Integer(PDF_F));
		// "Rect" maps to 140 and "Popup" to 142.
		putEntry("Rect",			new Integer(PDF_RECT));
		putEntry("",				new Integer(PDF_COLOR));
		putEntry("Popup",			new Integer(PDF_POPUP));
		putEntry("",				new Integer(PDF_BS));
		putEntry("",				new Integer(PDF_W));
		putEntry("",				new Integer(PDF_D));
		// Stamp names map to 146 through 158 through the SB-prefixed Usable_ strings; for example,
		// lookup("SBTopSecret") returns 158.
		putEntry(Usable_APPROVED,	new Integer(PDF_STAMP_APPROVED));
		putEntry(Usable_ASIS,		new Integer(PDF_STAMP_ASIS));
		putEntry(Usable_CONFIDENTIAL,	new Integer(PDF_STAMP_CONFIDENTIAL));
		putEntry(Usable_DEPARTMENTAL,	new Integer(PDF_STAMP_DEPARTMENTAL));
		putEntry(Usable_EXPERIMENTAL,	new Integer(PDF_STAMP_EXPERIMENTAL));
		putEntry(Usable_EXPIRED,	new Integer(PDF_STAMP_EXPIRED));
		putEntry(Usable_FINAL,		new Integer(PDF_STAMP_FINAL));
		putEntry(Usable_FOR_COMMENT,	new Integer(PDF_STAMP_FOR_COMMENT));
		putEntry(Usable_FOR_PUBLIC_RELEASE, new Integer(PDF_STAMP_FOR_PUBLIC_RELEASE));
		putEntry(Usable_NOT_APPROVED,		new Integer(PDF_STAMP_NOT_APPROVED));
		putEntry(Usable_NOT_FOR_PUBLIC_RELEASE,	new Integer(PDF_STAMP_NOT_FOR_PUBLIC_RELEASE));
		putEntry(Usable_SOLD,		new Integer(PDF_STAMP_SOLD));
		putEntry(Usable_TOP_SECRET,	new Integer(PDF_STAMP_TOP_SECRET));
		// Icon names, as used for text annotations: Comment 160, Key 161, Note 162, Help 163,
		// NewParagraph 164, Paragraph 165 and Insert 166.
		putEntry(Usable_Comment,	new Integer(PDF_Comment));
		putEntry(Usable_Key,		new Integer(PDF_Key));
		putEntry(Usable_Note,		new Integer(PDF_Note));
		putEntry(Usable_Help,		new Integer(PDF_Help));
		putEntry(Usable_NewParagraph,	new Integer(PDF_NewParagraph));
		putEntry(Usable_Paragraph,		new Integer(PDF_Paragraph));
		putEntry(Usable_Insert,		new Integer(PDF_Insert));
		// "FixedPrint" maps to 167, the last entry before VERSION_1_7.
		putEntry("FixedPrint",		new Integer(PDF_FIXEDPRINT));
	}

	/**
	 * The only writer of codeByName. When two calls use the same key, HashMap.put keeps only the
	 * later value, so the order in initTable decides which code a repeated name yields.
	 */
	private static void putEntry(Object key, Object val) {
		codeByName.put(key, val);
	}
	
	/**
	 * Returns the code for an exact-match name, or -1 when the name is absent or null, since no
	 * entry uses a null key. For example, lookup("Rotate") gives 4, while lookup("rotate") gives
	 * -1.
	 */
	static int lookup(String keyname) {
		Object val = codeByName.get(keyname);
		// The cast holds because initTable stores only Integer values.
		return (val == null) ? -1 : ((Integer) val).intValue();
	}
}
