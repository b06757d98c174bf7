package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/** <p>This Acts as Model for the Bookmark Rendering process</p>
 * Internal use. 
 */
 // Internal use.
class BookmarkTreeBuilder {
	/**
	 * Stores the PdfDocument Object.
	 */
	PdfDocument document;
	
	protected Vector rootNode = null;
	
	int bookmarkCount = 0;
	
	/**
	 * Stores the tree-nodes of the BookmarkTree.
	 */
	ArrayList bookmarkList;
	
/**
 * supports the Recursive tree building process.	
 * @param bookmark
 * @param group
 * @throws IOException
 * @throws PdfException
 */
	protected void processBookmark(PdfBookmark bookmark, Vector group)throws IOException, PdfException{
		BookmarkNode node = null;
		PdfBookmark tempBookmark = null, processBookmark= null;
		if (bookmark == null) {
			return;
		}

		if ( ( tempBookmark = bookmark.getFirstChild()) != null ) {
			node = new BookmarkNode(bookmark);
			NamedVector tempGroup = new NamedVector(node, group);
			node.childNodes = group;
			if (group instanceof NamedVector) {
				group.add(tempGroup);
				((NamedVector)group).order++;
			} else {
				group.add(tempGroup);
				tempGroup.level = bookmarkCount;
				bookmarkCount++;
			}
			processBookmark(tempBookmark, tempGroup);
			if( bookmark != (processBookmark = bookmark.getNext()) ) {
				processBookmark(processBookmark, group);
			}
			return;
		}
		
		node = new BookmarkNode(bookmark);
		BookmarkNode newNode = node;
		newNode.childNodes = group;
		if (newNode.childNodes != rootNode) {
			group.add(((NamedVector)newNode.childNodes).order, newNode);
			((NamedVector)newNode.childNodes).order++;
		} else {
			bookmarkList.add(newNode);
			newNode.depth = bookmarkCount;
			bookmarkCount++;
		}
		if( bookmark != (processBookmark = bookmark.getNext())) {
			processBookmark(processBookmark, group);
		}
	}
	
	/**
	 * supports the process of building the Bookmark-tree.
	 *
	 */
	protected void createTree() {
		if(bookmarkList == null || bookmarkList.size() <= 0)
			return;
		int i = 0;
		
		while(i < bookmarkList.size()) {
			if ((bookmarkList.get(i) instanceof BookmarkNode)
					&& ((BookmarkNode) bookmarkList.get(i)).childNodes == rootNode) {

				BookmarkNode node = (BookmarkNode) bookmarkList.get(i);
				rootNode.add(node.depth, node);
			} else if((bookmarkList.get(i)) instanceof NamedVector) {
				NamedVector group = (NamedVector)bookmarkList.get(i);
				group.items.add(group.level, bookmarkList.get(i));
			}
			i++;
		}
	}

	//--Flag to hold existence of Bookmarks
	boolean bookmarksPresent = false;
	
	/**
	 *provides the access to the flag which indicates the existence of bookmarks.
	 * @return bookmarksPresent
	 * @throws PdfException
	 */
	protected boolean hasBookmarks()throws PdfException {
		if (document == null) {
			throw new PdfException(PdfMessages.getString(FdfParser.h("")));
		}
		return this.bookmarksPresent;
	}
	
	/**
	 * Interface+End-user function to create the Bookmark-tree.
	 * @throws PdfException
	 * @throws IOException
	 */
	protected void processBookmarksList() throws IOException, PdfException{
		if (document.getFirstBookmark() != null) {	
			rootNode = new Vector();
			PdfBookmark bookmark = document.getFirstBookmark();
			bookmarkList = new ArrayList();
			processBookmark(bookmark, rootNode);
			this.createTree();
			bookmarksPresent = true;
		} else {
			bookmarksPresent = false;
		}
	}

	/**
	 * Parameterized constructor.
	 * @param pdfDoc
	 * @throws PdfException
	 * @throws IOException
	 */
	BookmarkTreeBuilder(PdfDocument pdfDoc)throws PdfException, IOException {
		if(pdfDoc == null) {
			throw new PdfException(PdfMessages.getString(PdfPagePresentation.h("")));
		}
		this.document = pdfDoc;
		processBookmarksList();
	}
}
