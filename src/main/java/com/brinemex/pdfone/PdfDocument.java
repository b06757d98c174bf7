package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;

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
}
