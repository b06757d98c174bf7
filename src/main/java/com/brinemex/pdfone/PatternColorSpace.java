/*
 * Builds a pattern color space: after the base class is set up from the same object and renderer,
 * the array form is scanned for a Pattern name, which sets colorSpaceType, and a device name at
 * index 1 then sets colorState.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class PatternColorSpace extends ColorSpaceBase{


	PatternColorSpace(Object colorSpace, PdfPageRenderer pageRenderer) throws IOException, PdfException{
	  super (colorSpace, pageRenderer);
      parseColorSpace(colorSpace);
	}

	/**
	 * Only an array is examined; any other object leaves both fields untouched here.
	 */
	private void parseColorSpace(Object colorSpace) throws IOException, PdfException{
     if(colorSpace instanceof PdfArray)
	 {
          for (int i=0; i<((PdfArray)colorSpace).getList().size(); ++i)
		  {
			   PdfObject csEntry = (PdfObject)((PdfArray)colorSpace).getList().get(i);
			   // References are followed repeatedly, so a reference to a reference still resolves.
			   while( csEntry instanceof PdfIndirectReference)
	           {
		         csEntry = (PdfObject)baseDevice.getObject(csEntry);
	           }
			   if(csEntry != null && csEntry instanceof PdfName)
			   {
                   if(((PdfName)csEntry).getString().equals("Pattern"))
				   {
                       colorSpaceType = 27;
					   // Index 1 is read without resolving references, and any other name leaves
					   // colorState as is while the scan goes on.
					   if(((PdfArray)colorSpace).getList().size() > 1 && ((PdfArray)colorSpace).getList().get(1) instanceof PdfName)
					   {
                           if (((PdfName) ((PdfArray) colorSpace).getList().get(1)).getString().equals("DeviceGray"))
						   {
                               colorState = 28;
                               return;
					       }
						   else if (((PdfName) ((PdfArray) colorSpace).getList().get(1)).getString().equals("DeviceRGB"))
						   {
                               colorState = 29;
                               return;
						   }
						   else if (((PdfName) ((PdfArray)colorSpace).getList().get(1)).getString().equals("DeviceCMYK"))
						   {
                               colorState = 30;
                               return;
						   }
					   }

				   }
			   }
		  }
	 }
	}
}
