/*
 * Document listener for a PdfViewer. onLoad queues viewer.refresh on the Swing event thread, while
 * onClose calls viewer.closeDocument directly on the caller's thread.
 */
package com.brinemex.pdfone;

import java.io.IOException;

import javax.swing.SwingUtilities;

class ViewerDocumentListener implements PdfDocumentChangeHandler {
    private PdfViewer viewer;

    public ViewerDocumentListener(final PdfViewer viewer) {
        this.viewer = viewer;
    }

    public void onLoad() throws PdfException, IOException {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                viewer.refresh();
            }
        });
    }

    public void onClose() throws PdfException, IOException {  
        viewer.closeDocument();
    }
}
