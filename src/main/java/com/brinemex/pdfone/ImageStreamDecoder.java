/*
 * Turns the decoded sample bytes of a PDF image stream into a BufferedImage. constructImage first
 * runs the superclass step, then createImageByColorSpace picks one builder from the color space
 * type, its color state and the bits per component. For RGB data it goes through
 * selectImageSource, which prefers a mask stream, then a soft mask shading image, then color key
 * ranges. Builders read imageStream.streamBuffer, most rewinding it to 0 first, and stop without
 * failing when the buffer runs out. getImage serves banded reads, using imageType from the last
 * dispatch and streamOffset to carry the RGB read position between bands.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// This class decodes all image data as given in the PDF
class ImageStreamDecoder extends PdfImageConverter {
	/**
	 * Buffer position where the next get8BPCRGBImage band starts; saved after every band so bands
	 * read the stream consecutively.
	 */
	private int streamOffset;
	/**
	 * Set by createImageByColorSpace and read by getImage; branches that do not assign it leave
	 * the previous value.
	 */
	int imageType;
	private static final long VERSION = 1;

	// Builds an ARGB image from the RGB stream data. Pixels whose color lies
	// inside the color key ranges of the soft mask become transparent white.
	private BufferedImage buildColorKeyImage() {
		// With TYPE_4BYTE_ABGR a 4 byte data element is written in R, G, B, A order, so
		// dataElms[3] is the alpha.
		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_4BYTE_ABGR);
		byte[] dataElms = new byte[4];
		int row = 0, col = 0;
		ByteBuffer buf = imageStream.streamBuffer;
		try {
			// Rows also stop when the buffer is exhausted exactly at a row boundary.
			for (row = 0; row < imageParams.height && buf.position() < buf.limit(); row++) {
				col = 0;
			while (col < imageParams.width) {
				// Fewer than 3 remaining bytes throw BufferUnderflowException without moving the
				// position, which lets the handler below read them.
				buf.get(dataElms, 0, 3);
				// intValues holds a min/max pair per component, and the tests are strict, so a
				// value equal to a bound is not keyed; with a red range 10..20 only reds 11 to 19
				// match.
				if ((dataElms[0] & 0xff) > imageParams.sMask.intValues[0]
						&& (dataElms[0] & 0xff) < imageParams.sMask.intValues[1]
						&& (dataElms[1] & 0xff) > imageParams.sMask.intValues[2]
						&& (dataElms[1] & 0xff) < imageParams.sMask.intValues[3]
						&& (dataElms[2] & 0xff) > imageParams.sMask.intValues[4]
						&& (dataElms[2] & 0xff) < imageParams.sMask.intValues[5]) {
					dataElms[0] = (byte) 0xff;
					dataElms[1] = (byte) 0xff;
					dataElms[2] = (byte) 0xff;
					// Alpha 0 makes the keyed pixel fully transparent.
					dataElms[3] = 0;
				}else {
					dataElms[3] = (byte) 0xff;
				}
				img.getRaster().setDataElements(col++,row,dataElms);
			}
			}
		} catch (BufferUnderflowException be) {
			// Only the last 1 or 2 bytes are read into the front of dataElms; the other bytes
			// still hold the previous pixel's values.
			buf.get(dataElms, 0, buf.limit() - buf.position());
			if ((dataElms[0] & 0xff) > imageParams.sMask.intValues[0]
					&& (dataElms[0] & 0xff) < imageParams.sMask.intValues[1]
					&& (dataElms[1] & 0xff) > imageParams.sMask.intValues[2]
					&& (dataElms[1] & 0xff) < imageParams.sMask.intValues[3]
					&& (dataElms[2] & 0xff) > imageParams.sMask.intValues[4]
					&& (dataElms[2] & 0xff) < imageParams.sMask.intValues[5]) {
				dataElms[0] = (byte) 0xff;
				dataElms[1] = (byte) 0xff;
				dataElms[2] = (byte) 0xff;
				dataElms[3] = 0;
			}else {
				dataElms[3] = (byte) 0xff;
			}
			// The partial pixel goes to the column where the underflow happened, since col was not
			// advanced.
			img.getRaster().setDataElements(col,row,dataElms);
		}
			return img;
	}

	// Chooses the image builder according to the mask or soft mask that
	// the image has.
	private BufferedImage selectImageSource() {
		boolean hasMask = false;
		boolean hasSMask = false;
		// A mask wins over a soft mask; sMask is only looked at when mask is null.
		if (imageParams.mask != null) {
			hasMask = true;
		} else if (imageParams.sMask != null) {
			hasSMask = true;
		}
		if (hasMask) {
			return buildStreamAlphaImage();
		} else if (hasSMask && imageParams.sMask.shadingFunction != null) {
			return buildSoftMaskImage();
		} else if (hasSMask && imageParams.sMask.intValues != null) {
			return buildColorKeyImage();
		} else {
			return buildRGBImage();
		}
	}

	// Unpacks 1 bit per component samples into an indexed image. For an
	// image mask the samples are painted with the fill color and the rest
	// is transparent.
	private BufferedImage buildBitmaskImage() {
		ByteBuffer buf = imageStream.streamBuffer;
		// Rewinds so the whole stream is read from its first byte.
		buf.position(0);
		int count = 0;
		IndexColorModel colModel = null;
		// For an image mask each palette entry is R, G, B, A: one entry is the opaque fill color,
		// the other is transparent white.
		if (imageParams.imageMask) {
			byte red = (byte) imageParams.fillColor.getRed();
			byte green = (byte) imageParams.fillColor.getGreen();
			byte blue = (byte) imageParams.fillColor.getBlue();
			if (imageParams.decodeArray != null) {
				int index = 0;
				// index jumps to 2 after one pass, so only the first decode pair chooses the
				// palette.
				while (index < imageParams.decodeArray.length) {
					// A decreasing pair such as [1 0] makes index 1 the painted fill color;
					// otherwise index 0 is painted.
					if (imageParams.decodeArray[index]
							> imageParams.decodeArray[index + 1]) {
						colModel = new IndexColorModel(8, 2,
								new byte[]{-1, -1, -1, 0, red, green, blue, -1}, 0, true);
					} else {
						colModel = new IndexColorModel(8, 2,
								new byte[]{red, green, blue, -1, -1, -1, -1, 0}, 0, true);
					}
					index = 2;
				}
			} else {
				colModel = new IndexColorModel(8, 2,
						new byte[]{red, green, blue, -1, -1, -1, -1, 0}, 0, true);
			}
		} else if (imageParams.decodeArray != null) {
			int index = 0;
			while (index < imageParams.decodeArray.length) {
				// Without an image mask the palette is opaque; a decreasing pair swaps it so 0 is
				// white and 1 is black.
				if (imageParams.decodeArray[index]
						> imageParams.decodeArray[index + 1]) {
					colModel = new IndexColorModel(8, 2,
							new byte[]{-1, -1, -1, 0, 0, 0}, 0, false);
				} else {
					colModel = new IndexColorModel(8, 2,
							new byte[]{0, 0, 0, -1, -1, -1}, 0, false);
				}
				index = 2;
			}
		} else {
			// index 0 is black and index 1 is white
			colModel = new IndexColorModel(8, 2,
					new byte[]{0, 0, 0, -1, -1, -1}, 0, false);
		}
		int r = 0, c = 0;
		// One byte per pixel holding 0 or 1, used directly as the palette index.
		byte[] data = new byte[imageParams.width * imageParams.height];
		byte[] pixel = new byte[8];
		try {
			for (r = 0; r < imageParams.height; r++) {
				c = 0;
				while (c < imageParams.width) {
					// Each stream byte holds 8 samples, most significant bit first.
					int val = buf.get() & 0xff;
					pixel[0] = (byte) ((val & 0x80) >> 7);
					pixel[1] = (byte) ((val & 0x40) >> 6);
					pixel[2] = (byte) ((val & 0x20) >> 5);
					pixel[3] = (byte) ((val & 0x10) >> 4);
					pixel[4] = (byte) ((val & 0x08) >> 3);
					pixel[5] = (byte) ((val & 0x04) >> 2);
					pixel[6] = (byte) ((val & 0x02) >> 1);
					pixel[7] = (byte) (val & 0x01);
					// Unused low bits of the last byte in a row are dropped, so each row starts on
					// a new byte; for width 10 the first byte gives 8 samples, the second gives 2
					// and its other 6 bits are skipped.
					if (c+8 < imageParams.width) {
						System.arraycopy(pixel, 0, data, count, pixel.length);
						c = c + 8;
						count += 8;
					} else {
						System.arraycopy(pixel, 0, data, count, imageParams.width - c);
						count += (imageParams.width -c);
						break;
					}
				}
			}
		} catch (BufferUnderflowException be) {
			// the stream ended early, the samples read so far are kept
		}
		// One band, pixel stride 1 and scanline stride width, wrapping data without copying it.
		WritableRaster raster = Raster
				.createWritableRaster(
						new PixelInterleavedSampleModel(
								DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1,
								imageParams.width, new int[] { 0 }),
						new DataBufferByte(data, data.length), null);

		return new BufferedImage(colModel, raster, false, null);
	}

	// The Mask Stream has index value according to these index its alpha
	// value is set into the stream data than resultant color including alpha
	// value forms ARGB then the image has been constructed.
	private BufferedImage buildStreamAlphaImage() {
		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_4BYTE_ABGR);
		WritableRaster raster = img.getRaster();
		ByteBuffer buf = imageStream.streamBuffer;
		// The mask buffer supplies one alpha byte for every pixel, in the same order as the color
		// samples.
		ByteBuffer streamBuffer = imageParams.mask.buffer;
		byte[] dataVal = new byte[4];
		int row = 0, col = 0;
		try {
			// Only the mask buffer is rewound; the color samples are read from the stream's
			// current position.
			streamBuffer.position(0);
			for (row = 0; row < imageParams.height; row++) {
				col = 0;
				while (col < imageParams.width) {
					buf.get(dataVal, 0, 3);
					dataVal[3] = streamBuffer.get();
					raster.setDataElements(col++, row, dataVal);
				}
			}
		} catch (BufferUnderflowException be) {
			// Same partial read as in buildColorKeyImage: the leftover 1 or 2 color bytes replace
			// the front of dataVal.
			buf.get(dataVal, 0, buf.limit() - buf.position());
			dataVal[3] = streamBuffer.get();
			raster.setDataElements(col, row, dataVal);
		}
		// Rewinds after reading so later readers of the stream start at 0.
		buf.position(0);
		return img;
	}

	// Gray Image constructed according to the sample obtained from stream
	// data.
	private BufferedImage buildGrayImage() {
		ByteBuffer buf = imageStream.streamBuffer;
		buf.position(0);
		// One 8 bit sample per pixel; a shorter stream leaves the remaining pixels at 0.
		byte[] samples = new byte[imageParams.width * imageParams.height];
		buf.get(samples, 0, Math.min(buf.limit(), samples.length));

		int colorObj = BufferedImage.TYPE_BYTE_GRAY;
		// A two element decode array switches to a binary raster with one bit per pixel.
		if (imageParams.decodeArray != null
				&& imageParams.decodeArray.length == 2) {
			colorObj = BufferedImage.TYPE_BYTE_BINARY;
		}

		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				colorObj);
		WritableRaster raster = img.getRaster();
		raster.setDataElements(0, 0, imageParams.width, imageParams.height, samples);
		img.setData(raster);

		if (imageParams.decodeArray != null
				&& imageParams.decodeArray.length == 2) {
			BufferedImage dst = img;
			WritableRaster wr = dst.getRaster();
			double lowValue = imageParams.decodeArray[0];
			double highValue = imageParams.decodeArray[1];
			double pixelVal = 0.0d;

			int x = 0, newX = 0;
			int y = 0, newY = 0;
			// Walks column by column and maps sample 0 to the truncated decode[0] and sample 1 to
			// decode[1]; with decode [1 0] this swaps 0 and 1.
			while (x < dst.getWidth()) {
				y = 0;
				newY = 0;
				while (y < dst.getHeight()) {
					newX = x;
					newY = y;
					pixelVal = 0;
					pixelVal = wr.getSample(newX, newY, 0);
					if (pixelVal == 0) {
						wr.setSample(newX, newY, 0, (int) lowValue);
					}
					else if (pixelVal == 1) {
						wr.setSample(newX, newY, 0, (int) highValue);
					}
					y++;
				}
				x++;
			}
		}
		return img;
	}

	/* (non-Javadoc)
	 * @see com.brinemex.pdfone.PdfImageConverter#constructImage()
	 */
	public BufferedImage constructImage() {
		BufferedImage img = null;
		try {
			// The superclass step runs before any builder reads the stream.
			super.constructImage();
			img = createImageByColorSpace();
			// Without a soft mask the decoded image is returned unchanged.
			if (imageParams.sMask == null) {
				return img;
			}
			BufferedImage sMaskImg = imageParams.sMask.shadingFunction
					.constructImage();
			// The result takes the mask image's size, and drawImage scales the decoded image to
			// that size.
			BufferedImage shadingImage = new BufferedImage(sMaskImg.getWidth(),
					sMaskImg.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = shadingImage.createGraphics();
			g2d.drawImage(img, 0, 0, sMaskImg.getWidth(), sMaskImg.getHeight(),
					null);
			g2d.dispose();
			DataBuffer dst = shadingImage.getRaster().getDataBuffer();
			DataBuffer src = sMaskImg.getRaster().getDataBuffer();
			// TYPE_INT_ARGB gives an int buffer; the mask is only applied when its data is bytes,
			// taken as one byte per result pixel.
			if (dst instanceof DataBufferInt) {
				int[] pixels = ((DataBufferInt) dst).getData();
				if (src instanceof DataBufferByte) {
					byte[] data = ((DataBufferByte) src).getData();
					for (int i = 0; i < pixels.length; i++) {
						int pix = pixels[i];
						Color colorObj = null;
						// A zero mask byte gives getRGB 0, turned into 0xffffff, so the pixel
						// becomes 0x00ffffff, transparent white; any other byte gives 0xff000000,
						// so 0x80336699 becomes the opaque 0xff336699.
						if (data[i] == 0) {
							colorObj = new Color(0, 0, 0, 0);
						} else {
							colorObj = new Color(0, 0, 0, 255);
						}
						int mask = colorObj.getRGB();
						if (mask == 0) {
							mask = 0xffffff;
						}
						pix = pix & 0xffffff;
						pix = pix | mask;
						pixels[i] = pix;
					}
				}
			}
			// For non-inline images the stream reference is dropped once the masked image is
			// built.
			if (!imageParams.inline && img != null) {
				imageStream = null;
			}
			return shadingImage;
		} catch (Exception e) {
			imageParams.baseDevice.sendRenderError(e);
		}
		return img;
	}

	/* (non-Javadoc)
	 * @see com.brinemex.pdfone.PdfImageConverter#get1BPCImage(int)
	 */
	protected BufferedImage get1BPCImage(int height){
		// The buffer is not rewound, so each band continues where the previous one stopped.
		ByteBuffer buf = imageStream.streamBuffer;

		IndexColorModel colModel = null;
		int count = 0;
		if (imageParams.imageMask) {
			byte red = (byte) imageParams.fillColor.getRed();
			byte green = (byte) imageParams.fillColor.getGreen();
			byte blue = (byte) imageParams.fillColor.getBlue();
			if (imageParams.decodeArray != null) {
				int index = 0;
				while (index < imageParams.decodeArray.length) {
					if (imageParams.decodeArray[index] > imageParams.decodeArray[index + 1]) {
						// Same palettes as buildBitmaskImage, but declared with 1 bit per index.
						colModel = new IndexColorModel(1, 2,
								new byte[] { -1, -1, -1, 0, red, green, blue, -1 }, 0, true);
					} else {
						colModel = new IndexColorModel(1, 2,
								new byte[] { red, green, blue, -1, -1, -1, -1, 0 }, 0, true);
					}
					index = 2;
				}
			} else {
				colModel = new IndexColorModel(1, 2,
						new byte[] { red, green, blue, -1, -1, -1, -1, 0 }, 0, true);
			}
		} else if (imageParams.decodeArray != null) {
			int index = 0;
			while (index < imageParams.decodeArray.length) {
				if (imageParams.decodeArray[index] > imageParams.decodeArray[index + 1]) {
					colModel = new IndexColorModel(1, 2,
							new byte[] { -1, -1, -1, 0, 0, 0 }, 0, false);
				} else {
					colModel = new IndexColorModel(1, 2,
							new byte[] { 0, 0, 0, -1, -1, -1 }, 0, false);
				}
				index = 2;
			}
		} else {
			colModel = new IndexColorModel(1, 2,
					new byte[] { 0, 0, 0, -1, -1, -1 }, 0, false);
		}
		int r = 0, c = 0;
		// height rows of one byte per pixel, unpacked with the same per-row padding rule as
		// buildBitmaskImage.
		byte[] data = new byte[imageParams.width * height];
		byte[] pixel = new byte[8];
		try {
			for (r = 0; r < height; r++) {
				c = 0;
				while (c < imageParams.width) {
					int val = buf.get() & 0xff;
					pixel[0] = (byte) ((val & 0x80) >> 7);
					pixel[1] = (byte) ((val & 0x40) >> 6);
					pixel[2] = (byte) ((val & 0x20) >> 5);
					pixel[3] = (byte) ((val & 0x10) >> 4);
					pixel[4] = (byte) ((val & 0x08) >> 3);
					pixel[5] = (byte) ((val & 0x04) >> 2);
					pixel[6] = (byte) ((val & 0x02) >> 1);
					pixel[7] = (byte) (val & 0x01);
					if (c + 8 < imageParams.width) {
						System.arraycopy(pixel, 0, data, count, pixel.length);
						c = c + 8;
						count += 8;
					} else {
						System.arraycopy(pixel, 0, data, count, imageParams.width
								- c);
						count += (imageParams.width - c);
						break;
					}
				}
			}
		} catch (BufferUnderflowException be) {
			// the stream ended early, the samples read so far are kept
		}
		WritableRaster raster = Raster
				.createWritableRaster(
						new PixelInterleavedSampleModel(
								DataBuffer.TYPE_BYTE, imageParams.width, height, 1,
								imageParams.width, new int[] { 0 }),
						new DataBufferByte(data, data.length), null);

		return new BufferedImage(colModel, raster, false, null);
	}

 	private BufferedImage buildCMYKImage() {
 		ByteBuffer streamData = imageStream.streamBuffer;

 		// Rewinds so the conversion reads from the first sample.
 		streamData.position(0);
		return convertCMYKtoRGB(streamData, imageParams.width, imageParams.height);
 	}

 	protected BufferedImage get8BPCRGBImage(int height) {
 		ByteBuffer buf = imageStream.streamBuffer;
 		// Resumes at the offset saved by the previous band.
 		buf.position(streamOffset);
 		BufferedImage img = new BufferedImage(imageParams.width, height,
 				BufferedImage.TYPE_3BYTE_BGR);
 		WritableRaster raster = img.getRaster();
 		// One whole row of R, G, B bytes; TYPE_3BYTE_BGR takes data elements in R, G, B order.
 		byte[] buffer = new byte[imageParams.width * 3];
 		int r = 0, c = 0;
 		try {
 			for (r = 0; r < height; r++) {
 				c = 0;
 					buf.get(buffer, 0, buffer.length);
 					raster.setDataElements(c, r, imageParams.width, 1, buffer);
 			}
 		} catch (BufferUnderflowException be) {
 			// On a short final row the leftover bytes go into the front of buffer, and only one
 			// pixel at column 0 is written from its first three bytes.
 			buf.get(buffer, 0, buf.limit() - buf.position());
 			raster.setDataElements(c, r, buffer);
 		}
 		// Saves where the next band must start reading.
 		streamOffset = buf.position();
 		return img;
 	}

 	private BufferedImage buildCMYK4BPCImage() {
		// The buffer is passed without being rewound.
		return convert4BPCCMYKtoRGB(imageStream.streamBuffer,
				imageParams.width, imageParams.height);
	}

 	// Splits every byte into two 4 bit samples and scales each group of
 	// three samples to an 8 bit RGB pixel.
 	private BufferedImage get4BPCIndexedAlphaImage() {
 		int row = 0, col = 0;
 		byte[] decodedBuf = null;
 		int len = 0;
 		int data = 0;
 		BufferedImage img = null;
 		ByteBuffer streamBuffer = imageStream.streamBuffer;
 		streamBuffer.position(0);
 		// Two 4 bit samples per byte, so the sample array is twice the byte count.
 		decodedBuf = new byte[streamBuffer.limit()*2];
 		row = 0;col=0;len = 0;
 		int i = 0;
 		while(i < streamBuffer.limit()){
			// Absolute get, so the buffer position does not move; the high nibble comes first.
			data = streamBuffer.get(len) & 0xff;
			decodedBuf[col++] = (byte) ((data & 0xf0) >> 4);
			decodedBuf[col++] = (byte) (data & 0xf);
			len++;
			i++;
		}
 		img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_3BYTE_BGR);
 		WritableRaster raster = img.getRaster();
 		col = 0;
		row = 0;
		len = 0;
		loop:
		while(len+3 < decodedBuf.length){
			int[] rgb = new int[3];
			// Scales 0..15 to 0..255: 15 gives 255 and 7 gives 119.
			rgb[0] = (((decodedBuf[len++]) & 0xFF) *0xFF / 15);
			rgb[1] = (((decodedBuf[len++]) & 0xFF) *0xFF / 15);
			rgb[2] = (((decodedBuf[len++]) & 0xFF) *0xFF / 15);
			// Wraps to the next row at the right edge and stops after the last row.
			if (col >= imageParams.width) {
				col = 0;
				row++;
				if (row >= imageParams.height) {
					break loop;
				}
			}
			raster.setPixel(col++, row, rgb);
		}
		return img;
 	}

	protected BufferedImage getImage(int bufferHeight) {
		// Only the 1 bit gray and 8 bit RGB types can be read in bands; any other type gives null.
		if (imageType == ONE_BPC_GRAYIMAGE) {
			return get1BPCImage(bufferHeight);
		} else if (imageType == EIGHT_BPC_RGBIMAGE) {
			return get8BPCRGBImage(bufferHeight);
		} else {
			return null;
		}
	}

	private BufferedImage buildRGBImage() {
        ByteBuffer buf = imageStream.streamBuffer;
        // Rewinds so the stream is read from its first byte.
        buf.position(0);
        int row = 0;
        int col = 0;
        BufferedImage img = null;

        // A stream with at least 4 bytes per pixel is read as R, G, B, A; for a 10 by 10 image 400
        // bytes or more take this path and 300 take the 3 byte one.
        if (buf.limit() >= (imageParams.width * imageParams.height * 4)) {
	        img = new BufferedImage(imageParams.width, imageParams.height,
	                BufferedImage.TYPE_4BYTE_ABGR);
	        WritableRaster raster = img.getRaster();
	        byte[] buffer = new byte[4];
	        try {
	            for (row = 0; row < imageParams.height; row++) {
					col = 0;
					while (col < imageParams.width) {
						buf.get(buffer, 0, 4);
						raster.setDataElements(col++, row, buffer);
					}
				}
	        } catch (BufferUnderflowException be) {
	            // Leftover bytes of a short last pixel are written at the column where reading
	            // stopped.
	            buf.get(buffer, 0, buf.limit() - buf.position());
	            raster.setDataElements(col, row, buffer);
	        }
        }
        else {
	        img = new BufferedImage(imageParams.width, imageParams.height,
	                BufferedImage.TYPE_3BYTE_BGR);
	        WritableRaster raster = img.getRaster();

	        byte[] buffer = new byte[imageParams.width * 3];

	        try {
				for (row = 0; row < imageParams.height; row++) {
					// Reads a whole row at a time; col stays 0 throughout this branch.
					buf.get(buffer, 0, buffer.length);
					raster
							.setDataElements(col, row, imageParams.width,
									1, buffer);
				}
	        } catch (BufferUnderflowException be) {
	            // A short last row writes only one pixel at column 0 from the first three leftover
	            // bytes.
	            buf.get(buffer, 0, buf.limit() - buf.position());
	            raster.setDataElements(col, row, buffer);
	        }
        }

        return img;
	}

	// Combines the stream colors with the soft mask image: where the mask
	// sample is zero the stream color is used, elsewhere the pixel becomes
	// opaque white.
	private BufferedImage buildSoftMaskImage() {
		BufferedImage shadingImage = null;
		try {
			// If the shading image fails it is reported, and shadingImage stays null.
			shadingImage = imageParams.sMask.shadingFunction.constructImage();
		} catch (Exception e) {
			imageParams.baseDevice.sendRenderError(e);
		}
		// Starts as opaque black; only bytes 0 to 2 are overwritten by reads, so alpha stays 0xff.
		byte[] dataElms = new byte[4];
		dataElms[0] = 0;
		dataElms[1] = 0;
		dataElms[2] = 0;
		dataElms[3] = (byte) 0xff;
		BufferedImage maskImage = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_4BYTE_ABGR);
		ByteBuffer sampleBuf = imageStream.streamBuffer;
		byte[] data = null;
		int row = 0, col = 0;
		// An indexed mask is read as one index byte per pixel: index 0 keeps the stream color, any
		// other index gives opaque white.
		if (shadingImage.getColorModel() instanceof IndexColorModel) {
			data = new byte[1];
			try {
				for (row = 0; row < imageParams.height; row++) {
					col = 0;
					while (col < imageParams.width) {
						sampleBuf.get(dataElms, 0, 3);
						shadingImage.getRaster().getDataElements(col, row,
								data);
						if (data[0] == 0) {
							maskImage.getRaster().setDataElements(col, row,
									dataElms);
						} else {
							// dataElms now points to the all-0xff array; later reads overwrite its
							// first three bytes and alpha stays 0xff.
							dataElms = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
							maskImage.getRaster().setDataElements(col, row,
									dataElms);
						}
						col++;
					}
				}
			} catch (BufferUnderflowException be) {
				sampleBuf.get(dataElms, 0, sampleBuf.limit() - sampleBuf.position());
				shadingImage.getRaster().getDataElements(col, row, data);
				if (data[0] == 0) {
					maskImage.getRaster().setDataElements(col, row, dataElms);
				} else {
					byte[] maskDataElms = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
					maskImage.getRaster().setDataElements(col, row,
							maskDataElms);
				}
			}
			return maskImage;
		}
		try {
			for (row = 0; row < imageParams.height; row++) {
				col = 0;
				while (col < imageParams.width) {
					sampleBuf.get(dataElms, 0, 3);
					// getRGB returns packed ARGB, so only a mask pixel exactly equal to 0x000000ff
					// gives opaque white; every other pixel keeps the stream color.
					if (shadingImage.getRGB(col, row) != 0xff) {
						maskImage.getRaster().setDataElements(col, row, dataElms);
					} else {
						dataElms = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
						maskImage.getRaster().setDataElements(col, row, dataElms);
					}
					col++;
				}
			}
		} catch (BufferUnderflowException be) {
			sampleBuf.get(dataElms, 0, sampleBuf.limit() - sampleBuf.position());
			// After an underflow only the stream color case is written; otherwise the pixel stays
			// transparent.
			if (shadingImage.getRGB(col, row) != 0xff) {
				maskImage.getRaster().setDataElements(col, row, dataElms);
			}
		}
		return maskImage;
	}

	// Picks the decoder from the color space type, the color space state and
	// the bits per component.
	private BufferedImage createImageByColorSpace() {
		// Without a color space no image is built.
		if (imageParams.colorSpace == null) {
			return null;
		}
		ColorSpaceBase colObj = imageParams.colorSpace;
		int size = imageParams.bitsPerComponent;
		int colorSpaceType = colObj.colorSpaceType;
		int colorState = colObj.colorState;
		// The first switch goes by color space type; types 24, 61 and 62 can fall through to the
		// second switch on color state.
		switch (colorSpaceType) {
		case 1:
		case 16:
			if (size == 8) {
				imageType = EIGHT_BPC_GRAYIMAGE;
				return buildGrayImage();
			} else if (size == 1) {
				imageType = ONE_BPC_GRAYIMAGE;
				return buildBitmaskImage();
			}
			return null;
		case 2:
		case 17:
			if (size == 8) {
				imageType = EIGHT_BPC_RGBIMAGE;
				// 8 bit data in types 2 and 17 goes through the mask selection; 4 bit data through
				// the nibble decoder.
				return selectImageSource();
			} else if (size == 4) {
				imageType = FOUR_BPC_RGBIMAGE;
				return get4BPCIndexedAlphaImage();
			}
			return null;
		case 3:
			if (size == 8) {
				imageType = EIGHT_BPC_CMYKIMAGE;
				return buildCMYKImage();
			} else if (size == 4) {
				imageType = FOUR_BPC_CMYKIMAGE;
				return buildCMYK4BPCImage();
			}
			return null;
		case 4:
		case 5:
			return getIndexedBufferedImage();
		case 6:
			// 4 bits per component gets its own indexed CMYK builder; every other depth uses the
			// general one.
			if (size == 4)
				return get4BPCIndexedCMYKBufferedImage();
			else
				return getIndexedCMYKBufferedImage();
		case 23:
		case 25:
			// Types 23 and 25 are only decoded for color state 10 at 8 bits; all else gives null.
			if (colorState == 10 && size == 8) {
				imageType = EIGHT_BPC_CMYKIMAGE;
				return buildCMYKImage();
			}
			return null;
		case 24:
			break;
		case 61:
		case 62:
			// Without an alternate space these types drop to the color state switch below.
			if (imageParams.colorSpace.alternateSpace != null) {
				// Translation runs once: the flag set after it keeps later calls from translating
				// the stream again.
				if (!imageParams.colorSpace.indexedTranslated) {
					ByteBuffer obj = imageParams.colorSpace.stream.getBuffer();
					byte[] data = new byte[obj.limit()];
					obj.get(data, 0, data.length);
					if (imageParams.colorSpace.alternateSpace.validColors) {
						byte[] tranfData = imageParams.colorSpace.alternateSpace
								.translateValidColorsData(data);
						if(tranfData != null){
							imageParams.colorSpace.setIndexedTranslated(true);
						}
						// The stream buffer is replaced by the translated bytes, so later reads
						// see translated data.
						imageParams.colorSpace.stream.setBuffer(ByteBuffer.wrap(tranfData,
								0, tranfData.length));
						colObj = imageParams.colorSpace;
					} else {
						byte[] tranfData = imageParams.colorSpace.alternateSpace.getAltImageBytes(data);
						if(tranfData != null){
							imageParams.colorSpace.setIndexedTranslated(true);
						}else{
							// If the alternate space gives no bytes, no image is built.
							return null;
						}
						imageParams.colorSpace.stream.setBuffer(ByteBuffer.wrap(tranfData,
								0, tranfData.length));
						colObj = imageParams.colorSpace;
					}
				}
				// The alternate space's color state picks the indexed RGB or indexed CMYK builder;
				// any other state falls to the switch below.
				if (((ColorSpaceBase) colObj.alternateSpace).colorState == 12
						|| ((ColorSpaceBase) colObj.alternateSpace).colorState == 11
						|| ((ColorSpaceBase) colObj.alternateSpace).colorState == 14
						|| ((ColorSpaceBase) colObj.alternateSpace).colorState == 19
						|| ((ColorSpaceBase) colObj.alternateSpace).colorState == 13
						|| ((ColorSpaceBase) colObj.alternateSpace).colorState == 18) {
					return getIndexedBufferedImage();
				} else if (((ColorSpaceBase) colObj.alternateSpace).colorState == 10
						|| ((ColorSpaceBase) colObj.alternateSpace).colorState == 15) {
					return getIndexedCMYKBufferedImage();
				}
			}
			break;
		default:
			return null;
		}
		// Second choice by color state: 7 and 20 follow the gray rules, 8 and 21 use the mask
		// selection, 9 and 22 decode CMYK, anything else gives null.
		switch (colorState) {
		case 7:
		case 20:
			if (size == 8) {
				imageType = EIGHT_BPC_GRAYIMAGE;
				return buildGrayImage();
			} else if (size == 1) {
				imageType = ONE_BPC_GRAYIMAGE;
				return buildBitmaskImage();
			}
			// Gray states with other depths still go through the mask selection.
			return selectImageSource();
		case 8:
		case 21:
			break;
		case 9:
		case 22:
			return buildCMYKImage();
		default:
			return null;
		}
		return selectImageSource();
	}

	ImageStreamDecoder(ViewerImage image) {
		super(image);
	}

}
