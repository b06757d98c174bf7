/*
 * Turns a RenderedImage into the pixel stream, color space and bit depth of a PdfImage. The
 * constructor hands the image to encodeImage, which reads the running Java version and picks
 * either encodeLegacy or encodeModern. Both encoders first coerce the image into one backed by a
 * DataBufferByte. They then fill width, height, colorSpace, bitsPerComp and streamBuffer, adding a
 * lookup stream for indexed images and calling createSMaskDict for some images with alpha. The two
 * encoders share most steps; they differ in the ImageIO round trip and in how four-byte pixels
 * with alpha are split.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * A {@link com.brinemex.pdfone.PdfImage} created from a RenderedImage, such as a
 * BufferedImage. The width and height are taken from the image.
 * @see PdfImage
 */

class RenderedImagePdfImage extends PdfImage {

    /**
     * Picks the encoder from the string returned by getJavaVersion. The first three characters are
     * parsed as a decimal, and the digits after an underscore as the update number. For 1.6.0_20
     * this gives 1.6 and 20, so encodeModern runs; 1.6.0_17 and 1.5.0_22 run encodeLegacy. A
     * string such as 11.0.2 parses as 11.0 with update 0 and takes the modern path.
     */
    private void encodeImage(RenderedImage image) throws IOException, PdfException {
        String javaVersion = getJavaVersion();
        String strVersion = javaVersion;
        // Math.min keeps the substring in range for strings shorter than three characters, such as
        // 9.
        double version = Double.parseDouble(javaVersion.substring(0, Math.min(3, javaVersion.length())));
        int pointVersion = 0;
        int position;
        if ((position = javaVersion.indexOf('_')) != -1) {
            // Everything after the first underscore must parse as an int, or NumberFormatException
            // escapes from the constructor.
            pointVersion = Integer.parseInt(strVersion.substring(position+1));
        }
        // Java up to 1.6 update 17 uses the legacy encoding, later versions the modern one
        if (version == 1.6) {
            if (pointVersion <= 17) {
                encodeLegacy(image);
            } else {
                encodeModern(image);
            }
        } else if (version < 1.6) {
            encodeLegacy(image);
        } else {
            encodeModern(image);
        }
    }

    /**
     * All fields are set by encodeImage; an image it cannot encode makes construction fail with
     * PdfException or IOException.
     */
    RenderedImagePdfImage(RenderedImage image) throws IOException, PdfException {

        encodeImage(image);
    }

