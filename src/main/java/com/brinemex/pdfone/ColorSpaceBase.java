/*
 * Holds the state and helpers that colour space classes use to turn a PDF colour space description
 * into a numeric type code and a component count. The constructor sets these for plain device
 * names. processCIEbasedColorspace dispatches on the first name of an array form, and
 * processICCBasedColorSpace and setBaseColorspaceName fill them in from an ICC stream's
 * dictionary. validateColor collects colorant names into rgbList or cmykList, and
 * translateValidColorsData later reads those lists to expand packed samples into full RGB or CMYK
 * tuples. getFunction and getFunctions read function objects and record functionType, which
 * getAltImageBytes then uses to pick the conversion for image bytes.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfPen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class ColorSpaceBase 
{
	/**
	 * colorSpaceType and colorState are integer codes set by the methods below. functionType stays
	 * -1 until getFunction reads a function dictionary, and getAltImageBytes returns its input
	 * unchanged for any value other than 0 or 2.
	 */
	int colorSpaceType, numComponents, colorState, functionType = -1;
	/**
	 * Lists of colorant name strings added by validateColor. Only one of them fills at a time,
	 * because validateColor rejects a name from another family once colorState has chosen one.
	 */
	protected ArrayList rgbList, cmykList;
	/**
	 * validateColor sets this to true after it accepts a name and to false after it rejects one.
	 */
	protected boolean validColors = false;
	Function function;
	/**
	 * processCIEbasedColorspace sets this to a DeviceNColorSpace built from the whole DeviceN or
	 * Separation array.
	 */
	ColorSpaceBase alternateSpace;
	/**
	 * getAlternateColorSpaceName sets this as a side effect when a two-element array resolves to a
	 * stream.
	 */
	PdfStream stream;
	protected PdfPageRenderer baseDevice;
	int lastIndex;
	String colorSpaceName = null;
	/**
	 * This class only stores the flag, through setIndexedTranslated, and reports it through
	 * isIndexedDataTranslated.
	 */
	boolean indexedTranslated = false;
	/**
	 * Expands packed samples into full tuples. Each colorant whose flag is set takes one input
	 * byte into its slot, and the other slots keep their starting value. With only the green flag
	 * set, input {10, 20} gives {0,10,0, 0,20,0}. Returns null for null data or when neither list
	 * exists. An exception while writing is swallowed and leaves the result as it was.
	 */
	protected byte[] translateValidColorsData(byte[] data) 
	{
		if(data == null)
		{
			return null;
		}
		byte[] byteArr = null;
		ByteArrayOutputStream stream;
		boolean red = false, green = false, blue = false, cyan = false, magenta = false, yellow = false, black = false;
		// rgbList is tested first, here and again in the write step below, so it takes precedence
		// over cmykList.
		if(rgbList == null && cmykList == null)
			return byteArr;
		else if(rgbList != null)
		{
			for(int i = 0; i < rgbList.size(); i++)
			{
				// In the RGB loop the three tests are independent, so one name can set several
				// flags; in the CMYK loop below, the else-if chain sets at most one flag per name.
				if(rgbList.get(i).toString().equalsIgnoreCase(PdfPagePresentation.decodeString("")))
					red = true;	
				if(rgbList.get(i).toString().equalsIgnoreCase(PdfPen.decodeString("")))
					green = true;	
				if(rgbList.get(i).toString().equalsIgnoreCase(PdfPagePresentation.decodeString("")))
					blue = true;
			}
		}
		else if(cmykList != null)
		{
			for(int i = 0; i < cmykList.size(); i++)
			{
				if(cmykList.get(i).toString().equalsIgnoreCase(PdfPen.decodeString("")))
					cyan = true;
				else if(cmykList.get(i).toString().equalsIgnoreCase(PdfPagePresentation.decodeString("")))
					magenta = true;	
				else if(cmykList.get(i).toString().equalsIgnoreCase(PdfPen.decodeString("")))
					yellow = true;	
				else if(cmykList.get(i).toString().equalsIgnoreCase(PdfPagePresentation.decodeString("")))
					black = true;
			}
		}
		try
		{
			stream = new ByteArrayOutputStream();
			if(rgbList != null)
			{
				byte[] data1 = new byte[] 
		       			   {	 
							0, 0, 0
				         };
				// The index moves only inside the flag tests, one byte per set flag, so each pass
				// consumes as many bytes as there are set flags and writes one three-byte tuple.
				for(int i = 0; i < data.length; )
				{
					if(red)
						data1[0] = (byte)data[i++];
					if(green)
						data1[1] = (byte)data[i++];
					if(blue)
						data1[2] = (byte)data[i++];
					stream.write(data1, 0, 3);
				}
				byteArr = stream.toByteArray();
				stream.close();
			}
			else if(cmykList != null)
			{
				
				// The fourth slot starts at 1, not 0, so when the black flag is not set every
				// output tuple ends in 1.
				byte[] data1 = new byte[]
				           {
							0, 0, 0, 1
				           };
				for(int i = 0; i < data.length; )
				{
					if(cyan)
						data1[0] = (byte)data[i++];
					if(magenta)
						data1[1] = (byte)data[i++];
					if(yellow)
						data1[2] = (byte)data[i++];
					if(black)
						data1[3] = (byte)data[i++];
					stream.write(data1, 0, 4);
				}
				byteArr = stream.toByteArray();
				stream.close();
				return byteArr;
			}	
		}
		catch(Exception ex)
		{
		}
		return byteArr;
	}
	/**
	 * Reads an array of functions from the dictionary, resolving an indirect reference through
	 * baseDevice, and builds one Function per element with getFunction. Returns null when the key
	 * is absent, and also when the entry is neither a reference nor an array. Each getFunction
	 * call overwrites functionType, so afterwards it holds the type of the last element.
	 */
	protected Function[] getFunctions(PdfDict dict)  throws PdfException, IOException
	{
		Function[] Funcs = null;
		PdfObject obj;
		if(dict.entries.containsKey(new PdfName(PdfPen.decodeString(""))))
		{
			PdfArray functionArr = null;
			obj = (PdfObject)dict.entries.get(new PdfName(PdfPagePresentation.decodeString("")));
			if(obj instanceof PdfIndirectReference)
				functionArr = (PdfArray)baseDevice.getObject(obj);
			else if(obj instanceof PdfArray)
				functionArr = (PdfArray)obj;
			if(functionArr != null)
			{
				// The result has the same length as the list, and elements that getFunction cannot
				// build stay null.
				Funcs = new Function[functionArr.getList().size()];
				for(int i = 0; i < functionArr.getList().size(); i++)
					Funcs[i] = getFunction((PdfObject)(functionArr.getList().get(i)));
			}
		}
		else
			return null;
		return Funcs;
	}
	/**
	 * Passes the bytes through the stored function only when functionType is 0 or 2 and
	 * colorSpaceType is 23 or 25. Every other combination returns the input array unchanged.
	 * Before calling, function must hold an object of the class that matches functionType, or the
	 * cast fails.
	 */
	protected byte[] getAltImageBytes(byte[] bytes)
	{
		if(functionType == 0)
		{
			if(colorSpaceType == 23)
			{
				SampledFunction samplefunc = (SampledFunction)function;
				return samplefunc.getAltImageBytes(bytes);
			}
			else if(colorSpaceType == 25)
			{
				SampledFunction samplefunc = (SampledFunction)function;
				return samplefunc.getAltImageBytes(bytes);
			}
		}
		else if(functionType == 2)
		{
			if(colorSpaceType == 23)
			{
				DeviceNAlternateSpace ciebasedfunc = (DeviceNAlternateSpace)function;
				return ciebasedfunc.getAltImageBytes(bytes);
			}
			else if(colorSpaceType == 25)
			{
				DeviceNAlternateSpace ciebasedfunc = (DeviceNAlternateSpace)function;
				return ciebasedfunc.getAltImageBytes(bytes);
			}
		}
		return bytes;
	}
	/**
	 * Resolves a reference, then chooses the class by the function type. A stream of type 0 gives
	 * a SampledFunction, and a dictionary of type 2 gives a DeviceNAlternateSpace. Type 3 gives a
	 * PdfDecodeParams built with nested functions read through getFunctions, and those nested
	 * reads overwrite functionType again. Any other shape or type returns null, but functionType
	 * is still updated.
	 */
	protected Function getFunction(PdfObject functionObj)  throws PdfException, IOException
	{
		PdfDict tempDict;
		PdfStream tempStream;
		Function func = null;
		if(functionObj instanceof PdfIndirectReference)
			functionObj = baseDevice.getObject(functionObj);
		if(functionObj instanceof PdfStream)
		{
			tempStream = (PdfStream)functionObj;
			functionType = getFunctionType(tempStream.streamDict);
			if(functionType == 0)
			{
				func = new SampledFunction(tempStream);
			}
		}
		else if(functionObj instanceof PdfDict)
		{
			tempDict = (PdfDict)functionObj;
			functionType = getFunctionType(tempDict);
			if(functionType == 2)
			{
				func = new DeviceNAlternateSpace(tempDict);
			}
			else if(functionType == 3)
			{
				return new PdfDecodeParams(tempDict, getFunctions(tempDict));
			}
		}
		return func;
	}
	/**
	 * obj must be a PdfArray, or the cast throws. ICCBased goes to processICCBasedColorSpace.
	 * DeviceN and Separation set type 61 or 62 and build an alternate space from the array. The
	 * last two tests map to gray or RGB base types, but only when proceed is true. A first element
	 * that is not a name leaves all state unchanged.
	 */
	protected void processCIEbasedColorspace(PdfObject obj, boolean proceed)  throws IOException, PdfException
	{
		PdfArray TempArr = (PdfArray)obj;
		if(TempArr.getList().get(0) instanceof PdfName)
		{
			if(((PdfName)((PdfArray)obj).getList().get(0)).getString().equalsIgnoreCase("ICCBased"))
			{
				processICCBasedColorSpace((PdfArray)obj, proceed);
			}
			else if(((PdfName)((PdfArray)obj).getList().get(0)).getString().equalsIgnoreCase("DeviceN"))
			{
				colorSpaceType = 61;
				alternateSpace = new DeviceNColorSpace(obj, baseDevice);
			}
			else if(((PdfName)((PdfArray)obj).getList().get(0)).getString().equalsIgnoreCase("Separation"))
			{
				colorSpaceType = 62;
				alternateSpace = new DeviceNColorSpace(obj, baseDevice);
			}
			else if(((PdfName)((PdfArray)obj).getList().get(0)).getString().equalsIgnoreCase(""))
			{
				if(proceed)
					setBaseColorspaceName("DeviceGray", proceed);
			}
			else if(((PdfName)((PdfArray)obj).getList().get(0)).getString().equalsIgnoreCase("") && proceed)
			{
				setBaseColorspaceName("DeviceRGB", proceed);
			}
		}
	}
	protected void setIndexedTranslated(boolean flag)
	{
		indexedTranslated = flag;
	}
	/**
	 * Used when the type code is known in advance; numComponents stays 0 and baseDevice stays
	 * null.
	 */
	ColorSpaceBase(int type)
	{
		colorSpaceType = type;
	}
	ColorSpaceBase()
	{
	}
	/**
	 * Maps a device name to a component count and a type code: gray gives 1 component and type 1,
	 * RGB gives 3 and type 2, CMYK gives 4 and type 3. Unmatched names and non-name objects leave
	 * both at 0, but baseDevice is still stored.
	 */
	ColorSpaceBase(Object obj, PdfPageRenderer baseDevice)  throws IOException, PdfException
	{
		this.baseDevice = baseDevice;
		if(obj != null)
			if(obj instanceof PdfName)
			{
				obj = ((PdfName)obj).getString();
				if(((String)obj).equals("DeviceGray"))
				{
					numComponents = 1;
					colorSpaceType = 1;
				}
				else if(((String)obj).equals(""))
				{
					numComponents = 1;
					colorSpaceType = 1;
				}
				else if(((String)obj).equals("DeviceRGB"))
				{
					numComponents = 3;
					colorSpaceType = 2;
				}
				else if(((String)obj).equals(PdfPen.decodeString("")))
				{
					numComponents = 3;
					colorSpaceType = 2;
				}
				else if(((String)obj).equals("DeviceCMYK"))
				{
					numComponents = 4;
					colorSpaceType = 3;
				}
				else if(((String)obj).equals(PdfPagePresentation.decodeString("")))
				{
					numComponents = 4;
					colorSpaceType = 3;
				}
			}
	}
	/**
	 * The first test gives 1 component and state 12, the three-name test gives 3 components and
	 * state 11, and the four-name test gives 4 components and state 10. A name is accepted unless
	 * colorState already holds another of these families. A mixed family or an unknown name sets
	 * validColors to false and leaves the lists unchanged. Names in state 12 also go into rgbList.
	 */
	protected void validateColor(PdfName nameObj)
	{
		if(nameObj.getString().equalsIgnoreCase(PdfPen.decodeString("")))
		{
			if((colorState != 11) && (colorState != 10))
			{
				numComponents = 1;
				colorState = 12;
				validColors = true;
				if(rgbList == null)
					rgbList = new ArrayList();
				rgbList.add(nameObj.getString());
			}
			else
			{
				validColors = false;
				return;
			}
		}
		else if((nameObj.getString().equalsIgnoreCase(PdfPagePresentation.decodeString(""))) || (nameObj.getString().equalsIgnoreCase(PdfPen.decodeString(""))) || (nameObj.getString().equalsIgnoreCase(PdfPagePresentation.decodeString(""))))
		{
			if((colorState != 12) && (colorState != 10))
			{
				numComponents = 3;
				colorState = 11;
				validColors = true;
				if(rgbList == null)
					rgbList = new ArrayList();
				rgbList.add(nameObj.getString());
			}
			else
			{
				validColors = false;
				return;
			}
		}
		else if((nameObj.getString().equalsIgnoreCase(PdfPen.decodeString("")))
				|| (nameObj.getString().equalsIgnoreCase(PdfPagePresentation.decodeString("")))
				|| (nameObj.getString().equalsIgnoreCase(PdfPen.decodeString(""))) || (nameObj.getString().equalsIgnoreCase(PdfPagePresentation.decodeString(""))))
		{
			if((colorState != 12) && (colorState != 11))
			{
				numComponents = 4;
				colorState = 10;
				validColors = true;
				if(cmykList == null)
					cmykList = new ArrayList();
				cmykList.add(nameObj.getString());
			}
			else
			{
				validColors = false;
				return;
			}	
		}
		else
		{
			validColors = false;
			return;
		}	
	}
	/**
	 * A name is returned as is, and a one-element array returns its element. In a two-element
	 * array, a reference in the second slot is resolved and the name under the key is read from
	 * the resolved dictionary or stream dictionary. If that target lacks the key, the result is
	 * null rather than the first name. The first name is used only when the second element is not
	 * a reference. Other inputs and array sizes give null.
	 */
	protected PdfName getAlternateColorSpaceName(PdfObject obj)  throws IOException, PdfException
	{
		PdfName nameObj = null;
		if(obj instanceof PdfName)
		{
			nameObj = (PdfName)obj;
			return nameObj;
		}
		else if(obj instanceof PdfArray)
		{
			PdfArray arr = (PdfArray)obj;
			if(arr.getList().size() == 1)
			{
				nameObj = (PdfName)(arr.getList().get(0));
			}
			else if(arr.getList().size() == 2)
			{
				if(arr.getList().get(1) instanceof PdfIndirectReference)
				{
					obj = baseDevice.getObject((PdfObject)(arr.getList().get(1)));
					if(obj instanceof PdfDict)
					{
						if(((PdfDict)obj).entries.containsKey(new PdfName(PdfPen.decodeString(""))))
						{
							return (PdfName)((PdfDict)obj).entries.get(new PdfName(PdfPagePresentation.decodeString("")));
						}
					}
					else if(obj instanceof PdfStream)
					{
						// The stream is stored even if the key check below fails.
						stream = (PdfStream)obj;
						if(((PdfStream)obj).streamDict.entries.containsKey(new PdfName(PdfPen.decodeString(""))))
						{
							return (PdfName)((PdfName)((PdfStream)obj).streamDict.entries.get(new PdfName(PdfPagePresentation.decodeString(""))));
						}
					}
				}
				else if(arr.getList().get(0) instanceof PdfName)
					nameObj = (PdfName)(arr.getList().get(0));
				
			}
			return nameObj;
		}
		else
		{
			return nameObj;
		}
	}
	/**
	 * Returns -1 when the type key is absent. The value is cast to PdfInteger, so an entry of any
	 * other kind throws ClassCastException.
	 */
	protected int getFunctionType(PdfDict tempDict)
	{
		int typeVal = -1;
		if(tempDict.entries.containsKey(new PdfName(PdfPen.decodeString(""))))
		{
			PdfInteger tempObj = (PdfInteger)tempDict.entries.get(new PdfName(PdfPagePresentation.decodeString("")));
			typeVal = tempObj.getInt();
		}
		return typeVal;
	}
	/**
	 * Maps RGB, CMYK and gray names to type codes 5, 6 and 4, with 3, 4 and 1 components. A null
	 * name, a false proceed or an unmatched name changes nothing.
	 */
	protected void setBaseColorspaceName(String tempStr, boolean proceed)
	{
		if(tempStr != null)
		{
			if(proceed)
			{
				if(tempStr.equals("DeviceRGB") || tempStr.equals(PdfPen.decodeString("")))
				{
					numComponents = 3;
					colorSpaceType = 5;
				}
				else if(tempStr.equals("DeviceCMYK") || tempStr.equals(PdfPagePresentation.decodeString("")))
				{
					numComponents = 4;
					colorSpaceType = 6;
				}
				else if(tempStr.equals("DeviceGray") || tempStr.equals(""))
				{
					numComponents = 1;
					colorSpaceType = 4;
				}
			}
		}
	}
	/**
	 * Reads the ICC stream referenced by the array's second element. If the dictionary has the
	 * first tested key, its name sets state 21, 22 or 20 for DeviceRGB, DeviceCMYK or DeviceGray.
	 * Otherwise an integer entry of 1, 3 or 4 gives gray, RGB or CMYK with states 7, 8 or 9. For
	 * example, a count of 3 gives numComponents 3 and, with proceed set, colorSpaceType 5. A
	 * second element that is not a reference is ignored.
	 */
	protected void processICCBasedColorSpace(PdfArray TempArr, boolean proceed)  throws PdfException, IOException
	{
		PdfObject obj;
		String tempStr = null;
		if(TempArr.getList().get(1) instanceof PdfIndirectReference)
		{
			obj = baseDevice.getObject((PdfObject)(TempArr.getList().get(1)));
			if(obj instanceof PdfStream)
			{
				HashMap<PdfName, PdfObject> TempDict = (HashMap<PdfName, PdfObject>)((PdfStream)obj).streamDict.entries;
				if(TempDict.containsKey(new PdfName(PdfPen.decodeString(""))))
				{
					tempStr = ((PdfName)TempDict.get(new PdfName(PdfPagePresentation.decodeString("")))).getString();
					if(tempStr.equals("DeviceRGB"))
					{
						numComponents = 3;
						colorState = 21;
					}
					else if(tempStr.equals("DeviceCMYK"))
					{
						numComponents = 4;
						colorState = 22;
					}
					else if(tempStr.equals("DeviceGray"))
					{
						numComponents = 1;
						colorState = 20;
					}
				}
				else if((!TempDict.containsKey(new PdfName(PdfPen.decodeString(""))) && (TempDict.containsKey(new PdfName("")))))
				{
					PdfInteger tempInt = (PdfInteger)TempDict.get(new PdfName(""));
					int compVal = tempInt.getInt();
					if(compVal == 1)
					{
						numComponents = 1;
						tempStr = "DeviceGray";
						colorState = 7;
					}
					else if(compVal == 3)
					{
						numComponents = 3;
						tempStr = "DeviceRGB";
						colorState = 8;
					}
					else if(compVal == 4)
					{
						numComponents = 4;
						tempStr = "DeviceCMYK";
						colorState = 9;
					}
				}
			}
			// This also runs when the target was not a stream; tempStr is then null and nothing
			// changes.
			if(proceed)
				setBaseColorspaceName(tempStr, proceed);
		}
	}
	protected boolean isIndexedDataTranslated()
	{
		return indexedTranslated;
	}
}
