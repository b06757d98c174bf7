/*
 * Supplies a PdfWriter for FDF output: the factories open a file-backed writer, and
 * getOutputStream exposes the inherited data stream so header and trailer bytes can be written
 * directly. writeIndirectObject is re-declared here so that classes in this package can call it.
 */
package com.brinemex.pdfone.fdf;

import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfWriter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class FdfWriter extends PdfWriter {
    
    protected DataOutputStream getOutputStream() {
        return dataOpStream;
    }

    protected FdfWriter(File file) throws IOException {
        super(file);
    }

    public static PdfWriter fileWriter(String fileName)
    throws IOException {
        return new FdfWriter(new File(fileName));
    }
    
    public static PdfWriter fileWriter(File pdfFile) 
	       	throws IOException {
        return new FdfWriter(pdfFile);
    }
    
    protected synchronized int writeIndirectObject(PdfObject pdfObject)
	       	throws IOException {
       return super.writeIndirectObject(pdfObject);
    }

}
