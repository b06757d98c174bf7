/*
 * Reads CMap text line by line from a class-path resource, a ByteBuffer or an InputStream, and
 * fills caller-supplied HashMaps that map source codes to destination codes. The buffer and
 * resource entry points both end in readCMapStream. It looks for header lines that give a count,
 * cleans each following line with normalizeHexString, and passes it to parseMappingLine for
 * start/end ranges or to parseSingleMapping for single pairs. When the boolean flag is set,
 * entries whose source token has at most two hex digits go into bfMap instead of map. A
 * three-token line of one kind names another resource, which loadCMapResource reads into the same
 * maps.
 */
package com.brinemex.pdfone;


import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/*  Reads CMap data from resources, buffers or streams and fills
    the given HashMaps with the source code to destination mappings.
*/

class CMapReader
{
	/**
	 * Turns each char into its hex code, upper-cased. A one-digit code gets the CX.h string
	 * prepended, and a three-digit code gets the PdfPageElement.decode string prepended once.
	 * Codes of two or four digits pass unchanged, and so do codes longer than four. Example: char
	 * 0x41 gives "41".
	 */
	protected String convertCIDStringToHex(String str)
	{
		StringBuffer stringBuf = new StringBuffer();
		String tempStr = "";
		
		for (int i = 0; i < str.length(); i++)
		{
			tempStr = Integer.toHexString((int)str.charAt(i));
			if(tempStr.length() != 2 && tempStr.length() != 4)
			{
				if(tempStr.length() < 2)
				{
					tempStr = CX.h("")+tempStr;
				}
				else
				{
					if(tempStr.length() < 4)
					{
						int size = tempStr.length(); 
						String tmpStr = ""; 
						for(int ind = 0; ind < 4-size; ++ind)
							tmpStr += PdfPageElement.decode("");
							
						tempStr = tmpStr + tempStr; 
					}	
				}
			}
			tempStr = tempStr.toUpperCase();
			stringBuf.append(tempStr);
		}
		return stringBuf.toString();
	
	}
	
