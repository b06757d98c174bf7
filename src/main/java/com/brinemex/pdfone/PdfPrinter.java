package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.JFrame;

public class PdfPrinter implements Serializable, Printable {

    private static final long serialVersionUID = 1L;
	PdfDocument document;
	PrinterJob printerJob;
	private PrinterPasswordHandler passwordHandler;	
	/**
	 * PdfDocument change listener class instance.
	 */
	private PrintJobListener documentChangeListener;	
	
	/**
	 * PdfPrintHandler instance.
	 */
	private PdfPrintHandler pdfPrintHandler;
	private PdfPrintPageHandler printPageHandler;
	private PdfRenderErrorHandler renderErrorHandler;
	
	PrintSettings printSettings;
	
	/**
	 * Indicates whether the <b>document</b> property's PdfDocument instance was loaded by, 
	 * and is therefore owned by, this PdfPrinter instance.
	 */
	private boolean ownsDocument;
	
	/**
	 * Password used to load the document.
	 */
	protected String internalPassword;
	
	/**
	 * Scale types for drawing the PDF page onto the Graphics object.
	 */
	public static final int SCALE_FIT_TO_PRINTER_MARGINS = 1;
	public static final int SCALE_REDUCE_TO_PRINTER_MARGINS = 2;
	public static final int SCALE_NONE = 0;
	
	/**
	 * Landscape page orientation. 
	 */
	public final static int Orientation_LANDSCAPE = 2;

	/**
	 * Portrait page orientation.
	 */
	public final static int Orientation_PORTRAIT = 1;
	/**
	 * Print the odd pages only.
	 */
	public final static int SUBSET_ODD_ONLY = 2;

	/**
	 * Print the even pages only. 
	 */
	public final static int SUBSET_EVEN_ONLY = 1;
	/**
	 * Print all the pages of the document.
	 */
	public final static int SUBSET_NONE = 0;
	
	private MediaTray mediaTray = MediaTray.MAIN;
	private Chromaticity chromaticity = Chromaticity.COLOR;
	private Sides printSides = Sides.ONE_SIDED;
	private SheetCollate sheetCollate = SheetCollate.UNCOLLATED;
	private Finishings finishings = Finishings.NONE;	
	
	/**
	 * Measurement unit of points. One point is 1/72 of an inch, in the default user space. 
	 */
	public final static int MU_POINTS = 1;
	/**
	 * Measurement unit of inches. 
	 */
	public final static int MU_INCHES = 3;
	
	/**
	 * Measurement unit of millimeters. 
	 */
	public final static int MU_MM = 4;
	
	Vector pages = null;
	static Class attributeCategoryClass;
	PrintDialog printDialog;
	/**
	 * Check if a selected printer is available on the host. 
	 * @return An array of printer names.
	 */
	public String[] getAvailablePrinterNames()
	{
		return printSettings.getAllPrinterNames();
	}
	
