/*
 * Vector labelled with a bookmark node's title, which toString returns, that also keeps the node
 * and a separate item list.
 */
package com.brinemex.pdfone;

import java.util.Vector;

class NamedVector extends Vector {

	private static final long serialVersionUID = 1L;
	String name;

	Vector items = null;

	BookmarkNode source;

	int order = 0;

	int level = 0;

	NamedVector(BookmarkNode n, Vector items) {
		super();
		source = n;
		name = n.title;
		this.items = items;
	}

	public String toString() {
		return name;
	}

}
