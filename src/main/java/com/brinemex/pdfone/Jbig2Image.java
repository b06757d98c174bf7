/*
 * Decodes a JBIG2-encoded PDF image into a BufferedImage using the JBIG2 image reader. The
 * constructor finds the reference to a globals stream in the image's parameter object, which may
 * be one dictionary or an array in which the last dictionary counts. constructImage copies the
 * image stream bytes and decodes them with or without those globals. For image masks it then
 * recolours the 1-bit result with the current fill colour. Decoding errors are reported to the
 * device instead of being thrown.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.JBIG2Globals;
import com.levigo.jbig2.JBIG2ImageReader;
import com.levigo.jbig2.JBIG2ImageReaderSpi;
import com.levigo.jbig2.JBIG2ReadParam;
import com.levigo.jbig2.io.DefaultInputStreamFactory;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 *  This is a utility class for the package used internally by PdfOne
 */
class Jbig2Image extends PdfImageConverter {

	private static final long serialVersionUID = 1L;

	/**
	 * Reference to the globals stream, or null when the image has none; constructImage uses it to
	 * choose the two-stream decode.
	 */
	PdfObject globalsRef = null;

	Jbig2Image(ViewerImage img) throws IOException, PdfException {
		super(img);

		PdfObject globRef = null;
		// getObject resolves the parameter entry, so an indirect value yields the actual array or
		// dictionary; any other type leaves globalsRef null.
		if ((globRef=(imageParams.baseDevice.getObject(
			imageParams.dictionary.getValue(new PdfName("")))))!=null)
		{
			if (globRef instanceof PdfArray) {
				PdfArray jbigGRefArr = (PdfArray)globRef;
				PdfDict dec = null;
				for(int i=0; i < jbigGRefArr.getList().size(); i++) {
					// The last dictionary in the array is the one used
					if(jbigGRefArr.getList().get(i) instanceof PdfDict){
						dec = (PdfDict) jbigGRefArr.getList().get(i);
					}
				}
				globalsRef = dec == null ? null : dec.getValue(new PdfName(JBIG2Exception.h("")));
			}
			else if(globRef instanceof PdfDict)
			{
				PdfDict jbigGRef = (PdfDict)globRef;
				globalsRef = jbigGRef.getValue(new PdfName(PdfPageElement.decode("")));
			}
		}
	}

	public BufferedImage constructImage() {
		BufferedImage buffImage = null;
		try {
			super.constructImage();
			InputStream origIS; 
			InputStream globalIS; 
			byte[] imgByte = null;
	        // The stream bytes are copied into an array so the reader gets its own input, which is
	        // why the stream can be dropped below when keepImageStream is false.
	        imgByte = new byte[imageStream.streamBuffer.capacity()];
	        imageStream.streamBuffer.get(imgByte,0,imageStream.streamBuffer.capacity());
			origIS = new ByteArrayInputStream(imgByte);

			if(globalsRef != null)
			{
				//Getting the Globals stream
				PdfStream globalsMemoryStream = (PdfStream)imageParams.baseDevice.getObject(globalsRef);
				// Decompressed before copying, so processGlobals receives decoded segment data.
				globalsMemoryStream.decompress();
				byte[] imgGlobalsByteArray = new byte[globalsMemoryStream.streamBuffer.capacity()];
				globalsMemoryStream.streamBuffer.get(imgGlobalsByteArray,0,imgGlobalsByteArray.length);
				globalIS = new ByteArrayInputStream(imgGlobalsByteArray);

				buffImage = getBufferedImage(origIS,globalIS);
				globalIS.close();		
			}
			else
				buffImage = getBufferedImage(origIS);

			origIS.close();
			if (!imageParams.keepImageStream)
				imageStream = null;

			if (imageParams.imageMask)
			{
				int iRed = imageParams.fillColor.getRed();
				int iGreen = imageParams.fillColor.getGreen();
				int iBlue = imageParams.fillColor.getBlue();

				// RGBA entries: 0 is transparent white, 1 is the fill colour
				byte[] cmap = new byte[] {-1, -1, -1, 0, (byte)iRed, (byte)iGreen, (byte)iBlue, -1};
				// With 1 bit, 2 entries and hasAlpha true, cmap is read as two four-byte RGBA
				// entries; the new image wraps the same decoded raster, so only the colouring
				// changes.
				IndexColorModel icm = new IndexColorModel(1, 2, cmap, 0, true);
				BufferedImage img1 = new BufferedImage(icm, buffImage.getRaster(), false, null);
				buffImage = img1;
			}
		} catch (Exception e) {
			// On failure, buffImage holds whatever had been assigned so far, which is null if
			// decoding never finished.
			imageParams.baseDevice.sendRenderError( e);
		}
		return buffImage;
	}

	public BufferedImage getBufferedImage (InputStream inputStream) throws IOException, PdfException{
		ImageInputStream is = new DefaultInputStreamFactory().getInputStream(inputStream);
	    JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
	    reader.setInput(is);
	    JBIG2ReadParam param = null;
	    BufferedImage buff = reader.read(0, param);
	    double[] decode = imageParams.decodeArray;
	    // A two-entry decode array remaps each sample: 0 becomes (int)decode[0] and 1 becomes
	    // (int)decode[1], so [1, 0] swaps the two values; fractions are truncated.
	    if (decode!=null && decode.length==2)
	    {
	    	WritableRaster w=buff.getRaster();
	    	int pixel;
	    	double zeroValue=decode[0];
		    double oneValue=decode[1];
	    	for(int k=0;k<buff.getWidth();k++)
	    	{
	    		for(int l=0;l<buff.getHeight();l++)
	    		{
	    			pixel=w.getSample(k, l, 0);
	    			if (pixel ==0)
	    				w.setSample(k, l, 0, (int)zeroValue);
	    			else if (pixel ==1)
	    				w.setSample(k, l, 0, (int)oneValue);
	    		}
	    	}
	    }
		is.close();
	    return buff;
	}

	public BufferedImage getBufferedImage (InputStream inputStream, InputStream globalsInputStream) throws IOException, PdfException{
		DefaultInputStreamFactory fact = new DefaultInputStreamFactory();
		ImageInputStream disIS  = fact.getInputStream(inputStream);
		ImageInputStream disGIS = fact.getInputStream(globalsInputStream);
	    JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
	    JBIG2Globals JBiGlobals = reader.processGlobals(disGIS);
	    reader.setInput(disIS);
	    reader.setGlobals(JBiGlobals);
	    JBIG2ReadParam param = null;
	    BufferedImage buff = reader.read(0, param);
	    disIS.close();
	    return buff;
	}
}
