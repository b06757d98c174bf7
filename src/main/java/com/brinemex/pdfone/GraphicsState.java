package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.geom.AffineTransform;

class GraphicsState {

    TilingPattern fontInfo;
    String textFontName;
    PdfPen pen;
    PdfBrush brush;
    AffineTransform textMatrix;
    ColorSpaceBase strokeColorSpace;
    ColorSpaceBase fillColorSpace;
    int renderMode;
    float lineWidth;    
    float flatness;
    float miterLimit;
    String xObjectName;
    float wordSpacing;
    float charSpacing;
    float horizontalScale;
    float textLead;
    float textRise;
    
}