	/**
	 * Reads two tokens, a source and a destination. A token that starts with the marker string
	 * loses its first and last characters and is parsed as hex; any other token is parsed as
	 * decimal. A source of at most two hex digits sets b2ByteSrcString, which sends the entry to
	 * bfMap only when bgenerateCIDs is also true.
	 */
	private void parseSingleMapping(String mapping, HashMap map, HashMap bfMap, boolean bgenerateCIDs) throws PdfException
	{
		try {
			int srcCode, dstCode;
			StringTokenizer strTokenizer = new StringTokenizer(mapping);
			String token;
			String byteToken;
			boolean b2ByteSrcString = false;

			token = strTokenizer.nextToken();
			if( token.startsWith(CX.h("")) )
			{
				byteToken = token.substring(1, token.length()-1);
				//check if 1 byte or 2
				
				if( byteToken.trim().length() <= 2 )
					b2ByteSrcString = true;
					
				srcCode = Integer.parseInt(byteToken, 16);
			}	
			else
				srcCode = Integer.parseInt(token);//decimal!!!!!
			
			token = strTokenizer.nextToken();
			
			if( token.startsWith(PdfPageElement.decode("")) )
			{
				byteToken = token.substring(1, token.length()-1);
				
				// A destination longer than four hex digits is stored as an int[] of four-digit
				// words, e.g. "00410042" gives {0x41, 0x42}.
				if(byteToken.length() > 4)
				{
					ArrayList vals = splitHexWords(byteToken);
					int[] intVals = new int[vals.size()];
					for(int ind = 0; ind < vals.size(); ++ind)
					{
						String str = (String) vals.get(ind); 
						intVals[ind] = Integer.parseInt(str, 16);
					}
					
					if(bgenerateCIDs && b2ByteSrcString == true)
						bfMap.put( new Integer(srcCode), intVals );
					else
						map.put( new Integer(srcCode), intVals );
					
					return;
				}
				
				dstCode = Integer.parseInt(byteToken, 16);
			}	
			else
				dstCode = Integer.parseInt(token);//decimal!!!!!
			//need to update the HashMap with the mapping
			if(bgenerateCIDs && b2ByteSrcString == true)
				bfMap.put( new Integer(srcCode), new Integer(dstCode) );
			else
				map.put( new Integer(srcCode), new Integer(dstCode) );
		}
		catch(Exception ex)
		{
			// Any failure, such as a missing token or a bad number, is replaced by this
			// PdfException, and the original exception is not attached.
			throw new PdfException( PdfMessages.getString(CX.h("")));
		}
	}
	
	
	/**
	 * Cuts the string into four-character words from the left, then pads a shorter remainder by
	 * appending the decode string once per missing character. Example: a 9-character input gives
	 * words at 0–4 and 4–8. The loop stops because 12 > 9, and the remaining character is padded
	 * and added as a third word. Input shorter than four characters throws at the first substring.
	 */
	private ArrayList splitHexWords(String str)
	{
		ArrayList vals = new ArrayList();
		int first = 0;
		int last = 4;
		String word = "";
		do
		{
			word = str.substring(first, last);
			first += 4;
			vals.add(word);
			last += 4;
		}
		while(first < str.length() && last <= str.length());
		if(first < str.length())
		{
			word = str.substring(first);
			if(word.length() < 4)
			{
				int cnt = 4 - word.length();
				for(int indx = 0; indx < cnt; ++indx)
					word = word + PdfPageElement.decode("");
			}
			vals.add(word);
		}
		return vals;

	}
	/**
	 * Inserts the CX.h string before every '<' except one at index 0. It then applies two
	 * replaceAll passes and inserts the decode string after every '>' except a final one. The
	 * result is what the two parse methods later split with StringTokenizer. maxLeadingZeroes is
	 * not read.
	 */
	private String normalizeHexString(String mapLiteral, int maxLeadingZeroes)
	{
		StringBuffer buf = new StringBuffer();
		int first, second; 

		first = 0;
		String token;
		
		second = mapLiteral.indexOf('<');
			
		while( second != -1 )
		{
			if( second != 0 )
			{
				buf.append( mapLiteral.substring(first, second) );
				buf.append( CX.h("") );
				
				first = second;
			}	
			second = mapLiteral.indexOf('<', second+1);
		}		
		
		//now append the rest of the mapping
		buf.append(mapLiteral.substring(first));

		
		token = buf.toString();
		// StringBuffer.delete clamps an end past the length, so this empties the buffer for reuse
		// in the second pass.
		buf.delete (0, buf.capacity() );
		
		// replaceAll treats its first argument as a regular expression, not a literal.
		token = token.replaceAll(PdfPageElement.decode(""), CX.h(""));
		
		token = token.replaceAll(PdfPageElement.decode(""), CX.h(""));

		
		first = 0;
		second = token.indexOf('>');
		
		while( second != -1 )
		{
		    // A '>' at the very end is copied without the inserted string, and the scan stops.
		    if(second == token.length() - 1)
		    {
				buf.append( token.substring(first) );
				first = second+1;
				break;
	        	}
		    
		    buf.append( token.substring(first, second+1) );
			buf.append( PdfPageElement.decode("") );
		 	
	        	first = second + 1;		    
			second = token.indexOf('>', second+1);		    
		}
		if(first < token.length())
		{
			buf.append( token.substring(first) );
		}
		return buf.toString();
	}
	
