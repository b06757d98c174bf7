/*
 * Holds the options for one print job: page range, copies, orientation, paper or custom page size,
 * and page margins, with every size and margin kept internally in PDF points. Setters convert
 * values given in other units to points and reject margins that would not leave room on the page.
 * getPages expands the page-range text against docPageCount, and setDocPageCount uses it to fill
 * fromPage and toPage, so pageRange should be set before the page count. Choosing a printer
 * queries Java print services and can raise the margins to that printer's unprintable edges.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.T1PFBReader;

import java.awt.print.PrinterJob;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/** This class saves print settings.
 */
class PrintSettings {

    /**
     * First and last entries of the list getPages builds, set by setFromPage and setToPage;
     * because that list keeps match order, these are not always the lowest and highest pages.
     */
    private int fromPage;
    private int toPage;
    /**
     * The default "ALL" expands to every page from 1 to docPageCount.
     */
    private String pageRange = "ALL"; 
    /**
     * 1 is portrait and 2 is landscape; the single-side margin setters swap width and height when
     * this is 2.
     */
    private int orientation;
    private boolean printToFile;
    private int copies;
    private String selectedPrinterName;
    private String printToFileName;
    /**
     * Value 8 selects the custom page size; the default 0 makes paperWidth and paperHeight the
     * page size.
     */
    private int paperSize = 0;
    double paperWidth;
    double paperHeight;
    private int subsetPageRange = 0;
    private int pageScale;
    private int docPageCount;
    private boolean reverse = false;
    private String printJobName;
    double customPageWidth;
    double customPageHeight;
    int customPageMeasurementUnit = 1;
    /**
     * Margins in points, ordered left, top, right, bottom, as setPageMargins fills them.
     */
    double [] pageMargins = {0,0,0,0};
    double [] pageMarginsBackup = {0,0,0,0};
    private boolean autoRotateAndCenter;
    /**
     * Records the unit of the last setPageMargins call; the stored margins themselves stay in
     * points.
     */
    int marginsUnit = 1;

    /**
     * Defaults to one portrait copy on a 612 by 792 point page, which at 72 points per inch is 8.5
     * by 11 inches, for both standard and custom sizes.
     */
    PrintSettings () {
        super();
        this.copies = 1;
        this.pageScale = 0;
        this.autoRotateAndCenter = true;
        this.orientation = 1;
        this.printToFileName = "";
        this.printToFile = false;
        this.paperWidth = 612.0;
        this.paperHeight = 792.0;
        this.customPageWidth = 612.0;
        this.customPageHeight = 792.0;
    }

    /**
     * Converts the bottom margin to points and rejects it if it alone, or together with the
     * current top margin (index 1), reaches the page height, or the width in landscape.
     */
    void setBottomMargin(double marginBottom, int unit) throws PdfException {
        marginBottom = PdfMeasurement.convertToPdfUnit(unit, marginBottom);
        // paper size 8 is the custom page size
        if(this.paperSize != 8) { 
            double pageSize = paperHeight;
            // orientation 2 is landscape
            if(orientation == 2)
                pageSize = paperWidth;
            // Example: on the default 792 point portrait page with a 72 point top margin, 720
            // fails because 792 >= 792, while 719 is accepted.
            if(marginBottom >= pageSize || (marginBottom + pageMargins[1]) >= pageSize)
                throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        } else {
            double pageSize = customPageHeight;
            if(orientation == 2)
                pageSize = customPageWidth;
            if(marginBottom >= pageSize || (marginBottom + pageMargins[1]) >= pageSize)
                throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        }
        // Stored only after the check passes, so a rejected value leaves the old margin in place.
        pageMargins[3] = marginBottom;
    }

