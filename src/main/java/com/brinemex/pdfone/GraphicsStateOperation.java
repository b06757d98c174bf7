/*
 * Each instance is one step for the page renderer, acting on its stack of saved graphics and its
 * composite field. A save pushes a copy of the current Graphics2D; a restore pops one, takes back
 * its composite and disposes it. Saves and restores must therefore pair up, and a restore that
 * pops null leaves the composite unchanged.
 */
package com.brinemex.pdfone;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

/**
 * Carries the alpha (constant opacity) part of the graphics state to the
 * page renderer: operation 0 follows a q operator and keeps the composite in
 * force, 1 follows a Q operator and brings the kept composite back, 2 follows
 * a gs operator that set new opacity values (the stroke opacity is already in
 * the pen colour).
 */
class GraphicsStateOperation extends Renderer {
	private int operation;
	private float fillAlpha = 1f;

	GraphicsStateOperation(int operation, float fillAlpha, float strokeAlpha) {
		this.operation = operation;
		this.fillAlpha = fillAlpha;
	}

	GraphicsStateOperation(int operation) {
		this.operation = operation;
	}

	protected void render(Graphics2D g, PageRenderer renderer) {
		switch (operation) {
		case 0:
			// create() copies the whole current state, composite included, so later changes to g
			// leave the saved copy as it was.
			Graphics2D saved = (Graphics2D) g.create();
			renderer.pushGraphics(saved);
			break;
		case 1:
			Graphics2D restored = renderer.popGraphics();
			if (restored != null) {
				renderer.composite = restored.getComposite();
				g.setComposite(renderer.composite);
				restored.dispose();
			}
			break;
		case 2:
			// An alpha of 0.5 draws later output at half opacity over what is already there.
			// AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0 to
			// 1.
			renderer.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillAlpha);
			g.setComposite(renderer.composite);
			break;
		default:
			break;
		}
	}
}
