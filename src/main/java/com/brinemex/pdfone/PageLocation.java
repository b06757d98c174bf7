package com.brinemex.pdfone;

import java.awt.Point;

 // Internal use.
class PageLocation {
	/**
	 * Stores the location of the top-left corner of the currently viewing
	 * page as the screen co-ordinates of the target display screen. The
	 *  co-ordinates are calculated according to the size of the drawing area
	 *  in the CSC.
	 */
	private Point location;
	
	/**
	 * The page number of the currently viewing page 
	 */
	private int pageNum;
	
	/**
	 * zoom value of the currently viewing page.
	 */
	protected double zoomVal;
	
	/**
	 * @param location the location to be set
	 */
	public void setLocation(Point location) {
		this.location = location;
	}
	
	/**
	 * @return Returns the location.
	 */
	public Point getLocation() {
		return location;
	}
	
	/**
	 * Default and only constructor.
	 * 
	 * @param pageNum
	 * @param location
	 * @param zoom
	 */	
	public PageLocation(int pageNum, Point location, double zoom) {
		this.pageNum = pageNum;
		this.location = location;
		this.zoomVal = zoom;
	}
	
	/**
	 * @param pageNum the pageNum to set
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	/**
	 * @return Returns the pageNum.
	 */
	public int getPageNum() {
		return pageNum;
	}
	
	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		PageLocation location = (PageLocation) obj;
		return ((this.pageNum == location.pageNum) && 
				(this.location.equals(location.location)));
	}
}
