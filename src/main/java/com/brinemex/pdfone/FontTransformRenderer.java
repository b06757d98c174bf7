/*
 * Sets the graphics context's font to a copy of its current font with the stored transform
 * applied; render reads no other state.
 */
package com.brinemex.pdfone;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class FontTransformRenderer extends Renderer {
	private AffineTransform transform;

	public FontTransformRenderer(AffineTransform transform) {
		this.transform = transform;
	}

	public void render(Graphics2D g, PageRenderer viewerPageRenderer) {
		Font font = g.getFont();
		g.setFont(font.deriveFont(transform));
	}
}
