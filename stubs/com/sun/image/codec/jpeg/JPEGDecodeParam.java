// Stand-in for com.sun.image.codec.jpeg.JPEGDecodeParam (the old JDK JPEG codec, not in JDK 7 and later):
// only the members the library calls, read from the JPEG markers.
package com.sun.image.codec.jpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * What the headers of a JPEG stream say: the APPn markers and the colour encoding.
 */
public class JPEGDecodeParam {

	/** Payloads of the APP0 to APP15 markers, by marker code minus 0xE0. */
	private final List[] appMarkers = new List[16];

	private int numComponents;

	/** Reads the markers in front of the scan data. */
	JPEGDecodeParam(byte[] data) {
		// JPEGDecodeParam is built here by the decoder from the raw bytes, while in the JDK codec
		// JPEGDecodeParam is an interface.
		for (int i = 2; i + 4 <= data.length; ) {
			if ((data[i] & 0xff) != 0xff)
				break;
			int marker = data[i + 1] & 0xff;
			if (marker == 0xff) {
				i++;
				continue;
			}
			if (marker == 0xda || marker == 0xd9)
				break;
			int length = ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
			if (length < 2 || i + 2 + length > data.length)
				break;
			if (marker >= 0xe0 && marker <= 0xef) {
				byte[] payload = new byte[length - 2];
				System.arraycopy(data, i + 4, payload, 0, payload.length);
				if (appMarkers[marker - 0xe0] == null)
					appMarkers[marker - 0xe0] = new ArrayList();
				appMarkers[marker - 0xe0].add(payload);
			} else if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc
					&& length >= 8) {
				numComponents = data[i + 9] & 0xff;
			}
			i += 2 + length;
		}
	}

	/** Tells whether the stream has the APPn marker (0xE0 to 0xEF). */
	public boolean getMarker(int marker) {
		return getMarkerData(marker) != null;
	}

	/** Returns the payloads of the APPn marker, without marker and length bytes, or null. */
	public byte[][] getMarkerData(int marker) {
		if (marker < 0xe0 || marker > 0xef || appMarkers[marker - 0xe0] == null)
			return null;
		return (byte[][]) appMarkers[marker - 0xe0].toArray(new byte[0][]);
	}

	/**
	 * Returns how the colours are encoded: 1 gray, 2 RGB, 3 YCbCr, 4 CMYK, 11 YCCK, 0 unknown. The Adobe
	 * APP14 transform byte decides between the pairs; without it three components are YCbCr.
	 */
	public int getEncodedColorID() {
		byte[][] adobe = getMarkerData(0xee);
		int transform = (adobe != null && adobe[0].length >= 12) ? adobe[0][11] : -1;
		switch (numComponents) {
			case 1:
				return 1;
			case 3:
				return transform == 0 ? 2 : 3;
			case 4:
				return transform == 2 ? 11 : 4;
			default:
				return 0;
		}
	}
}
