/*
 * Holds one bookmark's title, actions, color and style, copied from a PdfBookmark. Depth starts at
 * zero, the child and pending vectors start null, and toString returns the title.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

class BookmarkNode {
    Vector childNodes = null;
    Vector pendingNodes = null;
    String title;
    int depth;
    int style;
    ArrayList actions;
    Color color;

    BookmarkNode(PdfBookmark pdfBookmark) {
        this.depth = 0;
        this.title = pdfBookmark.getTitle();
        this.actions = (ArrayList)pdfBookmark.getAllActions();
        this.color = pdfBookmark.getColor();
        this.style = pdfBookmark.getStyle();
    }

    public String toString() {
        return title;
    }
}
