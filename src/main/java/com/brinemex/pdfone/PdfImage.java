/*
 * An image XObject with a natural size plus an optional drawn size and rotation. create(String)
 * keeps JPEG bytes as they are in a PdfXObjectImage and sends every other file through ImageIO
 * into a PdfCmykImage. Code that changes the size or rotation for a single draw can bracket it
 * with store() and reStore(). createSMaskDict turns one alpha byte per pixel into a grey soft-mask
 * stream kept in smask.
 */
package com.brinemex.pdfone;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * An image that is drawn on pages: an image XObject. A JPEG file keeps its
 * DCT-encoded bytes; other images are stored as samples.
 */
public class PdfImage extends PdfStream implements Cloneable {

	/**
	 * The device colour space names shared by the image classes.
	 */
	static final PdfName CS_DEVICE_RGB = new PdfName("DeviceRGB");
	static final PdfName CS_DEVICE_GRAY = new PdfName("DeviceGray");
	static final PdfName CS_DEVICE_CMYK = new PdfName("DeviceCMYK");

	/** Natural size of the image, one point a pixel. */
	float width, height;

	/** Size that the image is drawn at, in the page's measurement unit; below 0 when it is not set. */
	float scaledWidth = -1, scaledHeight = -1;

	/**
	 * The angle is in degrees. isRotated records that setRotation was called at all, so an angle
	 * of 0 set on purpose is told apart from no rotation.
	 */
	double rotation;
	boolean isRotated;
	private int positionOfRotation = 34;

	PdfObject colorSpace;
	PdfStream smask;
	int bitsPerComp = 8;
	PdfStream lookUpStream;

	/**
	 * These are the copies that store() takes and reStore() puts back. They start at 0, so calling
	 * reStore() before any store() sets the drawn size to 0 rather than to the unset -1.
	 */
	private float storedWidth, storedHeight;
	private double storedRotation;
	private boolean storedRotated;
	private int storedPosition;

	/**
	 * Every image dictionary is typed as an image XObject from the start.
	 */
	protected PdfImage() {
		streamDict.getMap().put(new PdfName("Type"), new PdfName("XObject"));
		streamDict.getMap().put(new PdfName("Subtype"), new PdfName("Image"));
	}

	/**
	 * Creates an image from a file: a JPEG file is kept as it is, other
	 * formats are read with ImageIO.
	 */
	public static PdfImage create(String path) throws IOException, PdfException {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		// A JPEG file starts with the bytes FF D8; such files skip decoding and keep their DCT
		// data.
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
			return new PdfXObjectImage(data);
		// ImageIO returns null when it has no reader for the format; that becomes a PdfException
		// naming the path.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null)
			throw new PdfException("Unsupported image format: " + path);
		return create(image);
	}

	/**
	 * Creates an image from a RenderedImage, such as a BufferedImage.
	 */
	public static PdfImage create(RenderedImage image) throws IOException, PdfException {
		// Every RenderedImage is wrapped as a PdfCmykImage, whatever its colour model.
		return new PdfCmykImage(image);
	}

	/** Returns the width that the image is drawn at. */
	public double getWidth() {
		// A negative drawn width means it is not set, so the natural width is returned. A width
		// set to 0 is returned as 0.
		return scaledWidth >= 0 ? scaledWidth : width;
	}

	/** Returns the height that the image is drawn at. */
	public double getHeight() {
		return scaledHeight >= 0 ? scaledHeight : height;
	}

	/** Sets the width that the image is drawn at, in the page's measurement unit. */
	public void setWidth(double width) {
		// Setting any negative value makes getWidth fall back to the natural width again.
		scaledWidth = (float) width;
	}

	/** Sets the height that the image is drawn at, in the page's measurement unit. */
	public void setHeight(double height) {
		scaledHeight = (float) height;
	}

	/** Natural width of the image in points. */
	double width() {
		return width;
	}

	/** Natural height of the image in points. */
	double height() {
		return height;
	}

	/** Sets the angle, in degrees, that the image is drawn at. */
	public void setRotation(double rotation) {
		this.rotation = rotation;
		isRotated = true;
	}

	/** Sets the point of the image that it is rotated about (HP_ and VP_ flags of the page). */
	public void setPositionOfRotation(int position) {
		positionOfRotation = position;
	}

	public int getPositionOfRotation() {
		return positionOfRotation;
	}

	/** Saves the size and rotation, which a draw may change. */
	void store() {
		// Pair this with reStore() around a draw that changes the size or rotation only for that
		// draw. Only the most recent copy is kept, so nested pairs overwrite each other.
		storedWidth = scaledWidth;
		storedHeight = scaledHeight;
		storedRotation = rotation;
		storedRotated = isRotated;
		storedPosition = positionOfRotation;
	}

	/** Restores the size and rotation saved by store(). */
	void reStore() {
		scaledWidth = storedWidth;
		scaledHeight = storedHeight;
		rotation = storedRotation;
		isRotated = storedRotated;
		positionOfRotation = storedPosition;
	}

	String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/** Makes the soft mask of the image from its alpha samples, one byte a pixel. */
	void createSMaskDict(int width, int height, byte[] alpha) {
		// The mask is an 8-bit DeviceGray image of the given width and height, so alpha needs
		// width times height bytes. ByteBuffer.wrap does not copy, so later changes to the array
		// show in the mask.
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("XObject"));
		map.put(new PdfName("Subtype"), new PdfName("Image"));
		map.put(new PdfName("Width"), new PdfInteger(width));
		map.put(new PdfName("Height"), new PdfInteger(height));
		map.put(new PdfName("ColorSpace"), CS_DEVICE_GRAY);
		map.put(new PdfName("BitsPerComponent"), new PdfInteger(8));
		smask = new PdfStream(new PdfDict(map), ByteBuffer.wrap(alpha));
	}
}
