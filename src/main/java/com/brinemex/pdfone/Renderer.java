/*
 * Abstract drawing step: subclasses paint onto a Graphics2D for a page renderer.
 */
package com.brinemex.pdfone;

import java.awt.Graphics2D;

abstract class Renderer
{
	protected abstract void render(Graphics2D g2d, PageRenderer pageRenderer);
}
