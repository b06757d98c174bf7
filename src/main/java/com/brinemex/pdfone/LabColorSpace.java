/*
 * Handles CIE Lab colour spaces. The constructor reads the white point, black point and a/b range
 * from the colour space dictionary. labToRGB converts one L*a*b* triple to clamped RGB through the
 * platform CIEXYZ colour space and reuses the last result for a repeated input.
 */
package com.brinemex.pdfone;

import java.awt.color.ColorSpace;
import java.io.IOException;

class LabColorSpace extends ColorSpaceBase
{
	/**
	 * rgbCache and lastInput keep the previous conversion, so a repeated input skips the work.
	 */
	float[] whitePoint, blackPoint, range, rgbCache, lastInput;
	LabColorSpace(Object colorSpace, PdfPageRenderer baseDevice) throws IOException, PdfException
	{
		super(colorSpace, baseDevice);
		readLabDictionary((PdfObject)colorSpace);
	}
	/**
	 * Takes the array form, using its second element as the dictionary, or the dictionary itself.
	 * Missing entries default to a zero black point and a range of -100 to 100 for both a and b.
	 * whitePoint has no default.
	 */
	private void readLabDictionary(PdfObject colorSpace)
	{
		colorSpaceType = 26;
		PdfDict labDict = null;
		if(colorSpace instanceof PdfArray)
		{
			PdfArray labArr = (PdfArray)colorSpace;
			labDict = (PdfDict)labArr.getList().get(1);
		}
		else if(colorSpace instanceof PdfDict)
		{
			labDict = (PdfDict)colorSpace;
		}
		if(labDict.entries.containsKey(new PdfName(PdfTextState.decodeString(""))))
		{
			PdfArray whitePointArr = (PdfArray)labDict.entries.get(new PdfName(PdfObject.decodeString("")));
			whitePoint = new float[whitePointArr.getList().size()];
			for(int i = 0; i < whitePointArr.getList().size(); i++)
				whitePoint[i] = ((PdfNumber)(whitePointArr.getList().get(i))).getFloat();
		}
		if(labDict.entries.containsKey(new PdfName(PdfTextState.decodeString(""))))
		{
			PdfArray blackPointArr = (PdfArray)labDict.entries.get(new PdfName(PdfObject.decodeString("")));
			blackPoint = new float[blackPointArr.getList().size()];
			for(int i = 0; i < blackPointArr.getList().size(); i++)
				blackPoint[i] = ((PdfNumber)(blackPointArr.getList().get(i))).getFloat();
		}
		else
			blackPoint = new float[] 
			{
					0,0,0
			};
		if(labDict.entries.containsKey(new PdfName(PdfTextState.decodeString(""))))
		{
			PdfArray rangeArr = (PdfArray)labDict.entries.get(new PdfName(PdfObject.decodeString("")));
			range = new float[rangeArr.getList().size()];
			for(int i = 0; i < rangeArr.getList().size(); i++)
				range[i] = ((PdfNumber)(rangeArr.getList().get(i))).getFloat();	
		}
		else
			range = new float[] 
			{	
					-100,100,-100,100
			};
	}
	/**
	 * Clamps L to 0..100 and a and b to range, writing the clamped values back into the caller's
	 * array. Then fy = (L+16)/116, fx = fy + a/500 and fz = fy - b/200, and each value is cubed
	 * and scaled by the white point. For example, L=50, a=0, b=0 gives fy = 66/116 ≈ 0.569, which
	 * cubes to about 0.184 before scaling.
	 */
	protected float[] labToRGB(float[] value)
	{
		// the previous result is reused when the same input comes again
		if(lastInput == null)
		{
			lastInput = new float[3];
			lastInput = value;
		}
		else if(lastInput[0] == value[0] && lastInput[1] == value[1] && lastInput[2] == value[2])
			return rgbCache;
		else
			lastInput = value;
		if(value[0] < 0)
			value[0] = 0;
		else if(value[0] > 100)
			value[0] = 100;
		if(value[1] < range[0])
			value[1] = range[0];
		else if(value[1] > range[1])
			value[1] = range[1];
		if(value[2] < range[2])
			value[2] = range[2];
		else if(value[2] > range[3])
			value[2] = range[3];
		float Y = (value[0] + 16)/116;
		float[] temp = new float[] 
		             {
			(float)(Y + (value[1]/500)), 
			(float)(Y), 
			(float)(Y - (value[2]/200))
             };
		for (int i = 0; i < 3; ++i) 
		{
			if (temp[i] >= 0)
			{
				temp[i] = (float)(whitePoint[i] * (temp[i] * temp[i] * temp[i]));
			}
			else
			{
				float someNum = 0;
				temp[i] = (float)(whitePoint[i] * someNum * (temp[i] - someNum));
			}
		}
		// The XYZ triple is converted to RGB by the platform CIEXYZ space, and the loop below
		// clamps each result to 0..1.
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ); 
		rgbCache = new float[3];
		rgbCache = cs.toRGB(temp);
		for(int i = 0; i < 3; ++i)
		{
			if(rgbCache[i] < 0)
			{
				rgbCache[i] = 0;
			}
			else if(rgbCache[i] > 1)
			{
				rgbCache[i] = 1;
			}
		}
		return rgbCache;
	}
}
