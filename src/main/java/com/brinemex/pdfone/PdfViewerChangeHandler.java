package com.brinemex.pdfone;

/**
 * Interface for receiving notifications about changes in a viewer's state.
 * Implement this interface to receive events from the viewer.
*/
public interface PdfViewerChangeHandler {

   /**Called when the page view mode of the viewer changes.
   @param source the source of this notification, ie, the viewer control.
   @param newPageViewMode the new page view mode*/
   public void onPageViewChange(PdfViewer source, int newPageViewMode);

   /**Called when the DPI of the viewer changes.
   @param source the source of this notification, ie, the viewer control.
   @param dpi the new DPI of the viewer
      */
   public void onDpiChange(PdfViewer source, int dpi);

   /**Called when the view of the viewer changes.
   @param source the source of this notification
   @param newPageNo the new displayed page no.
   @param newPageZoom the new page zoom level.
   @param newLeft the new left position.
      @param newTop the new top position*/
        public void onChange(PdfViewer source, int newPageNo, 
                             double newPageZoom, int newLeft, int newTop);
        
   /**Called when the view history is changed, that is the top view is pushed in or popped out.
   @param source the source of this notification
   @param canGoBack can we move backward in the view history.
   @param canGoForward can we move forward in the view history.*/
        public void onViewHistoryChange(PdfViewer source, boolean canGoBack, boolean canGoForward);

   /**Called when the page layout of the viewer changes.
   @param source the source of this notification
   @param newPageLayout the new page layout*/
        public void onPageLayoutChange(PdfViewer source, int newPageLayout);

   /**Called when the rotation of the viewer changes.
   @param source the source of this notification
   @param newRotation the new rotation*/
        public void onRotationChange(PdfViewer source, int newRotation);

   /**Called when the current page is changed.
   @param source the source of this notification
   @param newCurrentPage the new displayed page of the document.*/
        public void onPageChange(PdfViewer source, int newCurrentPage);
        
        public void onChange(PdfViewer source,int newCurrentPage,double newPageZoom,
                             int newLeft, int newTop , int width , int height,
                             boolean canGoBack, boolean canGoForward,
                             boolean isDocumentInitialized);

   /**Called when the zoom of the viewer changes.
   @param source the source of this notification
   @param newZoom the new zoom*/
        public void onZoomChange(PdfViewer source, double newZoom);
              
}
