/*
 * Wraps a FontProgram and forwards every call to it unchanged, returning its result and letting
 * its FontException or IOException propagate. The only added behaviour is locking. The methods
 * that build glyph outlines, count contours, change the size or dispose the engine are
 * synchronized on this wrapper, so such calls through one wrapper run one at a time. The metric
 * and name getters and createFont take no lock.
 */
package com.brinemex.pdfone;

import java.awt.Shape;
import java.io.IOException;

class FontWrapper
{
	/**
	 * The only state. It is assigned once, in the constructor, and never reassigned, so every call
	 * reaches the same engine object.
	 */
	private FontProgram engine;
	
	/**
	 * Synchronized like the other shape, contour, size and dispose methods, so a shape is never
	 * built while another locked call on this wrapper is running.
	 */
	public synchronized Shape getShapeForGlyphIndex( double fontSize,long glyphIndex,boolean isANSI)throws FontException
 	{
	
		return engine.getShapeForGlyphIndex( fontSize, glyphIndex,isANSI);
	}
	
	public float getX_height()
	{
		return engine.getX_height();
	}
	
	public synchronized Shape getShapeForGlyphName( double fontSize,java.lang.String glyphName, boolean isANSI )throws FontException
	{
		return engine.getShapeForGlyphName( fontSize,glyphName,isANSI);

	}
	
	public int getBbox_x_max()
	{
		return engine.getBbox_x_max();
	}
	
	/**
	 * Shares the wrapper lock with the shape methods, so it waits for any shape call already in
	 * progress on this wrapper.
	 */
	public synchronized void dispose() throws IOException
	{
		engine.dispose();
	}
	
	/**
	 * Not synchronized, unlike setFontSize, so it can run at the same time as a locked shape call
	 * from another thread.
	 */
	public void createFont(String fontBaseName,byte[] memory, double size, long xRes, long yRes, int encoding)throws FontException
 	 {
 	 	engine.createFont( fontBaseName, memory,size,xRes,yRes,encoding);
 	 }
 	 /**
 	  * No null check: a null engine makes every later method throw NullPointerException.
 	  */
 	 public FontWrapper(FontProgram engine)
    {
    	this.engine=engine;		 		
 	}
 	 public String getName()
 	 {
 	 	return engine.getName();
 	 }
public java.lang.String getFamily_name(){

        return engine.getFamily_name();

    }
public java.lang.String getPostscript_name(){

        return engine.getPostscript_name();

    }
 	 
public synchronized Shape getShapeForText(double fontSize,String str, boolean isKerning, boolean isANSI)throws FontException
 	{
 	
 		return engine.getShapeForText(fontSize,str,isKerning,isANSI);
 	}
public boolean isVertical_direction(){

        return engine.isVertical_direction();
    }
public short getUnderscore_size(){

        return engine.getUnderscore_size();

    }
public int getUnits_per_em(){

        return engine.getUnits_per_em();

    }
public short getUnderscore_position(){

        return engine.getUnderscore_position();

    }
public int getBbox_y_max(){

        return engine.getBbox_y_max();

    }
 	public int getEncoding()
 	{
 		return engine.getEncoding();
 	}
public short getDescent(){

        return engine.getDescent();

    }

 	public double getFontSize()
 	{
 		return engine.getFontSize();
 	}
public synchronized Shape getShapeForChar(double fontSize,char ch, boolean isANSI)throws FontException{


	return engine.getShapeForChar(fontSize,ch,isANSI);

	}

public boolean isFontAttributesLoaded(){
	
	return engine.isFontAttributesLoaded();
	}

public long getYRes(){

        return engine.getYRes();

    }
/**
 * Locked, so a size change waits for any shape call in progress and never lands partway through
 * one.
 */
public synchronized void setFontSize(double size)throws FontException{
		engine.setFontSize(size);
	}
	
public synchronized int getContoursCountForChar(double fontSize,char ch, boolean isKerning, boolean isANSI){
		return engine.getContoursCountForChar(fontSize,ch,isKerning,isANSI);
	}
	 
public int getBbox_x_min(){

        return engine.getBbox_x_min();

    }

public long getXRes(){

        return engine.getXRes();

    }
public int getBbox_y_min(){

        return engine.getBbox_y_min();

    }
public float getCap_height(){

        return engine.getCap_height();

    }
public float getStem_v(){

        return engine.getStem_v();

    }
	 public synchronized Shape getShapeForStringArray(double fontSize,String[] str, boolean isKerning, boolean isANSI)throws FontException{
		 return engine.getShapeForStringArray(fontSize,str,isKerning,isANSI);

	 }
public java.lang.String getStyle_name(){

        return engine.getStyle_name();

    }
	public int getErrorCode(){	return engine.getErrorCode();	}
public short getAscent(){

        return engine.getAscent();

    }
public short getLeading(){

        return engine.getLeading();

    }
/**
 * The width for character code zero is passed through unchanged to the engine.
 */
public synchronized Shape getShapeForIdentityH_Text(double fontSize,String str, boolean isKerning, boolean isANSI,float charWidthForCharCodeZero)throws FontException{


	return engine.getShapeForIdentityH_Text(fontSize,str,isKerning,isANSI,charWidthForCharCodeZero);




	}
}
