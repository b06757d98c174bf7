/*
 * Decodes an image stream into an ARGB BufferedImage. constructImage runs the inherited setup,
 * then loadImage copies the stream buffer, reads it with the first matching ImageIO reader,
 * converts four-component data to RGB with a fixed per-pixel formula, and applies any mask through
 * getSoftMaskedImage. The decoded result is redrawn into a TYPE_INT_ARGB image, with a blank one
 * used when nothing was read, and an sMask is applied last by getMaskedImage. Every step reads the
 * shared imageParams and imageStream fields, and any Exception is passed to the base device's
 * render-error handler while the caller receives null.
 */
package com.brinemex.pdfone;

import com.sun.image.codec.jpeg.ImageFormatException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 *  Constructs a BufferedImage from the image data of a PdfImage.
 *
 *
 */
class ImageDecoder extends PdfImageConverter
{
	private static final long serialVersionUID = 1L;

	public BufferedImage constructImage()
	{
		BufferedImage img = null;

		try
		{
			// Called before decoding, so whatever setup the superclass does is finished before
			// imageStream and imageParams are read.
			super.constructImage();

			img = decodeImage();

			// Inline images keep imageStream after decoding; only non-inline ones release the
			// reference.
			if (!imageParams.inline)
			{
				imageStream = null;
			}
		}
		catch (Exception  e)
		{
			// Failures are reported rather than thrown, so the caller gets a null image and must
			// handle it.
			imageParams.baseDevice.sendRenderError(e);
		}

		return img;
	}

	private BufferedImage placeholderImage()
	{
		return null;
	}

	ImageDecoder(ViewerImage pdfImage)
	{
		super(pdfImage);
	}

	/**
	 * Builds the sMask image from its shading function and uses it as a hard on/off mask. bufImage
	 * is scaled to the mask's size. Where the mask byte is nonzero, a pixel keeps its colour at
	 * full opacity. Where the mask byte is zero, the pixel becomes transparent white. The masking
	 * happens only when the mask is byte-backed; otherwise the scaled copy is returned as drawn.
	 */
	public BufferedImage getMaskedImage(BufferedImage bufImage)
	{
		BufferedImage imgMask = imageParams.sMask.shadingFunction.constructImage();
		//draw the image into an ARGB image of the mask's size, then make the
		//pixels the mask leaves unset transparent.
		BufferedImage resImg = new BufferedImage(imgMask.getWidth(),imgMask.getHeight(),BufferedImage.TYPE_INT_ARGB);
		Graphics2D resImgGraphics = resImg.createGraphics();
		resImgGraphics.drawImage(bufImage,0, 0, imgMask.getWidth(),imgMask.getHeight(),null);
		resImgGraphics.dispose();
		DataBuffer resDbImg = resImg.getRaster().getDataBuffer();
		DataBuffer dbMask = imgMask.getRaster().getDataBuffer();
		if(resDbImg instanceof DataBufferInt)
		{
			DataBufferInt dbiImg = (DataBufferInt)resDbImg;
			int[] iImgData = dbiImg.getData();
			if(dbMask instanceof DataBufferByte)
			{
				DataBufferByte dbbMask = (DataBufferByte)dbMask;
				byte bMaskData[] = dbbMask.getData();
				for(int iCount = 0; iCount < iImgData.length;)
				{
					int pixel = iImgData[iCount];
					Color newImgCol;
					if(bMaskData[iCount] != 0) //If masked pixel is set
					{
						newImgCol = new Color(0,0,0,255);
					}
					else //pixel masked off
					{
						newImgCol = (new Color(0,0,0,0));
					}

					// A set pixel gives rgb 0xFF000000, so 0x12345678 becomes 0xFF345678. An unset
					// one gives 0, which is replaced by 0xFFFFFF, so the pixel becomes 0x00FFFFFF,
					// fully transparent.
					int rgb = newImgCol.getRGB();
					rgb = (0 == rgb) ? 0xffffff : rgb;
					pixel = (pixel) & 0xffffff;
					pixel = pixel | rgb;
					iImgData[iCount++] = pixel;
				}

			}
		}

		return resImg;
	}

