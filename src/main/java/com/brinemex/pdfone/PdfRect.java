/*
 * An axis-aligned rectangle in double precision whose y axis points downward: y is the top edge
 * and bottom() is y plus height. It can be built from a PDF four-number array, which it flips
 * against a page height, or from AWT rectangles and raw coordinates. All constructors store width
 * and height as absolute values. A static helper decodes masked strings for toString.
 */
package com.brinemex.pdfone;


import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PdfRect implements Cloneable{
	protected double		x;
	protected double		y;
	protected double		width;
	protected double		height;
	
	

	/**
	 * Takes two corners in any order and flips them into top-left form. Example: entries [10, 20,
	 * 110, 70] with page_height 800 give x=10, width=100, y=800-70=730 and height=50. An entry
	 * that is not a PdfNumber counts as 0. Fewer than four entries make get throw
	 * IndexOutOfBoundsException.
	 */
	public PdfRect(PdfArray rcWithOriginAtAnchor, double page_height) {
		ArrayList bbDiffList 	= 	(ArrayList)rcWithOriginAtAnchor.getList();
		double x1 = 0 ;
		double y1 = 0;
		double x2 = 0;
		double y2 = 0;
		if (bbDiffList.get(0) instanceof PdfNumber)
			x1 = ((PdfNumber) bbDiffList.get(0)).getVal();
		if (bbDiffList.get(1) instanceof PdfNumber)
			y1 = ((PdfNumber) bbDiffList.get(1)).getVal();
		if (bbDiffList.get(2) instanceof PdfNumber)
			x2 = ((PdfNumber) bbDiffList.get(2)).getVal();
		if (bbDiffList.get(3) instanceof PdfNumber)
			y2 = ((PdfNumber) bbDiffList.get(3)).getVal();
		x			= Math.min(x1, x2);
		width	= Math.abs(x1-x2);
		y				= page_height - Math.max(y1, y2);
		height	= Math.abs(y1-y2);
	}
	/**
	 * The class implements Cloneable and has only primitive fields, so super.clone gives a full
	 * independent copy and the catch branch does not run.
	 */
	public Object clone(){
		try{
			PdfRect cl = (PdfRect)super.clone();
			return cl;
		}catch(CloneNotSupportedException e){
			return null;
		}
	}

	public PdfRect(Rectangle2D rc2D){
		super();	
		x = rc2D.getX();
		y = rc2D.getY();
		height = Math.abs(rc2D.getHeight());
		width = Math.abs(rc2D.getWidth());
	}

	/**
	 * Only the sizes are made positive; x and y are kept as given. So (10, 10, -5, 4) yields width
	 * 5 with x still 10, and right() returns 15, not 10.
	 */
	public PdfRect(double x,double y,double width,double height){
		super();
		this.x=x;
		this.y=y;
		this.width = Math.abs(width);
		this.height = Math.abs(height);
	}

	/**
	 * @return Returns the x.
	 */
	public double getX() {
		return x;
	}

	/**
	 * @return Returns the y.
	 */
	public double getY() {
		return y;
	}

	/**
	 * @return Returns the height.
	 */
	public double height() {
		return height;
	}

	/**
	 * @return Returns the width
	 */
	public double width() {
		return width;
	}
	
	public PdfRect(Rectangle rc){
		super();	
		x = rc.getX();
		y = rc.getY();
		height = Math.abs(rc.getHeight());
		width = Math.abs(rc.getWidth());
	
	}
	
	/**
	 * Prints x, y, width and height in that order, joined by separator strings from decodeString
	 * and JBIG2Exception.h.
	 */
	public String toString(){
		return decodeString("")+x+ JBIG2Exception.h("")+y
		+decodeString("")+width+JBIG2Exception.h("")+height
		+ "";
	}

	public double left() {
		
		return x;
	}
	public double right() {
		
		return x+ width;
	}
	public double top() {
		
		return y;
	}
	/**
	 * Grows downward, because y holds the top edge.
	 */
	public double bottom() {
		
		return y+height;
	}
	
	protected Rectangle2D getRectangle2D(){
		return new Rectangle2D.Double(x,y,width,height);
	} 

	// Undoes the XOR masking of embedded strings, walking from the last character backwards
	public static String decodeString(String s) {
		int unusedMask = 2 << 3 ^ 2;
		int length = s.length();
		char[] chars = new char[length];
		int secondMask = 3;
		int index;
		int next = index = length - 1;
		int firstMask = 5 << 4 ^ (2 ^ 5);
		for (; next >= 0; next = index) {
			int pos = index;
			char ch = s.charAt(pos);
			index--;
			chars[pos] = (char) (ch ^ firstMask);
			if (index < 0)
				break;
			int pos2 = index;
			char c = (char) (s.charAt(pos2) ^ secondMask);
			index--;
			chars[pos2] = c;
		}
		return new String(chars);
	}
}
