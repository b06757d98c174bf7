/*
 * Declares what a font implementation must provide to the renderer. createFont loads a font from a
 * name and a byte buffer, together with an ascent/descent factor, x and y resolutions and an
 * encoding type. The getters then report the font's metrics, bounding box and names. The shape
 * methods turn a string, a string array, a single char, a glyph name or a glyph index into
 * java.awt Shapes at a given scale. These builders report failure through FontException, and
 * dispose may throw IOException.
 */
package com.brinemex.pdfone;

import java.awt.Shape;
import java.io.IOException;

/**
 * This interface accepts the
 * details for the font-files and serves the creation of a font object.&nbsp; Additionally, 
 * it provides the shape defining routines from the font file 
 */
interface FontProgram {
	/**
	 * Integer encoding codes with the same int type as createFont's encodingType and getEncoding's
	 * result. ENCODING_NONE and ENCODING_ADOBE_CUSTOM share the value 0, so the two cannot be told
	 * apart by value.
	 */
	public static final int ENCODING_NONE = 0, 
							ENCODING_APPLE_ROMAN = 2, 
							ENCODING_MS_SYMBOL = 3,
							ENCODING_ADOBE_CUSTOM = 0,
							ENCODING_UNICODE = 1;

	public int getErrorCode();
	
	public String getName();

	public int getEncoding();

	public long getXRes();

	public long getYRes();

	public short getAscent();

	public short getDescent();

	public short getLeading();

	public float getCap_height();

	public float getX_height();

	public float getStem_v();

	public int getBbox_x_min();

	public int getBbox_x_max();

	public int getBbox_y_min();

	public int getBbox_y_max();
					
	public int getUnits_per_em();

	public String getFamily_name();

	public String getStyle_name();
	
	public short getUnderscore_position();
	
	public short getUnderscore_size();
	
	public String getPostscript_name();

	public Shape getShapeForText(double scale, String text,
								 boolean isFilled, boolean kernAdjustments)
		throws FontException;
		
	public Shape getShapeForChar(double scale, char code, boolean isFilled)
		throws FontException;

	public Shape getShapeForGlyphName(double scale, String glyphName, 
									  boolean isFilled)
		throws FontException;

	public Shape getShapeForGlyphIndex(double scale, long index,
									   boolean isFilled)
		throws FontException;

	public int getContoursCountForChar(double scale, char code,
										boolean isFilled, boolean kernAdjustments);
			
	public double getFontSize();

	public void setFontSize(double pFontSize) throws FontException;

	public Shape getShapeForStringArray(double scale, String[] strings,
										boolean isFilled, boolean kernAdjustments)
		throws FontException;

	public void dispose() throws IOException;

	public boolean isFontAttributesLoaded();

	public boolean isVertical_direction();
	
	public Shape getShapeForIdentityH_Text(double scale,
										   String text,
										   boolean isFilled,
										   boolean kernAdjustments,
										   float charSpacing)
		throws FontException;

	/**
	 * Only this method and setFontSize among the setters can fail with FontException. A failure
	 * here is reported by the throw, not by a return value.
	 */
	public void createFont(String fontName, byte[] fontBuff,
						   double ascentDescent, long xRes, long yRes,
						   int encodingType) throws FontException;
}
