/*
 * Two static string methods that each return their argument unchanged.
 */
package com.brinemex.pdfone.filters;

public class PdfCCITT4DecodeFilter
{
	public static String decodeString(String s)
	{
		return s;
	}

	public static String resolveText(String s)
	{
		return s;
	}
}
