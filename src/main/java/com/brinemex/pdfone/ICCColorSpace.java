/*
 * Passes the colour space to the shared base, sets colorSpaceType to 24 and lets the base read the
 * profile; the object must be a PdfArray.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * An ICCBased colour space: its components are read from the profile
 * stream's dictionary.
 */
class ICCColorSpace extends ColorSpaceBase {

	ICCColorSpace(Object colorSpace, PdfPageRenderer baseDevice) throws IOException, PdfException {
		super(colorSpace, baseDevice);
		colorSpaceType = 24;
		processICCBasedColorSpace((PdfArray) colorSpace, false);
	}
}
