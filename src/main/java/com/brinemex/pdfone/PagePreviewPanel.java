/*
 * Maintains a small black box on the viewer's pagesPanel that shows a page-number label and, when
 * enabled, a rendered image of the tracked page. The box, previewPanel, is built in the
 * constructor and added to pagesPanel, not to this panel. setTrackingPageNum records a new page,
 * rewrites the label and, when the viewer's settings allow, calls updatePreview. updatePreview
 * places the box against the right of the visible area and loads the page image, and clearPreview
 * hides the box again. updatePreview and clearPreview are synchronized on this panel.
 */
package com.brinemex.pdfone;


import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class PagePreviewPanel extends JPanel {
    private PdfViewer viewer;
    /**
     * Tracked page; it stays 0 until setTrackingPageNum receives a positive value.
     */
    int pageNum = 0;
    JPanel previewPanel;
    JLabel iconLabel;
    /**
     * Whether updatePreview renders a page image; taken from the viewer unless the two-argument
     * constructor overrides it.
     */
    protected boolean showPagePreviewImage;
    private static final long serialVersionUID = 1L;
    JLabel pageLabel;
    /**
     * Runs the one-argument constructor first, then replaces the viewer's preview setting with the
     * given flag.
     */
    public PagePreviewPanel(PdfViewer viewer, boolean showPagePreviewImage) {
        this(viewer);
        this.showPagePreviewImage = showPagePreviewImage;
    }

    protected void setTrackingPageNum(int pageNum) {
        // Non-positive page numbers are ignored, leaving the label and the preview untouched.
        if (pageNum <= 0) {
			return;
		}
        // The previous page is kept so updatePreview can tell whether the image must be reloaded.
        int oldPageNum = this.pageNum;
        this.pageNum = pageNum;
        pageLabel.setText(PdfMessages.getString(PdfTextState.decodeString("")) +
                CX.h("") + pageNum +
                PdfTextState.decodeString("") +
                PdfMessages.getString(CX.h("")) +
                PdfTextState.decodeString("")  + viewer.document.getPageCount());
        // The preview is refreshed when the viewer shows page labels while scrolling, or when
        // images are enabled and the page layout is 1 or 3; otherwise only the label text changes.
        if (viewer.isShowPageNumberLabelOnScrolling() ||
            (showPagePreviewImage && (
                viewer.getPageLayout() == 1 ||
                viewer.getPageLayout() == 3) ))
        {
            updatePreview(oldPageNum);
        }
    }

    synchronized void updatePreview(int oldPageNum) {
        // Nothing is shown for a one-page document, or for a two-page document in layout 3 without
        // a cover page.
        if (viewer.document.getPageCount() == 1 || (
                viewer.document.getPageCount() == 2 && viewer.getPageLayout() == 3 &&
                ! viewer.isShowCoverPageDuringSideBySide()) ) {
			return;
		}
        Rectangle visibleRect = viewer.pagesPanel.getVisibleRect();
        // The box's right edge sits 25 pixels left of the visible area's right edge, and the box
        // is centered vertically. With a visible rect at (0, 1000) sized 800 by 600 and a box of
        // 200 by 300, it goes to (575, 1150).
        int pX = visibleRect.x + (visibleRect.width - previewPanel.getSize().width - 25);
        int pY = visibleRect.y +
        (visibleRect.height - previewPanel.getSize().height) / 2;
        if (showPagePreviewImage) {
            if (! iconLabel.isVisible()) {
				iconLabel.setVisible(true);
			}
            try {
                // The page image is rendered only when none is set or the page has changed. A
                // rendering failure just clears the icon, and the box still appears with its
                // label.
                if (iconLabel.getIcon() == null || oldPageNum != pageNum) {
                    ImageIcon iconPreview = viewer.document.getPageAsImageIcon(
                            pageNum, 150, viewer.getRotationAngle());
                    iconLabel.setIcon(iconPreview);
                }
            } catch (Exception ex) {
                iconLabel.setIcon(null);
            }
        } else {
            iconLabel.setIcon(null);
            iconLabel.setVisible(false);
        }
        // Bounds use previewPanel's own preferred size from its GridBagLayout, not this class's
        // getPreferredSize.
        previewPanel.setBounds(pX, pY, previewPanel.getPreferredSize().width, previewPanel.getPreferredSize().height);
        previewPanel.setVisible(true);
        previewPanel.repaint();
    }

    /**
     * Requires viewer.pagesPanel to exist, because previewPanel is added to it; the box starts
     * hidden.
     */
    public PagePreviewPanel(PdfViewer thisViewer) {
        super();
        viewer = thisViewer;
        GridBagLayout gridbag = new GridBagLayout();
        previewPanel = new JPanel(gridbag);
        previewPanel.setBackground(Color.black);
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        showPagePreviewImage = viewer.isShowPagePreviewOnScrolling();
        iconLabel = new JLabel();
        pageLabel = new JLabel("");
        pageLabel.setBackground(Color.black);
        pageLabel.setForeground(Color.white);
        pageLabel.setOpaque(true);
        GridBagConstraints constraints = new GridBagConstraints();
        // The icon goes in row 0 and the label in row 1 of a single column, both centered with
        // 5-pixel insets; the same constraints object is reused after gridy changes.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5,5,5,5);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        previewPanel.add(iconLabel, constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        previewPanel.setVisible(false);
        previewPanel.add(pageLabel, constraints);

        viewer.pagesPanel.add(previewPanel);
        // getPreferredSize reports the current label sizes, which are still 0 here because nothing
        // has been laid out yet.
        previewPanel.setSize(this.getPreferredSize().width, this.getPreferredSize().height);

    }
    /**
     * Drops the cached image so the next updatePreview renders again, then hides the box.
     */
    synchronized void clearPreview() {
        iconLabel.setIcon(null);
        previewPanel.setVisible(false);
    }
    /**
     * Returns the current on-screen size of the icon label when an icon is set, otherwise that of
     * the page label; these are actual sizes, not preferred ones.
     */
    public Dimension getPreferredSize() {
        int pWidth = 0, pHeight = 0;
		Icon icon = iconLabel.getIcon();
        if(icon == null) {
            pWidth = pageLabel.getWidth();
            pHeight = pageLabel.getHeight();
        } else {
            pWidth = iconLabel.getWidth();
            pHeight = iconLabel.getHeight();
        }
        return new Dimension(pWidth, pHeight);
    }
}
