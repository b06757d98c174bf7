/*
 * Makes an image XObject from JPEG bytes without decoding them. It walks the marker segments to
 * the frame header to read bit depth, height, width and component count, picks a grey, CMYK or RGB
 * device colour space from the count, and stores the bytes as the stream with the DCTDecode
 * filter. An Adobe APP14 segment on a four-component image adds a Decode array that inverts each
 * channel.
 */
package com.brinemex.pdfone;

import java.nio.ByteBuffer;

/**
 * An image whose stream is already encoded: a JPEG file that goes into the
 * PDF as it is, with the DCTDecode filter.
 */
class PdfXObjectImage extends PdfImage {

	PdfXObjectImage(byte[] jpeg) throws PdfException {
		int components = 0;
		boolean adobe = false;
		// read the markers up to the frame header for the size and the number of components
		for (int i = 2; i + 4 <= jpeg.length && components == 0; ) {
			int marker = jpeg[i + 1] & 0xff;
			if ((jpeg[i] & 0xff) != 0xff)
				break;
			// A 0xff fill byte moves the scan on by one.
			if (marker == 0xff) {
				i++;
				continue;
			}
			// The big-endian segment length counts its own two bytes, so i += 2 + length lands on
			// the next marker.
			int length = ((jpeg[i + 2] & 0xff) << 8) | (jpeg[i + 3] & 0xff);
			if (marker == 0xee && length >= 7 && new String(jpeg, i + 4, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("Adobe"))
				adobe = true;
			// By the JPEG standard, C0 to CF are frame headers except C4, C8 and CC.
			if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc
					&& i + 10 <= jpeg.length) {
				bitsPerComp = jpeg[i + 4] & 0xff;
				height = ((jpeg[i + 5] & 0xff) << 8) | (jpeg[i + 6] & 0xff);
				width = ((jpeg[i + 7] & 0xff) << 8) | (jpeg[i + 8] & 0xff);
				components = jpeg[i + 9] & 0xff;
			}
			i += 2 + length;
		}
		if (components == 0 || width == 0 || height == 0)
			throw new PdfException("Not a readable JPEG image");
		if (components == 1) {
			colorSpace = CS_DEVICE_GRAY;
		} else if (components == 4) {
			colorSpace = CS_DEVICE_CMYK;
			// Adobe applications write CMYK JPEGs inverted
			if (adobe)
				streamDict.getMap().put(new PdfName("Decode"), new PdfArray(new int[] {1, 0, 1, 0, 1, 0, 1, 0}));
		} else {
			colorSpace = CS_DEVICE_RGB;
		}
		streamDict.getMap().put(new PdfName("Filter"), new PdfName("DCTDecode"));
		streamBuffer = ByteBuffer.wrap(jpeg);
	}
}
