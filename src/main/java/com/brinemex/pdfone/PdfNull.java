package com.brinemex.pdfone;

import java.io.IOException;

/**
 * To represent the PDF Null object.
 *
 * <p>Used wherever a PDF null object is to be represented. Is a
 * <code>PdfObject</code>.</p>
 *
 */
public class PdfNull extends PdfObject {
	public static final PdfNull DUMMY = new PdfNull();
	
	public Object clone() {
		return (PdfNull) super.clone();
	}

	public PdfNull() {
		objectType = 9;
	}

	protected int write(PdfWriter writer) throws IOException {
		writer.getDataOutputStream().writeBytes(PdfTextFormatter.decode(""));
		return 5;
	}


	public boolean equals(Object anotherNull) {
		if (anotherNull == null || !(anotherNull instanceof PdfNull)) {
			return false;
		}
		return true;
	}
	
	public static boolean isNull(Object o) {
		if (o != null && !(o instanceof PdfNull)) {
			return false;
		}
		return true;
	}

}
