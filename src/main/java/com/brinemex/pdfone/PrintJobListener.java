/*
 * Document listener for a PdfPrinter. On load it names the print job after the reader's input file
 * name, or uses a fixed decoded name if the document is not loaded. On close it closes the
 * printer's document.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;

import java.io.IOException;

class PrintJobListener implements PdfDocumentChangeHandler {
    private PdfPrinter printer;    
            
    public PrintJobListener(final PdfPrinter printer){
        this.printer = printer;
    }
    
    private PrintJobListener() {
    }
    
    public void onLoad() throws PdfException, IOException {
    	if(printer.document.isLoaded()){
    		printer.printSettings.setPrintJobName(printer.document.reader.getInputFileName());
    	}else{
    		printer.printSettings.setPrintJobName(FdfParser.decodeString(""));
    	}
    }

    public void onClose() throws PdfException, IOException {        
       printer.closeDocument();
    }
}
