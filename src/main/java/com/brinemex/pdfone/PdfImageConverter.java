/*
 * Turns the decoded sample bytes of one PDF image, described by a ViewerImage, into java.awt
 * BufferedImages and draws them onto a Graphics2D. render calls constructImage, which resolves or
 * takes the image stream and runs its filters once, as tracked by the decompressed flag. It then
 * draws either one image or a series of horizontal patches listed in patchHeights. The converters
 * cover indexed images at 1, 4 and 8 bits per component, CMYK data turned into RGB by a fixed
 * blend, and alpha from mask.buffer, a color-key range or a shading-built soft mask. Converters
 * share imageStream.streamBuffer and mask.buffer, rewinding and advancing their positions, and
 * some also change fields of imageParams.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Holds one image's decoding state between render calls: imageParams supplies size, color space
 * and masks, imageStream carries the decoded bytes, and the converters below build pixels from
 * them.
 */
class PdfImageConverter extends Renderer implements Serializable {

  /**
   * Selector codes for image kinds; getIndexedBufferedImage compares bitsPerComponent against
   * ONE_BPC_GRAYIMAGE, whose value 1 doubles as the 1-bit depth, while the 4- and 8-bit cases
   * there use literals.
   */
  protected static final int ONE_BPC_GRAYIMAGE = 1;
  protected static final int EIGHT_BPC_GRAYIMAGE = 2;
  protected static final int FOUR_BPC_RGBIMAGE = 3;
  protected static final int EIGHT_BPC_RGBIMAGE = 4;
  protected static final int EIGHT_BPC_CMYKIMAGE = 5;
  protected static final int FOUR_BPC_CMYKIMAGE = 6;

  /**
   * Integer row counts that add up to imageParams.height; while non-null, render draws the image
   * patch by patch instead of as a whole.
   */
  ArrayList patchHeights;
  /**
   * Set once the filters have run on imageStream, so later constructImage calls do not decode the
   * same bytes a second time.
   */
  boolean decompressed = false;
  boolean enabled = true;
  /**
   * Stream whose streamBuffer holds the decoded samples that every converter reads, starting from
   * a position it sets itself.
   */
  PdfStream imageStream;
  private static final long serialVersionUID = 1L;
  int memSize = 0;
  /**
   * Set to true by render when the renderer is standalone and both device scales are non-zero; no
   * shown code sets it back to false.
   */
  boolean scaleValid;

  /**
   * Shared description of the image. Some methods write to it: render moves a pending color into
   * fillColor, create1BPCIndexImage may clear sMask, and the mask special case swaps width and
   * height for a while.
   */
  ViewerImage imageParams;

  PdfImageConverter(ViewerImage imageParams) {
    super();
    this.imageParams = imageParams;
  }


  /**
   * Splits the image height into chunks of patchHeight rows, with any shorter remainder last.
   * Height 250 with patchHeight 100 gives 100, 100, 50; height 200 gives 100, 100; height 0 gives
   * an empty but non-null list. patchHeight is expected to be positive.
   */
  public void createImageHeightToPatches(int patchHeight)
  {
    int chunkHeight = patchHeight;
    int remainingCount = imageParams.height;

    patchHeights = new ArrayList();

    // The strict comparison stops while a full or partial chunk is still left, so the last chunk
    // is always added by the remainder step below.
    while (remainingCount - chunkHeight > 0)
    {
      patchHeights.add(chunkHeight);
      remainingCount = remainingCount - chunkHeight;
    }

    // The remainder is always positive here unless the height was zero, so no zero-height patch is
    // stored.
    if (remainingCount != 0)
    {
      patchHeights.add(remainingCount);
    }
  }


  protected BufferedImage getImage(int patchHeight)
  {
    BufferedImage image = null;

    return image;
  }


  /**
   * Prepares imageStream for the converters. A referenced image is fetched from the document
   * reader; an inline image uses imageParams.stream. Either way the listed filters run on it and
   * decompressed is set. Then the color space's own stream, such as a lookup table, is
   * decompressed as well.
   */
  public BufferedImage constructImage()
  {
      BufferedImage image = null;
      try {
          PdfIndirectReference ref = imageParams.reference;
          PdfPageRenderer renderer = imageParams.baseDevice;
          // Taken for a non-inline image that has no stream yet, and for any image with a
          // reference that has not been decompressed yet; the reference is resolved afresh through
          // the page's document reader.
          if ((imageStream == null && imageParams.inline == false) || (ref != null && decompressed == false))
          {
              imageStream = (PdfStream)renderer.page.originDoc.reader.resolve(ref);
              renderer.decompByFilters(imageParams.filterTypes, imageStream);
              decompressed = true;
          }
          else if (imageStream == null || (imageParams.inline == true && decompressed == false))
          {
              // Inline image data already sits on imageParams, so it only needs its filters run
              // once.
              imageStream = imageParams.stream;
              renderer.decompByFilters(imageParams.filterTypes,
                      imageStream);
              decompressed = true;
          }
          // Failures while decompressing the color space stream are ignored, so a color space with
          // no stream or an unreadable one does not stop the image.
          try {
              PdfFilter.decompress(((ColorSpaceBase)imageParams.colorSpace).stream);
          } catch (Exception e) {}
      } catch (Exception e) {
          // Any other failure, such as a failed resolve or filter, is reported to the page
          // renderer and not thrown to the caller.
          imageParams.baseDevice.sendRenderError(e);
      }
      return image;
  }

