package com.brinemex.pdfone;

import java.io.IOException;

/**
 * An interface that defines a set of operations (methods) required for content processing.
 */
interface ContentOperatorHandler {
	
	/**
	 * (Content processor interaction for PDF operation 'f' and 'F') Fills the path using
	 * non-zero winding rule.
	 */
	public void fillPath();

	/**
	 * Signals the end of the page.
	 */
	public void endOfPage();
	
	
	/**
	 * (Content processor interaction for PDF operation 'Ts') Sets the text rise.
	 * @param textRise  Text rise value.
	 */
	public void updateTextRise(float textRise);
	
	/**
	 * (Content processor interaction for PDF operation 'Tw') Sets the word spacing.
	 * Word space is used by text showing operators to add or subtract some space after
	 * every ASCII space character.
	 * @param wordSpacing  Word space value.
	 */
	public void updateTextWordSpace(float wordSpacing);
	
	/**
	 * (Content processor interaction for PDF operation 'TL') Sets the text leading or
	 * interline space.
	 * @param textLead  Text leading or interline space.
	 */
	public void updateTextLead(float textLead);

    /**
     * (Content processor interaction for PDF operation 'CS') Updates the current stroke color space.
     * @param resourceName resource name
     * @throws PdfException on error
     * @throws IOException on i/o error
     */
    void updateColorSpaceForStroke(String resourceName) throws PdfException, IOException;

    /**
     * (Content processor interaction for PDF operation 'd') Updates the current dash pattern.
     * @param pattern dash pattern
     * @param phase dash phase
     */
    public void updateDashPattern(String pattern, String phase);

    /**
	 * (Content processor interaction for PDF operation 'ET') Compels the  content processor to flush out
	 * all the text for the last 'BT'-'ET' pair.
	 */
	public void endText();
	
	/**
	 * (Content processor interaction for PDF operation 'Tz').  Sets the horizontal scaling parameter of text.
	 */
	public void updateTextHorizontalScale(float textScale);
	
	/**
	 * (Content processor interaction for PDF operation 'Tf') Sets the text font.
	 * @param textFontName  Name of the text font resource.
	 * @param fontSize  Font size in user unit.
	 * @throws IOException
	 */
	public void updateTextFont(String textFontName, float fontSize) throws IOException, PdfException;
	/**
	 * (Content processor interaction for PDF operation 're').
	 */
	public void rectangleTo(double x, double y, double w, double h);
	
	/**
	 * (Content processor interaction for PDF operation 'BT') Starts processing (parsing and filtering)
	 * of a text block.
	 */
	public void beginText();

    /**
     * (Content processor interaction for PDF operation 'cs') Updates the current fill color space.
     * @param resourceName resource name
     * @throws PdfException on error
     * @throws IOException on i/o error
     */
    void updateColorSpaceForFill(String resourceName) throws PdfException, IOException;

    /**
     * (Content processor interaction for PDF operation 'rg') Updates the current fill color.
     * @param red red value.
     * @param green green value.
     * @param blue blue value.
     */
    void updateFillColor_rgb(float red, float green, float blue);

    /**
     * (Content processor interaction for PDF operation 'g') Updates the current fill color.
     * @param gray gray value.
     */
    void updateFillColor_gray(float gray);

    /**
     * (Content processor interaction for PDF operation 'k') Updates the current fill color.
     * @param cyan cyan value.
     * @param magenta magenta value.
     * @param yellow yellow value.
     * @param key key value.
     */
    void updateFillColor_cmyk(float cyan, float magenta, float yellow, float key);

    /**
     * (Content processor interaction for PDF operation 'cm') Updates the current transformation matrix.
     * @param scaleX  a
     * @param shearY  b
     * @param shearX  c
     * @param scaleY  d
     * @param translateX  e
     * @param translateY  f
     */
    void updateCM(float scaleX, float shearY, float shearX, float scaleY, float translateX,
                  float translateY);

    /**
	 * (Content processor interaction for PDF operation 'W') Sets the clipping path using non-zero winding rule.
	 */
	public void clipPath();

    /**
	 * (Content processor interaction for PDF operation 'q') Saves the graphics state.
	 */
	public void saveGraphicsState();

    /**
     * (Content processor interaction for PDF operation 'SC') Updates the current stroke color.
     * @param color  The color values for the colorspace.
     */
    public void updateColorSpaceForStroke_SC(String[] color);