    protected int getFromPage() {
        return this.fromPage;
    }
    void setCustomPageMeasurementUnit(int unit) {
        this.customPageMeasurementUnit = unit;
    }
    protected void setPaperHeight(double paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * Reports the name of the service PrinterJob currently uses, which does not depend on
     * selectedPrinterName.
     */
    protected String getDefaultPrinterName() {
        PrinterJob pj = PrinterJob.getPrinterJob();
        PrintService ps = pj.getPrintService();
        return ps.getName();
    }

    protected void printToFile(boolean printToFile) {
        this.printToFile = printToFile;
    }

    protected void reverse(boolean isReverse) {
        this.reverse = isReverse;
    }

    protected boolean isAutoRotateandCenter() {
        return this.autoRotateAndCenter;
    }

    protected int getPaperSize() {
        return this.paperSize;
    }

    protected void setPaperWidth(double paperWidth) {
        this.paperWidth = paperWidth;
    }

    protected int getSubsetPageRange() {
        return subsetPageRange;
    }

    protected void setPageScale(int pageScale) {
        this.pageScale = pageScale;
    }

    protected int getToPage() {
        return toPage;
    }

    protected void setOrientation(int orientation) {
        // only landscape (2) and portrait (1) are accepted
        if(orientation != 2 && orientation != 1)
            return;
        else
            this.orientation = orientation;
    }

    protected void setPrintToFileName(String printToFileName) 
        throws PdfException {
        this.printToFileName = printToFileName;
    }

    /** Converts PageMargins of PdfMeasurementUnit.POINT to
        Points, Inches or Cms depending on the argument passed
        and return the corresponding double array
     */ 
    protected double [] getPageMargins(int unit) throws PdfException {
        // Only units 1, 3 and 4 are accepted; any other value throws, with the unit appended to
        // the message key.
        if(unit != 1 && unit != 3 && unit != 4) {
            throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("") + unit));
        }
        // Each stored point value is converted to the requested unit; the stored margins are not
        // changed.
        double left = PdfMeasurement.convertToMeasurementUnit(unit,pageMargins[0]);
        double top = PdfMeasurement.convertToMeasurementUnit(unit,pageMargins[1]);
        double right = PdfMeasurement.convertToMeasurementUnit(unit,pageMargins[2]);
        double bottom = PdfMeasurement.convertToMeasurementUnit(unit,pageMargins[3]);

