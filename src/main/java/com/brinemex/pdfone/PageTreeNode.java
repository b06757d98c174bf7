/*
 * Represents an intermediate page-tree node whose dictionary gets Type set to Pages on
 * construction, and writes it as an indirect object. write rebuilds Kids, Count and Parent from
 * the in-memory tree just before output, so changes to childList, to deleted flags or to parent
 * take effect at write time.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;

class PageTreeNode extends PdfTreeNode {
    private static final PdfName kidsName = new PdfName("Kids");
    private static final PdfName countName = new PdfName("Count");
    private static final PdfName pagesName = new PdfName("Pages");

    PageTreeNode(PdfDict thisDict) {
        super(thisDict);
        childList = new ArrayList<PdfTreeNode>();
        dict.getMap().put(TYPE, pagesName);
    }
    /**
     * dict must already exist from the superclass constructor, or the put below fails.
     */
    PageTreeNode() {
        childList = new ArrayList<PdfTreeNode>();
        dict.getMap().put(TYPE, pagesName);
    }
    protected void write(PdfStdDocument doc) throws IOException, PdfException {
        // remove page geometry inheritable attributes
        int j = 0;
        // Inheritable page-geometry keys are removed from this node, so they are not written at
        // this level.
        int size = PageGeometry.inheritableKeys.size();
        while (j < size) {
            dict.map.remove(PageGeometry.inheritableKeys.get(j++));
        }
        // collect references to the kids that are not deleted
        ArrayList<PdfIndirectReference> kids = new ArrayList<PdfIndirectReference>();
        // Deleted children are skipped. Each kept child is referenced by its object number with
        // generation 0, so every kept child's dict must already have its number assigned.
        int i = 0;
        while (i < childList.size()) {
            PdfTreeNode child = (PdfTreeNode) childList.get(i);
            if (! child.deleted) {
				kids.add(new PdfIndirectReference(
                        child.getDict().getObjectNumber(), 0));
			}
            i++;
        }

        dict.getMap().put(kidsName, new PdfArray(kids));
        // Count comes from PageTree.count for this node, not from the size of the kids list.
        dict.getMap().put(countName, new PdfInteger(PageTree.count(this)));
        if (parent != null) {
            int parentNum = parent.getDict().getObjectNumber();
            dict.getMap().put(PARENT, new PdfIndirectReference(parentNum, 0));
        }
        // write dict
        int dictNum = dict.getObjectNumber();
        // The offset is recorded before bytesWritten grows, so it points at the start of this
        // object; dictNum must be a valid index into doc.offset.
        doc.offset[dictNum] = doc.bytesWritten;
        doc.bytesWritten += doc.writer.writeIndirectObject(dict);
    }

}
