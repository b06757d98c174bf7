/*
 * Both static methods return the string they are given, unchanged.
 */
package com.brinemex.pdfone.filters;

public class PdfCCITTCode
{
	public static String h(String s)
	{
		return s;
	}

	public static String decodeXorString(String s)
	{
		return s;
	}
}
