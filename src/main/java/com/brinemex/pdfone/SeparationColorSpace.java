/*
 * Builds a color space object of type 23 from a PDF array. The array's second entry names one
 * colorant or holds an array of colorant names, and each name goes through validateColor. When
 * validColors ends up false, the third entry selects an alternate space. That entry is either a
 * name that sets the component count and color state, or an indirect reference that is resolved
 * through the renderer and processed as an ICC-based or CIE-based array. The fourth entry then
 * becomes the function.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTCode;

import java.io.IOException;

class SeparationColorSpace extends ColorSpaceBase {
	public SeparationColorSpace(Object csObject, PdfPageRenderer baseDevice)
			throws IOException, PdfException {
		super(csObject, baseDevice);
		applySeparationColorSpace((PdfArray)csObject);
	}

	private void applySeparationColorSpace(PdfArray wholeCS) 
	throws PdfException, IOException {			
		this.colorSpaceType = 23;			
		PdfObject colorardant = (PdfObject)wholeCS.getList().get(1);
		
		if(colorardant instanceof PdfArray) {
			PdfArray pdfColorArdantArray = (PdfArray) colorardant;
			int i = 0;
			// The loop stops at the first name that leaves validColors false, so later names go
			// unchecked.
			while(i < pdfColorArdantArray.getList().size()) {
				
				PdfName colorCompName = 
					(PdfName)pdfColorArdantArray.getList().get(i);
				validateColor(colorCompName);
				
				if (validColors == false) {
					break;
				}
				i++;
			}
		} else if (colorardant instanceof PdfName) {
			validateColor ((PdfName)colorardant);
		}
		
		// Only this branch reads entries 2 and 3; when every colorant is valid, numComponents,
		// colorState and function are not set here.
		if (validColors == false ) {

			PdfObject tenantCS = (PdfObject)wholeCS.getList().get(2);

			if(tenantCS instanceof PdfName) {
				String tenantCSVal = ((PdfName)tenantCS).getName();
				// component count and color state of the alternate space
				if(tenantCSVal.equals(HuffmanTable.h(""))) {
					this.numComponents = 1;
					this.colorState = 13;
				} else if(tenantCSVal.equals(PdfCCITTCode.h(""))) {
					this.numComponents = 3;
					this.colorState = 14;
				} else if(tenantCSVal.equals(HuffmanTable.h(""))) {
					this.numComponents = 4;
					this.colorState = 15;
				} else if(tenantCSVal.equals(PdfCCITTCode.h(""))) {
					this.numComponents = 1;
					this.colorState = 18;
				} else if(tenantCSVal.equals(HuffmanTable.h(""))) {
					this.numComponents = 3;
					this.colorState = 19;
				}
			} else if(tenantCS instanceof PdfIndirectReference) {
				//in-direct reference.
				PdfObject object = baseDevice.getObject (tenantCS);
				// A reference that resolves to a non-array, or to an array whose first name
				// matches no branch, sets nothing from the alternate space.
				if (object instanceof PdfArray) {
					PdfArray csRef = (PdfArray)object;
					String type = 
						((PdfName)csRef.getList().get(0)).getName();
					
					if(type.equals(PdfCCITTCode.h(""))) {
						this.colorSpaceType = 23;			
						this.processICCBasedColorSpace(csRef,false);
					} else if(type.equals(HuffmanTable.h(""))) {
						this.colorSpaceType = 23;
						this.colorState = 18;
						this.processCIEbasedColorspace(csRef, false);
					} else if(type.equals(PdfCCITTCode.h(""))) {
						this.colorSpaceType = 23;
						this.colorState = 19;
						this.processCIEbasedColorspace(csRef, false);
					}
				}
			}

			// The function is read whether or not the alternate space matched a branch.
			PdfObject fn = (PdfObject)wholeCS.getList().get(3);
			function = getFunction(fn);
		}
	}

}
