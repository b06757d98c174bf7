/*
 * Wraps one image on a page as a page element of type 2, holding the converter that owns the image
 * parameters and an optional mask color. The size, bit depth, color space, mask and inline
 * accessors all read straight from the converter's image parameters, so they need imageObject set;
 * the no-arg constructor leaves it null. getImage writes the mask color into those shared
 * parameters before the converter builds the picture.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class PdfPageImageElement extends PdfPageElement {
	PdfImageConverter imageObject;
	/**
	 * Null when the element was built without a mask color; getImage then passes null on as the
	 * fill color.
	 */
	Color maskColor;

	public boolean isMaskedImage() {
		return imageObject.imageParams.imageMask;
	}
	
	PdfPageImageElement(int pageNum, PdfImageConverter imageObject,
			Rectangle2D boundingRect) {
		this();
		this.imageObject = imageObject;
		this.boundingRect = boundingRect;
		this.pageNum = pageNum;
	}
	
	PdfPageImageElement(int pageNum, PdfImageConverter imageObject,
			Rectangle2D boundingRect, Color maskColor) {
		this();
		this.imageObject = imageObject;
		this.boundingRect = boundingRect;
		this.maskColor = maskColor;
		this.pageNum = pageNum;
	}

	PdfPageImageElement() {
		elementType = 2;
	}

	public int getColorSpaceType() {
		return imageObject.imageParams.colorSpace.colorSpaceType;
	}

	public int getAlternateColorSpaceType() {
		// Casts the color space to ColorSpaceBase, so a color space of any other type throws
		// ClassCastException here.
		return ((ColorSpaceBase)imageObject.imageParams.colorSpace).functionType;
	}
	
	public int getBitsPerComponent() {
		return imageObject.imageParams.bitsPerComponent;
	}

	public int getImageHeight() {
		return imageObject.imageParams.height;
	}

	public int getImageWidth() {
		return imageObject.imageParams.width;
	}
	
	public Color getMaskColor() {
		if(maskColor == null)
			return null;
		else
			return new Color(maskColor.getRed(), maskColor.getGreen(), maskColor
				.getBlue(), maskColor.getAlpha());
	}
	
	public String toString() {
		StringBuffer data = new StringBuffer();
		data.append(PdfPagePresentation.decodeString(""));
		data.append(super.toString());
		data.append(PdfCCITT4DecodeFilter.decodeString("") + getImageWidth());
		data.append(PdfPagePresentation.decodeString("") + getImageHeight());
		data.append(PdfCCITT4DecodeFilter.decodeString("") + getBitsPerComponent());
		data.append(PdfPagePresentation.decodeString("") + isMaskedImage());
		data.append(PdfCCITT4DecodeFilter.decodeString("") + isInlineImage());
		data.append(PdfPagePresentation.decodeString(""));
		return data.toString();
	}

	public BufferedImage getImage() {
		imageObject.imageParams.fillColor = maskColor;
		return imageObject.constructImage();
	}

	public boolean isInlineImage() {
		return imageObject.imageParams.inline;
	}
}
