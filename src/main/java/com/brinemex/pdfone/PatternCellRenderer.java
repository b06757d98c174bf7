/*
 * Prepares a PageRenderer to draw one tiling pattern cell into a fresh offscreen image. render
 * pushes the renderer's current graphics and then replaces its image and graphics with a white
 * canvas of the cell's size. The canvas carries the cell's transform and the rendering hints from
 * the options. It then picks the drawing colour.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

class PatternCellRenderer extends Renderer {

	private ArrayList items;
	private TilingPattern cell;
	
	public PatternCellRenderer(TilingPattern pattern, ArrayList _items) {
		cell = pattern;
		items = _items;
	}
	
	/**
	 * The renderer's earlier graphics are pushed before being replaced, so the caller can restore
	 * them after the cell is drawn.
	 */
	public void render(Graphics2D gr, PageRenderer renderer) {
		
		renderer.isRendering = true;
		renderer.pushGraphics(renderer.graphics);
		
		Color fillColor = cell.fillColor;
		Color strokeColor = cell.strokeColor;
		double width = cell.width;
		double height = cell.height;
		
		// Cell sizes are clamped to at least 1 and then truncated to int: 0.4 becomes 1 and 12.7
		// becomes 12.
		if(width < 1) width = 1;
		if(height < 1) height = 1;
		
		renderer.image = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_3BYTE_BGR);
		renderer.graphics = renderer.image.createGraphics();
		
		// Hints are applied only when the options provide a non-empty set.
		if (renderer.renderingOptions.getRenderingHints() != null && renderer.renderingOptions.getRenderingHints().size() > 0 ) {
			 renderer.graphics.setRenderingHints(renderer.renderingOptions.getRenderingHints());
		 }
		
		//Fill with white
		renderer.graphics.setColor(Color.WHITE);
		renderer.graphics.fillRect(0,0, renderer.image.getWidth(), renderer.image.getHeight());
		
		renderer.graphics.setTransform(cell.matrixTransform);
		renderer.saveTransform();
		
		// Both the graphics and the renderer's currentTransform are set to the cell matrix, so
		// later drawing works in cell space.
		renderer.currentTransform = cell.matrixTransform;
				
		//drawing colour: fill colour, else stroke colour, else black
		if (fillColor != null) {
			renderer.graphics.setColor(fillColor);
		} else if (strokeColor != null) {
			renderer.graphics.setColor(strokeColor);
		} else {
			renderer.graphics.setColor(Color.black);
		}
	}

}
