/*
 * Base for tree nodes, each holding its dictionary, a parent link set by addChild and a child list
 * created on the first addChild, so childList is null for a node without children; subclasses
 * write themselves into a PdfStdDocument.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A node of one of the document's trees (the page tree, the outline tree):
 * its dictionary, its parent and its children.
 */
abstract class PdfTreeNode implements Cloneable {
	static final PdfName TYPE = new PdfName("Type");
	static final PdfName PARENT = new PdfName("Parent");

	PdfDict dict;
	PdfTreeNode parent;
	ArrayList childList;
	boolean deleted;
	// the document that the node was read from
	PdfStdDocument originDoc;

	PdfTreeNode() {
		dict = new PdfDict(new HashMap());
	}

	PdfTreeNode(PdfDict dict) {
		this.dict = dict;
	}

	PdfDict getDict() {
		return dict;
	}

	void addChild(PdfTreeNode child) {
		if (childList == null) {
			childList = new ArrayList();
		}
		childList.add(child);
		child.parent = this;
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow: the copy shares dict, parent and childList with this node.
		return super.clone();
	}

	protected abstract void write(PdfStdDocument doc) throws IOException, PdfException;
}
