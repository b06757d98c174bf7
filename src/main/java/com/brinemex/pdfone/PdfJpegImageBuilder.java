/*
 * Turns the JPEG bytes of a PDF image stream into a BufferedImage. constructImage is the entry
 * point: decodeImage picks a decoding path from the color space type and, for types 23, 24 and 25,
 * from the color state, and an optional soft mask then reworks the alpha. The decoding paths all
 * start from the inherited imageStream buffer, which createJpegDecoder and openImageStream copy
 * from position zero, so a buffer can be decoded more than once. Along the way, luma-chroma
 * samples become RGB, CMYK rasters are inverted or converted in place, decode arrays remap
 * samples, palettes build indexed images and mask bytes become alpha. In decodeCmykImage,
 * skipAdobeMarker must run before the YCCK test, because it sets the colorTransform field that the
 * test reads.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * <p>Constructs JPEG image from a PDF page which uses this JPEG image</p>
 */
class PdfJpegImageBuilder extends PdfImageConverter
{
	/**
	 * The value is 1.402 scaled by 2^16 and rounded (91881.47 + 0.5, truncated to 91881), so
	 * convertCmykToRgb can apply the Cr-to-red factor with integer maths and a 16-bit right shift.
	 */
	private static final int redCrCoefficient = (int) (1.402 * (1L << 16) + 0.5);
	/**
	 * The cast truncates toward zero: -22553.6 + 0.5 = -22553.1, which becomes -22553.
	 */
	private static final int greenCbCoefficient = (int) (-0.34414 * (1L << 16) + 0.5);
	public static final int COLOR_TYPE_CMYK = 2;
	/**
	 * The shift that undoes the 2^16 scaling of the coefficient constants.
	 */
	private static final int bitShift = 16;
	/**
	 * Is 2^15 - 1, just under half of 2^16, and is added before the 16-bit shift so that the shift
	 * rounds rather than truncates.
	 */
	private static short roundingBias = 32767;
	private static final long unitLong = 1L;
	/**
	 * 1.772 × 65536 = 116129.79; adding 0.5 and truncating gives 116130.
	 */
	private static final int blueCbCoefficient = (int) (1.772 * (1L << 16) + 0.5);
	public static final int COLOR_TYPE_RGB = 1;
	public static final int COLOR_TYPE_YCCK = 3;
	/**
	 * Starts as RGB and is only ever changed to YCCK, by skipAdobeMarker; nothing here sets it
	 * back, so once set it stays for the life of this builder.
	 */
	private int colorTransform = COLOR_TYPE_RGB;
	/**
	 * Equals -0.71414 × 65536 (-46801.88) rounded, the same Cr factor for green that the
	 * floating-point paths use.
	 */
	private static final int greenCrCoefficient = -46802;

	/**
	 * Reads one byte per expected entry and throws an IOException with no message on end of stream
	 * or on the first byte that differs; the message argument is not passed to the exception.
	 */
	private void expectBytes(InputStream in, byte[] expectedBytes, String exceptionMessage) throws IOException {
		for (int i = 0; i < expectedBytes.length; i++) {
			int b = in.read();
			byte readByte = (byte) (0xFF & b);
			if (b < 0) {
				throw new IOException();
			} else if (readByte != expectedBytes[i]) {
				throw new IOException();
			}
		}
	}

	/**
	 * Despite the name, treats bands 0, 1 and 2 as Y, Cb and Cr and converts them to RGB with the
	 * usual full-range factors, clamping each channel to 0..255. Example: Y=128, Cb=128, Cr=255
	 * gives red 306.05, clamped to 255, green 128 - 0.71414×127 = 37.30, stored as 37, and blue
	 * 128.
	 */
	private BufferedImage convertValidCmykRaster(WritableRaster raster) {
		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_3BYTE_BGR);

