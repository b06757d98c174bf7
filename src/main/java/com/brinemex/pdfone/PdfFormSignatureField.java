/*
 * A form field that displays a signature. fill links a PdfSignature to this field and to a
 * document; set fills the field dictionary, generates a boxed appearance listing the signature's
 * details if none exists, adds a font and color string when a font is present, then hands off to
 * the superclass. generateAppearance relies on buildSignatureText for its lines and shrinks the
 * font until they fit, and isUnsigned reports whether a signature is attached or recorded.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PdfFormSignatureField extends PdfFormField {
    /**
     * Set by fill; while it is null, generateAppearance draws nothing and isUnsigned cannot return
     * false on its account.
     */
    PdfSignature signature;  //backward reference
    /**
     * Either set beforehand or taken by fill from the source dictionary's origin document when
     * fieldMode is 2.
     */
    PdfDocument document;

    /**
     * Fills this field with the specified signature and links the signature
     * to the document of this field, if there is one.
     * 
     * @param signature The signature information to be used by this field.
     *  
     * @exception IOException if stream i/o operation fails
     * @exception PdfException if a PDF compliant error occurs
     */    	
    public void fill(PdfSignature signature) throws IOException, PdfException {
        // The link runs both ways, so the signature can reach its field through formField.
        this.signature = signature;
        signature.formField = this;
        if (document != null) {
            signature.document = document;
            // Only the first signature attached becomes the document's signature; later fills
            // leave it in place.
            if (document.signature == null) document.signature = signature;
        } else
        if ((fieldMode == 2) && (sourceDict != null) && (sourceDict.originDoc != null)) {
            // In fieldMode 2 with no document yet, the source dictionary's origin document is
            // adopted; in other cases the signature stays without a document until set assigns
            // one.
            document = (PdfDocument)sourceDict.originDoc;
            signature.document = document;
            if (document.signature == null) document.signature = signature;
        }
    }

    /**
     * Builds the five text lines and returns them joined; lineCount[0] and maxLengthLine act as
     * outputs that generateAppearance uses for font sizing.
     */
    private String buildSignatureText(int[] lineCount, StringBuffer maxLengthLine) {
        String fileName = "";
        String reason = "";
        String location = "";
        String contactInfo = "";
        Date timeStamp = null;
        String authDate = "";
        if (signature != null) {
            if (signature.fileBaseName != null) fileName = signature.fileBaseName;
            if (signature.reason != null) reason = signature.reason;
            if (signature.location != null) location = signature.location;
            if (signature.contactInfo != null) contactInfo = signature.contactInfo;
            // A missing timestamp is filled with the current time and stored back, so later
            // appearances show the same time.
            if (signature.timeStamp != null) timeStamp = signature.timeStamp;
            else {
                Calendar dt = Calendar.getInstance();
                timeStamp = dt.getTime();
                signature.timeStamp = timeStamp;
            }
        }
        // Each value gets a fixed prefix and suffix; null values become empty and still produce a
        // line.
        fileName = LoggerFactory.h("") + fileName + PdfTextFontInfo.decodeString("");
        reason = LoggerFactory.h("") + reason + PdfTextFontInfo.decodeString("");
        location = LoggerFactory.h("") + location + PdfTextFontInfo.decodeString("");
        contactInfo = LoggerFactory.h("") + contactInfo + PdfTextFontInfo.decodeString("");
        authDate = LoggerFactory.h("") + (timeStamp == null ? "" : timeStamp.toString());

        ArrayList signatureLines = new ArrayList();
        signatureLines.add(fileName);
        signatureLines.add(reason);
        signatureLines.add(location);
        signatureLines.add(contactInfo);
        signatureLines.add(authDate);

        StringBuffer sbLines = new StringBuffer();
        String maxLine = "";
        int maxLength = 0;
        for (int i = 0; i < signatureLines.size(); i++) {
            String line = (String)signatureLines.get(i);
            // The strict comparison keeps the first of equally long lines; for lengths 12, 30, 8,
            // 30, 9 the second line wins.
            if (line.length() > maxLength) {
                maxLength = line.length();
                maxLine = line;
            }
            sbLines.append(line);
        }
        // Always 5, since every line is added whether empty or not.
        lineCount[0] = signatureLines.size();
        maxLengthLine.append(maxLine);
        return sbLines.toString();
    }

    // Generate normal appearance according to the properties set.
    void generateAppearance(PageGeometry geometry, PdfRect wRect) throws IOException, PdfException {
        // An existing appearance is kept, so this runs only once unless normalAppearance is
        // cleared.
        if (normalAppearance == null) {
            if (signature == null) return;
            // With no signature or a zero or negative size, no appearance is made and set skips
            // writing one.
            if ((wRect.width <= 0) || (wRect.height <= 0)) return; //Ignore invalid rect
            PdfPen pen = new PdfPen();

            PdfBrush brush = new PdfBrush();

            pen.strokeColor = this.borderColor;
            // The pen is at least 2 wide even when borderWidth is smaller.
            pen.width = Math.max(2, borderWidth);

            if (borderStyle == 1) {
                int[] dash = getDashPattern();
                if (dash == null) dash = new int[] { 3, 2, 0 };
                // Each dash entry is read only if present, so short patterns default the rest to
                // 0.
                pen.dashLength = dash.length < 1 ? 0 : dash[0];
                pen.dashGap = dash.length < 2 ? 0 : dash[1];
                pen.dashPhase = dash.length < 3 ? 0 : dash[2];
            }
            // For 90 or 270 degree rotation the box is drawn with width and height swapped.
            if ((rotation == 90) || (rotation == 270)) {
                double tmp = wRect.width;
                wRect.width = wRect.height;
                wRect.height = tmp;
            }

            brush.fillColor = this.backgroundColor;

            // Text area inset by the pen on each side: a 100 by 40 box with pen 2 gives 96 by 36,
            // clamped at 0.
            double rectW = wRect.width - (2 * pen.width);
            rectW = (rectW < 0) ? 0 : rectW;
            double rectH = wRect.height - (2 * pen.width);
            rectH = (rectH < 0) ? 0 : rectH;

            int[] lineCount = new int[1];
            StringBuffer sbMaxLengthLine = new StringBuffer();
            String signatureText = buildSignatureText(lineCount, sbMaxLengthLine);
            String maxLengthText = sbMaxLengthLine.toString();
            PdfFont t = (this.font == null) ? (PdfFont.create("", 10, 0)) : this.font;
            this.font = t;
            // Starts at one point below the text height, fits the longest line to the box width,
            // then shrinks until one line fits and again until all five lines fit the height.
            t.setSize((int) rectH - 1);
            if (maxLengthText != null) {
                PdfFont.adjustFontSize(t, wRect, maxLengthText);
                while ((t.getHeight()) > rectH) t.setSize(t.getSize() - 1);
            }
            while (rectH < (t.getHeight() * lineCount[0])) t.setSize(t.getSize() - 1);

            normalAppearance = new PdfAppearanceStream(wRect);
            this.normalAppearance.rotation = getRotationForAppearance(geometry);

            if (borderColor != null || backgroundColor != null) this.normalAppearance.drawRect(wRect, (borderColor == null ? null : pen), (backgroundColor == null ? null : brush));

            PdfTextFormatter tf = new PdfTextFormatter();
            // alignment is set to 0 right here, so the switch takes the default branch and the
            // text uses alignment 1 with wrapping.
            alignment = 0;
            switch (alignment) {
                case 1:
                    tf.setAlignment(4);
                    break;
                case 2:
                    tf.setAlignment(2);
                    break;
                default:
                    tf.setAlignment(1);
            }
            tf.setWrap(true);

            normalAppearance.transparent = true;
            // The text is placed inside the border, offset by the pen width.
            normalAppearance.writeText(signatureText, t, new PdfRect(pen.width, pen.width, rectW, rectH), tf);

        }
    }

    /**
     * Has no effect for signature fields.
     */
    public synchronized void setValue(String value) {
        //Does not do anything
    }

    /**
     * True when no signature is attached, except in fieldMode 2, where it is true only if the
     * field dictionary's looked-up value is a PDF null.
     */
    public boolean isUnsigned() {
        if (signature != null) return false;
        if (fieldMode == 2) {
            if (PdfNull.isNull(this.fieldDict.getValue(new PdfName("")))) return true;
        } else return true;
        return false;
    }

    void write(PdfStdDocument doc) throws IOException, PdfException {
        // prepareWrite runs before the superclass writes the field.
        prepareWrite(doc);
        super.write(doc);
    }

    protected void set(PageGeometry geometry, PdfStdDocument doc) throws IOException, PdfException {
        if (signature != null) {
            // A signature not yet linked is tied to the document being written and recorded as its
            // signature.
            if (signature.document == null) {
                signature.document = (PdfDocument)doc;
                ((PdfProDocument)doc).signature = signature;
            }
        } else if (fieldMode == 2 && !isDeleted()) {
            // For a field loaded in mode 2 and not deleted, indirect references of its existing
            // value are updated when the document is also in mode 2.
            if (doc.mode == 2) {
                doc.updateIndirectRefs(doc, fieldDict.getValue(new PdfName("")), true);
            }
        }
        HashMap dictMap = (HashMap)fieldDict.getMap();
        dictMap.put(new PdfName(""), new PdfName(""));
        // Points at geometry.dict by its object and generation numbers.
        dictMap.put(new PdfName(""), new PdfIndirectReference(geometry.dict.objNumber, geometry.dict.genNumber));
        dictMap.put(new PdfName(""), new PdfDict(prepareMKDict(geometry)));
        // Uses fieldSize as given; if generateAppearance returns early, normalAppearance stays
        // null and the next line skips it.
        if (normalAppearance == null) generateAppearance(geometry, new PdfRect(0, 0, fieldSize.width, fieldSize.height));
        if (normalAppearance != null) normalAppearance.set(doc);

        //Font support
        if (font != null) {
            String daString = PdfTextFontInfo.decodeString("") + font.getPDFName();
            Color c = font.getColor();
            // Color channels are scaled to 0 to 1, so 255 gives 1 and 128 gives about 0.502; the
            // color part is put before the font part.
            String colorString = PdfWriter.encode(c.getRed() / 255f) + " ";
            colorString = colorString + PdfWriter.encode(c.getGreen() / 255f) + " ";
            colorString = colorString + PdfWriter.encode(c.getBlue() / 255f) + LoggerFactory.h("");
            daString = daString + " " + PdfTextFontInfo.decodeString("") + " " + "";
            daString = colorString + daString;
            fieldDict.map.put(new PdfName(""), new PdfString(daString));
        }
        // The widget is prepared only after the dictionary entries are written, and the superclass
        // set runs last.
        prepareWidget(geometry);
        super.set(geometry, doc);
    }

    /**
     * Every constructor sets fieldKind 7 and clears the field flags; only some assign a name or
     * rectangle.
     */
    public PdfFormSignatureField(PdfRect rect, String fieldName) {
        super();
        this.fieldName = fieldName;
        this.fieldFlags = 0;
        fieldKind = 7;
        setRect(rect);
    }

    public PdfFormSignatureField(PdfRect rect) {
        super();
        fieldKind = 7;
        this.fieldFlags = 0;
        setRect(rect);
    }
    
    PdfFormSignatureField() {
        super();
        fieldKind = 7;
        this.fieldFlags = 0;
    }
    
    public PdfFormSignatureField(String fieldName) {
        super();
        this.fieldName = fieldName;
        fieldKind = 7;
        this.fieldFlags = 0;
    }



}
