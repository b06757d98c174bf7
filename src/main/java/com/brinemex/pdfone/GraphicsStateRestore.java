/*
 * Pops the saved transform from renderer.transformStack and applies it to g2D, then restores a
 * saved clip only if pendingStack holds one.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

class GraphicsStateRestore extends Renderer 
{
	public void render(Graphics2D g2D,  PageRenderer renderer) 
	{
		AffineTransform transform = (AffineTransform) renderer.transformStack.pop();
		g2D.setTransform(transform);

		if (!renderer.pendingStack.empty())
		{
			Shape clip = (Shape) renderer.pendingStack.pop();
			g2D.setClip(clip);
		}
	}
}
