package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;
import com.brinemex.pdfone.readers.TtcReader;

import java.io.DataOutputStream;
import java.io.IOException;

public class PdfIndirectReference extends PdfObject{
	protected int write(PdfWriter writer) throws IOException{
		int filePos = 0;
		DataOutputStream dataOutputStream = writer.getDataOutputStream();
		if (objNumber > 0) {
			String container = Integer.toString(objNumber);
			container = ' ' + container;
			dataOutputStream.writeBytes(container);
			filePos += container.length();

			dataOutputStream.writeByte(' ');
			filePos++;
			container = Integer.toString(genNumber);
			dataOutputStream.writeBytes(container);
			filePos += container.length();

			dataOutputStream.writeBytes(TtcReader.decodeString(""));
			filePos += 2;
		}
		else { // no valid object number
			dataOutputStream.writeBytes(FdfParser.decodeString(""));
			filePos += 6;						
		}
		return filePos;
	}
		
	public Object clone() { 			
  		return (PdfIndirectReference)super.clone();
 	}
	
	/**
	 * Create an indirect reference for the specified object number and
	 * generation number.
	 */	
	public PdfIndirectReference(int objNumber, int genNumber) {
		this.objNumber = objNumber;
		this.genNumber = genNumber;
		objectType = 5;
	}
	
	/** Compare two <code>PdfIndirectReference</code> objects.
	 * @param obj Object to compare with. This should be an instance of PdfIndirectReference 
	 * with the same object number and generation number.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PdfIndirectReference) )
			return false;
		
		PdfIndirectReference objRef = (PdfIndirectReference)obj;
		if (objNumber == objRef.objNumber && genNumber == objRef.genNumber) {
			return true;
		}
		return false;
	}
	
	/**
	 * Hash code calculated on the object number only, 
	 * and not on generation number.
	 */ 
	public int hashCode() {
		return objNumber;
	}
}