		byte[] rgb = { 0, 0, 0 };
		// The last seen Y, Cb, Cr triple; -1 can never match a 0..255 sample, so the first pixel
		// is always converted.
		int lastY = -1;
		int lastCb = -1;
		int lastCr = -1;
		byte[] buffer = new byte[raster.getNumDataElements()];
		for (int y = 0; y < imageParams.height; y++) {
			for (int x = 0; x < imageParams.width; x++) {
				raster.getDataElements(x, y, buffer);
				int yValue = 0xff & buffer[0];
				int cb = 0xff & buffer[1];
				int cr = 0xff & buffer[2];
				// Neighbouring pixels with the same triple reuse the rgb bytes already computed
				// instead of converting again.
				if ((yValue != lastY) || (cb != lastCb) || (cr != lastCr)) {
					lastY = yValue;
					lastCb = cb;
					lastCr = cr;
					double red = yValue + 1.402 * (cr - 128);
					rgb[0] = (red < 0) ? 0 : ((red > 255) ? (byte) 0xff : (byte) (red + 0.5));
					double green = yValue - 0.34414 * (cb - 128) - 0.71414 * (cr - 128);
					rgb[1] = (green < 0) ? 0 : ((green > 255) ? (byte) 0xff : (byte) (green + 0.5));
					double blue = yValue + 1.772 * (cb - 128);
					rgb[2] = (blue < 0) ? 0 : ((blue > 255) ? (byte) 0xff : (byte) (blue + 0.5));
				}
				img.getRaster().setDataElements(x, y, rgb);
			}
		}
		return img;
	}

	/**
	 * Same Y, Cb, Cr to RGB conversion as convertValidCmykRaster, but into an ABGR image whose
	 * alpha band is then filled from the mask bytes. argb[3] stays 0 until the mask overwrites it.
	 */
	private BufferedImage convertValidCmykRasterWithAlpha(WritableRaster raster) {
		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_4BYTE_ABGR);

		byte[] argb = { 0, 0, 0, 0 };
		int lastY = -1;
		int lastCb = -1;
		int lastCr = -1;
		byte[] buffer = new byte[raster.getNumDataElements()];
		for (int y = 0; y < imageParams.height; y++) {
			for (int x = 0; x < imageParams.width; x++) {
				raster.getDataElements(x, y, buffer);
				int yValue = 0xff & buffer[0];
				int cb = 0xff & buffer[1];
				int cr = 0xff & buffer[2];
				if ((yValue != lastY) || (cb != lastCb) || (cr != lastCr)) {
					lastY = yValue;
					lastCb = cb;
					lastCr = cr;
					double red = yValue + 1.402 * (cr - 128);
					argb[0] = (red < 0) ? 0 : ((red > 255) ? (byte) 0xff : (byte) (red + 0.5));
					double green = yValue - 0.34414 * (cb - 128) - 0.71414 * (cr - 128);
					argb[1] = (green < 0) ? 0 : ((green > 255) ? (byte) 0xff : (byte) (green + 0.5));
					double blue = yValue + 1.772 * (cb - 128);
					argb[2] = (blue < 0) ? 0 : ((blue > 255) ? (byte) 0xff : (byte) (blue + 0.5));
				}
				img.getRaster().setDataElements(x, y, argb);
			}
		}

		// Apply alpha mask
		imageParams.mask.buffer.position(0);
		// The mask buffer must hold at least mask.width × mask.height bytes, and the mask must fit
		// inside the image, or setDataElements throws. The relative get leaves the buffer's
		// position at its limit.
		byte[] alpha = new byte[imageParams.mask.buffer.limit()];
		imageParams.mask.buffer.get(alpha, 0, alpha.length);
		img.getAlphaRaster().setDataElements(0, 0, imageParams.mask.width, imageParams.mask.height,
				alpha);
		return img;
	}

	/**
	 * <p>Returns a decoded JPEG image</p>
	 * @return {@link BufferedImage}
	 * @throws IOException
	 */
	private BufferedImage decodeJpegImage() throws IOException {
		// The decoder built below reads its own copy of the bytes, so this stream is still at its
		// start if ImageIO has to read it again.
		InputStream in = openImageStream();
		BufferedImage img = null;
		// With no stream buffer, in is null and the method returns null.
		if (in != null) {
			JPEGImageDecoder decoder = createJpegDecoder();
			img = decoder.decodeAsBufferedImage();
			JPEGDecodeParam param = decoder.getJPEGDecodeParam();
			int expectedMarkerId = 0xee;// Adobe APP marker
			if (param.getMarker(expectedMarkerId)) {
				byte[] marker = param.getMarkerData(expectedMarkerId)[0];
				// Byte 11 of the first APP14 segment is kept in imageParams.decodeFlag, where
				// buildArgbImage can read it later.
				imageParams.decodeFlag = marker[11];
				// When the encoded color ID is 3 and the flag is 0, the codec's image is replaced
				// by the one ImageIO reads from the untouched stream.
				if ((param.getEncodedColorID() == 3)
						&& (imageParams.decodeFlag == 0)) {
					img = ImageIO.read(in);
				}
			}
		}
		return img;
	}

	/**
	 * <p>Decodes the JPEG data into an ARGB image, applying the mask when there is one</p>
	 * @return {@link BufferedImage}
	 * @throws IOException
	 */
	private BufferedImage buildArgbImage() throws IOException {
		BufferedImage src = null;
		BufferedImage jpegImg = null;

		// Check if the image has an alpha-mask
		boolean hasAlpha = false;
		boolean hasMask = false;
		if (imageParams.sMask != null) {
			hasAlpha = true;
		} else if (imageParams.mask != null) {
			hasMask = true;
		}

		if (hasMask) {
			JPEGImageDecoder decoder = createJpegDecoder();
			WritableRaster raster = (WritableRaster) decoder.decodeAsRaster();

			JPEGDecodeParam param = decoder.getJPEGDecodeParam();
			int expectedMarkerId = 0xee;// Adobe APP marker
			// Color ID 3 with an APP14 flag byte other than 0 takes the luma-chroma conversion
			// with the mask applied as alpha.
			if ((param.getEncodedColorID() == 3)
					&& param.getMarker(expectedMarkerId)
					&& (param.getMarkerData(expectedMarkerId)[0][11] != 0)) {
				src = selectColorConversion(raster, imageParams.width, imageParams.height, hasMask,
						hasAlpha);
			} else {
				// Without the earlier marker test, this reads the marker data directly; a zero
				// flag byte forces decodeFlag to 0, so the next test falls through to
				// getSoftMaskedImage.
				if ((param.getMarkerData(expectedMarkerId) != null)
						&& (param.getMarkerData(expectedMarkerId)[0][11] == 0)) {
					imageParams.decodeFlag = 0;
				}

				if ((param.getEncodedColorID() == 3)
						&& (imageParams.decodeFlag == 1)) {
					src = selectColorConversion(raster, imageParams.width, imageParams.height,
							hasMask, hasAlpha);
				} else {
					src = getSoftMaskedImage(raster);
				}
			}
		} else {
			jpegImg = decodeJpegImage();
		}

		// Both paths are redrawn into a TYPE_INT_ARGB image of the same size, so callers get one
		// pixel layout whichever decoder was used.
		BufferedImage dst = new BufferedImage(hasMask ? src.getWidth() : jpegImg.getWidth(), hasMask ? src.getHeight()
				: jpegImg.getHeight(), BufferedImage.TYPE_INT_ARGB);

		// Draw the src pixel into dest and return it.
		Graphics g = dst.getGraphics();
		g.drawImage(hasMask ? src : jpegImg, 0, 0, null);
		g.dispose();

		return dst;
	}

	/**
	 * Decodes the JPEG to a raster, passes its bytes through the color space's getAltImageBytes,
	 * and hands the result to setDataElements at (0, 0) of a TYPE_BYTE_GRAY image sized from
	 * imageParams.
	 */
	private BufferedImage decodeAltImage() throws IOException {
		JPEGImageDecoder jpegDecoder = createJpegDecoder();
		byte[] decodedBytes = new byte[jpegDecoder.getInputStream().available()];
		WritableRaster rasterData = (WritableRaster) jpegDecoder.decodeAsRaster();
		decodedBytes = ((DataBufferByte) rasterData.getDataBuffer()).getData();
		byte[] rgb = imageParams.colorSpace.getAltImageBytes(decodedBytes);

		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_BYTE_GRAY);

		img.getRaster().setDataElements(0, 0, rgb);
		return img;
	}

	/**
	 * <p>Builds an ABGR image from the raster, taking the alpha channel from the mask stream</p>
	 * @throws IOException
	 */
	public BufferedImage getSoftMaskedImage(WritableRaster raster) throws IOException {
		// Each mask byte becomes an unsigned alpha value from 0 to 255. The absolute get leaves
		// the mask buffer's position alone. The buffer must hold at least width × height bytes,
		// because setSamples reads that many entries.
		int[] alpha = null;
		alpha = new int[imageParams.mask.buffer.limit()];
		int p = 0;
		for (int i = 0; i < imageParams.mask.buffer.limit();) {
			int bitValue = 0xff & imageParams.mask.buffer.get(p++);
			alpha[i++] = bitValue;
		}

		BufferedImage src = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_4BYTE_ABGR);
		int[] r = null;
		int[] g = null;
		int[] b = null;

		// Bands 0 to 2 are copied unchanged into the R, G and B bands of the ABGR image; the
		// raster must have at least three bands and cover width × height.
		r = raster.getSamples(0, 0, imageParams.width, imageParams.height, 0, r);
		g = raster.getSamples(0, 0, imageParams.width, imageParams.height, 1, g);
		b = raster.getSamples(0, 0, imageParams.width, imageParams.height, 2, b);
		src.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 0, r);
		src.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 1, g);
		src.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 2, b);
		src.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 3, alpha);
		return src;
	}

	/**
	 * Copies the whole stream buffer from position 0 into a new array, so each decoder gets its
	 * own independent stream. Resetting the position lets repeated calls see the full data.
	 * Returns null when there is no buffer.
	 */
	private JPEGImageDecoder createJpegDecoder() throws IOException {
		JPEGImageDecoder decoder = null;
		if (imageStream.streamBuffer != null) {
			ByteBuffer byteArray = imageStream.streamBuffer;
			byteArray.position(0);
			byte[] imgBytes = new byte[byteArray.limit()];
			byteArray.get(imgBytes, 0, byteArray.limit());
			ByteArrayInputStream bais = new ByteArrayInputStream(imgBytes);
			decoder = JPEGCodec.createJPEGDecoder(bais);
			// Closing a ByteArrayInputStream has no effect, so the decoder can still read from it.
			bais.close();
		}
		return decoder;
	}

	/**
	 * <p>Returns a decoded JPEG image</p>
	 * @return {@link BufferedImage}
	 * @throws IOException
	 */
	private BufferedImage decodeImage() throws IOException, PdfException {
		BufferedImage img = null;

		int colorSpaceType = imageParams.colorSpace.colorSpaceType;
		int colorState = ((ColorSpaceBase) imageParams.colorSpace).colorState;

		// Color space types that are not listed, or listed color states that match no case, leave
		// img null, and null is returned.
		switch (colorSpaceType) {
		case 0:
		case 2:
		case 11:
		case 17:
			img = buildArgbImage();
			break;
		case 1:
		case 12:
		case 16:
			img = readPlainImage();
			break;
		case 3:
			img = decodeCmykImage();
			break;
		case 5:
			img = decodeIndexedImage();
			break;
		case 23:
		case 25:
			switch (colorState) {
			case 7:
			case 12:
			case 13:
			case 18:
			case 20:
				img = decodeAltImage();
				break;
			case 8:
			case 11:
			case 14:
			case 19:
			case 21:
				img = decodeWithDecodeArray();
				break;
			case 9:
			case 10:
			case 15:
			case 22:
				img = convertCmykRaster();
				break;
			}
			break;
		case 24:
			switch (colorState) {
			case 7:
			case 20:
				img = readPlainImage();
				break;
			case 8:
			case 21:
				img = buildArgbImage();
				break;
			case 9:
				img = decodeCmykImage();
				break;
			case 22: {
				img = decodeCmykImage();
				break;
			}
			}
			break;
		}
		return img;
	}

	/**
	 * <p>Decodes the CMYK JPEG data and converts it to RGB</p>
	 * @return {@link BufferedImage}
	 * @throws IOException
	 */
	private BufferedImage convertCmykRaster() throws IOException {
		// Decodes to a raster and takes its byte array. When validColors is false, the bytes go
		// through getAltImageBytes first. Either way, convertCMYKtoRGB receives them together with
		// the image size.
		JPEGImageDecoder jpegDecdoder = createJpegDecoder();
		WritableRaster rasterData = (WritableRaster) jpegDecdoder.decodeAsRaster();

		BufferedImage obj = null;
		DataBuffer dataBuffer = rasterData.getDataBuffer();
		byte[] decodedBytes = ((DataBufferByte) dataBuffer).getData();

		if (!imageParams.colorSpace.validColors) {
			decodedBytes = imageParams.colorSpace.getAltImageBytes(decodedBytes);
			obj = convertCMYKtoRGB(ByteBuffer.wrap(decodedBytes, 0, decodedBytes.length),
					imageParams.width, imageParams.height);
		} else {
			obj = convertCMYKtoRGB(ByteBuffer.wrap(decodedBytes, 0, decodedBytes.length),
					imageParams.width, imageParams.height);
		}
		return obj;
	}

	/**
	 * Remaps each band through its decode-array pair (Dmin, Dmax), then converts the bytes with
	 * getAltImageBytes, then reads them as packed RGB triples.
	 */
	private BufferedImage decodeWithDecodeArray() throws IOException {
		JPEGImageDecoder jpegDecoder = createJpegDecoder();
		byte[] decodedBytes = new byte[jpegDecoder.getInputStream().available()];

		WritableRaster rasterData = (WritableRaster) jpegDecoder.decodeAsRaster();

		decodedBytes = ((DataBufferByte) rasterData.getDataBuffer()).getData();
		byte[] rasterBytes = new byte[decodedBytes.length];

		/*
		 * Handling decode arrays
		 */
		if (imageParams.decodeArray != null) {
			int index = 0;
			while (index < imageParams.decodeArray.length) {
				double dMin = imageParams.decodeArray[index++];
				double dMax = imageParams.decodeArray[index];
				// Pairs sit at even indices, so the pair read from indices 2n and 2n+1 belongs to
				// band n. Samples are interleaved with a stride of decodeArray.length / 2.
				int bandIndex = (index - 1) / 2;
				int pixelValue = bandIndex;
				while (pixelValue < decodedBytes.length) {
					// The value is (Dmin + v × (Dmax - Dmin) / 2^bpc) × 255. Example with 8 bits:
					// pair [1, 0] maps v = 0 to 255 and v = 128 to 127.5, truncated to 127, so the
					// band is inverted.
					rasterBytes[pixelValue] = (byte) ((dMin + ((decodedBytes[pixelValue] & 0xff)
							* (dMax - dMin))
							/ Math.pow(2, imageParams.bitsPerComponent)) * 255.0);
					pixelValue += imageParams.decodeArray.length / 2;
				}
				index++;
			}
			decodedBytes = rasterBytes;
		}

		decodedBytes = imageParams.colorSpace.getAltImageBytes(decodedBytes);

		BufferedImage img = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_3BYTE_BGR);
		// The converted array must hold at least 3 × width × height bytes.
		int pos = 0;
		for (int y = 0; y < imageParams.height; y++) {
			for (int x = 0; x < imageParams.width; x++) {
				int r = decodedBytes[pos] & 0xff;
				int g = decodedBytes[pos + 1] & 0xff;
				int b = decodedBytes[pos + 2] & 0xff;
				int[] rgb = { r, g, b };
				img.getRaster().setPixel(x, y, rgb);
				pos += 3;
			}
		}
		return img;
	}

	/**
	 * <p>Applies an alpha mask to an image data</p>
	 */
	private BufferedImage applyAlphaMask(BufferedImage rgbImage) {
		BufferedImage aImage = null;
		// Mask bytes are read with absolute gets, so the mask buffer's position is not changed.
		// The mask needs at least width × height bytes, one per pixel.
		int[] alpha = new int[imageParams.mask.buffer.limit()];
		int index = 0;
		while (index < imageParams.mask.buffer.limit()) {
			int byteValue = 0xff & imageParams.mask.buffer.get(index);
			alpha[index++] = byteValue;
		}

		aImage = new BufferedImage(imageParams.width, imageParams.height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = aImage.createGraphics();
		// Drawing into a TYPE_INT_ARGB image gives a DataBufferInt, so the instanceof test below
		// holds for images created here.
		g.drawImage(rgbImage, 0, 0, imageParams.width, imageParams.height, null);
		g.dispose();

		DataBuffer data = aImage.getRaster().getDataBuffer();
		if (data instanceof DataBufferInt) {
			DataBufferInt dbi = (DataBufferInt) data;
			int pixels[] = dbi.getData();
			index = 0;
			while (index < pixels.length) {
				int pixel = pixels[index];
				int alphaValue = alpha[index];
				// Color(int) ignores the source alpha. The rebuilt Color keeps R, G and B and
				// takes its alpha from the mask byte at the same index.
				Color color= new Color(pixel);
				java.awt.Color orig = new java.awt.Color(
						color.getRed(), color.getGreen(), color.getBlue(), alphaValue);
				pixels[index++] = orig.getRGB();
			}
		}
		return aImage;
	}

	/**
	 * Width and height size the output only; the loops use imageParams.width and
	 * imageParams.height. Band 0 acts as luma and bands 1 and 2 are centred on 128. Each channel
	 * is 255 minus the fixed-point luma-chroma result, scaled to 0..1 and passed with K to
	 * convertCMYK2RGB.
	 */
	private BufferedImage convertCmykToRgb(WritableRaster raster, int width, int height) {
		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		int lastC = -1;
		int lastY = -1;
		int lastK = -1;
		int lastM = -1;

		byte[] rgb = { 0, 0, 0 };
		byte[] buffer = new byte[raster.getNumDataElements()];
		for (int y = 0; y < imageParams.height; y++) {
			for (int x = 0; x < imageParams.width; x++) {
				raster.getDataElements(x, y, buffer);
				int c = 0xff & buffer[0];
				int m = (0xff & buffer[1]) - 128;
				int yellow = (0xff & buffer[2]) - 128;
				int k = 0xff & buffer[3];
				if ((c != lastC) || (m != lastM) || (yellow != lastY) || (k != lastK)) {
					lastC = c;
					lastM = m;
					lastY = yellow;
					lastK = k;

					// Example: band 0 = 100 and bands 1 and 2 = 128, so m = yellow = 0. Then
					// (100·65536 + 32767) >> 16 = 100, which gives c1 = 155 and, after dividing by
					// 255, about 0.608.
					float c1 = 255 - (((long) (c << bitShift) + (long) redCrCoefficient * yellow
							+ roundingBias) >> bitShift);
					float m1 = 255 - (((long) (c << bitShift) + (long) greenCbCoefficient * m
							+ (long) greenCrCoefficient * yellow + roundingBias) >> bitShift);
					float y1 = 255 - (((long) (c << bitShift) + (long) blueCbCoefficient * m
							+ roundingBias) >> bitShift);

					float k1 = k;
					c1 = c1 / 255;
					m1 = m1 / 255;
					y1 = y1 / 255;
					k1 = k1 / 255;
					int[] converted = convertCMYK2RGB(c1, m1, y1, k1);

					rgb[0] = (byte) converted[0];
					rgb[1] = (byte) converted[1];
					rgb[2] = (byte) converted[2];
				}
				im.getRaster().setDataElements(x, y, rgb);
			}
		}
		if (imageParams.mask != null) {
			return applyAlphaMask(im);
		}
		return im;
	}

	/**
	 * Only hasMask is consulted; the width, height and hasAlpha arguments do not affect which
	 * converter runs.
	 */
	private BufferedImage selectColorConversion(WritableRaster raster, int width, int height,
			boolean hasMask, boolean hasAlpha) {
		BufferedImage img = null;
		if (hasMask) {
			img = convertValidCmykRasterWithAlpha(raster);
		} else {
			img = convertValidCmykRaster(raster);
		}
		return img;
	}

	/**
	 * imageParams and imageStream, used throughout, are not declared here, so they come from
	 * PdfImageConverter.
	 */
	PdfJpegImageBuilder(ViewerImage imageObj) {
		super(imageObj);
	}

	private void skipAdobeMarker() throws IOException {
		InputStream in = openImageStream();
		expectBytes(in, new byte[] {}, JBIG2Exception.h(""));

		// 77 ('M') selects big-endian byte order
		int byteOrder = 77;
		byte[] buff = new byte[2];

		// Slides a two-byte window over the stream until the earlier byte is 0xFF and the newer
		// one is not, which stops just after the first marker code. Example: FF D8 stops after D8.
		do {
			buff[0] = buff[1];
			buff[1] = readByte(PdfCCITT4DecodeFilter.decodeString(""), in, JBIG2Exception.h(""));
		} while (((0xFF & buff[0]) != 255) || ((0xFF & buff[1]) == 255));

		// The big-endian length counts its own two bytes, so a length of 0x0010 is followed by 14
		// bytes of payload.
		byte[] lengthBytes = readFully(PdfCCITT4DecodeFilter.decodeString(""), 2, in, JBIG2Exception.h(""));
		int length = readUnsignedShort(PdfCCITT4DecodeFilter.decodeString(""), lengthBytes, byteOrder);

		byte[] marker = readFully(JBIG2Exception.h(""), (length - 2), in, PdfCCITT4DecodeFilter.decodeString(""));

		// A segment that starts with this five-byte signature and has 2 at byte 11 selects YCCK.
		// The four-byte signature tested next selects YCCK as well.
		if ((marker.length >= 12) && (marker[0] == 65 && marker[1] == 100 && marker[2] == 111
				&& marker[3] == 98 && marker[4] == 101 && ((marker[11] & 0xFF) == 2))) {
			colorTransform = COLOR_TYPE_YCCK;
		}

		if ((marker.length >= 12) && (marker[0] == 69 && marker[1] == 120 && marker[2] == 105
				&& marker[3] == 102)) {
			colorTransform = COLOR_TYPE_YCCK;
		}
	}

	/**
	 * Steps run in this order: the optional inversion, then skipAdobeMarker, then the YCCK
	 * conversion, then convertCMYK2RGB. The YCCK test depends on colorTransform, which
	 * skipAdobeMarker sets.
	 */
	private BufferedImage decodeCmykImage() throws IOException {
		BufferedImage img;
		JPEGImageDecoder jpegDecoder = createJpegDecoder();
		WritableRaster raster = (WritableRaster) jpegDecoder.decodeAsRaster();

		// Only a decode array of exactly four [1, 0] pairs, which inverts all four channels, makes
		// the raw bytes get inverted in place first.
		if (imageParams.decodeArray != null && imageParams.decodeArray.length == 8
				&& imageParams.decodeArray[0] == 1.0 && imageParams.decodeArray[1] == 0.0
				&& imageParams.decodeArray[2] == 1.0 && imageParams.decodeArray[3] == 0.0
				&& imageParams.decodeArray[4] == 1.0 && imageParams.decodeArray[5] == 0.0
				&& imageParams.decodeArray[6] == 1.0 && imageParams.decodeArray[7] == 0.0) {
			this.convertCmykRaster(raster);
		}

		skipAdobeMarker();
		if (colorTransform == COLOR_TYPE_YCCK) {
			convertCmykRasterWithAlpha(raster);
		}
		img = convertCMYK2RGB(raster);
		return img;
	}

	/**
	 * Works in place on 4-byte interleaved pixels. It turns the first three bytes from luma-chroma
	 * into inverted RGB and leaves the fourth byte unchanged. Example: bytes 200, 128, 128 give r
	 * = g = b = 200, stored as 55.
	 */
	void convertCmykRasterWithAlpha(WritableRaster raster) {
		DataBuffer data = raster.getDataBuffer();
		if (data instanceof DataBufferByte) {
			DataBufferByte dbb = (DataBufferByte) data;
			byte pixels[] = dbb.getData();

			int pixel = 0;

			while (pixel < pixels.length) {
				double yellow = pixels[pixel] & 0xff;
				double c = (pixels[pixel + 1] & 0xff) - 128;
				double m = (pixels[pixel + 2] & 0xff) - 128;

				double r = yellow + 1.402 * m;
				r = r < 0 ? 0 : r;
				r = r > 255 ? 255 : r;

				double g = yellow - 0.3441363 * c - 0.71413636 * m;
				g = g < 0 ? 0 : g;
				g = g > 255 ? 255 : g;

				double b = yellow + 1.7718 * c;
				b = b < 0 ? 0 : b;
				b = b > 255 ? 255 : b;

				pixels[pixel] = (byte) (255 - r);
				pixels[pixel + 1] = (byte) (255 - g);
				pixels[pixel + 2] = (byte) (255 - b);
				pixel += 4;
			}
		}
	}

	/**
	 * The raster's bands must match the profile's component count for ColorConvertOp to convert it
	 * into the TYPE_INT_RGB image of the same size.
	 */
	BufferedImage convertWithIccProfile(Raster raster, ICC_Profile profile)
			throws IOException {
		ICC_ColorSpace icc = new ICC_ColorSpace(profile);

		int width = raster.getWidth();
		int height = raster.getHeight();

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		WritableRaster r = img.getRaster();
		ColorSpace cs = img.getColorModel().getColorSpace();
		ColorConvertOp cco = new ColorConvertOp(icc, cs, null);
		cco.filter(raster, r);
		return img;
	}

	private BufferedImage decodeIndexedImage() throws IOException {
		BufferedImage renderedImg = null;
		try {
			// The color space's own stream supplies the palette bytes; the image data comes from
			// decodeJpegImage.
			ByteBuffer byteArray = ((ColorSpaceBase) imageParams.colorSpace).stream.streamBuffer;
			byteArray.position(0);
			BufferedImage tmpImage = decodeJpegImage();
			DataBuffer data = tmpImage.getData().getDataBuffer();
			// Reinterprets the decoded image's buffer as a single 8-bit band, so each byte is a
			// palette index.
			PixelInterleavedSampleModel sampleModel = new PixelInterleavedSampleModel(
					DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1,
					imageParams.width, new int[] { 0 });
			WritableRaster rasterData = Raster.createWritableRaster(sampleModel, data, null);
			byte[] imgBytes = new byte[byteArray.limit()];
			byteArray.get(imgBytes);
			// The palette size is the byte count divided by numComponents; for example, 768 bytes
			// with 3 components give 256 entries. Any exception leaves null as the result.
			IndexColorModel icm = new IndexColorModel(8, imgBytes.length
					/ imageParams.colorSpace.numComponents, imgBytes, 0, false);
			renderedImg = new BufferedImage(icm, rasterData, false, null);
		} catch (Exception ex) {
			renderedImg = null;
		}
		return renderedImg;
	}

	@Override
	public BufferedImage constructImage() {
		// The superclass result is kept only when decodeImage throws before the assignment;
		// otherwise the decoded image replaces it.
		BufferedImage decodedImage = super.constructImage();
		try {
			decodedImage = decodeImage();
			if (imageParams.sMask != null) {
				BufferedImage bufferedImage = null;
				ShadingSpec shadingSpec = imageParams.sMask;
				if (shadingSpec.shadingFunction != null) {
					BufferedImage shadingImage;
					shadingImage = shadingSpec.shadingFunction.constructImage();
					bufferedImage = new BufferedImage(shadingImage.getWidth(), shadingImage
							.getHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2dOrig;
					g2dOrig = bufferedImage.createGraphics();
					// The decoded image is scaled to the size of the shading image, so its pixels
					// line up one to one with the mask bytes.
					g2dOrig.drawImage(decodedImage, 0, 0, shadingImage.getWidth(), shadingImage
							.getHeight(), null);
					g2dOrig.dispose();

					java.awt.image.DataBuffer imageDataBuffer = bufferedImage.getRaster()
							.getDataBuffer();

					java.awt.image.DataBuffer shadingImageDataBuffer = shadingImage.getRaster()
							.getDataBuffer();

					if (imageDataBuffer instanceof java.awt.image.DataBufferInt) {
						java.awt.image.DataBufferInt shadingImageInt = (java.awt.image.DataBufferInt) imageDataBuffer;

						int shadingImagePixels[] = shadingImageInt.getData();

						// Indexes the byte mask by pixel number, so its data must be at least as
						// long as the int pixel array.
						if (shadingImageDataBuffer instanceof java.awt.image.DataBufferByte) {
							java.awt.image.DataBufferByte shadingImfileDataByte = (java.awt.image.DataBufferByte) shadingImageDataBuffer;
							byte maskShadingData[] = shadingImfileDataByte.getData();

							// Zero mask bytes become transparent white, the rest opaque
							for (int p = 0; p < shadingImagePixels.length; p++) {
								Color maskColor;
								if (maskShadingData[p] == 0) {
									maskColor = new Color(0, 0, 0, 0);
								} else {
									maskColor = new Color(0, 0, 0, 255);
								}
								int maskRgb = maskColor.getRGB();
								// Color(0,0,0,0).getRGB() is 0, which becomes 0xFFFFFF, so OR-ing
								// gives white with zero alpha. A nonzero mask byte gives
								// 0xFF000000 and makes the pixel fully opaque with its colour
								// kept.
								if (maskRgb == 0) {
									maskRgb = 0xFFFFFF;
								}
								shadingImagePixels[p] = (shadingImagePixels[p] & 0xFFFFFF) | maskRgb;
							}
						}
					}
					decodedImage = bufferedImage;
				} else if (shadingSpec.intValues != null && shadingSpec.intValues.length > 0) {
					int intValues[] = shadingSpec.intValues;
					// n0 and n1 are the first and last entries; pixels whose int value lies
					// between 0xFFFFFF - n0 and 0xFFFFFF - n1 are masked out.
					int n0 = intValues[0];
					int n1 = intValues[intValues.length - 1];

					bufferedImage = new BufferedImage(decodedImage.getWidth(), decodedImage
							.getHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2dOrig;
					g2dOrig = bufferedImage.createGraphics();
					g2dOrig.fillRect(0, 0, decodedImage.getWidth(), decodedImage.getHeight());
					g2dOrig.drawImage(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage
							.getHeight(), null);
					g2dOrig.dispose();

					java.awt.image.DataBuffer imageDataBuffer = decodedImage.getRaster()
							.getDataBuffer();

					java.awt.image.DataBuffer bufferedImageBuffer = bufferedImage.getRaster()
							.getDataBuffer();

					if (imageDataBuffer instanceof java.awt.image.DataBufferInt) {
						java.awt.image.DataBufferInt imageDataInt = (java.awt.image.DataBufferInt) imageDataBuffer;
						java.awt.image.DataBufferInt imageBufferInt = (java.awt.image.DataBufferInt) bufferedImageBuffer;

						int decodedPixels[] = imageDataInt.getData();
						int bufferedPixels[] = imageBufferInt.getData();

						for (int p = 0; p < decodedPixels.length; p++) {
							int rgb = decodedPixels[p];
							// The whole int is compared, alpha byte included, so a match needs a
							// zero top byte, as in TYPE_INT_RGB. Example: n0 = 10, n1 = 0 masks
							// 0xFFFFF5 through 0xFFFFFF, turning them into transparent white.
							if ((((0xFFFFFF - n0) <= rgb) && (rgb <= (0xFFFFFF - n1)))) { // mask
								bufferedPixels[p] = 0xFFFFFF;
							} else {
								bufferedPixels[p] = (0xFF << 24) | decodedPixels[p];
							}
						}
					}
					decodedImage = bufferedImage;
				}
			}
		} catch (Exception e) {
			// Errors are reported to the base device instead of being thrown; the caller receives
			// whatever image was assigned before the failure.
			imageParams.baseDevice.sendRenderError(e);
		}
		return decodedImage;
	}

	/**
	 * Reads a fresh copy of the stream with ImageIO. The result is null when there is no buffer or
	 * when no installed reader accepts the data.
	 */
	private BufferedImage readPlainImage() throws IOException {
		InputStream in = openImageStream();
		BufferedImage img = null;
		if (in != null)
			img = ImageIO.read(in);
		return img;
	}

	/**
	 * <p>Reads the first two bytes of a buffer and returns the integer represented by those bytes</p>
	 * @param code section identifier
	 * @param in data buffer
	 * @param byteOrder 77 for big-endian, any other value for little-endian
	 * @return An integer represented by the first two bytes
	 * @throws IOException if the buffer holds fewer than two bytes
	 */
	private int readUnsignedShort(String code, byte[] in, int byteOrder) throws IOException {
		int pos = 0;
		if ((pos + 1) >= in.length) {
			throw new IOException();
		}
		// Example: bytes 0x01 0x02 give 258 with byte order 77 and 513 with any other value.
		int ch1 = 0xFF & in[pos + 0];
		int ch2 = 0xFF & in[pos + 1];
		if (byteOrder == 77) {
			return ((ch1 << 8) | (ch2));
		}
		return ((ch2 << 8) | ch1);
	}

	/**
	 * Copies the full buffer from position 0 into a new stream and leaves the shared buffer's
	 * position at its limit. Returns null when there is no buffer.
	 */
	private InputStream openImageStream() {
		InputStream in = null;
		if (imageStream.streamBuffer != null) {
			ByteBuffer byteArray = imageStream.streamBuffer;
			byteArray.position(0);
			byte[] imgBytes = new byte[byteArray.limit()];
			byteArray.get(imgBytes, 0, byteArray.limit());
			in = new ByteArrayInputStream(imgBytes);
		}
		return in;
	}

	void convertCmykRaster(WritableRaster raster) {
		DataBuffer dataBuffer = raster.getDataBuffer();
		if (dataBuffer instanceof DataBufferByte) {
			DataBufferByte dataByte = (DataBufferByte) dataBuffer;
			byte pixels[] = dataByte.getData();
			int pixel = 0;
			while (pixel < pixels.length) {
				// The int result of 255 minus a signed byte truncates back to the right unsigned
				// inverse. Example: 0xF0 is -16, and 255 + 16 = 271 casts to 15, which is 255 -
				// 240.
				pixels[pixel] = (byte) (255 - pixels[pixel]);
				pixel++;
			}
		}
	}

	/**
	 * Returns the next byte as a signed byte, or throws with the given message at end of stream.
	 */
	public final byte readByte(String code, InputStream in, String exceptionMessage)
			throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException(exceptionMessage);
		}
		return (byte) (0xFF & b);
	}

	/**
	 * Loops until size bytes are read. A read that returns fewer than one byte throws, and the
	 * message includes that read count, the offset and the size. A size of 0 returns an empty
	 * array without reading.
	 */
	private byte[] readFully(String code, int size, InputStream in, String exceptionMessage)
			throws IOException {
		byte[] bytes = new byte[size];
		int offset = 0;
		while (offset < size) {
			int bytesRead = in.read(bytes, offset, size - offset);
			if (bytesRead < 1) {
				throw new IOException(exceptionMessage + JBIG2Exception.h("") + bytesRead
						+ PdfCCITT4DecodeFilter.decodeString("") + offset + JBIG2Exception.h("") + size);
			}
			offset += bytesRead;
		}
		return bytes;
	}
}