	/**
	 * Uses the backing array directly when it is accessible and writable; otherwise it copies
	 * bytes 0 to capacity with absolute gets. Either way the buffer's position and limit are
	 * ignored, and array() also ignores arrayOffset.
	 */
	synchronized void readCMapFromBuffer(ByteBuffer embeddedCMap, HashMap map, HashMap bfMap, boolean bgenerateCIDs) throws PdfException
	{
		byte[] byteArray = null;
		if (embeddedCMap.hasArray() && (!embeddedCMap.isReadOnly()))
			byteArray = embeddedCMap.array();
		else
		{
			byte[] temp = new byte[embeddedCMap.capacity()];
			for (int i = 0; i < embeddedCMap.capacity(); i++)
				temp[i] = embeddedCMap.get(i);

			byteArray = temp;
		}
		InputStream is = new ByteArrayInputStream(byteArray);
		readCMapStream(is, map, bfMap, bgenerateCIDs);
	}
	
	
	/**
	 * Same byte extraction as the other overload, but passes a null bfMap and false, so every
	 * entry goes into map.
	 */
	synchronized void readCMapFromBuffer(ByteBuffer cmStream, HashMap map) throws PdfException
	{
		byte[] byteArray = null;
		if (cmStream.hasArray() && (!cmStream.isReadOnly())) {
			byteArray = cmStream.array();
		} else {
			byte[] temp = new byte[cmStream.capacity()];
			int i = 0;
			while (i < cmStream.capacity()) {
				temp[i] = cmStream.get(i);
				i++;
			}
			byteArray = temp;
		}
		InputStream is = new ByteArrayInputStream(byteArray);
		readCMapStream(is, map, null, false);
	}
	
	/**
	 * Reads a start code and an end code, each as bracketed hex or decimal. The flag is set if
	 * either token has at most two hex digits. The third token and what follows it are the
	 * destination.
	 */
	private void parseMappingLine(String line, HashMap cmapMap, HashMap bfMap, boolean bparseBF) throws PdfException
	{
		try
		{
			int startSrc = 0;
			int endSrc = 0;
			int dstStart = 0;
			String dstToken = null;
			StringTokenizer strTokenizer = new StringTokenizer(line); 
			String token = null;
			boolean b2ByteSrcString = false;
			
			token = strTokenizer.nextToken();

			String byteToken = "";
			if( token.startsWith(PdfPageElement.decode("")) )
			{
				byteToken = token.substring(1, token.length()-1);
				//check if 1 byte or 2
				if( byteToken.trim().length() <= 2 )
					b2ByteSrcString = true;
					
				startSrc = Integer.parseInt(byteToken, 16);
			}
			else
			{
				startSrc = Integer.parseInt(token);//decimal!!!!!
				
			}
			
			token = strTokenizer.nextToken();
			if( token.startsWith(CX.h("")) )
			{
				byteToken = token.substring(1, token.length()-1);
				//check if 1 byte or 2
				
				if( byteToken.trim().length() <= 2 )
					b2ByteSrcString = true;
				endSrc = Integer.parseInt(byteToken, 16);
			}
			else
			{
				endSrc = Integer.parseInt(token);//decimal!!!!!

			}
			
			token = strTokenizer.nextToken();
			ArrayList multiDstVector = null;

			if(token.startsWith("")) 
			{//multiple destinations
				dstToken = strTokenizer.nextToken();
				multiDstVector = new ArrayList();
				while(dstToken.startsWith("") == false)
				{
					if( dstToken.startsWith(PdfPageElement.decode("")) )
					{
						String str = dstToken.substring(1, dstToken.length()-1); 
						if(str.length() > 4)
						{
							ArrayList vals = splitHexWords(str);
							int[] intVals = new int[vals.size()];
							for(int ind = 0; ind < vals.size(); ++ind)
							{
								String val = (String) vals.get(ind);
								intVals[ind] = Integer.parseInt(val, 16);
							}
							multiDstVector.add(intVals);
						}
						else
						{
							int dst = Integer.parseInt(str, 16);
							multiDstVector.add( new Integer(dst) );
						}
					}
					else
					{
						int dst = Integer.parseInt(dstToken);//decimal!!!!!
						multiDstVector.add( new Integer(dst) );
					}
					dstToken = strTokenizer.nextToken();
				}
			}
			else
				dstToken = token;
			
			if( multiDstVector == null)
			{
				if( dstToken.startsWith( CX.h("") ) )
				{
					token = dstToken.substring(1, dstToken.length()-1);
					dstStart = Integer.parseInt( token, 16);
				}
				else
					dstStart = Integer.parseInt( dstToken );//decimal
	
				// Equal start and end codes give exactly one entry.
				if(startSrc == endSrc)
				{
					if(bparseBF && b2ByteSrcString == true)
						bfMap.put( new Integer(startSrc), new Integer(dstStart) );
					else
						cmapMap.put( new Integer(startSrc), new Integer(dstStart) );
					return;
				}
				
				//consecutive source codes map to consecutive destinations
				int rangeDstStart = dstStart;
				
	   			if(bparseBF && b2ByteSrcString == true)
				{
					for(int srcRangeIdx = startSrc; srcRangeIdx <= endSrc; srcRangeIdx++, rangeDstStart++)
						bfMap.put( new Integer(srcRangeIdx), new Integer( rangeDstStart ) );
				}
				else
				{
					for(int srcRangeIdx = startSrc; srcRangeIdx <= endSrc; srcRangeIdx++, rangeDstStart++)
						cmapMap.put( new Integer(srcRangeIdx), new Integer( rangeDstStart ) );
				}
			}
			else
			{
				// Destinations from the list go to consecutive source codes beginning at startSrc.
				// The list length, not endSrc, sets how many entries are made.
				int size = multiDstVector.size();
				int srcVal = startSrc, index = 0;
				if(bparseBF && b2ByteSrcString == true)
				{
					for(; index < size; ++index, ++srcVal)
					{
						bfMap.put(new Integer(srcVal), multiDstVector.get(index));
					}
				}
				else
				{
					for(; index < size; ++index, ++srcVal)
					{
						cmapMap.put(new Integer(srcVal), multiDstVector.get(index));
					}
				}
			}
		}
	    	
		catch(Exception ex)
		{
			throw new PdfException( PdfMessages.getString(PdfPageElement.decode("")));
		}
	}

