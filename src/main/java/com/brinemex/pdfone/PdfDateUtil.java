/*
 * Formats the current time or a given Date into PDF-style date strings, and parses strings back
 * with a fresh SimpleDateFormat each call, so no formatter is shared between threads.
 */
package com.brinemex.pdfone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PdfDateUtil
{
	static String currentDateString()
	{
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat( PdfByteOutputStream.decrypt("") );
		String formatted = formatter.format(now);
		// Drops the first character; Math.min keeps substring in range even for an empty result.
		return formatted.substring(Math.min(1, formatted.length()));
	}
	
	static String currentDateLiteral()
	{
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("");
		StringBuffer formatted = new StringBuffer("" + formatter.format(now));
		// Puts an apostrophe before the last two characters and appends another, e.g. "+0530"
		// becomes "+05'30'". Math.max keeps the insert index at zero or above for short results.
		formatted.insert(Math.max(0, formatted.length()-2), '\'');
		formatted.append('\'');
		return formatted.toString();
	}
	
	static String formatDateLiteral(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("");
		StringBuffer formatted = new StringBuffer("" + formatter.format(date));
		formatted.insert(Math.max(0, formatted.length()-2), '\'');
		formatted.append('\'');
		return formatted.toString();
	}
		

	/**
	 * Throws ParseException when the start of the string does not match the pattern.
	 */
	static Date parseDate(String dateString) throws ParseException
	{
		SimpleDateFormat formatter = new SimpleDateFormat("");
		return formatter.parse(dateString);
	}
}
