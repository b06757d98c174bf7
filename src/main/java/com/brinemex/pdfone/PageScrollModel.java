/*
 * Feeds a viewer's page scroll bar and drives page snapping and preview pop-ups from inside
 * getValue. While the user drags, getValue updates the page shown by one of two preview panels.
 * Once the drag ends, it clears both previews. In layout modes 1 and 3 it then compares the value
 * with lastValue, fires a state change and asks the viewer to realign on a page. canDoValueChange
 * is cleared around each realignment call, so value reads made meanwhile only record the value
 * instead of starting another realignment.
 */
package com.brinemex.pdfone;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

/**
 * <code>PageScrollModel</code> is the 
 * Bounded range delegate model of the Page Scroll Bar.
 * Its abstracted from the 
 * AWT components scroll bar and is used to define the behavior of the 
 * Pg scroll bar.
 */
 // Internal use.
class PageScrollModel extends DefaultBoundedRangeModel {
	private static final long serialVersionUID = 1L;

	/* Last traced/Last modified value of the scroll bar */
	int lastValue;
	/**
	 * Its maximum and its unit and block increments classify each move and detect the last page.
	 */
	private JScrollBar scrollBar;
	PdfViewer viewer;

	/* page preview pop-ups shown while the scroll bar is dragged */
	PagePreviewPanel forwardTracker, backwardTracker; 
	
	/* page num to be displayed in pop up while scrollpanel scrolling */
	int trackingPageNum = 0; 
	
	/* Flag to determine whether value of the scroll bar 
	 * can be changed or not.
	 */
	boolean canDoValueChange = true; 

	public PageScrollModel(PdfViewer viewer, JScrollBar scrollBar, int initialValue, int extent,
							int min, int max) {
		super(initialValue, extent, min,max);
		this.viewer = viewer;
		this.scrollBar = scrollBar;
		forwardTracker = new PagePreviewPanel(this.viewer);
		backwardTracker = new PagePreviewPanel(this.viewer, false);
	}

