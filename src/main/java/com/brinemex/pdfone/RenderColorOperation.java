/*
 * Render step that only sets viewerPageRenderer.color to the stored color, drawing nothing on gc.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;

class RenderColorOperation extends Renderer {
	private Color color;

	public void render(Graphics2D gc, PageRenderer viewerPageRenderer) {
		viewerPageRenderer.color = color;
	}

	public RenderColorOperation(Color color) {
		this.color = color;
	}

}
