package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The class that creates and manages the check box form field in PDF document.
 */
public class PdfFormCheckBox extends PdfFormFieldBase {
	
	/**
	 * Returns the normal appearance of this field.
	 * @return the normal appearance.
	 */
	public PdfAppearanceStream getNormalAppearance() {
		return normalAppearance;
	}
	
	/**
	 * Has no effect for check boxes.
	 *
	 * @param x an appearance.
	 */
	public void setNormalAppearance( PdfAppearanceStream x){
	}
	
	/**
	 * Returns the rollover appearance of this field.
	 * @return the rollover appearance.
	 */
	public PdfAppearanceStream getRolloverAppearance() {
		return rolloverAppearance;
	}
	
	/**
	 * Sets the rollover appearance of this field.
	 *
	 * @param x a valid appearance.
	 */
	public void setRolloverAppearance( PdfAppearanceStream x){
		rolloverAppearance = x;
	}
	
	/**
	 * Returns the down appearance of this field.
	 * @return the down appearance.
	 */
	public PdfAppearanceStream getDownAppearance() {
		return downAppearance;
	}
	
	/**
	 * Has no effect for check boxes.
	 *
	 * @param x an appearance.
	 */
	public void setDownAppearance( PdfAppearanceStream x){
	}

	void prepareWrite(PdfStdDocument doc) throws IOException, PdfException {
		this.prepareFieldWrite(doc);
	}

	void setAppearanceFromDict(PdfDict dict, PageGeometry geom) throws IOException, PdfException {
		super.setAppearanceFromDict(dict, geom);
		if(this.appearanceDict.isEmpty()){
			return;
		}
		final PdfName[] names = {new PdfName(""), new PdfName(""), new PdfName("")};
		// try the names in turn until one is applied
		int count = 0;
		while(!matchAppearanceState(geom, names[count++])
			  && count<=2);
	}

	void buildAppearance(PageGeometry geom, PdfRect rect)
							throws IOException, PdfException {
		// create the on-appearance with the mark and a blank off-appearance,
		// in both set rotation proper

		// build the appearances only when no field model is set
		if(cachedAppearance == null) {
			PdfPen pen = new PdfPen();
			PdfBrush brush = new PdfBrush();
			// set the border stroke, rect // (x, y, w, h)
			if (borderColor != null) {
				pen.strokeColor = new Color(borderColor.getRed(), borderColor.getGreen(),
				                            borderColor.getBlue(), borderColor.getAlpha());
			}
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
			if (backgroundColor != null) {
				brush.fillColor = new Color(backgroundColor.getRed(),
				                          backgroundColor.getGreen(), backgroundColor.getBlue(), backgroundColor.getAlpha());
			}
			// draw the mark with its center in the rect, sized from the
			// smaller of the rect sides so that it fits into the rect

			PdfPoint center = new PdfPoint(rect.width / 2,
			                               rect.height / 2);
			double smallerSide = Math.min(rect.width, rect.height);
			smallerSide = (smallerSide / 2) - pen.width;
			PdfFont font =
				PdfFont.create(
					LoggerFactory.h(""),
					(int) smallerSide, 0);
			this.font = font;
			PdfRect textBound = new PdfRect(center.x - (font.getWidth('4', 1) / 2),
			                                center.y - (font.getHeight() / 1.6),
			                                font.getWidth('4', 1), font.getHeight());
			// write the mark into an appearance stream, and add it to normal appearances
			PdfAppearanceStream stream =
				new PdfAppearanceStream(rect);
			stream.rotation = getRotationForAppearance(geom);
			stream.transparent = true;
			if (borderColor != null || backgroundColor != null) {
				stream.drawRect(rect, (borderColor == null)? null : pen,
				             (backgroundColor == null)? null : brush);
			}
			brush = (PdfBrush) brush.clone();
			stream.writeText(PdfCCITT4DecodeFilter.resolveText(""),
			              font, textBound, new PdfTextFormatter());
			addNormalAppearance(stream, 1);
			// generate blank appearance
			stream =
				new PdfAppearanceStream(rect);
			stream.rotation = getRotationForAppearance(geom);
			stream.transparent = true;
			if (borderColor != null || backgroundColor != null) {
				stream.drawRect(rect, (borderColor == null)? null : pen,
				             (backgroundColor == null)? null : brush);
			}
			addNormalAppearance(stream, 0);
			
		}
	}
	
	/**
	 * Sets the normal caption for this field.
	 *
	 * @param normal the caption for this field.
	 */
	public void setNormalCaption(String normal) {
		normalCaption = normal;
	}

