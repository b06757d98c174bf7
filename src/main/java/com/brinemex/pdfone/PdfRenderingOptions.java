package com.brinemex.pdfone;

import java.awt.RenderingHints;
import java.util.HashMap;

public class PdfRenderingOptions {
   private PdfRenderFontHandler renderFontHandler;
   private boolean imageSmoothing = false;
   private int imageSmoothingAlgorithm = 1;
   private HashMap renderingHints;

   /**
    * Gets the custom font handler used for fonts in PDFs.
    * This handler was specified using {@link #setRenderFontHandler(PdfRenderFontHandler) setRenderFontHandler} method.
    * 
    * @return The custom render font handler
    */
   
   public PdfRenderFontHandler getRenderFontHandler() {
      return renderFontHandler;
   }

   /**
    * Specifies a custom font handler used for fonts in PDFs.
    * 
    * @param renderFontHandler the custom render font handler to set
    */
   
   public void setRenderFontHandler(PdfRenderFontHandler renderFontHandler) {
      this.renderFontHandler = renderFontHandler;
   }

   /**
    * Specifies a rendering hint to PDFOne renderer.
    * 
    * @param hintKey   Key associated to a certain type of hint
    * @param hintValue The contents/value of that hint
    */
   public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue){
	   renderingHints.put(hintKey, hintValue);
   }
   
   /**
    * Gets the set of rendering hints which is used to apply customized rendering to PDFs.
    * <p>
    * By default the set holds pre-defined hints whose keys and values are taken from java.awt.RenderingHints.
    * See {@link java.awt.RenderingHints} for pre-defined Java keys.
    * 
    * @return The HashMap of the rendering hints for customized rendering
    */
   
   public HashMap getRenderingHints() {
      return renderingHints;
   }

   
   public Object getRenderingHint(RenderingHints.Key hintKey){
	   if (renderingHints == null) {
		   return null;
	   } else {
		   return renderingHints.get(hintKey);
	   }
   }
   
   /**
    * Specifies a set of rendering hints which is used to apply customized rendering to PDFs.
    * 
    * @param renderingHints  HashMap to specify the rendering hints for customized rendering
    */
   
   public void setRenderingHints(HashMap renderingHints) {
      this.renderingHints = renderingHints;
   }

   public Object removeRenderingHint(RenderingHints.Key hintKey){
	   if (renderingHints == null) {
		   return null;
	   } else {
		   return renderingHints.remove(hintKey);
	   }
   }
   
   /**
    * Sets whether images are smoothed. See {@link #setImageSmoothingAlgorithm setImageSmoothingAlgorithm} method for the algorithm.
    * 
    * @param smoothImage   Set to <code>true</code> to get smoothened images
    */
   
   public void setImageSmoothing(boolean smoothImage) {
      imageSmoothing = smoothImage;
   }

   /**
    * Sets the algorithm to be used by PDFOne while scaling images for image smoothing.
    * 
    * @param imageSmoothingAlgorithm The algorithm to be used while scaling images
    */
   
   public void setImageSmoothingAlgorithm(int imageSmoothingAlgorithm) {
      this.imageSmoothingAlgorithm = imageSmoothingAlgorithm;
   }

   /**
    * @return <code>true</code> if images are smoothed.
    */
   public boolean isImageSmoothing() {
      return imageSmoothing;
   }

   /**
    * @return The algorithm used while scaling images.
    */
   public int getImageSmoothingAlgorithm() {
      return imageSmoothingAlgorithm;
   }

   /**
    * Initialises the renderingHints Hashmap with the valid keys and their appropriate values.
    * The values are obtained from java.awt.RenderingHints
    */
   public PdfRenderingOptions() {
      renderingHints = new HashMap();
	   
      renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

      renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

      renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

      renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

      renderingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

      renderingHints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);

      renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
   }
   
   /**
    * Returns a decoded string from the passed in string.
    */
   public static String decodeString(String encodedString) {
      int v1 = (2 ^ 5) << 4 ^ (2 << 2 ^ 1);
      int v2 = 5 << 4 ^ 3;

      char [] eca = encodedString.toCharArray();
      int len = eca.length;

      char [] dca = new char[len];

      int j = len - 1;

      while (j >= 0) {
         dca[j] = (char)(eca[j--] ^ v1);
         
         if (j >= 0) {
            dca[j] = (char)(eca[j--] ^ v2);
         }
      }
      
      return new String(dca);
   }
}
