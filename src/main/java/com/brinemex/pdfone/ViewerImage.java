/*
 * Reads an image stream's dictionary into fields a renderer can use: size, bits per component,
 * filters, colour space, decode array, masks, interpolation and a decode flag. Every dictionary
 * value is passed through the page renderer's getObject, so indirect references resolve before
 * their type is checked. When no colour space is given, one is guessed from the stream's byte
 * count. An inline image keeps its stream, while any other keeps only an indirect reference to it.
 * The decode flag is recomputed only when the last filter type is 6, first from the colour space
 * and then from an integer dictionary entry if one resolves.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

class ViewerImage {

	/**
	 * The baseDevice for this image
	 */
	protected PdfPageRenderer baseDevice = null;

	/**
	 * The width of the image
	 */
	int width;

	/**
	 * The height of the image
	 */
	int height;

	/**
	 * The decompression filter types of the image stream
	 */
	int[] filterTypes;

	/**
	 * Stays 0 when the dictionary holds no integer for it.
	 */
	int bitsPerComponent;

	ColorSpaceBase colorSpace;

	/**
	 * Null unless the dictionary holds an array, with one slot per element of that array.
	 */
	double[] decodeArray;

	boolean imageMask = false;

	/**
	 * Set from the current brush only when the image-mask entry is present.
	 */
	Color fillColor;

	boolean isMatte = false;

	PdfStream stream;

	PdfIndirectReference reference;

	PdfDict dictionary;

	ShadingSpec sMask = null;

	ImageStreamData mask = null;

	int decodeIndex = 0;

	boolean interpolate = false;

	/**
	 * Starts at 1 and changes only for streams whose last filter type is 6.
	 */
	int decodeFlag = 1;
	boolean inline = false;
	boolean keepImageStream = false;

	ViewerImage(PdfObject in, boolean inline, PdfPageRenderer baseDevice) throws IOException, PdfException {
		this.baseDevice = baseDevice;
		// Input that is not a stream leaves every field at its default.
		if (in != null && in instanceof PdfStream) {
			PdfStream myStream = (PdfStream) in;
			dictionary = myStream.streamDict;
			// An inline image keeps the stream object itself; any other image keeps only an
			// indirect reference built from its object and generation numbers.
			if (inline) {
				this.inline = true;
				stream = myStream;
			} else {
				reference = new PdfIndirectReference(myStream.getObjectNumber(), myStream.getGenerationNumber());
				myStream = null;
			}
			HashMap dictElements = (HashMap) dictionary.dictMap;
			if (dictElements.containsKey(new PdfName("BitsPerComponent"))) {
				// Resolved through getObject first, so a reference to an integer also counts; any
				// other type leaves the value at 0.
				PdfObject bpc = baseDevice.getObject((PdfObject) dictElements.get(new PdfName("BitsPerComponent")));
				if (bpc instanceof PdfInteger)
					bitsPerComponent = ((PdfInteger) bpc).getInt();
			} else if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt("")))) {
				PdfObject bpc = baseDevice.getObject((PdfObject) dictElements.get(new PdfName(PdfAction.decrypt(""))));
				if (bpc instanceof PdfInteger)
					bitsPerComponent = ((PdfInteger) bpc).getInt();
			}
			// Width and Height are cast straight to PdfInteger, so a value of any other type
			// throws ClassCastException.
			if (dictElements.containsKey(new PdfName("Width")))
				width = ((PdfInteger) baseDevice.getObject((PdfObject) dictElements.get(new PdfName("Width")))).getInt();
			else if (dictElements.containsKey(new PdfName(""))) {
				width = ((PdfInteger) baseDevice.getObject((PdfObject) dictElements.get(new PdfName("")))).getInt();
			}

			if (dictElements.containsKey(new PdfName("Height")))
				height = ((PdfInteger) baseDevice.getObject((PdfObject) dictElements.get(new PdfName("Height")))).getInt();
			else if (dictElements.containsKey(new PdfName("")))
				height = ((PdfInteger) baseDevice.getObject((PdfObject) dictElements.get(new PdfName("")))).getInt();

			if (dictElements.containsKey(new PdfName("Filter")))
				filterTypes = baseDevice.getDecompFilterType((PdfObject) baseDevice.getObject((PdfObject) dictElements.get(new PdfName("Filter"))));
			else if (dictElements.containsKey(new PdfName("")))
				filterTypes = baseDevice.getDecompFilterType((PdfObject) baseDevice.getObject((PdfObject) dictElements.get(new PdfName(""))));
			// With no filter entry this yields a one-element array holding 0, so the last-filter
			// check below has an element to read.
			if (filterTypes == null)
				filterTypes = new int[1];
			PdfObject cspace = null;
			if (dictElements.containsKey(new PdfName("ColorSpace"))) {
				cspace = baseDevice.getObject((PdfObject) dictElements.get(new PdfName("ColorSpace")));
				colorSpace = baseDevice.getViewerColorspace(cspace);
			} else if (dictElements.containsKey(new PdfName(""))) {
				cspace = baseDevice.getObject((PdfObject) dictElements.get(new PdfName("")));
				if (cspace instanceof PdfName) {
					String colorspace = ((PdfName) cspace).getString();
					colorSpace = baseDevice.readColorSpace(colorspace);
				} else if (cspace instanceof PdfArray)
					colorSpace = baseDevice.getViewerColorspace(cspace);
			}
			// no colour space given: guess it from the stream size
			if (cspace == null) {
				// With 8 bits per component the buffer limit is matched against 1, 3 or 4 bytes
				// per pixel. For a 10 by 10 image, 100 gives DeviceGray, 300 DeviceRGB and 400
				// DeviceCMYK, and any other size leaves cspace null. One-bit images are taken as
				// gray.
				if (this.bitsPerComponent == 8) {
					if (((PdfStream) in).streamBuffer.limit() == this.width * height * 3) {
						cspace = new PdfName("DeviceRGB");
					}
					if (((PdfStream) in).streamBuffer.limit() == this.width * height) {
						cspace = new PdfName("DeviceGray");
					} else if (((PdfStream) in).streamBuffer.limit() == this.width * height * 4)
						cspace = new PdfName("DeviceCMYK");
				} else if (this.bitsPerComponent == 1) {
					cspace = new PdfName("DeviceGray");
				}
				colorSpace = baseDevice.getViewerColorspace(cspace);
			}
			PdfObject dArray = null;
			if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt("")))) {
				dArray = baseDevice.getObject((PdfObject) dictElements.get(new PdfName(PdfAction.decrypt(""))));
			} else if (dictElements.containsKey(new PdfName(""))) {
				dArray = baseDevice.getObject((PdfObject) dictElements.get(new PdfName("")));
			}

			if (dArray != null) {
				if (dArray instanceof PdfArray) {
					// Each element is cast to PdfNumber without being resolved through getObject.
					decodeArray = new double[((PdfArray) dArray).getList().size()];
					for (int count = 0; count < ((PdfArray) dArray).getList().size(); count++)
						decodeArray[count] = ((PdfNumber) (((PdfArray) dArray).getList().get(count))).getVal();
				}
			}
			PdfBoolean isImageMask = null;
			if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt("")))) {
				isImageMask = (PdfBoolean) dictElements.get(new PdfName(PdfAction.decrypt("")));
			} else if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt("")))) {
				isImageMask = (PdfBoolean) dictElements.get(new PdfName(PdfAction.decrypt("")));
			}

			// The brush colour is read at construction, so a brush set later does not change this
			// mask's colour.
			if (isImageMask != null) {
				imageMask = ((PdfBoolean) isImageMask).getBooleanValue();
				fillColor = baseDevice.pdfBrush.fillColor;
			}

			if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt(""))))
			{
				PdfObject maskstream = (PdfObject) dictElements.get(new PdfName(PdfAction.decrypt("")));
				maskstream = baseDevice.getObject(maskstream);
				// The entry is resolved before it is given to ImageStreamData together with the
				// page renderer.
				this.mask = new com.brinemex.pdfone.ImageStreamData(maskstream, baseDevice);
			}
			if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt(""))))
			{
				PdfObject maskdict = (PdfObject) dictElements.get(new PdfName(PdfAction.decrypt("")));
				maskdict = baseDevice.getObject(maskdict);
				// A stream form also gets the renderer for reading its data, an array form is
				// built from the array alone, and any other type leaves sMask null.
				if (maskdict instanceof PdfStream)
					sMask = new ShadingSpec(maskdict, baseDevice);
				else if (maskdict instanceof PdfArray)
					sMask = new ShadingSpec(maskdict);
			}
			if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt("")))) {
				interpolate = ((PdfBoolean) dictElements.get(new PdfName(PdfAction.decrypt("")))).getBooleanValue();
			}
			// classifyColorSpace runs first; an integer entry found below then overrides its
			// result.
			if ((this.filterTypes[this.filterTypes.length - 1] == 6)) {
				classifyColorSpace();
				if (dictElements.containsKey(new PdfName(PdfByteOutputStream.decrypt(""))))
				{
					PdfObject decodearr = (PdfObject) dictElements.get(new PdfName(PdfAction.decrypt("")));
					// resolve references until an integer is reached
					java.util.HashSet visited = new java.util.HashSet();
					while (decodearr != null && !(decodearr instanceof PdfInteger)) {
						if (!visited.add(decodearr))
							break;
						PdfObject resolved = baseDevice.getObject(decodearr);
						if (resolved == decodearr)
							break;
						decodearr = resolved;
					}
					if (decodearr instanceof PdfInteger)
						decodeFlag = ((PdfInteger) decodearr).getInt();

				}

			}
		}
	}

	/**
	 * Sets decodeFlag to 1 for colour space types 2, 5, 8 and 17, and for types 23 to 25 when
	 * colorState is 8, 11, 14, 19 or 21. Every other combination gives 0. A null colorSpace throws
	 * NullPointerException.
	 */
	private void classifyColorSpace() {
		switch (this.colorSpace.colorSpaceType) {

			case 2:
			case 5:
			case 8:
			case 17:
				decodeFlag = 1;
				break;
			case 23:
			case 24:
			case 25:
				switch (this.colorSpace.colorState) {
					case 8:
					case 11:
					case 14:
					case 19:
					case 21:
						decodeFlag = 1;
						break;
					default:
						decodeFlag = 0;
						break;
				}
				break;
			default:
				decodeFlag = 0;

		}
	}
}