	/**
	 * This is an implementation of the 'Printable' interface's method.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		
		if(printPageHandler != null && printPageHandler.cancelPrinting(pageIndex + 1, pages.size())) {
			printerJob.cancel();
			return Printable.NO_SUCH_PAGE;
		}
		
		if(pageIndex >= pages.size())
		    return Printable.NO_SUCH_PAGE;
		
		try {
		int pageNum = ((Integer)pages.get(pageIndex)).intValue();
		PageRenderer pagePrinter = new PageRenderer(pageNum, this);
		computePageScale(pageFormat, pagePrinter);
		Graphics2D g2d = (Graphics2D)g;
		
		if(printPageHandler != null)
			printPageHandler.beforePrintingOnGraphics(g2d, pageNum, pagePrinter.page);
		
		if(printPageHandler != null)
			printPageHandler.printingOnGraphics(pageIndex + 1, pages.size());
		
		AffineTransform initTransform = g2d.getTransform();
		Shape initClip = g2d.getClip();
		Font initFont = g2d.getFont();
		Composite initComposite = g2d.getComposite();
		Color initColor = g2d.getColor();
		
		pagePrinter.drawPageAt(g2d, new Point2D.Double(offsetX, offsetY), scale, scale);
		
		g2d.setTransform(initTransform);
		g2d.setClip(initClip);
		g2d.setFont(initFont);
		g2d.setColor(initColor);
		g2d.setComposite(initComposite);
		
		if(printPageHandler != null)
			printPageHandler.afterPrintingOnGraphics(g2d, pageNum, pagePrinter.page);
		
		} catch(Exception e) {
			sendErrorToRenderErrorHandler(e);
		}
		return Printable.PAGE_EXISTS;
	}
	
	
	
	/**
	 * Shows print dialog for the Cross Platform printing. This causes the underlying document 
	 * to be printed. The document must be in a loaded state.  
	 * @throws PdfException
	 * @throws IOException
	 * @throws PrinterException
	 */
	public void showCrossPlatformPrintDialog() throws PdfException, IOException, PrinterException {
		
		if(document == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		else 
			if(!document.isLoaded())
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
		
		ensurePrinterJob();
		printDocument(true,false);
		
	}
	

	/**
	 * Getter method for <b>pageScale</b> property.
	 * @return pageScale.
	 */
	public int getPageScale() {
		return printSettings.getPageScale();
	}

	/**
	 * Setter method for <b>orientation</b> property.
	 */
	public void setOrientation(int orientation) {
		if(orientation == Orientation_LANDSCAPE || orientation == Orientation_PORTRAIT) {
			printSettings.setOrientation(orientation);
		}
	}
	
	/**
	 * Getter method for <b>reverse</b> property.
	 * @return reverse value.
	 */
	public boolean isReverse() {
		return printSettings.isReverse();
	}
	
	/**
	 * Has no effect; the font processor library is not used.
	 * @param libDirPath
	 * @throws PdfException
	 */
	public static void loadFontProcessorLibrary(String libDirPath) throws PdfException {}
	
	/**
	 * Indicates if the font processor library is loaded.
	 */
	public static boolean isFontProcessorLibraryLoaded() {
		return false;
		}
	
	/**
	 * Loads a PDF document from the file specified by an input file object. 
	 * @param inFile Input file object that references the file to be loaded.
	 * @param password User password to open an encrypted file.
	 * @throws IOException Occurs in the event of an I/O related error.
	 * @throws PdfException Occurs in the event of an internal failure.
	 */
	public synchronized void loadDocument(File inFile, String password) throws IOException, PdfException {
		ownsDocument=true; 
		password = (password != null) ? password : ""; //$NON-NLS-1$
		internalPassword = password;
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(inFile);
		
		setLoadedDocument(pd);	
	}
	
	/**
	 * Specifies how to print the printer job's document on both sides of the medium.
	 * @param sides Document sides to print. 
	 */
	public void setPrintSides(Sides sides) {
		
		if(sides != null) {
			if(sides == Sides.DUPLEX || sides == Sides.TWO_SIDED_LONG_EDGE)
				this.printSides = Sides.TWO_SIDED_LONG_EDGE;
			else if(sides == Sides.TUMBLE || sides == Sides.TWO_SIDED_SHORT_EDGE)
				this.printSides = Sides.TWO_SIDED_SHORT_EDGE;
			else
				this.printSides = sides;
		}
	}
	
	
	/**
	 * Setter method for <b>paperSize</b> property.
	 * @param paperSize Paper size.
	 */
	public void setPaperSize(int paperSize)
	{

		 this.printSettings.setPageSize(paperSize);
		
	}
	
	
	
	/**
	 * Loads a PDF document from the java.io.FileInputStream object. 
	 * @param fileInputStream FileInputStream instance that references the file to be loaded
	 * @throws IOException Occurs in the event of an I/O related error.
	 * @throws PdfException Occurs in the event of an internal failure.
	 */
	public synchronized void loadDocument(FileInputStream fileInputStream) throws IOException, PdfException {
		ownsDocument=true; 
		internalPassword = ""; //$NON-NLS-1$
		
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(fileInputStream);
		
		setLoadedDocument(pd);	
	}

	/**
	 * Returns the paper height in points for the given paper size constant.
	 */
	double paperHeight(int pageSize) {
		switch(pageSize) {
		case 0:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 1:
			return 1190.5488;
		case 2:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.69);
		case 3:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.27);
		case 4:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.12);
		case 5:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.33);
		case 6:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.38);
		case 7:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 14.0);
		case 9:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 23.3858);
		case 10:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 17.5196);
		case 11:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 445.0);
		case 12:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 297.0);
		case 13:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 420.0);
		case 14:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 322.0);
		case 15:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 330.0);
		case 16:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 210.0);
		case 17:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.6929);
		case 18:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 297.0);
		case 19:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 235.0);
		case 20:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 148.0);
		case 21:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 210.0);
		case 22:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 148.0);
		case 23:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 105.0);
		case 24:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 356.0);
		case 25:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.8976);
		case 26:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.8976);
		case 27:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 257.0);
		case 28:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
		case 29:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
		case 30:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 276.0);
		case 31:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 182.0);
		case 32:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 257.0);
		case 33:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.9212);
		case 34:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 182.0);
		case 35:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 128.0);
		case 36:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 487.0);
		case 37:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 18.0314);
		case 38:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.7559);
		case 40:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.0157);
		case 41:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.3779);
		case 42:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 22.0);
		case 43:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 34.0);
		case 44:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 44.0);
		case 45:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 10.5);
		case 46:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.0);
		case 47:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.0);
		case 48:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.0);
		case 49:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 220.0);
		case 50:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.8976);
		case 51:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.0551);
		case 52:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 53:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 15.0);
		case 54:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.0);
		case 55:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.0);
		case 56:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.69);
		case 57:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 58:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 59:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 60:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 7.5);
		case 61:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 62:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.5);
		case 63:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 10.375);
		case 64:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 65:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.5);
		case 66:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.875);
		case 67:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.5);
		case 68:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 10.8267);
		case 69:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 70:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 17.0);
		case 71:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 18.0);
		case 72:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		default:
			return printSettings.paperHeight;
		}
	}
	
	/**
	 * Sets the paper width and height for the given paper size. Size 8 uses the custom page dimensions.
	 */
	void applyPaperSize(int pageSize) throws PdfException {
		if(pageSize == 8)	{
			if(printSettings.getCustomPageWidth() <= 0 || printSettings.getCustomPageHeight() <= 0)
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
			
			this.printSettings.setPaperWidth(printSettings.getCustomPageWidth());
			this.printSettings.setPaperHeight(printSettings.getCustomPageHeight());
				
		} else {
			printSettings.setPaperWidth(paperWidth(pageSize));
			printSettings.setPaperHeight(paperHeight(pageSize));
		}

	}
	/**
	 * Create and return the page format object PageFormat with the paper and orientation settings for the given page.
	 * @param pageIndex
	 * @return
	 */
	private PageFormat createPageFormat(int pageIndex) throws PdfException, IOException {
		Paper paper = new PrinterPaper(printSettings.getPaperSize(), this);
		PageFormat pageFormat = printerJob.defaultPage();
		boolean swap = false;
		int orientation = printSettings.getOrientation();
		double paperWidth = paper.getWidth();
		double paperHeight = paper.getHeight(); 
		if(printSettings.isAutoRotateandCenter()) {
			
			int rotation = document.getPage(pageIndex).getRotation();
			swap = rotation != 0 && rotation % 180 != 0;
				
			if(swap) {
				if(document.getPage(pageIndex).getWidth()>document.getPage(pageIndex).getHeight() && paperWidth < paperHeight) {
					if(PdfCCITTDecodeFilter.decodeString("").length() > 0 && System.getProperty(PdfCCITTDecodeFilter.decodeString("")).toLowerCase().startsWith(ArithmeticIntegerDecoder.h(""))) { //$NON-NLS-1$ //$NON-NLS-2$
						pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
					} else {
						pageFormat.setOrientation(PageFormat.LANDSCAPE);
					}
				} 
			} else {
				if(document.getPage(pageIndex).getWidth()>document.getPage(pageIndex).getHeight() && paperWidth < paperHeight) {
					if(PdfCCITTDecodeFilter.decodeString("").length() > 0 && System.getProperty(PdfCCITTDecodeFilter.decodeString("")).toLowerCase().startsWith(ArithmeticIntegerDecoder.h(""))) { //$NON-NLS-1$ //$NON-NLS-2$
						pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
					} else {
						pageFormat.setOrientation(PageFormat.LANDSCAPE);
					}
				} else if(document.getPage(pageIndex).getWidth()<document.getPage(pageIndex).getHeight() && paperWidth > paperHeight) {
					if(PdfCCITTDecodeFilter.decodeString("").length() > 0 && System.getProperty(PdfCCITTDecodeFilter.decodeString("")).toLowerCase().startsWith(ArithmeticIntegerDecoder.h(""))) { //$NON-NLS-1$ //$NON-NLS-2$
						pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
					} else {
						pageFormat.setOrientation(PageFormat.LANDSCAPE);
					}
				} else {
					pageFormat.setOrientation(PageFormat.PORTRAIT);	
				}
				
			}
			
		} else {
			if(orientation == Orientation_LANDSCAPE) {
				if(PdfCCITTDecodeFilter.decodeString("").length() > 0 && System.getProperty(PdfCCITTDecodeFilter.decodeString("")).toLowerCase().startsWith(ArithmeticIntegerDecoder.h(""))) { //$NON-NLS-1$ //$NON-NLS-2$
					pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
				} else {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				}
			} else {
				pageFormat.setOrientation(PageFormat.PORTRAIT);	
			}
		}
		
		double pageMarginTop = printSettings.getPageMargins()[0];
		double pageMarginLeft = printSettings.getPageMargins()[1];
		double pageMarginRight = printSettings.getPageMargins()[2];
		double pageMarginBottom = printSettings.getPageMargins()[3]; 
		
		if(pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
			paper.setImageableArea(pageMarginLeft, pageMarginRight, (paperWidth - pageMarginBottom - pageMarginLeft), (paperHeight - pageMarginRight - pageMarginTop));
		} else {
			paper.setImageableArea(pageMarginTop, pageMarginLeft, (paperWidth - pageMarginRight - pageMarginTop), (paperHeight - pageMarginBottom - pageMarginLeft));
		}
		
		pageFormat.setPaper(paper);
		return pageFormat;	
	}
	
	/**
	 * Getter method for <b>sheetCollate</b> property.
	 * @return sheetCollate.
	 */
	public SheetCollate getPrintSheetCollate() {
		return this.sheetCollate;
	}
	
	/**
	 * Setter method for <b>finishings</b> property.
	 */
	public void setFinishings(Finishings finishings) {
		this.finishings = finishings;
	}
	
	/**
	 * Ensures that a printer job is available.
	 * @throws PdfException
	 */
	private void ensurePrinterJob() throws PdfException {
		if (printerJob == null) {
			
			if(PrinterJob.lookupPrintServices() == null || PrinterJob.lookupPrintServices().length == 0)
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
			
			printerJob = PrinterJob.getPrinterJob();	
		}
	}
	
	/**
	 * Setter method for <b>pageSize</b> property.
	 * @param paperSize Paper size.
	 */
	public void setPageSize(int paperSize) {
		printSettings.setPageSize(paperSize);
	}
	
	/**
	 * Setter method for <b>pageRange</b> property.
	 */
	public void setPageRange(String pageRange) {
		printSettings.setPageRange(pageRange);
	}
	
	/**
	 * Getter method for <b>pageMargins</b> list properties.
	 * @return pageMargins list.
	 */
	public double[] getPageMargins() {
		return printSettings.getPageMargins();
	}
	
	/**
	 * Getter method for the render error handler.
	 */
	public PdfRenderErrorHandler getRenderErrorHandler() {
		return renderErrorHandler;
	}
	
	/**
	 * Shows the native print dialog. This causes the underlying document 
	 * to be printed. The document must be in a loaded state.  
	 * @throws PdfException
	 * @throws IOException
	 * @throws PrinterException
	 */
	public void showNativePrintDialog() throws PdfException, IOException, PrinterException {
		
		if(document == null)
			throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
		else 
			if(!document.isLoaded())
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		ensurePrinterJob();
		printDocument(true,true);
	}
	
	/**
	 * Releases the render resources of the document and closes it if it was loaded by this printer.
	 * @throws IOException
	 * @throws PdfException
	 */
	public synchronized void closeDocument() throws IOException, PdfException {
		if(document != null) {
			document.disposeRenderResources();
			if(ownsDocument)
				document.close();
		}
	}
	
	/**
	 * Getter method for <b>pageDimension</b> list properties in the given measurement unit.
	 * @return pageDimension list.
	 */
	public double[] getPageDimension(int inMeasurementUnit) throws PdfException {
		return printSettings.getPageDimension(inMeasurementUnit);
	}
	
	/**
	 * Getter method for the print page handler.
	 */
	public PdfPrintPageHandler getPrintPageHandler() {
		return printPageHandler;
	}
	
	
	/**
	 * Loads a PDF document from the file specified by the path and name of the file.
	 * @param inFilePath Path of the file to load.
	 * @param password User password to open an encrypted file.
	 * @throws IOException Occurs in the event of an I/O related error.
	 * @throws PdfException Occurs in the event of an internal failure.
	 */
	public synchronized void loadDocument(String inFilePath, String password) throws IOException, PdfException {
		
		ownsDocument=true; 
		password = (password != null) ? password : ""; //$NON-NLS-1$
		internalPassword = password;
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(inFilePath);
		
		setLoadedDocument(pd);
	}
	
	/**
	 * Printer name to be used for printing.
	 * @param selectedPrinterName Name of a printer to use. This must match the exact printer name get from the list of available printer.
	 */
	public void setSelectedPrinterName(String selectedPrinterName)throws PdfException {
		
		if(PrinterJob.lookupPrintServices() == null || PrinterJob.lookupPrintServices().length == 0)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		printSettings.setSelectedPrinterName(selectedPrinterName);
	}
	
	
	/**
	 * Getter method for <b>printSides</b> property.
	 * @return
	 */
	public Sides getPrintSides() {
		return printSides;
	}
	
	/**
	 * Loads a PDF document from a byte array.
	 * @param byteArray
	 */
	public synchronized void loadDocument(byte[] byteArray) throws IOException, PdfException {
		ownsDocument=true; 
		internalPassword = ""; //$NON-NLS-1$
		
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(byteArray);
		
		setLoadedDocument(pd);
	}
	
	/**
	 * Sets or clears the handler to call when an error occurs while rendering/drawing the document content. 
	 * If no handler is set, the error's stack trace is printed.
	 * @param renderErrorHandler
	 */
	public void setRenderErrorHandler(PdfRenderErrorHandler renderErrorHandler) {
		this.renderErrorHandler = renderErrorHandler;
	}
	
	/**
	 * Prints the document with the specified printer, page range and number of copies.
	 * @param selPrinterName Name of a printer to use. This must match the exact printer name get from the list of available printer.
	 * @param pageRange
	 * @param numOfCopies
	 */
	public void print(String selPrinterName, String pageRange, int numOfCopies) throws IOException, PdfException, PrinterException {
		if(document == null)
			throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
		else
			if(!document.isLoaded())
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		ensurePrinterJob();	
		printSettings.setPageRange(pageRange);
		printSettings.setDocPageCount(document.getPageCount());
		printSettings.setSelectedPrinterName(selPrinterName);
		printSettings.setCopies(numOfCopies);
		printDocument(false, false);
	}
	
	/**
	 * Computes the scale and offsets used to draw a page into the imageable area.
	 */
	private void computePageScale(PageFormat pageFormat, PageRenderer pagePrinter) {
		
		double userAreaWidth  = pageFormat.getImageableWidth(); 
		double userAreaHeight = pageFormat.getImageableHeight();

		double pageWidth = pagePrinter.getPageWidth();
        double pageHeight = pagePrinter.getPageHeight();
        
        int pageScale = printSettings.getPageScale();
        double left   = printSettings.getPageMargins()[0];
		double top    = printSettings.getPageMargins()[1];
		double right  = printSettings.getPageMargins()[2];
		double bottom = printSettings.getPageMargins()[3];
		
		double imageableOriginX  = pageFormat.getImageableX(); 
		double imageableOriginY = pageFormat.getImageableY();
		
		if(imageableOriginX > 0)
			left = imageableOriginX;
		
		if(imageableOriginY > 0)
			top = imageableOriginY;
		
		double imgWidth  = pageFormat.getImageableWidth(); 
		double imgHeight = pageFormat.getImageableHeight();
		
		double userAreaWidthPlusOffset  = imageableOriginX  + imgWidth;
		double userAreaHeightPlusOffset = imageableOriginY + imgHeight;
		
		double pageWidthPLusOffset = pageFormat.getWidth();
		double pageHeightPlusOffset = pageFormat.getHeight();
		
		double rightMarin = pageWidthPLusOffset - userAreaWidthPlusOffset;
		if(right !=  rightMarin)
			right = rightMarin;
		
		double bottomMargin = pageHeightPlusOffset - userAreaHeightPlusOffset;
		if(bottom != bottomMargin)
			bottom = bottomMargin;
		
		if(printSettings.isAutoRotateandCenter()) {
		
			if(pageScale == SCALE_NONE) {
				
			
				double scale = 1;
	            
	            this.scale = scale;
	            
	            double scaledWidth = scale * pageWidth;
	            double scaledHeight = scale * pageHeight;
	            
	            offsetX = (userAreaWidth + left + right - scaledWidth) / 2;
	            offsetY = (userAreaHeight + top + bottom - scaledHeight) / 2;
			}else if(pageScale == SCALE_FIT_TO_PRINTER_MARGINS) {
			
			double scaleX = userAreaWidth / pageWidth; 
	        double scaleY = userAreaHeight / pageHeight;
	        
	        double scale = scaleX;
	        
	        if(scaleY < scaleX) {
	            scale = scaleY;
	        }
	        
	        this.scale = scale;
	        
	        double scaledWidth = scale * pageWidth;
	        double scaledHeight = scale * pageHeight;
	        
	        offsetX = (left + (userAreaWidth - scaledWidth)/2);
	        offsetY = (top + (userAreaHeight - scaledHeight)/2);
		} else if(pageScale == SCALE_REDUCE_TO_PRINTER_MARGINS) {

			double scaleX = 1;
			double scaleY = 1;
                                                                                                                                                                
			if((pageWidth > userAreaWidth) || (pageHeight > userAreaHeight)){
				scaleX = userAreaWidth / pageWidth; 
				scaleY = userAreaHeight / pageHeight;
			}
			
	        double scale = scaleX;
	        if(scaleY < scaleX) {
	            scale = scaleY;
	        }
	        
	        this.scale = scale;
	        
	        double scaledWidth = scale * pageWidth;
	        double scaledHeight = scale * pageHeight;
	        
	        offsetX = (left + (userAreaWidth - scaledWidth)/2);
	        offsetY = (top + (userAreaHeight - scaledHeight)/2);
		}
		}else{
			if(pageScale == SCALE_NONE) {

				this.scale = 1;
	            
	            offsetX = 0;
	            offsetY = 0;
	        }else if(pageScale == SCALE_FIT_TO_PRINTER_MARGINS) {
				
				double scaleX = userAreaWidth / pageWidth; 
		        double scaleY = userAreaHeight / pageHeight;
		        
		        double scale = scaleX;
		        
		        if(scaleY < scaleX) {
		            scale = scaleY;
		        }
		        
		        this.scale = scale;
		        
		        double scaledWidth = scale * pageWidth;
		        double scaledHeight = scale * pageHeight;
		        
		        offsetX = (left + (userAreaWidth - scaledWidth)/2);
		        offsetY = (top + (userAreaHeight - scaledHeight)/2);
			} else if(pageScale == SCALE_REDUCE_TO_PRINTER_MARGINS) {

				double scaleX = 1;
				double scaleY = 1;
	                                                                                                                                                                
				if((pageWidth > userAreaWidth) || (pageHeight > userAreaHeight)){
					scaleX = userAreaWidth / pageWidth; 
					scaleY = userAreaHeight / pageHeight;
				}				
		        double scale = scaleX;
		        if(scaleY < scaleX) 
		            scale = scaleY;
	  
		        this.scale = scale;
		        
		        double scaledWidth = scale * pageWidth;
		        double scaledHeight = scale * pageHeight;
		        
		        offsetX = (left + (userAreaWidth - scaledWidth)/2);
		        offsetY = (top + (userAreaHeight - scaledHeight)/2);
			}
		}
	}
	
	/**
	 * Setter method for <b>isReverse</b> property.
	 */
	public void setReverse(boolean reverse) {
		printSettings.reverse(reverse);
	}
	
	double offsetX = 0.0, offsetY = 0.0, scale = 1.0;
	PageRenderer pagePrinter = null;
	/**
 	 * Decodes a string that was encoded against source text search.
 	 * @return decoded form of passed attribute.
 	 */
	static String decodeText(String s) {
		return s;
	}

	public static String decodeString( String encodedAttribute ) { 
		
		int mask1 = ( 3 ^ 5 )<< 1 ^ 4<< 4;
		int mask2 = 2<< 3 ^ 5;
		int key =  1;
		
		char encoded_chars[] = encodedAttribute.toCharArray();
		int len = encoded_chars.length;
				
		char decoded_chars[] = new char[len];
		
		int i = len - 1;
		
		while ( i >= 0 ) { 
			decoded_chars[i] = ( char ) ( encoded_chars[i--] ^ key );
			
			if ( i == -1 ) 
				break;
			
			decoded_chars[ i ] = ( char ) ( encoded_chars[i-- ] ^ mask2 );
			
		} 
				
		return new String( decoded_chars );
	}
	
	/**
	 * Getter method for <b>defaultPrinterName</b> property.
	 * @return defaultPrinterName.
	 */
	public String getDefaultPrinterName() {
		return printSettings.getDefaultPrinterName();
	}
	
	/**
	 * Setter method for <b>pageScale</b> property.
	 * @param pageScale One of the SCALE_ constants.
	 */
	public void setPageScale(int pageScale) {

		printSettings.setPageScale(pageScale);
	}

	/**
	 * Create a new instance of a PDF Printer with default settings.
	 */
	public PdfPrinter() {
				
		passwordHandler = new PrinterPasswordHandler(this);
		
		documentChangeListener = new PrintJobListener(this);
		
		printSettings = new PrintSettings();
		printSettings.setPrintJobName(ArithmeticIntegerDecoder.h("")); //$NON-NLS-1$
		
		if(PrinterJob.lookupPrintServices() != null && PrinterJob.lookupPrintServices().length > 0) {
			printerJob = PrinterJob.getPrinterJob();
			PrintService pserv = printerJob.getPrintService();
			if(pserv != null)
				printSettings.setSelectedPrinterName(pserv.getName());
		}
	
	}
	
	/**
	 * Setter method for <b>printJobName</b> property.
	 */
	public void setPrintJobName(String printJobName) {
		printSettings.setPrintJobName(printJobName);
	}
	
	/**
	 * Shows the print dialog. The document must be in a loaded state.  
	 * @param owner the <b>Dialog</b> to act as the window's parent
     * @param modal specifies whether dialog blocks program execution. True indicates that the dialog 
     * prevents input to other visible windows when this dialog is visible. False indicates that 
     * the dialog does not prevent input to other windows
	 * @throws PdfException
	 */
	public void showPrintDialog(Dialog owner, boolean modal) throws PdfException {
		
		if(document == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		else 
			if(!document.isLoaded())
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
		
		printSettings.setDocPageCount(document.getPageCount());
		if(printDialog == null) {
			printDialog = new PrintDialog(owner, modal, this);
		} else {
			printDialog.initializeComponentsValues();
			printDialog.setVisible(true);
		}
	}
	
	/**
	 * Prints the document with the specified page range and number of copies on the selected printer.
	 * @param pageRange
	 * @param numOfCopies
	 */
	public void print(String pageRange, int numOfCopies)
			throws IOException, PdfException, PrinterException {
		if(document == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		else
			if(!document.isLoaded())
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
		
		ensurePrinterJob();
		printSettings.setPageRange(pageRange);
		printSettings.setDocPageCount(document.getPageCount());
		printSettings.setCopies(numOfCopies);
		
		if(printSettings.getSelectedPrinterName() != null)
			print(printSettings.getSelectedPrinterName(), pageRange, numOfCopies);
		else
			print(printerJob.getPrintService().getName(), pageRange, numOfCopies);
		
	}

	public void setPdfPrintHandler(PdfPrintHandler pdfPrintHandler)
	{
		this.pdfPrintHandler = pdfPrintHandler;
	}
	/**
	 * Getter method for <b>PrintJobName</b> property.
	 */
	public String getPrintJobName() {
		
		return printSettings.getPrintJobName();
	}
	
	/**
	 * Shows the print dialog. The document must be in a loaded state.  
	 * @param owner the <b>Frame</b> to act as the window's parent
     * @param modal specifies whether dialog blocks program execution. True indicates that the dialog 
     * prevents input to other visible windows when this dialog is visible. False indicates that 
     * the dialog does not prevent input to other windows
	 * @throws PdfException
	 */
	public void showPrintDialog(Frame owner, boolean modal) throws PdfException {
		
		if(document == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		else 
			if(!document.isLoaded())
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
		
		printSettings.setDocPageCount(document.getPageCount());
		if(printDialog == null) {
			printDialog = new PrintDialog(owner, modal, this);
		} else {
			printDialog.initializeComponentsValues();
			printDialog.setVisible(true);
		}
	}

	/**
	 * Creates a PDF printer for the specified document, using the default printer.
	 * @param d PdfDocument instance.
	 */
	public PdfPrinter(PdfDocument d) throws PdfException {
		
		if(PrinterJob.lookupPrintServices() == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		passwordHandler = new PrinterPasswordHandler(this);
		
		documentChangeListener = new PrintJobListener(this);
		
		printerJob = PrinterJob.getPrinterJob();
		
		printSettings = new PrintSettings();
		printSettings.setSelectedPrinterName(printerJob.getPrintService().getName());
		
		ownsDocument=false; 
		setLoadedDocument(d);		
	}
	
	/**
	 * Getter method for <b>pageMargins</b> list properties.
	 * @param inMeasurementUnit Measurement units of points,inches and millimeter.
	 * @return pageMargins list.
	 */
	public double[] getPageMargins(int inMeasurementUnit) throws PdfException {
		return printSettings.getPageMargins(inMeasurementUnit);
	}
	/**
	 * Getter method for <b>SubsetPageRange</b> property.
	 * @return SubsetPageRange.
	 */
	public int getSubset() {
		return printSettings.getSubsetPageRange();
	}
	
	/**
	 * Setter method for <b>customPageSizes</b> property.
	 * @param measurementUnit Measurement units used for custom pages sizes.
	 */
	public void setCustomPageDimension(double width,double height, int measurementUnit) throws PdfException {
		
		printSettings.setCustomPageSize(width, height, measurementUnit);
	}
	
	/**
	 * Loads a PDF document from the file specified by an input file object. 
	 * @param inFile Input file object that references the file to be loaded.
	 * @throws IOException Occurs in the event of an I/O related error.
	 * @throws PdfException Occurs in the event of an internal failure.
	 */
	public synchronized void loadDocument(File inFile) throws IOException, PdfException {
		ownsDocument=true; 
		internalPassword=""; //$NON-NLS-1$
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(inFile);
		
		setLoadedDocument(pd);	
	}
	
	/**
	 * Loads a PDF document from the java.io.FileInputStream object. 
	 * @param fileInputStream FileInputStream instance that references the file to be loaded
	 * @param password User password to open an encrypted file.
	 * @throws IOException Occurs in the event of an I/O related error.
	 * @throws PdfException Occurs in the event of an internal failure.
	 */
	public synchronized void loadDocument(FileInputStream fileInputStream, String password) throws IOException, PdfException {
		ownsDocument=true; 
		password = (password != null) ? password : ""; //$NON-NLS-1$
		internalPassword = password;
		
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(fileInputStream);
		
		setLoadedDocument(pd);	
	}
	
	/**
	 * Getter method for <b>printMediaTray</b> property.
	 */
	public MediaTray getPrintMediaTray() {
		return this.mediaTray;
	}
	
	/**
	 * Setter method for <b>subsetPageRange</b> property.
	 */
	public void setSubset(int subset) {
		printSettings.setSubsetPageRange(subset);
	}
	
	/**
	 * Loads a PDF document from the file specified by the path and name of the file.
	 * @param inFilePath Path of the file to load.
	 * @throws IOException Occurs in the event of an I/O related error.
	 * @throws PdfException Occurs in the event of an internal failure.
	 */
	public synchronized void loadDocument(String inFilePath) throws IOException, PdfException {
		ownsDocument=true; 
		internalPassword=""; //$NON-NLS-1$
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(inFilePath);
		setLoadedDocument(pd);
	}
	
	/**
	 * Getter method for <b>printToFileName</b> property.
	 * @return printToFileName.
	 */
	public String getPrintToFileName() throws PdfException {
		return printSettings.getPrintToFileName();
	}
	
	/**
	 * Getter method for <b>printToFile</b> property.
	 * @return printToFile.
	 */
	public boolean isPrintToFile() {
		return printSettings.isPrintToFile();
	}
	/**
	 * Setter method for <b>printToFile</b> property.
	 */
	public void printToFile(boolean printToFile) {
		printSettings.printToFile(printToFile);
	}
	
	/**
	 * Getter method for <b>pageRange</b> property.
	 * @return pageRange.
	 */
	public String getPageRange() {
		return printSettings.getPageRange();
	}
	
	/**
	 * Getter method for document property.
	 */
	public PdfDocument getDocument() {
		return this.document;
	}
	
	/**
	 * Shows the print dialog. The document must be in a loaded state.  
	 * @throws PdfException
	 */
	public void showPrintDialog() throws PdfException {
		showPrintDialog((JFrame)null,true);
	}
	
	/**
	 * Getter method for the print handler.
	 */
	public PdfPrintHandler getPdfPrintHandler()
	{
		return pdfPrintHandler;
	}
	
	/**
	 * Returns the paper width in points for the given paper size constant.
	 */
	double paperWidth(int size) {
		
		double paperWidth = printSettings.paperWidth;
		
		switch(size) {
		case 0:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 1:
			return 841.8888;
		case 2:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.27);
		case 3:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 5.83);
		case 4:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.5);
		case 5:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.66);
		case 6:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.02);
		case 7:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 9:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 16.5354);
		case 10:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.6771);
		case 11:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 322.0);
		case 12:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 420.0);
		case 13:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 297.0);
		case 14:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 236.0);
		case 15:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 210.0);
		case 16:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 297.0);
		case 17:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.2677);
		case 18:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 210.0);
		case 19:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 174.0);
		case 20:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 210.0);
		case 21:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 148.0);
		case 22:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 105.0);
		case 23:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 148.0);
		case 24:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 227.0);
		case 25:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
		case 26:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
		case 27:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 364.0);
		case 28:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.9291);
		case 29:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.9291);
		case 30:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 201.0);
		case 31:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 257.0);
		case 32:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 182.0);
		case 33:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.9291);
		case 34:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 128.0);
		case 35:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 182.0);
		case 36:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 305.0);
		case 37:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.7559);
		case 38:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.0157);
		case 40:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.4881);
		case 41:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.4881);
		case 42:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 17.0);
		case 43:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 22.0);
		case 44:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 34.0);
		case 45:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 7.25);
		case 46:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 47:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 48:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 49:
			return PdfMeasurement.convertToPdfUnit(MU_MM, 220.0);
		case 50:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
		case 51:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.3307);
		case 52:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 17.0);
		case 53:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.275);
		case 54:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.275);
		case 55:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.275);
		case 56:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 57:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 58:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 59:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.275);
		case 60:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 3.875);
		case 61:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
		case 62:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.125);
		case 63:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.5);
		case 64:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.75);
		case 65:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 5.0);
		case 66:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 3.875);
		case 67:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 3.625);
		case 68:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.4645);
		case 69:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 5.5);
		case 70:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.0);
		case 71:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.69);
		case 72:
			return PdfMeasurement.convertToPdfUnit(MU_INCHES, 14.875);
		default:
			return paperWidth;
		}
	}
	
	/**
	 * Setter method for <b>pageMargins</b> list properties.
	 * @param inUnits Measurement units of points,inches and millimeter.
	 */
	public void setPageMargins(double[] pageMargins, int inUnits) throws PdfException {
		printSettings.setPageMargins(pageMargins, inUnits);
	}
	
	protected synchronized void sendErrorToRenderErrorHandler(Throwable th) {
		
		if (renderErrorHandler != null)
			renderErrorHandler.onRenderError(this, th);
		else {
			th.printStackTrace();		
		}
	}

	/**
	 * Getter method for <b>selectedPrinterName</b> property.
	 * @return Name of the printer to use.
	 */
	public String getSelectedPrinterName() {
		return printSettings.getSelectedPrinterName();
	}

	/**
	 * Getter method for <b>orientation</b> property.
	 * @return orientation.
	 */
	public int getOrientation() {
		return printSettings.getOrientation();
	}
	
	/**
	 * Setter method for the print page handler.
	 */
	 public void setPrintPageHandler(PdfPrintPageHandler pdfPrintPageHandler) {
		printPageHandler = pdfPrintPageHandler;
	}
	 
	 /**
	  * Getter method for <b>printChromaticity</b> property.
	  */
	public Chromaticity getPrintChromaticity() {
		
		return chromaticity;
	}
	
	/**
	 * Getter method for <b>finishings</b> property.
	 */
	public Finishings getFinishings() {
		return this.finishings;
	}
	
	/**
	 * Getter method for <b>copies</b> property.
	 * @return copies.
	 */
	public int getCopies() {
		return printSettings.getCopies();
	}
	
	/**
	 * Setter method for <b>printChromaticity</b> property.
	 */
	public void setPrintChromaticity(Chromaticity chromaticity) {
		
		this.chromaticity = chromaticity;
	}
	
	/**
	 * Setter method for <b>copies</b> property.
	 */
	public void setCopies(int copies) {
		printSettings.setCopies(copies);
	}

	/**
	 * Prints the selected pages, either directly or after showing a print dialog.
	 */
	synchronized void printDocument(boolean doPrint, boolean useNativePrintDialog) throws IOException, PdfException, PrinterException {

		ensurePrinterJob();
		
		if(pdfPrintHandler != null)
			pdfPrintHandler.beforePrinting(this);
		
		Vector allPages  = document.getPages(printSettings.getPageRange());
		
		if(printSettings.getSubsetPageRange() == SUBSET_NONE) {
			pages = new Vector();
			if(!printSettings.isReverse())
				 pages = allPages;
			else {
				int p = 0;
				int size = allPages.size() - 1;
				for(int i = size; i>=0; i--) 
					pages.add(p++,allPages.get(i));	
			}
			
		} else {
			if(printSettings.getSubsetPageRange() == SUBSET_EVEN_ONLY) {
				
				pages = new Vector();
				if(printSettings.isReverse()) {
					int p = 0;
					int size = allPages.size() - 1;
					for(int i = size; i>=0; i--) {
						int k = ((Integer)allPages.get(i)).intValue();
						if(k%2 == 0)
							 pages.add(p++,allPages.get(i));
					}
				} else {
					int p = 0;
					int size = allPages.size();
					for(int i=0; i < size; i++) {
						int k = ((Integer)allPages.get(i)).intValue();
						if(k%2 == 0)
							pages.add(p++,allPages.get(i));
					}
				}
				
			} else if(printSettings.getSubsetPageRange() == SUBSET_ODD_ONLY) {
				
				pages = new Vector();
				if(printSettings.isReverse()) {
					int p = 0;
					int size = allPages.size() - 1;
					for(int i = size; i >= 0; i--) {
						int k = ((Integer)allPages.get(i)).intValue();
						if(k % 2 != 0)
							pages.add(p++, allPages.get(i));
					}
				} else {
					int p = 0;
					int size = allPages.size();
					for(int i=0; i < size; i++) {
						int k = ((Integer)allPages.get(i)).intValue();
						if(k % 2 != 0)
							pages.add(p++, allPages.get(i));
					}
				}
			}
			
		}
		
		if(printerJob.getPrintService() == null) {
			PrintService[] allServices = PrinterJob.lookupPrintServices();
			for (int i = 0; i < allServices.length; i++) {
				
				if(allServices[i].getName().equals(printSettings.getSelectedPrinterName())) {
					printerJob.setPrintService(allServices[i]);
					break;
				}
			}
		} else {
			if(!printerJob.getPrintService().getName().equals(printSettings.getSelectedPrinterName())) {
			PrintService[] allServices = PrinterJob.lookupPrintServices();
			for (int i = 0; i < allServices.length; i++) {
				if(allServices[i].getName().equals(printSettings.getSelectedPrinterName())) {
					printerJob.setPrintService(allServices[i]);
					break;
				}
			}
			}
		}
		
		if(printSettings.getPrintJobName() != null)
			printerJob.setJobName(printSettings.getPrintJobName());
		
		if(!useNativePrintDialog) {
		Book b = new Book();
		for(int i=0; i < pages.size(); i++) {
			PageFormat pf = createPageFormat(((Integer)pages.get(i)).intValue());
			b.append(this, pf);// maps to print(Graphics, PageFormat, int)
		}
		printerJob.setCopies(printSettings.getCopies());
		printerJob.setPageable(b);
		}
		
		if(!isPrintToFile()) {
			PrintRequestAttributeSet atr = new HashPrintRequestAttributeSet();
			atr.add(mediaTray);
			atr.add(chromaticity);
			atr.add(printSides);
			atr.add(sheetCollate);
			atr.add(finishings);
			
			if(doPrint)	{
				if(useNativePrintDialog) {
									
					printerJob.setPrintable(this);
					if(printerJob.printDialog()) {
						printerJob.print();
					}
					
				} else {
					if(printerJob.printDialog(atr)) {											
						printerJob.print(atr);	   	
					}
				}
			}
			else 
				printerJob.print(atr);
		} else {
			
			String printToFileName = getPrintToFileName();
			if(printToFileName == null || printToFileName.equals("")) //$NON-NLS-1$
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
			
			File file = new File(printToFileName);
			File parent = file.getAbsoluteFile().getParentFile();
			if(parent == null || !parent.exists() || !parent.isDirectory())
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
			
			String absolutePath = file.getAbsolutePath();
			
			try {
				if(printerJob.getPrintService() == null)	{
					throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h(""))); //$NON-NLS-1$
				}
			    
			    boolean b_PrintToFileSupported = false;
				b_PrintToFileSupported = printerJob.getPrintService().isAttributeCategorySupported(Destination.class); //$NON-NLS-1$
			    if(b_PrintToFileSupported)
			    { 
	                URI uri = (new File(absolutePath)).toURI();
	                Object obj = null;
	                Destination dest = new Destination(uri);
	                PrintRequestAttributeSet atr = new HashPrintRequestAttributeSet();
	                atr.add(dest);
	                atr.add(mediaTray);
	                atr.add(chromaticity);
	                atr.add(printSides);
	                atr.add(sheetCollate);
	                atr.add(finishings);
	                
	                if(doPrint) {
	    				if(useNativePrintDialog) {
	    					
	    					printerJob.setPrintable(this);
	    					if(printerJob.printDialog())
	    					{
	    						printerJob.print();
	    					}
	    					
	    				}else {
	    					
	    					if(printerJob.printDialog(atr)) {
	    						
	    						printerJob.print(atr);
	    						
	    					}
	    				}
	                }
	                else {
	                    printerJob.print(atr);
	                }
			    }
			} catch (Exception e) {
				throw new PdfException(PdfMessages.getString(ArithmeticIntegerDecoder.h("")) + e.getMessage()); //$NON-NLS-1$
			}
		}
		
		if(pdfPrintHandler != null)
			pdfPrintHandler.afterPrinting(this);
	}
	
	/**
	 * Sets the document to print and, if it is loaded, updates the page range and print job name.
	 * @param pd PdfDocument instance.
	 * @throws PdfException
	 */
	private void setLoadedDocument(PdfDocument pd) throws PdfException {
		if(pd==null)
			return;
		
		document=pd;
		if(document.isLoaded()) {
			printSettings.setPageRange(PdfCCITTDecodeFilter.decodeString("") + document.getPageCount()); //$NON-NLS-1$
			
			String inputFileName = document.reader.getInputFileName();
			if(inputFileName != null) {
				printSettings.setPrintJobName(inputFileName);
			} else {
				printSettings.setPrintJobName(ArithmeticIntegerDecoder.h("")); //$NON-NLS-1$
			}
			
		}
		
	}
	
	/**
	 * Getter method for <b>pageDimension</b> list properties.
	 * @return pageDimension list.
	 */
	public double[] getPageDimension() {
		return printSettings.getPageDimension();
	}
	
	/**
	 * Setter method for <b>sheetCollate</b> property.
	 */
	public void setPrintSheetCollate(SheetCollate sheetCollate) {
		this.sheetCollate = sheetCollate;
	}
	
	/**
	 * Setter method for <b>printToFileName</b> property.
	 */
	public void setPrintToFileName(String printToFileName)throws PdfException {
		printSettings.setPrintToFileName(printToFileName);
	}
	
	/**
	 * Loads a PDF document from a byte array.
	 * @param byteArray
	 * @param password User password to open an encrypted file.
	 */
	public synchronized void loadDocument(byte[] byteArray, String password) throws IOException, PdfException {
		
		ownsDocument=true; 
		password = (password != null) ? password : ""; //$NON-NLS-1$
		internalPassword = password;
		
		PdfDocument pd = new PdfDocument();
		pd.setOnPasswordHandler(passwordHandler);
		pd.load(byteArray);
		
		setLoadedDocument(pd);
	}
	
	/**
	 * Indicates whether AutoRotateandCenter is enabled or disabled. 
	 * If disabled, the orientation set by setter is used.
	 * @return AutoRotateandCenter flag indicating whether AutoRotateandCenter is enabled or disabled.
	 */
	public boolean isAutoRotateandCenter() {
		return printSettings.isAutoRotateandCenter();
	}	
	
	/**
	 * Getter method for <b>pageSize</b> property.
	 * @return paper size constant.
	 */
	public int getPageSize() {
		return printSettings.getPaperSize();
	}
	
	/**
	 * Sets whether each page is rotated and centered on the paper according to the PDF page's 
	 * dimensions and rotation.
	 * @param autoRotateandCenter AutoRotateandCenter flag indicating whether AutoRotateandCenter is enabled or disabled. 
	 */
	public void autoRotateandCenter(boolean autoRotateandCenter) {
		printSettings.autoRotateandCenter(autoRotateandCenter);
	}
	
	
	/**
	 * If set to a valid implementation for Media Tray, instructs the printer to use paper from the specified media supply. 
	 * @param mediaTray Media Tray option to be used while printing.
	 */
	public void setPrintMediaTray(MediaTray mediaTray) {
		
		this.mediaTray = mediaTray;
	}
	
	public void setDocument(PdfDocument d) {
		if(d==null)
			return;
		
		if(document!=null)
			document.removePdfDocumentChangeHandler(documentChangeListener);
		
		document=d;
		document.addPdfDocumentChangeHandler(documentChangeListener);
		if(d.isLoaded()) {
			printSettings.setPageRange(PdfCCITTDecodeFilter.decodeString("") + d.getPageCount()); //$NON-NLS-1$
			
			String inputFileName = document.reader.getInputFileName();
			if(inputFileName != null) {
				printSettings.setPrintJobName(inputFileName);
			} else {
				printSettings.setPrintJobName(ArithmeticIntegerDecoder.h("")); //$NON-NLS-1$
			}
			
		}
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw sneakyThrow(new NoClassDefFoundError().initCause(e));
		}
	}
	private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
