/*
 * Turns a PDF image stream into raw sample bytes plus width, height and bits per component. The
 * constructor reads those dictionary entries and an optional decode array, then takes one of four
 * paths. Unfiltered data is copied or used as is. Data whose last filter is type 6 is decompressed
 * and then JPEG-decoded into a raster's bytes. Data whose last filter is type 9 becomes a
 * Jbig2Image in imageSource instead of a buffer. Anything else is decompressed into bytes.
 * Whenever a decode array was read, applyDecodeRange remaps the samples in place.
 */
package com.brinemex.pdfone;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

class ImageStreamData implements Serializable {
	int width, height, bitsPerComponent;
	ByteBuffer buffer;
	PdfImageConverter imageSource;
	float decodeRange[];
	private static final long serialVersionUID = 1L;

	ImageStreamData (PdfObject obj, PdfPageRenderer renderer) throws PdfException,
			IOException {
		
		// A null or non-stream object returns at once, leaving buffer and imageSource null and
		// width, height and bitsPerComponent at 0.
		if(obj == null || ! (obj instanceof PdfStream))
			return;
		
		PdfStream stream = (PdfStream)obj;
		
		width = ((PdfNumber)stream.streamDict.getValue(
				new PdfName("Width"))).getInt();
		height = ((PdfNumber)stream.streamDict.getValue(
				new PdfName("Height"))).getInt();
		
		bitsPerComponent = ((PdfNumber)stream.streamDict.getValue(
				new PdfName("BitsPerComponent"))).getInt();
		
		PdfArray decodeArray = (PdfArray)stream.streamDict.getValue(
				new PdfName(PdfPoint.decodeString("")));
		
		if(decodeArray != null) {
			decodeRange = new float[
			                        decodeArray.getList().size()];
			int i = 0;
			for(i = 0; i < decodeArray.getList().size(); i++) {
				decodeRange[i] = (float)((PdfNumber)decodeArray.getList().get(i)
						).getVal();
			}
		}

		//If no filters present(only Decode type filters are included)
		if(stream.streamDict.getValue(new PdfName("Filter")) == null) {
			if(decodeRange != null) {
				// The copy is needed because applyDecodeRange rewrites bytes in place; without a
				// decode array the stream's own buffer is shared.
				byte inByteArr[] = new byte[stream.streamBuffer.limit()];
				stream.streamBuffer.get(inByteArr, 0, inByteArr.length); 
				applyDecodeRange(inByteArr);
				buffer = ByteBuffer.wrap(inByteArr, 0, inByteArr.length);
			} else {
				buffer = stream.streamBuffer;
			}
			return;
		}
		PdfObject filtersObj = null;
		if((filtersObj = (PdfObject) stream.streamDict
				.getValue(new PdfName("Filter"))) != null) {

			// filterType lists the stream's filters in order, and only its last entry decides
			// which path is taken.
			int filterType[] = renderer.getDecompFilterType(filtersObj);

			int[] transFilterType = filterType;

			// last filter 6: JPEG data, decoded to raw samples
			if (filterType[filterType.length - 1] == 6) { 
				// The bytes copied next are whatever stream.streamBuffer holds once
				// decompByFilters returns.
				renderer.decompByFilters(transFilterType, stream);

				byte[] destBytes = new byte[stream.streamBuffer.limit()];
				stream.streamBuffer.get(destBytes, 0, destBytes.length);

				JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(
						new ByteArrayInputStream(destBytes));

				Raster raster = decoder.decodeAsRaster();
				DataBuffer dataBuffer = raster.getDataBuffer();
					
				// Only bank 0 of the raster's data buffer is taken, and the cast requires
				// byte-backed raster data.
				byte[] data = ((DataBufferByte) dataBuffer).getData(0);

				if(decodeRange != null) {
					applyDecodeRange(data);
				}
				
				buffer = ByteBuffer.wrap(data, 0, data.length);

			} 
			else {				
				renderer.decompByFilters(transFilterType, stream);	

				if (transFilterType[transFilterType.length - 1] == 9) {
					// On this path no sample bytes are copied and buffer stays null, so a reader
					// of this object must check imageSource instead.
					ViewerImage imgObj = new ViewerImage(obj,false,renderer);
					imageSource = new Jbig2Image(imgObj);
				} else {
					byte inByteArr[] = new byte[stream.streamBuffer.limit()];
					stream.streamBuffer.get(inByteArr, 0, inByteArr.length); 

					if(decodeRange != null) {
						applyDecodeRange(inByteArr);
					}
					buffer = ByteBuffer.wrap(inByteArr, 0, inByteArr.length);
				}
			}
		}
	}
	
	private void applyDecodeRange(byte []inByteArr) {
		/*
		 * Following code makes use of algo. provided by PDF Spec to map Decode Array values
		 * with the actual sample values, it assumes that decode array contains values that
		 * correspond to each color. Samples of fewer than 8 bits are mapped within their byte.
		 * 
		 */
		if(decodeRange == null) {
			return;
		}
		// For 8-bit samples maxVal is 255; for 1-bit samples it is 1.
		int maxVal = (int)(Math.pow(2, bitsPerComponent) - 1);
		//Get min and max. values
		int decodeMinVal = (int)decodeRange[0]/maxVal;
		int decodeMaxVal = (int)decodeRange[1]/maxVal;
		//if no mapping of values required then return
		if(decodeMinVal == 0 && decodeMaxVal == 1) {
			return;
		}
		int i = 0, index = 0;
		
		while(i < inByteArr.length) {
			// Each byte is split into samples from the high bits down: 1-bit samples give shifts 7
			// through 0, 4-bit samples give 4 then 0, and 8 or more bits give one sample per byte.
			// Each sample s becomes maxVal*(D0+s*(D1-D0)/maxVal), truncated and masked back into
			// its slot. For example, with 8 bits and [1 0], 0 maps to 255 and 255 maps to 0.
			int in = inByteArr[i++] & 0xFF, out = 0;
			for (int shift = 8 - Math.min(bitsPerComponent, 8); shift >= 0; shift -= bitsPerComponent)
				out |= ((int)(maxVal * (decodeRange[0] + ((((in >> shift) & maxVal) * 
					(decodeRange[1] - decodeRange[0]))/ (float)maxVal))) & maxVal) << shift;
			inByteArr[index++] = (byte) out;
		}
		buffer = ByteBuffer.wrap(inByteArr, 0, inByteArr.length);
	}

}
