/*
 * Holds one run of text with its font, brush, pen, position and text render mode, and draws it
 * onto a Graphics2D. A run is either string-based, drawn through an outline built from g2d's
 * current font and moved to position, or outline-based, drawing a stored Shape scaled by font
 * size. outlineBased, set by whichever constructor is used, picks the branch in render, and the
 * render mode then decides whether the brush fills, the pen strokes, both or neither.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * TextRun represents a run of text that is rendered on a page with the same font characteristics.
 * It is either a String or a Shape.
 */

class TextRun extends Renderer {

    private String text;
    /**
     * Stored outline for outline-based runs; render casts it to GeneralPath when the font size is
     * below 50.
     */
    private Shape outline;
    String fontName;
    int fontType;
    int fontStyle;
    private double fontSize;
    PdfBrush brush;
    PdfPen pen;
    /**
     * Origin for string-based drawing; the outline-based branch of render does not apply it.
     */
    Point2D position;
    /**
     * Render handles values 0 to 6; any other value draws nothing except through the small-size
     * shortcuts.
     */
    int renderMode;
    /**
     * Set only by the metrics constructor; the other constructors leave them 0.
     */
    double fontAscent, fontDescent;
    double unitsPerEm;
    /**
     * True for both Shape constructors and false for the string one; it alone selects the branch
     * in render.
     */
    private boolean outlineBased;

    /**
     * Creates a TextRun from a string.
     */

    public TextRun(String text, String fontName, int fontType, int fontStyle, double fontSize, PdfBrush brush, PdfPen pen, Point2D position, int renderMode) {
        // outline stays null, which is consistent because outlineBased false keeps render on the
        // string branch.
        this.text = text;
        this.fontName = fontName;
        this.fontType = fontType;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.brush = brush;
        this.pen = pen;
        this.position = position;
        this.renderMode = renderMode;
        outlineBased = false;
    }

    public String getText() {
        return text;
    }

    /**
     * Creates a TextRun that is outline based.
     */

    public TextRun(Shape textOutline, String fontName, int fontType, int fontStyle, double fontSize, PdfBrush brush, PdfPen pen, Point2D position, int renderMode) {
        // text stays null, so getText returns null for runs made this way.
        this.outline = textOutline;
        this.fontName = fontName;
        this.fontType = fontType;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.brush = brush;
        this.pen = pen;
        this.position = position;
        this.renderMode = renderMode;
        outlineBased = true;
    }

    /**
     * Lays out getText with g2d's current font, not fontName, so the caller sets the font first.
     * Below size 20 the layout is made at 20 points and scaled by size/20, so size 10 gives 0.5,
     * with no translation. At 20 or above the outline is used unscaled, also with no translation.
     */
    private Shape createOutline(Graphics2D g2d) {
        TextLayout text = null;
        Shape outline = null;
        double currFontSize = getFontSize();
        if (currFontSize < 20) {
            Font newFont = g2d.getFont().deriveFont((float) 20);
            // deriveFont keeps g2d's face and style and changes only the size to 20.
            text = new TextLayout(getText(), newFont, g2d.getFontRenderContext());
            outline = text.getOutline(AffineTransform.getScaleInstance(currFontSize / 20, currFontSize / 20));
        } else {
            text = new TextLayout(getText(), g2d.getFont(), g2d.getFontRenderContext());
            outline = text.getOutline(new AffineTransform());
        }
        return outline;
    }

    public boolean isFreeTypeFontText() {
        return outlineBased;
    }

    /**
     * Creates a TextRun that is outline based, keeping its text and font metrics.
     */

    public TextRun(String text, Shape textOutline, String fontName, int fontType, int fontStyle, double fontSize, double fontAscent, double fontDescent, double unitsPerEm, PdfBrush brush, PdfPen pen, Point2D position, int renderMode) {
        this.text = text;
        this.outline = textOutline;
        this.fontName = fontName;
        this.fontType = fontType;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.unitsPerEm = unitsPerEm;
        this.brush = brush;
        this.pen = pen;
        this.position = position;
        this.renderMode = renderMode;
        outlineBased = true;
    }

    public double getFontSize() {
        return fontSize;
    }

    public Shape getTextOutline() {
        return outline;
    }

    /**
     * Renders the text run with the brush and pen according to its text render mode.
     */

