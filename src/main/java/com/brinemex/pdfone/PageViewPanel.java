/*
 * Swing panel that shows one page of the viewer's document. The constructor computes the page size
 * in points from the crop box, or from the page size when there is no crop box, swapping width and
 * height for a 90° or 270° page rotation. On each layout pass, getPreferredSize reads the DPI,
 * rotation and zoom from the viewer and repositions the link annotation child views when zoom or
 * rotation changed. paint creates those child views once, then draws the page through a new
 * PageRenderer and, in some layouts, a dashed border.
 */
package com.brinemex.pdfone;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.swing.JPanel;

class PageViewPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    LinkAnnotationView[] annotationPanels;
    BufferedImage cachedImage = null;
    Graphics graphics;
    int pageNum, rotation = 0, pageWidth, actualPageWidth, actualPageHeight, pageHeight;
    PdfDocument document;
    PdfViewer viewer;
    private double zoom = 1, dpiScale = 1;
    private PdfPage page = null;
    boolean initialized = false;   
    
    public PageViewPanel(int pageNum, PdfViewer pdfViewer) throws IOException, PdfException {
        viewer = pdfViewer;
        this.document = viewer.document;
        this.pageNum = pageNum;
        page = document.getPage(pageNum);
        // The media box and crop box may be indirect references, so both are resolved through the
        // reader. A missing crop box yields null, which selects the first branch.
        PdfArray arr = (PdfArray) document.reader.resolveObject((PdfObject) page.dict.map.get(new PdfName("MediaBox")));
        PdfArray cropBox = (PdfArray) document.reader.resolveObject((PdfObject) page.dict.map.get(new PdfName("CropBox")));
        double x = 0, y = 0;
        if (cropBox == null) {
            pageWidth = (int) Math.ceil(page.getWidth());
            pageHeight = (int) Math.ceil(page.getHeight());        
            Rectangle2D.Double mediaBox = new Rectangle2D.Double();
            Rectangle2D.Double clipMediaBox = new Rectangle2D.Double();
            double doubleArr[] = page.readRegionBox(arr);
            mediaBox.setRect(doubleArr[0], doubleArr[1], Math.abs(doubleArr[0] - doubleArr[2]), Math.abs(doubleArr[1] - doubleArr[3]));
            clipMediaBox.setRect(doubleArr[0], doubleArr[1], Math.abs(doubleArr[0] - doubleArr[2]), Math.abs(doubleArr[1] - doubleArr[3]));
            if(mediaBox.getX() < 0)
                x = mediaBox.getX();
            if(mediaBox.getY() < 0)
                y = mediaBox.getY();
       } else {
            double arrayDouble[] = page.readRegionBox(arr);
            double cropBoxDouble[] = page.readRegionBox(cropBox);
            Rectangle2D.Double mediaBox = new Rectangle2D.Double();
            Rectangle2D.Double clipMediaBox = new Rectangle2D.Double();
            mediaBox.setRect(arrayDouble[0], arrayDouble[1], Math.abs(arrayDouble[0] - arrayDouble[2]), Math.abs(arrayDouble[1] - arrayDouble[3]));
            clipMediaBox.setRect(arrayDouble[0], arrayDouble[1], Math.abs(arrayDouble[0] - arrayDouble[2]), Math.abs(arrayDouble[1] - arrayDouble[3]));            
            Rectangle2D.Double bound = new Rectangle2D.Double();
            // The crop box's third and fourth numbers are stored as width and height, but the size
            // is then taken as the difference from the first two, so they act as corner
            // coordinates. Example: a crop box of [10 20 610 812] gives a size of 600 x 792.
            bound.setRect(cropBoxDouble[0], cropBoxDouble[1], cropBoxDouble[2], cropBoxDouble[3]);
            pageWidth = (int) Math.abs(bound.getWidth() - bound.getX());
            pageHeight = (int) Math.abs(bound.getHeight() - bound.getY());
            x = Math.min(bound.getX(), bound.getWidth());
            y = Math.min(bound.getY(), bound.getHeight());
            Rectangle2D.Double pageBox = new Rectangle2D.Double();
            pageBox.setRect(x, y, Math.abs(bound.getWidth() - bound.getX()), Math.abs(bound.getHeight() - bound.getY()));
            // Adding 360 before the modulo maps a negative page rotation such as -90 to 270.
            int rot = (360 + page.rotation) % 360;
            if (rot == 90) {
                int temp = pageWidth;
                pageWidth = pageHeight;
                pageHeight = temp;
                double dtemp = x;
                x = y;
                y = dtemp;
                x = page.pageCropLeft + page.negOffsetY;
                y = page.pageCropTop + page.negOffsetX;
            } else if (rot == 270) {
                int temp = pageWidth;
                pageWidth = pageHeight;
                pageHeight = temp;
                x = -(page.pageCropTop + page.negOffsetY);
                y = page.pageCropRight + page.negOffsetX;
            }
        }
        // These keep the size set here. Later viewer-driven rotations in applyRotation swap only
        // pageWidth and pageHeight.
        actualPageWidth = pageWidth;
        actualPageHeight = pageHeight;
        setSize(pageWidth, pageHeight);        
        setPreferredSize(new Dimension((int) (this.pageWidth * zoom), (int) (this.pageHeight * zoom)));
        setFocusable(true);
        setDoubleBuffered(true);
        setBackground(Color.white);
        setFocusable(true);
    }
    
    public void update(Graphics g) {
        paint(g);
    }

    protected int getRotation() {
        return rotation;
    }
    
    protected int getActualPageHeight() {
        return actualPageHeight;
    }

    protected int getActualPageWidth() {
        return actualPageWidth;
    }

    protected int getPageHeight() {
        return pageHeight;
    }

    protected int getPageWidth() {
        return pageWidth;
    }

    protected double getZoom() {
        return zoom;
    }

    /**
     * Runs once per panel. The flag is set before the try, so a failed load is not retried. A null
     * layout leaves each child view at the bounds it sets itself through resetBounds. Every entry
     * returned is cast to PdfLinkAnnot.
     */
    private void initAnnotations() {       
        if (initialized)
            return;
        initialized = true;
        setLayout(null);
        try {
            List annotations = page.getAllAnnotations(1024);
            if (annotations != null) {
                annotationPanels = new LinkAnnotationView[annotations.size()];
                for (int i = 0; i < annotations.size(); i++) {
                    PdfLinkAnnot annot = (PdfLinkAnnot) annotations.get(i);                   
                    annotationPanels[i] = new LinkAnnotationView(viewer, this, annot);
                    add(annotationPanels[i]);
                }
            }
        } catch (PdfException e) {
            viewer.sendErrorToRenderErrorHandler(e);
        } catch (IOException e) {
            viewer.sendErrorToRenderErrorHandler(e);
        }
    }

    public void paint(Graphics g) {        
        // Children are added before super.paint, which paints the background and the child views.
        // If drawing is suppressed, only those are shown.
        initAnnotations();
        super.paint(g);
        if(viewer.isPageDrawingSuppressed())
            return;
        drawPage(g);
    }

    /**
     * Offsets are half the panel size. For 90° and 270°, both offsets come from the same side, so
     * the 90° and 270° cases rotate around a point on the diagonal. Example: an 800x600 panel at
     * 0° uses (400, 300), and at 90° uses (400, 400).
     */
    protected void drawPage(Graphics g) {                    
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform baseTransmform = g2.getTransform();
        try {
            double xOffset = 0, yOffset = 0;
            if (rotation == 0 || rotation == 180) {
                xOffset = getWidth() / 2;
                yOffset = getHeight() / 2;
            } else if (rotation == 90) {               
                xOffset = getWidth() / 2;
                yOffset = getWidth() / 2;                    
            } else if (rotation == 270) {               
                xOffset = getHeight() / 2;
                yOffset = getHeight() / 2;            
            }       
            // A new renderer is created on every paint and draws at the current zoom on both axes.
            PageRenderer pageRenderer = new PageRenderer(pageNum, viewer);
            pageRenderer.drawPage(g, new Point2D.Double(0, 0), zoom, zoom, rotation, xOffset, yOffset);
           
        } catch (IOException e) {
            viewer.sendErrorToRenderErrorHandler(e);
        } catch (PdfException e) {
            viewer.sendErrorToRenderErrorHandler(e);
        }
       // The border is drawn only when the layout is not 1, gaps between pages are hidden, and
       // borders are enabled. Restoring the base transform makes the lines use panel pixels rather
       // than page space. Layout 2 draws only the top and bottom edges, and other layouts draw all
       // four.
       if(viewer.getPageLayout() != 1 && !viewer.isShowGapsBetweenPages() && viewer.isShowPageBordersWhenNoPageGaps()) {
            g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_PURE);
            g2.setTransform(baseTransmform);            
            g2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 10.0f, new float[] { 5f }, 0.0f));
            g2.setColor(Color.black);
            if(viewer.getPageLayout() == 2) {
                g2.drawLine(0, 0, getSize().width, 0);                
                g2.drawLine(0, getSize().height, getSize().width, getSize().height);
            } else {
                g2.drawLine(0, 0, getSize().width, 0);                
                g2.drawLine(0, getSize().height, getSize().width, getSize().height);
                g2.drawLine(0, 0, 0, getSize().height);
                g2.drawLine(getSize().width, 0, getSize().width, getSize().height);
            }
        }
    }

    /**
     * The viewer's zoom is a percentage, which is turned into a factor and multiplied by the DPI
     * scale, so setDpi must run first. Example: a zoom of 150 at 96 DPI gives 1.5 * 1.333 = 2.0.
     */
    protected void setZoom(double zoom) {
        this.zoom = (zoom/100) * dpiScale;
    }

    /**
     * The panel state is refreshed from the viewer on every call, in this order: DPI, rotation,
     * zoom. The size is rounded up, so 612 points at zoom 1.5 gives 918 pixels. Annotation bounds
     * are recomputed only when zoom or rotation actually changed.
     */
    public Dimension getPreferredSize() {
        double oldZoom = this.zoom;
        int oldRotation = rotation;
        if (viewer != null) {            
            setDpi(viewer.getDpi());
            applyRotation(viewer.getRotationAngle());
            setZoom(viewer.getZoom());
        }
        Dimension size = new Dimension((int) (Math.ceil(pageWidth * zoom)), (int) (Math.ceil( pageHeight * zoom)));
        if (oldZoom != this.zoom || oldRotation != this.rotation)
            resetAnnotBounds(size);
        return size;
    }

    private void resetAnnotBounds(Dimension size) {
        if (!initialized)
            return;
        if (annotationPanels != null) {
            for (int i = 0; i < annotationPanels.length; i++) {
                annotationPanels[i].resetBounds(getZoom(), getRotation(), size);
            }
            invalidate();
        }
    }

    /**
     * Width and height are swapped only when moving between the 0/180 group and the 90/270 group,
     * so repeating the same angle does not swap twice. setSize here uses the zoom from before
     * setZoom runs in getPreferredSize. The new rotation is stored last because the checks above
     * compare against the previous one.
     */
    private void applyRotation(int rotation) {       
        if (rotation == 90 || rotation == 270) {
            if (this.rotation == 0 || this.rotation == 180) {
                int temp = this.pageWidth;
                this.pageWidth = pageHeight;
                pageHeight = temp;
            }
        } else if (this.rotation == 90 || this.rotation == 270) {
            int temp = this.pageWidth;
            this.pageWidth = pageHeight;
            pageHeight = temp;
        }
        setSize(new Dimension((int) ((this.pageWidth) * zoom), (int) ((pageHeight) * zoom)));
        setPreferredSize(new Dimension((int) ((this.pageWidth) * zoom), (int) ((pageHeight) * zoom)));
        this.rotation = rotation;
    }

    private void setDpi(int dpi) {
        // PDF space uses 72 units per inch, so 96 DPI gives a scale of about 1.333.
        this.dpiScale = dpi / 72.0;
    }
}