    /**
	 * (Content processor interaction for PDF operation 'BI') Draws the inline image.
	 * @param imageEntry  A char buffer containing the unfiltered image dictioary entries and
	 * image data separated by the keyword 'ID' and terminated by the keyword 'EI'.
	 * @throws IOException
	 */
	public void drawInlineImage(byte[] imageEntry) throws IOException, PdfException;
	
	/**
	 * (Content processor interaction for PDF operation 'b*' and 'B*') Fills the path using
	 * even-odd winding rule.
	 */
	public void fillStrokePathUsingEvenOddRule();
	
	/**
	 * Reports an error that occurred while rendering.
	 */
	public void sendRenderError(Throwable throwable);
	
	/**
	 * (Content processor interaction for PDF operation 'w') Sets the pen width.
	 * @param penWidth  Pen width.
	 */
	public void updatePenWidth(double penWidth);
	
	/**
     * (Content processor interaction for PDF operation 'm') Moves the current contour to new contour (i.e
     * begin a new contour).
     * @param xC  x-cordinate of the new contour.
     * @param yC  y-cordinate of the new contour.
     */
    public void moveTo(float xC, float yC);
	
	/**
     * (Content processor interaction for PDF operation 'l') Closes the current contour and starts a new contour.
     * @param x  x-cordinate of the previous point, which will be joined with the current contour.
     * @param y  y-cordinate of the previous point, which will be joined with the current contour.
     */
    public void lineTo(float x, float y);
	
	public void strokePath(String stroke);
    
    /**
     * (Content processor interaction for PDF operation 'i') Sets the flatness.
     * @param flatness  Flatness value.
     */
    public void updateFlatness(float flatness);
    
    /**
     * (Content processor interaction for PDF operation 'Tj'. 'TJ', '''' or '"')
     * Flushes out the parsed text to the content processor to render.
     * 
     * @param parsedText  the parsed text
     * @param encodingName  name of the encoding of the text
     * 
     * @throws PdfException 
     */
    public void showText(String parsedText, String encodingName)throws PdfException, IOException;
    
    /**
     * Closes the current contour.
     */
    public void closePath();
    
    /**
     * (Content processos interaction for PDF operation 'Q') Restores the graphics state.
     */
    void restoreGraphicsState() throws IOException, PdfException;
    
    /**
     * (Content processor interaction for PDF operation 'Tm') Set the text matrix and text line matrix.
     * @param scaleX  a
     * @param shearY  b
     * @param shearX  c
     * @param scaleY  d
     * @param e  e
     * @param f  f
     */
    public void updateTextMatrix(float scaleX, float shearY, float shearX, float scaleY, float e, float f);
    
    /**
     * (Content processor interaction for PDF operation 'T*') Moves to the start of the next line (identical to '0 Td.')
     */
    void moveToStartOfNextLine();
    
    /**
     * (Content processor interaction for PDF operation 'gs') Updates the graphics state from ExtGState dictionary.
     * @param gsDictResName  The name under which the ExtGState dictionary resource is defined.
     * @throws IOException
     * @throws PdfException 
     */
    public void updateFromExtGraphicsStateDict(String gsDictResName) throws IOException, PdfException;
    
    /**
     * (Content processor interaction for PDF operation 'j') Sets the line join style .
     * @param lineJoinStyle  This can have a value of either 0(Miter join), 1(Round join) 
     * or 2 (Bevel join).
     */
    public void updateLineJoinStyle(int lineJoinStyle);
    
    /**
     * (Content processor interaction for PDF operation 'TD') Moves to the start of the next line and sets the new
     * text leading. (Identical to '-Ty TL Tx Ty TD'.)
     * @param Tx  Tx
     * @param Ty  Ty
     */
    public void updateTextPositionAndSetLeading(float Tx, float Ty);
    
    /**
     * (Content processor interaction for PDF operation 'Td') Moves to the start of the next line.
     * @param tx  tx
     * @param ty  ty
     */
    public void updateTextPosition(float tx, float ty);
    
    /**
     * 
     * (Content porcessor interaction for PDF operation 'sc') Updates the current fill color.
     * @param colors  Array of color values.
     */
    public void updateColorSpaceForFill_sc(String[] colors);
    
    /**
     * (Content processor interaction for PDF operation 'J') Sets the line cap style to be used when
     * stroking a path.
     * @param lineCapStyle  This can have a values of either 0(Butt cap), 1(Round cap) or 
     * 2(Projecting square cap).
     */
    public void updateLineCapStyle(int lineCapStyle);
    