    public void render(Graphics2D g2d, PageRenderer viewerPageRenderer) {

        // The pen stroke is built from width, caps, joins, miter limit and dashes before either
        // branch runs, even for modes that only fill.
        Color brushColor, penColor;
        BasicStroke penStroke;

        brushColor = brush.fillColor;
        penColor = pen.strokeColor;
        penStroke = new BasicStroke((float) pen.width, pen.capStyle, pen.joinStyle,
                (float) pen.miterLimit, (float[]) pen.dashArray, (float) pen.dashPhase);

        if (isFreeTypeFontText()) {

            // Fills use a default BasicStroke and the brush color; stroking modes then switch to
            // the pen color and stroke and leave g2d in that state.
            g2d.setStroke(new BasicStroke());
            g2d.setColor(brushColor);

            Shape fontOutline = null;
            double currFontSize = getFontSize();
            Shape textOutline2 = getTextOutline();
            // Below size 50 the outline is scaled by size/50, so size 12 gives 0.24; at 50 or
            // above the stored outline is used as is.
            if (currFontSize < 50) {
                AffineTransform scaleAffine = AffineTransform.getScaleInstance(currFontSize / 50, currFontSize / 50);
                textOutline2 = ((GeneralPath) getTextOutline()).createTransformedShape(scaleAffine);
            }
            // Below size 5 the scaled outline is filled whatever the render mode, even mode 3.
            if (currFontSize < 5) {
                g2d.fill(textOutline2);
                return;
            }
            fontOutline = textOutline2;
            // Modes 4 to 6 draw the same as 0 to 2; no clip is set here.
            switch (renderMode) {
                case 0: // fill text operator
                    g2d.fill(fontOutline);
                    break;
                case 1: // stroke text operator
                    g2d.setColor(penColor);
                    g2d.setStroke(penStroke);
                    g2d.draw(fontOutline);
                    break;
                case 2: // fill, then stroke text ops
                    g2d.fill(fontOutline);
                    g2d.setColor(penColor);
                    g2d.setStroke(penStroke);
                    g2d.draw(fontOutline);
                    break;
                case 3: // do nothing
                    break;
                case 4:
                    g2d.fill(fontOutline);
                    break;
                case 5:
                    g2d.setColor(penColor);
                    g2d.setStroke(penStroke);
                    g2d.draw(fontOutline);
                    break;
                case 6:
                    g2d.fill(fontOutline);
                    g2d.setColor(penColor);
                    g2d.setStroke(penStroke);
                    g2d.draw(fontOutline);
                    break;
            }
        } else {
            g2d.setColor(brushColor);
            if (getText().length() == 0)
                g2d.drawString(getText(), (float) position.getX(), (float) position.getY());
            else {
                // Below size 2 drawString is used with the brush color, ignoring the render mode
                // and pen.
                if (getFontSize() < 2) {
                    g2d.drawString(getText(), (float) position.getX(), (float) position.getY());
                } else {
                    Shape textOutline = null;
                    switch (renderMode) {
                        case 0: // fill text operator
                            textOutline = createOutline(g2d);
                            // createOutline returns an outline at the origin, so it is translated
                            // to position; position (100, 700) shifts every point by those
                            // amounts.
                            textOutline = ((GeneralPath) textOutline).createTransformedShape(AffineTransform.getTranslateInstance(position.getX(), position.getY()));
                            g2d.fill(textOutline);
                            break;
                        case 1: // stroke text operator
                            textOutline = createOutline(g2d);
                            textOutline = ((GeneralPath) textOutline).createTransformedShape(AffineTransform.getTranslateInstance(position.getX(), position.getY()));
                            g2d.setColor(penColor);
                            g2d.setStroke(penStroke);
                            g2d.draw(textOutline);
                            break;
                        case 2: // fill, then stroke text ops
                            textOutline = createOutline(g2d);
                            textOutline = ((GeneralPath) textOutline).createTransformedShape(AffineTransform.getTranslateInstance(position.getX(), position.getY()));
                            g2d.fill(textOutline);
                            g2d.setColor(penColor);
                            g2d.setStroke(penStroke);
                            g2d.draw(textOutline);

                            break;
                        // Mode 3 is invisible text, so no outline is built or drawn.
                        case 3: // do nothing
                            break;
                        case 4:
                            textOutline = createOutline(g2d);
                            textOutline = ((GeneralPath) textOutline).createTransformedShape(AffineTransform.getTranslateInstance(position.getX(), position.getY()));
                            g2d.fill(textOutline);

                            break;
                        case 5:
                            textOutline = createOutline(g2d);
                            textOutline = ((GeneralPath) textOutline).createTransformedShape(AffineTransform.getTranslateInstance(position.getX(), position.getY()));
                            g2d.setColor(penColor);
                            g2d.setStroke(penStroke);
                            g2d.draw(textOutline);
                            break;
                        case 6:
                            textOutline = createOutline(g2d);
                            textOutline = ((GeneralPath) textOutline).createTransformedShape(AffineTransform.getTranslateInstance(position.getX(), position.getY()));
                            g2d.fill(textOutline);
                            g2d.setColor(penColor);
                            g2d.setStroke(penStroke);
                            g2d.draw(textOutline);

                            break;
                    }
                }
            }
        }
    }
}
