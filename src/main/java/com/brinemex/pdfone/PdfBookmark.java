/*
 * Represents an outline item as a tree node and turns it into an outline dictionary. prepare
 * writes /Title, /Parent, /Prev, /Next, colour, style, action chain, /First, /Last and /Count from
 * the tree's shape. It builds references from the object numbers already held by the nodes'
 * dictionaries, so those numbers must be assigned before prepare runs. write then records the
 * dictionary's byte offset and writes it. Actions may be PdfAction objects or raw dictionaries;
 * prepareActions links them into one chain through /Next, in list order.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An item of the document's outline: its title, colour, style, actions and
 * the items below it.
 */
public class PdfBookmark extends PdfTreeNode {
	/**
	 * Shared name keys, so prepare does not create new names for every bookmark.
	 */
	static final PdfName TITLE = new PdfName("Title");
	static final PdfName ACTION = new PdfName("A");
	static final PdfName DEST = new PdfName("Dest");
	static final PdfName NEXT = new PdfName("Next");
	static final PdfName PREV = new PdfName("Prev");
	static final PdfName LAST = new PdfName("Last");
	static final PdfName COUNT = new PdfName("Count");

	/**
	 * Never null after construction; prepare still writes an empty title if it is later set to
	 * null.
	 */
	String title;
	// the page that the bookmark goes to, 0 for none
	int pageNo;
	/**
	 * Null means no /C entry is written.
	 */
	Color color;
	/**
	 * Zero writes no style entry; other values are written as they stand.
	 */
	int style;
	// PdfAction objects and action dictionaries, in the order they are run
	ArrayList actionList;

	/**
	 * Every constructor passes through this one, so childList and actionList are never null.
	 */
	PdfBookmark() {
		childList = new ArrayList();
		actionList = new ArrayList();
		title = "";
	}

	PdfBookmark(String title) {
		this();
		this.title = title;
	}

	PdfBookmark(String title, int pageNo) {
		this(title);
		this.pageNo = pageNo;
	}

	/**
	 * A null PdfString gives an empty title; otherwise text starting with FE FF is decoded as
	 * UTF-16BE by toText.
	 */
	PdfBookmark(PdfString title) {
		this(title == null ? "" : toText(title.getString()));
	}

	// a text string that starts with the byte order mark is UTF-16BE
	private static String toText(String s) {
		// Characters are treated as bytes 0 to 255. Without the two-byte mark, the string is
		// returned unchanged.
		if (s.length() < 2 || s.charAt(0) != 0xFE || s.charAt(1) != 0xFF) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		// Reads pairs after the mark; a trailing odd byte is dropped. Example: FE FF 00 41 00 42
		// gives "AB".
		for (int i = 2; i + 1 < s.length(); i += 2) {
			// The high byte is shifted left by 8 and joined with the low byte masked to 8 bits.
			sb.append((char) ((s.charAt(i) << 8) | (s.charAt(i + 1) & 0xFF)));
		}
		return sb.toString();
	}

