package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PdfFormRadioButton extends PdfFormFieldBase {
    static final PdfName EMPTY_NAME = new PdfName("");

    /** This API is not supported. */
    public void setDownAppearance(PdfAppearanceStream apStream) {
    }
    public void setRolloverAppearance(PdfAppearanceStream apStream) {
        rolloverAppearance = apStream;
    }
    /** This API is not supported. */
    public void setNormalAppearance(PdfAppearanceStream apStream) {
    }
    public PdfAppearanceStream getDownAppearance() {
        return downAppearance;
    }
    public PdfAppearanceStream getRolloverAppearance() {
        return rolloverAppearance;
    }
    public PdfAppearanceStream getNormalAppearance() {
        return normalAppearance;
    }
    /**
     * Gets the caption for normal appearance.
     * @return Caption for normal appearance state
     */
    public String getNormalCaption() {
        return normalCaption;
    }

    /** This API is not supported. */
    public void setNormalCaption(String caption) {
    }
    /**
     * Returns the On state. If null, returns an empty string.
     * @return On State.
     */
    public String getOnStateName() {
        if (onStateName == null) return "";
        return onStateName.getString();
    }

    private boolean nameSet;

    public synchronized void setName(String fieldName) {
        super.setName(fieldName);
        nameSet = true;
    }

    /* Replaces every state key other than Off with the On state name.
     * Iterates over a copy so that the original map can be changed. */
    private void remapStateKeys(HashMap keys) {
        HashMap cloneKeys = (HashMap) keys.clone();
        Iterator keysIter = cloneKeys.keySet().iterator();
        while (keysIter.hasNext()) {
            PdfName key = (PdfName) keysIter.next();
            if (key.getString().equals("Off"))
                continue;
            PdfObject value = (PdfObject) keys.get(key);
            keys.remove(key);
            keys.put(onStateName, value);
        }
    }
    /* Rebuild the State Map for an existing AcroForm PDF */
    private void rebuildStateMap(PageGeometry geometry) throws IOException, PdfException {
        onStateName = new PdfName(getName());
        PdfDict appearanceNames = (PdfDict) geometry.originDoc.reader.resolveObject((PdfObject) appearanceDict.get(new PdfName("")));
        if (appearanceNames != null) remapStateKeys((HashMap)appearanceNames.map);
        appearanceNames = (PdfDict) geometry.originDoc.reader.resolveObject((PdfObject) appearanceDict.get(new PdfName("")));
        if (appearanceNames != null) remapStateKeys((HashMap)appearanceNames.map);
        appearanceNames = (PdfDict) geometry.originDoc.reader.resolveObject((PdfObject) appearanceDict.get(new PdfName("")));
        if (appearanceNames != null) remapStateKeys((HashMap)appearanceNames.map);
    }

    void setAppearanceFromDict(PdfDict normal, PageGeometry geometry) throws IOException, PdfException {
        super.setAppearanceFromDict(normal, geometry);
        if (!appearanceDict.isEmpty()) {
            PdfName resourceKeys[] = new PdfName[3];
            resourceKeys[0] = new PdfName("");
            resourceKeys[1] = new PdfName("");
            resourceKeys[2] = new PdfName("");

            int i = 0;
            boolean setResult = false;
            //try each key in turn until one succeeds
            while (!setResult) {
                if (i <= 2)
                    setResult = matchAppearanceState(geometry, resourceKeys[i++]);
                else break;
            }

        }
    }
    /**
     * Generate appearance
     */
    void generateAppearance (PageGeometry geometry, PdfRect wRect) throws IOException, PdfException {
        if (cachedAppearance == null) {
            PdfPen pen = new PdfPen();
            PdfBrush brush = new PdfBrush();

            if (borderColor != null) pen.strokeColor = new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), borderColor.getAlpha());
            pen.width = borderWidth < 1 ? 1 : borderWidth;

            if (borderStyle == 1) {
                int[] dash = getDashPattern();
                if (dash == null) dash = new int[] { 3, 2, 0 };
                pen.dashLength = dash[0];
                pen.dashGap = dash[1];
                pen.dashPhase = dash.length < 3 ? 0 : dash[2];
            }
            if ((rotation == 90) || (rotation == 270)) {
                double tmp = wRect.width;
                wRect.width = wRect.height;
                wRect.height = tmp;
            }

            if (backgroundColor != null) brush.fillColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), backgroundColor.getAlpha());

            PdfPoint center = new PdfPoint(wRect.width / 2, wRect.height / 2);

            double radius = Math.min(wRect.width, wRect.height) / 2 - pen.width;

            PdfFont f = PdfFont.create(PdfTextState.decodeString(""), (int) radius, 0);
            this.font = f;
            PdfAppearanceStream onAP = new PdfAppearanceStream(wRect);
            onAP.rotation = getRotationForAppearance(geometry);
            onAP.transparent = true;
            if (borderColor != null || backgroundColor != null) onAP.drawCircle(center, radius, (borderColor != null ? pen : null), (backgroundColor != null ? brush : null));

            double width = f.getWidth('l', 1);
            double height = f.getHeight();

            PdfBrush noFillBrush = (PdfBrush) brush.clone();

            onAP.writeText("", f, new PdfRect(center.x - (width / 2), center.y - (height / 1.6), width, height), new PdfTextFormatter());
            addNormalAppearance(onAP, 1);

            PdfAppearanceStream offAP = new PdfAppearanceStream(wRect);
            offAP.rotation = getRotationForAppearance(geometry);
            offAP.transparent = true;
            if (borderColor != null || backgroundColor != null) offAP.drawCircle(center, radius, (borderColor != null ? pen : null), (backgroundColor != null ? noFillBrush : null));
            addNormalAppearance(offAP, 0);

        }
    }
    /**
     * Set the PDF to put fields into
     */
    protected void set(PageGeometry geometry, PdfStdDocument doc) throws IOException, PdfException {
        if (fieldMode != 2) {
            double width = PdfMeasurement.convertToPdfUnit(geometry.measurementUnit, fieldSize.width);
            double height = PdfMeasurement.convertToPdfUnit(geometry.measurementUnit, fieldSize.height);
            generateAppearance(geometry, new PdfRect(0, 0, width, height));
        } else {
            if (!appearanceDict.isEmpty() && nameSet && (geometry.pageIndex == 2)) {
                rebuildStateMap(geometry);
            }
        }
        attachDocument(doc);
        super.set(geometry, doc);
    }
    /**
     * Prepares the radio button for writing to PDF
     */
    void prepareWrite(PdfStdDocument doc) throws IOException, PdfException {
        prepareFieldWrite(doc);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2 compatibility
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, String alternateName,
                              String exportName, Color borderColor, Color backgroundColor) {
        super(3, radioButtonRect, fieldName, alternateName, exportName, 32768,
                borderColor, backgroundColor);
    }
    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2 compatibility
     * @param fieldFlags field flags; 0x8000 is always added
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, String alternateName,
                              String exportName, int fieldFlags, Color borderColor, Color backgroundColor) {
        super(3, radioButtonRect, fieldName, alternateName, exportName,(fieldFlags | 0x8000),
                borderColor, backgroundColor);
    }
    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(String fieldName, String alternateName,
                              String exportName, Color borderColor, Color backgroundColor) {
        super(3, fieldName, alternateName, exportName, 32768,
                borderColor, backgroundColor);
    }
    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2
     * @param fieldFlags field flags; 0x8000 is always added
     * @param borderColor border color
     * @param backgroundColor background color
     */

    public PdfFormRadioButton(String fieldName, String alternateName,
                              String exportName, int fieldFlags, Color borderColor, Color backgroundColor) {
        super(3, fieldName, alternateName, exportName,(fieldFlags | 0x8000),
                borderColor, backgroundColor);
    }
    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(String fieldName, Color borderColor, Color backgroundColor) {
        super(3, fieldName, 32768, borderColor, backgroundColor);
    }

    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     * @param fieldFlags field flags; 0x8000 is always added
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(String fieldName, int fieldFlags, Color borderColor, Color backgroundColor) {
        super(3, fieldName, fieldFlags | 0x8000, borderColor, backgroundColor);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, Color borderColor, Color backgroundColor) {
        super(3, radioButtonRect, fieldName, 32768, borderColor, backgroundColor);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     * @param fieldFlags field flags; 0x8000 is always added
     * @param borderColor border color
     * @param backgroundColor background color
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, int fieldFlags, Color borderColor,
                              Color backgroundColor) {
        super(3, radioButtonRect, fieldName, fieldFlags | 0x8000, borderColor, backgroundColor);
    }

    /**
     * Create PdfFormRadioButton.
     */
    PdfFormRadioButton() {
        super(3);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     * @param fieldFlags field flags; 0x8000 is always added
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, int fieldFlags) {
        super(3, radioButtonRect, fieldName, (fieldFlags | 0x8000));
    }

    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     */
    public PdfFormRadioButton(String fieldName) {
        super(3, fieldName, 32768);
    }

    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     * @param fieldFlags field flags; 0x8000 is always added
     */
    public PdfFormRadioButton(String fieldName, int fieldFlags) {
        super(3, fieldName, fieldFlags | 0x8000);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button position information in PDF device space
     */
    public PdfFormRadioButton(PdfRect radioButtonRect) {
        super(3, 32768);
        setRect(radioButtonRect);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button position information in PDF device space
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2 compatibility
     * @param fieldFlags field flags; 0x8000 is always added
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, String alternateName,
                              String exportName, int fieldFlags) {
        super(3, radioButtonRect, fieldName, alternateName, exportName, fieldFlags | 0x8000);
    }

    /**
     * Create PdfFormRadioButton
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2 compatibility
     * @param fieldFlags field flags; 0x8000 is always added
     */
    public PdfFormRadioButton(String fieldName, String alternateName,
                              String exportName, int fieldFlags) {
        super(3, fieldName, alternateName, exportName, fieldFlags | 0x8000);
    }

    /**Create PdfFormRadioButton
     *@param fieldName fully qualified name of this field
     *@param exportName mapping name of this field for PDF 1.2 compatibility
     */
    public PdfFormRadioButton(String fieldName, String alternateName, String exportName){
        super(3, fieldName, alternateName, exportName, 32768);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonRect radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     * @param exportName mapping name of this field for PDF 1.2 compatibility
     */
    public PdfFormRadioButton(PdfRect radioButtonRect, String fieldName, String alternateName,
                              String exportName) {
        super(3, radioButtonRect, fieldName, alternateName, exportName, 32768);
    }

    /**
     * Create PdfFormRadioButton
     * @param radioButtonx radio button bounding rectangle in PDF device space
     * @param fieldName fully qualified name of this field
     */
    public PdfFormRadioButton(PdfRect radioButtonx, String fieldName) {
        super(3, radioButtonx, fieldName, 32768);
    }

    /*
     * Override clone method to return PdfFormRadioButton
     */
    public Object clone() {
        PdfFormRadioButton c = (PdfFormRadioButton)super.clone();
        return c;
    }
    /**
     * Returns a list holding only this field.
     */
    public synchronized List getChildList() {
        ArrayList childList = new ArrayList();
        childList.add(this);

        return childList;
    }

    /**
     * Sets the appearance state. When the button has a parent, every radio button
     * of the group with the same On state gets the state and the others get the opposite.
     */
    public synchronized void setState(int n) {
        if (this.parentField != null && this instanceof PdfFormRadioButton) {
            int i = 0;
            int size = this.parentField.kids.size();

            while (i < size) {
                PdfFormField f = (PdfFormField) this.parentField.kids.get(i);

                if (f instanceof PdfFormRadioButton) {
                    PdfFormRadioButton b = (PdfFormRadioButton) f;
                    if (b.onState().equals(onState()))
                        b.appearanceState = n;
                    else
                        b.appearanceState = n ^ 1;
                }
                i++;

            }
        } else {
            //this is to ensure that the appearance state is set even if the parent is null.
            this.appearanceState = n;
        }
    }

}
