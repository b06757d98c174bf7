// Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder (the old JDK JPEG codec, not in JDK 7 and later):
// only the members the library calls, done over javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes a JPEG stream.
 */
public class JPEGImageDecoder {

	private final InputStream in;

	private byte[] data;

	private JPEGDecodeParam param;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	/** Returns the stream that the JPEG data is read from. */
	public InputStream getInputStream() {
		return in;
	}

	/** Returns what the headers of the stream say; reads the stream if it was not read yet. */
	public JPEGDecodeParam getJPEGDecodeParam() throws IOException {
		if (param == null)
			param = new JPEGDecodeParam(readData());
		return param;
	}

	/** Decodes the image, with its colours converted to RGB or gray. */
	public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
		ImageReader reader = createReader();
		try {
			return reader.read(0);
		} catch (javax.imageio.IIOException e) {
			throw new ImageFormatException(e.getMessage());
		} finally {
			reader.dispose();
		}
	}

	/** Decodes the image into a raster of the samples as they are encoded, without colour conversion. */
	public Raster decodeAsRaster() throws IOException, ImageFormatException {
		ImageReader reader = createReader();
		try {
			return reader.readRaster(0, null);
		} catch (javax.imageio.IIOException e) {
			throw new ImageFormatException(e.getMessage());
		} finally {
			reader.dispose();
		}
	}

	private byte[] readData() throws IOException {
		if (data == null)
			data = in.readAllBytes();
		return data;
	}

	private ImageReader createReader() throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(readData()));
		Iterator readers = ImageIO.getImageReadersByFormatName("jpeg");
		if (!readers.hasNext())
			throw new ImageFormatException("No JPEG reader");
		ImageReader reader = (ImageReader) readers.next();
		reader.setInput(iis, true, true);
		return reader;
	}
}
