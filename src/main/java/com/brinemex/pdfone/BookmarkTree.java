/*
 * Keeps the outline as bookmark nodes under one root, which every getter here returns. Saving runs
 * prepare first and then a write: prepare numbers all nodes depth first from the owner's running
 * object counter, then builds each node's dictionary. The write emits nodes either as separate
 * objects or packed into an object stream, whose positions go into the owner's maps. Merging hangs
 * another tree's nodes under this one.
 */
package com.brinemex.pdfone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The outline of a document: a root, which is written as the outline
 * dictionary, and the bookmarks below it.
 */
class BookmarkTree {
	static final PdfName FIRST = new PdfName("First");
	static final PdfName COLOR = new PdfName("C");
	static final PdfName STYLE = new PdfName("F");
	/**
	 * FLAGS and STYLE are the same PdfName, so either one gives the key F.
	 */
	static final PdfName FLAGS = STYLE;

	PdfBookmark root;
	// the document that the outline belongs to
	PdfStdDocument owner;

	BookmarkTree(PdfStdDocument doc) {
		owner = doc;
		root = new PdfBookmark();
	}

	PdfBookmark getRoot() {
		return root;
	}

	PdfBookmark getRootBookmark() {
		return root;
	}

	// the bookmark that bookmarks being read are added to when they have no parent
	PdfBookmark getCurrent() {
		return root;
	}

	PdfBookmark getOutlinesNode() {
		return root;
	}

	/**
	 * Adds the bookmarks of the document below a bookmark that the owner's
	 * merge handler is given, and that bookmark at the end of the outline.
	 */
	void mergeFrom(PdfDocument doc) throws IOException, PdfException {
		PdfBookmark target = new PdfBookmark();
		// The handler gets the new node before any bookmark is attached to it. The owner must be a
		// PdfDocument for the cast to pass.
		owner.pbmh.onBookmarkMerge((PdfDocument) owner, target);
		// The children of the other document's root, not the root itself, go under the new node.
		moveChildren(doc.bookmarkTree.root, target);
		root.addChild(target);
	}

	/**
	 * Adds the top-level bookmarks of the tree at the end of the outline.
	 */
	void mergeFrom(BookmarkTree tree) {
		// Unlike the document merge, no wrapping node is made: the other tree's top-level nodes
		// become children of this root.
		moveChildren(tree.root, root);
	}

	void appendDocument(PdfDocument doc) throws IOException, PdfException {
		mergeFrom(doc);
	}

	void appendTree(BookmarkTree tree) {
		mergeFrom(tree);
	}

	private static void moveChildren(PdfBookmark from, PdfBookmark to) {
		// The loop runs over a copy of the source's children, so it stays correct even if addChild
		// alters from.childList.
		ArrayList children = new ArrayList(from.childList);
		for (int i = 0; i < children.size(); i++) {
			to.addChild((PdfTreeNode) children.get(i));
		}
	}

	/**
	 * Gives the node and the bookmarks below it their object numbers and
	 * builds their dictionaries.
	 */
	void prepare(PdfBookmark node) throws IOException, PdfException {
		number(node);
		// All numbers are given out first and all dictionaries built afterwards, both in the same
		// preorder.
		build(node);
	}

	private void number(PdfBookmark node) {
		// Numbers are consecutive in preorder. With objectRun at 40 and a root with children A
		// (which has child A1) and B, the root gets 40, A 41, A1 42 and B 43, and objectRun ends
		// at 44.
		node.dict.setObjectNumber(owner.objectRun++);
		for (int i = 0; i < node.childList.size(); i++) {
			number((PdfBookmark) node.childList.get(i));
		}
	}

	private void build(PdfBookmark node) throws IOException, PdfException {
		node.prepare(owner);
		for (int i = 0; i < node.childList.size(); i++) {
			build((PdfBookmark) node.childList.get(i));
		}
	}

	/**
	 * Writes the outline as indirect objects.
	 */
	void writeUncompressed() throws IOException, PdfException {
		write(root);
	}

	private void write(PdfBookmark node) throws IOException, PdfException {
		node.write(owner);
		for (int i = 0; i < node.childList.size(); i++) {
			write((PdfBookmark) node.childList.get(i));
		}
	}

	/**
	 * Writes the outline into the object stream, and records where each of
	 * its objects is for the cross-reference stream.
	 */
	void writeCompressed(ObjectStream stream) throws IOException, PdfException {
		// Dictionaries go into body, and header collects object number and offset pairs. For a
		// root numbered 40 written as 30 bytes plus a newline, followed by its child 41, the
		// header is "40 0 41 31 ". The header bytes go to bodyStream before writeObjectStream
		// takes the body.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		PdfWriter writer = PdfWriter.memoryWriter(body);
		StringBuffer header = new StringBuffer();
		addToStream(root, stream, writer, body, header);
		stream.bodyStream.write(PdfString.toBytes(header.toString()));
		stream.writeObjectStream(body);
	}

	private void addToStream(PdfBookmark node, ObjectStream stream, PdfWriter writer,
			ByteArrayOutputStream body, StringBuffer header) throws IOException {
		// Flushed first so that body.size() counts everything the writer has buffered, giving the
		// correct offset.
		writer.getDataOutputStream().flush();
		int objNo = node.dict.getObjectNumber();
		header.append(objNo).append(' ').append(body.size()).append(' ');
		node.dict.write(writer);
		// The newline separates this object from the next; it counts in the next offset.
		writer.getDataOutputStream().writeBytes("\n");
		writer.getDataOutputStream().flush();
		// objStreamId records which stream holds the object, and objStreamPos its index there.
		// objectCount++ moves the stream's count on, so the next object gets the following index.
		owner.objStreamId.put(new PdfInteger(objNo), new PdfInteger(stream.stream.getObjectNumber()));
		owner.objStreamPos.put(new PdfInteger(objNo), new PdfInteger(stream.objectCount++));
		for (int i = 0; i < node.childList.size(); i++) {
			addToStream((PdfBookmark) node.childList.get(i), stream, writer, body, header);
		}
	}
}