	public String getTitle() {
		return title;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Returns the style: 1 italic, 2 bold, 3 both.
	 */
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public List getChildList() {
		return childList;
	}

	/**
	 * Returns the child at the index, or null if there is none.
	 */
	public PdfBookmark getChild(int index) {
		if (index < 0 || index >= childList.size()) {
			return null;
		}
		return (PdfBookmark) childList.get(index);
	}

	public PdfBookmark getFirstChild() {
		return getChild(0);
	}

	/**
	 * Returns the bookmark after this one under the same parent, or null.
	 */
	public PdfBookmark getNext() {
		return sibling(1);
	}

	/**
	 * A step of -1 gives the previous sibling and +1 the next. The root, or a first or last child,
	 * gives null.
	 */
	private PdfBookmark sibling(int step) {
		if (parent == null) {
			return null;
		}
		// The position comes from the parent's list, so siblings follow the order of childList.
		int i = parent.childList.indexOf(this) + step;
		if (i < 0 || i >= parent.childList.size()) {
			return null;
		}
		return (PdfBookmark) parent.childList.get(i);
	}

	void addToActionList(PdfAction action) {
		actionList.add(action);
	}

	void addToActionList(PdfDict actionDict) {
		actionList.add(actionDict);
	}

	/**
	 * Returns the actions of the bookmark that are PdfAction objects.
	 */
	public List getAllActions() {
		// Raw action dictionaries are left out, so this list can be shorter than actionList.
		ArrayList list = new ArrayList();
		for (int i = 0; i < actionList.size(); i++) {
			if (actionList.get(i) instanceof PdfAction) {
				list.add(actionList.get(i));
			}
		}
		return list;
	}

	public List getAllActions(int type) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < actionList.size(); i++) {
			Object a = actionList.get(i);
			if (a instanceof PdfAction && ((PdfAction) a).getActionType() == type) {
				list.add(a);
			}
		}
		return list;
	}

	void removeAllActions(int type) {
		// Only PdfAction entries of that type are removed; raw dictionaries stay.
		actionList.removeAll(getAllActions(type));
	}

	/**
	 * Builds the outline dictionary of the bookmark, or of the outline
	 * itself for the root, from the object numbers that the tree gave.
	 */
	void prepare(PdfStdDocument doc) throws IOException, PdfException {
		// The dictionary is cleared and rebuilt, so calling prepare again drops entries from the
		// earlier call.
		Map map = dict.getMap();
		// Anything put into the map before this call is lost.
		map.clear();
		// The root has no parent and stands for the outline dictionary itself: no title, links or
		// actions.
		if (parent == null) {
			map.put(TYPE, new PdfName("Outlines"));
		} else {
			map.put(TITLE, new PdfTextString(title == null ? "" : title));
			// Parent, sibling and child links are indirect references made from the nodes' object
			// numbers, with generation 0.
			map.put(PARENT, reference(parent));
			// Sibling links follow childList; the first child gets no /Prev and the last no /Next.
			PdfBookmark prev = sibling(-1), next = sibling(1);
			if (prev != null) {
				map.put(PREV, reference(prev));
			}
			if (next != null) {
				map.put(NEXT, reference(next));
			}
			if (color != null) {
				// Only red, green and blue are taken; alpha is dropped.
				float[] rgb = color.getRGBColorComponents(null);
				ArrayList c = new ArrayList();
				for (int i = 0; i < 3; i++) {
					c.add(new PdfFloat(rgb[i]));
				}
				map.put(BookmarkTree.COLOR, new PdfArray(c));
			}
			if (style != 0) {
				map.put(BookmarkTree.STYLE, new PdfInteger(style));
			}
			// Null when no action could be built, for example when every go-to action names a
			// missing page.
			PdfDict action = prepareActions(doc);
			if (action != null) {
				map.put(ACTION, action);
			}
		}
		// A leaf writes no /First, /Last or /Count.
		if (!childList.isEmpty()) {
			map.put(BookmarkTree.FIRST, reference((PdfTreeNode) childList.get(0)));
			map.put(LAST, reference((PdfTreeNode) childList.get(childList.size() - 1)));
			// /Count is positive, which marks every item as open.
			map.put(COUNT, new PdfInteger(countItems()));
		}
	}

	/**
	 * Uses the number from the node's dictionary, so it must be set before prepare runs or the
	 * reference is wrong.
	 */
	private static PdfIndirectReference reference(PdfTreeNode node) {
		return new PdfIndirectReference(node.dict.getObjectNumber(), 0);
	}

	// all items below are open, so all of them are counted
	private int countItems() {
		// Counts all descendants. Example: two children, one of which has three children, gives 5.
		int n = childList.size();
		for (int i = 0; i < childList.size(); i++) {
			n += ((PdfBookmark) childList.get(i)).countItems();
		}
		return n;
	}

	/**
	 * Returns the first action dictionary, each one pointing to the next
	 * with /Next, or null if the bookmark has no action.
	 */
	private PdfDict prepareActions(PdfStdDocument doc) throws IOException, PdfException {
		// first is returned; last is the tail that the next dictionary is attached to with /Next.
		PdfDict first = null, last = null;
		for (int i = 0; i < actionList.size(); i++) {
			Object a = actionList.get(i);
			PdfDict actionDict;
			// Go-to actions are checked before the general PdfAction case because they need a page
			// reference.
			if (a instanceof PdfGotoAction) {
				PdfGotoAction action = (PdfGotoAction) a;
				// A go-to action to a page the tree does not have is skipped instead of failing.
				PdfPage page = doc.pageTree.getPage(action.getPageNo());
				if (page == null) {
					continue;
				}
				// The action builds its own dictionary first; destinationTo then works on a copy
				// of it.
				action.prepareActionDict();
				actionDict = destinationTo(action.actionDict, page, action);
			} else if (a instanceof PdfAction) {
				PdfAction action = (PdfAction) a;
				action.prepareActionDict();
				// The map is copied so that the /Next added below does not change the action's own
				// dictionary.
				actionDict = new PdfDict(new HashMap(action.actionDict.getMap()));
				// An action that came from another document has its references renumbered for the
				// document being written.
				if (originDoc != null) {
					doc.updateIndirectRefs(originDoc, actionDict, true);
				}
			} else if (originDoc != null) {
				// read from a file: its references are numbered anew
				actionDict = new PdfDict(new HashMap(((PdfDict) a).getMap()));
				doc.updateIndirectRefs(originDoc, actionDict, true);
			} else if (pageNo > 0) {
				PdfPage page = doc.pageTree.getPage(pageNo);
				if (page == null) {
					continue;
				}
				// With no action, the destination array is copied unchanged before the page
				// reference goes in front.
				actionDict = destinationTo((PdfDict) a, page, null);
			} else {
				// Any other raw dictionary is only copied.
				actionDict = new PdfDict(new HashMap(((PdfDict) a).getMap()));
			}
			// The first dictionary becomes the bookmark's /A, and the rest hang from it in list
			// order.
			if (first == null) {
				first = actionDict;
			} else {
				// Builds the chain by storing each dictionary directly inside the one before it.
				last.getMap().put(NEXT, actionDict);
			}
			last = actionDict;
		}
		return first;
	}

	/**
	 * Returns a copy of the action dictionary whose destination array (its
	 * array entry) starts with a reference to the page.
	 */
	private static PdfDict destinationTo(PdfDict actionDict, PdfPage page, PdfGotoAction action) {
		// The map is copied, so the dictionary that was passed in is not changed.
		HashMap map = new HashMap(actionDict.getMap());
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Only the first array value that the map's iteration meets is treated as the
			// destination; the loop breaks after it.
			if (e.getValue() instanceof PdfArray) {
				List dest = ((PdfArray) e.getValue()).getList();
				dest = action != null ? action.transformArray(dest, page) : new ArrayList(dest);
				// A reference to the page's dictionary goes in front, giving [page-ref, ...rest of
				// destination].
				dest.add(0, new PdfIndirectReference(page.getDict().getObjectNumber(), 0));
				e.setValue(new PdfArray(dest));
				break;
			}
		}
		return new PdfDict(map);
	}

	protected void write(PdfStdDocument doc) throws IOException, PdfException {
		// The dictionary must already have an object number, since it indexes the offset table.
		int objNo = dict.getObjectNumber();
		// The offset is taken before bytesWritten grows, so it points at the start of this object.
		doc.offset[objNo] = doc.bytesWritten;
		doc.bytesWritten += doc.writer.writeIndirectObject(dict);
	}
}
