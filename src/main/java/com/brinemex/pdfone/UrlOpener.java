/*
 * Opens a URL by one of three strategies, picked by the prefix of a system property whose key,
 * like every literal here, comes from decodeString at run time. The first calls a static method
 * found by reflection. The second runs one command built by commandWithArgument. The third probes
 * candidate programs through a helper command and launches the first whose probe exits with status
 * 0. Any Exception, including finding no candidate, is shown in a message dialog instead of being
 * thrown.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

class UrlOpener
{
	private static final String EMPTY = "";

	public static void openURL(String url)
	{
		String osName = System.getProperty(PdfSearchElement.decodeString(EMPTY));

		try
		{
			if (osName.startsWith(PdfCCITT4DecodeFilter.decodeString(EMPTY)))
			{
				Class<?> fileMgr = Class.forName(PdfSearchElement.decodeString(EMPTY));
				// The parameter class is looked up on first use and kept in cachedClass for later
				// calls.
				Method openURL = fileMgr.getDeclaredMethod(PdfCCITT4DecodeFilter.decodeString(EMPTY), cachedClass == null ?
						(cachedClass = classForName(PdfSearchElement.decodeString(EMPTY))) :
						cachedClass);

				openURL.invoke(null, url);
			}
			else if (osName.startsWith(PdfCCITT4DecodeFilter.decodeString(EMPTY)))
			{
				Runtime.getRuntime().exec(commandWithArgument(PdfSearchElement.decodeString(EMPTY), url));
			}
			else
			{
				String[] browsers = { PdfCCITT4DecodeFilter.decodeString(EMPTY), PdfSearchElement.decodeString(EMPTY), PdfCCITT4DecodeFilter.decodeString(EMPTY), PdfSearchElement.decodeString(EMPTY),
						PdfCCITT4DecodeFilter.decodeString(EMPTY), PdfSearchElement.decodeString(EMPTY) };

				String browser = null;
				for (int i = 0; i < browsers.length && browser == null; i++)
					if (Runtime.getRuntime().exec(new String[]
					{ PdfCCITT4DecodeFilter.decodeString(EMPTY), browsers[i] }).waitFor() == 0)
						browser = browsers[i];

				if (browser == null)
					throw new Exception(PdfSearchElement.decodeString(EMPTY));
				else
					Runtime.getRuntime().exec(new String[]
					{ browser, url });
			}

		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, PdfCCITT4DecodeFilter.decodeString(
					EMPTY) +  e.getLocalizedMessage());
		}
	}

	private static String[] commandWithArgument(String command, String argument)
	{
		StringTokenizer st = new StringTokenizer(command);
		List<String> parts = new ArrayList<String>();
		while (st.hasMoreTokens())
			parts.add(st.nextToken());
		// Splits the command on whitespace and attaches the argument: "a b" with "x" gives [a,
		// bx], while "a b " gives [a, b, x]. An empty or blank command yields just [x].
		if (parts.isEmpty() || " \t\n\r\f".indexOf(command.charAt(command.length() - 1)) >= 0)
			parts.add(argument);
		else
			parts.set(parts.size() - 1, parts.get(parts.size() - 1) + argument);
		return parts.toArray(new String[parts.size()]);
	}

	static Class<?> cachedClass;

	static Class classForName(String className)
	{

		try
		{
			return Class.forName(className);

		}
		catch (ClassNotFoundException cnfe)
		{

			// A missing class becomes an unchecked NoClassDefFoundError carrying the original
			// cause; being an Error, it passes the catch in openURL.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);


		}

	}
}
