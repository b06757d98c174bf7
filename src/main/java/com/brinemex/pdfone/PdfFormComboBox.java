package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

/**
 * The class that creates and manages the combo box form field in PDF document.
 */
public class PdfFormComboBox extends PdfFormChoiceField {
	public static final int FLAG_EDITABLE = 1 << 18;
	
	/**
	 * Returns <code>true</code> if this combo box is editable at runtime.
	 * 
	 * @return If the value of this combo box can be changed at runtime. 
	 */
	public synchronized boolean isEditable() {
		if(flags == -1)
			return false;
		return (flags & FLAG_EDITABLE) == FLAG_EDITABLE;
	}

	/* the default form combo box handler */
	void buildAppearance(PageGeometry geom, PdfRect rect)
							throws IOException, PdfException {
		// create only the value appearance

		// store the value in this field's dictionary, or in the parent's
		// when there is one
		String state = getValue();
		if(parentField == null) {
			if(useTextString) {
				fieldDict.map.put(new PdfName(""),
				                          new PdfTextString(state));
			} else
				fieldDict.map.put(new PdfName(""), new PdfString(state));
		} else {
			if (useTextString) {
				parentField.fieldDict.map.put(new PdfName(""),
				                           new PdfTextString(state));
			} else
				parentField.fieldDict.map.put(new PdfName(""),
				                            new PdfString(state));
		}
		if(normalAppearance == null) {
			PdfPen pen = new PdfPen();
			PdfBrush brush = new PdfBrush();
			pen.strokeColor = borderColor;
			pen.width = Math.max(1, borderWidth);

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

			PdfFont font = (this.font == null) ? PdfFont.create(
			                                              "Arial", 10, 0) : this.font;
			this.font = font;

			if(state.equals("")) {
				List values = getDisplayValues();

				state = (values.size() == 0) ? "" : (String) values.get(0);
			}

			if(isAutoAdjustTextHeight()) {
			font.setSize((int) textHeight - 1);
			PdfFont.adjustFontSize(font,
			                       rect, state);
			}

			normalAppearance =
				new PdfAppearanceStream(rect);
			normalAppearance.rotation = getRotationForAppearance(geom);

			if (borderColor != null || backgroundColor != null) {
				normalAppearance.drawRect(rect, (borderColor == null)? null : pen,
				           (backgroundColor == null)? null : brush);
			}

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
			normalAppearance.writeText(state, font,
				new PdfRect(pen.width,
				            (rect.height - font.getHeight()) / 2,
				            textWidth, textHeight),
				formatter);	
		}
	}

    /**
     * Creates a combo box form field with no <i>Name</i> and only the
     * combo box field flag.
     */
    PdfFormComboBox() {
        // 0x20000: combo box field flag, set by every constructor
        super(0x20000);
        fieldKind = 6;
    }

	@Override
	public Object clone() {
		return (PdfFormComboBox) super.clone();
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 */
	public PdfFormComboBox(PdfRect rect, String name) {
        super(rect, name, 0x20000);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String altName, String mapName) {
        super(rect, name, altName,
                                                 mapName, 0x20000);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String altName,
	                       String mapName, Color bdrColor, Color bgColor) {
        super(rect, name, altName,
                                                 mapName, 0x20000,
                                                 bdrColor, bgColor);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 */
	public PdfFormComboBox(String name, String altName, String mapName) {
        super(name, altName,
                                                 mapName, 0x20000);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(String name, String altName,
							                       String mapName, Color bdrColor, Color bgColor) {
      super(name, altName,
                                               mapName, 0x20000,
                                               bdrColor, bgColor);
      fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 * @param fflags The field flags of the form field.
	 */
	public PdfFormComboBox(String name, String altName, String mapName, int fflags) {
		super(name, altName, mapName, fflags | 0x20000);
		fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 * @param fflags The field flags of the form field.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String altName,
			String mapName, int fflags) {
		super(rect, name,
				altName, mapName, fflags | 0x20000);
		fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String altName,
	                       String mapName, int fflags, Color bdrColor, Color bgColor) {
        super(rect, name, altName,
                                                 mapName, fflags | 0x20000,
                                                 bdrColor, bgColor);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 *
	 * @param name Name of the combo box field.
	 * @param altName Alternate name of the combo box field.
	 * @param mapName Mapping name of the combo box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(String name, String altName,
			String mapName, int fflags, Color bdrColor, Color bgColor) {
		super(name, altName,
				mapName, fflags | 0x20000, bdrColor, bgColor);
		fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param fFlags The field flags of the form field.
	 */
	public PdfFormComboBox(PdfRect rect, String name, int fFlags) {
        super(rect, name, fFlags | 0x20000);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 */
	public PdfFormComboBox(PdfRect rect) {
		super(0x20000);
		fieldKind = 6;
		setRect(rect);
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(PdfRect rect, String name, Color bdrColor, Color bgColor) {
        super(rect, name, 0x20000,
                                                 bdrColor, bgColor);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param rect Rectangle area of the combo box field.
	 * @param name Name of the combo box field.
	 * @param fFlags The field flags of the form field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(PdfRect rect, String name, int fFlags,
							                       Color bdrColor, Color bgColor) {
        super(rect, name, fFlags | 0x20000, bdrColor, bgColor);
        fieldKind = 6;

	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param name Name of the combo box field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(String name, Color bdrColor, Color bgColor) {
        super(name, 0x20000, bdrColor, bgColor);
        fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 * 
	 * @param name Name of the combo box field.
	 * @param fFlags The field flags of the form field.
	 * @param bdrColor Border color of the combo box.
	 * @param bgColor Background color of the combo box.
	 */
	public PdfFormComboBox(String name, int fFlags,
			Color bdrColor, Color bgColor) {
		super(name, fFlags | 0x20000, bdrColor, bgColor);
		fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 *
	 * @param name Name of the combo box field.
	 */
	public PdfFormComboBox(String name) {
		super(name, 0x20000);
		fieldKind = 6;
	}
	
	/**
	 * Constructs a new combo box form field with full specification.
	 *
	 * @param name Name of the combo box field.
	 * @param fFlags The field flags of the form field.
	 */
	public PdfFormComboBox(String name, int fFlags) {
		super(name, fFlags | 0x20000);
		fieldKind = 6;
	}
	
	/**
	 * Sets this combo box's editable property.
	 *
	 * @param editable whether the value can be edited at runtime.
	 */
	public synchronized void setEditable(boolean editable) {
		if(editable)
			flags = (flags == -1)? PdfFormComboBox.FLAG_EDITABLE : flags | PdfFormComboBox.FLAG_EDITABLE;
		else {
			flags = Math.max(0, flags);
			flags &= ~PdfFormComboBox.FLAG_EDITABLE;
		}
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
	}
}