	/**
	 * Returns the normal caption for this field.
	 * @return normal caption for this field.
	 */
	public String getNormalCaption() {
		return normalCaption;
	}

	@Override
	protected void set(PageGeometry geom, PdfStdDocument doc) throws IOException, PdfException {
		// generate the appearance unless the appearance mode is 2
		if(fieldMode != 2) {
			double width = PdfMeasurement.convertToPdfUnit(geom.measurementUnit,
														 fieldSize.width);
			double height = PdfMeasurement.convertToPdfUnit(geom.measurementUnit,
														 fieldSize.height);
			PdfRect rect = new PdfRect(0, 0, width, height);			
			buildAppearance(geom, rect);
		}
		attachDocument(doc);
		super.set(geom, doc);
	}
	
   /**
     * Creates a check box form field with no <i>Name</i> and no field flag.
     */
    PdfFormCheckBox() {
        // 4: field type passed to the base class for check boxes
        super(4);
    }
	
	@Override
	public Object clone() {
		return (PdfFormCheckBox) super.clone();
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name) {
		super(4, rect, name, 0);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, String altName, String mapName) {
		super(4, rect, name, altName, mapName, 0);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, String altName,
							String mapName, Color bdrCol, Color bgCol) {
		super(4, rect, name, altName, mapName, 0,
			  bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, String altName,
			String mapName, int fflags, Color bdrCol, Color bgCol) {
		super(4, rect, name, altName, mapName, fflags,
			  bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, Color bdrCol, Color bgCol) {
		super(4, rect, name, 0, bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, int fflags, Color bdrCol, Color bgCol) {
		super(4, rect, name, fflags, bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with name and default attributes.
	 * 
	 * @param name Name of the check box field.
	 */
	public PdfFormCheckBox(String name) {
		super(4, name, 0);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 */
	public PdfFormCheckBox(String name, String altName, String mapName) {
		super(4, name, altName, mapName, 0);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(String name, String altName,
			String mapName, Color bdrCol, Color bgCol) {
		super(4, name, altName, mapName, 0, bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param name Name of the check box field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(String name, Color bdrCol, Color bgCol) {
		super(4, name, 0, bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(String name, String altName,
			String mapName, int fflags, Color bdrCol, Color bgCol) {
		super(4, name, altName, mapName, fflags, bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param name Name of the check box field.
	 * @param fflags The field flags of the form field.
	 * @param bdrCol Border color of the field.
	 * @param bgCol Background color of the field.
	 */
	public PdfFormCheckBox(String name, int fflags, Color bdrCol, Color bgCol) {
		super(4, name, fflags, bdrCol, bgCol);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param altName Alternate name of the check box field.
	 * @param mapName Mapping name of the check box field.
	 * @param fFlags The field flags of the form field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, String altName,
			String mapName, int fFlags) {
		super(4, rect, name, altName, mapName, fFlags);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 * @param name Name of the check box field.
	 * @param fFlags The field flags of the form field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, int fFlags) {
		super(4, rect, name, fFlags);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 * 
	 * @param rect Rectangle area of the check box field.
	 */
	public PdfFormCheckBox(PdfRect rect) {
		super(4, 0);
		setRect(rect);
	}
	
	/**
	 * Constructs a new check box form field with full specification.
	 *
	 * @param name Name of the check box field.
	 * @param fFlags The field flags of the form field.
	 */
	public PdfFormCheckBox(String name, int fFlags) {
		super(4, name, fFlags);
	}
	
	/**
	 * Set the state of this check field.
	 *
	 * @param stateFlag the state to set.
	 */ 
	public synchronized void setState(int stateFlag) {
		if (parentField != null && this instanceof PdfFormCheckBox) {
			// set the state on the sibling check boxes with the same value
			int count = parentField.kids.size();
			for(int index = 0; index < count; index++) {
				PdfFormField ff= (PdfFormField) parentField.kids.get(index);
				if(ff instanceof PdfFormCheckBox) {
					PdfFormCheckBox fc = (PdfFormCheckBox)ff;
					// compare values
					String ffval = fc.getValue();
					String fcval = getValue();
					if(ffval != null) {
						if(ffval.equals(fcval))
							fc.appearanceState = stateFlag;
					} else
						if(fc.getName().equals(getName()))
							fc.appearanceState = stateFlag;
				}
			}
		} else
			appearanceState = stateFlag;
	}
	
	@Override
	public synchronized List getChildList() {
		ArrayList list = new ArrayList();
		list.add(this);
		return list;
	}
}