        return new double [] {left, top, right, bottom};
    }

    protected String getSelectedPrinterName() {
        return this.selectedPrinterName;
    }

    protected void setPrintJobName(String printJobName) {
        this.printJobName = printJobName;
    }

    protected void setPageRange(String pageRange) {
        this.pageRange = pageRange;
    }

    /**
     * Setting a printer also raises the margins to that printer's unprintable area; passing null
     * picks the default printer and overwrites this name with it.
     */
    protected void setSelectedPrinterName(String selectedPrinterName)
         {
        this.selectedPrinterName = selectedPrinterName;
        updateMediaFromPrinter();
    }

    protected String getPageRange() {
        return pageRange;
    }

    /**
     * Replaces all four margins at once after converting them to points; the array must hold
     * exactly four values in left, top, right, bottom order.
     */
    protected void setPageMargins(double[] marginValues, int unit) throws PdfException {
        if(unit != 1 && unit != 3 && unit != 4) {
            throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("") + unit));
        }
        if(marginValues.length > 4 || marginValues.length < 4)
            throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        double leftMargin = PdfMeasurement.convertToPdfUnit(unit,marginValues[0]);
        double topMargin = PdfMeasurement.convertToPdfUnit(unit,marginValues[1]);
        double rightMargin = PdfMeasurement.convertToPdfUnit(unit,marginValues[2]);
        double bottomMargin = PdfMeasurement.convertToPdfUnit(unit,marginValues[3]);
            // Unlike the single-side setters, these checks compare against the unrotated width and
            // height, whatever the orientation.
            if(this.paperSize != 8) {
            // Each margin must be smaller than its page side, and each opposite pair together must
            // also be smaller, e.g. left 300 plus right 312 on a 612 point width fails.
            if (leftMargin >= paperWidth || rightMargin >= paperWidth || 
            topMargin >= paperHeight || bottomMargin >= paperHeight || 
            (leftMargin + rightMargin) >= paperWidth || 
            (topMargin + bottomMargin) >= paperHeight)
            throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        } else {
            if (leftMargin >= customPageWidth || rightMargin >= customPageWidth || 
                topMargin >= customPageHeight || bottomMargin >= customPageHeight || 
                (leftMargin + rightMargin) >= customPageWidth || 
                (topMargin + bottomMargin) >= customPageHeight)
                throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        }
        // Nothing is written until every check has passed, so a failed call keeps the previous
        // margins.
        pageMargins[0] = leftMargin;
        pageMargins[1] = topMargin;
        pageMargins[2] = rightMargin;
        pageMargins[3] = bottomMargin;
        marginsUnit = unit;
    }

    /**
     * Takes the first page of the expanded current range; throws when the range is null or expands
     * to nothing.
     */
    protected void setFromPage() throws PdfException {
        Vector fromPages = this.getPages(this.pageRange);
        if(fromPages == null || fromPages.isEmpty())
            throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        this.fromPage = ((Integer)fromPages.get(0)).intValue();
    }

    protected int getPageScale() {
        return pageScale;
    }

    /**
     * Converts from customPageMeasurementUnit unless that unit is 1, which is stored as given.
     */
    void setCustomPageWidth(double width) {
        if(this.customPageMeasurementUnit != 1) {
            this.customPageWidth = PdfMeasurement.convertToPdfUnit(this.customPageMeasurementUnit, width);
        } else {
            this.customPageWidth = width;
        }
    }

    /** Returns pageMargins in PdfMeasurementUnit.POINT.
     */
    protected double [] getPageMargins() {
        // Returns the live array, so changes a caller makes to it alter the stored margins.
        return this.pageMargins;
    }

    /** Get the current selected printer or default printer.
     */ 
    protected PrintService getSelectedPrintService() {
        // Starts from the job's current service and replaces it with any looked-up service whose
        // name equals selectedPrinterName exactly, case included; if several match, the last one
        // wins.
        PrinterJob pj = PrinterJob.getPrinterJob();
        PrintService ps = pj.getPrintService();
        PrintService services[] = PrinterJob.lookupPrintServices();
        for(int i = 0; i < services.length; i++) {
            if(services[i].getName().equals(selectedPrinterName))
                ps = services[i];
        }
        return ps;
    }

    protected void setSubsetPageRange(int subsetOfPages) {
        this.subsetPageRange = subsetOfPages;
    }

    /**
     * Same rule as the bottom margin, but checked against the width (height in landscape) and
     * paired with the left margin at index 0.
     */
    void setRightMargin(double marginRight, int unit) throws PdfException {
        marginRight = PdfMeasurement.convertToPdfUnit(unit, marginRight);
        if(this.paperSize != 8) {
            double pageSize = paperWidth;
            if(orientation == 2)
                pageSize = paperHeight;
            if(marginRight >= pageSize || (marginRight + pageMargins[0]) >= pageSize)
                throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        } else {
            double pageSize = customPageWidth;
            if(orientation == 2)
                pageSize = customPageHeight;
            if(marginRight >= pageSize || (marginRight + pageMargins[0]) >= pageSize)
                throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        }
        pageMargins[2] = marginRight;
    }

    /**
     * Mirror of setRightMargin: checked against the width, or the height in landscape, and paired
     * with the right margin at index 2.
     */
    void setLeftMargin(double marginLeft, int unit) throws PdfException {
        marginLeft = PdfMeasurement.convertToPdfUnit(unit, marginLeft);
        if(this.paperSize != 8) {
            double pageSize = paperWidth;
            if(orientation == 2)
                pageSize = paperHeight;
            if(marginLeft >= pageSize || (marginLeft + pageMargins[2]) >= pageSize)
                throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        } else {
            double pageSize = customPageWidth;
            if(orientation == 2)
                pageSize = customPageHeight;
            if(marginLeft >= pageSize || (marginLeft + pageMargins[2]) >= pageSize)
                throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        }
        pageMargins[0] = marginLeft;
    }

    protected double getPaperHeight() {
        return this.paperHeight;
    }

    protected int getOrientation() {
        return this.orientation;
    }

    /**
     * Expands a page-range string into a list of page numbers from 1 to docPageCount, with no
     * duplicates, in the order they are first named.
     */
    protected Vector getPages(String pageRange) throws PdfException{

        // A null or empty range gives null rather than an empty list, which setFromPage and
        // setToPage treat as an error.
        if(pageRange == null || pageRange == "")
            return null;

        pageRange = pageRange.trim();


        Vector pages = new Vector();
        Pattern p = Pattern.compile(PdfException.decodeXorString(""));
        Matcher m = p.matcher(pageRange.subSequence(0,pageRange.length()));
        int docPageCount1 = docPageCount;
        // Keyword comparisons ignore case; the first keyword yields odd pages 1, 3, 5 and so on,
        // the second even pages 2, 4, 6, each bounded by docPageCount.
        if(pageRange.toUpperCase().equals(T1PFBReader.decodeString(""))) {
            for(int i = 1; i <= docPageCount1; i += 2)
                pages.add(new Integer(i));
            return pages;
        } else if(pageRange.toUpperCase().equals(PdfException.decodeXorString(""))) {
            for(int i = 2; i <= docPageCount1; i += 2)
                pages.add(new Integer(i));
            return pages;
        } else if(pageRange.toUpperCase().equals("ALL")) {
            for(int i = 1; i <= docPageCount1; i++)
                pages.add(new Integer(i));
            return pages;
        }
        // Every match of the pattern adds one range; text the pattern does not match contributes
        // nothing.
        while(m.find()) {
            // Groups decide the bounds: group 1 gives 1 to group 2, group 3 gives group 4 to group
            // 5, group 6 gives group 7 to the last page, group 8 gives that single page, and group
            // 9 gives 1 to the last page.
            Integer firstValue = null;
            Integer lastValue = null;

            //Set the first value
            if(m.group(1) != null)
                firstValue = new Integer(1);
            else if(m.group(3) != null)
                firstValue = new Integer(Integer.parseInt(m.group(4)));
            else if(m.group(6) != null)
                firstValue = new Integer(Integer.parseInt(m.group(7)));
            else if(m.group(8) != null)
                firstValue = new Integer(Integer.parseInt(m.group(8)));
            else if(m.group(9) != null)
                firstValue = new Integer(1);

            //Set the last value
            if(m.group(1) != null)
                lastValue = new Integer(Integer.parseInt(m.group(2)));
            else if(m.group(3) != null)
                lastValue = new Integer(Integer.parseInt(m.group(5)));
            else if(m.group(6) != null)
                lastValue = new Integer(docPageCount1);
            else if(m.group(9) != null)
                lastValue = new Integer(docPageCount1);

            // A missing bound stays 0, and negatives are made positive, so a single page from
            // group 8 ends with lastintValue 0.
            int firstintValue = 0;
            int lastintValue = 0;
            if(firstValue != null)
                firstintValue = Math.abs(firstValue.intValue());
            if(lastValue != null)
                lastintValue = Math.abs(lastValue.intValue());
            // Reversed bounds are swapped, e.g. 5 and 2 become 2 to 5; a 0 upper bound is left
            // alone so single pages still work.
            if(lastintValue < firstintValue && lastintValue != 0) {
                int temp = firstintValue;
                firstintValue = lastintValue;
                lastintValue = temp;
            }
            // The do-while runs at least once, so a single page 4 with upper bound 0 still adds 4
            // and then stops.
            do {
                if(firstintValue != 0) {
                    Integer tempInteger = new Integer(firstintValue);
                    // Pages already listed or beyond docPageCount are skipped, e.g. page 7 in a 5
                    // page document adds nothing.
                    if(!pages.contains(tempInteger) && tempInteger.intValue() <= docPageCount1)
                        pages.add(new Integer(firstintValue));
                }
                firstintValue++;
            }while(firstintValue <= lastintValue);
        }

        return pages;
    }

    protected boolean isReverse() {
        return this.reverse;
    }

    protected String getPrintJobName() {
        return printJobName;
    }

    /** Sets the top margin, converting it from the given unit to
     * PdfMeasurementUnit.POINT.
     */
    void setTopMargin(double topMargin, int unit) throws PdfException {
        // Same rule as the bottom margin: checked against the height, or the width in landscape,
        // and paired with the bottom margin at index 3.
        topMargin = PdfMeasurement.convertToPdfUnit(unit, topMargin);
        if(this.paperSize != 8) {
            double pageSize = paperHeight;
            if(orientation == 2)
                pageSize = paperWidth;
            if(topMargin >= pageSize || (topMargin + pageMargins[3]) >= pageSize)
                throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        } else {
            double pageSize = customPageHeight;
            if(orientation == 2)
                pageSize = customPageWidth;
            if(topMargin >= pageSize || (topMargin + pageMargins[3]) >= pageSize)
                throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        }
        pageMargins[1] = topMargin;
    }

    /**
     * Lists every print service name in lookup order; a null lookup result gives an empty array.
     */
    protected String[] getAllPrinterNames() {
        PrintService services[] = PrinterJob.lookupPrintServices();
        String names[];
        if(services != null) {
            names = new String[services.length];
            for(int i = 0; i < services.length; i++) {
                names[i] = services[i].getName();
            }
        } else {
            names = new String[0];
        }
        // The result is also kept in allPrinterNames, replacing any earlier list.
        allPrinterNames = names;
        return allPrinterNames;
    }

    protected double getPaperWidth() {
        return this.paperWidth;
    }

    /** Sets custom page size for the print job.
     * @param unit can be PdfMeasurementUnit.POINT or PdfMeasurementUnit.INCH or PdfMeasurementUnit.CENTIMETRE
     */
    protected void setCustomPageSize(double pageWidth, double pageHeight, int unit) throws PdfException {
        // The unit is checked first, then the page must already be in custom mode through
        // setPageSize(8), so setPageSize must be called before this.
        if(unit != 1 && unit != 3 && unit != 4) {
            throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("") + unit));
        }
        if(this.getPaperSize() != 8) {
            throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        }
        if (pageWidth <= 0 || pageHeight <= 0)
            throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("")));
        // Both sides are stored in points, and the unit is remembered for later setCustomPageWidth
        // and setCustomPageHeight calls.
        this.customPageWidth = PdfMeasurement.convertToPdfUnit(unit, pageWidth);
        this.customPageHeight = PdfMeasurement.convertToPdfUnit(unit, pageHeight);
        this.customPageMeasurementUnit = unit;
    }

    protected void setCopies(int copies) {
        this.copies = copies;
    }

    protected void autoRotateandCenter(boolean autoRotate) {
        this.autoRotateAndCenter = autoRotate;
    }

    protected String getPrintToFileName() throws PdfException {
        return this.printToFileName;
    }

    /** Returns custom page width in PdfMeasurementUnit.POINT.
     */
    double getCustomPageWidth() {
        return this.customPageWidth;
    }

    protected int getDocPageCount() {
        return docPageCount;
    }

    protected int getCopies() {
        return copies;
    }

    /**
     * Finds the selected service, ignoring case and taking the first match, or the default service
     * when no name is set, then reads its default media and printable area.
     */
    private void updateMediaFromPrinter() {
        PrintService services[] = PrinterJob.lookupPrintServices();
        PrintService ps = null;
        if(this.selectedPrinterName != null) {
            for(int i = 0; i < services.length; i++) {
                if(services[i].getName().equalsIgnoreCase(selectedPrinterName)) {
                    ps = services[i];
                    break;
                }
            }
        } else {
            ps = PrintServiceLookup.lookupDefaultPrintService();
            this.selectedPrinterName = PrintServiceLookup.lookupDefaultPrintService().getName();
        }

        if (ps != null && 
            ps.isAttributeCategorySupported(MediaSizeName.class)) {
            // Any missing piece (no matching printer, unsupported category, unknown media size, no
            // printable area) returns without touching the margins.
            Object values = ps.getDefaultAttributeValue(MediaSizeName.class);
            if(values instanceof MediaSizeName) {
                MediaSize medias = MediaSize.getMediaSizeForName((MediaSizeName)values);
                if(medias == null)
                    return;
                // MediaSize reports in units where 25400 make one inch, so multiplying by 72 gives
                // points; Letter media becomes 612 by 792.
                float width = medias.getX(25400) * 72;
                float height = medias.getY(25400) * 72;
                if (!ps.isAttributeCategorySupported(MediaPrintableArea.class))
                    return;
                MediaPrintableArea area = (MediaPrintableArea)ps.getDefaultAttributeValue(MediaPrintableArea.class);
                if(area == null)
                    return;
                float x = area.getX(25400) * 72;
                float y = area.getY(25400) * 72;
                float w = area.getWidth(25400) * 72;
                float h = area.getHeight(25400) * 72;
                // Margins are only ever raised to the printer's unprintable edges, never lowered
                // below the user's values.
                if(x > pageMargins[0])
                    pageMargins[0] = x;
                if(y > pageMargins[1])
                    pageMargins[1] = y;
                // Example: on 612 point media with printable x 18 and width 576, the right edge is
                // 612 - 576 - 18 = 18 points.
                if((width - w - x) > pageMargins[2])
                    pageMargins[2] = width - w - x;
                if((height - h - y) > pageMargins[3])
                    pageMargins[3] = height - h - y;
            }
        }
    }

    protected int getCustomPageMeasurementUnit() {
        return this.customPageMeasurementUnit;
    }

    protected boolean isPrintToFile() {
        return printToFile;
    }

    /** Returns custom page height in PdfMeasurementUnit.POINT.
     */
    double getCustomPageHeight() {
        return this.customPageHeight;
    }

    /**
     * Stores the count and recomputes fromPage and toPage from the current pageRange, so a zero
     * count or a range outside the document throws here.
     */
    protected void setDocPageCount(int docPageCount) throws PdfException {
        this.docPageCount = docPageCount;
        setFromPage();
        setToPage();
    }

    /** Sets the custom page height, converting it from the custom page
     * measurement unit to PdfMeasurementUnit.POINT.
     */
    void setCustomPageHeight(double customPageHeight) {
        this.customPageHeight = PdfMeasurement.convertToPdfUnit(this.customPageMeasurementUnit, customPageHeight);
    }

    /**
     * Takes the last entry of the expanded range, e.g. a list 5, 6, 1 gives toPage 1.
     */
    protected void setToPage() throws PdfException {
        Vector toPages = this.getPages(this.pageRange);
        if(toPages == null || toPages.isEmpty() || (toPages.size() - 1) > this.docPageCount)
            throw new PdfException(PdfMessages.getString(PdfException.decodeXorString("")));
        this.toPage = ((Integer)toPages.get(toPages.size() - 1)).intValue();
    }

    /** Returns pageDimension in PdfMeasurementUnit.POINT.
     */
    protected double [] getPageDimension() {
        // Returns width then height in points, from the custom size when paperSize is 8, without
        // swapping for orientation.
        double [] pageDimension = null;
        if(this.paperSize != 8) {
            pageDimension = new double [] {this.paperWidth, this.paperHeight};
        } else {
            pageDimension = new double [] {this.customPageWidth, this.customPageHeight};
        }
        return pageDimension;
    }

    /** Converts PageDimension of PdfMeasurementUnit.POINT to
        Points, Inches or Cms depending on the argument passed
        and returns the corresponding double array
     * @param unit can be PdfMeasurementUnit.POINT or PdfMeasurementUnit.INCH or PdfMeasurementUnit.CENTIMETRE
     */
    protected double [] getPageDimension(int unit) throws PdfException {
        // Same unit rule as getPageMargins: only 1, 3 and 4 are accepted.
        if(unit != 1 && unit != 3 && 
            unit != 4) {
            throw new PdfException(PdfMessages.getString(T1PFBReader.decodeString("") + unit));
        }
        double pageDimension[] = null;
        if(this.paperSize != 8) {
            double width = PdfMeasurement.convertToMeasurementUnit(unit, paperWidth);
            double height = PdfMeasurement.convertToMeasurementUnit(unit, paperHeight);
            pageDimension = new double [] {width, height};
        } else {
            double width = PdfMeasurement.convertToMeasurementUnit(unit, this.customPageWidth);
            double height = PdfMeasurement.convertToMeasurementUnit(unit, this.customPageHeight);
            pageDimension = new double [] {width, height};
        }
        return pageDimension;
    }
    /**
     * Turns a missing class into an unchecked NoClassDefFoundError that keeps the
     * ClassNotFoundException as its cause, so callers need no checked exception handling.
     */
    static Class loadClass(String className) {
        Class mediaClass;

        try {
            mediaClass = Class.forName(className);
        }
        catch( ClassNotFoundException e ) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(e);
            throw err;
        }
        return mediaClass;
    }
    static Class mediaSizeNameClass, printableAreaClass;
    /** Sets paper size for the print job.
     */
    protected void setPageSize(int pageSize) {
        // The value is stored unchecked; 8 switches sizes and margin checks to the custom page
        // dimensions.
        this.paperSize = pageSize;

    }
    /**
     * Filled by getAllPrinterNames each time it runs.
     */
    private String allPrinterNames[];
}
