/*
 * Saves graphics state by pushing the current transform and clip onto the page renderer's two
 * stacks.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;

class SaveStateRenderer extends Renderer {

	public void render(Graphics2D g2d, PageRenderer pageRenderer) {
		pageRenderer.transformStack.push(g2d.getTransform());
		pageRenderer.pendingStack.push(g2d.getClip());
	}
}
