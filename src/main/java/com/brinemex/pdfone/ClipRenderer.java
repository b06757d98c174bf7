/*
 * Replays a clipping step: render intersects the Graphics2D clip with the shape given at
 * construction.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.Shape;

class ClipRenderer extends Renderer {

	private Shape clipShape;

	public void render(Graphics2D g2d, PageRenderer pageRenderer) {
		g2d.clip(clipShape);
	}

	public ClipRenderer(Shape clipShape) {
		this.clipShape = clipShape;
	}
}
