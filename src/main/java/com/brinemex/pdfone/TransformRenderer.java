/*
 * Concatenates a stored AffineTransform onto a Graphics2D's current transform, so later drawing
 * through that context is mapped by it.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class TransformRenderer extends Renderer
{
	private AffineTransform transform;

	public void render(Graphics2D g2d, PageRenderer viewerPageRenderer)
	{
		g2d.transform(transform);
	}

	public TransformRenderer(AffineTransform transform)
	{
		this.transform = transform;
	}
}
