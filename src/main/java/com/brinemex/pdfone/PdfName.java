package com.brinemex.pdfone;


import java.io.DataOutputStream;
import java.io.IOException;

/**
 * To represent the PDF Name object.
 *
 * <p>When written, whitespace, delimiter and '#' characters as well as
 * characters outside '!' to '~' are escaped as a '#' followed by a two digit
 * hexadecimal code. When parsed, such escape sequences are turned back into
 * the characters they stand for.</p>
 */
public class PdfName extends PdfObject {
	private String name;
	
	public boolean equals(Object anotherName) {
		if (anotherName == null || !(anotherName instanceof PdfName)) {
			return false;
		} else {
			return name.equals(((PdfName)anotherName).name);
		}
	}

	public int hashCode() {
		return name.hashCode();
	}
	
	public Object clone() {
		PdfName pdfNameCopy = (PdfName) super.clone();
		pdfNameCopy.name = new String(name);
		return pdfNameCopy;
	}

	protected int write(PdfWriter writer) throws IOException {
		int bytesWritten = 0;
		DataOutputStream dos = writer.getDataOutputStream();
		
		int i=0;
		String builtName = new String(Bitmap.h(""));
		
		while (i < name.length()) {
			char currCh = name.charAt(i);
			boolean toEscape;
			switch (currCh) {
				case '#' :	// fall through
				case ' ' :  // fall through
				case '%' :  // fall through 
				case '/' :  // fall through 
				case '[' :  // fall through 
				case ']' :  // fall through 
				case '(' :  // fall through 
				case ')' :  // fall through 
				case '<' :	// fall through 
				case '>' :	// fall through 
				case '{' :  // fall through 
				case '}' :
				case 0x0d : // fall through
				case 0x0a : // fall through
				case 0x09 : // fall through
				case 0x08 : // fall through
				case 0x0c : {
					// escape these
					toEscape = true;
					break;
				}
				default : {
					// escape outside of ! and ~
					if ((currCh < '!') || (currCh > '~')) {
						toEscape = true;
					} else {
						toEscape = false;
					}
				}
			} // switch
			
			if (toEscape) {
				String escaped = Integer.toHexString((int) currCh);
				if (escaped.length() < 2) {
					escaped = "0" + escaped; // if its an one digit code make it to 2 digit
				}
				builtName = builtName + '#';
				builtName = builtName + escaped;
			} else {
				builtName += currCh;
			}
			i++;
		} // while
		dos.writeBytes(builtName);
		bytesWritten += builtName.length();
		return bytesWritten;
	}
	
	public PdfName(String nameString) {
		name = nameString;
		objectType = 8;
	}

	protected static String parse(String str) throws PdfException {
		if (str.length() < 1) {
			return "";
		}
		String retString = new String();
		int i = 0;
		int strLen = str.length();
		
		do {
			char currChar = str.charAt(i);
			switch (currChar) {
				case '#' :
					int myI = i;
					do {
						if ((myI + 2) >= strLen) {
							throw new PdfBadFileException(PdfMessages.getString(CacheFactory.G("")));
						}
						try {
							int code = Integer.parseInt(str.substring(i + 1, i + 3), 16);
							char nextChar = (char)code;
							retString = retString + nextChar;	
						} catch (NumberFormatException e) {
							throw new PdfBadFileException(PdfMessages.getString(Bitmap.h("")));
						}
						i += 3; // #xy format
						break;
					} while (true);
					break;
				default :
					retString = retString + currChar;
					i++;
					
			} // switch
		} while(i < strLen);
		return retString;
	}
	
	/**
	 * Returns the name as a String.
	 * 
	 * @return The name as String.
	 */
	public String getString() {
		return name;
	}

	/**
	 * Returns the name with its prefix.
	 */
	public String getName() {
		return CacheFactory.G("") + name;
	}

}
