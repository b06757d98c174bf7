/*
 * Builds a Function from a dictionary. When a key is present, it reads two arrays of numbers into
 * firstValues and secondValues, and it stores the given dependent functions in components.
 */
package com.brinemex.pdfone;


class PdfDecodeParams extends Function {
    Function components[];

    PdfDecodeParams(PdfDict pdfdict, Function depArray[]) {        
        if (pdfdict.entries.containsKey(new PdfName(Bitmap.h("")))) {
            // Every element must be a PdfNumber, and the array's length sets the length of
            // firstValues.
            PdfArray pdfarray = (PdfArray) pdfdict.entries.get(new PdfName(PdfGraphicsState.decodeString("")));
            int n;
            firstValues =  new float[pdfarray.getList().size()];
            for (n = 0; n < pdfarray.getList().size(); ++n) {
                firstValues[n] = ((PdfNumber) pdfarray.getList().get(n)).getFloat();
            }

        }
        if (pdfdict.entries.containsKey(new PdfName(Bitmap.h("")))) {
            PdfArray pdfarray = null;
            pdfarray = (PdfArray) pdfdict.entries.get(new PdfName(PdfGraphicsState.decodeString("")));
            int n;
            secondValues = new float[pdfarray.getList().size()];
            for (n = 0; n < pdfarray.getList().size(); ++n) {
                secondValues[n] = ((PdfNumber) pdfarray.getList().get(n))
                        .getFloat();
            }
        }        
        components = depArray;
    }

}