	/**
	 * Static and shared by all instances; loadCMapResource sets it to CMapReader.class the first
	 * time it runs.
	 */
	static Class cachedClass;

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError with the original exception as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(classNotFoundException);
		}
	}

	/**
	 * Builds the path from the decode prefix and resourceName, then opens it through the class
	 * loader. A missing resource throws a PdfException whose message ends with the name.
	 * PdfExceptions are rethrown unchanged, and other exceptions become a generic one. The stream
	 * is always closed in finally, and close errors are ignored.
	 */
	synchronized void loadCMapResource(String resourceName,
			HashMap map,
			HashMap bfMap, boolean bParseBFRanges)
			throws PdfException {
		InputStream is = null;
		try {
			String resourcePath = (PdfPageElement.decode("")
					+ new StringBuffer().insert(0, resourceName).toString());
			if (cachedClass == null)
				cachedClass = CMapReader.class;
			is = cachedClass.getClassLoader().getResourceAsStream(resourcePath);
			if (is == null)
				throw new PdfException
						(new StringBuffer().insert
								(0, PdfMessages.getString
										(CX.h("")))
								.append(PdfPageElement.decode
										(""))
								.append(resourceName).toString());
			readCMapStream(is, map,
					bfMap, bParseBFRanges);
		} catch (PdfException pdfException) {
			throw pdfException;
		} catch (Exception exception) {
			throw new PdfException
					(PdfMessages.getString
							(CX.h("")));
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioException) {
					// ignore
				}
			}
		}
	}

	public CMapReader() {
	}

	/**
	 * Pads a single int exactly as convertCIDStringToHex pads each char. Example: 0x123 gets one
	 * padding string; a negative int gives eight digits, which are left unpadded.
	 */
	protected static String getHexNum(int i) {
		String hex = Integer.toHexString(i);
		if (hex.length() != 2 && hex.length() != 4) {
			if (hex.length() < 2)
				hex = new StringBuffer().insert
						(0, PdfPageElement.decode("")).append(hex)
						.toString();
			else if (hex.length() < 4) {
				int length = hex.length();
				String padding = "";
				for (int ind = 0; ind < 4 - length; ind++)
					padding = new StringBuffer().insert(0, padding)
							.append(CX.h("")).toString();
				hex = (new StringBuffer().insert(0, padding)
						.append(hex).toString());
			}
		}
		return hex.toUpperCase();
	}

	/**
	 * A null stream returns without touching the maps. Bytes are decoded with the platform default
	 * charset. Count headers take their first token as a decimal count, and that many following
	 * lines are read. Lines that start with the CX.h marker are skipped and do not use up the
	 * count, because numMappings is raised instead. Text from the decode marker onward is cut from
	 * each mapping line. Running out of lines before the count is reached throws.
	 */
	synchronized void readCMapStream(InputStream is,
			HashMap map,
			HashMap bfMap, boolean bgenerateCIDs)
			throws PdfException {
		if (is == null)
			return;
		BufferedReader reader = new BufferedReader
				(new InputStreamReader(is));
		try {
			String strLine = reader.readLine();
			while (strLine != null) {
				if (!strLine.startsWith(PdfPageElement.decode("")))
				{
					if (strLine.indexOf( CX.h("") ) != -1
							|| strLine.indexOf( PdfPageElement.decode("") ) != -1
							|| strLine.indexOf(CX.h(""))
							!= -1) {
						StringTokenizer strTokenizer
								= new StringTokenizer(strLine);
						int numMappings = Integer.parseInt(strTokenizer.nextToken());
						for (int ind = 0; ind < numMappings; ind++) {
							strLine = reader.readLine();
							if (strLine == null)
								throw new PdfException
										(PdfMessages.getString
												(PdfPageElement.decode
														("")));
							if (!(strLine.startsWith(CX.h(""))))
							{
								int index = (strLine.indexOf
										(PdfPageElement.decode("")));
								if (index != -1)
									strLine = strLine.substring(0, index);
								parseMappingLine(normalizeHexString
										(strLine, 3), map,
										bfMap, bgenerateCIDs);
							} else
								numMappings++;
						}
					} else if (strLine.indexOf( CX.h("") ) != -1
							|| (strLine
							.indexOf( PdfPageElement.decode("") )
							!= -1) || (strLine
							.indexOf( CX.h("") ) != -1))
					{
						StringTokenizer strTokenizer
								= new StringTokenizer(strLine);
						int numMappings = (Integer.parseInt
								(strTokenizer.nextToken()));
						for (int ind = 0; ind < numMappings; ind++) {
							strLine = reader.readLine();
							if (strLine == null)
								throw new PdfException
										(PdfMessages.getString
												(PdfPageElement.decode
														("")));
							if (strLine.startsWith( CX.h("") ))
								numMappings++;
							else {
								int index
										= (strLine
										.indexOf
												( PdfPageElement.decode( "" ) ));
								if (index != -1)
									strLine = strLine.substring(0, index);
								parseSingleMapping(normalizeHexString
										(strLine, 2),
										map,
										bfMap, bgenerateCIDs);
							}
						}
					} else if (strLine.indexOf( CX.h("") ) != -1) {
						// such a line is skipped
					}
				} else {
					// Only a marker line that contains both strings and has exactly three tokens
					// is used. Its third token, with its first and last characters stripped if it
					// starts with the marker, is loaded as a nested resource into the same maps.
					if (strLine.indexOf(PdfPageElement.decode("")) != -1
							&& (strLine.indexOf(CX.h("")) != -1)) {
						StringTokenizer strTokenizer
								= new StringTokenizer(strLine);
						if (strTokenizer.countTokens() == 3) {
							strTokenizer.nextToken();
							String cmapName = strTokenizer.nextToken();
							cmapName = strTokenizer.nextToken();
							if (cmapName.startsWith
									(PdfPageElement.decode("")))
								cmapName = cmapName.substring
										(1, cmapName.length() - 1);
							loadCMapResource(cmapName, map,
									bfMap, bgenerateCIDs);
						}
					}
				}
				strLine = reader.readLine();
			}
		} catch (Exception exception) {
			// Only map is cleared; bfMap keeps any entries already added. Any exception, including
			// a PdfException from nested calls, becomes this generic PdfException.
			map.clear();
			throw new PdfException(PdfMessages.getString
					(CX.h("")));
		}
	}
}
