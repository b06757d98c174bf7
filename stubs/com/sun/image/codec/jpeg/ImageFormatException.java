// Stand-in for com.sun.image.codec.jpeg.ImageFormatException (the old JDK JPEG codec, not in JDK 7 and later):
// only what the library uses.
package com.sun.image.codec.jpeg;

/**
 * Thrown when JPEG data cannot be decoded.
 */
public class ImageFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ImageFormatException(String message) {
		super(message);
	}
}
