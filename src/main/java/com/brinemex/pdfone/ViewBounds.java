package com.brinemex.pdfone;

import java.awt.geom.Rectangle2D;

/**
 * <p>This class holds the bounds and the visibility flag a Page on 
 * the screen.</p>
 * Internal use.
 */

 // Internal use.
 class ViewBounds {
	
	/**
	 * visible flag of Page on the screen.
	 */
	private boolean visible;
	/**
	 * Bounds on Screen.
	 */
	private Rectangle2D bounds;
	
	/**
	 * @return Returns the visible.
	 */
	boolean isVisible() {
		return visible;
	}
	/**
	 * @param visiblePage The visible to set.
	 */
	void setVisible(boolean visiblePage) {
		this.visible = visiblePage;
	}
	/**
	 * @return Returns the bounds.
	 */
	Rectangle2D getBounds() {
		return bounds;
	}
	/**
	 * @param bounds The bounds to set.
	 */
	void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}
}
