package com.brinemex.pdfone;

import java.awt.print.Paper;

/**
 * <code>PrinterPaper</code> instances encapsulate the paper sizes supported by a Pdfprinter-object. It 
 * extends the 'java.awt.print.Paper' class.
 *  
 */
class PrinterPaper extends Paper {
	private int paperIndex = 0;
	protected int getPaperIndex() {
		return paperIndex;
	}

	PrinterPaper(int paperIndex,PdfPrinter printObject)
		throws PdfException 
	{
		this.paperIndex = paperIndex;
		printObject.applyPaperSize(paperIndex);
		setSize(printObject.printSettings.paperWidth,printObject.printSettings.paperHeight);
	}
	
	protected void setPaperIndex(int pl) {
		paperIndex = pl;
	}
	
}
