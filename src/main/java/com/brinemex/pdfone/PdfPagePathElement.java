/*
 * Represents one vector path on a page as an element of type 4: the shape, its bounding rectangle,
 * whether it is filled, stroked or both, and which winding rule the fill uses. The two
 * constructors each set the element type themselves rather than chaining, so both must change
 * together if the type code changes.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class PdfPagePathElement extends PdfPageElement {
	boolean fill, stroke;

	Shape path;

	boolean evenOddWindingRule;

	PdfPagePathElement() {
		elementType = 4;
	}

	PdfPagePathElement(int pageNum, Shape path, Rectangle2D boundingRect,
			boolean fill, boolean stroke, boolean evenOddWindingRule) {
		elementType = 4;
		this.pageNum = pageNum;
		this.path = path;
		this.boundingRect = boundingRect;
		this.fill = fill;
		this.stroke = stroke;
		this.evenOddWindingRule = evenOddWindingRule;
	}

	public Shape getPath() {
		return path;
	}

	void setPath(Shape path) {
		this.path = path;
	}

	public boolean isFill() {
		return fill;
	}

	void setFill(boolean fill) {
		this.fill = fill;
	}

	public boolean isStroke() {
		return stroke;
	}

	void setStroke(boolean stroke) {
		this.stroke = stroke;
	}

	public boolean isEvenOddWindingRule() {
		return evenOddWindingRule;
	}

	void setEvenOddWindingRule(boolean evenOddWindingRule) {
		this.evenOddWindingRule = evenOddWindingRule;
	}

	public String toString() {
		StringBuffer data = new StringBuffer();
		data.append(LoggerFactory.h(""));
		data.append(super.toString());
		data.append(PdfCCITTDecodeFilter.decodeString("") + fill);
		data.append(LoggerFactory.h("") + stroke);

		// The winding rule only matters for filled paths, so it and the fill color are appended
		// only when fill is set, and the stroke color only when stroke is set.
		if (fill) {
			if (evenOddWindingRule)
				data.append(PdfCCITTDecodeFilter.decodeString(""));
			else
				data.append(LoggerFactory.h(""));
		}
		if (fill)
			data.append(PdfCCITTDecodeFilter.decodeString("") + getFillColor());

		if (stroke)
			data.append(LoggerFactory.h("") + getStrokeColor());

		data.append(PdfCCITTDecodeFilter.decodeString(""));
		return data.toString();
	}
}
