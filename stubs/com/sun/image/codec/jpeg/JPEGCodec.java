// Stand-in for com.sun.image.codec.jpeg.JPEGCodec (the old JDK JPEG codec, not in JDK 7 and later):
// only the members the library calls, done over javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.InputStream;

/**
 * Makes JPEG decoders.
 */
public class JPEGCodec {

	private JPEGCodec() {
	}

	/**
	 * Returns a decoder that reads JPEG data from the stream. Nothing is read until the decoder is used.
	 */
	public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
		return new JPEGImageDecoder(src);
	}
}
