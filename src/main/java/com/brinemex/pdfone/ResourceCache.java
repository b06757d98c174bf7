/*
 * Stores decoded fonts and images in two Hashtables that callers fill with addFont and addImage
 * and query by key. dispose frees both: each cached PdfFontBase gets its own dispose call before
 * the font table is cleared, while images are just dropped.
 */
package com.brinemex.pdfone;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Caches decoded fonts and images, keyed by their PDF objects.
 */
class ResourceCache {
	private Hashtable fonts;
	private Hashtable images;


	public void addFont(PdfObject fontObj, PdfFontBase fontBase) {
		fonts.put(fontObj, fontBase);
	}

	public PdfFontBase getFont(PdfObject key) {
		return (PdfFontBase) fonts.get(key);
	}

	private void clearImages() {
		if (images == null || images.isEmpty())
			return;
		images.clear();
	}

	/**
	 * Returns null when no image is stored under id.
	 */
	public BufferedImage getImage(PdfIndirectReference id) {
		return (BufferedImage) images.get(id);
	}

	private void disposeFonts() throws IOException {
		if (fonts == null || fonts.isEmpty())
			return;
		// Holding the table's lock stops addFont and other Hashtable calls from changing the table
		// between the walk and the clear.
		synchronized(fonts) {
			for (Iterator i = fonts.keySet().iterator(); i.hasNext(); ) {
				Object obj = fonts.get(i.next());
				if (obj instanceof PdfFontBase)
					((PdfFontBase) obj).dispose();
			}
			fonts.clear();
		}
	}

	boolean containsImage(PdfIndirectReference id) {
		return images.containsKey(id);
	}

	public ResourceCache() {
		fonts = new Hashtable();
		images = new Hashtable();
	}

	public boolean containsFont(PdfObject fontObj) {
		return fonts.containsKey(fontObj);
	}

	public void dispose() throws IOException {
		disposeFonts();
		clearImages();
	}

	protected void removeImageResources() {
		clearImages();
	}

	public void addImage(PdfIndirectReference id, BufferedImage image) {
		images.put(id, image);
	}
}
