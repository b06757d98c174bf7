/*
 * Builds a color space object from a PDF array, marks its type as 16, and hands the whole array to
 * the shared CIE-based processing.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class CieBasedColorSpace extends ColorSpaceBase {

	//creating new CIE based Color Space
	CieBasedColorSpace(Object csObject, PdfPageRenderer baseDevice)
	throws IOException, PdfException {
		super(csObject, baseDevice);
		this.colorSpaceType = 16;
		applyCieColorSpace((PdfArray)csObject);
	}

	private void applyCieColorSpace(PdfArray wholeCS) 
	throws IOException, PdfException {
		processCIEbasedColorspace(wholeCS, false);
	}

}
