/*
 * Builds a BufferedImage from a CCITT-encoded image stream. The constructor reads the decode
 * parameters into encodingK, blackIs1, columns and byteAlign. constructImage then calls
 * buildImage, which ensures the stream is decompressed, creates a PdfCCITTDecodeFilter from those
 * settings and picks a two-entry colour model. When memory is short and scaling is valid, it sets
 * up patch heights and returns null. Otherwise getImage expands the decoded bits into one byte per
 * pixel.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashMap;

class PdfCCITTImageConverter extends PdfImageConverter {

    private static final long serialVersionUID = 1L;
    private PdfCCITTDecodeFilter decoder;
    boolean byteAlign = false;
    boolean blackIs1 = false;
    int columns = 0, encodingK = 0;
    private IndexColorModel colorModel;

    /**
     * Any failure is reported to the base device and returns null. A non-inline stream is dropped
     * after building, and buildImage can resolve it again from the reference.
     */
    public BufferedImage constructImage() {
        BufferedImage img = null;
        try {
            super.constructImage();
            img = buildImage();
            if (!imageParams.inline)
                imageStream = null;                       
        } catch (Exception ex) {
            imageParams.baseDevice.sendRenderError(ex);
        }
        return img;
    }

    /**
     * Parameters come from DecodeParms or, when that is absent, from a second key. An array keeps
     * its last dictionary entry. An indirect reference is resolved, and if that fails the stack
     * trace is printed and no parameters are read.
     */
    private void readDecodeParams(PdfDict dict) {
        HashMap map = (HashMap) dict.map;
        PdfDict decodeParams = null;
        Object o = null;
        
        if(map.containsKey(new PdfName("DecodeParms")))           
            o = map.get(new PdfName("DecodeParms"));
        else if(map.containsKey(new PdfName("")))
            o = map.get(new PdfName(""));
        if(o != null){
            if (o instanceof PdfArray){
                PdfArray filterArray = (PdfArray) o;
                for (int index = 0; index < filterArray.getList().size(); index++) {
                    Object decodeObj = filterArray.getList().get(index);
                    if (decodeObj instanceof PdfDict)
                        decodeParams = (PdfDict) filterArray.getList().get(index);
                }
            } else if(o instanceof PdfDict) {
                decodeParams = (PdfDict) o;
            } else if (o instanceof PdfIndirectReference) {
                PdfIndirectReference ref = (PdfIndirectReference) o;
                try {
                    decodeParams = (PdfDict) imageParams.baseDevice.getObject(ref);
                } catch (IOException e) {                  
                    e.printStackTrace();
                } catch (PdfException e) {                
                    e.printStackTrace();
                }            
            }    
            if(decodeParams != null){
                if(decodeParams.map.containsKey(new PdfName(""))){
                    if(decodeParams.getMap().get(new PdfName("")) != null){
                        encodingK = ((PdfInteger) decodeParams.getMap().get(new PdfName(""))).getInt();
                    }
                }
                if(decodeParams.map.containsKey(new PdfName(PdfRenderingOptions.decodeString("")))){
                    this.blackIs1 = ((PdfBoolean) decodeParams.map.get(new PdfName(PdfViewerPageDisplaySettings.decodeString("")))).getBooleanValue();
                }
                if(decodeParams.map.containsKey(new PdfName("Columns"))){
                    columns = ((PdfInteger) decodeParams.map.get(new PdfName("Columns"))).getInt();
                }
                // A missing or zero Columns value falls back to 1728.
                if(columns == 0)
                    columns = 1728;
                if(decodeParams.map.containsKey(new PdfName(PdfRenderingOptions.decodeString("")))){
                    byteAlign = ((PdfBoolean) decodeParams.map.get(new PdfName(PdfViewerPageDisplaySettings.decodeString("")))).getBooleanValue();
                }
            }
        }
        // The decode array is read in pairs: the i++ in the condition plus the loop increment move
        // two steps at a time. Each pair whose first value exceeds its second toggles blackIs1.
        // Example: [1 0] flips false to true, and [1 0 1 0] flips it back.
        if (imageParams.decodeArray != null){
            for (int i = 0; i < imageParams.decodeArray.length; i++) {
                if(imageParams.decodeArray[i++] > imageParams.decodeArray[i]){
                    if(blackIs1)
                        blackIs1 = false;
                    else
                        blackIs1 = true;
                }                
            }
        }
    }

    private BufferedImage buildImage() throws PdfException, IOException {
        // enabled is set further down this method, so this branch reloads and decompresses the
        // stream when there is not yet a full image. An inline stream is decompressed only once,
        // guarded by decompressed.
        if (!enabled) {
            PdfIndirectReference key = imageParams.reference;
            PdfPageRenderer baseDevice = imageParams.baseDevice;
            if (key != null) {
                imageStream = (PdfStream) baseDevice.page.originDoc.reader.resolveObject(key);
                baseDevice.decompByFilters(imageParams.filterTypes, imageStream);
            } else if(imageParams.inline && !decompressed) {
                imageStream = imageParams.stream;
                decompressed = true;
                baseDevice.decompByFilters(imageParams.filterTypes, imageStream);
            }
        }        
        if(imageParams.isMatte)
            blackIs1 = true;
        // The read position is reset because an earlier pass may have consumed the buffer.
        imageStream.streamBuffer.position(0);                               
        decoder = new PdfCCITTDecodeFilter(imageStream.streamBuffer, encodingK, false, byteAlign, columns, imageParams.height, true, blackIs1);        
        colorModel = null;
        if (imageParams.imageMask) {                        
            byte r = (byte) imageParams.fillColor.getRed();
            byte g = (byte) imageParams.fillColor.getGreen();
            byte b = (byte) imageParams.fillColor.getBlue();
            // The colour table holds RGBA entries, so for a mask, index 0 is the opaque fill
            // colour and index 1 is white with alpha 0. In the else branch, index 0 is black and
            // index 1 is white.
            colorModel = new IndexColorModel(8, 2, new byte[] { r, g, b, -1, -1, -1, -1, 0 }, 0, true);
        } else {                                                    
            colorModel = new IndexColorModel(8, 2, new byte[] { (byte) 0, (byte) 0, (byte) 0, (byte) 255, (byte) 255, (byte) 255 }, 0, false);
        }
        long freeMemory = Runtime.getRuntime().freeMemory();
        // A full image needs width * height bytes, one per pixel, so it is built only when free
        // memory exceeds that.
        enabled = freeMemory > (long) imageParams.width * imageParams.height;        
        if (scaleValid && !enabled) {
            if (patchHeights == null) {                
                // Rows per patch use a third of free memory, then half, then at least 1. Example:
                // 30,000,000 free bytes and a width of 10,000 give 1000 rows.
                int patchHeight = (int) ((freeMemory / 3) / imageParams.width);
               
                if (patchHeight <= 0)
                    patchHeight = (int) ((freeMemory / 2) / imageParams.width);
                if (patchHeight <= 0)
                    patchHeight = 1;                                                    
                createImageHeightToPatches(patchHeight);               
            }
            // Returns null here. When scaleValid is false, the full image is built regardless of
            // memory.
            return null;                    
        }
        return getImage(imageParams.height);
    }

    protected BufferedImage getImage(int height) {        
        int index = 0;
        // The product is computed as a long so that an oversized image is rejected instead of
        // overflowing the array size.
        long rasterSize = (long) imageParams.width * height;
        if (imageParams.width <= 0 || height <= 0 || rasterSize > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Invalid image dimensions: " + imageParams.width + " x " + height);
        byte[] pixelRaster = new byte[(int) rasterSize];
        byte[] rgbData = new byte[8];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < imageParams.width;) {
                // Each decoded byte yields eight pixel values of 0 or 1, most significant bit
                // first.
                int data = decoder.getChar();
                rgbData[0] = (byte) ((data & 0x80) >> 7);
                rgbData[1] = (byte) ((data & 0x40) >> 6);
                rgbData[2] = (byte) ((data & 0x20) >> 5);
                rgbData[3] = (byte) ((data & 0x10) >> 4);
                rgbData[4] = (byte) ((data & 0x08) >> 3);
                rgbData[5] = (byte) ((data & 0x04) >> 2);
                rgbData[6] = (byte) ((data & 0x02) >> 1);
                rgbData[7] = (byte) (data & 0x01);
                // At the end of a row, only width - j values are copied and the rest of the byte
                // is dropped, so each row starts on a fresh byte. Example: for a width of 10, the
                // first byte fills 8 pixels and the second fills 2.
                if (j + 8 >= imageParams.width) {
                    System.arraycopy(rgbData, 0, pixelRaster, index, imageParams.width - j);
                    index = index + imageParams.width - j;
                    break;
                } else {
                    j += 8;
                    System.arraycopy(rgbData, 0, pixelRaster, index, 8);
                    index = index + 8;
                }
            }
        }        
        DataBuffer dBuffer = new DataBufferByte(pixelRaster, pixelRaster.length);
        // The 0xFF mask makes each byte a whole pixel, used as an index into the colour model.
        SinglePixelPackedSampleModel sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, height, imageParams.width, new int[]{0xFF});
        WritableRaster raster = Raster.createWritableRaster(sm, dBuffer, null);        
        BufferedImage img = null;
        // An inline 1-bit image that is not a mask uses the built-in binary image type and its
        // default palette instead of colorModel.
        if (imageParams.inline && imageParams.bitsPerComponent == 1 && !imageParams.imageMask) {            
            img = new BufferedImage(imageParams.width, height, BufferedImage.TYPE_BYTE_BINARY);
            img.setData(raster);
        } else {
            img = new BufferedImage(colorModel, raster, false, null);
        }
        return img;
    }

    PdfCCITTImageConverter(ViewerImage pdfImage) {
        super(pdfImage);
        readDecodeParams(pdfImage.dictionary);
    }
}
