package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class PdfDocument extends PdfProDocument implements Serializable {
    private static final long serialVersion = 1L;

    public synchronized int getPageMode() {
        return super.getPageMode();
    }

    public PdfDocument(PdfWriter pdfWriter) throws PdfException {
        super(pdfWriter);
    }

    public String getKeywords() {
        return super.getKeywords();
    }

    public synchronized void setPageLayout(int pageLayout) {
        super.setPageLayout(pageLayout);
    }

    public PdfDocument() {
    }

    public void setCreator(String creator) {
        super.setCreator(creator);
    }

    public synchronized void setVersion(String version) {
        super.setVersion(version);
    }

    public synchronized void setPenColor(Color color) {
        super.setPenColor(color);
    }

    public synchronized String getVersion() {
        return super.getVersion();
    }

    public synchronized void setOpenAfterSave(boolean openAfterSave) {
        super.setOpenAfterSave(openAfterSave);
    }

    public String getCreator() {
        return super.getCreator();
    }

    public synchronized Color getBrushColor() {
        return super.getBrushColor();
    }

    @Override
    public synchronized void setOverrideFieldAppearanceStreams(boolean overrideFieldAppearanceStreams) {
        super.setOverrideFieldAppearanceStreams(overrideFieldAppearanceStreams);
    }

    public boolean isAutoPaginate() {
        return super.isAutoPaginate();
    }

    public String getSubject() {
        return super.getSubject();
    }

    public synchronized boolean isOpenAfterSave() {
        return super.isOpenAfterSave();
    }

    @Override
    public boolean isOverrideFieldAppearanceStreams() {
        return super.isOverrideFieldAppearanceStreams();
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public synchronized boolean isPrintAfterSave() {
        return super.isPrintAfterSave();
    }

    public synchronized int getMeasurementUnit() {
        return super.getMeasurementUnit();
    }

    public void setAutoPaginate(boolean autoPaginate) {
        super.setAutoPaginate(autoPaginate);
    }

    public synchronized void setBrushColor(Color color) {
        super.setBrushColor(color);
    }

    public synchronized void setPrintAfterSave(boolean printAfterSave) {
        super.setPrintAfterSave(printAfterSave);
    }

    public String getAuthor() {
        return super.getAuthor();
    }

    public synchronized void setPageMode(int pageMode) {
        super.setPageMode(pageMode);
    }

    public PdfDocument(PdfReader pdfReader) throws IOException, PdfException {
        super(pdfReader);
    }

    public synchronized void setMeasurementUnit(int measurementUnit) {
        super.setMeasurementUnit(measurementUnit);
    }

    public synchronized int getPageLayout() {
        return pageLayoutValue;
    }

    public void setSubject(String subject) {
        super.setSubject(subject);
    }

    public String getTitle() {
        return super.getTitle();
    }

    public synchronized Color getPenColor() {
        return super.getPenColor();
    }

    public void setAuthor(String author) {
        super.setAuthor(author);
    }

    public void setKeywords(String keywords) {
        super.setKeywords(keywords);
    }

    /**
     * Renders the page at the resolution and view rotation (0, 90, 180 or 270 degrees).
     */
    public ImageIcon getPageAsImageIcon(int pageNum, int dpi, int rotation) throws IOException, PdfException {
        PageRenderer renderer = new PageRenderer(pageNum, this);
        renderer.viewRotation = rotation;
        double scale = dpi / 72.0;
        int width = (int) Math.ceil(renderer.getPageWidth() * scale);
        int height = (int) Math.ceil(renderer.getPageHeight() * scale);
        if (rotation == 90 || rotation == 270) {
            int w = width;
            width = height;
            height = w;
        }
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        // the pivot of the rotation, as the page view turns its page
        double xPivot = rotation == 270 ? height / 2.0 : width / 2.0;
        double yPivot = rotation == 90 ? width / 2.0 : height / 2.0;
        renderer.drawPage(g, new Point2D.Double(0, 0), scale, scale, rotation, xPivot, yPivot);
        g.dispose();
        return new ImageIcon(image);
    }

    /**
     * Extracts the text of the pages <code>fromPage</code> to
     * <code>toPage</code> (numbered from 1), line by line as it lies on each
     * page.
     */
    public synchronized String extractText(int fromPage, int toPage) throws IOException, PdfException {
        StringWriter text = new StringWriter();
        for (int pageNum = fromPage; pageNum <= toPage; pageNum++) {
            EntryCollection entries = new EntryCollection(pageNum, this, getRenderErrorHandler(), this);
            entries.startProcessing();
            entries.writeEntries(text, false, true);
            entries.dispose();
        }
        return text.toString();
    }

    /**
     * Searches the pages <code>firstPage</code> to <code>lastPage</code> for
     * a text. <code>searchMode</code> 1 takes the text as a regular
     * expression, any other value as plain text; <code>searchOptions</code>
     * 1 matches case, 2 matches whole words only, 3 both.
     * @return the matches, as <code>PdfSearchElement</code> objects in the
     * order of the pages and lines
     */
    public synchronized List search(String searchString, int searchMode, int searchOptions, int firstPage, int lastPage)
            throws IOException, PdfException {
        PdfTextSearch textSearch = new PdfTextSearch(this, searchString, searchMode, searchOptions, firstPage, firstPage, lastPage);
        PdfSearchElement match = textSearch.findFirst(true);
        while (match != null)
            match = textSearch.findNext(match);
        return textSearch.results;
    }

    /**
     * Reads the elements of a page of the types given by
     * <code>elementTypes</code> (<code>PdfPageElement.ELEMENT_TYPE_*</code>
     * bits). With a handler, each element is handed to it as it is read, and
     * the handler can stop the reading; without one, the elements are
     * returned.
     * @return the elements, or null when they went to the handler
     */
    public synchronized List enumPageElements(int pageNum, int elementTypes, PdfEnumPageElementsHandler handler)
            throws IOException, PdfException {
        List elements = handler == null ? new ArrayList() : null;
        PdfPageContentRenderer renderer = handler == null
                ? new PdfPageContentRenderer(pageNum, this, getRenderErrorHandler(), this, elementTypes, elements)
                : new PdfPageContentRenderer(pageNum, this, getRenderErrorHandler(), this, elementTypes, handler);
        renderer.startProcessing();
        renderer.dispose();
        return elements;
    }

    /**
     * Removes the text that lies in the given regions of a page: a list of
     * <code>Rectangle2D</code> in the page space of the bounding rectangles of
     * <code>PdfSearchElement</code> and <code>PdfPageElement</code>. The
     * changed content is written when the document is saved.
     */
    public synchronized void redactRegions(int pageNum, List regions) throws IOException, PdfException {
        ArrayList redactRegions = new ArrayList();
        for (int i = 0; i < regions.size(); i++) {
            ViewBounds region = new ViewBounds();
            region.setBounds((Rectangle2D) regions.get(i));
            region.setVisible(true);
            redactRegions.add(region);
        }
        RedactingTextRenderer renderer = new RedactingTextRenderer(pageNum, redactRegions, this, getRenderErrorHandler(), this);
        renderer.startProcessing();
        renderer.dispose();
        ((ContentStream) renderer.contentProcessor.contentReader).updatePageStreams(this);
    }

    // the streams that redaction changed are written in place of the ones read
    protected synchronized void writeObjects() throws IOException, PdfException {
        super.writeObjects();
        if (updatedObjects == null)
            return;
        for (int i = 0; i < updatedObjects.size(); i++) {
            PdfStream stream = (PdfStream) updatedObjects.get(i);
            stream.objNumber = getNewObjNo(this, stream.originalObjNo);
            updateIndirectRefs(this, stream, true);
            decompressedDocs = PdfFilter.encode(stream, decompressedDocs, compressStreams, compressionLevel);
            recordObjectOffset(stream.objNumber);
            bytesWritten += writer.writeIndirectObject(stream);
            writtenObjs.put(new PdfInteger(stream.objNumber), stream);
        }
    }
}
