/*
 * Parses a colour space array made of colorants, an alternate space and a tint function. Element 1
 * is checked with validateColor, and only when that check fails does the code read element 2 as
 * the alternate space and element 3 as the tint function.
 */
package com.brinemex.pdfone;


import java.io.IOException;

class DeviceNColorSpace extends ColorSpaceBase {

	DeviceNColorSpace(Object colorSpaceObj, PdfPageRenderer renderer) throws IOException, PdfException {
		super(colorSpaceObj, renderer);
		// The cast means a colour space object that is not an array throws ClassCastException
		// here.
		parseColorSpace((PdfArray) colorSpaceObj);
	}

	private void parseColorSpace(PdfArray colorSpaceArray) throws PdfException, IOException {
		PdfObject obj;
		Object baseColorSpace;
		PdfArray colorantsArray;
		String colorSpaceName;

		colorSpaceType = 25;

		// Check colourants
		baseColorSpace = null;
		// If element 1 is neither an array nor a name, validateColor is not called and validColors
		// keeps its prior value.
		obj = (PdfObject) colorSpaceArray.getList().get(1);
		if (obj instanceof PdfArray) {
			colorantsArray = ((PdfArray) obj);
			for (int i = 0; i < colorantsArray.getList().size(); i++) {
				validateColor((PdfName) colorantsArray.getList().get(i));
				if (!validColors)
					break;
			}
		} else if (obj instanceof PdfName)
			validateColor ((PdfName) obj);

		// Fall back to the alternate colour space and its tint transform
		if (!validColors) {
			obj = (PdfObject) colorSpaceArray.getList().get(2);
			// An indirect alternate space is resolved first, so the name and array tests below see
			// the real object.
			if (obj instanceof PdfIndirectReference)
				obj = baseDevice.getObject(obj);
			if (obj instanceof PdfName) {
				colorSpaceName = ((PdfName) obj).getName();

				// A name that matches none of these tests leaves numComponents and colorState
				// unchanged. The first three tests ignore case; the last two do not.
				if (colorSpaceName.equalsIgnoreCase(PdfPagePresentation.decode(""))) {
					numComponents = 3;
					colorState = 11;
				} else if (colorSpaceName.equalsIgnoreCase(CacheFactory.G(""))) {
					numComponents = 4;
					colorState = 10;
				} else if (colorSpaceName.equalsIgnoreCase(PdfPagePresentation.decode(""))) {
					numComponents = 1;
					colorState = 12;
				} else if (colorSpaceName.equals(CacheFactory.G(""))) {
					numComponents = 1;
					colorState = 18;
				} else if (colorSpaceName.equals(PdfPagePresentation.decode(""))) {
					numComponents = 3;
					colorState = 19;
				}
			} else if (obj instanceof PdfArray)
				processCIEbasedColorspace(obj, false);

			obj = (PdfObject) colorSpaceArray.getList().get(3);
			function = getFunction(obj);
		}
	}

}