	// converts one CMYK colour to three RGB bytes
	private byte[] cmykToRgbBytes(float c, float m, float y, float k)
	{
		// Each channel is a weighted sum of products of c or 1-c, m or 1-m, y or 1-y and k or 1-k,
		// scaled by 255 and narrowed to a byte. With all four inputs at 0 the leading term is 1,
		// so every channel is 255 (byte -1, white). With only k = 1, the first channel is 0.1373 ×
		// 255 ≈ 35.
		return new byte[]{
				(byte)((((1.0f-c)*(1.0f-m)*(1.0f-y)*(1.0f-k))+((1.0f-c)*(1.0f-m)*(1.0f-y)*k*0.1373f)+((1.0f-c)*(1.0f-m)*y*(1.0f-k))+((1.0f-c)*(1.0f-m)*y*k*0.1098f)+((1.0f-c)*m*(1.0f-y)*(1.0f-k)*0.9255f)+((1.0f-c)*m*(1.0f-y)*k*0.1412f)+((1.0f-c)*m*y*(1.0f-k)*0.9294f)+((1.0f-c)*m*y*k*0.1333f)+(c*m*(1.0f-y)*(1.0f-k)*0.1804f)+(c*m*y*(1.0f-k)*0.2118f))*255.0f),
				(byte)((((1.0f-c)*(1.0f-m)*(1.0f-y)*(1.0f-k))+((1.0f-c)*(1.0f-m)*(1.0f-y)*k*0.1216f)+((1.0f-c)*(1.0f-m)*y*(1.0f-k)*0.949f)+((1.0f-c)*(1.0f-m)*y*k*0.102f)+((1.0f-c)*m*y*(1.0f-k)*0.1098f)+(c*(1.0f-m)*(1.0f-y)*(1.0f-k)*0.6784f)+(c*(1.0f-m)*(1.0f-y)*k*0.0588f)+(c*(1.0f-m)*y*(1.0f-k)*0.651f)+(c*(1.0f-m)*y*k*0.0745f)+(c*m*(1.0f-y)*(1.0f-k)*0.1922f)+(c*m*y*(1.0f-k)*0.2119f))*255.0f),
				(byte)((((1.0f-c)*(1.0f-m)*(1.0f-y)*(1.0f-k))+((1.0f-c)*(1.0f-m)*(1.0f-y)*k*0.1255f)+((1.0f-c)*m*(1.0f-y)*(1.0f-k)*0.549f)+((1.0f-c)*m*y*(1.0f-k)*0.1412f)+(c*(1.0f-m)*(1.0f-y)*(1.0f-k)*0.9373f)+(c*(1.0f-m)*(1.0f-y)*k*0.1412f)+(c*(1.0f-m)*y*(1.0f-k)*0.3137f)+(c*m*(1.0f-y)*(1.0f-k)*0.5725f)+(c*m*(1.0f-y)*k*0.0078f)+(c*m*y*(1.0f-k)*0.2235f))*255.0f)
				};
	}

	private BufferedImage decodeImage() throws IOException, PdfException
	{
		return loadImage();
	}

	/**
	 * Converts through the given ICC profile instead of the fixed formula, writing into the sRGB
	 * space of a new TYPE_INT_RGB image sized from the raster. ColorConvertOp needs the raster's
	 * band count to match the profile's number of components.
	 */
	public BufferedImage convertCmykToRgb(
			Raster cmykRaster,
			ICC_Profile cmykProfile) throws IOException {

			// Create a color space for the source CMYK raster
			ICC_ColorSpace cmykColorSpace =
				new ICC_ColorSpace(cmykProfile);

			// Create RGB image
			BufferedImage rgbImg = new BufferedImage(cmykRaster.getWidth(),
					cmykRaster.getHeight(), BufferedImage.TYPE_INT_RGB);

			// Build writable raster
			WritableRaster rgbRaster = rgbImg.getRaster();
			// Build color convertor from the Cmyk profile to the Rgb
			// colorspace of the image.
			ColorSpace rgbColorSpace = rgbImg.getColorModel().getColorSpace();
			ColorConvertOp cmykToRgb =
				new ColorConvertOp(cmykColorSpace, rgbColorSpace, null);

			// Do color convert from Cmyk to Rgb
			cmykToRgb.filter(cmykRaster, rgbRaster);

			return rgbImg;
		}

/**
 * Converts a raster holding four bytes per pixel into a TYPE_3BYTE_BGR image of imageParams width
 * by height, so the raster must cover at least that area. Each byte is scaled to 0..1 (0xFF gives
 * 1.0, 0x80 about 0.502) and passed through cmykToRgbBytes.
 */
private BufferedImage convertCmykRaster(WritableRaster rst) {
	BufferedImage image;
	float lastC= -1,lastM= -1,lastY= -1,lastK= -1; //Initialized to -1 to force initial conversion
	byte cmyk[]=new byte[4],rgb[]=new byte[3];

	float c,m,y,k;

	image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);

