/*
 * Keeps the page tree under one root, plus a flat list of pages in order, which page numbers
 * index. The list is rebuilt by a depth-first walk that enters every intermediate node and keeps
 * only leaves not marked deleted; insertions update the tree and the list together. Saving calls
 * set, then write, then reset. set numbers the nodes and prepares each page, write emits them in
 * tree order, and reset puts back the numbers the nodes had, so the tree can be written again.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The page tree of a document: the /Pages nodes (read from a file or made
 * for a new document) and the pages that are not deleted, in page order.
 */
class PageTree {
	PdfStdDocument doc;
	PageTreeNode root;
	// number of the page that is being prepared for writing
	int pageCnt;
	/**
	 * Page 1 is at index 0.
	 */
	private ArrayList pages;

	PageTree(PdfStdDocument doc) {
		this.doc = doc;
		root = new PageTreeNode();
		pages = new ArrayList();
	}

	PageTreeNode getRootNode() {
		return root;
	}

	int getPageCount() {
		return pages.size();
	}

	int getCount() {
		return getPageCount();
	}

	/**
	 * Returns the page of the given number (the first is 1), read from its
	 * file if it was not read yet, or null if there is no such page.
	 */
	PdfPage getPage(int pageNo) throws IOException, PdfException {
		PdfPage page = getPageWithoutPageRead(pageNo);
		// Only a page with pageIndex 2 that is not yet read is read here, once; the handler runs
		// after isPageRead is set.
		if (page != null && page.pageIndex == 2 && !page.isPageRead) {
			page.read(doc);
			page.isPageRead = true;
			if (doc.onPageReadHandler != null) {
				doc.invokePageReadHandler(page);
			}
		}
		return page;
	}

	PdfPage getPageWithoutPageRead(int pageNo) {
		// Numbers out of range, 0 included, give null rather than an exception.
		if (pageNo < 1 || pageNo > pages.size()) {
			return null;
		}
		return (PdfPage) pages.get(pageNo - 1);
	}

	/**
	 * Adds the page after the last page.
	 */
	void insert(PdfPage page) {
		root.addChild(page);
		pages.add(page);
	}

	/**
	 * Inserts the page so that it gets the given page number; the page that
	 * had that number and those after it move one place on.
	 */
	void insert(int pageNo, PdfPage page) {
		// A number past the end appends; one below 1 makes pages.get throw
		// IndexOutOfBoundsException.
		if (pageNo > pages.size()) {
			insert(page);
			return;
		}
		PdfPage next = (PdfPage) pages.get(pageNo - 1);
		PdfTreeNode node = next.parent;
		// The page goes into the parent of the page that now has that number, just before it, so
		// tree order and list order agree. With three pages, insert(2, p) puts p at list index 1,
		// and the old page 2 becomes page 3.
		node.childList.add(node.childList.indexOf(next), page);
		page.parent = node;
		pages.add(pageNo - 1, page);
	}

	/**
	 * Builds the list of pages from the tree, after the tree was read.
	 */
	void resolveKids() {
		refreshCount();
	}

	/**
	 * Builds the list of pages again, leaving out the deleted pages.
	 */
	void refreshCount() {
		// A new list replaces the old one instead of clearing it.
		pages = new ArrayList();
		collect(root, pages);
	}

	private static void collect(PdfTreeNode node, ArrayList list) {
		if (node.childList == null) {
			return;
		}
		for (int i = 0; i < node.childList.size(); i++) {
			PdfTreeNode child = (PdfTreeNode) node.childList.get(i);
			// Intermediate nodes are walked whether or not they are marked deleted; only leaves
			// are checked.
			if (child instanceof PageTreeNode) {
				collect(child, list);
			} else if (!child.deleted) {
				list.add(child);
			}
		}
	}

	/**
	 * Returns the number of pages, not deleted, below the node.
	 */
	static int count(PageTreeNode node) {
		ArrayList list = new ArrayList();
		collect(node, list);
		return list.size();
	}

	/**
	 * Gives the nodes and pages their object numbers and prepares each page
	 * for writing. A node read from a file keeps the number that the objects
	 * referring to it are given.
	 */
	void set() throws IOException, PdfException {
		number(root);
		for (int i = 0; i < pages.size(); i++) {
			pageCnt = i + 1;
			((PdfPage) pages.get(i)).set(doc);
		}
	}

	private void number(PdfTreeNode node) throws IOException, PdfException {
		PdfDict dict = node.dict;
		if (dict.originalObjNo == 0) {
			// A node without an original number takes its current one as original. A new node with
			// number 0 keeps original 0 and falls to the else branch.
			dict.originalObjNo = dict.objNumber;
		}
		if (dict.originalObjNo != 0) {
			// The original number is mapped within the document the node came from: originDoc when
			// set, else this document.
			dict.objNumber = doc.getNewObjNo(node.originDoc != null ? node.originDoc : doc, dict.originalObjNo);
		} else {
			// With objectRun at 12 the node gets 12, and objectRun becomes 13.
			dict.objNumber = doc.objectRun++;
		}
		if (node.childList == null) {
			return;
		}
		for (int i = 0; i < node.childList.size(); i++) {
			PdfTreeNode child = (PdfTreeNode) node.childList.get(i);
			// A deleted child, and everything below it, gets no new number.
			if (!child.deleted) {
				number(child);
			}
		}
	}

	/**
	 * Writes the node, the nodes below it and their pages.
	 */
	void write(PageTreeNode node) throws IOException, PdfException {
		node.write(doc);
		if (node.childList == null) {
			return;
		}
		for (int i = 0; i < node.childList.size(); i++) {
			PdfTreeNode child = (PdfTreeNode) node.childList.get(i);
			// Each node is written before its children; intermediate nodes recurse, and pages are
			// written directly.
			if (child instanceof PageTreeNode) {
				write((PageTreeNode) child);
			} else {
				child.write(doc);
			}
		}
	}

	/**
	 * Gives the nodes back the object numbers they had before they were
	 * written, so that the document can be written again.
	 */
	void reset(PageTreeNode node) {
		resetNumbers(node);
		pageCnt = 0;
	}

	private static void resetNumbers(PdfTreeNode node) {
		// Every node is reset, deleted or not; a node made new goes back to 0, since its original
		// number stayed 0.
		node.dict.objNumber = node.dict.originalObjNo;
		if (node.childList == null) {
			return;
		}
		for (int i = 0; i < node.childList.size(); i++) {
			resetNumbers((PdfTreeNode) node.childList.get(i));
		}
	}
}
