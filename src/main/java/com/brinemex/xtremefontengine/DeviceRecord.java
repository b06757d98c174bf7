/*
 * Holds one record's pixel size, maximum width and widths array; setWidths and getWidths pass the
 * caller's array itself, not a copy.
 */
package com.brinemex.xtremefontengine;

final class DeviceRecord {
	int pixelSize;
	int maximumWidth;
	byte[] widths;

	public byte[] getWidths() {
		return widths;
	}

	public void setPixelSize(int pixelSize) {
		this.pixelSize = pixelSize;
	}

	public void setWidths(byte[] wid) {
		widths = wid;
	}

	public int getPixelSize() {
		return pixelSize;
	}

	public void setMaximumWidth(int maxWidth) {
		maximumWidth = maxWidth;
	}

	public int getMaximumWidth() {
		return maximumWidth;
	}
}