	for (int j = 0; j < imageParams.height; j++) {
		for (int i = 0; i < imageParams.width; i++) {
			rst.getDataElements(i, j, cmyk);
			c = (cmyk[0]&0xff)/255f;
			m = (cmyk[1]&0xff)/255f;
			y = (cmyk[2]&0xff)/255f;
			k = (cmyk[3]&0xff)/255f;

			// For the sake of performance, if the CMYK values have NOT changed, then no need to to run
			// through the conversion function.
			if ((c!=lastC) || (m!=lastM) || (y!=lastY) || (k!=lastK))
			{
				rgb=cmykToRgbBytes(c, m, y, k);
				lastC=c; lastM=m; lastY=y; lastK=k;
			}

			// When the colour repeats, rgb still holds the previous pixel's result and is written
			// again unchanged.
			image.getRaster().setDataElements(i, j, rgb);
		}
	}

	return image;
}

	private BufferedImage placeholderImageAlt()
	{
		return null;
	}

    /**
     * Reads imageStream's buffer with ImageIO, converts and masks the decoded image, and returns a
     * new TYPE_INT_ARGB copy. When there is no buffer, no reader or no decoded image, a blank
     * transparent image of imageParams width by height stands in.
     */
    private BufferedImage loadImage() throws IOException
	{
        ImageReader reader = null;
        ImageInputStream input = null;
        BufferedImage image = null;

        if(imageStream.streamBuffer != null) {

            ByteBuffer bImg = imageStream.streamBuffer;
            // Rewinds to 0 and copies up to the limit, so the whole stream is read whatever the
            // buffer's position was; afterwards the position is left at the limit.
            bImg.position(0);
            byte[] mybyte = new byte[bImg.limit()];
            bImg.get(mybyte, 0, bImg.limit());

            ByteArrayInputStream bais = new ByteArrayInputStream(mybyte);
            input = ImageIO.createImageInputStream(bais);
            // Only the first reader the ImageIO registry offers for this data is tried.
            Iterator iter = ImageIO.getImageReaders(input);

            // without a suitable reader the image stays empty
            if (iter != null && iter.hasNext()) {
                reader =(ImageReader)iter.next();

                // Input is set seek-forward-only with metadata ignored; reading image 0 needs no
                // backward seeking.
                reader.setInput(input, true, true);

                try
                {
				BufferedImage tempImage = null;
				try
				{
					tempImage = reader.read(0);

					if (tempImage != null)
					{
						image = tempImage;
					}
				}
				catch(RuntimeException re)
				{
					//if any runtime exceptions occured during the reading
					//image object if any would have proceeded would be returned non the less
					if (tempImage != null)
					{
						image = tempImage;
					}
				}

                //CMYK images are converted to RGB
                if(imageParams.colorSpace != null)
                {
                    // A colour space with four components is treated as CMYK and goes through the
                    // fixed formula in convertCmykRaster, not an ICC profile.
                    int ncomponents = imageParams.colorSpace.numComponents;
                    if(ncomponents == 4)
                    {
                        image = convertCMYK2RGB(image.getRaster());
                    }
                }

                if (imageParams.mask != null)
                {
                    //grayscale images are first drawn into a new rgb image object,
                    //so as to reuse exiting methods
                    if (image.getType() == BufferedImage.TYPE_BYTE_GRAY)
                    {
                        BufferedImage imgNew = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                        Graphics2D graphics = imgNew.createGraphics();
                        graphics.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
                        graphics.dispose();
                        image = getSoftMaskedImage(imgNew);
                    }
                    else
                    {
                        // Other image types go in as they are; in its image-source branch
                        // getSoftMaskedImage combines only byte-backed or int-backed sources and
                        // leaves a fully transparent result for any other layout.
                        image = getSoftMaskedImage(image);
                    }

                }

                }
                finally {
                    // Both streams are closed even when reading, conversion or masking throws.
                    bais.close();

                    input.close();
                }
            }
        }

        if (image == null)
        {
        	image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_INT_ARGB);
        }

        // Redrawing into TYPE_INT_ARGB gives callers one pixel layout with an alpha channel,
        // whatever type the reader produced.
        BufferedImage nImage = new BufferedImage(image.getWidth(), image.getHeight(),
                                                 BufferedImage.TYPE_INT_ARGB);

        Graphics g = nImage.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();

        // The sMask is applied after the mask, to the ARGB copy, and the result takes the sMask
        // image's size.
        if (imageParams.sMask != null)
        {
            nImage = getMaskedImage(nImage);
        }

        return nImage;
    }

    //For Getting the Soft Masked Image
    public BufferedImage getSoftMaskedImage(BufferedImage img) throws IOException {

        // Produces an ARGB image whose alpha comes from the mask. With no mask buffer but an image
        // source, the mask is rendered and scaled to imageParams width by height, and the low byte
        // of each of its pixels becomes the alpha. Otherwise the raw mask buffer supplies one
        // alpha byte per pixel, and the image is scaled to the mask's width and height. A source
        // data buffer type that is not handled leaves the result fully transparent, since a new
        // TYPE_INT_ARGB image starts at all zeros.
        BufferedImage destImage = null;
        if(imageParams.mask.buffer == null && imageParams.mask.imageSource != null){
            destImage = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_INT_ARGB);
            WritableRaster srcRaster = img.getRaster();
            DataBuffer srcDb = srcRaster.getDataBuffer();
            BufferedImage smaskImage = imageParams.mask.imageSource.constructImage();
            BufferedImage imgMask = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D imgMaskGraphics = (Graphics2D)imgMask.createGraphics();
            imgMaskGraphics.drawImage(smaskImage, 0, 0,imageParams.width, imageParams.height, null);
            imgMaskGraphics.dispose();
            DataBuffer dbMask = imgMask.getRaster().getDataBuffer();
            DataBuffer dbDest = destImage.getRaster().getDataBuffer();

            if(srcDb instanceof DataBufferByte){
                byte[] bSrcData = ((DataBufferByte)srcDb).getData();
                if(dbMask instanceof DataBufferInt){

                    DataBufferInt dbiMask = (DataBufferInt)dbMask;
                    DataBufferInt dbiDest = (DataBufferInt)dbDest;
                    int[] iMaskData = dbiMask.getData();
                    int iDestData[] = dbiDest.getData();
                    for(int iCount = 0; iCount < iMaskData.length;){
                        int iSrcR= bSrcData[3*iCount]&0xFF;
                        int iSrcG= bSrcData[3*iCount +1]&0xFF;
                        int iSrcB = bSrcData[3*iCount +2]&0xFF;
                        // The low byte of an ARGB mask pixel is its blue component. A mask pixel
                        // of 0xFF808080 gives alpha 128, so source bytes 0x10, 0x20, 0x30 yield
                        // 0x80102030.
                        int iMaskAlpha = iMaskData[iCount] & 0xFF;
                        Color destCol = new Color(iSrcR, iSrcG, iSrcB,iMaskAlpha);
                        iDestData[iCount++] = destCol.getRGB();
                    }

                }
            }else if(srcDb instanceof DataBufferInt){

                DataBufferInt dbiSrc = (DataBufferInt)srcDb;
                int iSrcData[] = dbiSrc.getData();
                if(dbMask instanceof DataBufferInt){
                    DataBufferInt dbiMask = (DataBufferInt)dbMask;
                    DataBufferInt dbiDest = (DataBufferInt)dbDest;
                    int[] iMaskData = dbiMask.getData();
                    int iDestData[] = dbiDest.getData();
                    for(int iCount = 0; iCount < iMaskData.length;){
                        int iSrc = iSrcData[iCount];
                        // Color(int) ignores the top byte, so any alpha already in the source is
                        // discarded and replaced by the mask's.
                        Color destCol = new Color(iSrc);
                        int iSrcR= destCol.getRed();
                        int iSrcG= destCol.getGreen();
                        int iSrcB = destCol.getBlue();
                        int iMaskAlpha = iMaskData[iCount] & 0xFF;
                        destCol = new Color(iSrcR, iSrcG, iSrcB,iMaskAlpha);
                        iDestData[iCount++] = destCol.getRGB();
                    }
                }
            }
        }else{

            int iMaskData[] = null;
            int iMaskW, iMaskH;
            // Holds one unsigned value per mask byte; the buffer is expected to hold one byte per
            // pixel of the mask's width by height.
            iMaskData = new int[imageParams.mask.buffer.limit()];
            int ctr =0;
            for (ctr=0; ctr < imageParams.mask.buffer.limit(); ) {
                iMaskData[ctr] = imageParams.mask.buffer.get(ctr) & 0xFF;
                ctr++;
            }
            iMaskW = imageParams.mask.width;
            iMaskH = imageParams.mask.height;
            destImage = new BufferedImage(iMaskW, iMaskH, BufferedImage.TYPE_INT_ARGB);
            // The scaled copy is byte-backed, which is the only source layout the loop below
            // handles.
            BufferedImage srcImage = new BufferedImage(iMaskW, iMaskH, BufferedImage.TYPE_3BYTE_BGR);
            //Scale the image to the mask's width and height
            Graphics2D srcImageGraphics = (Graphics2D)srcImage.createGraphics();
            srcImageGraphics.drawImage(img, 0, 0,iMaskW, iMaskH, null);
            srcImageGraphics.dispose();

            WritableRaster srcRaster = srcImage.getRaster();
            DataBuffer srcDb = srcRaster.getDataBuffer();
            DataBuffer dbDest = destImage.getRaster().getDataBuffer();
            int iDestData[] = null;

            if(srcDb instanceof DataBufferByte){

                iDestData = ((DataBufferInt)dbDest).getData();
                byte[] bSrcData = ((DataBufferByte)srcDb).getData();
                for(int iCount = 0; iCount < iMaskData.length;){
                    int iSrcR= bSrcData[3*iCount]&0xFF;
                    int iSrcG= bSrcData[3*iCount +1]&0xFF;
                    int iSrcB = bSrcData[3*iCount +2]&0xFF;
                    // A mask byte of 0 makes the pixel fully transparent, and 255 makes it fully
                    // opaque.
                    int iMaskAlpha = iMaskData[iCount] & 0xFF;
                    Color destCol = new Color(iSrcR, iSrcG, iSrcB,iMaskAlpha);
                    iDestData[iCount++] = destCol.getRGB();
                }
            }
        }

        return destImage;
    }

	/**
	 * Converts CMYK raster to RGB raster
	 * @param cmykRaster CMYK raster, not null
	 * @return A BufferedImage of TYPE_3BYTE_BGR containing result of conversion
	 *
	 */
	protected BufferedImage convertCMYK2RGB(WritableRaster cmykRaster)
	{
		BufferedImage image = null;

		// Uses the fixed formula rather than the ICC path of convertCmykToRgb, and the result
		// takes imageParams width and height, not the raster's.
		image = convertCmykRaster(cmykRaster);

		return image;
	}

	/*
	 * Reading of 4 BPC indexed Alpha images is not supported; always returns null.
	 * */
	private BufferedImage get4BPCIndexedAlphaImage() throws ImageFormatException, IOException
	{
		return null;
	}
}
