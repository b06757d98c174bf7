/*
 * Adapts a font loaded through FontFactory to the FontProgram interface, producing glyph outlines
 * as java.awt shapes. createFont must run first: it loads the font from bytes, stores the
 * horizontal resolution and maps an integer code onto an EncodingType. The outline methods pass
 * that resolution and encoding with every request and rethrow engine errors as MessageException
 * carrying the original message. Of the metric getters, only ascent, descent and units per em
 * query the font; the rest return fixed zero, false or null.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.TtcReader;
import com.brinemex.xtremefontengine.EncodingType;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.XFEException;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;

public class PDFViewerXFEFont implements FontProgram
{
	/**
	 * Set only for codes 0 to 3; other codes leave the previous value.
	 */
	EncodingType encoding;
	String fontBaseName;
	float fontSize;
	/**
	 * The resolution passed to createFont, narrowed to int; the vertical resolution is not kept.
	 */
	int xRes;
	IFont font;

	public Shape getShapeForGlyphIndex(double fontSize, long glyphIndex,
			boolean isANSI) throws FontException {
		try {
			return font.getOutlineForGlyphID((int)glyphIndex, (float)fontSize, xRes, encoding);
		} catch (Exception e) {
			throw new MessageException(e.getMessage());
		}
	}

	public Shape getShapeForGlyphName(double fontSize, String glyphName,
			boolean isANSI) throws FontException {
		try {
			return font.getOutlineForGlyphName(glyphName, (float)fontSize, xRes, encoding);
		} catch (Exception e) {
			throw new MessageException(e.getMessage());
		}
	}

	public Shape getShapeForChar(double fontSize, char ch, boolean isANSI) throws FontException {
		try {
			return font.getOutlineForCharcode(ch, (float)fontSize, xRes, encoding);
		} catch (Exception e) {
			throw new MessageException(e.getMessage());
		}
	}

	/**
	 * Code 0 maps to None, 1 to BMP-only Unicode, 2 to Mac Roman and 3 to Symbol. The font is
	 * loaded before the encoding check, and every failure ends as a MessageException.
	 */
	public void createFont(String FontBaseName, byte[] memory, double size, long xRes, long YRes, int encoding) throws FontException {
		try{
			this.fontBaseName= FontBaseName;
			font= FontFactory.load(memory);
			this.xRes= (int) xRes;
			fontSize= (float) size;

			if(encoding == 1){
				this.encoding= EncodingType.Microsoft_Unicode_BMPonly;
			}else if(encoding == 0){
				this.encoding= EncodingType.None;
			}else if(encoding == 0){
				this.encoding= EncodingType.None;
			}else if(encoding == 2){
				this.encoding= EncodingType.Macintosh_Roman;
			}else if(encoding == 3){
				this.encoding= EncodingType.Microsoft_Symbol;
			}

			// None skips the support check; any other encoding the font does not list is rejected.
			if(this.encoding != EncodingType.None && !(font.getSupportedEncodings().contains(this.encoding)))
				throw new MessageException(PdfTextState.decodeString(""));
		}catch(Exception xfe){
			throw new MessageException(xfe.getMessage());
		}
	}

	public Shape getShapeForIdentityH_Text(double fontSize, String str,
			boolean isKerning, boolean isANSI, float charWidthForCharCodeZero) throws FontException {
		return null;
	}

	/**
	 * Stores the size used by the outline calls. An entry longer than one character that starts
	 * with the prefix is looked up as a glyph name without its first character; otherwise its
	 * first character is used as a char code. An empty array gives null, and an empty entry throws
	 * inside the try and becomes a MessageException.
	 */
	public Shape getShapeForStringArray(double fontSize, String[] str,
			boolean bAllowTransform, boolean contour
	) throws FontException {
		
		this.fontSize= (float) fontSize;
		// only the first entry is used
		for(int i= 0; i < str.length; i++){
			try{
				if(str[i].length() > 1 && str[i].startsWith(TtcReader.decodeText(""))){
					return font.getOutlineForGlyphName(str[i].substring(1), this.fontSize, xRes, encoding);
				}else{
					return font.getOutlineForCharcode(str[i].charAt(0), this.fontSize, xRes, encoding);
				}
			}catch(Exception xfe){
				throw new MessageException(xfe.getMessage());
			}
		}

		return null;
	}

	public Shape getShapeForText(double fontSize, String str, boolean isKerning, boolean isANSI) throws FontException {
		return null;
	}

	/**
	 * Counts PathIterator steps, so moves and closes are included: a square drawn as a move, three
	 * lines and a close counts 5. On IOException the empty starting path is iterated, so both
	 * failures yield 0.
	 */
	public synchronized int getContoursCountForChar(double fontSize, char ch, boolean isKerning, boolean isANSI) {
		GeneralPath path= new GeneralPath();

		PathIterator pi= null;
		int count= 0;

		try{
			path= font.getOutlineForCharcode(ch, (float)fontSize, xRes, encoding);
		}catch(IOException xfe){
			
		}catch(XFEException xfe){
			return 0;
		}
		
		pi= path.getPathIterator(null);

		while (!pi.isDone()){
			count++;
			pi.next();					
		}

		return count;
	}
	
	/**
	 * The engine's ascent is narrowed to short.
	 */
	public short getAscent() {
		return (short)font.getAscent();
	}

	public short getDescent() {
		return (short)font.getDescent();
	}
	
	public String getFamily_name() {
		return null;
	}

	public long getXRes() {
		return 0;
	}

	public long getYRes() {
		return 0;
	}

	/**
	 * Closes the underlying font; the outline methods call into the same font object afterwards.
	 */
	public void dispose() throws IOException {
		font.close();
	}
	public void setFontSize(double size) throws FontException {
		this.fontSize= (float) size;
	}

	public int getErrorCode() {
		return 0;
	}

	public String getName() {
		return null;
	}

	public int getEncoding() {
		return 0;
	}

	public double getFontSize() {
		return 0;
	}

	public float getCap_height() {
		return 0;
	}

	public float getX_height() {
		return 0;
	}

	public int getUnits_per_em() {
		return font.getUnits_per_em();
	}

	public String getPostscript_name() {
		return null;
	}

	public String getStyle_name() {
		return null;
	}

	public boolean isFontAttributesLoaded() {
		return false;
	}

	public boolean isVertical_direction() {
		return false;
	}

	public int getBbox_x_max() {
		return 0;
	}

	public int getBbox_y_max() {
		return 0;
	}

	public int getBbox_x_min() {
		return 0;
	}

	public int getBbox_y_min() {
		return 0;
	}

	public float getStem_v() {		
		return 0;
	}

	public short getLeading() {
		return 0;
	}

	public short getUnderscore_position() {
		return 0;
	}

	public short getUnderscore_size() {
		return 0;
	}
}
