package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

/**
 * The class that creates and manages the list box form field in a PDF document.
 */
public class PdfFormListBox extends PdfFormChoiceField {
	
	void buildAppearance(PageGeometry geom, PdfRect rect)
						throws IOException, PdfException {
		if(normalAppearance == null) {
			PdfPen pen = new PdfPen();
			PdfBrush brush = new PdfBrush();
			pen.strokeColor = borderColor;
			pen.width = Math.max(1, this.borderWidth);

			if(this.borderStyle == 1) {
				int[] dashPattern = getDashPattern();
				if(dashPattern == null) {
					dashPattern = new int[]{3, 2, 0};
				}
				pen.dashLength = dashPattern[0];
				pen.dashGap = dashPattern[1];
				pen.dashPhase = (dashPattern.length < 3)? 0 : dashPattern[2];
			}
			if(this.rotation == 90 ||
			   this.rotation == 270) {
				double swap = rect.width;
				rect.width = rect.height;
				rect.height = swap;
			}
			brush.fillColor = backgroundColor;

			double textWidth = rect.width - (2 * pen.width);
			textWidth = Math.max(0, textWidth);
			double textHeight = rect.height - (2 * pen.width);
			textHeight = Math.max(0, textHeight);

			List values = getDisplayValues();
			List selected = getSelectedIndices();
			double yinc = textHeight / Math.max((values.size()), 1);

			PdfFont font = (this.font == null) ? PdfFont.create(
			                                              "Arial", (int) yinc, 0) : this.font;
			this.font = font;
			yinc = font.getHeight();

			normalAppearance = new PdfAppearanceStream(rect);
			normalAppearance.rotation = getRotationForAppearance(geom);
			normalAppearance.writeRectContent(rect, (borderColor == null)? null : pen,
			                   (backgroundColor == null)? null : brush);

			PdfTextFormatter formatter = new PdfTextFormatter();
			formatter.setWrap(false);
			switch (alignment) {
				case 1 :
					formatter.setAlignment(4);
					break;
				case 2 :
					formatter.setAlignment(2);
					break;
				default :
					formatter.setAlignment(1);
					break;
			}
			normalAppearance.transparent = true;

			String state = null;
			for(int index = 0, size = values.size(); index < size; index++) {
				state = (String) values.get(index);

				// set the item text position
				PdfPoint position = new PdfPoint(pen.width,
				                             pen.width + (yinc * index));
				// fill the color for selected items
				if(selected.contains(new PdfInteger(index))) {
					PdfBrush sbrush = new PdfBrush();
					sbrush.fillColor = Color.GRAY;
					normalAppearance.drawRect(new PdfRect(position.x,
					                       position.y,
					                       textWidth,
					                       yinc), null, sbrush);
				}
				// set the value
				normalAppearance.writeText(state, font, position, formatter);
			}
			if(normalAppearance.page.contentStream != null) {
				normalAppearance.page.contentStream.write(PdfFilter.resolveCommand("").getBytes());
			}
		}
	}
	
    /**
     * Creates a list box form field with no <i>Name</i> and no field flag.
     */
    PdfFormListBox() {
        super(0);
    }

	@Override
	protected void set(PageGeometry geom, PdfStdDocument doc) throws IOException, PdfException {
		// build the appearance in a rectangle placed at the origin
		double width = PdfMeasurement.convertToPdfUnit(geom.measurementUnit,
													 fieldSize.width);
		double height = PdfMeasurement.convertToPdfUnit(geom.measurementUnit,
													 fieldSize.height);
		PdfRect rect = new PdfRect(0, 0, width, height);
		buildAppearance(geom, rect);
		super.set(geom, doc);
		
		fieldDict.map.put(new PdfName(""), new PdfInteger(topIndex));
	}

	@Override
	public Object clone() {
		return (PdfFormListBox) super.clone();
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 */
	public PdfFormListBox(PdfRect rect, String name) {
        super(rect, name, 0);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 */
	public PdfFormListBox(PdfRect rect, String name, String altName, String mapName) {
        super(rect, name, altName, mapName, 0);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 * @param fflags The field flags of the form field.
	 */
	public PdfFormListBox(PdfRect rect, String name, String altName, String mapName, int fflags) {
		super(rect, name, altName, mapName, fflags);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(PdfRect rect, String name, String altName, String mapName,
							Color bdrColor, Color bgColor) {
		super(rect, name, altName, mapName, 0, bdrColor, bgColor);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(PdfRect rect, String name, String altName, String mapName, int fflags,
							Color bdrColor, Color bgColor) {
		super(rect, name, altName, mapName, fflags, bdrColor, bgColor);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(PdfRect rect, String name, Color bdrColor, Color bgColor) {
		super(rect, name, 0, bdrColor, bgColor);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(PdfRect rect, String name, int fflags, Color bdrColor, Color bgColor) {
		super(rect, name, fflags, bdrColor, bgColor);
	}
	
	/**
	 * Creates a List Box Form field.
	 * 
	 * @param rect Rectangle area of the list box field.
	 * @param name Name of the list box field.
	 * @param fflags The field flags of the form field.
	 */
	public PdfFormListBox(PdfRect rect, String name, int fflags) {
		super(rect, name, fflags);
	}
	
	/**
	 * Creates a List Box Form field.
	 */
	public PdfFormListBox(PdfRect rect) {
		super(0);
		setRect(rect);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 */
	public PdfFormListBox(String name) {
		super(name, 0);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 */
	public PdfFormListBox(String name, String altName, String mapName) {
		super(name, altName, mapName, 0);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 * @param fflags The field flags of the form field.
	 */
	public PdfFormListBox(String name, String altName, String mapName, int fflags) {
		super(name, altName, mapName, fflags);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(String name, String altName, String mapName,
			Color bdrColor, Color bgColor) {
		super(name, altName, mapName, 0, bdrColor, bgColor);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param altName Alternate name of the list box field.
	 * @param mapName Mapping name of the list box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(String name, String altName, String mapName, int fflags,
			Color bdrColor, Color bgColor) {
		super(name, altName, mapName, fflags, bdrColor, bgColor);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(String name, int fflags, Color bdrColor, Color bgColor) {
		super(name, fflags, bdrColor, bgColor);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param bdrColor Border color of the list box field.
	 * @param bgColor Background color of the list box field.
	 */
	public PdfFormListBox(String name, Color bdrColor, Color bgColor) {
		super(name, 0, bdrColor, bgColor);
	}
	
	/**
	 * Constructs a new list box form field.
	 * 
	 * @param name Name of the list box field.
	 * @param fflags The field flags of the form field.
	 */
	public PdfFormListBox(String name, int fflags) {
		super(name, fflags);
	}
	
	/**
	 * Returns the index of the top item in this list box.
	 * 
	 * @return The index of the top item in this list box.
	 */
	public synchronized int getTopIndex() {
		return topIndex;
	}
	
	/**
	 * Sets the index of the top item in this list box.
	 * 
	 * @param topIndex The topIndex to set.
	 */
	public synchronized void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}
	
	@Override
	public synchronized void setMultiselect(boolean set) {
		super.setMultiselect(set);
	}
	
	@Override
	public synchronized void setValues(List values) {
		super.setValues(values);
	}
	
	@Override
	public synchronized List getSelectedValues() {
		return super.getSelectedValues();
	}
	
	@Override
	public synchronized void removeItems(String[] items) {
		super.removeItems(items);
	}
}
