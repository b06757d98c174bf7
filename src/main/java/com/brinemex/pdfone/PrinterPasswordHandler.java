package com.brinemex.pdfone;

/**
 * This class is used in cases where the <code>PdfPrinter</code> needs to process a password protected PDF
 * document. The printer's internal password is supplied when the document asks for one.
 */


 // Internal use.
class PrinterPasswordHandler implements PdfPasswordHandler {
	private PdfPrinter printer;

	public PrinterPasswordHandler(PdfPrinter printer) {
		this.printer = printer;
	}

	private PrinterPasswordHandler(){}

	public String onPassword(PdfDocument document,boolean[] privilegeBuffer)
	{
		if(printer.internalPassword == null) 
		{
			return "";
		}
		else
		{
			return printer.internalPassword;
		}
	}

}