    /**
     * An indexed color model yields an indexed color-space array with a lookup stream. Any other
     * model maps to DeviceRGB or DeviceGray, and other color space types raise PdfException.
     */
    private void encodeModern(RenderedImage image) throws IOException, PdfException {
        
        String imageClass = image.getClass().getName().toLowerCase();
        // If the lowercased class name contains the string from PdfSearchElement.decodeString, the
        // image is written with ImageIO and read back as a BufferedImage. If write reports no
        // suitable writer, the original image is kept.
        if(imageClass.indexOf(PdfSearchElement.decodeString("")) != -1) {
            //Convert the image to a buffered image
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (ImageIO.write(image, PdfFilter.decodeString(""), baos))
            image = ImageIO.read(new ByteArrayInputStream(baos.toByteArray()));
        }
        DataBuffer buffer;
        // Pixel bytes are read straight from a DataBufferByte below, so other buffer types, such
        // as DataBufferInt, are first redrawn into a TYPE_3BYTE_BGR copy.
        if(!((buffer = image.getData().getDataBuffer()) instanceof DataBufferByte)) {
            //Convert to TYPE_3BYTE_BGR so that the pixel values are stored as bytes
            try {
                //Creating a Buffered Image of TYPE_3BYTE_BGR
                BufferedImage buffIm = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                //Color Convert the original image and store the data in the new buffered image
                ColorConvertOp cco = new ColorConvertOp(null);
                // The cast requires a BufferedImage; a ClassCastException here, like any other
                // failure of the conversion, is reported as PdfException.
                cco.filter((BufferedImage)image, buffIm);
                image = buffIm;
                buffer = image.getData().getDataBuffer();
            } catch (Exception e) {
                throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
            }
        }
        // Color model and color space are read after any conversion, so they describe the
        // converted image.
        ColorModel colorModel = image.getColorModel();
        ColorSpace colorSpace = colorModel.getColorSpace();
        //Get the pixel values of the image
        byte bankData[][] = ((DataBufferByte)buffer).getBankData();
        //Set the width and height for the PdfImage object
        width = image.getWidth();
        height = image.getHeight();
        //Check if the colour model of the given image is of IndexColorModel
        if(colorModel instanceof IndexColorModel) {
            // Indexed path: the palette becomes a lookup table of mapSize entries of ncomp bytes
            // each, in component order. For a 256-entry RGB palette that is 768 bytes, with entry
            // 5 at bytes 15 to 17.
            IndexColorModel icm = (IndexColorModel) colorModel;
            //Number of entries in the colour lookup table
            int mapSize = icm.getMapSize();
            int ncomp = icm.getNumColorComponents();
            byte lookUpData[] = new byte[mapSize * ncomp];
            int components[] = new int[ncomp];
            int c = 0;
            //Loop for getting each entry from the IndexColorModel
            for (int i = 0; i < mapSize; i++) {
                icm.getComponents(i, components, 0);
                for (int j = 0; j < components.length; j++) {
                    lookUpData[c++] = (byte) components[j];
                }
            }
           // Built by position as the four-entry indexed color-space array: a name, the base
           // device space, the highest index and the lookup stream.
           ArrayList indexedColorSpaceVals = new ArrayList();
           indexedColorSpaceVals.add(0, new PdfName(""));
           switch(colorSpace.getType()) {
                 case ColorSpace.TYPE_RGB:
                    indexedColorSpaceVals.add(1, CS_DEVICE_RGB);
                    // For RGB the highest index is mapSize - 1, for example 255 for a 256-color
                    // palette.
                    indexedColorSpaceVals.add(2, new PdfInteger(mapSize - 1));
                    break;
                case ColorSpace.TYPE_GRAY :
                    indexedColorSpaceVals.add(1, CS_DEVICE_GRAY);
                    indexedColorSpaceVals.add(2, new PdfInteger(1));
                    break;
                // Any other color space type, such as CMYK, aborts with PdfException.
                default :
                    throw new PdfException(PdfMessages.getString(PdfFilter.decodeString(""))
                            + colorSpace.getName(colorSpace.getType())
                            + PdfMessages.getString(PdfSearchElement.decodeString("")));
           }
            // The lookup stream gets an empty dictionary; its bytes are the palette table built
            // above.
            lookUpStream = new PdfStream(new PdfDict(new HashMap()),
                                                ByteBuffer.wrap(lookUpData));
            indexedColorSpaceVals.add(3, lookUpStream);
            this.colorSpace = new PdfArray(indexedColorSpaceVals);
            // For indexed images bitsPerComp is the bit count of one pixel index, for example 8
            // for a 256-color byte raster.
            bitsPerComp = icm.getPixelSize();
            if(icm.hasAlpha()) {
                // Only a BITMASK palette with alpha produces an SMask here; other kinds of alpha
                // get none.
                if(icm.getTransparency() == Transparency.BITMASK) {
                    byte alphaData[] = new byte[(int) width *(int) height];
                    int transPixel = icm.getTransparentPixel();
                    Raster raster = image.getData();
                    for (int i = 0; i < alphaData.length; i++) {
                        // Pixel i maps to column i % width and row i / width, offset by the raster
                        // origin; with width 10, i = 23 reads column 3, row 2. Pixels equal to the
                        // transparent index become 0 in the mask, and all others become 0xFF.
                        if(raster.getSample(raster.getMinX() + i % (int) width, raster.getMinY() + i / (int) width, 0) == transPixel) {
                            alphaData[i] = 0;
                        } else {
                            alphaData[i] = (byte)0xFF;
                        }
                    }
                    //Create the SMask dict for this PdfImage
                    createSMaskDict((int)width, (int)height, alphaData);
                }
            }
            
            //Write the pixel data to the Pdf stream object
            PdfByteOutputStream pbos = new PdfByteOutputStream();
            // Every bank is appended in order, so the stream holds the raw index bytes as the
            // raster stores them.
            for (int i = 0; i < bankData.length ; i++) {
                pbos.write(bankData[i]);
            }
            // Limiting to pbos.size() excludes any space past the written bytes, and slice then
            // yields a buffer starting at zero whose capacity is exactly the written byte count.
            streamBuffer = (ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit((int) pbos.size());
            streamBuffer = streamBuffer.slice();
        } else {
            // Direct-color path: only RGB and gray color spaces map to a device space; anything
            // else raises PdfException.
            switch(colorSpace.getType()) {
                case ColorSpace.TYPE_RGB:
                    this.colorSpace = CS_DEVICE_RGB;
                    break;
                case ColorSpace.TYPE_GRAY :
                    this.colorSpace = CS_DEVICE_GRAY;
                    break;
                default :
                    throw new PdfException(PdfMessages.getString(PdfFilter.decodeString(""))
                            + colorSpace.getName(colorSpace.getType())
                            + PdfMessages.getString(PdfSearchElement.decodeString("")));
            }
            if(colorModel.hasAlpha()) {
                // Alpha counts as one more component, so a 32-bit pixel with three color
                // components gives bitsPerComp 32 / 4 = 8.
                bitsPerComp = colorModel.getPixelSize()/
                                (colorModel.getNumColorComponents()+1);
                /*In this case the alpha and the color information are in the same
                byte array. To get the alpha array the original array should be
                separated from both the alpha and color information */
                byte colorData[] = new byte[(int) (width * height)];
                int cC = 0, aC = 0;
                // Bytes are taken in groups of four: the first byte of each group goes to
                // colorData, and the next three go to alphaData. For a 2 by 2 image with 16 bytes,
                // colorData holds 4 bytes and alphaData holds 12.
                byte alphaData[] = new byte[(int) (bankData[0].length - width * height)];
                for (int p = 0; p < bankData[0].length; p++) {
                    if((p%4) == 0) {
                        colorData[cC++] = bankData[0][p];
                    } else {
                        if(aC < alphaData.length) {
                            // Trace for one group starting at aC = 0: byte 1 lands at index 2,
                            // byte 2 at index 1 and byte 3 at index 0. Each triple is therefore
                            // reversed while aC advances by three.
                            switch(p%4) {
                                case 1 :
                                    alphaData[aC+2] = bankData[0][p];
                                    break;
                                case 2 :
                                    alphaData[aC] = bankData[0][p];
                                    break;
                                case 3 :
                                    alphaData[aC-2] = bankData[0][p];
                                    break;
                            }
                            aC++;
                        } else {
                            break;
                        }
                    }

                }
                //Create the SMask dict for the given image
                createSMaskDict((int) width, (int) height, colorData);

                // colorData, the first byte of each group, is passed to createSMaskDict, while
                // alphaData, the reversed triples, becomes the image stream.
                PdfByteOutputStream pbos = new PdfByteOutputStream();
                pbos.write(alphaData);
                streamBuffer = (ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit((int) pbos.size());
                streamBuffer = streamBuffer.slice();
            } else {
                // Without alpha, bits are split evenly: a 24-bit pixel with three components gives
                // 8.
                bitsPerComp = colorModel.getPixelSize()/
                                (colorModel.getNumColorComponents());
                PdfByteOutputStream pbos = new PdfByteOutputStream();
                // Data from any other source is copied bank by bank unchanged. Only a
                // TYPE_3BYTE_BGR BufferedImage, including one made by the conversion above, has
                // its byte order changed.
                if (!(image instanceof BufferedImage && ((BufferedImage)image).getType() == BufferedImage.TYPE_3BYTE_BGR)) {
	                for (int i = 0; i < bankData.length ; i++) {
	                    pbos.write(bankData[i]);
	                }
                } else {
                	// Correct ordering of RGB colors.
                	int c = 0;
                	// Bytes are gathered three at a time and written back to front, so stored
                	// values 10, 20, 30 come out as 30, 20, 10. The counter c carries across
                	// banks, and a trailing group of fewer than three bytes is never written.
                	byte[] rgb = new byte[3];
                	for(int i = 0; i < bankData.length; i++) {
                		for(int j = 0; j < bankData[i].length; j++) {                			
                			rgb[c] = bankData[i][j];                			                			
                			if(c == 2) {
                				c = 0;
                				for (int k = 2; k >= 0; k--) {
	                				pbos.write(rgb[k]);
                				}                				
                			} else {                				                					
                				c++;
                			}
                		}
                	}
                }
                streamBuffer = (ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit((int) pbos.size());
                streamBuffer = streamBuffer.slice();
            }
        }
    }

    /**
     * Follows the same steps as encodeModern, except for the ImageIO round trip and the split of
     * four-byte pixels with alpha.
     */
    private void encodeLegacy(RenderedImage image) throws IOException, PdfException {
        
        String imageClass = image.getClass().getName().toLowerCase();
        if(imageClass.indexOf(PdfFilter.decodeString("")) != -1) {
            //Convert the image to a buffered image
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, PdfSearchElement.decodeString(""), baos);
            image = ImageIO.read(new ByteArrayInputStream(baos.toByteArray()));
        }
        DataBuffer buffer;
        if(!((buffer = image.getData().getDataBuffer()) instanceof DataBufferByte)) {
            //Convert to TYPE_3BYTE_BGR so that the pixel values are stored as bytes
            try {
                //Creating a Buffered Image of TYPE_3BYTE_BGR
                BufferedImage buffIm = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                //Color Convert the original image and store the data in the new buffered image
                ColorConvertOp cco = new ColorConvertOp(null);
                cco.filter((BufferedImage)image, buffIm);
                image = buffIm;
                buffer = image.getData().getDataBuffer();
            } catch (Exception e) {
                throw new PdfException(PdfMessages.getString(PdfFilter.decodeString("")));
            }
        }
        ColorModel colorModel = image.getColorModel();
        ColorSpace colorSpace = colorModel.getColorSpace();
        //Get the pixel values of the image
        byte bankData[][] = ((DataBufferByte)buffer).getBankData();
        //Set the width and height for the PdfImage object
        width = image.getWidth();
        height = image.getHeight();
        //Check if the colour model of the given image is of IndexColorModel
        if(colorModel instanceof IndexColorModel) {
            IndexColorModel icm = (IndexColorModel) colorModel;
            //Number of entries in the colour lookup table
            int mapSize = icm.getMapSize();
            int ncomp = icm.getNumColorComponents();
            byte lookUpData[] = new byte[mapSize * ncomp];
            int components[] = new int[ncomp];
            int c = 0;
            //Loop for getting each entry from the IndexColorModel
            for (int i = 0; i < mapSize; i++) {
                icm.getComponents(i, components, 0);
                for (int j = 0; j < components.length; j++) {
                    lookUpData[c++] = (byte) components[j];
                }
            }
           ArrayList indexedColorSpaceVals = new ArrayList();
           indexedColorSpaceVals.add(0, new PdfName(""));
           switch(colorSpace.getType()) {
                 case ColorSpace.TYPE_RGB:
                    indexedColorSpaceVals.add(1, CS_DEVICE_RGB);
                    indexedColorSpaceVals.add(2, new PdfInteger(mapSize - 1));
                    break;
                case ColorSpace.TYPE_GRAY :
                    indexedColorSpaceVals.add(1, CS_DEVICE_GRAY);
                    indexedColorSpaceVals.add(2, new PdfInteger(1));
                    break;
                default :
                    throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))
                            + colorSpace.getName(colorSpace.getType())
                            + PdfMessages.getString(PdfFilter.decodeString("")));
           }
            lookUpStream = new PdfStream(new PdfDict(new HashMap()),
                                                ByteBuffer.wrap(lookUpData));
            indexedColorSpaceVals.add(3, lookUpStream);
            this.colorSpace = new PdfArray(indexedColorSpaceVals);
            bitsPerComp = icm.getPixelSize();
            if(icm.hasAlpha()) {
                if(icm.getTransparency() == Transparency.BITMASK) {
                    byte alphaData[] = new byte[(int) width * (int) height];
                    int transPixel = icm.getTransparentPixel();
                    Raster raster = image.getData();
                    for (int i = 0; i < alphaData.length; i++) {
                        if(raster.getSample(raster.getMinX() + i % (int) width, raster.getMinY() + i / (int) width, 0) == transPixel) {
                            alphaData[i] = 0;
                        } else {
                            alphaData[i] = (byte)0xFF;
                        }
                    }
                    //Create the SMask dict for this PdfImage
                    createSMaskDict((int)width, (int)height, alphaData);
                }
            }
            //Write the pixel data to the Pdf stream object
            PdfByteOutputStream pbos = new PdfByteOutputStream();
            for (int i = 0; i < bankData.length ; i++) {
                pbos.write(bankData[i]);
            }
            streamBuffer = (ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit((int) pbos.size());
            streamBuffer = streamBuffer.slice();
        } else {
            switch(colorSpace.getType()) {
                case ColorSpace.TYPE_RGB:
                    this.colorSpace = CS_DEVICE_RGB;
                    break;
                case ColorSpace.TYPE_GRAY :
                    this.colorSpace = CS_DEVICE_GRAY;
                    break;
                default :
                    throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))
                            + colorSpace.getName(colorSpace.getType())
                            + PdfMessages.getString(PdfFilter.decodeString("")));
            }
            if(colorModel.hasAlpha()) {
                bitsPerComp = colorModel.getPixelSize()/
                                (colorModel.getNumColorComponents()+1);
                byte colorData[] = new byte[(int) (width * height)];
                // Unlike encodeModern, n counts positions 1 to 4 within each group. The first
                // three bytes of every group go to alphaData in stored order, and the fourth goes
                // to colorData, so for pixel bytes 1, 2, 3, 4 alphaData gets 1, 2, 3 and colorData
                // gets 4.
                int n = 1, cC = 0, aC = 0;
                byte alphaData[] = new byte[(int) (bankData[0].length - width * height)];
                for (int i = 0; i < bankData[0].length; i++) {
                    if(n == 4) {
                        n = 1;
                        colorData[cC++] = bankData[0][i];
                    } else {
                        // Once alphaData is full the loop ends, and the remaining bytes are not
                        // read.
                        if(aC < alphaData.length) {
                            alphaData[aC++] = bankData[0][i];
                            n++;
                        } else {
                            break;
                        }
                    }
                }
                //Create the SMask dict for the given image
                createSMaskDict((int) width, (int) height, colorData);
                 // As in encodeModern, colorData becomes the SMask and alphaData becomes the image
                 // stream.
                 PdfByteOutputStream pbos = new PdfByteOutputStream();
                pbos.write(alphaData);
                streamBuffer = (ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit((int) pbos.size());
                streamBuffer = streamBuffer.slice();
            } else {
                // This branch matches encodeModern, including the reversal of each three-byte
                // group for TYPE_3BYTE_BGR images.
                bitsPerComp = colorModel.getPixelSize()/
                                (colorModel.getNumColorComponents());
                PdfByteOutputStream pbos = new PdfByteOutputStream();
                if (!(image instanceof BufferedImage && ((BufferedImage)image).getType() == BufferedImage.TYPE_3BYTE_BGR)) {
	                for (int i = 0; i < bankData.length ; i++) {
	                    pbos.write(bankData[i]);
	                }
                } else {
                	// Correct ordering of RGB colors.
                	int c = 0;
                	byte[] rgb = new byte[3];
                	for(int i = 0; i < bankData.length; i++) {
                		for(int j = 0; j < bankData[i].length; j++) {                			
                			rgb[c] = bankData[i][j];                			                			
                			if(c == 2) {
                				c = 0;
                				for (int k = 2; k >= 0; k--) {
	                				pbos.write(rgb[k]);
                				}                				
                			} else {                				                					
                				c++;
                			}
                		}
                	}
                }

                streamBuffer = (ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit((int) pbos.size());
                streamBuffer = streamBuffer.slice();
            }
        }
    }
    
    final static PdfName emptyName = new PdfName("");
    final static PdfName blankName = new PdfName("");
    
}