    /**
     * (Content processor interaction for PDF operation 'd1') Sets the chached device.
     * @param wx  wx
     * @param wy  wy
     * @param llx  llx
     * @param lly  lly
     * @param urx  urx
     * @param ury  ury
     */
    public void setChachedevice_d1(float wx, float wy, float llx, float lly, float urx, float ury);
    
    /**
     * (Content processor interaction for PDF operation 'd0') Sets the glyph width.
     * @param wx  wx
     * @param wy  wy
     */
    public void setCharWidth_d0(float wx, float wy);
    
    /**
     * (Content processor interaction for PDF operation 'c') Adds a bezier curve to the current contour.
     * @param x1  x coordinate of the first control point of the bezier curve
     * @param y1  y coordinate of the first control point of the bezier curve
     * @param x2  x coordinate of the second control point of the bezier curve
     * @param y2  y coordinate of the second control point of the bezier curve
     * @param x3  x coordinate of the end point of the bezier curve
     * @param y3  y coordinate of the end point of the bezier curve
     */
    public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3);
    
    /**
     * (Content processor interaction for PDF operation 'y') Adds a bezier curve to the current contour, with 
     * the specified end segment point and the first control point being equal to the previous end point.
     * @param x2  x coordinate of the second control point of the bezier curve
     * @param y2  y coordinate of the second control point of the bezier curve
     * @param x3  x coordinate of the end point of the bezier curve
     * @param y3  y coordinate of the end point of the bezier curve
     */
    public void curveTo_y(float x2, float y2, float x3, float y3);
    
    /**
     * (Content processor interaction for PDF operation 'v') Adds a bezier curve to the current contour, with 
     * the specified end segment point and the second control point being equal to the end point.
     * @param x1  x coordinate of the first control point of the bezier curve
     * @param y1  y coordinate of the first control point of the bezier curve
     * @param x3  x coordinate of the end point of the bezier curve
     * @param y3  y coordinate of the end point of the bezier curve
     */
    public void curveTo_v(float x1, float y1, float x3, float y3);
    
    /**
     * (Content processor interaction for PDF operation 'Tr') Sets text render mode.
     * @param textRenderMode  Text render mode.
     */
    public void updateTextRenderMode(int textRenderMode);
    
    /**
     * (Content processor interaction for PDF operation 'Tc') Sets the character spacing.
     * Character space is used by text showing operators to add or subtract some space after
     * each character.
     * @param charSpacing  Character space.
     */
    public void updateTextCharSpace(float charSpacing);

    /**
     * (Content Processor interaction for PDF operation 'Do') Draws the named XObject.
     * @param xObjectName  name of the XObject resource
     * @throws PdfException if there is a PDF specification error
     * @throws IOException If an IO error occurs
     */
    public void drawXObject(String xObjectName) throws IOException, PdfException;

    /**
	 * (Content Processor interaction for PDF operation 'Do') Draws the input Form XObject
	 * Form XObject can draw tet or background colo or an RBG image etc.
	 * @param formXObject This is the  Form XObject
	 * @throws PdfException if there is a PDF specification error
	 * @throws IOException If an IO error occurs
	 */
	public void drawFormXObject(PdfStream formXObject) throws IOException, PdfException;

	/**
	 * (Content Processor interaction for PDF operation 'Do') Draws the input Image XObject
	 * Image XObject can draw RGB image, CMYK image etc. 
	 * @param imageXObject This is the  Image XObject
	 * @throws PdfException if there is a PDF specification error
	 * @throws IOException If an IO error occurs
	 */ 
	public void drawImageXObject(PdfStream imageXObject, boolean isStencilMask) throws IOException, PdfException;
    
    /**
     * Performs any required cleanup of resources.
     */
    public void dispose();
	
    void startProcessing();

    public void setGraphicsPattern(PdfDict pattern, byte[] rawStreamData,
                                   TilingPattern fillAsPattern)
            throws IOException, PdfException;

    public void updateShadingPattern(String pattern);

    public void clipPathUsingEvenOddRule();

    public void clipPathUsingNonZeroWindingRule();

    public void closeFillStrokePathUsingNonZeroWindingRule();

    public void closeFillStrokePathUsingEvenOddRule();

    public void updateMiterLimit(final double miterLimit);

    public void updateStrokeColor_GRAY(float gray);

    public void updateStrokeColor_RGB(float red, float green, float blue);

    public void updateStrokeColor_CMYK(float cyan, float magenta, float yellow, float key);

    public void fillPathUsingEvenOddRule();

    public void fillStrokePathUsingNonZeroWindingRule();
    
}
