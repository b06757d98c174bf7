/*
 * Finishes the offscreen rendering of a tiling pattern cell. render stops the renderer's offscreen
 * mode, disposes its offscreen graphics and turns pure white pixels of the offscreen image
 * transparent. It stores the result back as an ARGB image, restores the saved transform and
 * switches drawing back to the graphics popped from the renderer's stack. makeColorTransparent
 * does the pixel work through an RGBImageFilter.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

class PatternEndOperation extends Renderer {
    private TilingPattern pattern;
    
   public PatternEndOperation(TilingPattern pattern){                
       this.pattern = pattern;        
   }
   public PatternEndOperation() {   
   }

   public void render(Graphics2D g, PageRenderer renderer) {        
        renderer.isRendering = false;       
        // The offscreen graphics are disposed before the image is read, so nothing more is drawn
        // into it.
        renderer.graphics.dispose();                                  
        renderer.image.flush();      
        Image src = makeColorTransparent(renderer.image, new Color(255, 255, 255));
        // The Toolkit image from the filter is not a BufferedImage, so it is drawn into an ARGB
        // BufferedImage, which keeps the new alpha and gives renderer.image the type it expects.
        BufferedImage img = new BufferedImage(renderer.image.getWidth(null), renderer.image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics tmpImage = img.createGraphics();        
        tmpImage.drawImage(src, 0, 0, null);
        tmpImage.dispose();     
        renderer.image = img;
        renderer.restoreTransform();
        Object o = renderer.popGraphics();
        // If the stack is empty, renderer.graphics is left as it is.
        if(o != null){
            Graphics2D tempGraphics = (Graphics2D)o;
            renderer.graphics = tempGraphics;
        }                                    
    }
   
    /**
     * Alpha is ignored in the comparison because both sides are ORed with 0xFF000000. A matching
     * pixel keeps its RGB with alpha 0. Example: 0xFFFFFFFF becomes 0x00FFFFFF, while 0xFFFEFFFF
     * is left unchanged.
     */
    Image makeColorTransparent(final BufferedImage im, final Color color) {        
        ImageFilter filter = new RGBImageFilter() {
            public int markerRGB = color.getRGB() | 0xFF000000;
            public final int filterRGB(int x, int y, int rgb) {
                if ((rgb | 0xFF000000) == markerRGB) {
                    return 0x00FFFFFF & rgb;
                } else {
                    return rgb;
                }
            }
        };        
        ImageProducer ip = new FilteredImageSource(im.getSource(), filter);
        Toolkit tookit;
        tookit = Toolkit.getDefaultToolkit();
        return tookit.createImage(ip);
    }
 }