	public int getValue() {
		// With no pages loaded the model acts as a plain bounded range and touches no tracker or
		// layout state.
		if(viewer.pageList.isEmpty()) {
			return super.getValue();
		}
		
		if(canDoValueChange) {
			// During a drag in modes 1 and 3, lastValue is not updated. The preview page is
			// therefore recomputed on each read, and the end-of-drag branch sees the whole
			// distance moved.
			if(getValueIsAdjusting()) {
				if(viewer.layoutMode == 1 || 
                   viewer.layoutMode == 3) {
					if(lastValue != super.getValue()) {
						trackingPageNum = viewer.getCurrentlyShowingPageNumber(super.
								getValue());
						// A value within one visible height of the top forces page 1, and one
						// within a visible height of the maximum forces the last page. For
						// example, with a 600-pixel view and maximum 10000, value 300 gives page 1
						// and 9500 gives the last page.
						if(super.getValue() < viewer.viewPanel.getVisibleRect().height) { 
                            // 1st Page
							trackingPageNum = 1;
						} else if(super.getValue() >= (scrollBar.getMaximum() - 
								    ((int)viewer.viewPanel.getVisibleRect().height))) { 
                            //last page
							trackingPageNum = viewer.document.getPageCount();
						}
						forwardTracker.setTrackingPageNum(trackingPageNum);
					}
				} else {
					// In other layouts lastValue follows the value, and the backward preview shows
					// the viewer's current page.
					lastValue = super.getValue();
					trackingPageNum = viewer.currentPage;
					backwardTracker.setTrackingPageNum(trackingPageNum);
				}
			} else {
				forwardTracker.clearPreview();
				backwardTracker.clearPreview();
				if(viewer.layoutMode == 1) {
					if(lastValue != super.getValue()) {
						int currentValue = super.getValue();
						// lastDiff is positive when the bar moved toward the top; for example,
						// lastValue 1200 and value 1000 give 200.
						int lastDiff = lastValue - currentValue;
						int pageNum = viewer.getCurrentlyShowingPageNumber(currentValue);
						
						//fire the changelistener
						lastValue = currentValue;
						// Listeners are notified of the new value before the realignment call
						// runs.
						fireStateChanged();
						if(lastDiff > 0) { //-ve = forward
							// A step equal to the unit increment, the block increment, or smaller
							// than the block increment realigns from the value alone. Only a
							// larger jump also passes the page found under the new value.
							if(scrollBar.getUnitIncrement() == Math.abs(lastDiff)) {
								canDoValueChange = false;
								viewer.adjustValForSingleLayout(currentValue);
								canDoValueChange = true;
							} else if(scrollBar.getBlockIncrement() == Math.abs (lastDiff) ||
									(Math.abs(lastDiff) < scrollBar.getBlockIncrement())) {
								canDoValueChange = false;
								viewer.adjustValForSingleLayout(currentValue);
								canDoValueChange = true;
							} else if(Math.abs(lastDiff) > 0) {
								canDoValueChange = false;
								viewer.adjustValForSingleLayout(currentValue, pageNum);
								canDoValueChange = true;
							}
						} else {
							// Moving down, a step smaller than the block increment realigns from
							// the value alone only if it lands within one block increment of the
							// maximum. Any other step passes a page, with the last page forced
							// near the bottom.
							if(scrollBar.getUnitIncrement() == Math.abs(lastDiff)) {
								canDoValueChange = false;
								viewer.adjustValForSingleLayout(currentValue);
								canDoValueChange = true;
							} else if(scrollBar.getBlockIncrement() == Math.abs(lastDiff) ||
									(Math.abs(lastDiff) < scrollBar.getBlockIncrement() && 
									((currentValue + Math.abs(lastDiff)) > 
											(scrollBar.getMaximum() - scrollBar.getBlockIncrement())))) {
								canDoValueChange = false;
								viewer.adjustValForSingleLayout(currentValue);
								canDoValueChange = true;
							} else {
								if(Math.abs(lastDiff) > 0) {
									if(currentValue >= (scrollBar.getMaximum() - 
											((int)viewer.viewPanel.getVisibleRect().height))) { //last page
										pageNum = viewer.document.getPageCount();
									} 
									canDoValueChange = false;
									viewer.adjustValForSingleLayout(currentValue, pageNum);
									canDoValueChange = true;
								}
							}
						}
						// Runs after realignment so that the displayed page number reflects the
						// adjusted position.
						viewer.updateCurrentlyShowingPageNumber();
					}
				} else if (viewer.layoutMode == 3) {
					// Repeats the mode 1 logic with the side-by-side adjust calls. Here a large
					// upward jump also forces the last page near the bottom.
					if(lastValue != super.getValue()) {
						int currentValue = super.getValue();
						int lastDiff = lastValue - currentValue;
						int pageNum = viewer.getCurrentlyShowingPageNumber(currentValue);
						
						//fire the changelistener
						lastValue = currentValue;
						fireStateChanged();
						if(lastDiff > 0) { //-ve = forward
							if(scrollBar.getUnitIncrement() == Math.abs(lastDiff)) {
								canDoValueChange = false;
								viewer.adjustValForSBSNonConLayout(currentValue);
								canDoValueChange = true;
							} else if(scrollBar.getBlockIncrement() == Math.abs (lastDiff) ||
									(Math.abs(lastDiff) < scrollBar.getBlockIncrement())) {
								canDoValueChange = false;
								viewer.adjustValForSBSNonConLayout(currentValue);
								canDoValueChange = true;
							} else if(Math.abs(lastDiff) > 0) {
								if(currentValue >= (scrollBar.getMaximum() - 
									((int)viewer.viewPanel.getVisibleRect().height))) { //last page
									pageNum = viewer.document.getPageCount();
								} 
								canDoValueChange = false;
								viewer.adjustValForSBSNonConLayout(currentValue, pageNum);
								canDoValueChange = true;
							}
						} else {
							if(scrollBar.getUnitIncrement() == Math.abs(lastDiff)) {
								canDoValueChange = false;
								viewer.adjustValForSBSNonConLayout(currentValue);
								canDoValueChange = true;
							} else if(scrollBar.getBlockIncrement() == Math.abs(lastDiff) ||
									(Math.abs(lastDiff) < scrollBar.getBlockIncrement() && 
									((currentValue + Math.abs(lastDiff)) > 
											(scrollBar.getMaximum() - scrollBar.getBlockIncrement())))) {
								canDoValueChange = false;
								viewer.adjustValForSBSNonConLayout(currentValue);
								canDoValueChange = true;
							} else {
								if(Math.abs(lastDiff) > 0) {
									if(currentValue >= (scrollBar.getMaximum() - 
											((int)viewer.viewPanel.getVisibleRect().height))) { //last page
										pageNum = viewer.document.getPageCount();
									} 
									canDoValueChange = false;
									viewer.adjustValForSBSNonConLayout(currentValue, pageNum);
									canDoValueChange = true;
								}
							}
						}
						viewer.updateCurrentlyShowingPageNumber();
					}
				} else {
					lastValue = super.getValue();
				}
			}
			// lastValue is returned rather than the model's own value, so during a drag in modes 1
			// and 3 the reported value stays at the drag's start.
			return lastValue;
		} else {
			// With processing switched off the value is only recorded, so value reads during a
			// realignment do not start nested adjust calls.
			lastValue = super.getValue();
			return lastValue;
		}
	}

	/**
	 * Protected method to access the Tracking pg num .
	 * @return trackingPageNum
	 */
	protected int getTrackingPageNum() {
		return trackingPageNum;
	}

	/**
	 * Sets whether value changes are processed.
	 * @param b
	 */
	public void setCanDoValueChange(boolean b) {
		// Clearing this makes getValue return the raw value and skip previews and realignment
		// until it is set again.
		canDoValueChange = b;
	}

	
}
