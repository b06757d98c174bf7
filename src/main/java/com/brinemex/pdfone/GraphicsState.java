/*
 * A plain holder for pen, brush, text matrix, color spaces, alphas, font, spacing, rise, render
 * mode and XObject name, with no behaviour of its own.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.geom.AffineTransform;

class GraphicsState {

    TilingPattern patternCell;
    String textFontName;
    PdfPen pen;
    PdfBrush brush;
    AffineTransform textMatrix;
    ColorSpaceBase strokeColorSpace;
    ColorSpaceBase fillColorSpace;
    int renderMode;
    float strokeAlpha;    
    float charSpacing;
    float textLead;
    String xObjectName;
    float textRise;
    float fontSize;
    float fillAlpha;
    float horizontalScale;
    float wordSpacing;
    
}
