/*
 * Builds a color space from a PDF array: the base class is initialized, colorSpaceType is set to
 * 17, then processCIEbasedColorspace reads the array. An argument that is not a PdfArray fails the
 * cast.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class CieBasedColorSpace2 extends ColorSpaceBase{

	CieBasedColorSpace2(Object cieBasedColorSpaceDict, PdfPageRenderer renderer) throws IOException, PdfException {
		super(cieBasedColorSpaceDict, renderer);
		colorSpaceType = 17;
		
		PdfArray cs = (PdfArray)cieBasedColorSpaceDict;
		initColorSpace(cs);
	}
	
	private void initColorSpace(PdfArray cs) throws IOException, PdfException {
		processCIEbasedColorspace(cs,false);		
	}
	
	
}
