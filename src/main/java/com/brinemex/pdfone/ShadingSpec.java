/*
 * Holds either an image decoder built for a shading stream or a list of integers read from an
 * array, depending on which constructor is used.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

class ShadingSpec implements Serializable {
    private static final long serialVersionUID = 1L;
    PdfImageConverter shadingFunction;
    int intValues[];
    int hival;
    int useDefaultDomain;
    int colorIndex;

	ShadingSpec(PdfObject shading_Stream, PdfPageRenderer pageDisplay) throws IOException, PdfException {
        ViewerImage shadingSpec = new ViewerImage(shading_Stream, false, pageDisplay);
		int idx;
		int[] filterTypes = shadingSpec.filterTypes;
		boolean isShading = true;
		shadingSpec.isMatte = isShading;
		ViewerImage pdfImage = shadingSpec;
		// The last filter in filterTypes picks the decoder: 7, 6 and 9 select the CCITT, JPEG and
		// JBIG2 converters, and anything else selects the generic stream decoder.
		idx = filterTypes.length - 1;
		switch (filterTypes[idx]) {
		case 7:
			shadingFunction = new PdfCCITTImageConverter(pdfImage);
			break;
		case 6:
			shadingFunction = new PdfJpegImageBuilder(pdfImage);
			break;
		case 9:
			shadingFunction = new Jbig2Image(pdfImage);
			break;
		default:
			shadingFunction = new ImageStreamDecoder(pdfImage);
			break;
		}
	}

    /**
     * Every element must be a PdfInteger; a null list leaves intValues null.
     */
    ShadingSpec(PdfObject pdfObject) {
        List list = ((PdfArray)pdfObject).getList();
        if (list != null) {
            intValues = new int[list.size()];
            int i = 0;
            while (i < list.size()) {
                intValues[i] = ((PdfInteger)list.get((int)i)).getInt();
                i++;
            }
        }
    }   

}
