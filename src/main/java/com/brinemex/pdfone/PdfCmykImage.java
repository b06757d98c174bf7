/*
 * Keeps the source image of a rendered image so that CMYK samples can be made from it when needed.
 * createStreamBufferForCMYK reads each pixel as RGB through the image's colour model and converts
 * it to four 8-bit components. It then sets both bitsPerComp and the stream's /BitsPerComponent to
 * 8. The RGB or gray data set up by the superclass is left as it is, and the CMYK bytes go into a
 * separate buffer.
 */
package com.brinemex.pdfone;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An image made from samples, which the page writes as RGB or gray, or as
 * CMYK when its colour space is set to CMYK.
 */
class PdfCmykImage extends RenderedImagePdfImage {

	/** The CMYK samples, made when the image is first drawn in CMYK. */
	ByteBuffer cmykStreamBuffer;

	/** The image that the CMYK samples are made from. */
	Object cmykSource;

	PdfCmykImage(RenderedImage image) throws IOException, PdfException {
		super(image);
		// Keeps the original image, since the superclass's data is not what the CMYK conversion
		// reads.
		cmykSource = image;
	}

	/** Converts the source image to CMYK samples, 8 bits a component. */
	void createStreamBufferForCMYK(Object source) {
		RenderedImage image = (RenderedImage) source;
		Raster raster = image.getData();
		ColorModel cm = image.getColorModel();
		int w = image.getWidth(), h = image.getHeight();
		// Four bytes per pixel; a 10 by 10 image gives 400 bytes, in row order.
		byte[] cmyk = new byte[w * h * 4];
		Object pixel = null;
		int n = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The pixel object is passed back in so the raster can reuse it rather than create
				// a new one each time.
				pixel = raster.getDataElements(raster.getMinX() + x, raster.getMinY() + y, pixel);
				// The colour model turns any pixel layout into packed RGB, so every source type
				// takes the same path.
				int rgb = cm.getRGB(pixel);
				// Each component is inverted: for example red 255, green 0, blue 0 gives c 0, m
				// 255, y 255.
				int c = 255 - ((rgb >> 16) & 0xff), m = 255 - ((rgb >> 8) & 0xff), ye = 255 - (rgb & 0xff);
				// Black is the smallest inverted component, so k takes the grey shared by all
				// three.
				int k = Math.min(c, Math.min(m, ye));
				// Pure black is written as k 255 with no colour, which also avoids dividing by
				// zero below.
				if (k == 255) {
					c = m = ye = 0;
				} else {
					// The rest is scaled to the room left after black. Grey 128,128,128 gives c, m
					// and y of 127 and k 127, which become 0, 0, 0 and 127.
					c = (c - k) * 255 / (255 - k);
					m = (m - k) * 255 / (255 - k);
					ye = (ye - k) * 255 / (255 - k);
				}
				cmyk[n++] = (byte) c;
				cmyk[n++] = (byte) m;
				cmyk[n++] = (byte) ye;
				cmyk[n++] = (byte) k;
			}
		}
		// The samples are always 8 bits, whatever depth the source had, so both the field and the
		// dictionary entry are updated.
		bitsPerComp = 8;
		streamDict.getMap().put(new PdfName("BitsPerComponent"), new PdfInteger(8));
		cmykStreamBuffer = ByteBuffer.wrap(cmyk);
	}
}