  /**
   * Builds an RGB or RGBA image from CMYK bytes read by absolute index from byteBuffer, in row
   * order with no row padding. With colorSpace.validColors, only components whose flag is set are
   * read per pixel, and the rest keep defaults of 0 for c, m and y and 1 for k. Otherwise each
   * pixel takes four bytes. If mask.buffer exists, one alpha byte per pixel is read from it after
   * rewinding to 0.
   */
  protected BufferedImage convertCMYKtoRGB(ByteBuffer byteBuffer, int width, int height)
  {
    final float MAX_COLOR_VALUE = 255.0f;
    float c, m, y, k = 0.0f;
    float prevC, prevM, prevY, prevK;
    // Normalised components fall in 0..1, so -1 forces a conversion on the first pixel; after that
    // a pixel matching its neighbour reuses the last RGB bytes.
    prevC = prevM = prevY = prevK = -1.0f;
    int j = 0, i = 0;
    BufferedImage image = null;

    if (imageParams.colorSpace.validColors)
    {
      boolean cyanFlag = false;
      boolean magentaFlag = false;
      boolean yellowFlag = false;
      boolean blackFlag = false;

      // Each cmykList entry is compared with four names produced by Bitmap.h and
      // PdfExtGraphicState.decodeXorString; the first match in the else-if chain sets one flag,
      // and an entry matching none of them is ignored.
      for (j = 0; j < imageParams.colorSpace.cmykList.size(); j++)
      {
        if (imageParams.colorSpace.cmykList.get(j).equals(Bitmap.h("")))
        {
          cyanFlag = true;
        }
        else if (imageParams.colorSpace.cmykList.get(j).equals(PdfExtGraphicState.decodeXorString("")))
        {
          magentaFlag = true;
        }
        else if (imageParams.colorSpace.cmykList.get(j).equals(Bitmap.h("")))
        {
          yellowFlag = true;
        }
        else if (imageParams.colorSpace.cmykList.get(j).equals(PdfExtGraphicState.decodeXorString("")))
        {
          blackFlag = true;
        }
      }

      // Defaults for components that are not read from the data; with no flags set every pixel is
      // converted from (0, 0, 0, 1).
      c = 0.0f;
      m = 0.0f;
      y = 0.0f;
      k = 1.0f;

      if (imageParams.mask != null && imageParams.mask.buffer != null)
      {
        image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        // Rewinding makes the mask's first byte belong to pixel (0, 0); the mask must then hold at
        // least width times height bytes, or the relative get throws BufferUnderflowException.
        imageParams.mask.buffer.position(0);
        byte[] rgbByte;
        byte[] rgbaBytes = new byte[4];

        int positionCount = 0;

        for (j = 0; j < height; j++)
        {
          i = 0;

          for (; i < width; i++)
          {
            if (cyanFlag)
            {
              c = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (magentaFlag)
            {
              m = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (yellowFlag)
            {
              y = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (blackFlag)
            {
              k = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            // Only recomputes when a component changed; runs of equal colours reuse rgbaBytes,
            // whose first three bytes still hold the last result.
            if (c != prevC || m != prevM || y != prevY || k != prevK)
            {
              rgbByte = cmykToRgbBytes(c, m, y, k);
              // Copies just R, G and B so that index 3 stays free for the alpha byte written
              // below.
              System.arraycopy(rgbByte, 0, rgbaBytes, 0, 3);
              prevC = c;
              prevM = m;
              prevY = y;
              prevK = k;
            }
            rgbaBytes[3] = imageParams.mask.buffer.get();

            // For TYPE_4BYTE_ABGR the data-element array is taken in R, G, B, A order; the raster
            // maps that order onto its ABGR byte layout itself.
            image.getRaster().setDataElements(i, j, rgbaBytes);
          }
        }
      }
      else
      {
        // Without a mask the result has no alpha channel, so three bytes per pixel in R, G, B
        // order are enough.
        image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

        byte[] bFinalCMYKValues = new byte[3];

        int positionCount = 0;

        for (j = 0; j < height; j++)
        {
          i = 0;

          for (; i < width; i++)
          {
            if (cyanFlag)
            {
              c = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (magentaFlag)
            {
              m = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (yellowFlag)
            {
              y = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (blackFlag)
            {
              k = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            }

            if (c != prevC || m != prevM || y != prevY || k != prevK)
            {
              // cmykToRgbBytes returns a fresh array, so the one kept here stays valid for the
              // following pixels of the same colour.
              bFinalCMYKValues = cmykToRgbBytes(c, m, y, k);
              prevC = c;
              prevM = m;
              prevY = y;
              prevK = k;
            }

            image.getRaster().setDataElements(i, j, bFinalCMYKValues);
          }
        }
      }
    }
    else
    {
      // Fixed four-byte layout: pixel n uses bytes 4n to 4n+3, so a 10x2 image needs 80 bytes or
      // the absolute get throws IndexOutOfBoundsException.
      if (imageParams.mask != null && imageParams.mask.buffer != null)
      {
        image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        imageParams.mask.buffer.position(0);

        int positionCount = 0;
        byte[] rgbaBytes = new byte[4];
        byte[] rgbByte;

        for (j = 0; j < height; j++)
        {
          i = 0;
          for (; i < width; i++)
          {
            c = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            m = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            y = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;
            k = (float) (byteBuffer.get(positionCount++) & 0xFF) / MAX_COLOR_VALUE;

            if (c != prevC || m != prevM || y != prevY || k != prevK)
            {
              rgbByte = cmykToRgbBytes(c, m, y, k);
              System.arraycopy(rgbByte, 0, rgbaBytes, 0, 3);
              prevC = c;
              prevM = m;
              prevY = y;
              prevK = k;
            }
            rgbaBytes[3] = imageParams.mask.buffer.get();
            image.getRaster().setDataElements(i, j, rgbaBytes);
          }
        }
      }
      else
      {
        // Same four-byte layout as above, with no alpha channel and no mask read.
        image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        int position = 0;

        byte[] bFinalCMYKValues = new byte[3];
        for (j = 0; j < height; j++)
        {
          i = 0;

          for (; i < width; i++)
          {
            c = (float) (byteBuffer.get(position++) & 0xFF) / MAX_COLOR_VALUE;
            m = (float) (byteBuffer.get(position++) & 0xFF) / MAX_COLOR_VALUE;
            y = (float) (byteBuffer.get(position++) & 0xFF) / MAX_COLOR_VALUE;
            k = (float) (byteBuffer.get(position++) & 0xFF) / MAX_COLOR_VALUE;
            if (c != prevC || m != prevM || y != prevY || k != prevK)
            {
              bFinalCMYKValues = cmykToRgbBytes(c, m, y, k);
              prevC = c;
              prevM = m;
              prevY = y;
              prevK = k;
            }
            image.getRaster().setDataElements(i, j, bFinalCMYKValues);
          }
        }
      }
    }
    return image;
  }

  /**
   * Draws this image with the current transform of g2 mapping the unit square onto the page.
   * constructImage runs on each call, but its decoding is guarded by the decompressed flag. The
   * patch path and the whole-image path both end by drawing at (0, -1) with size 1 by 1.
   */
  public void render(Graphics2D g2, PageRenderer viewerPageRenderer)
  {
    PdfRenderingOptions opts = viewerPageRenderer.renderingOptions;
    // Both scale factors must be non-zero, since a zero scale would make the image take no space
    // on the device.
    if (viewerPageRenderer.standalone && g2.getTransform().getScaleX() != 0 && g2.getTransform().getScaleY() != 0)
    {
      scaleValid = true;
    }
    // An inline image uses the renderer's pending color once; clearing it stops later drawing
    // operations from picking it up too.
    if (imageParams.inline && viewerPageRenderer.color != null)
    {
      imageParams.fillColor = viewerPageRenderer.color;
      viewerPageRenderer.color = null;
    }

    BufferedImage image = this.constructImage();
    // Each patch gets its own transform with a scale in proportion to its height. For height 250
    // split 100, 100, 50 with original scale S and translation t, the patches cover device y from
    // t-S to t-0.6S, then t-0.6S to t-0.2S, then t-0.2S to t, tiling the whole image from t-S to
    // t.
    if (patchHeights != null) {
      BufferedImage image1;
      AffineTransform preTransform = g2.getTransform();
      AffineTransform origTransform = preTransform;
      double height = origTransform.getTranslateY();
      double oldScaleY = origTransform.getScaleY();
      int patchTop = 0;
      int cumulativeHeight = 0;
      for (int i = 0; i < patchHeights.size(); i++) {
        patchTop = ((Integer) patchHeights.get(i)).intValue();
        image1 = getImage(patchTop);
        if (image1 != null) {
          // The patch's vertical scale is its share of the total height: a 100-row patch of a
          // 250-row image gets 0.4 of the original y scale.
          double scaleY = (oldScaleY * patchTop) / imageParams.height;
          cumulativeHeight += patchTop;
          // Rows still below this patch, counted in patch heights; this factor times scaleY gives
          // how far the patch is lifted from the original translation.
          double factor = ((double) (imageParams.height - cumulativeHeight)) / patchTop;
          double finalTranslateY = height - (factor * scaleY);
          // Only the x and y scale and the translation are carried over; any shear or rotation
          // terms of the original transform are set to zero for patches.
          AffineTransform patchTransform = new AffineTransform(origTransform.getScaleX(), 0, 0, scaleY, origTransform.getTranslateX(), finalTranslateY);
          Image finalImg = image1;

          // The smoothed copy is sized to the patch's device size in pixels, truncated to int.
          if (opts.isImageSmoothing()) {
            finalImg = image1.getScaledInstance((int) patchTransform.getScaleX(), (int) patchTransform.getScaleY(), opts.getImageSmoothingAlgorithm());
          }
          g2.setTransform(patchTransform);
          // Drawing into the rectangle from (0, -1) with size 1 lets the transform alone decide
          // where the patch lands and how large it is.
          g2.drawImage(finalImg, 0, -1, 1, 1, null);
          image1 = null;
          finalImg = null;
        }
      }
      // Restores the caller's transform before returning, since each patch replaced it.
      g2.setTransform(origTransform);
      return;
    }
    // With no patches, the whole image is drawn in one call under the current transform.
    if (image != null)
    {
      //Setting the interpolation hint to nearest neighbor if the scaling is more than the image dimensions
      Object oldInterpolationHint = opts.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
      // Scale factors are device pixels per unit square, so a scale larger than the image size in
      // both axes means each source pixel covers more than one device pixel. The earlier hint is
      // read from the rendering options, not from g2, and is put back only if the options hold
      // one.
      if (g2.getTransform().getScaleX() > image.getWidth() &&
              g2.getTransform().getScaleY() > image.getHeight())
      {
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      }

      // Image smoothing resamples to the device size first; if getScaledInstance throws, the
      // unscaled image is drawn.
      Image finalImg = image;

      if (opts.isImageSmoothing())
      {
        try {
          finalImg = image.getScaledInstance((int) g2.getTransform().getScaleX(), (int) g2.getTransform().getScaleY(), opts.getImageSmoothingAlgorithm());
        } catch (Exception e) {}
      }
      // Same unit-square drawing as the patch path, mapped by the unchanged transform of g2.
      g2.drawImage(finalImg, 0, -1, 1, 1, null);
      image = null;
      finalImg = null;
      //Resetting the interpolation hint.
      if (oldInterpolationHint != null)
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldInterpolationHint);
    }
  }

  /**
   * Chooses an indexed converter by bits per component and then by mask kind. Depths other than 1,
   * 4 and 8 give null, and so does an 8-bit colour image whose sMask has neither a shading
   * function nor intValues.
   */
  protected BufferedImage getIndexedBufferedImage()
  {
    BufferedImage image = null;

    if (imageParams.bitsPerComponent == ONE_BPC_GRAYIMAGE)
    {
      image = create1BPCIndexImage();
    }
    else if (imageParams.bitsPerComponent == 4)
    {
      if ((imageParams.mask != null))
      {
        image = get4BPCIndexedAlphaImage();
      }
      else
      {
        image = get4BPCIndexedRGBImage();
      }
    }
    else if (imageParams.bitsPerComponent == 8)
    {
      // A palette with one component per entry makes a gray image, whatever mask or sMask is
      // present.
      if (imageParams.colorSpace.numComponents == 1)
      {
        image = get8BPCIndexedGrayImage();
      }
      else if (imageParams.mask != null)
      {
        image = get8BPCIndexedRGBAImage();
      }
      else if (imageParams.sMask != null)
      {
        if (imageParams.sMask.shadingFunction != null)
        {
          image = get8BPCMaskIndexedRGBA();
        }
        else if (imageParams.sMask.intValues != null)
        {
          image = get8BPCColorKeyMaskIndexedImage();
        }
      }
      else
        image = get8BPCIndexedRGBImage();
    }
    return image;
  }

  /**
   * Clamps value to the range 0 to 1 and narrows it to float.
   */
  private float clampUnit(double value)
  {
    if (value < 0) return 0f;
    if (value > 1.0) return 1f;
    return (float) value;
  }

  /**
   * Multilinear blend over the 16 corners of the CMYK unit cube. Each product is one corner's
   * weight, for example nc*nm*ny*k for pure black, and the weights add to 1; each coefficient is
   * that corner's channel value, with missing corners giving 0. c=m=y=k=0 gives (255, 255, 255);
   * k=1 alone gives (35, 31, 32); c=1 alone gives (0, 172, 239).
   */
  protected int[] convertCMYK2RGB(float c, float m, float y, float k)
  {
    double r, g, b;
    double nc = 1.0F - c;
    double nm = 1.0F - m;
    double ny = 1.0F - y;
    double nk = 1.0F - k;
    // Weight of the paper-white corner, where all four inks are absent; its channel value is 1 in
    // all three sums.
    double white = nc * nm * ny * nk;

    r = white +
        0.1373 * (nc * nm * ny * k) +
        (nc * nm * y * nk) +
        0.1098 * (nc * nm * y * k) +
        0.9255 * (nc * m * ny * nk) +
        0.1412 * (nc * m * ny * k) +
        0.9294 * (nc * m * y * nk) +
        0.1333 * (nc * m * y * k) +
        0.1804 * (c * m * ny * nk) +
        0.2118 * (c * m * y * nk);
    g = white +
        0.1216 * (nc * nm * ny * k) +
        0.949 * (nc * nm * y * nk) +
        0.102 * (nc * nm * y * k) +
        0.1098 * (nc * m * y * nk) +
        0.6784 * (c * nm * ny * nk) +
        0.0588 * (c * nm * ny * k) +
        0.651 * (c * nm * y * nk) +
        0.0745 * (c * nm * y * k) +
        0.1922 * (c * m * ny * nk) +
        0.2119 * (c * m * y * nk);
    b = white +
        0.1255 * (nc * nm * ny * k) +
        0.549 * (nc * m * ny * nk) +
        0.1412 * (nc * m * y * nk) +
        0.9373 * (c * nm * ny * nk) +
        0.1412 * (c * nm * ny * k) +
        0.3137 * (c * nm * y * nk) +
        0.5725 * (c * m * ny * nk) +
        0.0078 * (c * m * ny * k) +
        0.2235 * (c * m * y * nk);

    float[] rgbvalues = new float[3];

    rgbvalues[0] = clampUnit(r);
    rgbvalues[1] = clampUnit(g);
    rgbvalues[2] = clampUnit(b);

    // Scaling by 255 truncates rather than rounds; clamping first keeps each result between 0 and
    // 255.
    int[] result = { (int) (rgbvalues[0] * 255), (int) (rgbvalues[1] * 255), (int) (rgbvalues[2] * 255)};
    return result;
  }

  /**
   * Expands 1-bit samples, most significant bit first, into a two-colour image whose colours come
   * from the color space's table. Each row starts on a new byte, so the unused bits of a row's
   * last byte are skipped. With a mask, pixels are written with per-pixel alpha. Without one, a
   * 2-entry IndexColorModel is built over one byte per pixel. A mask larger than the image in both
   * directions goes to the special case instead.
   */
  protected BufferedImage create1BPCIndexImage()
  {
    // Both mask dimensions must exceed the image's; a mask larger in only one direction uses the
    // normal path.
    if (imageParams.mask != null && imageParams.width < imageParams.mask.width && imageParams.height < imageParams.mask.height)
    {
      return create1BPCIndexImage_Specialcase();
    }

    BufferedImage image = null;
    int i, col;
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    imgBuffer.position(0);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.getBuffer();
    byte[] colorTable = new byte[(colorBuffer.limit())];
    colorBuffer.position(0);
    colorBuffer.get(colorTable, 0, colorBuffer.limit());

    byte[] color0 = null, color1 = null;
    // Table layouts: type 4 has one byte per entry, copied to all three channels as gray; type 5
    // has three RGB bytes per entry; type 6 has four CMYK bytes per entry, turned into RGB by
    // convertCMYK2RGB.
    if (imageParams.colorSpace.colorSpaceType == 4)
    {
      if (imageParams.mask != null)
      {
        image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        color0 = new byte[]{colorTable[0], colorTable[0], colorTable[0], (byte)(255)};
        color1 = new byte[]{colorTable[1], colorTable[1], colorTable[1], (byte)(0)};
      } else {
        color0 = new byte[]{colorTable[0], colorTable[0], colorTable[0]};
        color1 = new byte[]{colorTable[1], colorTable[1], colorTable[1]};
      }
    }
    else if (imageParams.colorSpace.colorSpaceType == 5)
    {
      // The alpha bytes 255 and 0 set here are only placeholders, since the mask loop overwrites
      // index 3 for every pixel.
      if (imageParams.mask != null)
      {
        image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        color0 = new byte[]{colorTable[0], colorTable[1], colorTable[2], (byte)255};
        color1 = new byte[]{colorTable[3], colorTable[4], colorTable[5], (byte)0};
      } else {
        image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
        color0 = new byte[]{colorTable[0], colorTable[1], colorTable[2]};
        color1 = new byte[]{colorTable[3], colorTable[4], colorTable[5]};
      }
    }
    else if (imageParams.colorSpace.colorSpaceType == 6)
    {
      int[] rgbConvert;
      if (imageParams.mask != null)
      {
        image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        // Rewound again before the mask loop, so this reset only matters for the table setup.
        imageParams.mask.buffer.position(0);

        color0 = new byte[4];
        rgbConvert = convertCMYK2RGB((colorTable[0] & 0xFF) / 255f, (colorTable[1] & 0xFF) / 255f, (colorTable[2] & 0xFF) / 255f, (colorTable[3] & 0xFF) / 255f);
        color0[0] = (byte)rgbConvert[0];
        color0[1] = (byte)rgbConvert[1];
        color0[2] = (byte)rgbConvert[2];
        color0[3] = (byte)255;

        color1 = new byte[4];
        rgbConvert = convertCMYK2RGB((colorTable[4] & 0xFF) / 255f, (colorTable[5] & 0xFF) / 255f, (colorTable[6] & 0xFF) / 255f, (colorTable[7] & 0xFF) / 255f);
        color1[0] = (byte)rgbConvert[0];
        color1[1] = (byte)rgbConvert[1];
        color1[2] = (byte)rgbConvert[2];
        color1[3] = (byte)0;
      } else {
        color0 = new byte[3];
        rgbConvert = convertCMYK2RGB((colorTable[0] & 0xFF) / 255f, (colorTable[1] & 0xFF) / 255f, (colorTable[2] & 0xFF) / 255f, (colorTable[3] & 0xFF) / 255f);
        color0[0] = (byte)rgbConvert[0];
        color0[1] = (byte)rgbConvert[1];
        color0[2] = (byte)rgbConvert[2];

        color1 = new byte[3];
        rgbConvert = convertCMYK2RGB((colorTable[4] & 0xFF) / 255f, (colorTable[5] & 0xFF) / 255f, (colorTable[6] & 0xFF) / 255f, (colorTable[7] & 0xFF) / 255f);
        color1[0] = (byte)rgbConvert[0];
        color1[1] = (byte)rgbConvert[1];
        color1[2] = (byte)rgbConvert[2];
      }
    }

    // Mask path: writes pixels one by one into an ABGR raster, taking an alpha byte from
    // mask.buffer for each decoded bit.
    if (imageParams.mask != null)
    {
      imageParams.mask.buffer.position(0);
      int pixelValue;
      int width, height;
      int row = 0;

      WritableRaster raster = image.getRaster();
      width = imageParams.width;
      height = imageParams.height;
      // Stops early when the image data runs out; rows not reached stay zero, which is fully
      // transparent in ABGR.
      while (row < height && imgBuffer.position() < imgBuffer.limit())
      {
        col = 0;

        while (col < width && imgBuffer.position() < imgBuffer.limit())
        {
          pixelValue = imgBuffer.get() & 0xFF;
          int bitValArray[] = new int[8];

          // Splits the byte into eight pixel bits from left to right, so 0b10100000 gives colours
          // 1, 0, 1, 0, 0, 0, 0, 0.
          bitValArray[0] = (pixelValue & 0b10000000) >> 7;
          bitValArray[1] = (pixelValue & 0b01000000) >> 6;
          bitValArray[2] = (pixelValue & 0b00100000) >> 5;
          bitValArray[3] = (pixelValue & 0b00010000) >> 4;
          bitValArray[4] = (pixelValue & 0b00001000) >> 3;
          bitValArray[5] = (pixelValue & 0b00000100) >> 2;
          bitValArray[6] = (pixelValue & 0b00000010) >> 1;
          bitValArray[7] = (pixelValue & 0b00000001);

          for (i = 0; i < 8; i++)
          {
            byte alpha = imageParams.mask.buffer.get();
            color0[3] = alpha;
            color1[3] = alpha;
            // When a row ends in the middle of a byte the rest of that byte is dropped, and the
            // next row starts with a fresh byte.
            if (col >= width)
              break;
            else if (bitValArray[i] == 0)
            {
              raster.setDataElements(col, row, color0);
            }
            else
            {
              raster.setDataElements(col, row, color1);
            }

            col++;
          }
        }
        row++;
      }

    } else {
      // One byte per pixel holding 0 or 1; pixels left unfilled after a BufferUnderflowException
      // stay 0 and show colour 0.
      byte[] imageArray = new byte[(imageParams.width * imageParams.height)];
      imgBuffer.position(0);
      int position = 0;
      int pixelValue;
      int row = 0;

      try
      {
        row = 0;

        while (row < imageParams.height)
        {
          col = 0;
          // position bounds the array, so extra source bytes beyond width times height are never
          // unpacked.
          while (col < imageParams.width && position < (imageParams.width * imageParams.height))
          {
            pixelValue = imgBuffer.get() & 255;
            int placeVal = 128;
            int bitcount = 7;
            i = 0;
            while (i < 8)
            {
              if (col < imageParams.width)
              {
                // Bit i of the byte, counted from the most significant end, is shifted down to 0
                // or 1: with pixelValue 0x40, at placeVal 64 and bitcount 6 the result is 1.
                imageArray[position++] = (byte) ((pixelValue & placeVal) >> bitcount);
                bitcount--;
                i++;
                col++;
              }
              else
              {
                // A row that ends mid-byte sets col back to 0, which ends the inner loop; the next
                // row then reads a new byte.
                col = 0;
                break;
              }
              placeVal = (placeVal / 2);
            }
          }
          row++;
        }
      }
      catch (BufferUnderflowException e)
      {
        // finish conversion
      }

      // The raster's sample model reads each byte as one pixel index through the 0xFF mask, with
      // scanline stride equal to the width.
      DataBufferByte dataBuffer = new DataBufferByte(imageArray, imageArray.length);
      WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, imageParams.width, new int[] {0xFF}), dataBuffer, null);

      IndexColorModel colorModel;
      // A color-key sMask of [0, 0] is dropped from imageParams for good, not just for this call,
      // so later calls also use the opaque table.
      if (imageParams.sMask != null && imageParams.sMask.intValues != null && imageParams.sMask.intValues[0] == 0 && imageParams.sMask.intValues[1] == 0)
      {
        imageParams.sMask = null;
      }
      // Opaque two-entry table: color0 is index 0 and color1 is index 1, each with the byte length
      // chosen above.
      if (imageParams.imageMask || imageParams.mask != null || imageParams.sMask == null || imageParams.sMask.intValues == null)
      {
        byte[] fullColorTable = new byte[(color0.length) + (color1.length)];
        System.arraycopy(color0, 0, fullColorTable, 0, color0.length);
        System.arraycopy(color1, 0, fullColorTable, color0.length, color1.length);
        colorModel = new IndexColorModel(1, 2, fullColorTable, 0, false);
      } else {
        // Color-key variant: the table is built as eight bytes and read by IndexColorModel with
        // alpha turned on.
        colorModel = null;
        if (imageParams.sMask.intValues != null)
        {
          byte[] fullColorTable = new byte[(color0.length) + (color1.length) + 2];
          System.arraycopy(color0, 0, fullColorTable, 0, color0.length);
          System.arraycopy(color1, 0, fullColorTable, color0.length, color1.length);
          fullColorTable[6] = (byte)0xFF;
          fullColorTable[7] = 0;
          colorModel = new IndexColorModel(1, 2, fullColorTable, 0, true);
        }
      }
      image = new BufferedImage(colorModel, raster, false, null);
    }

    return image;
  }

  /**
   * Draws the mask rather than the image data, at the mask's own size. It points
   * imageStream.streamBuffer at a duplicate of mask.buffer and sets imageParams width and height
   * to the mask's. It then decodes the mask bits with a table where bit 0 is white and bit 1 is
   * the first palette colour, and puts the buffer and dimensions back.
   */
  protected BufferedImage create1BPCIndexImage_Specialcase()
  {
    ByteBuffer imgBuffer = imageStream.streamBuffer;

    int width = imageParams.width, height = imageParams.height;
    ByteBuffer colorBuffer;
    byte[] colorTable;
    byte[] color0 = null, color1 = null;

    // duplicate shares the mask bytes but has its own position, so decoding here does not move
    // mask.buffer.
    imageStream.streamBuffer = imageParams.mask.buffer.duplicate();
    // Until the restore at the end these fields hold the mask size; only BufferUnderflowException
    // is caught, so any other exception leaves the mask size in imageParams.
    imageParams.width = imageParams.mask.width;
    imageParams.height = imageParams.mask.height;

    BufferedImage image = null;

    ByteBuffer maskBuffer = imageStream.streamBuffer;
    maskBuffer.position(0);
    colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.getBuffer();
    colorTable = new byte[(colorBuffer.limit())];
    colorBuffer.position(0);
    colorBuffer.get(colorTable, 0, colorBuffer.limit());

    if (imageParams.colorSpace.colorSpaceType == 4) {
      color0 = new byte[] {colorTable[0], colorTable[0], colorTable[0]};
      color1 = new byte[] {colorTable[1], colorTable[1], colorTable[1]};
    } else if (imageParams.colorSpace.colorSpaceType == 5)
    {
      image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
      color0 = new byte[]{colorTable[0], colorTable[1], colorTable[2]};
      color1 = new byte[]{colorTable[3], colorTable[4], colorTable[5]};
    } else if (imageParams.colorSpace.colorSpaceType == 6)
    {
      color0 = new byte[3];
      int[] rgbConvert = convertCMYK2RGB((colorTable[0] & 0xFF) / 255f, (colorTable[1] & 0xFF) / 255f, (colorTable[2] & 0xFF) / 255f, (colorTable[3] & 0xFF) / 255f);
      color0[0] = (byte)rgbConvert[0];
      color0[1] = (byte)rgbConvert[1];
      color0[2] = (byte)rgbConvert[2];

      color1 = new byte[3];
      rgbConvert = convertCMYK2RGB((colorTable[4] & 0xFF) / 255f, (colorTable[5] & 0xFF) / 255f, (colorTable[6] & 0xFF) / 255f, (colorTable[7] & 0xFF) / 255f);
      color1[0] = (byte)rgbConvert[0];
      color1[1] = (byte)rgbConvert[1];
      color1[2] = (byte)rgbConvert[2];
    }

    byte[] imageArray = new byte[(imageParams.width * imageParams.height)];
    maskBuffer.position(0);
    int position = 0;
    int pixelValue;
    int row = 0;
    int col;

    try
    {
      row = 0;

      while (row < imageParams.height)
      {
        col = 0;
        while (col < imageParams.width && position < (imageParams.width * imageParams.height))
        {
          // Casting to byte and back sign-extends, but only the low eight bits are ever tested, so
          // the decoded bits are unchanged.
          pixelValue = (byte) (maskBuffer.get() & 255);
          int placeVal = 128;
          int bitcount = 7;
          int i = 0;
          while (i < 8)
          {
            if (col < imageParams.width)
            {
              imageArray[position++] = (byte) ((pixelValue & placeVal) >> bitcount);
              bitcount--;
              i++;
              col++;
            }
            else
            {
              col = 0;
              break;
            }
            placeVal = (placeVal / 2);
          }
        }
        row++;
      }
    } catch (java.nio.BufferUnderflowException e) {
      // EXPECTED
    }

    // Same one-byte-per-pixel packing and raster layout as the normal 1-bit path.
    DataBufferByte dataBuffer = new DataBufferByte(imageArray, imageArray.length);
    WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, imageParams.width, new int[] {0xFF}), dataBuffer, null);

    int k = 0;
    // color1 is overwritten with 0xFF in every channel, so index 0 of the table built below is
    // white.
    for (int i = 0; i < color1.length; i++)
    {
      color1[k++] = (byte)0xFF;
    }
    // color1, now white, is placed first and becomes index 0; color0 becomes index 1, so set mask
    // bits show the palette's first colour.
    byte[] fullColorTable = new byte[(color1.length) + (color0.length)];
    System.arraycopy(color1, 0, fullColorTable, 0, color1.length);
    System.arraycopy(color0, 0, fullColorTable, color1.length, color0.length);

    IndexColorModel colorModel = new IndexColorModel((int)1, (int)2, fullColorTable, 0, false);
    image = new BufferedImage(colorModel, raster, false, null);

    // Puts back the image's own sample buffer that was saved on entry.
    if (imgBuffer != null) {
      imageStream.streamBuffer = imgBuffer;
    }
    imageParams.width = width;
    imageParams.height = height;
    return image;
  }


  /**
   * Decodes 4-bit indices, two per byte with the high nibble first, into an ABGR image. Each
   * palette entry is three bytes and each pixel takes one alpha byte from mask.buffer. Source rows
   * may be padded, so a padded row width is searched for first. Decoding stops silently when data
   * runs out or an index runs past an array; pixels not reached stay transparent.
   */
  private BufferedImage get4BPCIndexedAlphaImage()
  {
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    imgBuffer.position(0);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
    int index, counter;
    int row, col;
    int width = imageParams.width;
    int lineOffset = 0;
    int multiplier = 2;
    int sourceLimit = imgBuffer.limit();
    // Searches only when the stream holds more nibbles than the declared pixel count. For width 5
    // and height 4 with 12 bytes, 5x4/2 is 10, not 12, so width becomes 5 + 5 % 2 = 6, and 6x4/2 =
    // 12 ends the search.
    if (imageParams.width * imageParams.height < sourceLimit * 2)
    {
      // search for a padded row width that matches the stream length
      while ((width * imageParams.height / 2 != sourceLimit) && (width * imageParams.height < sourceLimit * 2))
      {
        // The candidate is the declared width plus its remainder modulo a growing even number; the
        // loop ends on an exact match or once the candidate covers all the nibbles.
        width = imageParams.width + (imageParams.width % multiplier);
        multiplier += 2;
      }
    }
    if (width >= imageParams.width)
    {
      if ((width * imageParams.height / 2) == sourceLimit)
      {
        // The padding counts only if the padded width matches the stream length exactly; otherwise
        // lineOffset stays 0.
        lineOffset = width - imageParams.width;
      }
    }
    BufferedImage image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
    WritableRaster raster = image.getRaster();
    imageParams.mask.buffer.position(0);
    int leftValue, rightValue;
    int pixelValue;

    // Reused colour buffer; its first three bytes come from the palette and its fourth from the
    // mask.
    byte[] PT = new byte[] { 0,0,0,0};
    try
    {
      row = 0;

      while (row < imageParams.height)
      {
        col = 0;
        while (col < imageParams.width)
        {
          // Each byte serves up to two pixels: the high nibble first, then the low nibble, unless
          // the row ends after the first.
          pixelValue = imgBuffer.get() & 0xFF;
          rightValue = (pixelValue & 0x0F);
          leftValue = (pixelValue & 0xF0);
          leftValue = leftValue >> 4;
          index = leftValue;
          counter = 1;
          while (counter <= 2 && col < imageParams.width)
          {
            // Palette entry i starts at byte 3i; index 5 reads bytes 15 to 17.
            colorBuffer.position(index * 3);
            colorBuffer.get(PT, 0, 3);
            byte alpha = imageParams.mask.buffer.get();
            PT[3] = alpha;
            raster.setDataElements(col, row, PT);
            counter++;
            index = rightValue;
            col++;
          }
        }
        row++;
        // lineOffset is added to the position after each row.
        imgBuffer.position(lineOffset + imgBuffer.position());
      }
    }
    catch (java.nio.BufferUnderflowException e)
    {
      // EXPECTED
    }
    catch (java.lang.ArrayIndexOutOfBoundsException e)
    {
      // ignore exception
    }
    return image;
  }

  /**
   * Same 16-corner blend as convertCMYK2RGB, but in float and without clamping. It returns a new
   * array of R, G, B bytes ready for setDataElements; values above 127 are stored as negative
   * bytes and read back unsigned by the raster.
   */
  private byte[] cmykToRgbBytes(float c, float m, float y, float k)
  {
    float nc = 1.0f - c;
    float nm = 1.0f - m;
    float ny = 1.0f - y;
    float nk = 1.0f - k;
    float white = nc * nm * ny * nk;

    float rDec = white +
        0.1373f * (nc * nm * ny * k) +
        (nc * nm * y * nk) +
        0.1098f * (nc * nm * y * k) +
        0.9255f * (nc * m * ny * nk) +
        0.1412f * (nc * m * ny * k) +
        0.9294f * (nc * m * y * nk) +
        0.1333f * (nc * m * y * k) +
        0.1804f * (c * m * ny * nk) +
        0.2118f * (c * m * y * nk);

    float gDec = white +
        0.1216f * (nc * nm * ny * k) +
        0.949f * (nc * nm * y * nk) +
        0.102f * (nc * nm * y * k) +
        0.1098f * (nc * m * y * nk) +
        0.6784f * (c * nm * ny * nk) +
        0.0588f * (c * nm * ny * k) +
        0.651f * (c * nm * y * nk) +
        0.0745f * (c * nm * y * k) +
        0.1922f * (c * m * ny * nk) +
        0.2119f * (c * m * y * nk);

    float bDec = white +
        0.1255f * (nc * nm * ny * k) +
        0.549f * (nc * m * ny * nk) +
        0.1412f * (nc * m * y * nk) +
        0.9373f * (c * nm * ny * nk) +
        0.1412f * (c * nm * ny * k) +
        0.3137f * (c * nm * y * nk) +
        0.5725f * (c * m * ny * nk) +
        0.0078f * (c * m * ny * k) +
        0.2235f * (c * m * y * nk);

    // Truncates each channel to an int in 0..255 before narrowing to byte, the same as
    // convertCMYK2RGB except for the clamp.
    return new byte[]{(byte)(int)(rDec * 255.0f), (byte)(int)(gDec * 255.0f), (byte)(int)(bDec * 255.0f)};
  }

  /**
   * Converts the raster's backing bytes with the flag layout of convertCMYKtoRGB: per pixel, only
   * flagged components are read, in c, m, y, k order, and the others keep 0, 0, 0 and 1. The
   * raster must use a DataBufferByte, since the cast below fails otherwise.
   */
  private BufferedImage convertValidCmykRaster(WritableRaster raster)
  {
    float MAX_COLOR_VALUE = 255.0f;
    float c = 0;
    float m = 0;
    float y = 0;
    float k = 1.0f;
    float prevC, prevM, prevY, prevK;
    prevC = prevM = prevY = prevK = -1.0f;
    int i = 0, j = 0;

    BufferedImage image = null;
    boolean cyanFlag = false, magentaFlag = false, yellowFlag = false, blackFlag = false;

    // Same flag selection as in convertCMYKtoRGB: an entry matching one of the four produced names
    // sets that flag, and an entry matching none is ignored.
    for (int j1 = 0; j1 < imageParams.colorSpace.cmykList.size(); j1++)
    {
      if (imageParams.colorSpace.cmykList.get(j1).equals(Bitmap.h("")))
        cyanFlag = true;
      else if (imageParams.colorSpace.cmykList.get(j1).equals(PdfExtGraphicState.decodeXorString("")))
        magentaFlag = true;
      else if (imageParams.colorSpace.cmykList.get(j1).equals(Bitmap.h("")))
        yellowFlag = true;
      else if (imageParams.colorSpace.cmykList.get(j1).equals(PdfExtGraphicState.decodeXorString("")))
        blackFlag = true;
    }

    DataBufferByte dataBuffererByte = null;

    c = 0.0f;
    m = 0.0f;
    y = 0.0f;
    k = 1.0f;

    image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
    dataBuffererByte = (DataBufferByte) raster.getDataBuffer();

    // Works on the raster's backing array directly, so byteOffset walks the whole image in row
    // order regardless of the raster's sample model.
    byte[] byteData = dataBuffererByte.getData();

    byte[] bFinalCMYKValues = new byte[3];

    int byteOffset = 0;

    for (j = 0; j < imageParams.height; j++)
    {
      i = 0;

      for (; i < imageParams.width; )
      {
        if (cyanFlag)
        {
          c = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (magentaFlag)
        {
          m = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (yellowFlag)
        {
          y = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (blackFlag)
        {
          k = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (c != prevC || m != prevM || y != prevY || k != prevK)
        {
          bFinalCMYKValues = cmykToRgbBytes(c, m, y, k);
        }

        // Written as R, G, B data elements into a TYPE_3BYTE_BGR raster, which stores them in its
        // own byte order.
        image.getRaster().setDataElements(i, j, bFinalCMYKValues);
        i++;
      }
    }

    return image;
  }

  /**
   * Same as convertValidCmykRaster, but the result is ABGR, with one alpha byte per pixel read
   * from mask.buffer after rewinding it to 0.
   */
  private BufferedImage convertValidCmykRasterWithAlpha(WritableRaster raster)
  {
    float MAX_COLOR_VALUE = 255.0f;

    float c = 0;
    float m = 0;
    float y = 0;
    float k = 1.0f;
    float prevC, prevM, prevY, prevK;

    prevC = prevM = prevY = prevK = -1.0f;
    int i = 0, j = 0;
    BufferedImage image = null;
    boolean cyanFlag = false, magentaFlag = false, yellowFlag = false, blackFlag = false;

    for (int j1 = 0; j1 < imageParams.colorSpace.cmykList.size(); j1++)
    {
      if (imageParams.colorSpace.cmykList.get(j1).equals(Bitmap.h("")))
        cyanFlag = true;
      else if (imageParams.colorSpace.cmykList.get(j1).equals(PdfExtGraphicState.decodeXorString("")))
        magentaFlag = true;
      else if (imageParams.colorSpace.cmykList.get(j1).equals(Bitmap.h("")))
        yellowFlag = true;
      else if (imageParams.colorSpace.cmykList.get(j1).equals(PdfExtGraphicState.decodeXorString("")))
        blackFlag = true;
    }

    DataBufferByte dataBuffererByte = null;

    c = 0.0f;
    m = 0.0f;
    y = 0.0f;
    k = 1.0f;

    image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
    // The mask must supply at least width times height bytes from position 0, or the relative get
    // throws BufferUnderflowException.
    imageParams.mask.buffer.position(0);

    byte[] rgbaBytes = new byte[4];
    byte[] rgbByte;

    dataBuffererByte = (DataBufferByte) raster.getDataBuffer();

    byte[] byteData = dataBuffererByte.getData();

    int byteOffset = 0;

    for (j = 0; j < imageParams.height; j++)
    {
      i = 0;

      for (; i < imageParams.width; )
      {
        if (cyanFlag)
        {
          c = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (magentaFlag)
        {
          m = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (yellowFlag)
        {
          y = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (blackFlag)
        {
          k = (float) (byteData[byteOffset++] & 0xFF) / MAX_COLOR_VALUE;
        }

        if (c != prevC || m != prevM || y != prevY || k != prevK)
        {
          rgbByte = cmykToRgbBytes(c, m, y, k);
          System.arraycopy(rgbByte, 0, rgbaBytes, 0, 3);
        }
        // Alpha is written per pixel, separate from the RGB bytes kept between pixels.
        rgbaBytes[3] = imageParams.mask.buffer.get();
        image.getRaster().setDataElements(i, j, rgbaBytes);
        i++;
      }
    }

    return image;
  }

  /**
   * Reads each pixel's four bytes through the raster's own sample model as C, M, Y, K and writes
   * RGBA, taking alpha from mask.buffer in row order. The raster must give four byte samples per
   * pixel for getDataElements to fill src.
   */
  private BufferedImage convertCmykRasterWithAlpha(WritableRaster raster)
  {
    float c = -1.0f;
    float m = -1.0f;
    float y = -1.0f;
    float k = -1.0f;

    byte[] src = new byte[4];
    byte[] rgbaBytes = new byte[4];
    byte[] rgbBytes;

    BufferedImage image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
    imageParams.mask.buffer.position(0);

    for (int j = 0; j < imageParams.height; j++)
    {
      for (int i = 0; i < imageParams.width; i++)
      {
        // getDataElements honours the raster's layout, so unlike the backing-array converters this
        // works with any band offsets or stride.
        raster.getDataElements(i, j, src);
        float CV = (float) (src[0] & 0xFF) / 255.0f;
        float MV = (float) (src[1] & 0xFF) / 255.0f;
        float YV = (float) (src[2] & 0xFF) / 255.0f;
        float KV = (float) (src[3] & 0xFF) / 255.0f;
        if (CV != c || MV != m || YV != y || KV != k)
        {
          rgbBytes = cmykToRgbBytes(CV, MV, YV, KV);
          System.arraycopy(rgbBytes, 0, rgbaBytes, 0, 3);
        }
        // Mask bytes are consumed one per pixel, in row order, from position 0.
        rgbaBytes[3] = imageParams.mask.buffer.get();
        image.getRaster().setDataElements(i, j, rgbaBytes);
      }
    }
    return image;
  }

  private BufferedImage convertCmykRaster(WritableRaster raster)
  {
    BufferedImage dest = null;
    byte[] src = new byte[4];
    float CT1 = -1.0f;
    float CT2 = -1.0f;
    float CT3 = -1.0f;
    float CT4 = -1.0f;

    dest = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
    byte[] rgb = new byte[3];
    for (int i = 0; i < imageParams.height; i++)
    {
      for (int j = 0; j < imageParams.width; j++)
      {
        raster.getDataElements(j, i, src);
        float CV = (float) (src[0] & 0xFF) / 255.0f;
        float MV = (float) (src[1] & 0xFF) / 255.0f;
        float YV = (float) (src[2] & 0xFF) / 255.0f;
        float KV = (float) (src[3] & 0xFF) / 255.0f;
        if (CV != CT1 || MV != CT2 || YV != CT3 || KV != CT4)
        {
          CT1 = CV;
          CT2 = MV;
          CT3 = YV;
          CT4 = KV;
          rgb = cmykToRgbBytes(CV, MV, YV, KV);
        }
        dest.getRaster().setDataElements(j, i, rgb);
      }
    }

    return dest;
  }

  /**
   * Picks a CMYK raster converter: the flag-driven layout when the color space has validColors,
   * otherwise fixed four-byte pixels, and in each case an alpha variant when imageParams.mask is
   * set.
   */
  protected BufferedImage convertCMYK2RGB(WritableRaster raster)
  {
    // validColors decides whether the flags, or a fixed four bytes, define the per-pixel layout.
    if (imageParams.colorSpace.validColors)
    {
      if (imageParams.mask != null)
      {
        return convertValidCmykRasterWithAlpha(raster);
      }
      return convertValidCmykRaster(raster);
    }
    if (imageParams.mask != null)
    {
      return convertCmykRasterWithAlpha(raster);
    }
    // The plain four-byte case without a mask goes through the fast path over the backing arrays.
    return convertCMYKtoRGBthroughDataBuffer(raster);
  }

  /**
   * Fast path that reads the source backing array four bytes at a time as C, M, Y, K and writes B,
   * G, R triples straight into the destination array. If either buffer is not byte-based the image
   * is returned untouched, all black. The source array may hold at most width times height times 4
   * bytes, since the destination holds three bytes per pixel.
   */
  protected BufferedImage convertCMYKtoRGBthroughDataBuffer(WritableRaster raster)
  {
    BufferedImage image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
    DataBuffer destBuffer = image.getRaster().getDataBuffer();
    DataBuffer srcBuffer = raster.getDataBuffer();
    // Both rasters must be backed by byte arrays for the direct copying below.
    if (srcBuffer instanceof DataBufferByte && destBuffer instanceof DataBufferByte)
    {
      byte[] destData = ((DataBufferByte) destBuffer).getData();
      int destPos = 0;
      byte[] srcData = ((DataBufferByte) srcBuffer).getData();
      byte[] rgb = new byte[3];
      float prevC = -1.0f;
      float prevM = -1.0f;
      float prevY = -1.0f;
      float prevK = -1.0f;
      // Walks the source array in steps of four, one pixel per step, with no row padding.
      for (int i = 0; i < srcData.length; i += 4)
      {
        float c = (srcData[i] & 0xFF) / 255.0f;
        float m = (srcData[i + 1] & 0xFF) / 255.0f;
        float y = (srcData[i + 2] & 0xFF) / 255.0f;
        float k = (srcData[i + 3] & 0xFF) / 255.0f;
        // Colour cache: a pixel equal to the one before it reuses rgb with no blend computed.
        if (c != prevC || m != prevM || y != prevY || k != prevK)
        {
          prevC = c;
          prevM = m;
          prevY = y;
          prevK = k;
          rgb = cmykToRgbBytes(c, m, y, k);
        }
        // the destination raster stores pixels as BGR
        destData[destPos++] = rgb[2];
        // rgb holds R, G, B, so the bytes are written in reverse to match the BGR memory order.
        destData[destPos++] = rgb[1];
        destData[destPos++] = rgb[0];
      }
    }
    return image;
  }

  /**
   * Converts packed 4-bit CMYK, with two components per byte and so two bytes per pixel, into a
   * TYPE_INT_RGB image. Rows follow each other with no padding. Each nibble in 0..15 is scaled to
   * 0..1 by dividing by 15.
   */
  protected BufferedImage convert4BPCCMYKtoRGB(ByteBuffer byteBuffer, int width, int height)
  {
    float prevC = -1.0f;
    float prevM = -1.0f;
    float prevY = -1.0f;
    float prevK = -1.0f;
    int[] rgb = new int[3];
    int srcPos = 0;
    // TYPE_INT_RGB is backed by a DataBufferInt, so one int per pixel can be written into its
    // array.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    DataBuffer dataBuffer = image.getRaster().getDataBuffer();
    if (dataBuffer instanceof DataBufferInt)
    {
      int[] data = ((DataBufferInt) dataBuffer).getData();
      int destPos = 0;
      for (int j = 0; j < height; j++)
      {
        for (int i = 0; i < width; i++)
        {
          // each byte holds two 4-bit components
          float c = (byteBuffer.get(srcPos) & 0xF0) >> 4;
          // For bytes 0xF0 and 0x0F the nibbles give c=15, m=0, y=0 and k=15, which become c=1 and
          // k=1 after division by 15.
          float m = byteBuffer.get(srcPos) & 0xF;
          srcPos++;
          float y = (byteBuffer.get(srcPos) & 0xF0) >> 4;
          float k = byteBuffer.get(srcPos) & 0xF;
          srcPos++;
          if (c != prevC || m != prevM || y != prevY || k != prevK)
          {
            // Uses the clamped double-precision blend, which returns ints in 0..255 ready for
            // Color.
            rgb = convertCMYK2RGB(c / 15.0f, m / 15.0f, y / 15.0f, k / 15.0f);
            prevC = c;
            prevM = m;
            prevY = y;
            prevK = k;
          }
          // Color.getRGB packs the value as 0xAARRGGBB with alpha 255; the int RGB model ignores
          // the alpha byte.
          data[destPos++] = new Color(rgb[0], rgb[1], rgb[2]).getRGB();
        }
      }
    }
    return image;
  }

  /**
   * Expands 8-bit palette indices into CMYK through four-byte palette entries, then hands the
   * result to convertCMYKtoRGB. Indices are not clamped, so the palette must be long enough for
   * every index used, or the bulk get throws BufferUnderflowException.
   */
  protected BufferedImage getIndexedCMYKBufferedImage()
  {
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    imgBuffer.position(0);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
    colorBuffer.position(0);
    // Four CMYK bytes for each source byte; index 3 copies palette bytes 12 to 15.
    byte tempData[] = new byte[imgBuffer.limit() * 4];
    int pos = 0;

    for (int i = 0; i < imgBuffer.limit(); i++)
    {
      int cr = ((int)imgBuffer.get() & 0xff);
      colorBuffer.position((int)(cr * 4));
      colorBuffer.get(tempData, pos, 4);
      pos += 4;
    }
    ByteBuffer data = ByteBuffer.wrap(tempData, 0, tempData.length);
    // The expanded array is in the fixed four-byte layout unless validColors makes
    // convertCMYKtoRGB read it by flags.
    return convertCMYKtoRGB(data, imageParams.width, imageParams.height);
  }

  /**
   * Unpacks 4-bit palette indices, high nibble first, into one byte per index, skipping row
   * padding found by the same width search as get4BPCIndexedAlphaImage. It then looks up four-byte
   * CMYK entries with indices clamped to lastIndex and converts them through convertCMYKtoRGB. A
   * data underrun or array overrun ends the unpacking early, leaving the later indices at 0.
   */
  protected BufferedImage get4BPCIndexedCMYKBufferedImage()
  {
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    imgBuffer.position(0);
    int multiplier = 2;
    int width = imageParams.width;
    int pos = 0;
    int extra = 0;
    byte pixelValue;
    int pixelValue2;
    int leftValue, rightValue;
    // Same padded-width search as get4BPCIndexedAlphaImage: width 5 at height 4 with 12 bytes
    // gives width 6, so extra is 1.
    if (imageParams.width * imageParams.height < imgBuffer.limit() * 2)
    {
      while ((width * imageParams.height / 2 != imgBuffer.limit()) && (width * imageParams.height < imgBuffer.limit() * 2))
      {
        width = imageParams.width + (imageParams.width % multiplier);
        multiplier += 2;
      }
    }
    if (width >= imageParams.width)
    {
      if ((width * imageParams.height / 2) == imgBuffer.limit())
      {
        extra = width - imageParams.width;
      }
    }
    byte[] val = new byte[imageParams.width * imageParams.height];
    try
    {
      imgBuffer.position(0);
      int row = 0;
      int col;
      while (row < imageParams.height)
      {
        col = 0;
        while (col < imageParams.width)
        {
          pixelValue = imgBuffer.get();
          pixelValue2 = (int)pixelValue & 0xFF;

          leftValue = (pixelValue2 & 0xf0);
          leftValue = leftValue >> 4;
          rightValue = (pixelValue2 & 0x0F);
          val[pos++] = (byte)leftValue;
          val[pos++] = (byte)rightValue;
          col++;
        }
        row++;
        // extra is added to the position after each row.
        imgBuffer.position(extra + imgBuffer.position());
      }
    }
    catch (java.nio.BufferUnderflowException e)
    {
      // EXPECTED
    }
    catch (java.lang.ArrayIndexOutOfBoundsException e)
    {
      // ignore exception
    }

    ByteBuffer imgBuffer1 = ByteBuffer.wrap(val);
    imgBuffer1.position(0);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
    colorBuffer.position(0);

    // Highest valid palette index; bigger nibble values are clamped to it.
    int lastIndex = ((ColorSpaceBase)imageParams.colorSpace).lastIndex;
    byte tempData[] = new byte[imgBuffer1.limit() * 4];
    int pos1 = 0, position = 0;

    for (int i = 0; i < imgBuffer1.limit(); i++)
    {
      pixelValue = imgBuffer1.get();
      int colorValue = (int)pixelValue & 0xff;
      // With lastIndex 3, nibble 9 uses entry 3 at byte offset 12 rather than reading past the
      // palette.
      if (colorValue > lastIndex)
      {
        position = lastIndex * 4;
      } else {
        position = (int)(colorValue * 4);
      }
      colorBuffer.position(position);
      colorBuffer.get(tempData, pos1, 4);
      pos1 += 4;
    }

    ByteBuffer data = ByteBuffer.wrap(tempData, 0, tempData.length);
    // The result is laid out as width times height CMYK pixels, which is what convertCMYKtoRGB
    // reads.
    return convertCMYKtoRGB(data, imageParams.width, imageParams.height);
  }

  /**
   * Combines 8-bit palette indices with a soft mask built by the sMask shading function. Where the
   * mask selects the pixel, the palette colour goes into an ABGR image; elsewhere the pixel is
   * opaque white. Running out of image data ends quietly with the rest transparent; any other
   * exception is reported to the renderer.
   */
  protected BufferedImage get8BPCMaskIndexedRGBA()
  {
    BufferedImage image = null;
    try
    {
      BufferedImage imageShared;
      // The mask image is built each time this method runs and read at the same coordinates as the
      // image, so it must be at least as large.
      imageShared = imageParams.sMask.shadingFunction.constructImage();
      byte[] PT = new byte[] { 0,0,0,0};
      image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
      ByteBuffer imgBuffer = imageStream.streamBuffer;
      ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
      colorBuffer.position(0);
      int index = 0;
      // numComp bytes are copied per palette entry into the four-byte colour array; entry i starts
      // at byte i times numComp.
      int numComp = imageParams.colorSpace.numComponents;
      int row, col;
      // The mask is read one way for an indexed colour model and another way for all other models.
      if (imageShared.getColorModel() instanceof IndexColorModel)
      {
        byte alpha[] = new byte[1];
        row = 0;

        while (row < imageParams.height)
        {
          col = 0;

          while (col < imageParams.width)
          {
            index = (int)imgBuffer.get() & 0xFF;
            if (index < 0)
            {
              index = 0;
            }
            else if (index > ((ColorSpaceBase)imageParams.colorSpace).lastIndex)
            {
              index = ((ColorSpaceBase)imageParams.colorSpace).lastIndex;
            }
            // A one-byte array receives the mask pixel's raw palette index; index 0 keeps the
            // image colour and any other index gives white.
            imageShared.getRaster().getDataElements(col, row, alpha);
            if (alpha[0] == 0) {
              colorBuffer.position(index * numComp);
              colorBuffer.get(PT, 0, numComp);
              image.getRaster().setDataElements(col, row, PT);
            } else {
              // A new array is made here, so the white bytes become the starting contents of the
              // next colour-pixel copy.
              PT = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
              image.getRaster().setDataElements(col, row, PT);
            }
            col++;
          }
          row++;
        }
      }
      else
      {
        int data = 0;
        row = 0;

        while (row < imageParams.height)
        {
          col = 0;

          while (col < imageParams.width)
          {
            index = (int)imgBuffer.get() & 0xFF;
            if (index < 0)
            {
              index = 0;
            }
            else if (index > ((ColorSpaceBase)imageParams.colorSpace).lastIndex)
            {
              index = ((ColorSpaceBase)imageParams.colorSpace).lastIndex;
            }
            // getRGB returns packed ARGB, which is 0 only for a fully transparent black mask
            // pixel; that case gives white.
            data = imageShared.getRGB(col, row);
            if (data != 0x0)
            {
              colorBuffer.position(index * numComp);
              colorBuffer.get(PT, 0, numComp);
              image.getRaster().setDataElements(col, row, PT);
            }
            else
            {
              PT = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
              image.getRaster().setDataElements(col, row, PT);
            }
            col++;
          }
          row++;
        }
      }
    }
    catch (java.nio.BufferUnderflowException e)
    {
    }
    catch (Exception e)
    {
      // Errors other than running out of data are reported, and the partial image is still
      // returned.
      imageParams.baseDevice.sendRenderError(e);
    }
    return image;
  }

  /**
   * Builds a TYPE_BYTE_GRAY image from 8-bit indices into a palette with numComponents bytes per
   * entry, clamping indices to lastIndex. It stops as soon as the data runs out, leaving later
   * pixels black.
   */
  protected BufferedImage get8BPCIndexedGrayImage()
  {
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    imgBuffer.position(0);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
    colorBuffer.position(0);
    // Bytes per palette entry, which is also the length of the data-element array handed to the
    // gray raster.
    int counterIncrValue = imageParams.colorSpace.numComponents;
    BufferedImage image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_BYTE_GRAY);
    int row, col;
    row = 0;
    col = 0;
    byte pt[] = new byte[counterIncrValue];
    int pos = 0;
    while (row < imageParams.height)
    {
      // Checked both before each row and before each pixel, so a short stream ends decoding
      // without throwing.
      if (imgBuffer.position() >= imgBuffer.limit())
        break;

      col = 0;
      pos = 0;

      while (col < imageParams.width)
      {
        if (imgBuffer.position() >= imgBuffer.limit()) {
          break;
        }
        // Index 200 with lastIndex 15 is clamped to 15, the last palette entry.
        int colorValue = ((int)imgBuffer.get() & 0xff);
        if (colorValue < 0)
        {
          colorValue = 0;
        }
        else if (colorValue > ((ColorSpaceBase)imageParams.colorSpace).lastIndex)
        {
          colorValue = ((ColorSpaceBase)imageParams.colorSpace).lastIndex;
        }
        // Entry i starts at byte i times numComponents.
        colorBuffer.position(colorValue * counterIncrValue);
        colorBuffer.get(pt, 0, counterIncrValue);
        // pos is reset at the start of each row, so it matches col for every pixel.
        image.getRaster().setDataElements(pos++, row, pt);

        col++;
      }
      row++;
    }
    return image;
  }

  /**
   * Wraps the 8-bit indices and the palette into an IndexColorModel image without copying pixels
   * one by one. The index array is one byte per pixel; a short stream leaves the remaining pixels
   * at index 0. Any exception leaves the result null.
   */
  protected BufferedImage get8BPCIndexedRGBImage()
  {
    BufferedImage image = null;
    try
    {
      ByteBuffer imgBuffer = imageStream.streamBuffer;
      imgBuffer.position(0);
      ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
      colorBuffer.position(0);
      // Sized to exactly width times height; a longer stream is cut off here.
      byte[] imageArray = new byte[(imageParams.width) * imageParams.height];
      // Copies whichever is smaller, the pixel count or the stream length, so the bulk get never
      // underflows.
      if (imageArray.length < imgBuffer.limit()) {
        imgBuffer.get(imageArray, 0, imageArray.length);
      } else {
        imgBuffer.get(imageArray, 0, imgBuffer.limit());
      }
      DataBufferByte dataBuffer = new DataBufferByte(imageArray, imageArray.length);
      // One band with pixel stride 1 and scanline stride equal to the width, so byte n is pixel (n
      // mod width, n / width).
      WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1, imageParams.width, new int[] {0}), dataBuffer, null);
      byte[] fullColorTable = new byte[colorBuffer.limit()];
      colorBuffer.get(fullColorTable);
      // The entry count is the table length divided by numComponents: a 768-byte table with 3
      // components gives 256 entries, read as packed R, G, B triples because alpha is off.
      IndexColorModel colorModel = new IndexColorModel(8, fullColorTable.length / imageParams.colorSpace.numComponents, fullColorTable, 0, false);
      image = new BufferedImage(colorModel, raster, false, null);
    }
    catch (Exception e)
    {
    }
    // Null when building failed; the exception is swallowed here, not reported.
    return image;
  }

  /**
   * Builds an ABGR image from 8-bit palette indices clamped to lastIndex, taking alpha from
   * mask.buffer one byte per pixel from position 0. Once the mask runs out, each later pixel keeps
   * the alpha of the last mask byte read, because the four-byte colour array is reused. A short
   * image stream leaves the rest transparent.
   */
  protected BufferedImage get8BPCIndexedRGBAImage()
  {
    BufferedImage image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
    // Rewinding lines up the first mask byte with pixel (0, 0).
    imageParams.mask.buffer.position(0);
    byte PT[];
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    imgBuffer.position(0);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
    colorBuffer.position(0);
    PT = new byte[4];
    int row, col;
    int index = 0;
    int numComp = imageParams.colorSpace.numComponents;
    row = 0;
    col = 0;
    while (row < imageParams.height)
    {
      if (imgBuffer.position() >= imgBuffer.limit())
        break;
      col = 0;
      while (col < imageParams.width)
      {
        if (imgBuffer.position() >= imgBuffer.limit())
          break;
        // Masking with 0xFF gives an unsigned index in 0..255 before clamping.
        index = ((int)imgBuffer.get()) & 0xFF;
        if (index < 0)
        {
          index = 0;
        }
        else if (index > ((ColorSpaceBase)imageParams.colorSpace).lastIndex)
        {
          index = ((ColorSpaceBase)imageParams.colorSpace).lastIndex;
        }

        // Entry i starts at byte i times numComp, and the entry is copied into the first numComp
        // bytes of PT.
        colorBuffer.position(index * numComp);
        colorBuffer.get(PT, 0, numComp);
        // Alpha is read only while the mask has bytes left; with no bytes left, index 3 stays as
        // it was.
        if (imageParams.mask.buffer.position() < imageParams.mask.buffer.limit()) {
          PT[3] = imageParams.mask.buffer.get();
          image.getRaster().setDataElements(col, row, PT);
        }
        image.getRaster().setDataElements(col, row, PT);
        col++;
      }
      row++;
    }
    return image;
  }

  protected BufferedImage getIndexedBufferedImageGray()
  {
    BufferedImage image = null;
    if (imageParams.bitsPerComponent == 1)
    {

    }
    else if (imageParams.bitsPerComponent == 4)
    {

    }
    else if (imageParams.bitsPerComponent == 8)
    {

    }
    return image;
  }

  /**
   * Unpacks 4-bit indices, high nibble first, skipping row padding found by the padded-width
   * search. The indices are wrapped in a 4-bit IndexColorModel over a byte-per-index raster. A
   * data underrun or array overrun ends unpacking quietly, and the unfilled pixels show palette
   * entry 0.
   */
  protected BufferedImage get4BPCIndexedRGBImage()
  {
    ByteBuffer imgBuffer = imageStream.streamBuffer;
    byte pixelValue;
    int pixelValue2, leftValue, rightValue;

    int extra = 0;
    byte[] val;
    int width = imageParams.width;
    // The same padded-width search as the other 4-bit decoders; extra stays 0 unless the padded
    // width matches the stream length exactly.
    if (imageParams.width * imageParams.height < imgBuffer.limit() * 2)
    {
      int multiplier = 2;
      while ((width * imageParams.height / 2 != imgBuffer.limit()) && (width * imageParams.height < imgBuffer.limit() * 2))
      {
        width = imageParams.width + (imageParams.width % multiplier);
        multiplier += 2;
      }
    }
    if (width >= imageParams.width)
    {
      if ((width * imageParams.height / 2) == imgBuffer.limit())
      {
        extra = width - imageParams.width;
      }
    }
    int row, col;
    int position = 0;
    val = new byte[imageParams.width * imageParams.height];
    try
    {
      imgBuffer.position(0);
      row = 0;

      while (row < imageParams.height)
      {
        col = 0;
        while (col < imageParams.width)
        {
          // Each byte gives the high nibble, then the low nibble, as two consecutive index bytes
          // in val.
          pixelValue = imgBuffer.get();
          pixelValue2 = (int)pixelValue & 0xFF;

          leftValue = (pixelValue2 & 0xf0);
          leftValue = leftValue >> 4;
          rightValue = (pixelValue2 & 0x0F);
          val[position++] = (byte)leftValue;
          val[position++] = (byte)rightValue;
          col++;
        }
        row++;
        // extra is added to the position after each row.
        imgBuffer.position(extra + imgBuffer.position());
      }
    }
    catch (java.nio.BufferUnderflowException e)
    {
      ;
    }
    catch (java.lang.ArrayIndexOutOfBoundsException e)
    {
      //ignored
    }
    // One index per byte, with the same single-band layout as the 8-bit indexed image.
    DataBufferByte dataBuffer = new DataBufferByte(val, val.length);
    WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1, imageParams.width, new int[] {0}), dataBuffer, null);
    ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
    colorBuffer.position(0);
    // Sized for lastIndex + 1 entries; if the colour stream is shorter, the tail of the table
    // stays zero and those entries are black.
    byte[] fullColorTable = new byte[imageParams.colorSpace.numComponents * (((ColorSpaceBase)imageParams.colorSpace).lastIndex + 1)];
    // Copies as much of the palette as fits, so the bulk get never underflows.
    if (colorBuffer.limit() >= fullColorTable.length) {
      colorBuffer.get(fullColorTable, 0, fullColorTable.length);
    } else {
      colorBuffer.get(fullColorTable, 0, colorBuffer.limit());
    }

    // The entry count comes from the table length divided by numComponents, with no alpha channel.
    IndexColorModel colorModel = new IndexColorModel(4, fullColorTable.length / imageParams.colorSpace.numComponents, fullColorTable, 0, false);
    BufferedImage image = new BufferedImage(colorModel, raster, false, null);

    return image;
  }

  /**
   * Builds an ABGR image from 8-bit palette indices with color-key masking. A clamped index within
   * sMask.intValues[0] to intValues[1], both ends included, becomes transparent white; any other
   * index gets its palette colour at full opacity. With a range of 2 to 4, index 3 is transparent
   * and index 5 is opaque.
   */
  protected BufferedImage get8BPCColorKeyMaskIndexedImage()
  {
    BufferedImage image = null;

    try
    {
      // New ABGR pixels are all zero, so pixels not reached before an exception stay transparent.
      image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
      byte[] PT = new byte[4];
      ByteBuffer imgBuffer = imageStream.streamBuffer;
      imgBuffer.position(0);
      ByteBuffer colorBuffer = ((ColorSpaceBase)imageParams.colorSpace).stream.streamBuffer;
      colorBuffer.position(0);
      int index = 0;
      int row, col;

      int numComp = imageParams.colorSpace.numComponents;

      row = 0;

      while (row < imageParams.height)
      {
        col = 0;
        while (col < imageParams.width)
        {
          // Indices above lastIndex are clamped first, so the key range is tested against the
          // clamped value.
          index = ((int)imgBuffer.get()) & 0xFF;
          if (index < 0)
          {
            index = 0;
          }
          else if (index > ((ColorSpaceBase)imageParams.colorSpace).lastIndex)
          {
            index = ((ColorSpaceBase)imageParams.colorSpace).lastIndex;
          }

          // The key range is compared with palette indices, not with colour values.
          if (index >= imageParams.sMask.intValues[0] && index <= imageParams.sMask.intValues[1])
          {
            PT = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0x0 };
            image.getRaster().setDataElements(col, row, PT);
          }
          else
          {
            // The palette entry fills the first numComp bytes, and alpha is set to 255 right
            // after.
            colorBuffer.position(index * numComp);
            colorBuffer.get(PT, 0, numComp);
            PT[3] = (byte)0xFF;
            image.getRaster().setDataElements(col, row, PT);
          }
          col++;
        }
        row++;
      }
    }
    catch (Exception e)
    {
      // Exceptions, including running out of image data, are reported to the renderer, and the
      // partly filled image is returned.
      imageParams.baseDevice.sendRenderError(e);
    }
    return image;
  }

}
