/*
 * Builds an indexed color space from its array form. The constructor hands the object to
 * ColorSpaceBase, then loadLookupTable reads the lookup table, the highest index and the base
 * color space from fixed array positions.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.nio.ByteBuffer;

class IndexedColorSpace extends ColorSpaceBase {
    public IndexedColorSpace(Object csObject, PdfPageRenderer pageDisplay) throws IOException,
            PdfException {
        super(csObject, pageDisplay);
        loadLookupTable((PdfArray) csObject, pageDisplay);
    }

    void loadLookupTable(PdfArray aCSObject, PdfPageRenderer pageDisplay) throws PdfException, IOException {
        PdfObject pdfObject;
        // Element 3 is the table. An indirect reference is resolved to a stream, which is
        // decompressed only if it has a Filter entry. A string is turned into bytes and wrapped in
        // a new stream.
        if (aCSObject.getList().get(3) instanceof PdfIndirectReference) {
            stream = (PdfStream) pageDisplay.getObject((PdfIndirectReference) aCSObject.getList().get(3));
            if((pdfObject =
                    (PdfObject) stream.streamDict.entries.get(new PdfName("Filter")))!= null) {
                pageDisplay.decompByFilters(pageDisplay.getDecompFilterType(pdfObject),stream);
            }
        } else if (aCSObject.getList().get(3) instanceof PdfString) {
            byte tableData[] = null;
            PdfString pdfString = (PdfString) aCSObject.getList().get(3);
            // Strings of type 12 are converted through PdfTextString's normal-string form before
            // becoming bytes.
            if (pdfString.stringType == 12) {
                tableData = PdfString.toBytes(((PdfTextString) pdfString).getAsNoramlString());
            } else {
                tableData = PdfString.toBytes((pdfString.getString()));
            }
            ByteBuffer streamData = ByteBuffer.wrap(tableData);
            stream = new PdfStream();
            stream.setBuffer(streamData);
        }
        // Element 2 gives lastIndex. Element 1 is the base space: a name is set directly, while a
        // reference or an array is handled as a CIE-based space.
        lastIndex = ((PdfNumber) aCSObject.getList().get(2)).getInt();

        if ((pdfObject = ((PdfObject)aCSObject.getList().get(1))) instanceof PdfName) {
            setBaseColorspaceName(((PdfName)(pdfObject)).getString(), true);
        } else if(pdfObject instanceof PdfIndirectReference ) {
            processCIEbasedColorspace(pageDisplay.getObject(pdfObject), true);
        } else if(pdfObject instanceof PdfArray) {
            processCIEbasedColorspace(pdfObject, true);
        }
    }
}
