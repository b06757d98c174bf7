/*
 * Draws one path with its saved matrix, brush and pen, filling first and then stroking so the
 * outline lies over the interior. While the viewer's isRendering flag is set, plain colours are
 * used. Otherwise a tiling pattern given through setClip replaces either the fill colour or the
 * stroke colour with the viewer's image, repeated at the pattern's steps. The graphics transform
 * is saved on entry and restored on exit.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;

class ShapeRenderOp extends Renderer {

	Shape shape = null;

	AffineTransform transform = null;

	PdfPen pen = null;

	PdfBrush brush = null;

	boolean fill = false;

	boolean stroke = false;

	boolean clipped = false;

	TilingPattern clip = null;

	public ShapeRenderOp(Shape shape, AffineTransform currCM, PdfPen pen,
		PdfBrush brush, boolean fill, boolean stroke) {
		this.shape = shape;
		this.transform = currCM;
		this.pen = pen;
		this.brush = brush;
		this.fill = fill;
		this.stroke = stroke;
	}

	public void render(Graphics2D g, PageRenderer docViewer) {
		// Saved so it can be put back at the end; without that, later operations would inherit
		// this shape's matrix.
		AffineTransform tf = g.getTransform();
		if (transform != null) {
			// Starts from the viewer's page transform rather than whatever is current, then
			// applies the matrix stored with the shape, so matrices from earlier operations do not
			// compound.
			g.setTransform(docViewer.currentTransform);
			g.transform(transform);
		}

		// In this mode any tiling pattern set through setClip is ignored.
		if (docViewer.isRendering) {
			if (fill) {
				g.setColor(brush.fillColor);
				g.fill(shape);
			}
			if (stroke) {
				g.setColor(pen.strokeColor);
				Stroke bs = new BasicStroke((float) pen.width, pen.capStyle,
					pen.joinStyle, (float) pen.miterLimit,
					(float[]) pen.dashArray, (float) pen.dashPhase);
				g.setStroke(bs);
				g.draw(shape);
			}
		}
		else {
			if (clip != null) {
				// The pattern's fill flag decides whether the interior or the outline gets the
				// tiled image; the other one keeps its plain colour.
				if (clip.fill) {
					if (fill) {
						// paint the fill with the tiled pattern image
						shape.getBounds2D();
						double w = clip.xStep;
						double h = clip.yStep;
						// One tile spans xStep by yStep from the user-space origin, so with xStep
						// 10 and yStep 20 the image repeats every 10 units across and every 20
						// down.
						java.awt.geom.Rectangle2D rect2 = new java.awt.geom.Rectangle2D.Double(
							0, 0, w, h);
						TexturePaint tp = new TexturePaint(
							docViewer.image, rect2);
						g.setPaint(tp);
						g.fill(shape);
					}
					if (stroke) {
						g.setColor(pen.strokeColor);
						Stroke bs = new BasicStroke((float) pen.width,
							pen.capStyle, pen.joinStyle,
							(float) pen.miterLimit, (float[]) pen.dashArray,
							(float) pen.dashPhase);
						g.setStroke(bs);
						g.draw(shape);
					}
				}
				else {
					if (fill) {
						g.setColor(brush.fillColor);
						g.fill(shape);
					}
					if (stroke) {
						// paint the outline with the tiled pattern image
						shape.getBounds2D();
						double w = clip.xStep;
						double h = clip.yStep;
						java.awt.geom.Rectangle2D rect2 = new java.awt.geom.Rectangle2D.Double(
							0, 0, clip.xStep, clip.yStep);
						TexturePaint tp = new TexturePaint(
							docViewer.image, rect2);
						g.setPaint(tp);
						Stroke bs = new BasicStroke((float) pen.width,
							pen.capStyle, pen.joinStyle,
							(float) pen.miterLimit, (float[]) pen.dashArray,
							(float) pen.dashPhase);
						g.setStroke(bs);
						g.draw(shape);
					}
				}
			}
			else {
				if (fill) {
					g.setColor(brush.fillColor);
					g.fill(shape);
				}
				if (stroke) {
					g.setColor(pen.strokeColor);
					Stroke bs = new BasicStroke((float) pen.width, pen.capStyle,
						pen.joinStyle, (float) pen.miterLimit,
						(float[]) pen.dashArray, (float) pen.dashPhase);
					g.setStroke(bs);
					g.draw(shape);
				}
			}
		}

		g.setTransform(tf);
	}

	/**
	 * Only read when the viewer's isRendering flag is false.
	 */
	void setClip(TilingPattern tp) {
		this.clip = tp;
	}

}
