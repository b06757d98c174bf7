package com.brinemex.pdfone;

/**
 *  This Handler will provide the password to the viewer.
 */
 class ViewerPasswordHandler implements PdfPasswordHandler {

    private PdfViewer viewer;

    public ViewerPasswordHandler(PdfViewer viewer) {
        this.viewer = viewer;
    }
    /**
     * onPassword event is invoked when document is protected by password.
     */
    public String onPassword(PdfDocument document, boolean[] passwordCancelledFlagContainer) {

        if (viewer.internalPassword == null) {
            return "";
        }
        return viewer.internalPassword;
    }

}
