/*
 * Rendering resets g2 to the page renderer's currentTransform and then concatenates the stored
 * AffineTransform onto it, discarding any earlier transform on g2.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class TransformOperation extends Renderer {
	
	private AffineTransform transform = null; 
	
	public TransformOperation(AffineTransform transform) {
		this.transform = transform;
	}

	public void render(Graphics2D g2, PageRenderer pager) {
			// transform the page using AffineTransformation
			g2.setTransform(pager.currentTransform);
			g2.transform(transform);
	}

}
